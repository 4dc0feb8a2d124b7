// Stand-in for the live-class SDK's MtConfig (com.zalrerex.sdk.config): the SDK-wide play type.
package com.zalrerex.sdk.config;

public class MtConfig {
    public static int playType;
}
