// Stand-in for the JPush SDK: no push server here; the alias it is given is kept and logged.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    private static final String TAG = "JPush";
    private static String alias;

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "debug mode " + debug);
    }

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void setAlias(Context context, int sequence, String alias) {
        Log.i(TAG, "alias " + sequence + " " + alias);
        JPushInterface.alias = alias;
    }

    /** The alias last set, or null. */
    public static String getAlias() {
        return alias;
    }
}
