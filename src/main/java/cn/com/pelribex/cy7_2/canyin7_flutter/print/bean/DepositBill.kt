package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean

/**
 *FileName: DepositBill
 *
 * Description: 押金账单打印实体类
 */
data class DepositBill(var type: Int,
                       var code: String? = null,
                       var operateTime: String? = null,
                       var operator: String? = null,
                       var deposit: String? = null,
                       var payWay: String? = null,
                       var remark: String? = null,
                       var qrCode: String? = null,
                       var pointName: String? = null,
                       var people: String? = null)
