/*
 * Hosts the Flutter UI and connects it to device hardware and third-party SDKs. Calls from Dart
 * arrive on a method channel and are dispatched by name in MainReceiveChannel. Results and device
 * events go back to Dart as JSON NativeToFlutterMessage strings on an event channel, through
 * sendChannel. That sink exists only while Dart listens, so any message sent while it is null is
 * dropped without error. Analytics, crash reporting and push are set up only when Dart asks for
 * device info. Printer, RFID, payment and serial-scanner objects are created by their own calls
 * and kept in fields until stop or cancel calls, or onDestroy, release them.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import android.view.KeyEvent
import android.widget.Toast

import cn.com.pelribex.cy7_2.canyin7_flutter.base.BaseFlutterActivity
import cn.com.pelribex.cy7_2.canyin7_flutter.base.MyApplication
import cn.com.pelribex.cy7_2.canyin7_flutter.base.ReaderActivity
import cn.com.pelribex.cy7_2.canyin7_flutter.channel.AliNfcRequest
import cn.com.pelribex.cy7_2.canyin7_flutter.channel.ChannelConst
import cn.com.pelribex.cy7_2.canyin7_flutter.channel.ChannelMethod
import cn.com.pelribex.cy7_2.canyin7_flutter.channel.ChannelParams
import cn.com.pelribex.cy7_2.canyin7_flutter.channel.NativeToFlutterMessage
import cn.com.pelribex.cy7_2.canyin7_flutter.channel.NativeToFlutterMethod
import cn.com.pelribex.cy7_2.canyin7_flutter.channel.NativeToFlutterParams
import cn.com.pelribex.cy7_2.canyin7_flutter.channel.PayBank
import cn.com.pelribex.cy7_2.canyin7_flutter.channel.ShopInfo
import cn.com.pelribex.cy7_2.canyin7_flutter.conf.AppConfig
import cn.com.pelribex.cy7_2.canyin7_flutter.device.AliNfcDevice
import cn.com.pelribex.cy7_2.canyin7_flutter.device.SerialScanManager
import cn.com.pelribex.cy7_2.canyin7_flutter.log.LogBean
import cn.com.pelribex.cy7_2.canyin7_flutter.log.MyFlutterException
import cn.com.pelribex.cy7_2.canyin7_flutter.pay.TcslPayFactory
import cn.com.pelribex.cy7_2.canyin7_flutter.print.PrintConfig
import cn.com.pelribex.cy7_2.canyin7_flutter.print.PrintDispatcher
import cn.com.pelribex.cy7_2.canyin7_flutter.print.TCSLPrintFactory
import cn.com.pelribex.cy7_2.canyin7_flutter.print.TcslRfidFactory
import cn.com.pelribex.cy7_2.canyin7_flutter.print.bean.ConfigBean
import cn.com.pelribex.cy7_2.canyin7_flutter.util.DebugLog
import cn.com.pelribex.cy7_2.canyin7_flutter.util.DeviceIdUtil
import cn.com.pelribex.devices.pay.OnPayListener
import cn.com.pelribex.devices.pay.TcslPay
import cn.com.pelribex.devices.print.TcslPrinter
import cn.com.pelribex.devices.print.bean.BasePrintItem
import cn.com.pelribex.devices.print.sanhe.PrintUtilsNew
import cn.com.pelribex.devices.readcard.OnReadCardInterface
import cn.com.pelribex.devices.readrfid.TcslRfid
import cn.jpush.android.api.JPushInterface

import com.google.gson.Gson
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.commonsdk.UMConfigure
import com.umeng.umeng_common_sdk.UmengCommonSdkPlugin

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale

/**
 * Also acts as the application's push listener: initJPush registers this instance with
 * MyApplication, so push payloads reach onJPushDataReceived and are forwarded to Dart.
 */
