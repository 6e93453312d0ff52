/*
 * Holds one payment entry of a settled bill for printing. Every property is read-only, nullable
 * and defaults to null, so any subset can be given by name.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean

/**
 * As a data class, its equals, hashCode, toString and copy all use all fourteen constructor
 * properties.
 */
data class PrintSettledBillPay(
        val code: String? = null,
        val exchangeRate: Double? = null,
        val foreignCurrencyMoney: Double? = null,
        val id: String? = null,
        val isEnableFulloffRule: Boolean? = null,
        val isEnableTicketClass: Boolean? = null, // 是否启用票据类别
        val payMoney: Double? = null,
        val payWayName: String? = null,
        val paywayId: String? = null, // 支付工具Id
        val paywayName: String? = null, // 名称
        val paywayRemark: String? = null, // 备注
        val paywayTypeId: String? = null,
        val pwDetailId: String? = null,
        val sortOrder: Int? = null
)
