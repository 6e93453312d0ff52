package cn.com.pelribex.cy7_2.canyin7_flutter.util

import android.util.Log

/**
 * The app's debug log: every line goes to the Android log under one tag.
 */
object DebugLog {
    private const val TAG = "DebugLog"

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
