/*
 * Drives RFID reading on the HC800 flavor through FlutterSide method calls and checks the tag
 * codes delivered as events. The Build model decides which reader runs: the default path logs
 * "started on HC800", HC710S runs the same task in its own mode, and R860-S polls a UhfReader. Tag
 * lists and the serial root are static or system-wide, so setUp and tearDown reset them around
 * each test.
 */
package cn.com.pelribex.devices.readrfid;

import static cn.com.pelribex.devices.readrfid.RfidSanheTest.codes;
import static cn.com.pelribex.devices.readrfid.RfidSanheTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.magicrf.uhfreaderlib.reader.UhfReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelribex.cy7_2.canyin7_flutter.FlutterSide;
import cn.com.pelribex.devices.readrfid.hc800.OpenTask;
import cn.com.pelribex.devices.readrfid.hc800.TaskManager;

/** RFID tags on the HC800 flavor: the HC800, HC710S and R860-S readers. */
@RunWith(RobolectricTestRunner.class)
public class RfidHc800Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Points the serial.root property at a fresh temporary folder for every test; the last
        // test replaces it with a path that cannot be a directory.
        System.setProperty("serial.root", tmp.getRoot().getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("serial.root");
        // Cancels any running task and empties both tag sources, which are static and would
        // otherwise feed the next test.
        TaskManager.cancel();
        OpenTask.setTags();
        UhfReader.setTags();
    }

    @Test
    public void hc800ReportsEachTagOnceStopOnlyLogsAndCancelAllowsAFreshReader() {
        FlutterSide flutter = new FlutterSide();
        OpenTask.setTags("E2000001", "E2000002");
        flutter.call("rfid_init");
        run(250);
        assertEquals(List.of("E2000001", "E2000002"), codes(flutter));
        assertTrue(ShadowLog.getLogsForTag("Device").stream().anyMatch(l -> l.msg.endsWith("started on HC800")));

        // On HC800, stop only logs and reading goes on. Deleting E2000001 therefore reports it
        // again, and clearing reports both tags again.
        flutter.call("rfid_stop_read");
        flutter.call("rfid_delete_data", "data", "E2000001");
        run(150);
        flutter.call("rfid_clear_data");
        flutter.call("rfid_restart_read");
        run(150);
        assertEquals(List.of("E2000001", "E2000002", "E2000001", "E2000001", "E2000002"), codes(flutter));

        // After cancel the new tag is not reported. A fresh rfid_init then builds a reader that
        // sees only E2000003, which becomes the sixth code.
        flutter.call("rfid_cancel");
        OpenTask.setTags("E2000003");
        run(300);
        assertEquals(5, codes(flutter).size());
        flutter.call("rfid_init");
        run(150);
        assertEquals("E2000003", codes(flutter).get(5));
    }

    @Test
    public void hc710sRunsTheTaskInItsMode() {
        ShadowBuild.setModel("HC710S");
        FlutterSide flutter = new FlutterSide();
        OpenTask.setTags("E2000004");
        flutter.call("rfid_init");
        run(150);
        assertEquals(List.of("E2000004"), codes(flutter));
        assertTrue(ShadowLog.getLogsForTag("Device").stream().anyMatch(l -> l.msg.endsWith("started on HC710S")));
    }

    @Test
    public void r860sPollsItsReaderUntilCancelled() {
        ShadowBuild.setModel("R860-S");
        FlutterSide flutter = new FlutterSide();
        UhfReader.setTags("E2000005", "E2000006");
        flutter.call("rfid_init");
        run(2000);
        // Blocks until both codes have arrived rather than relying on the idled time alone.
        flutter.await(() -> codes(flutter).size() == 2);
        assertEquals(List.of("E2000005", "E2000006"), codes(flutter));

        flutter.call("rfid_delete_data", "data", "E2000006");
        flutter.await(() -> codes(flutter).size() == 3);
        assertEquals("E2000006", codes(flutter).get(2));

        flutter.call("rfid_cancel");
        List<String> actions = new ArrayList<>();
        // The only broadcasts sent are the light-on action followed by the light-off action.
        shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().forEach(i -> actions.add(i.getAction()));
        assertEquals(List.of("android.intent.action.lightonReceiver", "android.intent.action.lightoffReceiver"), actions);
        UhfReader.setTags("E2000007");
        run(200);
        // Drains pending FlutterSide work so that any late tag event would be counted before the
        // check that none arrived.
        FlutterSide.idle();
        assertEquals(3, codes(flutter).size());
    }

    @Test
    public void r860sCancelledBeforeItConnectsOpensNoPort() {
        ShadowBuild.setModel("R860-S");
        FlutterSide flutter = new FlutterSide();
        flutter.call("rfid_init");
        // Cancelled at once, the reader never logs a port as opened, even after 2500 ms.
        flutter.call("rfid_cancel");
        run(2500);
        assertTrue(ShadowLog.getLogsForTag("Device").stream().noneMatch(l -> l.msg.endsWith(" opened")));
    }

    @Test
    public void r860sPortThatCannotOpenShowsTheError() throws Exception {
        // A child of a regular file cannot be created, so opening the port fails; the error toast
        // is shown and no tag is reported.
        System.setProperty("serial.root", new File(tmp.newFile(), "serial").getPath());
        ShadowBuild.setModel("R860-S");
        FlutterSide flutter = new FlutterSide();
        UhfReader.setTags("E2000008");
        flutter.call("rfid_init");
        run(2000);
        assertEquals("打开串口失败", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), codes(flutter));
    }
}
