/*
 * Tests the serial scanner bridge. The serial.root property points the port at a temporary folder,
 * and bytes written to ttyS1.in there reach Flutter as serial_scan data events. Each test starts
 * scanning through a Flutter call and reads back the message and data events FlutterSide has
 * collected. The first test checks GBK decoding, the beep, that stop halts delivery, and that a
 * later start delivers what was written while stopped.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelribex.cy7_2.canyin7_flutter.FlutterSide;
import cn.com.pelribex.cy7_2.canyin7_flutter.R;

/** The serial barcode scanner: power, port, GBK chunks, log lines, beep, stop and restart. */
@RunWith(RobolectricTestRunner.class)
public class SerialScanTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Clears the property so a later test in the same JVM does not inherit this test's port
        // root.
        System.clearProperty("serial.root");
    }

    /**
     * Events carry either a message or data key. Filtering by key keeps log lines and scans apart,
     * in the order they arrived.
     */
    private static List<String> values(FlutterSide flutter, String key) {
        List<String> list = new ArrayList<>();
        for (JsonObject e : flutter.events("serial_scan")) {
            if (e.has(key)) {
                list.add(e.get(key).getAsString());
            }
        }
        return list;
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * would throw NoSuchFieldException here.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void scannedChunksReachFlutterAsGbkUntilStopAndAFreshStartReadsOn() throws Exception {
        System.setProperty("serial.root", tmp.getRoot().getPath());
        File in = new File(tmp.getRoot(), "ttyS1.in");
        FlutterSide flutter = new FlutterSide();
        assertEquals(true, flutter.call("serial_scan_start").value);
        assertEquals(List.of("[SerialScanManager]open serial port success"), values(flutter, "message"));

        // The text is encoded as GBK, so it arrives intact only if the scanner decodes GBK.
        Files.write(in.toPath(), "桌号A12".getBytes("GBK"));
        flutter.await(() -> values(flutter, "data").size() == 1);
        assertEquals("桌号A12", values(flutter, "data").get(0));
        // Reads serialScanManager from the host activity and its mSoundPool to check that a scan
        // played the dingdj5 sound.
        SoundPool pool = (SoundPool) field(field(flutter.activity, "serialScanManager"), "mSoundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.dingdj5));

        assertEquals(true, flutter.call("serial_scan_stop").value);
        // Bytes appended after stop must not be delivered. The sleep and idle give any reader time
        // to emit before the count is checked.
        Files.write(in.toPath(), "6901234".getBytes("GBK"), StandardOpenOption.APPEND);
        Thread.sleep(200);
        FlutterSide.idle();
        assertEquals(1, values(flutter, "data").size());

        assertEquals(true, flutter.call("serial_scan_start").value);
        // After a fresh start the appended bytes arrive as the second data event.
        flutter.await(() -> values(flutter, "data").size() == 2);
        assertEquals("6901234", values(flutter, "data").get(1));
        flutter.call("serial_scan_stop");
    }

    @Test
    public void aPortThatCannotOpenAnswersFalseAndLogsIt() throws Exception {
        // The root is a path inside a regular file, so no port can exist under it and opening
        // fails.
        System.setProperty("serial.root", new File(tmp.newFile(), "serial").getPath());
        FlutterSide flutter = new FlutterSide();
        assertFalse((Boolean) flutter.call("serial_scan_start").value);
        assertEquals(List.of("[SerialScanManager]open serial port failed"), values(flutter, "message"));
    }
}
