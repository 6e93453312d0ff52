/*
 * Holds everything needed to print a settled bill in one data class with no behaviour of its own:
 * header lines, dish, discount, payment and QR-code lists, totals, remarks and flags.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean

/**
 * Every property is nullable and defaults to null, so an instance can be built from any subset of
 * fields, and readers must handle null as well as empty lists. Properties declared var can be
 * changed after construction.
 */
data class PrintSettledBillResponse(
        val bottomList:List<String>? = null,//."茶位费 x 2	￥4.00"
        val discList:List<PrintSettledBillDisc>?= null,//	折扣接口	List<PrintSettledBillDisc>
        val invoiceMsg:String?= null,///"电子发票"
        val invoiceUrl:String?= null, //	电子发票图片地址
        val itemList:List<PrintSettledBillItem>?= null, //	菜品接口	List<PrintSettledBillItem>
        val makeUpMoney:Double? = null, //	复核金额	Double
        val payList:List<PrintSettledBillPay>? = null, //	支付方式接口	List<PrintSettledBillPay>
        val svcFee:Double?= null,//	服务费	Double
        val topList:List<String>?= null,//	订单号	List<String>
        val topBeanList:List<Topbean>? = null,//包含订单号，就餐人数，订单状态
        val qrCodeList:List<PrintSettledBillQrCode>? = null, //二维码打印数据
        val title:String?= null,//小票标题
        var isPrintDiscount : Boolean? = null,
        var itemTotal :Double?= null,
        var memberTotal:Double? = null, //会员优惠
        var billRemark:String? = null,
        var wholeOrderRemark:String? = null,
        var classList: List<PrintSettledBillClass>? = null,
        var canceldBill:String? = null,
        var isTeam:Boolean? = null,  //团体点单
        var crmDataList: List<CrmPrintData>? = null, //CRM 打印数据
        var isPrintCrm: Boolean? = null
)
