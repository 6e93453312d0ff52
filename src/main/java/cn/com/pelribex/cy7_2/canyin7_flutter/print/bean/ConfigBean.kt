package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean

import cn.com.pelribex.cy7_2.canyin7_flutter.device.SunmiDeviceItem

//打印或预览时需要传入的数据
//dadongFlg 用于小票或标签 默认是否打印待中&外卖业务类型
data class ConfigBean(
    /*
    * 打印份数
    * */
    var printNumber: Int = 1,

    /*
    * 店名
    * */
    var shopName: String = "",

    /*
    * 是否启用服务费打印
    * */
    var isEnableShowServiceFee: Boolean = false,

    /*
    * 是否启用最低消费打印
    * */
    var isEnableShowMinConsume: Boolean = false,

    /*
    * 是否启动客显（还是抽屉？）
    * */
    var isPrintGuestPrice: Boolean = false,

    /*
    * 设备读卡类型 -1:既不是微信读卡也不是钱箱打印机本身读卡 0是本身读卡，非0是微信读卡（微信读卡时，printNumberListForHuiPOS里显示量为0，量不为0是用钱箱打印机本地读卡或储值卡支付）
    * */
    var readCardType: Int = 0,

    /*
    * 有钱箱打印机则不需要传deviceItem
    * */
    var deviceItem: SunmiDeviceItem? = null,

    /*
    * 预览还是真实打印
    * */
    var isPrintPreview: Boolean = false,

    var dadongFlg: Boolean = false,
)
