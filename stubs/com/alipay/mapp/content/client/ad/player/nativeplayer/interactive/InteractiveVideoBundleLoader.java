// Stand-in for the content SDK's InteractiveVideoBundleLoader: unzips a transparent-video bundle and reads its bundle.json.
package com.alipay.mapp.content.client.ad.player.nativeplayer.interactive;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alipay.mapp.content.client.log.ContentClientLogger;
import com.alipay.mapp.content.client.util.FileHelper;

import java.io.File;

public class InteractiveVideoBundleLoader {
    public static final String LOG_TAG = "InteractiveVideoBundleLoader";
    /** bundle.json: {"normalPath": file, "activePath": file, "leftMargin", "bottomMargin", "width", "height": px, "coolingTime": ms}. */
    public static final String BUNDLE_FILE = "bundle.json";

    public static final int RESULT_OK = 0;
    public static final int RESULT_UNZIP_FAIL = 1;
    public static final int RESULT_INVALID_BUNDLE = 2;

    public interface Callback {
        void onPacked(int resultCode, InteractiveVideoBundle bundle);
    }

    /** Runs on the calling thread; the clip paths of the bundle point into destFolder. */
    public void unpack(Context context, String resourcePath, String destFolder, Callback callback) {
        File dest = new File(destFolder);
        if (!FileHelper.unzip(new File(resourcePath), dest)) {
            callback.onPacked(RESULT_UNZIP_FAIL, null);
            return;
        }
        InteractiveVideoBundle bundle = null;
        try {
            bundle = JSON.parseObject(FileHelper.readStringFromFile(new File(dest, BUNDLE_FILE)), InteractiveVideoBundle.class);
        } catch (RuntimeException e) {
            ContentClientLogger.e(LOG_TAG, "bad %s in %s: %s", BUNDLE_FILE, resourcePath, e.toString());
        }
        if (bundle == null || bundle.normalPath == null || bundle.activePath == null) {
            callback.onPacked(RESULT_INVALID_BUNDLE, null);
            return;
        }
        bundle.normalPath = new File(dest, bundle.normalPath).getAbsolutePath();
        bundle.activePath = new File(dest, bundle.activePath).getAbsolutePath();
        callback.onPacked(RESULT_OK, bundle);
    }
}
