// Stand-in for the content SDK's analysis records: each report() writes its record as JSON to the log.
package com.alipay.mapp.content.client.analysis;

import com.alibaba.fastjson.JSON;
import com.alipay.mapp.content.client.log.ContentClientLogger;

public class ClientBaseAnalysis {
    public static final String LOG_TAG = "ContentAnalysis";

    public static volatile String clientPackageName;
    public static volatile String sdkVersion;

    public static void init(String packageName, String version) {
        clientPackageName = packageName;
        sdkVersion = version;
    }

    public void report() {
        ContentClientLogger.d(LOG_TAG, "%s %s/%s %s", getClass().getSimpleName(), clientPackageName, sdkVersion, JSON.toJSONString(this));
    }
}
