/*
 * Holds the amount due, bsId and pay-way JSON for one payment.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.channel

data class PayBank(
    var needPay: Double,
    var bsId: String,
    var payWayJson: String
)
