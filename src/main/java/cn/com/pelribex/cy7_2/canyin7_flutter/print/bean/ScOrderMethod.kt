/*
 * Immutable value holding an id, two prices, a quantity, a name and three boolean flags.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean

/**
 * The generated equals compares every field, including both Double prices.
 */
data class ScOrderMethod(val id:Long,
                    val price:Double,
                    val vprice:Double,
                    val isNeedFee:Boolean,
                    val name:String,
                    val qty:Double,
                    val feeChanged:Boolean,
                    val isRelaCount:Boolean)
