/*
 * Runs the shared print tests against PrinterShanDe, reading its static printed list. QR codes are
 * the lines with a fixed height and gravity prefix, and the fault is paper out.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print;

import cn.com.pelribex.devices.print.PrinterShanDe;
import cn.com.pelribex.devices.print.base.FontSize;

import java.util.ArrayList;
import java.util.List;

/** The LKL terminal's printer (PrinterShanDe), flavor lkl. */
public class PrintLklTest extends PrintJobs {
    @Override
    String attrs(FontSize size, boolean bold, boolean center) {
        return "size=" + size + " bold=" + bold + " center=" + center;
    }

    @Override
    List<String> record() {
        return PrinterShanDe.printed;
    }

    @Override
    List<String> qrs() {
        List<String> texts = new ArrayList<>();
        for (String line : PrinterShanDe.printed) {
            if (line.startsWith("qr height=350 gravity=center: ")) {
                // 30 is the length of the prefix checked above, so only the QR text is kept.
                texts.add(line.substring(30));
            }
        }
        return texts;
    }

    @Override
    String fault(boolean on) {
        PrinterShanDe.setPaperOut(on);
        return "打印机缺纸";
    }
}
