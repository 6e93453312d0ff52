/*
 * Holds two shared key strings, data and config, so callers spell them alike.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.channel

object ChannelParams {

    val KEY_DATA = "data"

    val KEY_CONFIG = "config"

}
