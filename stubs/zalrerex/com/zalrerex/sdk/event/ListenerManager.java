// Stand-in for the live-class SDK's ListenerManager (com.zalrerex.sdk.event): listeners by event code. No
// engine registers any here, so every lookup finds none.
package com.zalrerex.sdk.event;

public class ListenerManager {
    private static final ListenerManager INSTANCE = new ListenerManager();

    public static ListenerManager getInstance() {
        return INSTANCE;
    }

    public Object getListener(int code) {
        return null;
    }
}
