/*
 * Groups settled-bill items under one class name with the class total.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean

data class PrintSettledBillClass(
    var className: String? = null,
    var itemList: List<PrintSettledBillItem>? = null,
    var totalPrice: Double? = null
)
