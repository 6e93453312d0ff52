/*
 * Holds one printable text line with an optional bold flag.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean

data class SaleItem(val isbold:Boolean?, val item: String?)
