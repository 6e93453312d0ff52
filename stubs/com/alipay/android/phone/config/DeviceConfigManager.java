// Stand-in for the Ant3D device config manager: there is no online config here, so the configured render ability is unset (-1); GPU info is kept in DeviceConfigUtils.
package com.alipay.android.phone.config;

public class DeviceConfigManager {
    private static final DeviceConfigManager INSTANCE = new DeviceConfigManager();
    public final XrealConfig mXrealConfig = new XrealConfig();

    public static DeviceConfigManager getInstance() {
        return INSTANCE;
    }

    public XrealConfig getXrealConfig() {
        return mXrealConfig;
    }

    public void initGpuInfo(String glRender, String glVendor) {
        DeviceConfigUtils.glRender = glRender;
        DeviceConfigUtils.glVendor = glVendor;
    }

    public static class XrealConfig {
        public int renderAbility = -1;

        public int getRenderAbility() {
            return renderAbility;
        }
    }
}
