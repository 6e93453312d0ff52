/*
 * Runs channel_main's core methods against a real MainActivity under Robolectric, with each test
 * building its own FlutterSide so the activity, both channels and the main looper start fresh.
 * Each test calls a method and then checks the reply together with what the call left behind: the
 * device-info properties file, Bugly user data, the JPush alias, a posted exception, the locale of
 * the activity and the application, or events on channel_native_to_flutter. The JPush alias is
 * static, so the shop test clears it before it acts.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import cn.com.pelribex.cy7_2.canyin7_flutter.base.MyApplication;
import cn.com.pelribex.cy7_2.canyin7_flutter.conf.AppConfig;
import cn.com.pelribex.cy7_2.canyin7_flutter.log.MyFlutterException;
import cn.com.pelribex.cy7_2.canyin7_flutter.util.DeviceIdUtil;
import cn.jpush.android.api.JPushInterface;

/** The core jobs of channel_main and the events of the default flavor. */
@RunWith(RobolectricTestRunner.class)
public class MainChannelTest {

    @Test
    public void startConnectsBothChannelsAndTellsResume() {
        FlutterSide flutter = new FlutterSide();
        assertNotNull(MyApplication.instance);
        // Any reply shows that channel_main is wired, and the first event on
        // channel_native_to_flutter is screen_state, not something caused by the call.
        assertTrue(flutter.call("getMemoryInfo").answered);
        assertEquals("screen_state", flutter.events.get(0).get("method").getAsString());
        // After a full pause-to-resume cycle, the first entry in messages (which holds only the
        // non-event channels) must be the resumed lifecycle state.
        flutter.controller.pause().stop().restart().start().resume();
        assertEquals("AppLifecycleState.resumed", flutter.messages.get(0));
    }

    @Test
    public void deviceInfoKeepsOneIdUntilSaved() throws Exception {
        // The model is set before FlutterSide builds the activity, so getDeviceInfo reports T2 as
        // deviceModel.
        ShadowBuild.setModel("T2");
        FlutterSide flutter = new FlutterSide();
        JsonObject info = JsonParser.parseString((String) flutter.call("getDeviceInfo").value).getAsJsonObject();
        String id = info.get("devId").getAsString();
        // The generated id has 32 characters. It is stored as device_id in the properties file at
        // PATH_DEVICE_INFO and handed to Bugly as devid, and getting it also logs under the
        // UMConfigure tag.
        assertEquals(32, id.length());
        assertEquals(AppConfig.INSTANCE.getROOT(), info.get("rootPath").getAsString());
        assertEquals("T2", info.get("deviceModel").getAsString());
        assertTrue(new File(AppConfig.INSTANCE.getPATH_DEVICE_INFO()).isFile());
        assertEquals(id, stored());
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").size() > 0);
        assertEquals(id, CrashReport.getUserData(flutter.activity, "devid"));

        // A second call reads the same id back instead of making a new one.
        JsonObject again = JsonParser.parseString((String) flutter.call("getDeviceInfo").value).getAsJsonObject();
        assertEquals(id, again.get("devId").getAsString());

        // saveDevId replies true and overwrites the stored id; the test calls getDeviceInfo before
        // it checks DeviceIdUtil.
        assertEquals(true, flutter.call("saveDevId", "data", "DEV-7").value);
        assertEquals("DEV-7", stored());
        flutter.call("getDeviceInfo");
        assertEquals("DEV-7", DeviceIdUtil.INSTANCE.getDeviceId());

        // Even with the file deleted, saveDevId writes it anew, here holding DEV-8.
        assertTrue(new File(AppConfig.INSTANCE.getPATH_DEVICE_INFO()).delete());
        flutter.call("saveDevId", "data", "DEV-8");
        assertEquals("DEV-8", stored());
    }

