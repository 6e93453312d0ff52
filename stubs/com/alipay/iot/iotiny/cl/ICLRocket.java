// Stand-in for the remote render engine's rocket interface: only its start request is used.
package com.alipay.iot.iotiny.cl;

public interface ICLRocket {
    class StartAppRequest {
        public String appId;
        public String scheme;
        public String startParamsJsonStr;
        public String extParamsJsonStr;

        @Override
        public String toString() {
            return "appId=" + appId + " scheme=" + scheme + " startParams=" + startParamsJsonStr + " extParams=" + extParamsJsonStr;
        }
    }
}
