// Stand-in for XPopup's SimpleCallback (com.lxj.xpopup.interfaces), written from the app's call sites: popup life
// events with empty defaults (Java, so callers may override with BasePopupView or BasePopupView?).
// onCreated: content inflated and the popup's onCreate() done (first show); onShow: after it is shown;
// beforeDismiss: before the window closes; onDismiss: after it closed.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public class SimpleCallback {
    public void onCreated(BasePopupView popupView) { }

    public void onShow(BasePopupView popupView) { }

    public void beforeDismiss(BasePopupView popupView) { }

    public void onDismiss(BasePopupView popupView) { }
}
