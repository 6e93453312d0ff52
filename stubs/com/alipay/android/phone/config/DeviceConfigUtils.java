// Stand-in for the Ant3D device config utils: the GPU strings, once known.
package com.alipay.android.phone.config;

public class DeviceConfigUtils {
    public static volatile String glRender;
    public static volatile String glVendor;
}
