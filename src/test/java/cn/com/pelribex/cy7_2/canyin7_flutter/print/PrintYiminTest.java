/*
 * Adapts the shared PrintJobs checks to the iMin printer: it builds the expected attribute
 * strings, exposes PrinterHelper's static list of printed lines, pulls QR payloads from that list,
 * and switches the printer's status to raise a fault.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print;

import cn.com.pelribex.devices.print.base.FontSize;

import com.imin.printer.PrinterHelper;

import java.util.ArrayList;
import java.util.List;

/** The iMin printer (PrinterYiMin), flavor yimin. */
public class PrintYiminTest extends PrintJobs {
    @Override
    String attrs(FontSize size, boolean bold, boolean center) {
        // Font points: extraBig is 48, big is 36, and any other size is 23.
        int points = size == FontSize.extraBig ? 48 : size == FontSize.big ? 36 : 23;
        return "size=" + points + " bold=" + bold + " align=" + (center ? 1 : 0);
    }

    @Override
    List<String> record() {
        return PrinterHelper.printed;
    }

    @Override
    List<String> qrs() {
        List<String> texts = new ArrayList<>();
        for (String line : PrinterHelper.printed) {
            // Only centred size-350 QR lines count, and substring(21) drops exactly that prefix.
            if (line.startsWith("qr size=350 align=1: ")) {
                texts.add(line.substring(21));
            }
        }
        return texts;
    }

    @Override
    String fault(boolean on) {
        PrinterHelper.setStatus(on ? 4 : 0);
        return "打印头温度过高";
    }
}
