/*
 * Keeps the running application in instance from onCreate on. It hands push data to the single
 * registered listener.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.base

import io.flutter.app.FlutterApplication

class MyApplication : FlutterApplication() {
    companion object {
        lateinit var instance: MyApplication
    }

    private var mListener: onJPushDataReceivedListener? = null

    /**
     * Setting a new listener replaces the old one, and passing null clears it.
     */
    fun setonJPushDataReceivedListener(listener: onJPushDataReceivedListener?) {
        mListener = listener
    }

    interface onJPushDataReceivedListener {
        fun onJPushDataReceived(data: String?)
    }

    fun onJPushDataReceived(data: String?) {
        // Data is dropped when no listener is set.
        mListener?.onJPushDataReceived(data)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