    /**
     * Loads the properties file and returns device_id, or null when that key is absent; a missing
     * file makes FileInputStream throw.
     */
    private static String stored() throws Exception {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(AppConfig.INSTANCE.getPATH_DEVICE_INFO())) {
            properties.load(in);
        }
        return properties.getProperty("device_id");
    }

    @Test
    public void shopInfoSetsBuglyDataAndAliasOnlyForADevId() {
        FlutterSide flutter = new FlutterSide();
        flutter.call("getDeviceInfo");
        // Clears the static JPush alias so the null check below sees only what the first shopInfo
        // did.
        JPushInterface.setAlias(flutter.activity, 0, null);
        // An empty devId still sets Bugly's ShopName but sets no alias; in the next call the
        // non-empty D2 becomes the alias and devCode C2 reaches Bugly.
        flutter.call("shopInfo", "data", "{\"devCode\":\"C1\",\"shopName\":\"S1\",\"devId\":\"\"}");
        assertEquals("S1", CrashReport.getUserData(flutter.activity, "ShopName"));
        assertNull(JPushInterface.getAlias());
        flutter.call("shopInfo", "data", "{\"devCode\":\"C2\",\"shopName\":\"S2\",\"devId\":\"D2\"}");
        assertEquals("C2", CrashReport.getUserData(flutter.activity, "devCode"));
        assertEquals("D2", JPushInterface.getAlias());
    }

    /** Catches what the app posts to Bugly. */
    @Implements(CrashReport.class)
    public static class ShadowCrashReport {
        /**
         * Holds the last throwable passed to postCatchedException; it is static and never reset.
         */
        static Throwable posted;

        @Implementation
        protected static void postCatchedException(Throwable throwable) {
            posted = throwable;
        }
    }

    @Test
    @Config(shadows = ShadowCrashReport.class, instrumentedPackages = "com.tencent.bugly")
    public void logErrorPostsTheFlutterTrace() {
        FlutterSide flutter = new FlutterSide();
        // The trace splits at its newline into two frames, and each line becomes a frame's class
        // name: "#0 main" is frame 0 and "#1 run" is frame 1. The error text becomes the
        // exception's message.
        assertEquals(true, flutter.call("logError", "data",
                "{\"type\":\"dart\",\"error\":\"boom-42\",\"trace\":\"#0 main\\n#1 run\"}").value);
        assertTrue(ShadowCrashReport.posted instanceof MyFlutterException);
        assertEquals("boom-42", ShadowCrashReport.posted.getMessage());
        StackTraceElement[] frames = ShadowCrashReport.posted.getStackTrace();
        assertEquals(2, frames.length);
        assertEquals("#1 run", frames[1].getClassName());
    }

    @Test
    public void changeLocaleSwitchesActivityAndApplication() {
        FlutterSide flutter = new FlutterSide();
        // The language-only tag en gives a Locale of en on the activity and English strings from
        // the application.
        flutter.call("changeLocale", "data", "en");
        assertEquals(new Locale("en"), flutter.activity.getResources().getConfiguration().locale);
        assertEquals("Print failed", MyApplication.instance.getString(R.string.printer_error));
        // zh_CN maps to SIMPLIFIED_CHINESE on both the application's and the activity's resources,
        // so the same string id now yields its Chinese text.
        flutter.call("changeLocale", "data", "zh_CN");
        Resources app = MyApplication.instance.getResources();
        assertEquals(Locale.SIMPLIFIED_CHINESE, app.getConfiguration().locale);
        assertEquals(Locale.SIMPLIFIED_CHINESE, flutter.activity.getResources().getConfiguration().locale);
        assertEquals("打印失败", MyApplication.instance.getString(R.string.printer_error));
    }

    @Test
    public void memoryInfoIsJson() {
        // The reply is a JSON string, and cpuCount must equal the JVM's available processors.
        JsonObject info = JsonParser.parseString((String) new FlutterSide().call("getMemoryInfo").value).getAsJsonObject();
        assertTrue(info.has("totalMemory") && info.has("freeMemory"));
        assertEquals(Runtime.getRuntime().availableProcessors(), info.get("cpuCount").getAsInt());
    }

    @Test
    public void screenStateIsSentOnChangeOnly() {
        FlutterSide flutter = new FlutterSide();
        // How "101" arises, given that start-up already sent one screen_state: SCREEN_ON leaves
        // the state unchanged and sends nothing, the first SCREEN_OFF sends 0, the second is
        // dropped, and USER_PRESENT sends 1.
        flutter.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        flutter.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        flutter.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        flutter.activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Broadcasts are delivered through the main looper, so the looper is run before the events
        // are read.
        FlutterSide.idle();
        StringBuilder states = new StringBuilder();
        flutter.events("screen_state").forEach(e -> states.append(e.get("data").getAsString()));
        assertEquals("101", states.toString());
    }

    @Test
    public void pushMessageReachesFlutter() {
        FlutterSide flutter = new FlutterSide();
        flutter.call("getDeviceInfo");
        // The broadcast is limited to the app's package so that the app's own receiver gets it.
        flutter.activity.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .setPackage(flutter.activity.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "order 12 paid"));
        // awaitEvent runs the looper for up to five seconds; the event carries the action
        // jpush_data and the message text as data.
        JsonObject event = flutter.awaitEvent("jpush");
        assertEquals("jpush_data", event.get("action").getAsString());
        assertEquals("order 12 paid", event.get("data").getAsString());
    }
}
