/*
 * Prints through the PrinterHelper singleton, whose service is set up in the constructor and
 * released in unRegister. print checks the printer status, opens a buffer, feeds paper, and queues
 * text and QR items, skipping other types. It then feeds again, cuts, commits the buffer with a
 * callback, and leaves buffer mode. In the callback, onPrintResult code 0 reports printOk, while
 * code 1 or a raised exception reads the printer status and reports printError. Text items are
 * printed either as plain text or as rendered bitmaps, depending on size, alignment and content.
 */
package cn.com.pelribex.devices.print;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import cn.com.pelribex.devices.print.bean.BasePrintItem;
import cn.com.pelribex.devices.print.bean.QRPrintBean;
import cn.com.pelribex.devices.print.bean.TextPrintBean;

import com.imin.printer.INeoPrinterCallback;
import com.imin.printer.INeoPrinterService;
import com.imin.printer.PrinterHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 盈诺 翼码
 */
public class PrinterYiMin extends TcslPrinter {
    private static INeoPrinterService iNeoPrinterService;

    public PrinterYiMin(Context mContext) {
        super(mContext);
        init();
    }

    /**
     * Initialises the printer service first and then the printer for this app's package name.
     */
    public void init() {
        PrinterHelper.getInstance().initPrinterService(mContext);
        PrinterHelper.getInstance().initPrinter(mContext.getPackageName(), null);

    }

    @Override
    protected void print(Collection<BasePrintItem> beans) {
        // The check only reports errors and does not stop the job, so commands are still queued
        // after a bad status.
        checkPrintStatus();
        // Commands after this call collect in the buffer until commitPrinterBuffer sends them.
        // exitPrinterBuffer then ends buffer mode, so the three calls must stay in this order.
        PrinterHelper.getInstance().enterPrinterBuffer(true);
        PrinterHelper.getInstance().printAndFeedPaper(30);
        PrinterHelper.getInstance().setFontChineseMode(0);
        // Only the queuing and commit steps are inside this try. An exception from the status
        // check or buffer setup above escapes print, and RxJava's create turns it into the
        // Observable's error.
        try {
            for (BasePrintItem bean : beans) {
                if (bean instanceof TextPrintBean) {
                    printText((TextPrintBean) bean);
                } else if (bean instanceof QRPrintBean) {
                    printQR((QRPrintBean) bean);
                }
            }
            PrinterHelper.getInstance().printAndFeedPaper(20);
            PrinterHelper.getInstance().partialCut();
            PrinterHelper.getInstance().commitPrinterBuffer(new INeoPrinterCallback() {
                @Override
                public void onRunResult(boolean isSuccess) throws RemoteException {
                    Log.e("onRunResult", isSuccess + "");
                }

                @Override
                public void onReturnString(String value) throws RemoteException {
                    Log.e("onReturnString", value);
                }

                @Override
                public void onRaiseException(int code, String msg) throws RemoteException {
                    getPrinterStatus(msg);
                }

                @Override
                public void onPrintResult(int code, String msg) throws RemoteException {
                    Log.e("onPrintResult", code + msg);
                    // Codes other than 0 and 1 are only logged and leave the Observable without a
                    // result.
                    if (code == 0) {
                        printOk();
                    } else if (code == 1) {
                        getPrinterStatus(msg);
                    }

                }
            });
            PrinterHelper.getInstance().exitPrinterBuffer(true);
        } catch (Exception e) {
            notSupport();
        }

    }

