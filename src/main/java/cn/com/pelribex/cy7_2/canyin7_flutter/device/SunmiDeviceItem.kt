package cn.com.pelribex.cy7_2.canyin7_flutter.device

/**
 * 支持的设备项
 */

data class SunmiDeviceItem(
    var isSunmi: Boolean  = false,
    var isSupportPrint: Boolean  = false,
    var isPrint80: Boolean  = false,
    var isSupportReadM1: Boolean  = false,
    var isSupportReadMSG: Boolean  = false,
    var isSupportReadNFC: Boolean  = false
)
