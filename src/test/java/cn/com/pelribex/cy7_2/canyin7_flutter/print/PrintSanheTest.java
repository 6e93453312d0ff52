/*
 * Runs the shared print tests against the SanHe printer's PrintUtilsNew record. This printer
 * prints no QR codes, so any line that is not text counts as an unexpected QR.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print;

import cn.com.pelribex.devices.print.base.FontSize;
import cn.com.pelribex.devices.print.sanhe.PrintUtilsNew;

import java.util.ArrayList;
import java.util.List;

/** The SanHe printer (PrinterSanHe), flavor sanhe: it prints no QR codes. */
public class PrintSanheTest extends PrintJobs {
    @Override
    String attrs(FontSize size, boolean bold, boolean center) {
        // big and extraBig both record size 2 and the rest size 1. Boldness is not recorded, so
        // title checks here test only size and alignment.
        return "size=" + (size == FontSize.big || size == FontSize.extraBig ? 2 : 1) + " align=" + (center ? 1 : 0);
    }

    @Override
    List<String> record() {
        return PrintUtilsNew.printed;
    }

    @Override
    List<String> qrs() {
        List<String> texts = new ArrayList<>();
        for (String line : PrintUtilsNew.printed) {
            if (!line.startsWith("text ")) {
                texts.add(line);
            }
        }
        return texts;
    }

    @Override
    boolean printsQr() {
        return false;
    }

    @Override
    String fault(boolean on) {
        PrintUtilsNew.setPaperOut(on);
        return "打印机缺纸";
    }
}
