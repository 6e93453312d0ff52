package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean

/**
 *token排队打印的菜品条目
 */
class PrintReserveItem {
    var itemCode: Long? =null//菜品编号
    var itemId: Long? =null//itemId
    var itemName: String? =null//菜品名称
    /**
     * Non-null: an item whose quantity is never set keeps 0.0.
     */
    var lastQty: Double=0.0 //注意=点餐数量
    var methodText : String?= null //做法
    var serveWayName: String?= null//服务方式
    var busiType: Int=0
    var pkgFlg: Int=0
}
