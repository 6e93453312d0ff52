/*
 * Lists the method strings for messages sent from native code to Flutter, as the comments on its
 * entries describe. Values mix single words such as printer with snake_case such as
 * reader_save_type.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.channel

object NativeToFlutterMethod {


    /**
     * 当打印机有更新时，通过此方法将状态信息传送给 flutter
     */
    val METHOD_PRINTER = "printer"

    /**
     * 当读卡器有数据时，传送给 flutter
     */
    val METHOD_READER = "reader"

    val METHOD_READER_SAVE_TYPE = "reader_save_type"

    val METHOD_JPUSH = "jpush"

    /**
     * 条形码
     */
    val METHOD_ALI_BARCODE = "ali_barcode"

    /**
     * 扫码枪扫码
     */
    val METHOD_ALI_SCANCODE = "ali_scan_code"

    /**
     * 三合一标签（Rfid）
     */
    val METHOD_SANHE_RFIDCODE = "sanhe_rfid_code"

    val METHOD_BANK_PAY_SUCCESS = "bank_pay_success"

    // HC800 key 回调
    val METHOD_HC800_KEYCODE = "hc800_keycode"

    // HC800 红外信号回调
    val METHOD_HC800_INFRARED_SCAN = "hc800_infrared_scan"

    // 将 log 信息交给原生存储
    val METHOD_NATIVE_LOG = "native_log"

    // 当前屏幕状态
    val METHOD_SCREEN_STATE = "screen_state"

    /**
     * The value is serial_scan, while the Flutter-to-native start and stop calls use
     * serial_scan_start and serial_scan_stop.
     */
    val METHOD_SERIAL_SCAN = "serial_scan"

}
