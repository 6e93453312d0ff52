/*
 * Tests IDCardReader's single-read sessions, the chip's SAM reply parsing and a restart right
 * after a stop, on serial files in a per-test temporary folder. setUp points serial.root there and
 * sets the SDK's SAM id. tearDown removes any card, clears the property and resets RCardConfig's
 * private static samId through reflection, so one test's SAM state cannot reach the next. readOnce
 * waits for a session's final callback and then 100 ms more, so sessions on the shared singleton
 * do not overlap.
 */
package com.lorbevex.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zkteco.android.biometric.module.idcard.meta.IDCardInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The rules of IDCardReader's read sessions. */
@RunWith(RobolectricTestRunner.class)
public class IDCardReaderTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * A singleton shared by all tests, so each session has to end before the next test starts one.
     */
    private final IDCardReader reader = IDCardReader.getInstance();

    @Before
    public void setUp() {
        System.setProperty("serial.root", dir.getRoot().getPath());
        com.zkteco.android.biometric.module.idcard.IDCardReader.setSamId(IDCardReaderExample.SAM);
    }

    @After
    public void tearDown() throws Exception {
        com.zkteco.android.biometric.module.idcard.IDCardReader.putCard(null);
        System.clearProperty("serial.root");
        // samId is private, so reflection is the only way to reset it.
        Field samId = RCardConfig.class.getDeclaredField("samId");
        samId.setAccessible(true);
        samId.set(null, "");
    }

    /** One read that ends by itself; waits for its last call and for its thread to end. */
    private IDCardReaderExample.Calls readOnce(String last) throws InterruptedException {
        IDCardReaderExample.Calls calls = new IDCardReaderExample.Calls();
        reader.startReadCard(false, false, false, calls);
        calls.await(last);
        // The last callback can arrive before the read thread ends, and the pause keeps the next
        // session from overlapping it.
        Thread.sleep(100);
        return calls;
    }

    @Test
    public void chipActivationOnA6225BoardFailsAndTheSdkReadsOn() throws Exception {
        // On this board the chip activation fails, as asserted below, yet the SDK still reports
        // its SAM id and reads the card.
        ShadowBuild.setSystemOnChipModel("SM6225");
        com.zkteco.android.biometric.module.idcard.IDCardReader.putCard(new IDCardInfo("李四", "110101198001010011"));
        IDCardReaderExample.Calls calls = readOnce("onSuccess");
        assertFalse(reader.getActivationStatus());
        assertFalse(RCardConfig.status);
        assertEquals("", RCardConfig.getSamID());
        assertEquals("[onSamId " + IDCardReaderExample.SAM + ", onSuccess 1 李四 110101198001010011]", calls.list.toString());
    }

    @Test
    public void aReaderFaultOrNoCardReportsOnError() throws Exception {
        // This board fails at device set-up, before any SAM id is reported.
        ShadowBuild.setSystemOnChipModel("QCM2150");
        assertEquals("[onError 设备初始化失败]", readOnce("onError").list.toString());
        ShadowBuild.setSystemOnChipModel("SM2290");
        // On this board the SAM id comes first; with no card laid the read then reports failure,
        // and the same holds with release 8.1.0.
        assertEquals("[onSamId " + IDCardReaderExample.SAM + ", onError 读卡失败: no card]", readOnce("onError").list.toString());
        ShadowBuild.setVersionRelease("8.1.0");
        assertEquals("[onSamId " + IDCardReaderExample.SAM + ", onError 读卡失败: no card]", readOnce("onError").list.toString());
    }

    @Test
    public void theChipsSamReplyInTwoPiecesIsReadWhole() throws Exception {
        // Bytes 10, 12 and 14 form the expected id "05156". copyOf(reply, 10) writes only bytes 0
        // to 9, so the id can only be right if the second piece is read too.
        File in = new File(dir.getRoot(), "ttyHS0.in");
        byte[] reply = new byte[27];
        reply[10] = 5;
        reply[12] = 1;
        reply[14] = 56;
        Files.write(in.toPath(), Arrays.copyOf(reply, 10));
        Executors.newSingleThreadExecutor().submit(() -> {
            // Waits until the reader has consumed the first piece, which empties the file, before
            // writing the remaining 17 bytes.
            while (in.length() > 0) {
                Thread.sleep(1);
            }
            // Writes under the SerialPort class lock, the lock the last test also takes to hold
            // serial access back, so the write does not interleave with a port access.
            synchronized (android.serialport.SerialPort.class) {
                return Files.write(in.toPath(), Arrays.copyOfRange(reply, 10, 27));
            }
        });
        // setConfg reads the SAM reply from the port; getSamID then returns what it assembled.
        RCardConfig.setConfg("/dev/ttyHS0");
        assertEquals("05156", RCardConfig.getSamID());
    }

    @Test
    public void aSessionStartedRightAfterAStopIsNotEndedByTheOldOne() throws Exception {
        // On this board the single read's chip set-up runs and needs the serial port.
        ShadowBuild.setSystemOnChipModel("SM6225");
        IDCardReaderExample.Calls calls = new IDCardReaderExample.Calls();
        // The single read's chip set-up waits on the serial port until both calls are made.
        synchronized (android.serialport.SerialPort.class) {
            // The first session blocks on the held lock. The 1000 ms sleep lets it reach that
            // point, so the stop and the new looping session both happen while it is still stuck.
            reader.startReadCard(false, false, false, new IDCardReaderExample.Calls());
            Thread.sleep(1000);
            reader.stopReadCard();
            reader.startReadCard(true, false, false, calls);
        }
        // Once the lock is released, the old session finishes during this wait; the new session
        // must still be running to read the card laid afterwards.
        Thread.sleep(2500);
        com.zkteco.android.biometric.module.idcard.IDCardReader.putCard(new IDCardInfo("李四", "110101198001010011"));
        calls.await("onSuccess");
        // Stops the loop so the singleton is idle for the next test.
        reader.stopReadCard();
    }
}
