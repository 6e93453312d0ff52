/*
 * Drives an ESC/POS printer through the EscPosPrinter singleton. init opens it, logs its hardware
 * version, label mode and paper status, and tells it to clear buffered data when paper runs out. A
 * paper-out state at startup is only logged. print refuses to start without paper, then
 * re-initialises the printer for each item and sends command bytes before that item's content.
 * unRegister closes the printer.
 */
package cn.com.pelribex.devices.print;

import android.content.Context;
import android.util.Log;

import cn.com.pelribex.devices.print.base.FontAlign;
import cn.com.pelribex.devices.print.base.FontSize;
import cn.com.pelribex.devices.print.bean.BarPrintBean;
import cn.com.pelribex.devices.print.bean.BasePrintItem;
import cn.com.pelribex.devices.print.bean.QRPrintBean;
import cn.com.pelribex.devices.print.bean.TextPrintBean;

import com.lorbevex.printer.esc.EscPosCommands;
import com.lorbevex.printer.esc.EscPosPrinter;
import com.lorbevex.printer.esc.EscPosStatus;
import com.jallelin.printerlibrary.PrinterManager;
import com.jallelin.printerlibrary.common.Printer_Params;

import java.nio.charset.StandardCharsets;
import java.util.Collection;

public class PrinterR860S extends TcslPrinter {

    /**
     * Assigned in init, which the constructor calls, and closed in unRegister.
     */
    EscPosPrinter printer;

    public PrinterR860S(Context context) {
        super(context);
        init();
    }

    void init() {
        printer = EscPosPrinter.getInstance();
        // Opened before any query, since every later call in init talks to the device.
        printer.open();
        String hardwareVersion = printer.queryHardwareVersion();
        Log.d(TAG, "init: 固件版本 " + hardwareVersion);
        // 当打印机缺纸时，是否清空缓冲区的打印数据，true：是，false：否
        printer.setPaperOutClear(true);
        // 查询是否为标签纸打印模式
        Boolean blackLabelEnabled = printer.isBlackLabelEnabled();
        Log.d(TAG, "init: 是否标签纸打印模式 " + blackLabelEnabled);
        // 查询纸卷状态
        EscPosStatus status = printer.queryPaperStatusParsed();
        Log.d(TAG, "init: 缺纸状态" + status);
        // Only logged. Construction continues, and print checks paper again before every job.
        if (status != null && status.isPaperOut()) {
            Log.d(TAG, "init: 缺纸");
        }
    }

    @Override
    public void unRegister() {
        super.unRegister();
        printer.close();
    }


