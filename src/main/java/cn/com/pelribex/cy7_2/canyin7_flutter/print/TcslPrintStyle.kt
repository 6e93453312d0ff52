/*
 * Builds the text of receipt rows, either as padded fixed-width strings or as spaced and ruled
 * lines appended to a list of BasePrintItem. Every column is sized with getWordCountRegex, which
 * counts a character outside the range \x00-\xff as two columns and any other as one. Most
 * formatters pad a field to a target width, with spaces on the right to left-align it or on the
 * left to right-align it, and then join the fields. A field already at or over its target width is
 * never cut; subNameString is the only place that cuts text. A few methods also read
 * PrintConfig.configBean flags or DeviceIdUtil checks, so the same input can give different output
 * on different devices or settings.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print

import cn.com.pelribex.cy7_2.canyin7_flutter.util.DeviceIdUtil
import cn.com.pelribex.cy7_2.canyin7_flutter.util.withoutZero
import cn.com.pelribex.devices.print.bean.BasePrintItem
import cn.com.pelribex.devices.print.bean.TextPrintBean

/**
 * Most formatters and every title getter but one are open, so a subclass can change column widths
 * or header text. The width counter, the blank-line helpers, the fee and storage lines, centering
 * and subNameString are final and shared as they are.
 */
open class TcslPrintStyle {
    /**
     * 添加头部空格
     */
    fun addHead(lists: ArrayList<BasePrintItem>) {
        // With zero, the loop in addBlanks runs no times, so addHead adds no line.
        val remainBanks = 0
        addBlanks(lists, remainBanks)
    }

    /**
     * 添加尾部空格,使最后一行字和切刀保持点儿距离
     */
    fun addEnd(lists: ArrayList<BasePrintItem>) {
        // The number of trailing blank rows depends only on DeviceIdUtil.isAlinFc(): 8 rows when
        // it is true, 5 otherwise.
        val remainBanks: Int = if (DeviceIdUtil.isAlinFc()) 8 else 5
        addBlanks(lists, remainBanks)
    }

    open fun addLine(list: ArrayList<BasePrintItem>) {
        // Adds one left-aligned row of dashes as a rule. addLine80 does the same with a longer run
        // of dashes.
        list.add(TextPrintBean.Builder().left("--------------------------------").build())
    }

    open fun addLine80(list: ArrayList<BasePrintItem>) {
        list.add(TextPrintBean.Builder().left("------------------------------------------------").build())
    }

    /**
     * 批量添加空格行
     *
     * @param list ArrayList<BasePrintItem>
     * @param len  空格的个数
     */
    fun addBlanks(list: ArrayList<BasePrintItem>, len: Int) {
        // A len of zero or less gives an empty range, so nothing is added. There is no upper
        // limit.
        for (i in 0 until len) {
            addBlank(list)
        }
    }

    fun addBlank(list: ArrayList<BasePrintItem>) {
        // Each blank row is a TextPrintBean that holds one space.
        list.add(TextPrintBean.Builder().left(" ").build())
    }

    fun getWordCountRegex(s: String): Int {
        var s = s
        s = s.replace("[^\\x00-\\xff]".toRegex(), "**");
        return s.length

    }

    /**
     * 点单
     */
    open fun formatOutPutItemString(num: String, price: String, total: String): String {
        var num = num
        var price = price
        var total = total
        //避免爆11和1 对齐
        if (getWordCountRegex(num) < 8) {
            val sum_num: Int = 8 - getWordCountRegex(num)
            val s_num_ = StringBuffer()
            for (i in 0 until sum_num) {
                s_num_.append(" ")
            }
            num = "        " + num + s_num_.toString()

        }

        // price and total are each left-aligned to 8 columns. Example: "12.5" gets 4 trailing
        // spaces, and "25" gets 6.
        if (getWordCountRegex(price) < 8) {
            val s_price: Int = 8 - getWordCountRegex(price)
            val s_price_ = StringBuffer()
            for (i in 0 until s_price) {
                s_price_.append(" ")
            }
            price = price + s_price_.toString()
        }

        if (getWordCountRegex(total) < 8) {
            val s_total: Int = 8 - getWordCountRegex(total)
            val s_total_ = StringBuilder()
            for (i in 0 until s_total) {
                s_total_.append(" ")
            }
            total = total + s_total_.toString()
        }
        return num + price + total
    }

