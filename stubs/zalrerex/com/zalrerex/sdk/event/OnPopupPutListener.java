// Stand-in for the live-class SDK's OnPopupPutListener (com.zalrerex.sdk.event): a popup pushed into the room.
package com.zalrerex.sdk.event;

import com.zalrerex.sdk.module.PopupItem;

public interface OnPopupPutListener {
    void onPopupPut(PopupItem item);
}
