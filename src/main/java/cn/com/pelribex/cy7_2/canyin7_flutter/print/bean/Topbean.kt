package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean

/**
 * Header fields for a printed bill. Text fields default to empty, and peopleQty may be null.
 */
class Topbean {
    //结账点
    var relationPointName:String=""
    //用餐人数
    var peopleQty:Int?=0
    //台位名称
    var code:String=""
    //收银员名称
    var registerOperatorName:String=""
    //开单时间
    var registerTime:String=""
    //联系电话
    var contactTel:String=""
    //务员
    var bookPerson:String=""
    //单据类型
    var remark:String=""

}