    /**
     * 快速结算
     *
     * @param num
     * @param price
     * @param total
     * @return
     */
    open fun formatOutPutItemStringThree(num: String, price: String, total: String): String {
        var num = num
        var price = price
        var total = total
        //避免爆11和1 对齐
        if (getWordCountRegex(num) < 6) {
            val sum_num: Int = 6 - getWordCountRegex(num)
            val s_num_ = StringBuilder()
            for (i in 0 until sum_num) {
                s_num_.append(" ")
            }
            num = "　　　　　　" + s_num_.toString() + num

        }

        // price and total are right-aligned to 7 columns each, so with a narrow num the row is 18
        // + 7 + 7 = 32 columns.
        if (getWordCountRegex(price) < 7) {
            val s_price: Int = 7 - getWordCountRegex(price)
            val s_price_ = StringBuilder()
            for (i in 0 until s_price) {
                s_price_.append(" ")
            }
            price = s_price_.toString() + price
        }

        if (getWordCountRegex(total) < 7) {
            val s_total: Int = 7 - getWordCountRegex(total)
            val s_total_ = StringBuilder()
            for (i in 0 until s_total) {
                s_total_.append(" ")
            }
            total = s_total_.toString() + total
        }
        return num + price + total
    }

    /**
     * 快速结算
     */
    open fun formatOutPutItemStringSingle(name: String, num: String, price: String, total: String): String {
        var name = name
        var num = num
        var price = price
        var total = total
        //品项名称补齐到十二个字符
        if (getWordCountRegex(name) < 12) {
            val s_name = 12 - getWordCountRegex(name)
            val s_name_ = StringBuilder()
            for (i in 0 until s_name) {
                s_name_.append(" ")
            }
            name = name + s_name_.toString()

        }
        // num is right-aligned in 6 columns, and price and total in 7 each, so a row with a short
        // name is 12 + 6 + 7 + 7 = 32 columns.
        if (getWordCountRegex(num) < 6) {
            val sum_num: Int = 6 - getWordCountRegex(num)
            val s_num_ = StringBuilder()
            for (i in 0 until sum_num) {
                s_num_.append(" ")
            }
            num = s_num_.toString() + num

        }

        if (getWordCountRegex(price) < 7) {
            val all_price: Int = 7 - getWordCountRegex(price)
            val all_price_ = StringBuilder()
            for (i in 0 until all_price) {
                all_price_.append(" ")
            }
            price = all_price_.toString() + price
        }

        if (getWordCountRegex(total) < 7) {
            val all_total: Int = 7 - getWordCountRegex(total)
            val all_total_ = StringBuilder()
            for (i in 0 until all_total) {
                all_total_.append(" ")
            }
            total = all_total_.toString() + total
        }
        return name + num + price + total
    }

    open fun formatOutPutItemString80(num: String, price: String, total: String): String {
        var num = num
        var price = price
        var total = total
        //避免爆11和1 对齐
        if (getWordCountRegex(num) < 12) {
            val sum_num: Int = 12 - getWordCountRegex(num)
            val s_num_ = StringBuffer()
            for (i in 0 until sum_num) {
                s_num_.append(" ")
            }
            num = "              " + num + s_num_.toString()
        }
        if (getWordCountRegex(price) < 13) {
            val s_price: Int = 13 - getWordCountRegex(price)
            val s_price_ = StringBuffer()
            for (i in 0 until s_price) {
                s_price_.append(" ")
            }
            price = price + s_price_.toString()
        }
        if (getWordCountRegex(total) < 8) {
            val s_total: Int = 8 - getWordCountRegex(total)
            val s_total_ = StringBuilder()
            for (i in 0 until s_total) {
                s_total_.append(" ")
            }
            total = total + s_total_.toString()
        }
        return num + price + total
    }

