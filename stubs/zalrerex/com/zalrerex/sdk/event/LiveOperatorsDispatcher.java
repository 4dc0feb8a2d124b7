// Stand-in for the live-class SDK's LiveOperatorsDispatcher (com.zalrerex.sdk.event): live room events.
package com.zalrerex.sdk.event;

import org.json.JSONObject;

public interface LiveOperatorsDispatcher {
    void liveStart(JSONObject jsonData);

    void liveStop();

    void onInitFail(String msg);

    void onInitSuccess();
}
