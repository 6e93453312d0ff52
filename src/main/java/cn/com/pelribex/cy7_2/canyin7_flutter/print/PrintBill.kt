/*
 * Builds receipt layouts as ordered lists of BasePrintItem entries from response beans. It covers
 * settlement, guest, pre-settlement, deposit, order, temporary-order, member, sales and close-out
 * slips. Apart from an empty member list in getSettledBillCrmItems, each public builder makes a
 * new list, opens it with style.addHead, fills it with TextPrintBean and QRPrintBean entries, and
 * closes it with style.addEnd. The settle builder and both guest builders check
 * PrintConfig.configBean.deviceItem?.isPrint80 and hand off to private 80 variants that use the
 * style's 80-suffixed formatters. Layout also branches on DeviceIdUtil.isShangMi,
 * SunmiDevice.isV2S and DeviceIdUtil.isSanHe, while the name helpers at the bottom add package,
 * size and method text shared by several builders.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print

import android.text.TextUtils

import cn.com.pelribex.cy7_2.canyin7_flutter.R
import cn.com.pelribex.cy7_2.canyin7_flutter.base.MyApplication
import cn.com.pelribex.cy7_2.canyin7_flutter.device.SunmiDevice
import cn.com.pelribex.cy7_2.canyin7_flutter.print.bean.AuditPrintResponse
import cn.com.pelribex.cy7_2.canyin7_flutter.print.bean.CrmSalePrintResponse
import cn.com.pelribex.cy7_2.canyin7_flutter.print.bean.DepositBill
import cn.com.pelribex.cy7_2.canyin7_flutter.print.bean.PrintReserveResponse
import cn.com.pelribex.cy7_2.canyin7_flutter.print.bean.PrintScOrderResponse
import cn.com.pelribex.cy7_2.canyin7_flutter.print.bean.PrintSettledBillPay
import cn.com.pelribex.cy7_2.canyin7_flutter.print.bean.PrintSettledBillResponse
import cn.com.pelribex.cy7_2.canyin7_flutter.print.bean.ScOrderItem
import cn.com.pelribex.cy7_2.canyin7_flutter.print.bean.SettleResponse
import cn.com.pelribex.cy7_2.canyin7_flutter.print.bean.Topbean
import cn.com.pelribex.cy7_2.canyin7_flutter.util.DebugLog
import cn.com.pelribex.cy7_2.canyin7_flutter.util.DeviceIdUtil
import cn.com.pelribex.cy7_2.canyin7_flutter.util.add
import cn.com.pelribex.cy7_2.canyin7_flutter.util.parseShowDateTimeFromJson
import cn.com.pelribex.cy7_2.canyin7_flutter.util.parseTime
import cn.com.pelribex.cy7_2.canyin7_flutter.util.withoutZero
import cn.com.pelribex.cy7_2.canyin7_flutter.util.withoutZeroMax3
import cn.com.pelribex.devices.print.base.FontAlign
import cn.com.pelribex.devices.print.base.FontSize
import cn.com.pelribex.devices.print.bean.BasePrintItem
import cn.com.pelribex.devices.print.bean.QRPrintBean
import cn.com.pelribex.devices.print.bean.TextPrintBean

/**
 * 普通打印实现
 */
object PrintBill {

    /**
     * Single formatter instance used by every builder in this object. All column strings and the
     * head, line, blank and end entries come from its methods, so changing its widths changes
     * every receipt built here.
     */
    private val style: TcslPrintStyleShangMi = TcslPrintStyleShangMi()

    /**
     * Resolves a string resource through MyApplication.instance, so builders need no Context
     * argument but rely on that application instance being available when they run.
     */
    private fun getString(id: Int): String {
        return MyApplication.instance.resources.getString(id)
    }

    /**
     * Shared top block for the narrow settle and guest slips. It adds the shop name and the title
     * in bold, centred, extra-big text, then each topList line, then an optional
     * service-fee/minimum-charge line, and always a closing addLine. Callers add style.addHead
     * before calling it and continue directly with their item title.
     */
    private fun commonHead(lists: ArrayList<BasePrintItem>, response: PrintSettledBillResponse, titleText: String) {
        lists.add(
            TextPrintBean.Builder().center(true).bold(true).size(FontSize.extraBig).left(PrintConfig.configBean.shopName).build()
        )

        lists.add(TextPrintBean.Builder().center(true).bold(true).size(FontSize.extraBig).left(titleText).build())
        //头下信息
        response.topList?.forEach {
            // On a ShangMi device, a top line that begins with the table resource text is enlarged
            // to FontSize.big. Every other line, and every line on other devices, keeps the
            // default size.
            if (it.startsWith(getString(R.string.table)) && DeviceIdUtil.isShangMi()) {
                lists.add(TextPrintBean.Builder().size(FontSize.big).left(it).build())
            } else {
                lists.add(TextPrintBean.Builder().left(it).build())
            }
        }
        //服务费、最低消费
        if ((response.svcFee ?: 0.0) > 0.0 || (response.makeUpMoney ?: 0.0) > 0.0
        ) {
            // The fee line needs both a positive svcFee or makeUpMoney (null counts as 0.0) and at
            // least one of the two show flags switched on. For svcFee 5.0 and makeUpMoney null,
            // the line appears only if a flag is on. With both amounts at 0.0 the whole block is
            // skipped, including its leading addLine.
            if (PrintConfig.configBean.isEnableShowServiceFee || PrintConfig.configBean.isEnableShowMinConsume) {
                style.addLine(lists)
                // Both amounts go to getSvcFeeMoney whichever of the two show flags is enabled, so
                // the formatter receives both values together.
                lists.add(
                    TextPrintBean.Builder()
                        .left(
                            style.getSvcFeeMoney(
                                response.svcFee?.withoutZero().toString(),
                                response.makeUpMoney?.withoutZero().toString()
                            )
                        )
                        .build()
                )
            }
        }
        // Runs unconditionally, so the caller's item title always follows an addLine entry.
        style.addLine(lists)
    }

    /**
     * 80 mm counterpart of commonHead with the same order of entries. Top lines are never enlarged
     * here, and the addLine80 and getSvcFeeMoney80 variants replace the narrow ones.
     */
    private fun commonHead80(
            lists: ArrayList<BasePrintItem>,
            response: PrintSettledBillResponse,
            titleText: String
    ) {
        lists.add(
                TextPrintBean.Builder().center(true).bold(true).size(FontSize.extraBig).left(PrintConfig.configBean.shopName).build()
        )

        lists.add(TextPrintBean.Builder().center(true).bold(true).size(FontSize.extraBig).left(titleText).build())
        //头下信息
        response.topList?.forEach {
            lists.add(TextPrintBean.Builder().left(it).build())
        }
        // Same gate as commonHead: a positive fee and at least one enabled show flag.
        if ((response.svcFee ?: 0.0) > 0.0 || (response.makeUpMoney ?: 0.0) > 0.0
        ) {
            //服务费、最低消费
            if (PrintConfig.configBean.isEnableShowServiceFee || PrintConfig.configBean.isEnableShowMinConsume) {
                style.addLine80(lists)
                lists.add(
                        TextPrintBean.Builder()
                                .left(
                                        style.getSvcFeeMoney80(
                                                response.svcFee?.withoutZero().toString(),
                                                response.makeUpMoney?.withoutZero().toString()
                                        )
                                )
                                .build()
                )
            }
        }
        style.addLine80(lists)
    }

