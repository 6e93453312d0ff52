package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean

/**
 *打印账单
 */
data class PrintScOrderResponse(
        val pointName: String,//分店名称  pointName
        val peopleQty: Int,
        val bsCode: String,//编号    bsCode
        val waiterName: String,
        val scOrderServiceFee: Double,
        val itemList: List<ScOrderItem>,
        val itemSmallClassSortList: List<ScOrderItem>,
        val itemListAddEd: List<ScOrderItem>,
        val openTime: String,
        val itemSumMoney: Double
)
