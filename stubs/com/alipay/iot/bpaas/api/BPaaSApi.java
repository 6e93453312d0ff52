// Stand-in for the Alipay IoT BPaaS system service: logs each call (tag "Device", and calls) and answers it from answer().
package com.alipay.iot.bpaas.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BPaaSApi {
    /** Each call, e.g. "init appId version" or "BPaaSVoicePlayV2 {...the bundle...}". */
    public static final List<String> calls = new ArrayList<>();
    private static final BPaaSApi sInstance = new BPaaSApi();
    private static BPaaSInitCallback sInit;
    private static final Map<String, BPaaSCallback> sServices = new HashMap<>();

    public static BPaaSApi getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId, String version, Bundle extra, BPaaSInitCallback callback) {
        record("init " + appId + " " + version);
        sInit = callback;
    }

    public void startBPaaSService(String appId, String apiName, Bundle bundle, BPaaSCallback callback) {
        record(apiName + " " + toJson(bundle));
        sServices.put(apiName, callback);
    }

    /**
     * Hook: the service answers the last call of apiName ("init" for init), on the caller's thread.
     * For init, {"code":1000} succeeds and any other code fails with its subMsg. For a service,
     * {"code":..,"subCode":..,"subMsg":..,"result":{..}} is its response (objects become Bundles),
     * and {"eventId":..,"data":..,"extInfo":{..}} one of its events (an object data goes as its text).
     */
    public static void answer(String apiName, String json) {
        JSONObject answer = JSONObject.parseObject(json);
        Log.i("Device", "BPaaS answers " + apiName + " " + json);
        if ("init".equals(apiName)) {
            if (answer.getIntValue("code") == 1000) {
                sInit.onSuccess();
            } else {
                sInit.onFail(answer.getString("subMsg"));
            }
            return;
        }
        BPaaSCallback callback = sServices.get(apiName);
        if (callback == null) {
            throw new IllegalStateException(apiName + " was not started");
        }
        if (answer.containsKey("eventId")) {
            JSONObject extInfo = answer.getJSONObject("extInfo");
            callback.onEvent(answer.getString("eventId"), answer.getString("data"),
                    toBundle(extInfo == null ? new JSONObject() : extInfo));
        } else {
            JSONObject result = answer.getJSONObject("result");
            callback.onResponse(new BPaaSResponse(answer.getIntValue("code"), answer.getString("subCode"),
                    answer.getString("subMsg"), result == null ? null : toBundle(result)));
        }
    }

    private static void record(String call) {
        Log.i("Device", "BPaaS " + call);
        calls.add(call);
    }

    private static String toJson(Bundle bundle) {
        JSONObject json = new JSONObject(new TreeMap<String, Object>());
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            json.put(key, value instanceof Bundle ? JSONObject.parse(toJson((Bundle) value)) : value);
        }
        return json.toString();
    }

    private static Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> e : json.entrySet()) {
            Object v = e.getValue();
            if (v instanceof JSONObject) {
                bundle.putBundle(e.getKey(), toBundle((JSONObject) v));
            } else if (v instanceof Integer) {
                bundle.putInt(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                bundle.putLong(e.getKey(), (Long) v);
            } else if (v instanceof Boolean) {
                bundle.putBoolean(e.getKey(), (Boolean) v);
            } else if (v instanceof BigDecimal) {
                bundle.putDouble(e.getKey(), ((BigDecimal) v).doubleValue());
            } else {
                bundle.putString(e.getKey(), v == null ? null : v.toString());
            }
        }
        return bundle;
    }
}