    /**
     * Builds the settlement slip in this order: head, common header, item title, items with
     * optional method lines, positive discounts, pay-way header and payments, bottomList, optional
     * invoice QR, shop name, end. 80 mm devices are routed out before any entry is created.
     */
    fun getSettlePrintItems(response: PrintSettledBillResponse): List<BasePrintItem> {

        // A null deviceItem, or isPrint80 being false or null, falls through to the narrow layout.
        if (PrintConfig.configBean.deviceItem?.isPrint80 == true) {
            return getSettlePrintItems80(response)
        }

        val list = ArrayList<BasePrintItem>()

        style.addHead(list)

        // The title is the settle text with canceldBill appended as-is when it is not null, then
        // the team text in parentheses when isTeam is true. For canceldBill "A" and isTeam true it
        // reads: settle text, "A", "(", team text, ")".
        var string = getString(R.string.print_bill_settle)
        response.canceldBill?.let {
            string += it
        }

        commonHead(
            list,
            response,
            if (response.isTeam == true) string + "(" + getString(R.string.print_team) + ")" else string
        )

        //菜名#做法 标题
        val titleBuilder: TextPrintBean.Builder = TextPrintBean.Builder()
        // ShangMi prints a bold big26 title with no addLine after it. Other devices print the
        // plain title followed by addLine.
        if (DeviceIdUtil.isShangMi()) {
            list.add(
                titleBuilder.bold(true).size(FontSize.big26)
                    .left(style.getSettleItemTitleFont26())
                    .build()
            )
        } else {
            list.add(titleBuilder.left(style.getSettleItemTitle()).build())
            style.addLine(list)
        }

        //菜品列表
        response.itemList?.forEach {

            // On ShangMi, the width of the prefixed name from getNameByFlag picks the layout. A
            // getWordCountRegex value above 12 puts the name in its own entry and quantity, price
            // and subtotal in a second one. A value of 12 or less fits all four into one
            // formatOutPutItemStringSingle entry. So a name counting 13 yields two entries and one
            // counting 12 yields one, and a package prefix can push a name over the limit.
            if (DeviceIdUtil.isShangMi()) {
                val name = getNameByFlag(it.itemName, it.pkgFlg, 0)
                if (style.getWordCountRegex(name) > 12) {
                    //菜名 一行
                    list.add(TextPrintBean.Builder().left(name).build())
                    //数量 价格 小计 三行
                    list.add(
                        TextPrintBean.Builder()
                            .left(
                                style.formatOutPutItemStringThree(
                                    it.lastQty?.withoutZeroMax3().toString(),
                                    it.showPrice(),
                                    it.showSettleTotalPrice()
                                )
                            ).build()
                    )
                } else {
                    list.add(
                        TextPrintBean.Builder()
                            .left(
                                style.formatOutPutItemStringSingle(
                                    name,
                                    it.lastQty?.withoutZeroMax3().toString(),
                                    it.showPrice(),
                                    it.showSettleTotalPrice()
                                )
                            ).build()
                    )
                }
            } else {
                // Non-ShangMi devices always use two entries: the prefixed name, then the
                // three-column quantity, price and settle-total row.
                list.add(TextPrintBean.Builder().left(getNameByFlag(it.itemName, it.pkgFlg, 0)).build())
                //数量 价格 小计 三行
                list.add(
                    TextPrintBean.Builder()
                        .left(
                            style.formatOutPutItemString(
                                it.lastQty?.withoutZeroMax3().toString(),
                                it.showPrice(),
                                it.showSettleTotalPrice()
                            )
                        ).build()
                )
            }
            //做法
            val method = it.methodText
            // TextUtils.isEmpty treats null and "" alike, so the method line is added only when
            // methodText has content. ShangMi prefixes it with "- -" and uses small22 font.
            if (!TextUtils.isEmpty(method)) {
                if (DeviceIdUtil.isShangMi()) {
                    list.add(TextPrintBean.Builder().size(FontSize.small22).left("- -$method").build())
                } else {
                    list.add(TextPrintBean.Builder().left(method).build())
                }
            }
        }
        //优惠明细
        val discList = response.discList
        // Discounts are first collected into priList, so the section title and its addLine appear
        // only when at least one discount has discMoney above 0. Entries with null or non-positive
        // discMoney are dropped, and if none remain the whole section is left out.
        if (!discList.isNullOrEmpty()) {
            val priList = ArrayList<BasePrintItem>()
            discList.forEach {
                if ((it.discMoney ?: 0.0) > 0) {
                    priList.add(TextPrintBean.Builder().left(it.discName).build())
                }
            }
            if (priList.isNotEmpty()) {
                style.addLine(list)
                val discTitleBuilder: TextPrintBean.Builder = TextPrintBean.Builder()
                if (DeviceIdUtil.isShangMi()) {
                    list.add(discTitleBuilder.left(getString(R.string.pref_detail)).bold(true).size(FontSize.big26).build())
                } else {
                    list.add(discTitleBuilder.left(getString(R.string.pref_detail)).bold(true).build())
                }
                list.addAll(priList)
            }
        }
        style.addLine(list)

        val builder: TextPrintBean.Builder = TextPrintBean.Builder()

        // ShangMi uses a bold big26 pay-way header with no addLine after it. Other devices use the
        // normal header followed by addLine, mirroring the item title above.
        if (DeviceIdUtil.isShangMi()) {
            list.add(
                builder.bold(true).size(FontSize.big26)
                    .left(style.formatToLeftAndRightFont26(getString(R.string.pay_way), getString(R.string.price)))
                    .build()
            )
        } else {
            list.add(
                builder.left(style.formatToLeftAndRight(getString(R.string.pay_way), getString(R.string.price)))
                    .build()
            )
            style.addLine(list)
        }
        //付款信息
        response.payList?.forEach {
            // Each payment becomes one left/right row of paywayName (empty when null) and
            // payMoney. Payment rows use formatToLeftAndRight on every device, unlike the header
            // above.
            val payWay = TextPrintBean.Builder()
            list.add(
                payWay.left(
                    style.formatToLeftAndRight(
                        it.paywayName ?: "",
                        it.payMoney?.withoutZero().toString()
                    )
                ).build()
            )
        }
        //底部信息
        style.addLine(list)
        // bottomList lines are printed verbatim, one entry each.
        response.bottomList?.forEach {
            list.add(TextPrintBean.Builder().left(it).build())
        }

        // The invoice block runs only for a non-empty invoiceUrl. invoiceMsg is printed under the
        // QR, and without a URL invoiceMsg does not appear on this slip at all.
        if (!response.invoiceUrl.isNullOrEmpty()) {
            style.addLine(list)
            list.add(
                QRPrintBean.Builder(response.invoiceUrl).height(350)
                    .gravity(FontAlign.center).build()
            )
            if (!response.invoiceMsg.isNullOrEmpty()) {
                list.add(TextPrintBean.Builder().left(response.invoiceMsg).build())
            }
        }

        style.addLine(list)
        // The shop name is repeated as plain text after a final addLine, just before addEnd.
        list.add(TextPrintBean.Builder().left(PrintConfig.configBean.shopName).build())
        style.addEnd(list)

        return list
    }

    /**
     * 结账单打印 80mm
     */
    private fun getSettlePrintItems80(response: PrintSettledBillResponse): List<BasePrintItem> {
        // Differs from the narrow settle slip in three ways: there are no ShangMi branches, every
        // item takes two entries, and every discount is listed without the discMoney > 0 filter.
        // The discount section therefore appears whenever discList is non-empty.
        val list = ArrayList<BasePrintItem>()

        style.addHead(list)

        var string = getString(R.string.print_bill_settle)
        response.canceldBill?.let {
            string += it
        }

        commonHead80(
                list,
                response,
                if (response.isTeam == true) string + "(" + getString(R.string.print_team) + ")" else string
        )

        //菜名#做法 标题
        val titleBuilder: TextPrintBean.Builder = TextPrintBean.Builder()
        // The 80 mm item title is always followed by addLine80.
        list.add(titleBuilder.left(style.getSettleItemTitle80()).build())
        style.addLine80(list)

        //菜品列表
        response.itemList?.forEach {
            // pkgFlg!! requires a non-null package flag here, whereas the narrow layout passes the
            // nullable value on to getNameByFlag.
            list.add(TextPrintBean.Builder().left(getNameByFlag(it.itemName, it.pkgFlg!!, 0)).build())
            list.add(
                    TextPrintBean.Builder()
                            .left(
                                    style.formatOutPutItemString80(
                                            it.lastQty?.withoutZeroMax3().toString(),
                                            it.showPrice(),
                                            it.showSettleTotalPrice()
                                    )
                            ).build()
            )
            //做法
            val method = it.methodText
            if (!TextUtils.isEmpty(method)) {
                list.add(TextPrintBean.Builder().left(method).build())
            }
        }
        //优惠明细
        val discList = response.discList
        if (!discList.isNullOrEmpty()) {
            style.addLine80(list)
            list.add(TextPrintBean.Builder().left(getString(R.string.pref_detail)).bold(true).build())
            discList.forEach {
                list.add(TextPrintBean.Builder().left(it.discName).build())
            }
        }
        style.addLine80(list)

        val builder: TextPrintBean.Builder = TextPrintBean.Builder()
        list.add(
                builder.left(style.formatToLeftAndRight80(getString(R.string.pay_way), getString(R.string.price)))
                        .build()
        )
        style.addLine80(list)

        //付款信息
        response.payList?.forEach {
            val payWay = TextPrintBean.Builder()
            list.add(
                    payWay.left(
                            style.formatToLeftAndRight80(
                                    it.paywayName ?: "",
                                    it.payMoney?.withoutZero().toString()
                            )
                    ).build()
            )
        }
        //底部信息
        style.addLine80(list)
        response.bottomList?.forEach {
            list.add(TextPrintBean.Builder().left(it).build())
        }

        if (!response.invoiceUrl.isNullOrEmpty()) {
            style.addLine80(list)
            list.add(
                    QRPrintBean.Builder(response.invoiceUrl).height(350)
                            .gravity(FontAlign.center).build()
            )
            if (!response.invoiceMsg.isNullOrEmpty()) {
                list.add(TextPrintBean.Builder().left(response.invoiceMsg).build())
            }
        }

        style.addLine80(list)
        list.add(TextPrintBean.Builder().left(PrintConfig.configBean.shopName).build())
        style.addEnd(list)

        return list
    }

