/*
 * Holds one discount's name and money amount for a settled bill.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean

data class PrintSettledBillDisc(var discName:String? = null, var discMoney: Double? = null)
