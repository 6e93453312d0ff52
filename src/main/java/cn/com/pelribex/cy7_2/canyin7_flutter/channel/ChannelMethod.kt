/*
 * Collects the method name strings for calls from Flutter to native code, as the comments on its
 * entries describe. The values mix camelCase, such as getDeviceInfo, with snake_case, such as
 * print_settled_bill, so each one must be matched exactly as written rather than built from its
 * constant name.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.channel

object ChannelMethod {

    /**
     * 获取设备信息，原生需要将设备信息返回给flutter
     */
    val METHOD_GET_DEVICE_INFO = "getDeviceInfo"

    /**
     * 获取本地内存信息，返回给flutter
     */
    val METHOD_GET_MEMORY_INFO = "getMemoryInfo"

    /**
     * 错误日志
     */
    val METHOD_LOG_ERROR = "logError"

    /**
     * 店铺信息
     */
    val METHOD_SHOP_INFO = "shopInfo"

    /**
     * 保存devId
     */
    val METHOD_SAVE_DEV_ID = "saveDevId"

    /**
     * 打开或关闭指定的打印机
     *
     */
    val METHOD_ON_OFF_PRINTER = "onOffPrinter"

    /**
     * IC ID 读卡器
     *
     */
    val METHOD_READ_CARD = "readCard"

    val METHOD_CHANGE_LOCALE = "changeLocale"

    /**
     * From here on the values are snake_case, unlike the camelCase strings above.
     */
    val METHOD_PRINT_SETTLED_BILL = "print_settled_bill"

    val METHOD_PRINT_GUEST_BILL = "print_guest_bill"

    val METHOD_PRINT_PRESET_BILL = "print_preset_bill"

    val METHOD_PRINT_ADD_ORDER = "print_add_order"

    val METHOD_PRINT_SC_ORDER = "print_sc_order"

    val METHOD_PRINT_RESERVE = "print_reserve"

    val METHOD_PRINT_SALE_CHARGE = "print_sale_charge"

    val METHOD_PRINT_DEPOSIT = "print_deposit"

    /**
     * The string reads print_standard_deposit, with its word order reversed from the constant
     * name, so copy the value rather than rebuilding it from the name.
     */
    val METHOD_PRINT_DEPOSIT_STANDARD = "print_standard_deposit"

    val METHOD_PRINT_CRM_CONSUME = "print_crm_consume"

    val METHOD_PRINT_AUDIT = "print_audit"

    // 阿里巴巴刷卡初始化
    val METHOD_ALI_NFC_INIT = "ali_nfc_init"

    //阿里巴巴刷卡
    val METHOD_ALI_NFC_READ = "ali_nfc_read"

    // 阿里巴巴扫码
    val METHOD_ALI_SCAN = "ali_scan"

    //阿里语音
    val METHOD_ALI_VOICE = "ali_voice"

    // 三合标签(Rfid)与打印机设置
    val METHOD_SANHE_PRINT_INIT = "sanhe_print_init"

    // 三合标签(Rfid)与打印机取消设置
    val METHOD_SANHE_PRINT_CANCEL = "sanhe_print_cancel"

    // Rfid初始化
    val METHOD_RFID_INIT = "rfid_init"

    //Rfid关闭
    val METHOD_RFID_CANCEL = "rfid_cancel"

    /**
     * Like the init and cancel entries above, each of these RFID values is rfid_ followed by its
     * action.
     */
    val METHOD_RFID_CLEAR_DATA = "rfid_clear_data"

    val METHOD_RFID_DELETE_DATA = "rfid_delete_data"

    val METHOD_RFID_STOP_READ = "rfid_stop_read"

    val METHOD_RFID_RESTART_READ = "rfid_restart_read"

    //银行卡POS支付
    val METHOD_BANK_PAY = "bank_pay"

    // 串口扫码启动
    val METHOD_SERIAL_SCAN_START = "serial_scan_start"

    // 串口扫码停止
    val METHOD_SERIAL_SCAN_STOP = "serial_scan_stop"
}