    open fun formatItemNameStringForKLF(num: String, name: String, total: String): String {
        var num = num
        var name = name
        var total = total

        // The fields are cut by character count, not by width. A 10-character Chinese name is
        // still 20 columns wide, and that fits the 21-column name field. Cutting first keeps each
        // field within its pad target, except total, which can keep 6 characters.
        num = subNameString(num, 3)
        name = subNameString(name, 10)
        total = subNameString(total, 6)

        // A num narrower than 4 columns gets one space plus enough spaces to reach 4, so the block
        // is 5 columns wide. Example: "12" becomes "12" followed by 3 spaces.
        if (getWordCountRegex(num) < 4) {
            val sum_num: Int = 4 - getWordCountRegex(num)
            val s_num_ = StringBuilder()
            for (i in 0 until sum_num) {
                s_num_.append(" ")
            }
            num = num + " " + s_num_.toString()

        }

        if (getWordCountRegex(name) < 21) {
            val s_name: Int = 21 - getWordCountRegex(name)
            val s_name_ = StringBuilder()
            for (i in 0 until s_name) {
                s_name_.append(" ")
            }
            name = name + s_name_.toString()
        }

        // The check is against 6, but the padding target is 5. A total narrower than 6 columns is
        // right-aligned in 5, so a 5-column total gets no padding. A 6-character total is left as
        // it is.
        if (getWordCountRegex(total) < 6) {
            val s_total: Int = 5 - getWordCountRegex(total)
            val s_total_ = StringBuilder()
            for (i in 0 until s_total) {
                s_total_.append(" ")
            }
            total = s_total_.toString() + total

        }

        return num + name + total
    }

    /**
     * 台位 价格对齐
     * 24 个字符，左边名字 右边价格（ 填充空格右对齐 ）
     */
    open fun formatToLeftAndRight(name: String, num: String): String {
        var name = name
        var num = num
        // The row is 24 + 8 = 32 columns when both fields fit. A num wider than 8 columns is not
        // padded and sticks out past that width. Example: name "A1" gets 22 spaces, and num
        // "88.00" gets 3 leading spaces.
        if (getWordCountRegex(name) < 24) {
            //名称：不足24个字符的，填充空格。 超过24个字符的，不截取
            val s_name: Int = 24 - getWordCountRegex(name)
            val s_name_ = StringBuilder()
            for (i in 0 until s_name) {
                s_name_.append(" ")
            }
            name = name + s_name_.toString()

        }
        if (getWordCountRegex(num) < 8) {
            val s_num: Int = 8 - getWordCountRegex(num)
            val s_num_ = StringBuilder()
            for (i in 0 until s_num) {
                s_num_.append(" ")
            }
            num = s_num_.toString() + num
        }
        return name + num
    }

    open fun formatToLeftAndRightFont26(name: String, num: String): String {
        var name = name
        var num = num
        // Same two-field layout with a narrower name column: 21 + 8 = 29 columns.
        if (getWordCountRegex(name) < 21) {
            //名称：不足21个字符的，填充空格。 超过21个字符的，不截取
            val s_name: Int = 21 - getWordCountRegex(name)
            val s_name_ = StringBuilder()
            for (i in 0 until s_name) {
                s_name_.append(" ")
            }
            name = name + s_name_.toString()

        }
        if (getWordCountRegex(num) < 8) {
            val s_num: Int = 8 - getWordCountRegex(num)
            val s_num_ = StringBuilder()
            for (i in 0 until s_num) {
                s_num_.append(" ")
            }
            num = s_num_.toString() + num
        }
        return name + num
    }

