// Stand-in for the content SDK's BaseResp: the content service's plain answer.
package com.alipay.mapp.content.client.ipc.bean;

public class BaseResp {
    public boolean success;
    public String error;
}
