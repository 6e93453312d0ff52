// Stand-in for the APaaS SDK's answer to a RegisterPushRequest: the base code and text alone.
package com.alipay.iot.apaas.api.model;

public class RegisterPushResponse extends BaseAPaaSResponse {
    @Override
    public boolean checkArgs() {
        return true;
    }
}