    /**
     * 80
     */
    open fun formatToLeftAndRight80(name: String, num: String): String {
        var name = name
        var num = num
        // Same two-field layout with widths of 35 and 11, for 46 columns.
        if (getWordCountRegex(name) < 35) {
            //名称：不足35个字符的，填充空格。 超过35个字符的，不截取
            val s_name: Int = 35 - getWordCountRegex(name)
            val s_name_ = StringBuilder()
            for (i in 0 until s_name) {
                s_name_.append(" ")
            }
            name = name + s_name_.toString()

        }
        if (getWordCountRegex(num) < 11) {
            val s_num: Int = 11 - getWordCountRegex(num)
            val s_num_ = StringBuilder()
            for (i in 0 until s_num) {
                s_num_.append(" ")
            }
            num = s_num_.toString() + num
        }
        return name + num
    }

    /**
     * 结账单
     *
     * @param num      数量
     * @param price    单价
     * @param total    金额
     * @param vipprice "*"
     * @return
     */
    open fun formatOutPutItemInfo(num: String, price: String, total: String, vipprice: String): String {
        var num = num
        var price = price
        var total = total
        //避免爆11和1 对齐
        if (getWordCountRegex(num) < 6) {
            val sum_num: Int = 6 - getWordCountRegex(num)
            val s_num_ = StringBuffer()
            for (i in 0 until sum_num) {
                s_num_.append(" ")
            }
            num = "       " + num + s_num_.toString()
        }

        if (getWordCountRegex(price) < 7) {
            val s_price: Int = 7 - getWordCountRegex(price)
            val s_price_ = StringBuffer()
            for (i in 0 until s_price) {
                s_price_.append(" ")
            }
            price = price + s_price_.toString()
        }

        if (getWordCountRegex(total) < 7) {
            val s_total: Int = 7 - getWordCountRegex(total)
            val s_total_ = StringBuilder()
            for (i in 0 until s_total) {
                s_total_.append(" ")
            }
            total = total + s_total_.toString()
        }
        return num + price + total + vipprice
    }

    /**
     * 原单 点单 加菜单
     *
     * @param num
     * @param price
     * @param total
     * @param info
     * @return
     */
    open fun formatOutPutItemString(num: String, price: String, total: String, info: String): String {
        var num = num
        var price = price
        var total = total
        var info = info
        //避免爆11和1 对齐
        if (getWordCountRegex(num) < 6) {
            val sum_num: Int = 6 - getWordCountRegex(num)
            val s_num_ = StringBuilder()
            for (i in 0 until sum_num) {
                s_num_.append(" ")
            }
            num = "        " + num + s_num_.toString()

        }

        if (getWordCountRegex(price) < 6) {
            val s_price: Int = 6 - getWordCountRegex(price)
            val s_price_ = StringBuilder()
            for (i in 0 until s_price) {
                s_price_.append(" ")
            }
            price = price + s_price_.toString()
        }

        if (getWordCountRegex(total) < 8) {
            val s_total: Int = 8 - getWordCountRegex(total)
            val s_total_ = StringBuilder()
            for (i in 0 until s_total) {
                s_total_.append(" ")
            }
            total = total + s_total_.toString()
        }

        if (getWordCountRegex(info) < 4) {
            val sum_info: Int = 4 - getWordCountRegex(info)
            val s_info_ = StringBuilder()
            for (i in 0 until sum_info) {
                s_info_.append(" ")
            }
            info = info + s_info_.toString()
        }

        return num + price + total + info
    }

    /**
     * 80
     *
     * @param num
     * @param price
     * @param total
     * @param info
     * @return
     */
    open fun formatOutPutItemString80(num: String, price: String, total: String, info: String): String {
        var num = num
        var price = price
        var total = total
        var info = info
        //避免爆11和1 对齐
        if (getWordCountRegex(num) < 10) {
            val sum_num: Int = 10 - getWordCountRegex(num)
            val s_num_ = StringBuffer()
            for (i in 0 until sum_num) {
                s_num_.append(" ")
            }
            num = "            " + num + s_num_.toString()

        }

        if (getWordCountRegex(price) < 10) {
            val s_price: Int = 10 - getWordCountRegex(price)
            val s_price_ = StringBuffer()
            for (i in 0 until s_price) {
                s_price_.append(" ")
            }
            price = price + s_price_.toString()
        }

        if (getWordCountRegex(total) < 10) {
            val s_total: Int = 10 - getWordCountRegex(total)
            val s_total_ = StringBuffer()
            for (i in 0 until s_total) {
                s_total_.append(" ")
            }
            total = total + s_total_.toString()
        }

        if (getWordCountRegex(info) < 4) {
            val sum_info: Int = 4 - getWordCountRegex(info)
            val s_info_ = StringBuilder()
            for (i in 0 until sum_info) {
                s_info_.append(" ")
            }
            info = info + s_info_.toString()
        }

        return num + price + total + info
    }

