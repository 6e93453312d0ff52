package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean

/**结余支付方式
 *
 */
class PrintPayWayResponse(
        val paywayName:String?=null,
        val payMoney:Double?=null
)
