// Stand-in for the live-class SDK's SocketManager (com.zalrerex.sdk.socket): the room's event channel. No
// socket is opened here; it is a plain emitter that listeners can subscribe to and leave.
package com.zalrerex.sdk.socket;

import io.socket.emitter.Emitter;

public class SocketManager extends Emitter {
    private static final SocketManager INSTANCE = new SocketManager();

    public static SocketManager getInstance() {
        return INSTANCE;
    }
}