    /**
     * 两列
     *
     * @param itemName
     * @param lastQty
     * @return
     */
    open fun formatOutPutItemStringTwo(itemName: String, lastQty: String): String {
        var itemName = itemName
        var lastQty = lastQty

        // Both fields are left-aligned: the name to 24 columns and the quantity to 8, for 32
        // columns in all. The quantity also gets trailing spaces.
        if (getWordCountRegex(itemName) < 24) {
            val sum_itemName: Int = 24 - getWordCountRegex(itemName)
            val s_itemName_ = StringBuilder()
            for (i in 0 until sum_itemName) {
                s_itemName_.append(" ")
            }
            itemName = itemName + s_itemName_.toString()

        }

        if (getWordCountRegex(lastQty) < 8) {
            val s_lastQty: Int = 8 - getWordCountRegex(lastQty)
            val s_lastQty_ = StringBuilder()
            for (i in 0 until s_lastQty) {
                s_lastQty_.append(" ")
            }
            lastQty = lastQty + s_lastQty_.toString()
        }
        return itemName + lastQty
    }

    open fun formatOutPutItemStringTwo80(itemName: String, lastQty: String): String {
        var itemName = itemName
        var lastQty = lastQty

        // Same as formatOutPutItemStringTwo, but with a 38-column name, for 46 columns in all.
        if (getWordCountRegex(itemName) < 38) {
            val sum_itemName: Int = 38 - getWordCountRegex(itemName)
            val s_itemName_ = StringBuffer()
            for (i in 0 until sum_itemName) {
                s_itemName_.append(" ")
            }
            itemName = itemName + s_itemName_.toString()

        }

        if (getWordCountRegex(lastQty) < 8) {
            val s_lastQty: Int = 8 - getWordCountRegex(lastQty)
            val s_lastQty_ = StringBuilder()
            for (i in 0 until s_lastQty) {
                s_lastQty_.append(" ")
            }
            lastQty = lastQty + s_lastQty_.toString()
        }
        return itemName + lastQty
    }

    /**
     * 服务费 / 最低消费补齐
     */
    fun getSvcFeeMoney(svcFee: String, makeUpMoney: String): String {
        var svcFee = svcFee
        var makeUpMoney = makeUpMoney
        // The label "服务费:" counts as 7 columns, which leaves 7 columns for the fee inside the
        // 14-column field. Example: fee "10" gives width 9, so 5 spaces are added.
        svcFee = "服务费:" + svcFee

        if (getWordCountRegex(svcFee) < 14) {
            val sum_svcFee: Int = 14 - getWordCountRegex(svcFee)
            val s_svcFee_ = StringBuilder()
            for (i in 0 until sum_svcFee) {
                s_svcFee_.append(" ")
            }
            svcFee = svcFee + s_svcFee_.toString()

        }
        // The label "最低消费补齐:" counts as 13 columns, so only 5 columns of the 18-column field
        // remain before the amount overflows.
        makeUpMoney = "最低消费补齐:" + makeUpMoney

        if (getWordCountRegex(makeUpMoney) < 18) {
            val s_makeUpMoney: Int = 18 - getWordCountRegex(makeUpMoney)
            val s_makeUpMoney_ = StringBuilder()
            for (i in 0 until s_makeUpMoney) {
                s_makeUpMoney_.append(" ")
            }
            makeUpMoney = makeUpMoney + s_makeUpMoney_.toString()
        }

        var sFeeMoney = ""
        // Each part is included only when its PrintConfig.configBean flag is set, with the service
        // fee always first. When both flags are off, the result is "". Both parts are padded
        // before the flags are read.
        if (PrintConfig.configBean.isEnableShowServiceFee) {
            sFeeMoney = sFeeMoney + svcFee
        }

        if (PrintConfig.configBean.isEnableShowMinConsume) {
            sFeeMoney = sFeeMoney + makeUpMoney
        }
        return sFeeMoney
    }

