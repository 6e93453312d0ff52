package cn.com.pelribex.cy7_2.canyin7_flutter.channel

/**
 * 设备信息
 *
 */
data class DeviceInfo(var flavor: String,
                      var devId: String,
                      var rootPath: String,
                      var devSn: String?,
                      var deviceModel: String?)
