/*
 * Mutable holder for a payment URL and its remark, both defaulting null.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean

data class PrintSettledBillQrCode (
        var payUrl: String? = null,
        var payRemark: String? = null
)
