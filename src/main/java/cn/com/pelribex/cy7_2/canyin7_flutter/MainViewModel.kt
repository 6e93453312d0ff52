/*
 * Builds a JSON string that describes this device by filling a DeviceInfo with fixed and
 * device-derived values and serializing it with Gson.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter

import android.app.Application
import cn.com.pelribex.cy7_2.canyin7_flutter.base.BaseViewModel
import cn.com.pelribex.cy7_2.canyin7_flutter.channel.DeviceInfo
import cn.com.pelribex.cy7_2.canyin7_flutter.conf.AppConfig
import cn.com.pelribex.cy7_2.canyin7_flutter.util.DeviceIdUtil
import com.google.gson.Gson

class MainViewModel(application: Application) : BaseViewModel(application) {

    fun getDeviceInfo(): String {
        // The arguments are positional, so their order must match DeviceInfo's constructor: a
        // fixed "normal" tag, device id, AppConfig.ROOT, serial number, then model.
        val device = DeviceInfo(
            "normal",
            DeviceIdUtil.deviceId,
            AppConfig.ROOT,
            DeviceIdUtil.getDeviceSn(),
            DeviceIdUtil.getDeviceModel(),
        )
        return Gson().toJson(device)
    }
}
