/*
 * Member card figures for printing: consumption, points added, and stored-value and points
 * balances.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean

/**
 * Only cardNo must be passed and can be reassigned; every amount defaults to null when omitted.
 */
data class CrmPrintData(

        var cardNo: String?,

        // 总消费
        val consumeUseMoney: Double? = null,

        // 消费零钱
        val consumePeruseMoney: Double? = null,

        // 消费抵用券
        val consumeTicketMoney: Double? = null,

        // 消费积分
        val consumeScore: Double? = null,

        // 增加积分
        val addScore: Double? = null,

        // 储值卡余额
        val balanceMoney: Double? = null,

        // 积分余额
        val balanceScore: Double? = null

)
