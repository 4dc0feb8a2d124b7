// Stand-in for the live-class SDK's PlaybackPresenter (com.zalrerex.sdk.playback): playback of a finished
// class. No engine here.
package com.zalrerex.sdk.playback;

import android.content.Context;

public class PlaybackPresenter {
    public PlaybackPresenter(Context context) {}
}
