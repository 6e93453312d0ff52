/*
 * Registers a JPush JCommonService subclass; all of its behaviour is inherited unchanged.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.jpush.service

import cn.jpush.android.service.JCommonService

class JpushService : JCommonService() {

}
