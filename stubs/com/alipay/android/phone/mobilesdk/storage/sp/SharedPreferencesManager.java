// Stand-in for mPaaS SharedPreferencesManager: a group is the Android SharedPreferences file of that name.
package com.alipay.android.phone.mobilesdk.storage.sp;

import android.content.Context;

public class SharedPreferencesManager {
    public static APSharedPreferences getInstance(Context context, String group) {
        return new APSharedPreferences(context.getSharedPreferences(group, Context.MODE_PRIVATE));
    }
}
