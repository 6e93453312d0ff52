/*
 * Drives a serial-attached barcode scanner: start() powers the module through HccPowerCtrl, opens
 * a fixed port at a fixed baud rate, and registers a listener that decodes each received chunk as
 * GBK text, plays a beep and passes the text to the scan-data callback. triggerScan() and
 * stopTriggerScan() toggle the trigger on the same HccPowerCtrl, so they do nothing until start()
 * has created it. stop() closes the port, sets the trigger to 0, clears both callbacks and frees
 * the sound pool.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.device

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.util.Log

import cn.com.pelribex.cy7_2.canyin7_flutter.R

import com.hc.soo.HccPowerCtrl
import com.hc.soo.SerialPortManager
import com.hc.soo.listener.OnSerialPortDataListener

import java.io.File
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Locale

/**
 * 串口扫码枪管理。
 *
 * 功能：硬件扫码模块上电初始化、串口监听、解码分发、蜂鸣。
 * 不感知业务页面，所有回调通过 [onScanDataListener] 和 [onLogListener] 向上传递。
 */
class SerialScanManager {

    private val TAG = "SerialScanManager"

    // ──────────────────────────────────────────
    // 回调接口
    // ──────────────────────────────────────────

    /** 扫码数据回调，参数是解码后的字符串 */
    private var onScanDataListener: ((String) -> Unit)? = null

    /** 日志输出回调 */
    private var onLogListener: ((String) -> Unit)? = null

    fun setOnScanDataListener(listener: (String) -> Unit) {
        onScanDataListener = listener
    }

    fun setOnLogListener(listener: (String) -> Unit) {
        onLogListener = listener
    }

    // ──────────────────────────────────────────
    // 私有字段
    // ──────────────────────────────────────────

    private var hccPowerCtrl: HccPowerCtrl? = null
    private var serialPortManager: SerialPortManager? = null

    private var mSoundPool: SoundPool? = null
    private var soundId: Int = 0

    /**
     * Becomes true only after the port has opened and its listener is registered; a failed open
     * leaves it false.
     */
    private var isRunning = false

    // ──────────────────────────────────────────
    // 启动 / 停止
    // ──────────────────────────────────────────

    /**
     * 初始化硬件上电并开始监听串口数据。
     * @param context 用于初始化 SoundPool，app context 即可
     * @return 串口打开是否成功
     */
    fun start(context: Context? = null): Boolean {
        // Restarting tears down the previous session first, and that also clears both callbacks,
        // so they have to be set again after this call.
        if (isRunning) {
            Log.w(TAG, "start: already running, stop first")
            stop()
        }

        // 初始化硬件电源
        try {
            // A failure in any of these power calls is only logged, and start() still goes on to
            // open the port.
            hccPowerCtrl = HccPowerCtrl()
            hccPowerCtrl?.scanPower(1)
            hccPowerCtrl?.scanWakeup(1)
            hccPowerCtrl?.scanPwrdwn(1)
            hccPowerCtrl?.scanTrig(0)
        } catch (e: Exception) {
            e.printStackTrace()
            onLogListener?.invoke("[$TAG]start: HccPowerCtrl init failed $e")
        }

        // 打开串口
        serialPortManager = SerialPortManager()
        // On failure the method returns before isRunning is set, but serialPortManager stays
        // assigned, so a later stop() still runs its cleanup.
        val isSuccess = serialPortManager!!.openSerialPort(File(SERIAL_PORT_PATH), BAUD_RATE)
        if (!isSuccess) {
            onLogListener?.invoke("[$TAG]open serial port failed")
            return false
        }
        onLogListener?.invoke("[$TAG]open serial port success")

        serialPortManager?.setOnSerialPortDataListener(object : OnSerialPortDataListener {
            override fun onDataReceived(bytes: ByteArray) {
                try {
                    // Each callback chunk is decoded on its own, so if the port delivers one code
                    // in two chunks, the listener receives two strings.
                    val data = String(bytes, Charset.forName(CHARSET))
                    Log.d(TAG, "onDataReceived: $data")
                    // The beep plays before the data is handed to the listener.
                    playBeep()
                    onScanDataListener?.invoke(data)
                } catch (e: UnsupportedEncodingException) {
                    Log.e(TAG, "onDataReceived: decode error", e)
                    onLogListener?.invoke("[$TAG]串口数据解码异常: ${e.message}")
                }
            }

            override fun onDataSent(bytes: ByteArray) {
                Log.d(TAG, "onDataSent: ${bytes2HexStr(bytes)}")
            }
        })

        // Without a context no sound pool is built, so playBeep() does nothing for this session.
        if (context != null) initBeep(context)

        isRunning = true
        Log.i(TAG, "start: serial scan started")
        return true
    }

