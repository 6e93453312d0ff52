package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean

/**
 * 套餐菜品
 */
data class SaleDetail(
    val detailTitle:String?,
    val items:List<SaleItem>?
)
