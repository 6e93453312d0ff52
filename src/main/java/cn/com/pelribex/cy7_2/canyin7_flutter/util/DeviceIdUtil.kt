/*
 * Resolves identifiers for this terminal: a device id kept in deviceId, a serial number chosen by
 * build flavor, and the model name. generateDeviceId must run before deviceId is read. On API 29
 * it prefers ANDROID_ID. On other versions, or when ANDROID_ID is empty, it uses the id persisted
 * through CodeProperties and creates and saves a random one on first use. The is* checks and
 * getDeviceSn compare BuildConfig.FLAVOR against fixed flavor names.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.util

import android.content.Context
import android.os.Build
import android.provider.Settings

import cn.com.pelribex.cy7_2.canyin7_flutter.BuildConfig

import com.imin.library.SystemPropManager

import java.util.UUID

object DeviceIdUtil {

    /**
     * Stays empty until generateDeviceId assigns it, and saveDevId does not update it.
     */
    var deviceId: String = ""

    fun generateDeviceId(context: Context) {
        deviceId = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            var androidId = androidDeviceId(context)
            DebugLog.e("generateDeviceId androidDeviceId $androidId")
            if (androidId.isNullOrEmpty()) {
                DebugLog.e("generateDeviceId defaultDeviceId")
                androidId = defaultDeviceId()
            }
            androidId
        } else {
            defaultDeviceId()
        }
    }

    private fun defaultDeviceId(): String {
        // createDeviceId reads the stored id again and generates one only when it is null or
        // empty.
        return CodeProperties.getDeviceId() ?: createDeviceId()
    }

    fun androidDeviceId(context: Context): String? {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun getDeviceSn(): String? {
        var deviceSn: String? = null
        // Flavors outside these two groups leave deviceSn null.
        if (BuildConfig.FLAVOR == "shangmi" || BuildConfig.FLAVOR == "alinfc") {
            deviceSn = getSunmiSn()
        } else if (BuildConfig.FLAVOR == "yimin" || BuildConfig.FLAVOR == "sanhe" || BuildConfig.FLAVOR == "hc800" || BuildConfig.FLAVOR == "lkl") {
            deviceSn = SystemPropManager.getSn()
        }
        return deviceSn
    }

    fun getDeviceModel(): String {
        return Build.MODEL
    }

    fun saveDevId(id: String) {
        CodeProperties.setDeviceId(id)
    }

    private fun createDeviceId(): String {
        var id = CodeProperties.getDeviceId()
        if (id.isNullOrEmpty()) {
            // A random UUID with its four hyphens removed gives 32 hex characters. Saving it makes
            // later calls return the same id.
            id = UUID.randomUUID().toString().replace("-", "")
            CodeProperties.setDeviceId(id)
        }
        return id
    }

    fun isShangMi(): Boolean {
        return BuildConfig.FLAVOR == "shangmi"
    }

    fun isAlinFc(): Boolean {
        return BuildConfig.FLAVOR == "alinfc"
    }

    fun isYiMin(): Boolean {
        return BuildConfig.FLAVOR == "yimin"
    }

    fun isSanHe(): Boolean {
        return BuildConfig.FLAVOR == "sanhe"
    }

    fun isHC800(): Boolean {
        return BuildConfig.FLAVOR == "hc800"
    }

    fun isLkl(): Boolean {
        return BuildConfig.FLAVOR == "lkl"
    }

    private fun getSunmiSn(): String? {
        var deviceSn: String? = null
        // SystemProperties.get is a hidden static method reached by reflection, and exceptions
        // from these two lookups reach the caller.
        val systemProperties = Class.forName("android.os.SystemProperties")
        val get = systemProperties.getMethod("get", String::class.java)
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                try {
                    deviceSn = get.invoke(systemProperties, "ro.sunmi.serial") as String
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                // Build.getSerial throws without the phone-state permission; runCatching swallows
                // that and leaves deviceSn null.
                runCatching {
                    deviceSn = Build.getSerial()
                }
            }
            else -> {
                try {
                    deviceSn = get.invoke(systemProperties, "ro.serialno") as String
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return deviceSn
    }
}