    @Override
    public void print(Collection<BasePrintItem> data) {
        // A failed status query counts as out of paper, so print is refused rather than attempted.
        if (isOutPaper()) {
            printError("打印机缺纸");
            return;
        }
        try {
            for (BasePrintItem bp : data) {
                if (bp instanceof TextPrintBean) {
                    TextPrintBean item = (TextPrintBean) bp;
                    // 初始化打印机校准打印位置
                    printer.init();
                    // Size and alignment go out as raw command bytes after the reset and before
                    // the text, so they apply to this item only.
                    printer.send(setTextSize(item.getSize()));
                    printer.send(setTextCenter(item.isCenter()));
                    if (item.isBold()) {
                        // Bold is sent for both states. Otherwise a bold setting from an earlier
                        // command could carry over.
                        printer.send(EscPosCommands.setBold(true));
                    } else {
                        printer.send(EscPosCommands.setBold(false));
                    }
                    printer.printText(item.getLeft());
                } else if (bp instanceof QRPrintBean) {
                    QRPrintBean item = (QRPrintBean) bp;
                    // 初始化打印机校准打印位置
                    printer.init();
                    // 居中对齐模式
                    printer.setAlign(EscPosCommands.Align.CENTER);
                    // 设置二维码模式为模式2
                    printer.send(EscPosCommands.qrModel(EscPosCommands.QrModel.MODEL_2));
                    // 二维码尺寸
                    printer.send(EscPosCommands.qrSize(6));
                    // 发送二维码纠错等级 L：7%，M：15%，Q：25%，H：30%
                    printer.send(EscPosCommands.qrErrorCorrection(EscPosCommands.QrErrorCorrection.M));

                    // 存储二维码数据并打印
                    printer.send(EscPosCommands.qrStore(textBytes(item.getText())));
                    // Prints the data stored by qrStore just before, so the two sends must stay in
                    // this order.
                    printer.send(EscPosCommands.qrPrint());
                    printer.feedLines(2);
                } else if (bp instanceof BarPrintBean) {
                    BarPrintBean item = (BarPrintBean) bp;
                    // 初始化打印机校准打印位置
                    printer.init();
                    // 居中对齐模式
                    printer.setAlign(EscPosCommands.Align.CENTER);
                    // 设置条形码高度
                    printer.send(EscPosCommands.setBarcodeHeight(60));
                    // 条形码模块宽度
                    printer.send(EscPosCommands.setBarcodeWidth(3));
                    // 设置条形码文本打印位置
                    printer.send(EscPosCommands.setHriPosition(EscPosCommands.HriPosition.BELOW));
                    // 发送条形码数据，打印条形码
                    printer.send(EscPosCommands.barcode(EscPosCommands.BarcodeType.CODE128, textBytes(item.getContent())));
                    printer.feedLines(2);
                } else {
                    // An unknown item type stops the job with no final feed and no printOk. Items
                    // already sent stay printed.
                    printError("不支持非文本形式的格式打印");
                    return;
                }
            }
            // Feeds four lines after the last item. printOk is called only after every item was
            // sent without an exception.
            printer.feedLines(4);
            printOk();
        } catch (Exception e) {
            // Any exception while sending is reported as notSupport.
            Log.i(TAG, "print: " + e.getMessage());
            e.printStackTrace();
            notSupport();
        }
    }

    boolean isOutPaper(){

        // Returns true both when no status could be read and when the printer reports paper out.
        EscPosStatus status = EscPosPrinter.getInstance().queryPaperStatusParsed();
        if (status == null || status.isPaperOut()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Encodes text as UTF-8, so "AB12" gives 4 bytes and a single CJK character gives 3. Null
     * gives an empty array.
     */
    private static byte[] textBytes(String text) {
        if (text == null) {
            return new byte[]{};
        } else {
            return text.getBytes(StandardCharsets.UTF_8);
        }
    }

    /**
     * big and extraBig both send setFontSize(2, 2), so the two sizes look the same on this
     * printer. A null size throws in the switch and is caught by print.
     */
    private byte[] setTextSize(FontSize size) {
        switch (size) {
            case big: {
                return EscPosCommands.setFontSize(2, 2);
            }
            case normal: {
                return EscPosCommands.setFontSize(1, 1);
            }
            case extraBig: {
                return EscPosCommands.setFontSize(2, 2);
            }
            default: {
                return EscPosCommands.setFontSize(1, 1);
            }
        }
    }

    /**
     * Centred text gets CENTER, and everything else gets LEFT. A null flag fails on unboxing.
     */
    private byte[] setTextCenter(Boolean isCenter) {
        if (isCenter) {
            return EscPosCommands.setAlign(EscPosCommands.Align.CENTER);
        } else {
            return EscPosCommands.setAlign(EscPosCommands.Align.LEFT);
        }
    }

    /**
     * Returns the other printer library's alignment type. Any unlisted value maps to LEFT.
     */
    private Printer_Params.ALIGN setGravity(FontAlign gravity) {
        switch (gravity) {
            case left: {
                return Printer_Params.ALIGN.LEFT;
            }
            case center: {
                return Printer_Params.ALIGN.CENTER;
            }
            case right: {
                return Printer_Params.ALIGN.RIGHT;
            }
            default: {
                return Printer_Params.ALIGN.LEFT;
            }
        }
    }


    /**
     * Checks paper through the PrinterManager singleton of the other printer library, not through
     * EscPosPrinter.
     */
    Boolean checkPaper() {
        return PrinterManager.getInstance().checkPaper();
    }
}