    /**
     * 客单
     */
    fun getGuestBill(response: PrintSettledBillResponse): List<BasePrintItem> {

        // Guest slip. 80 mm devices go to getGuestBill80. Otherwise the slip holds the head,
        // common header, guest item title, items, bottom lines and up to two remark lines.
        if (PrintConfig.configBean.deviceItem?.isPrint80 == true) {
            return getGuestBill80(response)
        }

        val list = ArrayList<BasePrintItem>()

        style.addHead(list)

        commonHead(list, response, getString(R.string.print_bill_guest))

        //菜名#做法 标题
        val titleBuilder: TextPrintBean.Builder = TextPrintBean.Builder()
        // The guest item title is always followed by addLine, whatever the device.
        val guestItemTitle = style.getGuestItemTitle()
        list.add(titleBuilder.left(guestItemTitle).build())
        style.addLine(list)

        //菜品列表
        if (response.classList.isNullOrEmpty()) {
            // With no classList, the flat itemList is printed. When classList has any entry, only
            // classList is used and itemList is ignored. Each item yields a name entry, where the
            // size prefix is applied first and the package prefix wraps it (size "L", pkgFlg 2,
            // "Tea" gives ">>(L)Tea"). A second entry holds quantity, guest price, settle total
            // and discFlg, which is empty when null.
            response.itemList?.forEach {
                val name = getNameWithSize(it.itemName, it.sizeName)
                list.add(
                    TextPrintBean.Builder()
                        .left(getNameByFlag(name, it.pkgFlg, 0))
                        .build()
                )
                list.add(
                    TextPrintBean.Builder()
                        .left(
                            style.formatOutPutItemString(
                                it.lastQty?.withoutZeroMax3().toString(),
                                it.showGuestPrice(),
                                it.showSettleTotalPrice(), it.discFlg ?: ""
                            )
                        ).build()
                )
            }
        } else {
            // Each class gets a bold row with className (empty when null) and totalPrice, followed
            // by its own items formatted as in the flat branch.
            response.classList?.forEach { psbc ->
                list.add(
                    TextPrintBean.Builder()
                        .left(
                            style.formatClassToLeftAndRight(
                                psbc.className ?: "",
                                psbc.totalPrice
                            )
                        )
                        .bold(true).build()
                )
                //大类明细
                psbc.itemList?.forEach {
                    // Logs the two subtotal fields for each item; the printed list is not
                    // affected.
                    DebugLog.e("lastSubtotal=${it.lastSubtotal}, showSettleTotalPrice=${it.showSettleTotalPrice()}")
                    val name = getNameWithSize(it.itemName, it.sizeName)
                    list.add(
                        TextPrintBean.Builder()
                            .left(getNameByFlag(name, it.pkgFlg, 0))
                            .build()
                    )
                    list.add(
                        TextPrintBean.Builder()
                            .left(
                                style.formatOutPutItemString(
                                    it.lastQty?.withoutZeroMax3().toString(),
                                    it.showGuestPrice(),
                                    it.showSettleTotalPrice(), it.discFlg ?: ""
                                )
                            ).build()
                    )
                }
            }
        }

        style.addLine(list)
        //底部信息
        response.bottomList?.forEach {
            list.add(TextPrintBean.Builder().left(it).build())
        }
        // Remarks follow bottomList with no addLine between them, and each is added only when
        // non-empty.
        if (!response.billRemark.isNullOrEmpty()) {
            list.add(
                TextPrintBean.Builder()
                    .left("${getString(R.string.remark_bill)}：${response.billRemark}").build()
            )
        }
        if (!response.wholeOrderRemark.isNullOrEmpty()) {
            list.add(
                TextPrintBean.Builder()
                    .left("${getString(R.string.remark_full)}：${response.wholeOrderRemark}").build()
            )
        }

        style.addEnd(list)
        return list
    }

    /**
     * 客单80
     */
    private fun getGuestBill80(response: PrintSettledBillResponse): List<BasePrintItem> {
        // 80 mm guest slip. Its item rows pass showSubTotalPrice where the narrow guest slip
        // passes showSettleTotalPrice.
        val list = ArrayList<BasePrintItem>()

        style.addHead(list)

        commonHead80(list, response, getString(R.string.print_bill_guest))

        //菜名#做法 标题
        val titleBuilder: TextPrintBean.Builder = TextPrintBean.Builder()
        val guestItemTitle = style.getGuestItemTitle80()
        list.add(titleBuilder.left(guestItemTitle).build())
        style.addLine80(list)

        //菜品列表
        if (response.classList.isNullOrEmpty()) {
            response.itemList?.forEach {
                val name = getNameWithSize(it.itemName, it.sizeName)
                list.add(
                        TextPrintBean.Builder()
                                .left(getNameByFlag(name, it.pkgFlg, 0))
                                .build()
                )
                list.add(
                        TextPrintBean.Builder()
                                .left(
                                        style.formatOutPutItemString80(
                                                it.lastQty?.withoutZeroMax3().toString(),
                                                it.showGuestPrice(),
                                                it.showSubTotalPrice(), it.discFlg ?: ""
                                        )
                                ).build()
                )
            }
        } else {
            response.classList?.forEach { psbc ->
                list.add(
                        TextPrintBean.Builder()
                                .left(
                                        style.formatClassToLeftAndRight80(
                                                psbc.className ?: "",
                                                psbc.totalPrice
                                        )
                                )
                                .bold(true).build()
                )
                //大类明细
                psbc.itemList?.forEach {
                    val name = getNameWithSize(it.itemName, it.sizeName)
                    list.add(
                            TextPrintBean.Builder()
                                    .left(getNameByFlag(name, it.pkgFlg, 0))
                                    .build()
                    )
                    list.add(
                            TextPrintBean.Builder()
                                    .left(
                                            style.formatOutPutItemString80(
                                                    it.lastQty?.withoutZeroMax3().toString(),
                                                    it.showGuestPrice(),
                                                    it.showSubTotalPrice(), it.discFlg ?: ""
                                            )
                                    ).build()
                    )
                }
            }
        }

        style.addLine80(list)
        //底部信息
        response.bottomList?.forEach {
            list.add(TextPrintBean.Builder().left(it).build())
        }
        if (!response.billRemark.isNullOrEmpty()) {
            list.add(
                    TextPrintBean.Builder()
                            .left("${getString(R.string.remark_bill)}：${response.billRemark}").build()
            )
        }
        if (!response.wholeOrderRemark.isNullOrEmpty()) {
            list.add(
                    TextPrintBean.Builder()
                            .left("${getString(R.string.remark_full)}：${response.wholeOrderRemark}").build()
            )
        }

        style.addEnd(list)
        return list
    }

    /**
     * Second guest layout with only name and quantity columns. Quantity goes through withoutZero
     * instead of withoutZeroMax3, and no prices or bottomList are printed. 80 mm devices are
     * routed to getGuestBillTwo80.
     */
    fun getGuestBillTwo(response: PrintSettledBillResponse): List<BasePrintItem> {

        if (PrintConfig.configBean.deviceItem?.isPrint80 == true) {
            return getGuestBillTwo80(response)
        }

        val list = ArrayList<BasePrintItem>()

        style.addHead(list)

        commonHead(list, response, getString(R.string.print_bill_guest))

        //菜名 数量 标题
        val titleBuilder: TextPrintBean.Builder = TextPrintBean.Builder()
        val guestItemTitle = style.getGuestItemTitleTwo()
        list.add(titleBuilder.left(guestItemTitle).build())
        style.addLine(list)

        //菜品列表
        if (response.classList.isNullOrEmpty()) {
            response.itemList?.forEach {
                val name = getNameWithSize(it.itemName, it.sizeName)
                list.add(
                    TextPrintBean.Builder()
                        .left(
                            style.formatOutPutItemStringTwo(
                                getNameByFlag(name, it.pkgFlg, 0),
                                it.lastQty?.withoutZero().toString()
                            )
                        ).build()
                )
            }

        } else {
            // Class rows here carry only the bold className, with no total.
            response.classList?.forEach { psbc ->
                list.add(
                    TextPrintBean.Builder()
                        .left(psbc.className)
                        .bold(true).build()
                )
                //大类明细
                psbc.itemList?.forEach {
                    val name = getNameWithSize(it.itemName, it.sizeName)
                    list.add(
                        TextPrintBean.Builder()
                            .left(
                                style.formatOutPutItemStringTwo(
                                    getNameByFlag(name, it.pkgFlg, 0),
                                    it.lastQty?.withoutZero().toString()
                                )
                            ).build()
                    )
                }
            }
        }

        //底部信息
        if (!response.billRemark.isNullOrEmpty()) {
            // Each remark gets its own preceding addLine, so two remarks produce two addLine
            // entries. With neither remark, the items run straight into addEnd.
            style.addLine(list)
            list.add(
                TextPrintBean.Builder()
                    .left("${getString(R.string.remark_bill)}：${response.billRemark}").build()
            )
        }
        if (!response.wholeOrderRemark.isNullOrEmpty()) {
            style.addLine(list)
            list.add(
                TextPrintBean.Builder()
                    .left("${getString(R.string.remark_full)}：${response.wholeOrderRemark}").build()
            )
        }

        style.addEnd(list)
        return list
    }