    /**
     * 80
     *
     * @param svcFee
     * @param makeUpMoney
     * @return
     */
    fun getSvcFeeMoney80(svcFee: String, makeUpMoney: String): String {
        var svcFee = svcFee
        var makeUpMoney = makeUpMoney
        // Same as getSvcFeeMoney, except the service-fee part is padded to 28 columns instead of
        // 14.
        svcFee = "服务费:" + svcFee

        if (getWordCountRegex(svcFee) < 28) {
            val sum_svcFee: Int = 28 - getWordCountRegex(svcFee)
            val s_svcFee_ = StringBuffer()
            for (i in 0 until sum_svcFee) {
                s_svcFee_.append(" ")
            }
            svcFee = svcFee + s_svcFee_.toString()

        }
        makeUpMoney = "最低消费补齐:" + makeUpMoney

        if (getWordCountRegex(makeUpMoney) < 18) {
            val s_makeUpMoney: Int = 18 - getWordCountRegex(makeUpMoney)
            val s_makeUpMoney_ = StringBuffer()
            for (i in 0 until s_makeUpMoney) {
                s_makeUpMoney_.append(" ")
            }
            makeUpMoney = makeUpMoney + s_makeUpMoney_.toString()
        }

        var sFeeMoney = ""
        if (PrintConfig.configBean.isEnableShowServiceFee) {
            sFeeMoney = sFeeMoney + svcFee
        }

        if (PrintConfig.configBean.isEnableShowMinConsume) {
            sFeeMoney = sFeeMoney + makeUpMoney
        }
        return sFeeMoney
    }

    /**
     * 品项费
     */
    fun getItemTotalMoney(itemTotal: String, memberTotal: String): String {
        var itemTotal = itemTotal
        var memberTotal = memberTotal

        // The label is added to itemTotal only; memberTotal is padded to 18 columns as given.
        // Unlike the fee lines, both parts are always returned, with no config check.
        itemTotal = "品项费:" + itemTotal

        if (getWordCountRegex(itemTotal) < 14) {
            val sum_itemTotal: Int = 14 - getWordCountRegex(itemTotal)
            val s_itemTotal_ = StringBuilder()
            for (i in 0 until sum_itemTotal) {
                s_itemTotal_.append(" ")
            }
            itemTotal = itemTotal + s_itemTotal_.toString()

        }

        if (getWordCountRegex(memberTotal) < 18) {
            val s_memberTotal: Int = 18 - getWordCountRegex(memberTotal)
            val s_memberTotal_ = StringBuilder()
            for (i in 0 until s_memberTotal) {
                s_memberTotal_.append(" ")
            }
            memberTotal = memberTotal + s_memberTotal_.toString()
        }

        return itemTotal + memberTotal
    }

    /**
     * 寿司店点单
     */
    open fun formatOutPutItemSushi(itemName: String, lastQty: String, price: String): String {
        var itemName = itemName
        var lastQty = lastQty
        var price = price

        // All three fields are left-aligned, to 16, 10 and 6 columns, for 32 columns in all.
        if (getWordCountRegex(itemName) < 16) {
            val sum_itemName: Int = 16 - getWordCountRegex(itemName)
            val s_itemName_ = StringBuilder()
            for (i in 0 until sum_itemName) {
                s_itemName_.append(" ")
            }
            itemName = itemName + s_itemName_.toString()

        }
        if (getWordCountRegex(lastQty) < 10) {
            val sum_lastQty: Int = 10 - getWordCountRegex(lastQty)
            val s_lastQty_ = StringBuilder()
            for (i in 0 until sum_lastQty) {
                s_lastQty_.append(" ")
            }
            lastQty = lastQty + s_lastQty_.toString()
        }

        if (getWordCountRegex(price) < 6) {
            val sum_price: Int = 6 - getWordCountRegex(price)
            val s_price_ = StringBuilder()
            for (i in 0 until sum_price) {
                s_price_.append(" ")
            }
            price = price + s_price_.toString()
        }
        return itemName + lastQty + price
    }

