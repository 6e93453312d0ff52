package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean

/**token离店排队打印
 *
 */
data class PrintReserveResponse(
        var scTempCode: String? = null, //排号标注
        var pointName: String? = null,//销售点名
        var time: String? = null,//排号时间
        var userName: String? = null, //操作员名称
        var remark:String="",
        var itemList:List<PrintReserveItem>?=null,
        var print:String=""
)