class MainActivity : BaseFlutterActivity<MainViewModel>(),
    MyApplication.onJPushDataReceivedListener {

    @JvmField
    var sendChannel: EventChannel.EventSink? = null
    private val TAG="MainActivity"
    /**
     * Parses the JSON strings that Dart passes as channel arguments; toJsonText builds its own
     * Gson instead.
     */
    var gson= Gson()
    /**
     * The same code is used to launch either reader page and to recognise its result in
     * onActivityResult.
     */
    val REQUEST_READ_CARD = 101

    // 阿里NFC设备
    val aliNfcDevice = AliNfcDevice()

    /**
     * Subscription of the most recent print job, kept so that turning the printer off or onDestroy
     * can dispose it; each new print overwrites it.
     */
    private var printDisposable: Disposable? = null

    // 打印机
    private var mPrinter: TcslPrinter? = null

    // 散合Rfid
    private var mRfid: TcslRfid? = null
    /**
     * Recreated on every bank-pay call and kept afterwards, so that in the lkl flavor
     * onActivityResult can offer results to it first.
     */
    private var mPay: TcslPay? = null

    // 扫码枪（串口）管理器
    private var serialScanManager: SerialScanManager? = null

    override fun createViewModel(): MainViewModel = generateViewModel(MainViewModel::class.java)

    /**
     * Only delegates to the base class; setup waits for configureFlutterEngine and for Dart's
     * device-info call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Registered at most once, when Dart first starts listening on the event channel.
     */
    private var screenStateReceiver: BroadcastReceiver? = null
    /**
     * Last screen state reported. It starts as null so the first report is never suppressed, and
     * later repeats of the same state are skipped.
     */
    private var lastScreenOn: Boolean? = null

    private fun registerScreenStateReceiver() {
        // onListen runs again whenever Dart re-subscribes; this guard stops a second receiver from
        // being registered.
        if (screenStateReceiver != null) return
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        screenStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    Intent.ACTION_SCREEN_OFF -> sendScreenState(false)
                    // Unlocking counts as on. After a screen-on broadcast, USER_PRESENT usually
                    // repeats true, and sendScreenState drops that duplicate.
                    Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT -> sendScreenState(true)
                }
            }
        }
        registerReceiver(screenStateReceiver, filter)
        // Initialize current state
        val pm = getSystemService(POWER_SERVICE) as? PowerManager
        // Broadcasts report only later changes, so the current state is seeded here. If
        // PowerManager is unavailable, null != false is true and the screen is taken as on.
        sendScreenState(pm?.isInteractive != false)
    }

    private fun sendScreenState(isOn: Boolean) {
        // Example: SCREEN_ON then USER_PRESENT gives true and then true, so the second call
        // returns here. The state is recorded even when no sink exists, so a change that happens
        // while Dart is not listening is not resent later.
        if (lastScreenOn == isOn) return
        lastScreenOn = isOn
        // The state travels as the string "1" for on and "0" for off.
        sendChannel?.success(
            toJsonText(
                NativeToFlutterMessage(
                    method = NativeToFlutterMethod.METHOD_SCREEN_STATE,
                    action = NativeToFlutterParams.ACTION_SUCCESS,
                    data = if (isOn) "1" else "0"
                )
            )
        )
    }

    /**
     * Called on every device-info request from Dart, so this SDK setup runs again if Dart asks
     * more than once.
     */
    fun initData() {
        DebugLog.e("MODEL=" + Build.MODEL + " FLAVOR = " + BuildConfig.FLAVOR)
        UMConfigure.setLogEnabled(true)
        // Umeng is pre-initialised with the build flavor as its channel.
        UMConfigure.preInit(this@MainActivity, "YOUR_UMENG_APP_KEY", BuildConfig.FLAVOR)
        UmengCommonSdkPlugin.setContext(this@MainActivity)

        initBugly()

        // 极光推送
        initJPush()
    }

    private fun initJPush() {
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)

        (applicationContext as MyApplication).setonJPushDataReceivedListener(this)
    }

    /**
     * Tags Bugly crash reports with channel, version, package and the id from DeviceIdUtil, so
     * reports can be traced to a device.
     */
    private fun initBugly() {
        val context = this@MainActivity

        val strategy =
            CrashReport.UserStrategy(context)

        // This channel label is a fixed prefix plus the flavor; the later setAppChannel call sets
        // the channel to the flavor alone.
        strategy.setAppChannel("移动银台Pro-Android-" + BuildConfig.FLAVOR)
        // 初始化Bugly
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false, strategy)

        CrashReport.putUserData(context, "Version", "3.1.2")
        CrashReport.putUserData(context, "devid", DeviceIdUtil.deviceId)

        CrashReport.setUserId(DeviceIdUtil.deviceId)
        CrashReport.setAppVersion(context, "3.1.2")
        CrashReport.setAppChannel(context, BuildConfig.FLAVOR)
        CrashReport.setAppPackage(context, "cn.com.pelribex.cy7_2.canyin7_flutter")
        CrashReport.setDeviceId(context, DeviceIdUtil.deviceId)
    }

    /**
     * Adds the shop name and code to crash reports. A non-empty devId becomes this device's JPush
     * alias, so pushes can target it; the 1 is the sequence number JPush returns in its alias
     * callback.
     */
    private fun setShopInfo(shopInfo: ShopInfo) {
        val context = this@MainActivity
        CrashReport.putUserData(context, "ShopName", shopInfo.shopName)
        CrashReport.putUserData(context, "devCode", shopInfo.devCode)

        shopInfo.devId.takeIf { it.isNotEmpty() }?.let {
            DebugLog.e("devId=$it")
            // 极光推送接收alias参数
            JPushInterface.setAlias(context, 1, it)
        }
    }

    /**
     * Reports sizes in whole megabytes, using integer division. Example: totalMem of 4,294,967,296
     * bytes divided by 1,048,576 gives 4096. Values are Long for memory and Int for cores, and
     * Gson later writes them as JSON numbers.
     */
    private fun getMemoryInfo(context: Context): Map<String, Any> {
        val infoMap: MutableMap<String, Any> = HashMap()
        val activityManager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        // 获取内存信息
        val totalMemory = memInfo.totalMem / (1024 * 1024) // 总内存（MB）
        val freeMemory = memInfo.availMem / (1024 * 1024) // 空闲内存（MB）

        // 获取cpu的内核数
        val cpuCount = Runtime.getRuntime().availableProcessors()

        infoMap["totalMemory"] = totalMemory
        infoMap["freeMemory"] = freeMemory
        infoMap["cpuCount"] = cpuCount

        return infoMap
    }

    /**
     * The screen receiver is registered only on the first onListen, because the seeded state needs
     * a live sink to be delivered.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        DebugLog.e("configureFlutterEngine")
        createChannel { registerScreenStateReceiver() }
    }

    /**
     * If there is no engine, neither channel is created. doOnListen runs on every onListen, not
     * only the first.
     */
    private fun createChannel(doOnListen: (()->Unit)? = null) {
        getFlutterEngine()?.let {
            // 调用方法、接收参数
            MethodChannel(it.dartExecutor, ChannelConst.CHANNEL_MAIN)
                .setMethodCallHandler(
                    MainReceiveChannel()
                )

            // 发送参数
            EventChannel(it.dartExecutor, ChannelConst.NATIVE_TO_FLUTTER_MAIN).setStreamHandler(object:
                EventChannel.StreamHandler {
                override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                    Log.e(TAG, "send onListen")
                    // Replaces any earlier sink; from here on, messages go to the new listener.
                    sendChannel = events

                    doOnListen?.invoke()
                }

                override fun onCancel(arguments: Any?) {
                    Log.e(TAG, "send onCancel")
                    // After cancellation, every push from this class is dropped until Dart listens
                    // again.
                    sendChannel = null
                }
            })
        }
    }

    override fun onRestart() {
        super.onRestart()
        getFlutterEngine()?.let {
            // Tells the Dart side the app is resumed when the activity comes back from the stopped
            // state.
            it.lifecycleChannel?.appIsResumed()
        }
    }

    /**
     * Each branch must answer result exactly once, with success or notImplemented. The Ali NFC
     * init branch answers later, from its callback, instead of before returning.
     */
    inner class MainReceiveChannel : MethodChannel.MethodCallHandler {
        override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
            DebugLog.e("call.method="+call.method)
            // The prefix test comes first, so any name starting with print_ goes to
            // PrintDispatcher, even one equal to a constant tested below.
            if (call.method.startsWith("print_")) {
                // The dispatcher hands back the items to print; they go to mPrinter, and nothing
                // is printed while no printer is connected.
                PrintDispatcher.dispatchMethod(call, result) { list ->
                    // 回调
                    print(list)
                }
            } else if(call.method == ChannelMethod.METHOD_GET_DEVICE_INFO) {
                // Order matters here: SDK setup, then folders, then the device id, and only then
                // the info returned to Dart.
                initData()
                AppConfig.createFolders()
                DeviceIdUtil.generateDeviceId(this@MainActivity)
                result.success(mModel.getDeviceInfo())
            } else if(call.method == ChannelMethod.METHOD_SAVE_DEV_ID) {
                // A missing value saves nothing, but the call still reports true.
                call.argument<String>(ChannelParams.KEY_DATA)?.let {
                    DeviceIdUtil.saveDevId(it)
                }
                result.success(true)
            } else if(call.method == ChannelMethod.METHOD_SHOP_INFO) {
                call.argument<String>(ChannelParams.KEY_DATA).let {
                    DebugLog.e(it?: "")
                    // The argument is a JSON string mapped to ShopInfo by Gson.
                    val shopInfo = gson.fromJson(it, ShopInfo::class.java)
                    setShopInfo(shopInfo)
                }
                result.success(true)
            } else if(call.method == ChannelMethod.METHOD_LOG_ERROR) {
                call.argument<String>(ChannelParams.KEY_DATA).let {
                    val bean = gson.fromJson(it, LogBean::class.java)
                    // A Flutter-side error arrives as JSON, is wrapped as an exception and is sent
                    // to Bugly as a caught exception.
                    CrashReport.postCatchedException(MyFlutterException(bean))
                }
                result.success(true)
            } else if(call.method == ChannelMethod.METHOD_ON_OFF_PRINTER) {
                // Only true connects. False, null or a non-Boolean value takes the release path.
                val connect: Boolean? = call.argument(ChannelParams.KEY_DATA)
                DebugLog.e("connect:$connect")
                if(connect == true) {
                    mPrinter = TCSLPrintFactory.create(this@MainActivity)
                } else {
                    // Disposes the running print job before unregistering the printer; any
                    // exception is swallowed and the call still reports true.
                    runCatching {
                        printDisposable?.dispose()
                        mPrinter?.unRegister()
                        mPrinter = null
                    }
                }

                result.success(true)
            } else if(call.method == ChannelMethod.METHOD_CHANGE_LOCALE) {
                // A missing value becomes an empty locale string.
                val data = call.argument<String>(ChannelParams.KEY_DATA)?: ""
                setLocale(data)
                result.success(true)
            } else if(call.method == ChannelMethod.METHOD_GET_MEMORY_INFO) {
                // Returns a JSON string, for example
                // {"totalMemory":4096,"freeMemory":1500,"cpuCount":8}.
                result.success(gson.toJson(getMemoryInfo(this@MainActivity)))
            } else if(call.method == ChannelMethod.METHOD_READ_CARD) {
                // 读卡器
                val config = call.argument<String>(ChannelParams.KEY_CONFIG)
                DebugLog.e("config: $config")
                // The parsed config is stored globally on PrintConfig. Its NFC flag picks which
                // reader page opens; the card data arrives later through onActivityResult, so true
                // here only means the page was started.
                PrintConfig.configBean = PrintDispatcher.gson.fromJson(config, ConfigBean::class.java)

                if (PrintConfig.configBean.deviceItem?.isSupportReadNFC == true) {
                    NfcReaderActivity.startPageForResult(this@MainActivity, REQUEST_READ_CARD)
                } else {
                    ReaderActivity.startPageForResult(this@MainActivity, REQUEST_READ_CARD)
                }
                result.success(true)
            } else if(call.method == ChannelMethod.METHOD_ALI_NFC_INIT) {
                // The answer is delayed until device init reports back; msg is not passed on.
                aliNfcDevice.init(this@MainActivity) { isSuccess, msg ->
                    result.success(isSuccess)
                }
            } else if(call.method == ChannelMethod.METHOD_ALI_NFC_READ) {
                val data = call.argument<String>(ChannelParams.KEY_DATA)
                DebugLog.e(data?: "")
                // The request JSON supplies the amount and trade number for the cashier call.
                val aliNfcRequest = gson.fromJson(data, AliNfcRequest::class.java)

                // Both callbacks switch to the UI thread before touching the event sink. On
                // success only barCode is forwarded; aliTrxNo is not used.
                aliNfcDevice.startBPaaSNfcCashier(aliNfcRequest.money, aliNfcRequest.tradeNo, onError = { subCode, subMsg ->
                    runOnUiThread {
                        sendChannel?.success(
                            toJsonText(
                                NativeToFlutterMessage(
                                    method = NativeToFlutterMethod.METHOD_ALI_BARCODE,
                                    action = NativeToFlutterParams.ACTION_ERROR,
                                    message = "识别barcode错误：[$subCode]$subMsg")
                            ))
                    }
                }) { barCode, aliTrxNo ->
                    runOnUiThread {
                        sendChannel?.success(
                            toJsonText(
                                NativeToFlutterMessage(
                                    method = NativeToFlutterMethod.METHOD_ALI_BARCODE,
                                    action = NativeToFlutterParams.ACTION_SUCCESS,
                                    data = barCode)
                            ))
                    }

                }
                result.success(true)
            } else if(call.method == ChannelMethod.METHOD_ALI_SCAN) {
                // An error is sent with a localised prefix; a successful scan sends the code as
                // data.
                aliNfcDevice.openScan(
                    onError = { errCode, errMsg ->
                        this@MainActivity.runOnUiThread {
                            sendChannel?.success(
                                toJsonText(
                                    NativeToFlutterMessage(
                                        method = NativeToFlutterMethod.METHOD_ALI_SCANCODE,
                                        action = NativeToFlutterParams.ACTION_ERROR,
                                        message = MyApplication.instance.getString(R.string.scan_error) + "：[$errCode]$errMsg")
                                ))
                        }
                    }
                ) {
                    sendChannel?.success(
                        toJsonText(
                            NativeToFlutterMessage(
                                method = NativeToFlutterMethod.METHOD_ALI_SCANCODE,
                                action = NativeToFlutterParams.ACTION_SUCCESS,
                                data = it)
                        ))
                }
                result.success(true)
            } else if(call.method == ChannelMethod.METHOD_ALI_VOICE) {
                runCatching {
                    // The value must arrive as a Double. Anything failing inside runCatching is
                    // swallowed, and Dart still gets true.
                    call.argument<Double>(ChannelParams.KEY_DATA)?.let {
                        aliNfcDevice.playVoice(it)
                    }
                }
                result.success(true)
            } else if(call.method == ChannelMethod.METHOD_SANHE_PRINT_INIT) {
                // 散合打印初始化，相关设置
                PrintUtilsNew.initPrintUtils(this@MainActivity)
                // Turns on label mode for the printing helper right after it is initialised.
                PrintUtilsNew.labelEnable(true)
                PrintUtilsNew.setStarNum(30)
                result.success(true)
            } else if(call.method == ChannelMethod.METHOD_SANHE_PRINT_CANCEL) {
                // 散合打印取消释放
                PrintUtilsNew.closeCommonApi()
                result.success(true)
            } else if(call.method == ChannelMethod.METHOD_RFID_INIT) {
                // 散合rfid初始化
                mRfid = TcslRfidFactory.create(this@MainActivity)
                // notSupport and readError only show toasts on this device; only successful reads
                // are sent to Dart, on the UI thread.
                mRfid?.setmListener(object : OnReadCardInterface{
                    override fun notSupport() {
                        Toast.makeText(this@MainActivity, "不支持", Toast.LENGTH_SHORT).show()
                    }

                    override fun readError(str: String) {
                        Toast.makeText(this@MainActivity, str, Toast.LENGTH_SHORT).show()
                    }

                    override fun reaOk(rfidCode: String) {
                        // 回调读取结果，发送给Flutter
                        runOnUiThread {
                            sendChannel?.success(
                                toJsonText(
                                    NativeToFlutterMessage(
                                        method = NativeToFlutterMethod.METHOD_SANHE_RFIDCODE,
                                        action = NativeToFlutterParams.ACTION_SUCCESS,
                                        data = rfidCode
                                    ))
                            )
                        }
                    }
                })
                result.success(true)
            } else if(call.method == ChannelMethod.METHOD_RFID_CANCEL) {
                // All of the RFID calls below do nothing until the RFID init call has created
                // mRfid.
                mRfid?.cancel()
                result.success(true)
            } else if(call.method == ChannelMethod.METHOD_RFID_CLEAR_DATA) {
                // 清空已绑定数据
                mRfid?.clearData()
                result.success(true)
            } else if(call.method == ChannelMethod.METHOD_RFID_DELETE_DATA) {
                // 删除绑定数据
                runCatching {
                    call.argument<String>(ChannelParams.KEY_DATA)?.let {
                        mRfid?.deleteData(it)
                    }
                }
                result.success(true)
            } else if(call.method == ChannelMethod.METHOD_RFID_STOP_READ) {
                // 暂停读取
                mRfid?.stopRead()
                result.success(true)
            } else if(call.method == ChannelMethod.METHOD_RFID_RESTART_READ) {
                // 重新开始读取
                mRfid?.reStartRead()
                result.success(true)
            } else if(call.method == ChannelMethod.METHOD_BANK_PAY) {
                // 银行卡支付
                val data = call.argument<String>(ChannelParams.KEY_DATA)
                DebugLog.e(data?: "")
                val payBank = gson.fromJson(data, PayBank::class.java)
                // A new payment object is made for each payment and replaces the previous one.
                mPay = TcslPayFactory.create(this@MainActivity)
                mPay?.pay(payBank.needPay, payBank.bsId, object: OnPayListener {
                    override fun notSupport() {
                        Toast.makeText(this@MainActivity, "不支持", Toast.LENGTH_SHORT).show()
                    }

                    override fun paySuccess(msg: String, traceNo: String) {
                        // On success Dart gets back the original request JSON as data; msg and
                        // traceNo are not forwarded.
                        sendChannel?.success(
                            toJsonText(
                                NativeToFlutterMessage(
                                    method = NativeToFlutterMethod.METHOD_BANK_PAY_SUCCESS,
                                    action = NativeToFlutterParams.ACTION_SUCCESS,
                                    data = data)
                            )
                        )
                    }

                    override fun payError(str: String) {
                        Toast.makeText(this@MainActivity, str, Toast.LENGTH_SHORT).show()
                    }
                })
                result.success(true)
            } else if (call.method == ChannelMethod.METHOD_SERIAL_SCAN_START) {
                // The manager is reused while it exists, but both listeners are replaced on every
                // start.
                if (serialScanManager == null) {
                    serialScanManager = SerialScanManager()
                }
                serialScanManager?.setOnScanDataListener { barcode ->
                    runOnUiThread {
                        sendChannel?.success(
                            toJsonText(
                                NativeToFlutterMessage(
                                    method = NativeToFlutterMethod.METHOD_SERIAL_SCAN,
                                    action = NativeToFlutterParams.ACTION_SUCCESS,
                                    data = barcode
                                )
                            )
                        )
                    }
                }
                // Log lines reuse the serial-scan method with success action but carry their text
                // in message, not data, so Dart can tell them apart from barcodes.
                serialScanManager?.setOnLogListener { log ->
                    runOnUiThread {
                        sendChannel?.success(
                            toJsonText(
                                NativeToFlutterMessage(
                                    method = NativeToFlutterMethod.METHOD_SERIAL_SCAN,
                                    action = NativeToFlutterParams.ACTION_SUCCESS,
                                    message = log
                                )
                            )
                        )
                    }
                }
                // Dart learns whether the serial port connected; a null manager counts as false.
                val connected = serialScanManager?.start(this@MainActivity) ?: false
                result.success(connected)
            } else if (call.method == ChannelMethod.METHOD_SERIAL_SCAN_STOP) {
                // Dropping the manager means the next start builds a fresh one.
                serialScanManager?.stop()
                serialScanManager = null
                result.success(true)
            } else {
                // Any name not matched above is reported to Dart as not implemented.
                result.notImplemented()
            }
        }
    }

    /**
     * Updates the JVM default locale and both the activity and application resources, so strings
     * loaded through MyApplication.instance, such as the printer and scan error prefixes, follow
     * the new language.
     */
    fun setLocale(localeStr: String) {
        val locale = createLocaleFromString(localeStr)

        Locale.setDefault(locale)
        val configuration = Configuration()
        configuration.locale = locale

        resources.updateConfiguration(configuration, resources.displayMetrics)

        MyApplication.instance.resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /**
     * Examples: "zh_CN" gives Locale("zh","CN") and "en" gives Locale("en"). For "zh_Hans_CN" only
     * the first two parts are used.
     */
    fun createLocaleFromString(localeStr: String): Locale {
        return if (localeStr.contains("_")) {
            val parts = localeStr.split("_")
            Locale(parts[0], parts[1])
        } else {
            Locale(localeStr)
        }
    }

    /**
     * Printing runs on an IO thread and callbacks arrive on the main thread. Completion sends a
     * success message, and an error sends the localised printer-error prefix plus the exception
     * message.
     */
    internal fun print(list: List<BasePrintItem>) {
        mPrinter?.let {
            it.print(list, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {
                        // Saved so that printer shutdown or onDestroy can cancel an unfinished
                        // job.
                        printDisposable = d
                    }

                    override fun onNext(value: String) {
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()

                        sendChannel?.success(
                            toJsonText(
                                NativeToFlutterMessage(
                                    method = NativeToFlutterMethod.METHOD_PRINTER,
                                    action = NativeToFlutterParams.ACTION_ERROR,
                                    message = MyApplication.instance.getString(R.string.printer_error) + "：" + e.message)
                            ))

                    }

                    override fun onComplete() {
                        sendChannel?.success(
                            toJsonText(
                                NativeToFlutterMessage(
                                    method = NativeToFlutterMethod.METHOD_PRINTER,
                                    action = NativeToFlutterParams.ACTION_SUCCESS)
                            ))
                    }
                })
        }
    }

    /**
     * Builds a new Gson for each message; a null bean becomes the text "null".
     */
    internal fun toJsonText(bean: Any?) = Gson().toJson(bean)

    /**
     * In the lkl flavor the payment object sees results first. If it consumes one, this method
     * returns before super and before the card-reader handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (BuildConfig.FLAVOR == "lkl") {
            if (mPay?.onActivityResult(requestCode, resultCode, data) == true) {
                return
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == REQUEST_READ_CARD && resultCode == RESULT_OK) {
            // -1 means the type extra was absent. Example: an extra of 2 sends "2". If data is
            // null, mode is null, the check passes, and the text "null" is sent.
            val mode = data?.getIntExtra(ReaderActivity.RESP_TYPE, -1)
            if (mode == null || mode != -1) {
                sendChannel?.success(
                    toJsonText(
                        NativeToFlutterMessage(
                            method = NativeToFlutterMethod.METHOD_READER_SAVE_TYPE,
                            action = NativeToFlutterParams.ACTION_SUCCESS,
                            data = mode.toString())
                    ))
            }

            // The card number is sent as its own message, after the reader-type message.
            data?.getStringExtra(ReaderActivity.RESP_CARD_NO)?.let {
                sendChannel?.success(
                    toJsonText(
                        NativeToFlutterMessage(
                            method = NativeToFlutterMethod.METHOD_READER,
                            action = NativeToFlutterParams.ACTION_SUCCESS,
                            data = it)
                    ))
            }
        }
    }

    override fun onJPushDataReceived(data: String?) {
        // Push data may arrive off the main thread, so it is moved to the UI thread before using
        // the event sink.
        runOnUiThread {
            sendChannel?.success(
                toJsonText(
                    NativeToFlutterMessage(
                        method = NativeToFlutterMethod.METHOD_JPUSH,
                        action = NativeToFlutterParams.ACTION_JPUSH_DATA,
                        data = data)
                ))
        }
    }

    // 记录按键事件
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Logs each key code before the default key handling.
        DebugLog.e("onKeyDown" + keyCode)
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    /**
     * The serial port, the print job, the printer and the RFID reader are released before the
     * activity is torn down.
     */
    override fun onDestroy() {
        serialScanManager?.stop()
        serialScanManager = null
        // As when Flutter turns the printer off, failures while releasing it are swallowed; so are
        // those of a reader that Flutter has already cancelled.
        runCatching {
            printDisposable?.dispose()
            mPrinter?.unRegister()
        }
        runCatching { mRfid?.cancel() }
        super.onDestroy()
    }
}
