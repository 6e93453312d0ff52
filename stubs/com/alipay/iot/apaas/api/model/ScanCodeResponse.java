// Stand-in for the APaaS SDK's answer to a ScanCodeRequest: the base code and text alone.
package com.alipay.iot.apaas.api.model;

public class ScanCodeResponse extends BaseAPaaSResponse {
    @Override
    public boolean checkArgs() {
        return true;
    }
}
