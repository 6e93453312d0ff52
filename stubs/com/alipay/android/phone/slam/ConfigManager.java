// Stand-in for the Ant3D SLAM config: no SLAM bundle ships with this build, so neither it nor synchronous image tracking is there.
package com.alipay.android.phone.slam;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isSlamBundleExist() {
        return false;
    }

    public boolean supportTrack() {
        return false;
    }
}
