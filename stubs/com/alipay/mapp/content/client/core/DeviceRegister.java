// Stand-in for the content SDK's DeviceRegister: sends a device's extra info to the content service.
package com.alipay.mapp.content.client.core;

import com.alipay.mapp.content.client.api.DeviceExtParam;
import com.alipay.mapp.content.client.ipc.ClientServiceIPC;
import com.alipay.mapp.content.client.ipc.bean.BaseResp;
import com.alipay.mapp.content.client.util.ContentInvokeUtil;

import java.util.HashMap;
import java.util.Map;

public class DeviceRegister implements IDeviceRegister {

    @Override
    public void updateDeviceExt(final DeviceExtParam param) {
        if (!param.valid()) {
            ContentInvokeUtil.report(param.callback, false, ContentErr.INVALID_PARAM.toString());
            return;
        }
        ClientServiceIPC.invoke("updateDeviceExt", BaseResp.class, new ClientServiceIPC.FuncRequestor<Map<String, Object>, BaseResp>() {
            @Override
            public void onFinish(BaseResp resp) {
                ContentInvokeUtil.report(param.callback, resp != null && resp.success,
                        resp == null ? ContentErr.INVOKE_CONTENTSERVICE_FAIL.toString() : resp.error);
            }

            @Override
            public Map<String, Object> getParam() {
                Map<String, Object> req = new HashMap<>();
                req.put("deviceId", param.deviceId);
                req.put("deviceTypeId", param.deviceTypeId);
                req.put("mediascene", param.mediascene);
                req.put("extInfo", param.getExtInfos());
                return req;
            }
        });
    }
}
