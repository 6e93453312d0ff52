/*
 * Supplies the payment implementation; each call builds a new PayLaKaLa from the given context.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.pay

import android.content.Context

import cn.com.pelribex.devices.pay.PayLaKaLa
import cn.com.pelribex.devices.pay.TcslPay

object TcslPayFactory {
    fun create(context: Context): TcslPay = PayLaKaLa(context)
}
