// Stand-in for the BPaaS SDK's helpers: a bundle's entries as a map (empty for no bundle).
package com.alipay.iot.bpaas.api.utils;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class BPaaSUtils {
    public static Map<String, Object> bundle2Map(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                map.put(key, bundle.get(key));
            }
        }
        return map;
    }
}
