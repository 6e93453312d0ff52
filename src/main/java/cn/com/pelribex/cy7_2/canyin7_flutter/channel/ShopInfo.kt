/*
 * Carries a shop's name together with its device code and device id.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.channel

data class ShopInfo(
    var devCode: String,
    var shopName: String,
    var devId: String
)
