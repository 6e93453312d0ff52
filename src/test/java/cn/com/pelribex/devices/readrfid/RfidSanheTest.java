/*
 * Checks RFID reading and printer setup on the SanHe flavor by calling FlutterSide methods and
 * advancing the main looper's clock. The reader first reads about two seconds after init and
 * reports each tag once as a sanhe_rfid_code event. Screen-off closes it and screen-on reopens it,
 * a failed port open is retried, and rfid_cancel stops all of this. run and codes are shared with
 * RfidHc800Test.
 */
package cn.com.pelribex.devices.readrfid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.uhf.api.cls.Reader;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelribex.cy7_2.canyin7_flutter.FlutterSide;

/** RFID tags and the printer setup on the SanHe flavor. */
@RunWith(RobolectricTestRunner.class)
public class RfidSanheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        System.setProperty("serial.root", tmp.getRoot().getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("serial.root");
        // Reader's tag list is static, so it is emptied after each test.
        Reader.setTags();
    }

    static void run(long ms) {
        // Advances the paused main looper by ms, running every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static List<String> codes(FlutterSide flutter) {
        List<String> codes = new ArrayList<>();
        flutter.events("sanhe_rfid_code").forEach(e -> {
            // Every event must be a success, and its data field holds the tag code.
            assertEquals("success", e.get("action").getAsString());
            codes.add(e.get("data").getAsString());
        });
        return codes;
    }

    @Test
    public void tagsAreReportedOnceUntilDeletedOrClearedAndNotWhileStopped() {
        FlutterSide flutter = new FlutterSide();
        Reader.setTags("E2000001", "E2000002");
        flutter.call("rfid_init");
        // Nothing is read before 1900 ms, and both tags appear by 2100 ms.
        run(1900);
        assertEquals(List.of(), codes(flutter));
        run(200);
        assertEquals(List.of("E2000001", "E2000002"), codes(flutter));

        flutter.call("rfid_delete_data", "data", "E2000001");
        run(50);
        assertEquals(List.of("E2000001", "E2000002", "E2000001"), codes(flutter));

        // While reading is stopped, clearing reports nothing. After restart, the cleared E2000001
        // and the new E2000003 come back, while E2000002, no longer present, does not.
        flutter.call("rfid_stop_read");
        Reader.setTags("E2000001", "E2000003");
        flutter.call("rfid_clear_data");
        run(50);
        assertEquals(3, codes(flutter).size());
        flutter.call("rfid_restart_read");
        run(50);
        assertEquals(List.of("E2000001", "E2000002", "E2000001", "E2000001", "E2000003"), codes(flutter));
    }

    @Test
    public void screenOffClosesTheReaderUntilScreenOnAndCancelEndsBoth() {
        FlutterSide flutter = new FlutterSide();
        flutter.call("rfid_init");
        run(2100);
        flutter.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Reader.setTags("E2000004");
        run(2100);
        // ZERO means no task is queued on the main looper, so screen-off left no pending read.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        assertEquals(List.of(), codes(flutter));
        flutter.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        run(2100);
        assertEquals(List.of("E2000004"), codes(flutter));

        flutter.call("rfid_cancel");
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        Reader.setTags("E2000005");
        // After cancel, a screen-on does not restart reading, so E2000005 is never reported.
        flutter.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        run(2100);
        assertEquals(List.of("E2000004"), codes(flutter));
    }

    @Test
    public void aPortThatCannotOpenShowsTheErrorAndRetries() throws Exception {
        File notADir = tmp.newFile();
        // A path under a regular file cannot be opened, so the connect fails and shows the
        // MT_IO_ERR toast.
        System.setProperty("serial.root", notADir.getPath() + "/serial");
        FlutterSide flutter = new FlutterSide();
        Reader.setTags("E2000006");
        flutter.call("rfid_init");
        run(2100);
        assertEquals("连接失败:MT_IO_ERR", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), codes(flutter));

        System.setProperty("serial.root", tmp.getRoot().getPath());
        // Once the root is restored, the next retry, within 2000 ms, connects and reports the tag.
        run(2000);
        assertEquals(List.of("E2000006"), codes(flutter));
    }

    @Test
    public void cancelEndsAPendingRetry() throws Exception {
        System.setProperty("serial.root", tmp.newFile().getPath() + "/serial");
        FlutterSide flutter = new FlutterSide();
        Reader.setTags("E2000007");
        flutter.call("rfid_init");
        run(2100);
        // Cancelling during the retry wait drops the retry, so no tag appears even after the root
        // is valid again.
        flutter.call("rfid_cancel");
        System.setProperty("serial.root", tmp.getRoot().getPath());
        run(4100);
        assertEquals(List.of(), codes(flutter));
    }

    @Test
    public void printInitSetsLabelModeAndStarsAndCancelReleases() {
        FlutterSide flutter = new FlutterSide();
        // Clears earlier log lines so that only the Device entries from the print calls are
        // compared.
        ShadowLog.clear();
        flutter.call("sanhe_print_init");
        flutter.call("sanhe_print_cancel");
        List<String> device = new ArrayList<>();
        ShadowLog.getLogsForTag("Device").forEach(l -> device.add(l.msg));
        assertEquals(Arrays.asList("sanhe printer: opened", "sanhe printer: label true",
                "sanhe printer: star num 30", "sanhe printer: closed"), device);
    }
}