    /**
     * 标题前补全角空格居中
     */
    fun formatCenter(size: Int, title: String): String {
        // Each full-width space is 2 columns and only the left side is padded, so dividing the
        // spare width by 4 puts the title in the middle. Example: size 32 and title "结账单" (6
        // columns) give 26 / 4 = 6 spaces, which is 12 columns. When the title is wider than size,
        // the result is zero or negative, and no spaces are added.
        val spaceSize = (size - getWordCountRegex(title)) / 4
        var spaces = ""
        for (i in 0 until spaceSize) {
            spaces += "　"
        }
        return spaces + title

    }

    /**
     * Returns null for a null list and "" for an empty one. The separator goes only between
     * items. Example: ["a","b","c"] with "," gives "a,b,c".
     */
    fun listToString(stringList: List<String>?, separator: String): String? {
        if (stringList == null) {
            return null
        }
        val result = StringBuilder()
        // flag stays false until the first item has been added, which is how the first separator
        // is skipped.
        var flag = false
        for (string in stringList) {
            if (flag) {
                result.append(separator)
            } else {
                flag = true
            }
            result.append(string)
        }
        return result.toString()
    }

    open fun formatCenterString(barCode: String): String {
        var code = barCode
        //不足32个字符时左侧补空格居中
        if (getWordCountRegex(code) < 32) {
            val count = (32 - getWordCountRegex(code)) / 2
            for (i in 0 until count) {
                code = " " + code
            }

        }
        return code
    }

    open fun formatBigToLeftAndRight(name: String, num: String): String {
        // By default the large-text form is the same as formatToLeftAndRight; a subclass can
        // override it alone to get a different layout for large text.
        return formatToLeftAndRight(name, num)
    }

    /**
     * 类型头
     */
    open fun formatClassToLeftAndRight(name: String, price: Double?): String {
        var name = name
        //标记格式 是商米才有的 方便找到
        if (DeviceIdUtil.isShangMi()) {
            name = "---$name---"
        }
        val wordCount = getWordCountRegex(name)
        val builder = StringBuilder(name)
        // The name is padded to 20 columns and the price follows right after. When the name is
        // wider than 20, the range is empty and the price follows with no space.
        for (i in 0 until 20 - wordCount) {
            builder.append(" ")
        }
        builder.append(price?.withoutZero())
        return builder.toString()
    }

    /**
     * 类型头
     */
    open fun formatClassToLeftAndRight80(name: String, price: Double?): String {
        var name = name
        //标记格式 是商米才有的 方便找到
        if (DeviceIdUtil.isShangMi()) {
            name = "---$name---"
        }
        val wordCount = getWordCountRegex(name)
        val builder = StringBuilder(name)
        // Same as formatClassToLeftAndRight, with the name padded to 32 columns.
        for (i in 0 until 32 - wordCount) {
            builder.append(" ")
        }
        builder.append(price?.withoutZero())
        return builder.toString()
    }

    open fun formatClassToLeftAndPriceRight(name: String, price: Double?): String {
        var name = name
        //标记格式 是商米才有的 方便找到
        if (DeviceIdUtil.isShangMi()) {
            name = "---$name---"
        }
        val wordCount = getWordCountRegex(name)
        val builder = StringBuilder(name)
        // Same as formatClassToLeftAndRight, with the name padded to 28 columns.
        for (i in 0 until 28 - wordCount) {
            builder.append(" ")
        }
        builder.append(price?.withoutZero())
        return builder.toString()
    }


