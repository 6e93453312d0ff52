/*
 * Describes one message: method is required, while action, message and data default to null.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.channel

data class NativeToFlutterMessage(var method: String,
                                  var action: String? = null,
                                  var message: String? = null,
                                  var data: String? = null)
