// Stand-in for Bugly's CrashReport (com.tencent.bugly.crashreport): the real one uploads crashes to its
// maker's servers; here initialisation does nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {}
}
