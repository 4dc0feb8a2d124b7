// Stand-in for the live-class SDK's LiveRoomController (com.zalrerex.sdk.livecontrol): the room the live
// event handler drives. No engine here: the room operations do nothing.
package com.zalrerex.sdk.livecontrol;

import android.content.Context;

import com.zalrerex.sdk.module.RoomInfo;
import com.zalrerex.sdk.playback.PlaybackPresenter;

import org.json.JSONObject;

public class LiveRoomController {
    final Context context;
    PlaybackPresenter playbackPresenter;
    private RoomInfo roomInfo;

    public LiveRoomController(Context context) {
        this.context = context;
    }

    void processNotice(JSONObject notice) {}

    void startLive() {}

    void stopLive() {}

    void prepareLive() {}

    void startPlayback() {}

    RoomInfo getRoomInfo() {
        return roomInfo;
    }

    void setWhiteboardViewVisible(int visibility) {}

    void handleInitFail(String msg) {}
}
