// Stand-in for the content SDK's IDeviceRegister: updates the device's data at the content service.
package com.alipay.mapp.content.client.core;

import com.alipay.mapp.content.client.api.DeviceExtParam;

public interface IDeviceRegister {
    void updateDeviceExt(DeviceExtParam param);
}
