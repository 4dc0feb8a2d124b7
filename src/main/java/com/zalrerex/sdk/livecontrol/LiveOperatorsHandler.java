/*
 * Turns live-room lifecycle callbacks into fixed sequences of calls on the LiveRoomController it
 * wraps.
 */
package com.zalrerex.sdk.livecontrol;

import android.view.View;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.playback.PlaybackPresenter;
import com.zalrerex.sdk.event.LiveOperatorsDispatcher;
import com.zalrerex.sdk.module.RoomInfo;

import org.json.JSONObject;

/**
 * 直播事件处理类
 *
 */

class LiveOperatorsHandler implements LiveOperatorsDispatcher {

    final LiveRoomController room ;

    LiveOperatorsHandler(LiveRoomController room){
        this.room = room;
    }

    @Override
    public void liveStart(JSONObject jsonData) {
        // The notice is processed before startLive. The whiteboard is then shown when room info is
        // missing or asks for PPT display, and is otherwise set INVISIBLE, so its layout space
        // stays.
        room.processNotice(jsonData);
        room.startLive();
        RoomInfo roomInfo = room.getRoomInfo();
        room.setWhiteboardViewVisible(roomInfo == null || roomInfo.isPptDisplay() ? View.VISIBLE : View.INVISIBLE );
    }

    @Override
    public void liveStop() {
        room.stopLive();
        room.startPlayback();
    }

    @Override
    public void onInitFail(String msg) {
        room.handleInitFail(msg);
    }

    @Override
    public void onInitSuccess() {
        // When playType is 3 and the presenter is not a PlaybackPresenter, null included, a new
        // one is made first so that startPlayback uses it.
        if (MtConfig.playType == 3 && !(room.playbackPresenter instanceof PlaybackPresenter)){
            room.playbackPresenter = new PlaybackPresenter(room.context);
        }
        room.prepareLive();
        room.startPlayback();
    }
}
