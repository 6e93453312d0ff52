package com.alipay.nfccashierdemo;

/**
 * One appId is shared by the APaaS init, the BPaaS init and the service start.
 */
public class Const {
    /**
     * 必接，BPaaS创建的appId, APaaS的TinyApp AppId, 用于初始化BPaaS服务，请根据需要填写
     * APaaS的TinyApp appId用于初始化APaaS服务
     */
    public static final String ABCP_APPLICATION_APPID  = "YOUR_APP_ID";
    /**
     * 必接，BPaaS创建的Service的版本号,例如：*
     */
    public static final String ABCP_APPLICATION_VERSION = "*";
}
