/*
 * Picks the printer implementation from device checks taken in order, where the first match wins.
 * Devices that match none of the checks get PrinterShangMi.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print

import android.content.Context

import cn.com.pelribex.cy7_2.canyin7_flutter.util.DeviceIdUtil
import cn.com.pelribex.devices.print.PrinterHC800
import cn.com.pelribex.devices.print.PrinterR860S
import cn.com.pelribex.devices.print.PrinterSanHe
import cn.com.pelribex.devices.print.PrinterShanDe
import cn.com.pelribex.devices.print.PrinterShangMi
import cn.com.pelribex.devices.print.PrinterYiMin
import cn.com.pelribex.devices.print.TcslPrinter

object TCSLPrintFactory {
    fun create(context: Context): TcslPrinter = when {
        DeviceIdUtil.isYiMin() -> PrinterYiMin(context)
        DeviceIdUtil.isSanHe() -> PrinterSanHe(context)
        // This must come before the plain HC800 check; an HC800 whose model is R860-S in any case
        // gets PrinterR860S instead of PrinterHC800.
        DeviceIdUtil.isHC800() && DeviceIdUtil.getDeviceModel()?.uppercase() == "R860-S" -> PrinterR860S(context)
        DeviceIdUtil.isHC800() -> PrinterHC800(context)
        DeviceIdUtil.isLkl() -> PrinterShanDe(context)
        else -> PrinterShangMi(context)
    }
}
