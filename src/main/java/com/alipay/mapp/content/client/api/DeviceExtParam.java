/*
 * Holds a device id, type id, callback and extra key-value pairs. valid() passes only when both
 * ids are non-empty and extInfo has at least one entry.
 */
package com.alipay.mapp.content.client.api;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class DeviceExtParam {
    public String deviceId;
    public String deviceTypeId;
    public ContentInvokeCallback callback;
    public Map<String, String> extInfo = new HashMap<>();
    public String mediascene;

    public void addExtInfo(String key,String value){
        if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
            extInfo.put(key, value);
        }
    }

    public Map<String, String> getExtInfos() {
        return extInfo;
    }

    public boolean valid() {
        // The null check is needed because extInfo is public and may be replaced. Entries put into
        // it directly bypass the empty-string filter in addExtInfo.
        return !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(deviceTypeId) && extInfo != null && extInfo.size() > 0;
    }
}
