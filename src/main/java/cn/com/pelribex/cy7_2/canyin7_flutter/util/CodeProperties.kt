/*
 * Keeps device_id and device_type in the properties file at AppConfig.PATH_DEVICE_INFO. Each
 * setter reloads the whole file, changes one key and rewrites the file, so other keys survive.
 * Each getter reloads the file as well, so nothing is cached between calls.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.util

import cn.com.pelribex.cy7_2.canyin7_flutter.conf.AppConfig

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Properties

object CodeProperties {
    //---------------------- Private Methods ----------------------

    private fun save(key: String, value: String?) {
        // I/O failures are printed and dropped, and the caller is not told.
        try {
            val properties = getProperties()
            properties.setProperty(key, value)
            saveProperties(properties)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Returns null both when the key is absent and when reading fails.
     */
    private fun getString(key: String): String? {
        try {
            return getProperties().getProperty(key)

        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }

    @Throws(IOException::class)
    private fun getProperties(): Properties {
        val prop = Properties()
        // A file not yet written reads as empty, so the first save can create it.
        if (!File(AppConfig.PATH_DEVICE_INFO).exists()) return prop
        val inputStream = FileInputStream(AppConfig.PATH_DEVICE_INFO)
        prop.load(inputStream)
        inputStream.close()
        return prop
    }

    @Throws(IOException::class)
    private fun saveProperties(prop: Properties) {
        // FileOutputStream truncates the file, so store has to write every key; it does, because
        // prop was loaded through getProperties.
        val fos = FileOutputStream(AppConfig.PATH_DEVICE_INFO)
        prop.store(fos, "")
        fos.close()
    }

    //---------------------- Public Methods ----------------------

    @JvmStatic
    fun getDeviceId() = getString("device_id")

    @JvmStatic
    fun setDeviceId(id: String?) {
        save("device_id", id)
    }

    fun getDeviceType() = getString("device_type")

    fun setDeviceType(type: String?) {
        save("device_type", type)
    }

}
