// Stand-in for the content SDK's LocalARManager: the app's folder where AR bundles are unpacked.
package com.alipay.mapp.content.client.ad;

import android.content.Context;

import java.io.File;

public class LocalARManager {
    public static final String AR_UNZIP_FOLDER = "ar";

    public static volatile File arRoot;

    public static void init(Context context) {
        File root = new File(context.getFilesDir(), AR_UNZIP_FOLDER);
        root.mkdirs();
        arRoot = root;
    }

    /** Null until init, that is while AR is disabled, so no AR bundle is unpacked. */
    public static String getARUnzipPath(int key) {
        File root = arRoot;
        return root != null ? new File(root, String.valueOf(key)).getAbsolutePath() : null;
    }
}
