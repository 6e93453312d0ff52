/*
 * Immutable entry of the kind held in ScOrderItem.pkgList.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean

/**
 * Only methodText is nullable and defaults to null.
 */
data class ScOrderPkg(val name:String,
                 val lastQty:Double,
                 val serveWayName:String,
                 val methodText:String? = null,
                 val sizeName:String,
                 val unitName:String,
                 val sortNo:Int)
