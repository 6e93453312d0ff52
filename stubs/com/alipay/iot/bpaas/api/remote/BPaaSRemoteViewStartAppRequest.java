// Stand-in for the BPaaS SDK's request to start an app in a remote view.
package com.alipay.iot.bpaas.api.remote;

public class BPaaSRemoteViewStartAppRequest {
    private String appId;
    private String schema;
    private String startParams;
    private String extParams;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getStartParams() {
        return startParams;
    }

    public void setStartParams(String startParams) {
        this.startParams = startParams;
    }

    public String getExtParams() {
        return extParams;
    }

    public void setExtParams(String extParams) {
        this.extParams = extParams;
    }

    @Override
    public String toString() {
        return "{appId=" + appId + ", schema=" + schema + ", startParams=" + startParams + ", extParams=" + extParams + "}";
    }
}
