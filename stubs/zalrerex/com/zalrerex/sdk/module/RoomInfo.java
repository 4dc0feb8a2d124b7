// Stand-in for the live-class SDK's RoomInfo (com.zalrerex.sdk.module): settings of a live room.
package com.zalrerex.sdk.module;

public class RoomInfo {
    private boolean pptDisplay;

    public boolean isPptDisplay() {
        return pptDisplay;
    }
}
