package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean

//支付返回对象
class SettleResponse {
    //余额
    var balanceMoney:Double = 0.0
    //卡号
    var cardNo:String? = null
    //积分余额
    var balanceScore:Double = 0.0
    //消费金额
    var consumeUseMoney:Double = 0.0
    //加积分
    var addScore:Double = 0.0
    //消费代金券
    var consumeTicketMoney:Double = 0.0
    //消费资产
    var consumePeruseMoney:Double = 0.0
    //消费积分
    var consumeScore:Double = 0.0
    //姓名
    var userName:String? = null
    //是否已结算
    var isSettled:Int? = null
    //自动退款消息标识
    var autoRefundFlg:Int = 0
    //自动退款消息
    var autoRefundMsg:String? = null
    //卡类型
    var cardName:String? = null

    /**
     * crm的打印所需数据
     */
    var crmDataList:MutableList<CrmPrintData>? = null
}
