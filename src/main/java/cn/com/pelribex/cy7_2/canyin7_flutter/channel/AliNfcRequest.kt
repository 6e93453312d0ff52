/*
 * Carries a payment amount and a trade number for one request; both fields are required and can be
 * reassigned.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.channel

data class AliNfcRequest(

    var money: Double,

    var tradeNo: String
)
