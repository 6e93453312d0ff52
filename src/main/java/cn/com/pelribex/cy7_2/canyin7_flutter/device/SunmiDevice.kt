/*
 * Stores the product model read from the system property once initDeviceType() runs and logs it;
 * isV2S returns false on every device.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.device

import android.os.SystemProperties

import cn.com.pelribex.cy7_2.canyin7_flutter.util.DebugLog

/**
 * 商米设备相关信息
 */

object SunmiDevice {

    var deviceType: String? = null

    fun initDeviceType() {
        deviceType = SystemProperties.get("ro.product.model")
        DebugLog.e("shangmi-$deviceType")
    }

    // 商米V2S特殊改动
    val isV2S: Boolean
        get() = false
}
