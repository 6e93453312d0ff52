/*
 * Sale print payload: detail rows, a print count and a title, all nullable.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean

data class CrmSalePrintResponse(
    val details: List<SaleDetail>?,
    val printCount: Int?,
    val title: String?
)
