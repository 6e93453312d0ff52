// Stand-in for the APaaS SDK's command request: the command and its parameters, read from JSON.
package com.alipay.iot.apaas.api.channel;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdInvokeRequest {
    public String cmd;
    public String params;

    public void from(String json) {
        try {
            JSONObject object = new JSONObject(json);
            cmd = object.optString("cmd");
            params = object.optString("params");
        } catch (JSONException | NullPointerException e) {
            cmd = null;
            params = null;
        }
    }

    public boolean checkArgs() {
        return !TextUtils.isEmpty(cmd);
    }
}
