// Stand-in for the APaaS SDK's command answer: a code and data, written as JSON.
package com.alipay.iot.apaas.api.channel;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdInvokeResponse {
    public int code;
    public String data;

    public String to() {
        try {
            return new JSONObject().put("code", code).put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
