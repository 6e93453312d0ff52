/*
 * Holds the paths of the cy7_2 folder and its code.properties file. createFolders makes sure both
 * exist, and on exactly Android Q (not later versions) it first moves them under the app's
 * external files directory.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.conf

import android.os.Build
import android.os.Environment
import cn.com.pelribex.cy7_2.canyin7_flutter.base.MyApplication
import java.io.File

object AppConfig {

    /**
     * 根目录
     */
    var ROOT = Environment.getExternalStorageDirectory().path + "/cy7_2"

    /**
     * 设备wrt相关信息存放地址
     */
    var PATH_DEVICE_INFO = "$ROOT/code.properties"

    /**
     * AndroidQ特殊处理
     */
    fun createFolders() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            ROOT =
                MyApplication.instance.applicationContext.getExternalFilesDir(null)?.path + "/cy7_2"
            // PATH_DEVICE_INFO is rebuilt here because it was built from the old ROOT when the
            // object was first loaded.
            PATH_DEVICE_INFO = "$ROOT/code.properties"
        }

        val root = File(ROOT)
        if (!root.exists()) {
            root.mkdirs()
        }
        val file = File(PATH_DEVICE_INFO)
        if (!file.exists()) {
            file.createNewFile()
        }

    }
}