    /**
     * 80 mm counterpart of getGuestBillTwo with the same branches, using the 80-suffixed title,
     * line and row formatters.
     */
    private fun getGuestBillTwo80(response: PrintSettledBillResponse): List<BasePrintItem> {
        val list = ArrayList<BasePrintItem>()

        style.addHead(list)

        commonHead80(list, response, getString(R.string.print_bill_guest))

        //菜名 数量 标题
        val titleBuilder: TextPrintBean.Builder = TextPrintBean.Builder()
        val guestItemTitle = style.getGuestItemTitleTwo80()
        list.add(titleBuilder.left(guestItemTitle).build())
        style.addLine80(list)

        //菜品列表
        if (response.classList.isNullOrEmpty()) {
            response.itemList?.forEach {
                val name = getNameWithSize(it.itemName, it.sizeName)
                list.add(
                        TextPrintBean.Builder()
                                .left(
                                        style.formatOutPutItemStringTwo80(
                                                getNameByFlag(name, it.pkgFlg, 0),
                                                it.lastQty?.withoutZero().toString()
                                        )
                                ).build()
                )
            }

        } else {
            response.classList?.forEach { psbc ->
                list.add(
                        TextPrintBean.Builder()
                                .left(psbc.className)
                                .bold(true).build()
                )
                //大类明细
                psbc.itemList?.forEach {
                    val name = getNameWithSize(it.itemName, it.sizeName)
                    list.add(
                            TextPrintBean.Builder()
                                    .left(
                                            style.formatOutPutItemStringTwo80(
                                                    getNameByFlag(name, it.pkgFlg, 0),
                                                    it.lastQty?.withoutZero().toString()
                                            )
                                    ).build()
                    )
                }
            }
        }

        //底部信息
        if (!response.billRemark.isNullOrEmpty()) {
            style.addLine80(list)
            list.add(
                    TextPrintBean.Builder()
                            .left("${getString(R.string.remark_bill)}：${response.billRemark}").build()
            )
        }
        if (!response.wholeOrderRemark.isNullOrEmpty()) {
            style.addLine80(list)
            list.add(
                    TextPrintBean.Builder()
                            .left("${getString(R.string.remark_full)}：${response.wholeOrderRemark}").build()
            )
        }

        style.addEnd(list)
        return list
    }

    /**
     * 预结单
     */
    fun getPreSettle(response: PrintSettledBillResponse): List<BasePrintItem> {
        // Pre-settlement slip. It has no 80 mm branch and does not use commonHead; the header is
        // built inline, with the receivable total placed before the fee line.
        val list = ArrayList<BasePrintItem>()

        style.addHead(list)
        // isPrintDiscount is nullable and is always compared with == true, so null behaves like
        // false.
        val isPrintDiscount = response.isPrintDiscount
        // The title is the pre-settle text, with the team suffix only when isTeam is true.
        // canceldBill is not used on this slip.
        var string = getString(R.string.print_bill_pre_settle)
        string += if (response.isTeam == true) "(" + getString(R.string.print_team) + ")" else ""
        //应收
        val total = TextPrintBean.Builder().left(
            style.getItemTotalMoney(
                response.itemTotal?.withoutZero().toString(),
                if (isPrintDiscount == true) "${getString(R.string.member_price)}:${response.memberTotal}" else ""
            )
        ).build()
        //标题
        list.add(
            TextPrintBean.Builder().center(true).bold(true).size(FontSize.extraBig)
                .left(string).build()
        )
        //头下信息
        response.topList?.forEach {
            list.add(TextPrintBean.Builder().left(it).build())
        }
        //服务费、最低消费
        if ((response.svcFee ?: 0.0) > 0.0 || (response.makeUpMoney ?: 0.0) > 0.0) {
            // There are three outcomes. A positive fee with a show flag on adds addLine, the total
            // and the fee line. A positive fee with both flags off adds neither the total nor the
            // fee line. With no positive fee, addLine and the total are added as long as svcFee or
            // makeUpMoney is zero or null. The total entry, built once above, includes the member
            // total text only when isPrintDiscount is true.
            if (PrintConfig.configBean.isEnableShowServiceFee || PrintConfig.configBean.isEnableShowMinConsume) {
                style.addLine(list)
                list.add(total)
                list.add(
                    TextPrintBean.Builder()
                        .left(
                            style.getSvcFeeMoney(
                                response.svcFee?.withoutZero().toString(),
                                response.makeUpMoney?.withoutZero().toString()
                            )
                        )
                        .build()
                )
            }
        } else if ((response.svcFee ?: 0.0) == 0.0 || (response.makeUpMoney ?: 0.0) == 0.0) {
            style.addLine(list)
            list.add(total)
        }
        style.addLine(list)

        //菜名 单价 数量 金额 标题
        val titleBuilder: TextPrintBean.Builder = TextPrintBean.Builder()
        // The discount flag selects the column title here and, below, the item row layout:
        // formatOutPutItemInfo with discountPrice, or the single-line or three-column layouts.
        if (isPrintDiscount == true)
            list.add(titleBuilder.left(style.getPreItemTitle()).build())
        else
            list.add(titleBuilder.left(style.getPreItemTitleNoDiscount()).build())
        style.addLine(list)

        //菜品列表
        if (response.classList.isNullOrEmpty()) {
            // As on the guest slip, itemList is used only when classList is null or empty.
            response.itemList?.forEach {
                val name = getNameWithSize(it.itemName, it.sizeName)
                // With discounts on, every item takes a name entry plus an info row of quantity,
                // price, total and discountPrice.
                if (isPrintDiscount == true) {
                    list.add(TextPrintBean.Builder().left(getNameByFlag(name, it.pkgFlg, 0)).build())
                    val bean = TextPrintBean.Builder()
                    list.add(
                        bean.left(
                            style.formatOutPutItemInfo(
                                it.lastQty?.withoutZeroMax3().toString(),
                                it.showPrice(),
                                it.showTotalPrice(),
                                if (isPrintDiscount == true) it.discountPrice?.withoutZero().toString() else ""
                            )
                        ).build()
                    )
                } else {
                    // Without discounts, ShangMi keeps names whose getWordCountRegex is 12 or less
                    // on one line. That row uses the size-prefixed name without getNameByFlag, so
                    // no package prefix is shown for those items, and the count is taken before
                    // any package prefix. Longer names, and all names on other devices, get a
                    // prefixed name entry and a three-column row.
                    if (DeviceIdUtil.isShangMi() && style.getWordCountRegex(name) <= 12) {
                        val bean = TextPrintBean.Builder()
                        list.add(
                            bean.left(
                                style.formatOutPutItemStringSingle(
                                    name,
                                    it.lastQty?.withoutZeroMax3().toString(),
                                    it.showPrice(),
                                    it.showTotalPrice()
                                )
                            ).build()
                        )
                    } else {
                        //菜名 一行
                        list.add(TextPrintBean.Builder().left(getNameByFlag(name, it.pkgFlg, 0)).build())
                        val bean = TextPrintBean.Builder()

                        //数量 价格 小计 三行
                        list.add(
                            bean.left(
                                style.formatOutPutItemStringThree(
                                    it.lastQty?.withoutZeroMax3().toString(),
                                    it.showPrice(),
                                    it.showTotalPrice()
                                )
                            ).build()
                        )
                    }
                }
            }
            // The flat branch ends with addLine here, and the class branch adds its own after the
            // loop, so both leave one addLine before bottomList.
            style.addLine(list)
        } else {
            // The class header layout also follows the discount flag: formatClassToLeftAndRight
            // with discounts, formatClassToLeftAndPriceRight without.
            response.classList?.forEach { psbc ->
                if (isPrintDiscount == true) {
                    list.add(
                        TextPrintBean.Builder()
                            .left(
                                style.formatClassToLeftAndRight(
                                    psbc.className ?: "",
                                    psbc.totalPrice
                                )
                            )
                            .bold(true).build()
                    )
                } else {
                    list.add(
                        TextPrintBean.Builder()
                            .left(
                                style.formatClassToLeftAndPriceRight(
                                    psbc.className ?: "",
                                    psbc.totalPrice
                                )
                            )
                            .bold(true).build()
                    )
                }
                //大类明细
                psbc.itemList?.forEach {
                    val name = getNameWithSize(it.itemName, it.sizeName)
                    if (isPrintDiscount == true) {
                        list.add(TextPrintBean.Builder().left(getNameByFlag(name, it.pkgFlg, 0)).build())
                        val bean = TextPrintBean.Builder()
                        list.add(
                            bean.left(
                                style.formatOutPutItemInfo(
                                    it.lastQty?.withoutZeroMax3().toString(),
                                    it.showPrice(),
                                    it.showTotalPrice(),
                                    if (isPrintDiscount == true) it.discountPrice?.withoutZero().toString() else ""
                                )
                            ).build()
                        )
                    } else {
                        if (DeviceIdUtil.isShangMi() && style.getWordCountRegex(name) <= 12) {
                            val bean = TextPrintBean.Builder()
                            list.add(
                                bean.left(
                                    style.formatOutPutItemStringSingle(
                                        name,
                                        it.lastQty?.withoutZeroMax3().toString(),
                                        it.showPrice(),
                                        it.showTotalPrice()
                                    )
                                ).build()
                            )
                        } else {
                            //菜名 一行
                            list.add(TextPrintBean.Builder().left(getNameByFlag(name, it.pkgFlg, 0)).build())
                            val bean = TextPrintBean.Builder()

                            //数量 价格 小计 三行
                            list.add(
                                bean.left(
                                    style.formatOutPutItemStringThree(
                                        it.lastQty?.withoutZeroMax3().toString(),
                                        it.showPrice(),
                                        it.showTotalPrice()
                                    )
                                ).build()
                            )
                        }
                    }
                }

            }
            style.addLine(list)
        }
        //底部信息
        response.bottomList?.forEach {
            list.add(TextPrintBean.Builder().left(it).build())
        }

        // Each qrCodeList entry prints its payRemark centred above a centred QR of payUrl that is
        // 350 high.
        response.qrCodeList?.forEach {
            list.add(TextPrintBean.Builder().center(true).left(it.payRemark).build())
            list.add(
                QRPrintBean.Builder(it.payUrl).height(350)
                    .gravity(FontAlign.center).build()
            )
        }

        // Unlike the settle slip, invoiceMsg is printed independently of invoiceUrl and before the
        // invoice QR.
        if (!response.invoiceMsg.isNullOrEmpty()) {
            var builder: TextPrintBean.Builder = TextPrintBean.Builder()
            list.add(builder.center(true).left(response.invoiceMsg).build())
        }
        if (!response.invoiceUrl.isNullOrEmpty()) {
            list.add(
                QRPrintBean.Builder(response.invoiceUrl).height(350)
                    .gravity(FontAlign.center).build()
            )
        }

        style.addEnd(list)
        return list
    }


