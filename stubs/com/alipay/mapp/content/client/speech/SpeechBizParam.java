// Stand-in for the content SDK's SpeechBizParam: DeviceAttributes holds one; nothing reads it.
package com.alipay.mapp.content.client.speech;

public class SpeechBizParam {
}
