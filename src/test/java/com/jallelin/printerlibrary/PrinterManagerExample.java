/*
 * Prints a receipt through PrinterManager and a bill through ESC under Robolectric, printing
 * results rather than asserting most of them. The serial port is backed by files in a temporary
 * directory named by the serial.root property. Each query reads the bytes queued with printer.send
 * just before it, so every send must come before its matching get call. printer.written returns
 * everything sent, and the property is cleared in finally so later tests don't inherit it.
 */
package com.jallelin.printerlibrary;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.serialport.SerialPrinter;

import com.jallelin.printerlibrary.common.ByteUtils;
import com.jallelin.printerlibrary.common.Printer_Params;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * Example of the HC800 printer library: PrinterManager and ESC on the serial stand-in. The printer's
 * answers are put in serial/ttyHS1.in before each query; what is sent is in serial/ttyHS1.out.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterManagerExample {
    @Test
    public void printsAReceiptAndQueriesThePrinter() throws Exception {
        // serial.root must be set before the port files are created and opened.
        File root = Files.createTempDirectory("serial").toFile();
        System.setProperty("serial.root", root.getPath());
        ShadowBuild.setSystemOnChipModel("SM6225");
        // try-with-resources closes the SerialPrinter even when a step throws.
        try (SerialPrinter printer = new SerialPrinter(root, "ttyHS1")) {
            PrinterManager manager = PrinterManager.getInstance();
            // powerOn and openPort results are printed, not checked; the printing below goes
            // through the port opened here.
            System.out.println("power on: " + manager.powerOn() + ", port open: " + manager.openPort("/dev/ttyHS1", 115200));
            manager.PrintInit();
            // Alignment and magnification are set before the title, and magnification is reset
            // after it, so only the title line is enlarged.
            manager.PrintSetLayout(Printer_Params.ALIGN.CENTER);
            manager.PrintFontMagnify(Printer_Params.TEXT_ENLARGE.HEIGHT_WIDTH_DOUBLE);
            manager.PrintChars("测试餐厅\n");
            manager.PrintFontMagnify(Printer_Params.TEXT_ENLARGE.NORMAL);
            // The QR module size is set before the QR code that uses it.
            manager.PrintQRPixel(8);
            manager.PrintQR("https://invoice.test/8801");
            manager.PrintCode128("8801");
            // Eleven digits are given and the library adds the check digit, 2 for this code.
            System.out.println("UPC-A 03600029145: " + manager.printUPCA("03600029145"));
            // A 16-pixel-wide bitmap packs into 2 bytes per row, so 4 black rows give 8 raster
            // bytes with every bit set.
            Bitmap logo = Bitmap.createBitmap(16, 4, Bitmap.Config.ARGB_8888);
            logo.eraseColor(Color.BLACK);
            System.out.println("bitmap: " + manager.PrintBitmap(logo));
            manager.PrintLines(4);

            // The printer's reply is queued before getStatus reads it.
            printer.send(0x00, 0x00, 0x00);
            System.out.println("status: " + manager.getStatus());
            printer.send(0x0C);
            System.out.println("paper out: " + manager.checkPaper());
            printer.send('V', '2', '.', '1');
            System.out.println("version: " + manager.getVersion());
            // setSpeed only sends the setting; the text reply "speed: 3" is queued for getSpeed to
            // parse, and the same pattern follows for concentration.
            manager.setSpeed(3);
            printer.send("speed: 3".getBytes());
            System.out.println("speed: " + manager.getSpeed());
            manager.printConcentration(5);
            printer.send("level: 5".getBytes());
            System.out.println("concentration: " + manager.getConcentrationLevel());
            System.out.println("black label on (blank command, sends nothing): " + manager.OpenBlackSearch());

            // The bill's result reply is queued before billPrinter starts, so it is waiting when
            // the bill is sent. onPrintStatus asserts code 0.
            printer.send(0x1d, 0x42, 0x45, 0, 0, 0x22, 0x61);
            // onInput writes the bill text and returns 8801 as the bill's id, which comes back as
            // id in onPrintStatus.
            ESC.getInstance().billPrinter(new IPrinterCall() {
                @Override
                public int onInput() {
                    manager.PrintChars("账单 8801\n");
                    return 8801;
                }

                @Override
                public void onPrintStatus(int code, int id, String message) {
                    System.out.println("bill " + id + ": code " + code);
                    assertEquals(0, code);
                }
            });
            manager.closePort();
            manager.powerOff();
            // Holds every byte sent since the printer was created, including the queries'
            // commands.
            byte[] sent = printer.written();
            System.out.println("sent " + sent.length + " bytes: " + ByteUtils.Bytes2HexString(sent, 64) + "...");
        } finally {
            System.clearProperty("serial.root");
        }
    }
}
