// Stand-in for the content (ad) service app the client binds: hands out the ads fed to it, in turn per position, and keeps what clients send it.
package com.alipay.mapp.content.client.ipc;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mapp.content.client.ipc.bean.AdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentService {
    public static final String TAG = "ContentService";
    public static final String OK = "{\"success\":true}";

    /** The ads (image, video, AR or transparent-video files) by position, and the upload page: fed by the example or a test. */
    public static final Map<String, List<AdInfo>> ADS = new HashMap<>();
    public static volatile String uploadUrl;
    /** Each "method request" clients sent that the service only keeps (reports, device data, logs). */
    public static final List<String> RECEIVED = new ArrayList<>();

    public static final Map<String, Integer> turns = new HashMap<>();

    public static synchronized String call(String method, String request) {
        JSONObject req = JSON.parseObject(request);
        String adPos = req != null ? req.getString("adPos") : null;
        List<AdInfo> ads = ADS.get(adPos);
        switch (method) {
            case "init":
                return OK;
            case "fetchNextAd":
                if (ads == null || ads.isEmpty()) {
                    return null;
                }
                int turn = turns.containsKey(adPos) ? turns.get(adPos) : 0;
                turns.put(adPos, turn + 1);
                return JSON.toJSONString(ads.get(turn % ads.size()));
            case "fetchAllAd":
                return ads != null ? JSON.toJSONString(ads) : null;
            case "getUploadQRCodeUrl":
                return uploadUrl != null ? JSON.toJSONString(uploadUrl) : null;
            case "updateDeviceExt":
            case "reportAdCycleDisplayInfo":
            case "log":
                Log.i(TAG, method + " " + request);
                RECEIVED.add(method + " " + request);
                return OK;
            default:
                return null;
        }
    }
}
