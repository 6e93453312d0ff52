/*
 * Mutable holder for one log entry's type, error message and trace text.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.log

data class LogBean(
        var type: String,
        var error: String,
        var trace: String
)