    /**
     * 预约金收银
     */
    fun getDepositSettle(response: PrintSettledBillResponse): List<BasePrintItem> {

        // Deposit receipt built from a settled-bill response. It contains the title, topList,
        // detail lines from the first topBeanList entry, only the first payment, a remark line
        // that prints even when empty, and a QR of topbean.code when present.
        val list = ArrayList<BasePrintItem>()

        style.addHead(list)
        // The title is the register text, the same one getDepositStandard uses for type 0.
        list.add(
            TextPrintBean.Builder().center(true).bold(true).size(FontSize.extraBig)
                .left(getString(R.string.print_bill_register)).build()
        )
        //头下信息
        response.topList?.forEach {
            list.add(TextPrintBean.Builder().left(it).build())
        }
        style.addLine(list)

        // Only the first entry of topBeanList is read. A null or empty list leaves topbean null
        // and skips every detail line below.
        val topbean: Topbean? = response.topBeanList?.firstOrNull()

        //序号
        if (topbean != null && !topbean.code.isNullOrEmpty()) {
            list.add(TextPrintBean.Builder().left("${getString(R.string.sequence)}：${topbean.code}").build())
        }
        //人数
        if (topbean != null && topbean.peopleQty != null && topbean.peopleQty != 0) {
            // peopleQty must be non-null and non-zero, so 0 people prints nothing here, whereas
            // getDepositStandard prints any non-null count.
            list.add(TextPrintBean.Builder().left("${getString(R.string.person_count)}：${topbean.peopleQty}").build())
        }
        //日期
        if (topbean != null && !topbean.registerTime.isNullOrEmpty()) {
            // registerTime is shown through parseShowDateTimeFromJson; the non-empty check in the
            // condition covers the !! here.
            list.add(
                TextPrintBean.Builder()
                    .left("${getString(R.string.operate_time)}：${topbean.registerTime!!.parseShowDateTimeFromJson()}")
                    .build()
            )
        }
        //登记人
        if (topbean != null && !topbean.registerOperatorName.isNullOrEmpty()) {
            list.add(TextPrintBean.Builder().left("${getString(R.string.operator)}：${topbean.registerOperatorName}").build())
        }
        //桌台
        if (topbean != null && !topbean.relationPointName.isNullOrEmpty()) {
            list.add(TextPrintBean.Builder().left("${getString(R.string.table)}：${topbean.relationPointName}").build())
        }
        //预约人
        if (topbean != null && !topbean.bookPerson.isNullOrEmpty()) {
            list.add(TextPrintBean.Builder().left("${getString(R.string.book_person)}：${topbean.bookPerson}").build())
        }
        //预约人电话
        if (topbean != null && !topbean.contactTel.isNullOrEmpty()) {
            list.add(TextPrintBean.Builder().left("${getString(R.string.book_phone)}：${topbean.contactTel}").build())
        }
        style.addLine(list)

        //付款信息
        val pay: PrintSettledBillPay? = response.payList?.firstOrNull()

        // Only the first entry of payList is used. With no payment the two lines are skipped, but
        // the addLine calls around them still run.
        if (pay != null) {
            list.add(
                TextPrintBean.Builder().left("${getString(R.string.deposit_money)}：${pay.payMoney?.withoutZero()}").build()
            )
            list.add(TextPrintBean.Builder().left("${getString(R.string.pay_way)}：${pay.paywayName}").build())
        }
        style.addLine(list)
        // topbean?.remark is null both when topbean is null and when remark is null, so in either
        // case the label prints with nothing after it.
        if (!topbean?.remark.isNullOrEmpty()) {
            list.add(TextPrintBean.Builder().left("${getString(R.string.remark)}：${topbean?.remark}").build())
        } else {
            list.add(TextPrintBean.Builder()
                .left("${getString(R.string.remark)}：").build())
        }
        // The sequence code appears twice: as a centred QR 350 high and as centred text beneath
        // it.
        if (!topbean?.code.isNullOrEmpty()) {
            list.add(
                QRPrintBean.Builder(topbean?.code).height(350)
                    .gravity(FontAlign.center).build()
            )
            list.add(TextPrintBean.Builder().center(true).left(topbean?.code).build())
        }

        style.addEnd(list)
        return list
    }

    /**
     * 预约金 登记、退、使用
     */
    fun getDepositStandard(response: DepositBill): List<BasePrintItem> {

        // Deposit slip for register, refund and use operations, chosen by DepositBill.type.
        val list = ArrayList<BasePrintItem>()
        style.addHead(list)

        // type 0, 1 and 2 map to the register, refund and use titles; any other value gives an
        // empty title and empty tips. tips is only used when type is not 0, so type 0 always shows
        // the deposit_money label. An unknown type starts the amount line with an empty label
        // before the colon.
        val title = when (response.type) {
            0 -> {
                getString(R.string.print_bill_register)
            }
            1 -> {
                getString(R.string.print_bill_refund)
            }
            2 -> {
                getString(R.string.print_bill_use)
            }
            else -> ""
        }
        val tips = when (response.type) {
            0 -> {
                getString(R.string.price_register)
            }
            1 -> {
                getString(R.string.price_refund)
            }
            2 -> {
                getString(R.string.price_use)
            }
            else -> ""
        }

        list.add(
            TextPrintBean.Builder().center(true).bold(true).size(FontSize.extraBig)
                .left(title).build()
        )
        //序号
        if (response.code != null && !response.code.isNullOrEmpty()) {
            list.add(TextPrintBean.Builder().left("${getString(R.string.sequence)}：${response.code}").build())
        }
        //人数
        if (response.people != null)
            // Any non-null people value prints, including 0.
            list.add(TextPrintBean.Builder().left("${getString(R.string.person_count)}：${response.people}").build())
        //日期
        if (response.operateTime != null && !response.operateTime.isNullOrEmpty())
            list.add(TextPrintBean.Builder().left("${getString(R.string.operate_time)}：${response.operateTime}").build())
        //登记人
        if (response.operator != null && !response.operator.isNullOrEmpty())
            list.add(TextPrintBean.Builder().left("${getString(R.string.operator)}：${response.operator}").build())
        //桌台
        if (response.pointName != null && !response.pointName.isNullOrEmpty())
            list.add(TextPrintBean.Builder().left("${getString(R.string.table)}：${response.pointName}").build())

        style.addLine(list)
        //付款信息
        list.add(TextPrintBean.Builder().left("${if (response.type == 0) getString(R.string.deposit_money) else tips}：${response.deposit}").build())
        // The amount and pay-way lines are always added, whatever deposit and payWay hold.
        list.add(TextPrintBean.Builder().left("${getString(R.string.pay_way)}：${response.payWay}").build())


        style.addLine(list)

        // remark falls back to an empty string, so the remark label always prints.
        list.add(TextPrintBean.Builder().left("${getString(R.string.remark)}：${response.remark ?: ""}").build())

        // As in getDepositSettle, a non-empty code prints as a centred QR followed by centred
        // text.
        if (response.code != null && !response.code.isNullOrEmpty()) {
            list.add(
                QRPrintBean.Builder(response.code).height(350)
                    .gravity(FontAlign.center).build()
            )
            list.add(TextPrintBean.Builder().center(true).left(response.code).build())
        }

        style.addEnd(list)
        return list
    }

