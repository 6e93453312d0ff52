/*
 * Holds the two channel name strings that pass messages between Flutter and native code; both
 * sides must use the identical name for messages to arrive.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.channel

object ChannelConst {

    // Flutter与原生的交互通道
    val CHANNEL_MAIN = "channel_main"

    // 原生与Flutter的交互通道，原生可以通过此频道给 flutter 发送消息
    val NATIVE_TO_FLUTTER_MAIN = "channel_native_to_flutter"

}
