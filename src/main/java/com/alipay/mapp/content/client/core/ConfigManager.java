/*
 * Keeps the process-wide ConfigParam in a single enum instance, starting from the builder
 * defaults. reset() restores those defaults, and setConfig replaces the stored config but ignores
 * null.
 */
package com.alipay.mapp.content.client.core;

import com.alipay.mapp.content.client.api.ConfigParam;
import com.alipay.mapp.content.client.log.ContentClientLogger;

public enum ConfigManager {
    INS;

    public static final String TAG = "ConfigManager";

    public ConfigParam configParam;

    ConfigManager() {
        reset();
    }

    public ConfigParam getConfig() {
        return configParam;
    }

    public void reset() {
        this.configParam = new ConfigParam.Builder().build();
    }

    public void setConfig(ConfigParam configParam) {
        if (configParam != null) {
            ContentClientLogger.d(TAG, "setConfig " + configParam.toString());
            this.configParam = configParam;
        }
    }
}
