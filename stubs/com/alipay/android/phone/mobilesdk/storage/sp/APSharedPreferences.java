// Stand-in for mPaaS APSharedPreferences: one Android SharedPreferences group, with writes held until commit.
package com.alipay.android.phone.mobilesdk.storage.sp;

import android.content.SharedPreferences;

public class APSharedPreferences {
    public final SharedPreferences mPreferences;
    public SharedPreferences.Editor mEditor;

    public APSharedPreferences(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public synchronized void putString(String key, String value) {
        if (mEditor == null) {
            mEditor = mPreferences.edit();
        }
        mEditor.putString(key, value);
    }

    public synchronized boolean commit() {
        boolean ok = mEditor == null || mEditor.commit();
        mEditor = null;
        return ok;
    }
}
