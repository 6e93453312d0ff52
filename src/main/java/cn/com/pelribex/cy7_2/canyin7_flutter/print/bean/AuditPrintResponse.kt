/*
 * Audit print data: top lines, pay-way entries and bottom lines, each nullable.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean

data class AuditPrintResponse(
    val topList: List<String>? = null,

    val paywayList: List<PrintPayWayResponse>? = null,

    val bottomList: List<String>? = null
)
