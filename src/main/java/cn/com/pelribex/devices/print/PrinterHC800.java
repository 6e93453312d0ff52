/*
 * Prints receipts through a PrinterUtils singleton, which is initialised in the constructor and
 * destroyed in unRegister. print first reads the device status and stops on overheating, lack of
 * paper or a missing status. It then turns each item into library calls, feeds paper and calls
 * printOk. Failures go to printError, or to notSupport when anything throws.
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
import cn.com.pelribex.devices.print.hc800.PrinterUtils;

import com.jallelin.printerlibrary.ESC;
import com.jallelin.printerlibrary.PrinterManager;
import com.jallelin.printerlibrary.common.Printer_Params;

import java.util.Collection;
import java.util.HashMap;

public class PrinterHC800 extends TcslPrinter {

    public PrinterHC800(Context context) {
        super(context);
        PrinterUtils.getInstance().init();
    }

    @Override
    public void unRegister() {
        super.unRegister();
        PrinterUtils.getInstance().destroy();
    }

    @Override
    public void print(Collection<BasePrintItem> data) {
        HashMap<String, Boolean> hashMap = PrinterManager.getInstance().getStatus();
        if (hashMap != null  ) {
            boolean temperature = hashMap.get("overheating");
            boolean paperSituation = hashMap.get("lackOfPaper");
            Log.d(TAG, "打印机温度：" + (temperature ? "过热" : "正常") + "  打印纸状态：" + (paperSituation ? "缺纸" : "正常"));
            // Overheating is tested first, so when both conditions hold only the overheating error
            // is reported.
            if (temperature) {
                printError("打印机温度过热");
                return;
            } else if (paperSituation) {
                printError("打印机缺纸");
                return;
            }
        } else {
            printError("获取状态失败");
            return;
        }

        PrinterManager printManager = PrinterUtils.getManager();
        try {
            // Feeds one line before the first item.
            printManager.PrintLines(1);
            for (BasePrintItem bp : data) {
                if (bp instanceof TextPrintBean) {
                    TextPrintBean item = (TextPrintBean) bp;
                    // Each item resets the printer, so size, layout and bold apply only to that
                    // item.
                    printManager.PrintInit();
                    printManager.PrintFontMagnify(setTextSize(item.getSize()));
                    printManager.PrintSetLayout(setTextCenter(item.isCenter()));
                    if (item.isBold()) {
                        // Bold goes through the ESC singleton, not through printManager.
                        ESC.getInstance().setBold(1);
                    } else {
                        ESC.getInstance().setBold(0);
                    }
                    printManager.PrintChars(item.getLeft());
                } else if (bp instanceof QRPrintBean) {
                    QRPrintBean item = (QRPrintBean) bp;
                    printManager.PrintInit();
                    printManager.PrintSetLayout(setGravity(item.getGravity()));
                    printManager.PrintQRPixel(8);
                    printManager.PrintQRWidth(4);
                    // The size and width settings above are fixed for every QR code. Alignment
                    // comes from the item's gravity.
                    printManager.PrintQR(item.getText());
                } else if (bp instanceof BarPrintBean) {
                    BarPrintBean item = (BarPrintBean) bp;
                    printManager.PrintInit();
                    // Barcodes get no layout call after the reset, so they print with whatever
                    // alignment PrintInit restores.
                    printManager.PrintCode128(item.getContent());
                } else {
                    // An unknown item type stops the job. Items already sent stay printed, and no
                    // final feed or printOk follows.
                    printError("不支持非文本形式的格式打印");
                    return;
                }
            }
            printManager.PrintLines(4);
            printOk();
        } catch (Exception e) {
            Log.i(TAG, "print: " + e.getMessage());
            e.printStackTrace();
            notSupport();
        }

    }

    /**
     * big doubles only the height, while extraBig doubles height and width. A null size throws in
     * the switch, and print's catch reports it as notSupport.
     */
    private Printer_Params.TEXT_ENLARGE setTextSize(FontSize size) {
        switch (size) {
            case big: {
                return Printer_Params.TEXT_ENLARGE.HEIGHT_DOUBLE;
            }
            case normal: {
                return Printer_Params.TEXT_ENLARGE.NORMAL;
            }
            case extraBig: {
                return Printer_Params.TEXT_ENLARGE.HEIGHT_WIDTH_DOUBLE;
            }
            default: {
                return Printer_Params.TEXT_ENLARGE.NORMAL;
            }
        }
    }

    /**
     * A null flag fails on unboxing. Otherwise centred text is centred and everything else is
     * left-aligned.
     */
    private Printer_Params.ALIGN setTextCenter(Boolean isCenter) {
        if (isCenter) {
            return Printer_Params.ALIGN.CENTER;
        } else {
            return Printer_Params.ALIGN.LEFT;
        }
    }

    /**
     * Maps the three alignments directly, and any other value falls back to LEFT.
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
     * Asks the PrinterManager singleton for paper status. It is separate from the getStatus check
     * that print performs.
     */
    Boolean checkPaper(){
        return PrinterManager.getInstance().checkPaper();
    }
}