    /**
     * 加单 PrintSettledBillResponse
     */
    fun getAddOrderPrintItems(response: PrintSettledBillResponse): List<BasePrintItem> {
        // Add-order slip. The title is response.title, or the add_order text when that is null,
        // followed by topList, an item/quantity header and each item with an optional method and
        // serve-way line. No prices are printed.
        val list = ArrayList<BasePrintItem>()

        //头
        style.addHead(list)
        list.add(
            TextPrintBean.Builder().center(true).bold(true).size(FontSize.extraBig)
                .left("${response.title ?: getString(R.string.add_order)}").build()
        )
        response.topList?.forEach {
            list.add(TextPrintBean.Builder().left(it).build())
        }
        // topList lines are printed as-is, with no fee block and no ShangMi enlargement.
        style.addLine(list)

        //菜名 标题
        val titleBuilder = TextPrintBean.Builder()
        // The header always uses formatToLeftAndRight, even on devices whose rows below use the
        // Big layout.
        list.add(titleBuilder.left(style.formatToLeftAndRight(getString(R.string.item), getString(R.string.quantity))).build())

        //菜品列表
        response.itemList?.forEach {
            // busiType 1 puts the print_pin text in parentheses before the name; any other value,
            // including null, leaves the name unchanged.
            val itemName = if (it.busiType != null && it.busiType == 1) "(${getString(R.string.print_pin)})${it.itemName}" else it.itemName
            //菜品
            if (SunmiDevice.isV2S) {
                // There are three device layouts. V2S uses formatBigToLeftAndRight at default
                // size, SanHe uses formatToLeftAndRight, and every other device uses
                // formatBigToLeftAndRight with FontSize.big. All three require a non-null pkgFlg
                // because of !!.
                list.add(TextPrintBean.Builder().left(style.formatBigToLeftAndRight(getNameByFlag(itemName, it.pkgFlg!!, 0), it.lastQty?.withoutZero().toString())).build())
            } else {
                if (DeviceIdUtil.isSanHe()) {
                    //菜品  数量
                    list.add(TextPrintBean.Builder().left(style.formatToLeftAndRight(getNameByFlag(itemName, it.pkgFlg!!, 0),
                            it.lastQty?.withoutZero().toString())).build())
                } else list.add(TextPrintBean.Builder().left(style.formatBigToLeftAndRight(getNameByFlag(itemName, it.pkgFlg!!, 0), it.lastQty?.withoutZero().toString())).size(FontSize.big).build())
            }

            //做法 <上菜方式>
            val method = it.methodText

            val serveWay = it.serveWayName

            // Method and serve way are combined into one line: method "Mild" and serve way "First"
            // give "Mild<First>". A null part is left out, and when both are null no line is
            // added. Only null is checked, so an empty serveWay still adds the angle brackets.
            val sbMethod = StringBuilder("")
            if (method != null) {
                sbMethod.append(method)
            }
            if (serveWay != null) {
                sbMethod.append("<")
                sbMethod.append(serveWay)
                sbMethod.append(">")
            }

            if (!TextUtils.isEmpty(sbMethod.toString())) {
                list.add(TextPrintBean.Builder().left(sbMethod.toString()).build())
            }
        }

        style.addLine(list)
        style.addEnd(list)
        return list
    }


    /**
     * 普通点单打印
     */
    fun getNormalOrderPrintItems(response: PrintScOrderResponse): List<BasePrintItem> {
        // Plain order slip with the table, the time, an optional waiter and the people count. Each
        // item is one row of prefixed name, quantity and subtotal, plus an optional
        // method/material line, and the slip closes with the item sum.
        val list = ArrayList<BasePrintItem>()

        //头
        style.addHead(list)
        list.add(
            TextPrintBean.Builder().center(true).bold(true).size(FontSize.extraBig)
                .left(getString(R.string.print_bill_order)).build()
        )
        list.add(TextPrintBean.Builder().left("${getString(R.string.table)}：${response.pointName}").build())
        // The time comes from the device clock when the slip is built, formatted yyyy-MM-dd HH:mm,
        // not from the response.
        list.add(TextPrintBean.Builder().left("${getString(R.string.time)}：${System.currentTimeMillis().parseTime("yyyy-MM-dd HH:mm")}").build())
        // The waiter line is added only when waiterName is non-null and non-empty.
        if (response.waiterName?.isNotEmpty() == true) list.add(TextPrintBean.Builder().left("${getString(R.string.waiter)}：${response.waiterName ?: ""}").build())
        list.add(TextPrintBean.Builder().left("${getString(R.string.person_count)}：${response.peopleQty}").build())

        style.addLine(list)
        // The column title from getOrderItemTitle sits between two addLine entries.
        list.add(TextPrintBean.Builder().left("${style.getOrderItemTitle()}").build())
        style.addLine(list)
        //菜品列表
        response.itemList.forEach {
            val item = TextPrintBean.Builder()
            list.add(
                item.left(
                    style.formatOutPutItemSushi(
                        getNameByFlag(it.itemName, it.pkgFlg, 0),
                        it.lastQty.withoutZero(),
                        it.lastSubtotal.withoutZero()
                    )
                ).build()
            )
            //做法加辅料
            val method = getMethodMaterial(it)
            // getMethodMaterial returns "" when both method and material are empty, and then no
            // extra line is added.
            if (method.isNotEmpty())
                list.add(TextPrintBean.Builder().left(method).build())
        }
        style.addLine(list)
        // Only the item sum is printed here; the service fee and grand total appear only in
        // getDDOrderPrintItems.
        list.add(TextPrintBean.Builder().left(style.formatToLeftAndRight(getString(R.string.items_total), response.itemSumMoney.withoutZero())).build())
        style.addEnd(list)
        return list
    }


