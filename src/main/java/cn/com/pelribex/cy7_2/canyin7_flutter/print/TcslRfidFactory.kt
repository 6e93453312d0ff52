/*
 * Picks the RFID reader from device checks taken in order, where the first match wins. HC800
 * devices are split by model: HC710S and R860-S are matched before the generic RfidHC800. SanHe
 * devices and all other devices both get RfidSanHe.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print

import android.content.Context

import cn.com.pelribex.cy7_2.canyin7_flutter.util.DeviceIdUtil
import cn.com.pelribex.devices.readrfid.RfidHC710S
import cn.com.pelribex.devices.readrfid.RfidHC800
import cn.com.pelribex.devices.readrfid.RfidR860S
import cn.com.pelribex.devices.readrfid.RfidSanHe
import cn.com.pelribex.devices.readrfid.TcslRfid

object TcslRfidFactory {
    fun create(context: Context): TcslRfid = when {
        DeviceIdUtil.isSanHe() -> RfidSanHe(context)
        DeviceIdUtil.isHC800() && DeviceIdUtil.getDeviceModel()?.uppercase() == "HC710S" -> RfidHC710S(context)
        DeviceIdUtil.isHC800() && DeviceIdUtil.getDeviceModel()?.uppercase() == "R860-S" -> RfidR860S(context)
        DeviceIdUtil.isHC800() -> RfidHC800(context)
        else -> RfidSanHe(context)
    }
}