    /**
     * 翼码打印文本
     *
     * @param bean
     */
    private void printText(TextPrintBean bean) {
        // A null text is skipped without an error.
        if (bean.getLeft() == null) {
            return;
        }
        // 1 when extraBig or big was chosen and 0 otherwise. Only 0 allows the plain-text path
        // below.
        int size = 0;

        if (bean.isBold()) {
            //font 加粗 设置0等于不加粗 1:分别加粗 2：全部加粗
            PrinterHelper.getInstance().setTextBitmapStyle(1);       //1：分别加粗 2：全部加粗
        } else {
            PrinterHelper.getInstance().setTextBitmapStyle(0);
        }
        //font 加粗 设置0等于不加粗 1加粗
        PrinterHelper.getInstance().setFontBold(bean.isBold());
        //文字大小
        switch (bean.getSize()) {
            case extraBig:
                PrinterHelper.getInstance().setTextBitmapSize(48); //设置打印文字的字体大小

                PrinterHelper.getInstance().setFontMultiple(1, 1); //调用setFontMultiple时都需调用打印文字接口
                size = 1;
                break;
            case big:
                PrinterHelper.getInstance().setFontMultiple(1, 1);
                PrinterHelper.getInstance().setTextBitmapSize(36);
                size = 1;
                break;
            // big34 and every size without its own case share this default of 23 with no font
            // multiple.
            case big34:
            default:
                PrinterHelper.getInstance().setFontMultiple(0, 0);
                PrinterHelper.getInstance().setTextBitmapSize(23);
                size = 0;
                break;
        }
        // Centered text is always rendered as a bitmap with alignment 1, after punctuation
        // conversion.
        if (bean.isCenter()) {
            PrinterHelper.getInstance().printTextBitmapWithAli(convertToEnglishPunctuation(bean.getLeft()), 1, null);
        } else {
            // Small text goes through plain printText when isAllHyphens is true or
            // containsChinesePunctuation is false. Otherwise it is rendered as a bitmap.
            String text = convertToEnglishPunctuation(bean.getLeft());
            //small代表小号字 纯文本 和分割线一律不走图片打印
            if (size == 0 &&
                    (isAllHyphens(text) || !containsChinesePunctuation(text))) {

                PrinterHelper.getInstance().printText(text + "\n", null);  //一般打印 不支持自定义字号
            } else {
                // The bitmap path prints the text as given, not the converted text, with alignment
                // 0.
                PrinterHelper.getInstance().printTextBitmapWithAli(bean.getLeft(), 0, null);

            }
        }
    }

    /**
     * 翼码打印二维码
     *
     * @param bean
     */
    private void printQR(QRPrintBean bean) {
        if (bean.getText() == null) {
            return;
        }
        // The QR size comes from the item height, and the remaining arguments are fixed.
        PrinterHelper.getInstance().printQRCodeWithFull(bean.getText(), bean.getHeight(), 0, 1, null);
    }

    /**
     * 获取打印机状态并报告错误
     *
     * @param message status
     */
    private void getPrinterStatus(String message) {
        // Every branch ends in printError, so calling this always fails the job. Status 0 carries
        // the callback message.
        int printerStatus = PrinterHelper.getInstance().getPrinterStatus();
        switch (printerStatus) {
            case -1:
                printError("");
                break;
            case 0:
                printError("" + message);
                break;
            case 3:
                printError("");
                break;
            case 4:
                printError("打印头温度过高");
                break;
            case 7:
                printError("");
                break;
            default:
                printError("");
                break;
        }
    }

    /**
     * 打印机就检查后不处理
     */
    private void checkPrintStatus() {
        // Unlike getPrinterStatus, a status without a case, including 0, reports nothing.
        int printerStatus = PrinterHelper.getInstance().getPrinterStatus();
        switch (printerStatus) {
            case -1:
                printError("");
                break;
            case 3:
                printError("");
                break;
            case 4:
                printError("打印头温度过高");
                break;
            case 7:
                printError("");
                break;
        }
    }

    @Override
    public void unRegister() {
        super.unRegister();
        // Errors while releasing the service are only logged.
        try {
            PrinterHelper.getInstance().deInitPrinterService(mContext);
        } catch (Exception e) {
            Log.i(TAG, "unRegister: " + e.getMessage());
        }
    }

    public boolean isAllHyphens(String input) {
        if (input == null) {
            return false;
        }
        return input.matches("");
    }

    public String convertToEnglishPunctuation(String input) {
        if (input == null) {
            return null;
        }

        // 中文标点到英文标点的映射表
        Map<Character, Character> punctuationMap = new HashMap<>();
        punctuationMap.put('，', ',');
        punctuationMap.put('。', '.');
        punctuationMap.put('！', '!');
        punctuationMap.put('？', '?');
        punctuationMap.put('；', ';');
        punctuationMap.put('“', '"');
        punctuationMap.put('”', '"');
        punctuationMap.put('‘', '\'');
        punctuationMap.put('’', '\'');
        punctuationMap.put('（', '(');
        punctuationMap.put('）', ')');
        punctuationMap.put('【', '[');
        punctuationMap.put('】', ']');
        punctuationMap.put('《', '<');
        punctuationMap.put('》', '>');
        punctuationMap.put('、', '/');
        punctuationMap.put('～', '~');
        punctuationMap.put('…', '.');  // 可以考虑替换为三个点
        punctuationMap.put('—', '-');  // 也可以根据需要替换为两个连字符

        StringBuilder result = new StringBuilder();
        for (char c : input.toCharArray()) {
            // 替换中文标点为英文标点
            if (punctuationMap.containsKey(c)) {
                result.append(punctuationMap.get(c));
            } else {
                result.append(c);
            }
        }

        return result.toString();
    }

    public boolean containsChinesePunctuation(String input) {
        if (input == null) {
            return false;
        }
        return input.matches(".*" + "" + ".*");
    }
}
