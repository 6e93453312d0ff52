/*
 * Immutable record of an item's names, quantity, subtotal, flag and sort fields, which can nest
 * lists of ScOrderMethod and ScOrderPkg values.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean

/**
 * Only methodList, pkgList and itemDetailIntro are nullable and default to null, so callers can
 * leave them out; every other field must be passed.
 */
data class ScOrderItem(
    val itemName:String,
    val sizeName:String,
    val lastQty:Double,
    val name:String,
    val serveWayName:String,
    val unitName:String,
    val itemSizeName:String,
    val methodList:List<ScOrderMethod>? = null,
    val pkgList:List<ScOrderPkg>? = null,
    val lastSubtotal:Double,
    val methodText:String,
    val pkgFlg:Int,
    val materialText:String,
    val className:String,
    val itemClassName2:String,
    val sortNo:Int,
    val itemDetailIntro:String? = null
)