    /**
     * 寄存 临时寄存
     */

    fun getScTempTop(scTempCode: String, pointName: String): String {
        var scTempCode = scTempCode
        var pointName = pointName
        // The label "编号:" counts as 5 columns, so the code part is padded to 20 columns.
        scTempCode = "编号:" + scTempCode

        if (getWordCountRegex(scTempCode) < 20) {
            val sum_scTempCode: Int = 20 - getWordCountRegex(scTempCode)
            val s_scTempCode_ = StringBuilder()
            for (i in 0 until sum_scTempCode) {
                s_scTempCode_.append(" ")
            }
            scTempCode = scTempCode + s_scTempCode_.toString()

        }

        // The label "客位:" also counts as 5 columns, and the result is padded to 12, so a row whose
        // parts both fit is 20 + 12 = 32 columns.
        pointName = "客位:" + pointName

        if (getWordCountRegex(pointName) < 12) {
            val s_pointName: Int = 12 - getWordCountRegex(pointName)
            val s_pointName_ = StringBuilder()
            for (i in 0 until s_pointName) {
                s_pointName_.append(" ")
            }
            pointName = pointName + s_pointName_.toString()
        }
        return scTempCode + pointName
    }

    /**
     * Cuts by character count, not by column width. Example: ("宫保鸡丁饭", 3) gives "宫保鸡", which is 6
     * columns wide. A string no longer than maxLenth is returned as it is.
     */
    fun subNameString(str: String, maxLenth: Int): String {
        var str = str
        if (str.isEmpty()) {
            return ""
        }
        if (str.length > maxLenth) {
            str = str.substring(0, maxLenth)
        }
        return str
    }


    open fun getFastSettleItemTitle(): String {
        // Each title getter returns one fixed header string. Its width can be checked with
        // getWordCountRegex; for example, this one has 16 full-width characters, which is 32
        // columns.
        return "品项　　数量　　单价　　小计　　"
    }

    open fun getGuestItemTitle(): String {
        // This header has 15 full-width characters, so it is 30 columns wide.
        return "品项　　数量　单价　小计　　注"
    }

    open fun getGuestItemTitle80(): String {
        // This header mixes full-width and ASCII spaces, so its width does not follow from its
        // character count.
        return "品项　　   数量　    单价　     小计　　   注"
    }

    open fun getGuestItemTitleTwo(): String {
        // Two full-width characters, ten full-width spaces, two more characters and two more
        // spaces: 32 columns.
        return "品项　　　　　　　　　　数量　　"
    }

    open fun getGuestItemTitleTwo80(): String {
        return "品项　　　　　　　　　　              数量　　"
    }

    open fun getGuestItembySushiTitle(): String {
        return "品项　　　　　　数量　　　单价　"
    }

    open fun getKLFSettleItemTitle(): String {
        // The ASCII spaces in this header count as one column each, and the full-width spaces
        // count as two.
        return "数量 品项　　　　　　　　　小计 "
    }

    open fun getOrderItemTitle(): String {
        return "品项　　　　　　数量　　　小计　"
    }

    open fun getPreItemTitle(): String {
        return "品项　数量  单价 　小计　会"
    }


    fun getPreItemTitleNoDiscount(): String {
        // Unlike the other title getters, this one is not open, so subclasses cannot override it.
        return "品项　　　　　数量　 单价　小计"
    }

    open fun getSettleItemTitle(): String {
        return "品项　　数量　　单价　　小计　　"
    }

    open fun getSettleItemTitle80(): String {
        // This header mixes full-width and ASCII spaces, so its width does not follow from its
        // character count.
        return "品项　　     数量　　     单价　　     小计　"
    }

    open fun getSettleItemTitleFont26(): String {
        // This header is 29 columns wide, the same width as a formatToLeftAndRightFont26 row whose
        // name and num both fit.
        return "品项　　　　数量 　单价　小计"
    }
}
