/*
 * Delivers popups to an OnPopupPutListener from two sources: the socket event "popup:put" and the
 * config list passed to setPopupList. Both paths end in showPopup, which caches the listener and
 * posts the callback to the UI thread. destroy undoes the subscription that the constructor makes.
 */
package com.zalrerex.sdk.presenter.live;

import com.zalrerex.sdk.config.LifeConfig;
import com.zalrerex.sdk.event.ListenerManager;
import com.zalrerex.sdk.event.OnPopupPutListener;
import com.zalrerex.sdk.module.PopupItem;
import com.zalrerex.sdk.socket.SocketManager;
import com.zalrerex.utils.HandlerUtil;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

import java.util.List;

public class PopupPresenterImpl implements IPresenter {

    private SocketManager socketManager;
    OnPopupPutListener listener;

    /**
     * popupListener is a field initializer, which Java runs before this constructor body, so it is
     * already set when it is registered.
     */
    public PopupPresenterImpl (){
        socketManager = SocketManager.getInstance();
        registerPopupListener();
    }

    private void registerPopupListener() {
        if(socketManager == null){
            return;
        }

        socketManager.on("popup:put",popupListener);
    }

    final Emitter.Listener popupListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            for (Object arg : args){
                JSONObject dataJson = (JSONObject)arg;

                JSONObject jsonData = dataJson.optJSONObject("args");

                showPopup(PopupItem.objectFromData(jsonData.toString()));
            }

        }
    };

    final void showPopup(final PopupItem item){
        // The lookup repeats while nothing is cached, so a listener registered later is still
        // found; until then popups are dropped.
        if(listener == null){
            listener = (OnPopupPutListener) ListenerManager.getInstance().getListener(16386);
        }

        if(listener != null) {
            // Posted so that onPopupPut runs on the UI thread, whatever thread delivered the
            // socket event. A destroy() before it runs clears the listener, and the popup is dropped.
            HandlerUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onPopupPut(item);
                }
            });

        }
    }

    private void unregisterPopupListener() {
        if(socketManager == null){
            return;
        }
        // off receives the same instance that on was given, so only this subscription is removed.
        socketManager.off("popup:put",popupListener);
    }

    @Override
    public void destroy() {
        unregisterPopupListener();
        listener = null;
    }

    public void setPopupList(List<LifeConfig.PopUpBean> list) {
        if (list == null || list.isEmpty()){
            return;
        }

        for (LifeConfig.PopUpBean bean : list){
            // Matching entries are shown in list order.
            if (bean.type == 2 && bean.status == 1) {
                showPopup(new PopupItem(bean.uuid, bean.img, bean.url, bean.duration));
            }
        }
    }
}
