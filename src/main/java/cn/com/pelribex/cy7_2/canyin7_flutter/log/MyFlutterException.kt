package cn.com.pelribex.cy7_2.canyin7_flutter.log

/**
 * The error text becomes the message, and an empty trace still yields one frame.
 */
class MyFlutterException(logBean: LogBean) : Throwable(logBean.error) {
    init {
        // Each line of the Flutter trace becomes one stack frame
        stackTrace = logBean.trace.split("\n").map { StackTraceElement(it, "", "", 0) }.toTypedArray()
    }
}
