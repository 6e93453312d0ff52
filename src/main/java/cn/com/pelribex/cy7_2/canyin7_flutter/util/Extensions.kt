/*
 * Number and date helpers for display: they trim trailing decimal zeros, format epoch
 * milliseconds, reshape ISO-like timestamps and add doubles without binary drift.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.util

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.SimpleDateFormat

/**
 * 移除小数位多余的0,如150.00 则只保留整数位，为150
 * 移除不改变整数位的小数，值保留2位小数，如150.33,值不变
 */
fun Number.withoutZero(): String {
    // DecimalFormat rounds HALF_EVEN to at most two places and drops trailing zeros, so 150.00
    // gives 150 and 150.456 gives 150.46.
    return DecimalFormat("###.##").format(this)
}

/**
 * 移除小数位多余的0,如150.00 则只保留整数位，为150
 * 移除不改变整数位的小数，值保留3位小数，如150.33,值不变
 */
fun Number.withoutZeroMax3(): String {
    return DecimalFormat("###.###").format(this)
}

/**
 * 把方法的参数数字中末尾的0去掉，拼接替换成字符串
 * @return String 30.30.pointCountInfo()------>30.3 30.5.pointCountInfo()------->30.5
 */
fun Double.pointCountInfo(): String {
    // Rounds the exact BigDecimal value to two places, then reformats it without trailing zeros:
    // 30.30 gives "30.30", then 30.3, then "30.3". Any exception leaves "0".
    var result = "0"
    try {
        val decimalFormat = DecimalFormat("####0.00")
        val rounded = decimalFormat.format(BigDecimal(this))
        val value = rounded.toDouble()
        val trimFormat = DecimalFormat("###.##")
        result = trimFormat.format(value)
    } catch (e: Exception) {
    }
    return result
}


fun Long.parseTime(pattern: String): String {
    return SimpleDateFormat(pattern).format(this)
}

/**
 * 2022-04-25T16:37:04.770
 * 转换后显示时间格式2022-04-25 16:37:04
 * */
fun String.parseShowDateTimeFromJson(): String {
    try {
        // Every T becomes a space and milliseconds are required, so input without .SSS fails to
        // parse and yields "".
        val parse = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(this.replace("T", " "))
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(parse)
    } catch (ex: Exception) {
        return ""
    }
}

/**
 * 相加两个double类型的数据，使用BigDecimal。
 * */
infix fun Double.add(v2: Double): Double {
    // toString gives the shortest decimal form, so 0.1 add 0.2 returns exactly 0.3.
    val b1 = BigDecimal(toString())
    val b2 = BigDecimal(v2.toString())
    return b1.add(b2).toDouble()
}
