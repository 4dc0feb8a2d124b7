// Stand-in for the JCore SDK's JCollectionAuth (cn.jiguang.api.utils): the user's consent to data
// collection, kept in this app's preferences (nothing is collected in this build).
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    private static final String PREFS = "_jpush";

    public static void setAuth(Context context, boolean auth) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("auth", auth).apply();
    }

    public static boolean getAuth(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("auth", true);
    }
}