    /**
     * 点单打印
     */
    fun getDDOrderPrintItems(response: PrintScOrderResponse): List<BasePrintItem> {
        // Order slip split into already-ordered items (itemListAddEd) and not-yet-ordered items
        // (itemSmallClassSortList, or itemList as a fallback). It ends with the item sum, the
        // service fee and a total line.
        val list = ArrayList<BasePrintItem>()

        //头
        style.addHead(list)
        list.add(
            TextPrintBean.Builder().center(true).bold(true).size(FontSize.extraBig)
                .left(getString(R.string.print_bill_order)).build()

        )
        list.add(TextPrintBean.Builder().left("${getString(R.string.table)}：${response.pointName}").build())
        list.add(TextPrintBean.Builder().left("${getString(R.string.time)}：${System.currentTimeMillis().parseTime("yyyy-MM-dd HH:mm")}").build())
        if (response.waiterName?.isNotEmpty() == true) list.add(TextPrintBean.Builder().left("${getString(R.string.waiter)}：${response.waiterName ?: ""}").build())
        list.add(TextPrintBean.Builder().left("${getString(R.string.person_count)}：${response.peopleQty}").build())

        style.addLine(list)
        list.add(TextPrintBean.Builder().left("${style.getOrderItemTitle()}").build())
        style.addLine(list)
        //已下单菜品
        if (!response.itemListAddEd.isNullOrEmpty()) {
            // The have_order heading is centred at normal size, not bold, and appears only when
            // itemListAddEd has entries.
            list.add(
                TextPrintBean.Builder().center(true).bold(false).size(FontSize.normal)
                    .left(getString(R.string.have_order)).build()
            )
            style.addLine(list)

            // A bold itemClassName2 row is added only before an item whose sortNo is 1 and whose
            // pkgFlg is not 2.
            response.itemListAddEd.forEach {
                //大类名称
                if (it.sortNo == 1 && it.pkgFlg != 2) {
                    list.add(
                        TextPrintBean.Builder().center(false).bold(true).size(FontSize.normal)
                            .left("${it.itemClassName2}").build()
                    )
                }
                // The name is split on "." and only the second piece is kept, then size-prefixed.
                // For example, "3.Fish" with size "L" becomes "(L)Fish", and getNameByFlag then
                // adds the number from sortNo. A name without a dot stays whole and gets no size
                // prefix, and "a.b.c" keeps only "b".
                val substringAfter = it.itemName.split(".")
                var newItemName = it.itemName
                if (substringAfter.size > 1) newItemName = getNameWithSize(substringAfter[1], it.sizeName)

                val item = TextPrintBean.Builder()
                //菜品数量
                list.add(
                    item.left(
                        style.formatOutPutItemSushi(
                            getNameByFlag(newItemName, it.pkgFlg, it.sortNo),
                            it.lastQty?.withoutZero() + it.unitName,
                            it.lastSubtotal?.withoutZero().toString()
                        )
                    ).build()
                )
                // methodText and itemDetailIntro each print only when non-null and non-empty. The
                // intro follows the text_detail label in FontSize.small.
                it.methodText?.apply {
                    if (isNotEmpty()) {
                        //做法加辅料
                        list.add(TextPrintBean.Builder().left(it.methodText).build())
                    }
                }

                it.itemDetailIntro?.apply {
                    if (isNotEmpty()) {
                        //菜品说明
                        list.add(TextPrintBean.Builder().size(FontSize.small).left("${getString(R.string.text_detail)}${it.itemDetailIntro}").build())
                    }
                }
            }
            // addBlank is added only after the already-ordered section and before any not-ordered
            // section.
            style.addBlank(list)
        }

        //未下单菜品
        if (!response.itemSmallClassSortList.isNullOrEmpty()) {
            // When itemSmallClassSortList has entries, itemList is not printed at all; itemList is
            // used only when the sort list is null or empty.
            list.add(
                TextPrintBean.Builder().center(true).bold(false).size(FontSize.normal)
                    .left(getString(R.string.no_order)).build()
            )

            style.addLine(list)
            response.itemSmallClassSortList.forEach {

                //大类名称
                if (it.sortNo == 1 && it.pkgFlg != 2) {
                    list.add(
                        TextPrintBean.Builder().center(false).bold(true).size(FontSize.normal)
                            .left("${it.className}").build()
                    )
                }

                //菜名（套餐）
                var pText = it.pkgList.run {
                    // The prefix is the print_tao text in parentheses when pkgList has entries,
                    // and sortNo plus a dot go in front unless sortNo is 0. sortNo 2 with a
                    // package gives 2.(tao text)Name, while sortNo 0 without one gives just Name.
                    if (isNullOrEmpty()) "" else "(${getString(R.string.print_tao)})"
                }
                if (it.sortNo != 0) pText = "${it.sortNo}.$pText"

                //菜品数量
                list.add(
                    TextPrintBean.Builder()
                        .left(
                            style.formatOutPutItemSushi(
                                pText + it.itemName,
                                it.lastQty?.withoutZero() + it.unitName,
                                it.lastSubtotal?.withoutZero().toString()
                            )
                        ).build()
                )
                it.methodText?.apply {
                    if (isNotEmpty()) {
                        //做法加辅料
                        list.add(TextPrintBean.Builder().left(it.methodText).build())
                    }
                }

                it.itemDetailIntro?.apply {
                    if (isNotEmpty()) {
                        //菜品说明
                        list.add(TextPrintBean.Builder().size(FontSize.small).left("${getString(R.string.text_detail)}${it.itemDetailIntro}").build())
                    }
                }

                //套餐子项
                it.pkgList?.forEach {
                    // Package children print as ">>" plus an optional sortNo prefix. Their amount
                    // column is built from 0.0, not from any child price, and each child has its
                    // own method line.
                    var pText = it.name
                    if (it.sortNo != 0) pText = "${it.sortNo}.$pText"
                    val newName = ">>${pText}"
                    list.add(
                        TextPrintBean.Builder().left(
                            style.formatOutPutItemSushi(
                                newName,
                                it.lastQty?.withoutZero() + it.unitName,
                                0.0.withoutZero().toString()
                            )
                        ).build()
                    )
                    it.methodText?.apply {
                        if (isNotEmpty()) {
                            //做法加辅料
                            list.add(TextPrintBean.Builder().left(it.methodText).build())
                        }
                    }
                }
            }
        } else if (!response.itemList.isNullOrEmpty()) {
            // The fallback rows match getNormalOrderPrintItems, including the getMethodMaterial
            // line.
            response.itemList.forEach {
                val item = TextPrintBean.Builder()
                list.add(
                    item.left(
                        style.formatOutPutItemSushi(
                            getNameByFlag(it.itemName, it.pkgFlg, 0),
                            it.lastQty.withoutZero(),
                            it.lastSubtotal.withoutZero()
                        )
                    ).build()
                )
                //做法加辅料
                val method = getMethodMaterial(it)
                if (method.isNotEmpty())
                    list.add(TextPrintBean.Builder().left(method).build())
            }
        }

        style.addLine(list)
        list.add(TextPrintBean.Builder().left(style.formatToLeftAndRight(getString(R.string.items_total), response.itemSumMoney.withoutZero())).build())
        list.add(TextPrintBean.Builder().left(style.formatToLeftAndRight(getString(R.string.service_charge), response.scOrderServiceFee.withoutZero())).build())
        // The total line combines itemSumMoney and scOrderServiceFee through the util add infix
        // before withoutZero.
        list.add(TextPrintBean.Builder().left(style.formatToLeftAndRight(getString(R.string.total), (response.itemSumMoney add response.scOrderServiceFee).withoutZero())).build())

        style.addEnd(list)
        return list
    }

    /**
     * 临时单打印
     */
    fun getScTempPrintItems(response: PrintReserveResponse): List<BasePrintItem> {
        // Temporary order slip. It has a title, a code/table row from getScTempTop, and the time
        // and operator taken from the response. Item rows use big-font quantities with an optional
        // method/serve-way line, and a remark is added when it is not blank.
        val list = ArrayList<BasePrintItem>()

        //头
        style.addHead(list)
        list.add(TextPrintBean.Builder().center(true).bold(true).size(FontSize.extraBig)
                .left(getString(R.string.print_bill_pre_order)).build()

        )

        // scTempCode and pointName pass through string templates before reaching getScTempTop.
        list.add(TextPrintBean.Builder().left(style.getScTempTop("${response.scTempCode}", "${response.pointName}")).build())
        list.add(TextPrintBean.Builder().left("${getString(R.string.time)}：${response.time}").build())
        list.add(TextPrintBean.Builder().left("${getString(R.string.operator)}：${response.userName}").build())
        style.addLine(list)

        //菜名 数量
        var item = TextPrintBean.Builder()
        list.add(item.left(style.formatToLeftAndRight(getString(R.string.item), getString(R.string.quantity))).build())
        //菜品列表
        response.itemList!!.forEach {

            // busiType 1 adds the pin prefix. itemList and each itemName must be non-null, since
            // both are dereferenced with !!.
            val itemName = if (it.busiType == 1) "(${getString(R.string.print_pin)})${it.itemName}" else it.itemName

            val bean = TextPrintBean.Builder()
            list.add(bean.left(style.formatBigToLeftAndRight(getNameByFlag(itemName!!, it.pkgFlg, 0), "${it.lastQty?.withoutZero()}")).size(FontSize.big).build())

            //做法 <上菜方式>
            val method = it.methodText ?: ""
            val serveWay = it.serveWayName ?: ""
            // Unlike the add-order slip, method and serve way default to "" and are checked with
            // isEmpty, so an empty serve way adds no brackets. Method "Mild" with serve way ""
            // prints "Mild".
            val sbMethod = StringBuilder("")
            if (!TextUtils.isEmpty(method)) {
                sbMethod.append(method)
            }
            if (!TextUtils.isEmpty(serveWay)) {
                sbMethod.append("<")
                sbMethod.append(serveWay)
                sbMethod.append(">")
            }

            if (!TextUtils.isEmpty(sbMethod.toString())) {
                list.add(TextPrintBean.Builder().left(sbMethod.toString()).build())
            }
        }

        style.addLine(list)
        //备注
        if (!response.remark.isNullOrBlank()) {
            // isNullOrBlank also skips a remark made only of spaces.
            list.add(TextPrintBean.Builder().left("${getString(R.string.remark_info)}：${response.remark}").build())
        }

        style.addEnd(list)
        return list
    }

    /**
     * Sales slip built from CRM data. It has the title (empty when null), then for each detail an
     * addLine, its detailTitle (empty when null) and its items.
     */
    fun getSaleChargePrintItems(response: CrmSalePrintResponse): List<BasePrintItem> {
        val list = ArrayList<BasePrintItem>()
        style.addHead(list)
        list.add(
            TextPrintBean.Builder().center(true).bold(true).size(FontSize.extraBig)
                .left(response.title ?: "").build()
        )

        //详细
        response.details?.forEach {
            style.addLine(list)
            list.add(
                TextPrintBean.Builder()
                    .left(it.detailTitle ?: "")
                    .build()
            )
            it.items?.forEach {
                // Each item is trimmed and split on "^". One piece prints as-is, two pieces are
                // joined with nothing between them ("Card^001" prints "Card001"), and three or
                // more pieces print nothing.
                it.item?.trim()?.split("^")?.apply {
                    if (size == 1) {
                        list.add(TextPrintBean.Builder().left("${this[0]}").build())
                    } else if (size == 2) {
                        list.add(TextPrintBean.Builder().left("${this[0]}${this[1]}").build())
                    }
                }
            }
        }
        style.addEnd(list)
        return list
    }

