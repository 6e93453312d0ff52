// Stand-in for the Alipay IoT APaaS system service: init blocks until the example or a test gives its outcome with answerInit.
package com.alipay.iot.apaas.api;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

public class APaaSApi {
    private static final APaaSApi sInstance = new APaaSApi();
    private static final LinkedBlockingQueue<Boolean> sOutcomes = new LinkedBlockingQueue<>();

    public static APaaSApi getInstance() {
        return sInstance;
    }

    public boolean init(Context context, String appId) {
        Log.i("Device", "APaaS init " + appId);
        try {
            return sOutcomes.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /** Hook: the outcome of the next init. */
    public static void answerInit(boolean success) {
        sOutcomes.add(success);
    }
}
