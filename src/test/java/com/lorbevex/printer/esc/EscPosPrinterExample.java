/*
 * Prints a receipt through the EscPosPrinter singleton to the file-backed serial port and checks
 * the bill result. The board model picks the port, and serial.root sets the folder that holds the
 * port's files. SerialPrinter registers replies for given commands, and the printer's status query
 * and billPrint read those replies back. The calls run in order: open, then formatting and
 * printing, then the status and bill queries, then close. At the end, the bytes actually written
 * are read back and their GBK text is printed.
 */
package com.lorbevex.printer.esc;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.serialport.SerialPrinter;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * Example of the ESC/POS printer library: EscPosPrinter on a 6225 board's printer port
 * (serial/ttyHS1.out), with a printer that answers the status query and the bill.
 */
@RunWith(RobolectricTestRunner.class)
public class EscPosPrinterExample {
    @Test
    public void printsAReceiptAndQueriesThePrinter() throws Exception {
        // A fresh temporary directory keeps the .in and .out files of earlier runs out of this
        // one.
        File root = Files.createTempDirectory("serial").toFile();
        System.setProperty("serial.root", root.getPath());
        ShadowBuild.setSystemOnChipModel("SM6225");
        // The bill bytes are built first, because the same array is the command that the device
        // answers below and the job that billPrint sends.
        byte[] bill = EscPosCommands.text("账单 8801\n", Charset.forName("GBK"));
        EscPosPrinter printer = EscPosPrinter.getInstance();
        try (SerialPrinter device = new SerialPrinter(root, "ttyHS1")) {
            // In the bill reply, the last two bytes 0x22 0x61 are 8801 big-endian (0x22·256 + 0x61
            // = 8704 + 97), the id passed to billPrint, just as 0x01 0x2c gives 300 in
            // EscPosPrinterTest.
            device.answer(EscPosCommands.realtimeStatus(4), new byte[]{0x12})
                    .answer(bill, new byte[]{0x1d, 0x42, 0x45, 0, 0, 0x22, 0x61});
            // Only open's result is printed; the steps that follow don't depend on it.
            System.out.println("open: " + printer.open());
            printer.init();
            printer.setAlign(EscPosCommands.Align.CENTER);
            printer.setBold(true);
            printer.setFontSize(2, 2);
            printer.printText("测试餐厅\n");
            printer.setFontSize(1, 1);
            printer.printText("宫保鸡丁   1   38.00\n");
            printer.feedLines(2);
            Bitmap logo = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
            logo.eraseColor(Color.BLACK);
            printer.printBitmap(logo);
            printer.cutPartial();
            EscPosStatus paper = printer.queryPaperStatusParsed();
            System.out.println("paper status 0x" + Integer.toHexString(paper.getRaw()) + ", paper out: " + paper.isPaperOut());
            printer.setPrintSpeed(3);
            printer.setPrintConcentration(5);
            // These queries' commands are blanked: nothing is sent and the printer has nothing to answer.
            System.out.println("speed reply bytes: " + printer.queryPrintSpeed(new byte[16]));
            System.out.println("hardware version: '" + printer.queryHardwareVersion() + "'");
            System.out.println("black label: " + printer.isBlackLabelEnabled());
            // billPrint waits up to 2000 ms for the printer's answer to the bill; code 0 means
            // that the answer came back whole.
            EscPosPrinter.BillPrintResult result = printer.billPrint(Collections.singletonList(bill), 8801, 2000);
            System.out.println("bill " + result.id + ": code " + result.code + " " + result.message);
            assertEquals(0, result.code);
            printer.close();
            // This is everything written to ttyHS1.out during the run, read after close.
            byte[] sent = device.written();
            // The regex keeps only Han characters, digits, dots and spaces, so the receipt and
            // bill text show up without the command bytes.
            System.out.println("sent " + sent.length + " bytes, GBK text: " + new String(sent, Charset.forName("GBK")).replaceAll("[^\\p{IsHan}\\d. ]", ""));
        } finally {
            System.clearProperty("serial.root");
        }
    }
}
