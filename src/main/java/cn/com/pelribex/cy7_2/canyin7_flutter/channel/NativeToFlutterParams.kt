/*
 * Action strings whose names pair with the action field of NativeToFlutterMessage.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.channel

object NativeToFlutterParams {

    val ACTION_ERROR = "error"

    val ACTION_SUCCESS = "success"

    val ACTION_JPUSH_DATA = "jpush_data"

}