    /**
     * 根据打包属性获取对应文案
     * @param itemName 商品名称
     * @param pkgFlg 打包属性
     * @param sortNo 点单特有、套菜的编号
     */
    private fun getNameByFlag(itemName: String?, pkgFlg: Int?, sortNo: Int): String {
        //sortNo为0为普通打印 大于0为点单打印
        return if (sortNo != 0) {
            // With a non-zero sortNo, the number and a dot go before the name, after ">>" for
            // pkgFlg 2. sortNo 3 gives 3.(tao text)Name for flag 1, >>3.Name for flag 2, and
            // 3.Name otherwise. With sortNo 0, flag 1 gives (tao text)Name, flag 2 gives >>Name,
            // and any other flag, null included, gives the name, or "" when the name is null.
            when (pkgFlg) {
                1 -> "$sortNo.(${getString(R.string.print_tao)})$itemName"
                2 -> ">>$sortNo.$itemName"
                else -> "$sortNo.$itemName"
            }
        } else
            when (pkgFlg) {
                1 -> "(${getString(R.string.print_tao)})$itemName"
                2 -> ">>$itemName"
                else -> itemName ?: ""
            }
    }

    //设置规格的名字显示
    private fun getNameWithSize(itemName: String?, sizeName: String?): String {
        var name = itemName

        // A size is put in parentheses before the name unless it is null, empty or exactly "-".
        // "Tea" with "Large" gives "(Large)Tea", and with "-" it stays "Tea". A null name with no
        // usable size returns "".
        if (!sizeName.isNullOrEmpty() && sizeName.equals("-")
            .not()
        ) name = "(${sizeName})${itemName}"

        return name ?: ""
    }

    //添加做法和辅料
    private fun getMethodMaterial(item: ScOrderItem): String {
        //添加做法和辅料
        var methodText = ""
        // Method and material are joined with a comma only when both are present. "Spicy" and
        // "Egg" give "Spicy,Egg", material alone gives "Egg", and neither gives "".
        if (!item.methodText.isNullOrEmpty()) {
            methodText += item.methodText
            if (!item.materialText.isNullOrEmpty()) methodText += ",${item.materialText}"
        } else {
            if (!item.materialText.isNullOrEmpty())
                methodText += item.materialText
        }
        return methodText
    }

    /**
     * Member receipt built from SettleResponse. With crmDataList entries, each entry gets its own
     * head-to-end block in the same list, so two entries produce two complete receipts. Otherwise
     * one block is built from the response's own fields.
     */
    fun getCrmItems(response: SettleResponse): List<BasePrintItem> {
        val list = ArrayList<BasePrintItem>()
        if (!response.crmDataList.isNullOrEmpty()) {
            response.crmDataList?.forEach {
                //头
                style.addHead(list)
                list.add(TextPrintBean.Builder().left(getString(R.string.receipt)).center(true).bold(true).size(FontSize.extraBig).build())
                style.addLine(list)
                list.add(TextPrintBean.Builder().left("${getString(R.string.card_no)}:${it.cardNo}").build())
                list.add(TextPrintBean.Builder().left("${getString(R.string.consume_money)}:${it.consumeUseMoney}").build())
                list.add(TextPrintBean.Builder().left("${getString(R.string.consume_gift)}:${it.consumePeruseMoney}").build())
                list.add(TextPrintBean.Builder().left("${getString(R.string.consume_score_cover_money)}:${it.consumeScore}").build())
                list.add(TextPrintBean.Builder().left("${getString(R.string.consume_coupon)}:${it.consumeTicketMoney}").build())
                list.add(TextPrintBean.Builder().left("${getString(R.string.consume_create_score)}:${it.addScore}").build())
                list.add(TextPrintBean.Builder().left("${getString(R.string.consume_left)}:${it.balanceMoney}").build())
                list.add(TextPrintBean.Builder().left("${getString(R.string.consume_left_score)}:${it.balanceScore}").build())
                style.addEnd(list)
            }
        } else {
            style.addHead(list)
            list.add(TextPrintBean.Builder().left(getString(R.string.receipt)).center(true).bold(true).size(FontSize.extraBig).build())
            style.addLine(list)
            list.add(TextPrintBean.Builder().left("${getString(R.string.card_no)}:${response.cardNo}").build())
            // Card type and member name print together, only when cardName is non-empty; userName
            // itself is not checked.
            if (!TextUtils.isEmpty(response.cardName)) {
                list.add(TextPrintBean.Builder().left("${getString(R.string.card_type)}:${response.cardName}").build())
                list.add(TextPrintBean.Builder().left("${getString(R.string.member_name)}:${response.userName}").build())
            }
            list.add(TextPrintBean.Builder().left("${getString(R.string.consume_money)}:${response.consumeUseMoney}").build())
            list.add(TextPrintBean.Builder().left("${getString(R.string.consume_gift)}:${response.consumePeruseMoney}").build())
            list.add(TextPrintBean.Builder().left("${getString(R.string.consume_score_cover_money)}:${response.consumeScore}").build())
            list.add(TextPrintBean.Builder().left("${getString(R.string.consume_coupon)}:${response.consumeTicketMoney}").build())
            list.add(TextPrintBean.Builder().left("${getString(R.string.consume_create_score)}:${response.addScore}").build())
            list.add(TextPrintBean.Builder().left("${getString(R.string.consume_left)}:${response.balanceMoney}").build())
            list.add(TextPrintBean.Builder().left("${getString(R.string.consume_left_score)}:${response.balanceScore}").build())
            style.addEnd(list)
        }
        return list
    }

    /**
     * Same per-entry blocks as getCrmItems but built from a settled-bill response, with no
     * fallback. A null or empty crmDataList returns an empty list without even a head.
     */
    fun getSettledBillCrmItems(response: PrintSettledBillResponse): List<BasePrintItem> {
        val list = ArrayList<BasePrintItem>()
        if (!response.crmDataList.isNullOrEmpty()) {
            response.crmDataList?.forEach {

                style.addHead(list)
                list.add(TextPrintBean.Builder().left(getString(R.string.receipt)).center(true).bold(true).size(FontSize.extraBig).build())
                style.addLine(list)
                list.add(TextPrintBean.Builder().left("${getString(R.string.card_no)}:${it.cardNo}").build())
                list.add(TextPrintBean.Builder().left("${getString(R.string.consume_money)}:${it.consumeUseMoney}").build())
                list.add(TextPrintBean.Builder().left("${getString(R.string.consume_gift)}:${it.consumePeruseMoney}").build())
                list.add(TextPrintBean.Builder().left("${getString(R.string.consume_score_cover_money)}:${it.consumeScore}").build())
                list.add(TextPrintBean.Builder().left("${getString(R.string.consume_coupon)}:${it.consumeTicketMoney}").build())
                list.add(TextPrintBean.Builder().left("${getString(R.string.consume_create_score)}:${it.addScore}").build())
                list.add(TextPrintBean.Builder().left("${getString(R.string.consume_left)}:${it.balanceMoney}").build())
                list.add(TextPrintBean.Builder().left("${getString(R.string.consume_left_score)}:${it.balanceScore}").build())
                style.addEnd(list)
            }
        }
        return list
    }

    /**
     * Close-out slip. topList, paywayList and bottomList must all be non-null because of !!. When
     * isPrintPreview is true, the preview text comes before the title.
     */
    fun getAuditItems(response: AuditPrintResponse, isPrintPreview: Boolean): List<BasePrintItem> {
        val list = ArrayList<BasePrintItem>()
        style.addHead(list)

        if (isPrintPreview) {
            list.add(TextPrintBean.Builder().left(getString(R.string.print_preview)).build())
        }
        list.add(TextPrintBean.Builder().center(true).bold(true).size(FontSize.extraBig).left(getString(R.string.print_bill_close)).build())
        response.topList!!.forEach {
            list.add(TextPrintBean.Builder().left(it).build())
        }
        style.addLine(list)
        response.paywayList!!.forEach {
            // Each payment is the name, a full-width colon and the amount, with payMoney
            // interpolated as-is rather than through withoutZero.
            list.add(TextPrintBean.Builder().left(it.paywayName + "：" + it.payMoney).build())
        }
        style.addLine(list)
        response.bottomList!!.forEach {
            list.add(TextPrintBean.Builder().left(it).build())
        }

        style.addEnd(list)
        return list
    }

}
