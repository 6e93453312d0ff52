// Stand-in for the AR engine's ParLoader: unzips a .par bundle into a folder and hands back a Bundle naming it (result 0), or 1 on failure.
package com.alipay.android.phone.pb;

import android.os.Bundle;

import com.alipay.mapp.content.client.util.FileHelper;

import java.io.File;

public class ParLoader {
    public static final String KEY_PAR_PATH = "parPath";

    public interface ParCallback {
        void onParUnpacked(int result, Bundle bundle);
    }

    /** Runs on the calling thread; the two engine flags are not used by this stand-in. */
    public void unpackParBundle(String parPath, String unzipPath, ParCallback callback, boolean flag1, boolean flag2) {
        if (parPath == null || unzipPath == null || !FileHelper.unzip(new File(parPath), new File(unzipPath))) {
            callback.onParUnpacked(1, null);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PAR_PATH, unzipPath);
        callback.onParUnpacked(0, bundle);
    }
}
