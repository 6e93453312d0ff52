/*
 * Checks how Ant3DConfig grades a device's GPU. getLocalLevel reads the renderer string in
 * DeviceConfigUtils.glRender. getRenderAbility fills glRender and glVendor from values cached in
 * shared preferences, and on a low-RAM device it falls back to 1. reset clears both static strings
 * after each test, because getRenderAbility writes them.
 */
package com.alipay.android.phone.wallet.ant3d.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.android.phone.config.DeviceConfigUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Ant3DConfigTest {
    @After
    public void reset() {
        DeviceConfigUtils.glRender = DeviceConfigUtils.glVendor = null;
    }

    @Test
    public void localLevelReadsTheGpuModel() {
        // In this table only Adreno 640 and 530 and Mali-G72 MP3 and G76 grade 3. A suffix such as
        // v2, the other models and the empty string grade -1.
        String[] gpus = {"Adreno (TM) 640", "Adreno (TM) 530", "Adreno (TM) 520", "Adreno (TM) 640 v2", "Mali-G72 MP3", "Mali-G76", "Mali-G52 MC2", "PowerVR", ""};
        int[] levels = {3, 3, -1, -1, 3, 3, -1, -1, -1};
        for (int i = 0; i < gpus.length; i++) {
            DeviceConfigUtils.glRender = gpus[i];
            assertEquals(gpus[i], levels[i], Ant3DConfig.getLocalLevel());
        }
    }

    @Test
    public void renderAbilityUsesTheCachedGpuThenFallsBackOnLowEnd() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = app.getSharedPreferences(Ant3DConfig.SP_GROUP, Context.MODE_PRIVATE);
        // commit writes synchronously, so both values are stored before getRenderAbility reads
        // them.
        sp.edit().putString(Ant3DConfig.KEY_RENDER, "Adreno (TM) 640").putString(Ant3DConfig.KEY_VENDOR, "Qualcomm").commit();
        assertEquals(3, Ant3DConfig.getRenderAbility());
        assertEquals("Qualcomm", DeviceConfigUtils.glVendor);
        reset();
        sp.edit().putString(Ant3DConfig.KEY_RENDER, "Mali-G52").commit();
        // Mali-G52, which grades -1 locally, gives an ability of 2.
        assertEquals(2, Ant3DConfig.getRenderAbility());
        reset();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setIsLowRamDevice(true);
        assertEquals(1, Ant3DConfig.getRenderAbility());
    }
}