    /** 触发一次扫码 */
    fun triggerScan() {
        try {
            hccPowerCtrl?.scanTrig(0)
            // Blocks the calling thread for 100 ms between setting the trigger to 0 and setting it
            // to 1.
            Thread.sleep(100)
            hccPowerCtrl?.scanTrig(1)
        } catch (e: Exception) {
            Log.e(TAG, "triggerScan: error", e)
        }
    }

    /** 停止扫码触发 */
    fun stopTriggerScan() {
        try {
            hccPowerCtrl?.scanTrig(0)
        } catch (e: Exception) {
            Log.e(TAG, "stopTriggerScan: error", e)
        }
    }

    /**
     * 关闭串口并释放硬件资源。
     */
    fun stop() {
        // Cleanup is skipped only when the scanner is not running and no port object exists; a
        // failed open leaves the port object set, so cleanup still runs.
        if (!isRunning && serialPortManager == null) return

        try {
            serialPortManager?.closeSerialPort()
        } catch (e: Exception) {
            Log.e(TAG, "stop: close serial port error", e)
        }
        // Cleared even if closing threw, so a later start() builds a fresh manager.
        serialPortManager = null

        try {
            hccPowerCtrl?.scanTrig(0)
        } catch (e: Exception) {
            Log.e(TAG, "stop: HccPowerCtrl release error", e)
        }
        hccPowerCtrl = null

        onScanDataListener = null
        onLogListener = null

        releaseBeep()
        isRunning = false
        Log.i(TAG, "stop: serial scan stopped")
    }

    // ──────────────────────────────────────────
    // 工具方法
    // ──────────────────────────────────────────

    private fun bytes2HexStr(src: ByteArray): String {
        val stringBuilder = StringBuilder()
        if (src.isEmpty()) return ""
        val buffer = CharArray(2)
        for (i in src.indices) {
            // Each byte yields two hex digits, high nibble first; for -81 (0xAF), toInt() is
            // 0xFFFFFFAF, so ushr 4 and 15 gives 10 ('a') and and 15 gives 15 ('f'), which become
            // "AF" after uppercasing.
            buffer[0] = Character.forDigit(src[i].toInt() ushr 4 and 15, 16)
            buffer[1] = Character.forDigit(src[i].toInt() and 15, 16)
            stringBuilder.append(buffer)
        }
        return stringBuilder.toString().uppercase(Locale.ROOT)
    }

    private fun initBeep(context: Context) {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .build()
        mSoundPool = SoundPool.Builder()
            .setMaxStreams(1)
            .setAudioAttributes(audioAttributes)
            .build()
        // The sample ID returned by load is what playBeep() plays; it falls back to 0 when no pool
        // exists.
        soundId = mSoundPool?.load(context, R.raw.dingdj5, 1) ?: 0
    }

    private fun playBeep() {
        mSoundPool?.play(soundId, 1f, 1f, 0, 0, 1f)
    }

    private fun releaseBeep() {
        mSoundPool?.release()
        mSoundPool = null
        soundId = 0
    }

    /** 判断 keyCode 是否为扫码相关按键 */
    fun isScanKeyCode(keyCode: Int): Boolean = when (keyCode) {
        0, 11, 292,
        286, 287, 288, 289, 290 -> true
        else -> false
    }

    companion object {
        private const val SERIAL_PORT_PATH = "/dev/ttyS1"
        private const val BAUD_RATE = 115200
        private const val CHARSET = "GBK"
    }
}
