/*
 * Carries a device's identity and options as public fields. Helpers filter extInfo entries, refill
 * the ad position list in place, and check that the required identifiers are present.
 */
package com.alipay.mapp.content.client.api;

import android.text.TextUtils;

import com.alipay.mapp.content.client.speech.SpeechBizParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceAttributes {

    public String deviceId;
    public String deviceTypeId;
    public List<String> adPosTypes = new ArrayList<>();
    public String deviceSupplierId;
    public String deviceProductKey;
    public Map<String, String> extInfo = new HashMap<>();
    public SpeechBizParam speechBizParam;
    public String mediascene;

    public DeviceAttributes() {
    }

    public void addExtInfo(String key,String value){
        // Drops the pair silently if the key or the value is null or empty. An existing key is
        // overwritten.
        if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
            extInfo.put(key, value);
        }
    }

    public List<String> getAdPosTypes() {
        return adPosTypes;
    }

    public Map<String, String> getExtInfo() {
        return extInfo;
    }

    public void setAdPosTypes(List<String> adPosTypes) {
        if(adPosTypes != null){
            // Clears and refills the existing list rather than assigning the argument, so a list
            // returned earlier by getAdPosTypes stays live. A null argument leaves the contents
            // unchanged.
            this.adPosTypes.clear();
            this.adPosTypes.addAll(adPosTypes);
        }
    }

    public SpeechBizParam getSpeechBizParam() {
        return speechBizParam;
    }

    public void setSpeechBizParam(SpeechBizParam speechBizParam) {
        this.speechBizParam = speechBizParam;
    }

    public boolean valid() {
        // deviceSupplierId, mediascene and speechBizParam are not required.
        return !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(deviceTypeId) && !TextUtils.isEmpty(deviceProductKey);
    }
}
