// Stand-in for Umeng's Flutter plugin: keeps the context it is given.
package com.umeng.umeng_common_sdk;

import android.content.Context;

public class UmengCommonSdkPlugin {
    private static Context context;

    public static void setContext(Context context) {
        UmengCommonSdkPlugin.context = context;
    }
}
