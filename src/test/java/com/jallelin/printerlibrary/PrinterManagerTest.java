package com.jallelin.printerlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.serialport.SerialPrinter;

import com.jallelin.printerlibrary.common.BitmapUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of PrinterManager, ESC and PrinterPort on the serial stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrinterManagerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private SerialPrinter printer;
    private final PrinterManager manager = PrinterManager.getInstance();

    @Before
    public void open() {
        System.setProperty("serial.root", dir.getRoot().getPath());
        printer = new SerialPrinter(dir.getRoot(), "ttyHS1");
        manager.openPort("/dev/ttyHS1", 115200);
    }

    @After
    public void close() throws Exception {
        manager.closePort();
        printer.close();
        System.clearProperty("serial.root");
    }

    /** Runs one bill with the printer's reply (or none) and returns [code, id]. */
    private List<Integer> bill(String text, byte[] reply, int timeout) throws Exception {
        if (reply != null) {
            printer.send(reply);
        }
        List<Integer> status = new ArrayList<>();
        ESC.getInstance().billPrinter(new IPrinterCall() {
            @Override
            public int onInput() {
                manager.PrintChars(text);
                return 0x01020304;
            }

            @Override
            public void onPrintStatus(int code, int id, String message) {
                status.add(code);
                status.add(id);
            }
        }, timeout);
        return status;
    }

    @Test
    public void billIsSentInOneFrameAndTheReplyGivesItsResult() throws Exception {
        assertEquals(Arrays.asList(0, 0x01020304), bill("A", new byte[]{0x1d, 0x42, 0x45, 0, 0, 0, 0}, 1000));
        assertArrayEquals(new byte[]{0x1d, 0x23, 0x53, 1, 2, 3, 4, 'A'}, printer.written());
        assertEquals(Arrays.asList(-3, 0), bill("B", new byte[]{0x14, 0x00, 0x0c, 0x0f}, 1000));
        assertEquals(Arrays.asList(-4, 0), bill("C", new byte[]{0x1d, 0x42, 0x00, 0x00}, 1000));
        assertEquals(Arrays.asList(-2, 0x01020304), bill("D", null, 50));
        int sent = printer.written().length;
        assertEquals(Arrays.asList(-1, 0x01020304), bill("", null, 50));
        // A blanked command is cut to its empty array: nothing is sent.
        assertEquals(0, manager.OpenBlackSearch());
        assertEquals(sent, printer.written().length);
    }

    @Test
    public void upcaGetsItsCheckDigitAndBadCodesAreRefused() throws Exception {
        assertEquals(-1, manager.printUPCA("0360002914"));
        assertEquals(-1, manager.printUPCA("0360002914x"));
        assertEquals(-1, ESC.getInstance().UPCE_auto("2100000"));
        assertEquals(0, printer.written().length);
        manager.printUPCA("03600029145");
        assertArrayEquals("\u001dk\u0000036000291452\u0000".getBytes(), printer.written());
    }

    @Test
    public void statusAndSettingRepliesAreDecoded() throws Exception {
        assertNull(manager.getStatus());
        printer.send(0x00, 0x40, 0x00);
        HashMap<String, Boolean> status = manager.getStatus();
        assertEquals(true, status.get("overheating"));
        assertEquals(false, status.get("lackOfPaper"));
        printer.send("speed: fast".getBytes());
        assertEquals(-1, manager.getSpeed());
        printer.send("level: 7".getBytes());
        assertEquals(7, manager.getConcentrationLevel());
    }

    @Test
    public void bitmapGoesOutAsOneBitRasterMostSignificantBitFirst() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(9, 1, Color.BLACK);
        assertEquals(0, manager.PrintBitmap(bitmap));
        assertArrayEquals(new byte[]{0x1d, 0x76, 0x30, 0x30, 2, 0, 2, 0, (byte) 0x80, 0, 0, 0x40}, printer.written());
        bitmap.eraseColor(Color.TRANSPARENT);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(9, 1, Color.BLACK);
        assertArrayEquals(new byte[]{(byte) 0x80, 0, 0, 0x40}, BitmapUtils.getPrintImg(bitmap, 2));
    }

    @Test
    public void firmwareUpdateFailsWhenThePrinterNeverReportsANewVersion() throws Exception {
        File folder = dir.newFolder("Update");
        Files.write(new File(folder, "printer.bin").toPath(), new byte[]{1, 2, 3});
        printer.answer(new byte[]{0x1d, 0x49, 0x41}, "start".getBytes());
        assertEquals(-1, (int) Executors.newSingleThreadExecutor().submit(() -> manager.update(folder.getPath())).get(60, TimeUnit.SECONDS));
    }
}
