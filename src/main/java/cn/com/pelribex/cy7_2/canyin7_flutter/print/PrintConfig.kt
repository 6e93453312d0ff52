/*
 * Holds the current print settings; PrintDispatcher replaces them on every dispatch.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print

import cn.com.pelribex.cy7_2.canyin7_flutter.print.bean.ConfigBean

object PrintConfig {
    var configBean = ConfigBean()
}
