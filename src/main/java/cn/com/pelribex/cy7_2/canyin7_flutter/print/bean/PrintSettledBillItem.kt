/*
 * Holds one settled-bill line and turns its amounts into print-ready strings, each chosen by
 * pkgFlg: flags 0 and 1 print their own amount through pointCountInfo, flag 2 prints only a
 * nonzero pkgRaisePriceAll with a leading plus, and any other flag, including null, prints an
 * empty string.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print.bean

import cn.com.pelribex.cy7_2.canyin7_flutter.util.pointCountInfo

data class PrintSettledBillItem(
    val itemCode: String? = null,
    val itemId: String? = null,
    val itemName: String? = null,
    val sizeName: String? = null,
    val lastPrice: Double? = null,
    val price: Double? = null,            // 点单价
    val lastQty: Double? = null,
    val lastSubtotal: Double? = null,     // 实收
    val methodText: String? = null,
    val pkgFlg: Int? = null,
    val totalPrice: Double? = null,       // 原价
    val busiType: Int? = null,
    val pkgRaisePrice: Double? = null,
    val pkgRaisePriceAll: Double? = null,
    val itemDetailIntro: String? = null,
    val discFlg: String? = null,
    val discountPrice: Double? = null,
    val serveWayName: String? = null //送餐外卖
) {

    /**
     * The unit price shown on the line comes from lastPrice; it stays empty for pkgFlg 2 or any
     * other flag, and also when lastPrice is null.
     */
    fun showPrice(): String {
        var showPrice = ""
        if (this.pkgFlg == 0 || this.pkgFlg == 1) {
            showPrice = lastPrice?.pointCountInfo() ?: ""
        }
        return showPrice
    }

    // 点单价
    fun showGuestPrice(): String {
        var guestPrice = ""
        if (this.pkgFlg == 0 || this.pkgFlg == 1) {
            guestPrice = this.price?.pointCountInfo() ?: ""
        }
        return guestPrice
    }

    // 原价
    fun showTotalPrice(): String {
        var showTotalPrice = ""
        if (this.pkgFlg == 0 || this.pkgFlg == 1) {
            showTotalPrice = this.totalPrice?.pointCountInfo() ?: ""
        } else if (this.pkgFlg == 2) {
            showTotalPrice = ""
            // Because pkgRaisePriceAll is a val, the null check lets the smart cast reach it
            // inside the string template without a safe call.
            if (this.pkgRaisePriceAll != null && this.pkgRaisePriceAll != 0.0) {
                showTotalPrice = "+${this.pkgRaisePriceAll.pointCountInfo()}"
            }
        }
        return showTotalPrice
    }

    // 实收
    fun showSettleTotalPrice(): String {
        var showSettleTotalPrice = ""
        if (this.pkgFlg == 0 || this.pkgFlg == 1) {
            showSettleTotalPrice = this.lastSubtotal?.pointCountInfo() ?: ""
        } else if (this.pkgFlg == 2) {
            showSettleTotalPrice = ""
            if (this.pkgRaisePriceAll != null && this.pkgRaisePriceAll != 0.0) {
                showSettleTotalPrice = "+${this.pkgRaisePriceAll.pointCountInfo()}"
            }
        }
        return showSettleTotalPrice
    }

    /**
     * Gives the same string as showSettleTotalPrice for every flag, drawing on lastSubtotal rather
     * than totalPrice.
     */
    fun showSubTotalPrice(): String {
        var showTotalPrice = ""
        if (this.pkgFlg == 0 || this.pkgFlg == 1) {
            showTotalPrice = this.lastSubtotal?.pointCountInfo() ?: ""
        } else if (this.pkgFlg == 2) {
            showTotalPrice = ""
            if (this.pkgRaisePriceAll != null && this.pkgRaisePriceAll != 0.0) {
                showTotalPrice = "+${this.pkgRaisePriceAll.pointCountInfo()}"
            }
        }
        return showTotalPrice
    }
}
