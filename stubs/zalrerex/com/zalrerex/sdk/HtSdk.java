// Stand-in for the live-class SDK's HtSdk (com.zalrerex.sdk). The live/playback engine is not part of this
// build: the calls the app makes are accepted and do nothing.
package com.zalrerex.sdk;

public class HtSdk {
    private static final HtSdk INSTANCE = new HtSdk();

    public static HtSdk getInstance() {
        return INSTANCE;
    }

    public void onResume() {}

    public void onPause() {}

    public void playbackSeekTo(long seconds) {}

    public void release() {}
}
