/*
 * Sends receipt items through static PrintUtilsNew calls and learns the outcome asynchronously. A
 * PrintSanHeInterface callback is registered before any item is sent. finish reports printOk,
 * error reports printError, and both clear the callback. QR items are skipped. Bitmaps go out with
 * an alignment code, and barcodes are sent only when every character encodes to one byte.
 */
package cn.com.pelribex.devices.print;

import android.content.Context;
import android.util.Log;

import cn.com.pelribex.devices.print.base.FontAlign;
import cn.com.pelribex.devices.print.base.FontSize;
import cn.com.pelribex.devices.print.bean.BarPrintBean;
import cn.com.pelribex.devices.print.bean.BasePrintItem;
import cn.com.pelribex.devices.print.bean.BitmapPrintBean;
import cn.com.pelribex.devices.print.bean.QRPrintBean;
import cn.com.pelribex.devices.print.bean.TextPrintBean;
import cn.com.pelribex.devices.print.sanhe.PrintSanHeInterface;
import cn.com.pelribex.devices.print.sanhe.PrintUtilsNew;

import java.util.Collection;

public class PrinterSanHe extends TcslPrinter {
    public PrinterSanHe(Context context) {
        super(context);
    }

    /**
     * big and extraBig both map to 2, so they print at the same size. Everything else maps to 1.
     */
    private int getTextSize(FontSize size) {
        switch (size) {
            case big: {
                return 2;
            }
            case normal: {
                return 1;
            }
            case extraBig: {
                return 2;
            }
            default: {
                return 1;
            }
        }
    }

    /**
     * 1 means centred and 0 means not centred. A null flag fails on unboxing.
     */
    private int getTextCenter(Boolean isCenter) {
        if (isCenter) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Alignment codes are 0 for left, 1 for center and 2 for right. Unlisted values fall back to
     * 0.
     */
    private int getGravity(FontAlign gravity) {
        switch (gravity) {
            case left: {
                return 0;
            }
            case center: {
                return 1;
            }
            case right: {
                return 2;
            }
            default: {
                return 0;
            }
        }
    }

    @Override
    public void unRegister() {
        super.unRegister();
    }

    @Override
    public void print(Collection<BasePrintItem> data) {
        // Every print call registers a new callback, replacing any earlier one. The callback must
        // be set before sending, because the outcome arrives only through it.
        PrintUtilsNew.setOnPrintState(new PrintSanHeInterface() {
            @Override
            public void finish() {
                Log.i(TAG, "finish: ");
                printOk();
                PrintUtilsNew.setOnPrintState(null);
            }

            @Override
            public void error() {
                Log.i(TAG, "error: ");
                // Every error event is reported as paper-out, whatever the device's actual cause.
                printError("打印机缺纸");
                PrintUtilsNew.setOnPrintState(null);
            }
        });
        try {
            for (BasePrintItem dp : data) {
                if (dp instanceof TextPrintBean) {
                    TextPrintBean item = (TextPrintBean) dp;

                    PrintUtilsNew.printText(getTextSize(item.getSize()), getTextCenter(item.isCenter()), item.getLeft(), false);
                } else if (dp instanceof QRPrintBean) { //二维码不打印，直接跳过

                } else if (dp instanceof BitmapPrintBean) {
                    BitmapPrintBean item = (BitmapPrintBean) dp;
                    PrintUtilsNew.printBitmap(getGravity(item.getGravity()), item.getBitmap(), false);
                } else if (dp instanceof BarPrintBean) { //一维码只支持单字节字符
                    BarPrintBean item = (BarPrintBean) dp;
                    // Null or empty barcode content is skipped, and the remaining items still
                    // print.
                    if (item.getContent() == null || item.getContent().length() <= 0) {
                        Log.i(TAG, "print: empty bar code skipped");
                        continue;
                    }
                    Log.i(TAG, "print: " + item.getContent().length());
                    // Encoding with the default charset, "AB" gives 2 bytes for 2 characters and
                    // passes. A CJK character gives more bytes than characters, so the whole job
                    // stops here.
                    if (item.getContent().getBytes().length > item.getContent().length()) {
                        printError("当前数据不能生成一维码");
                        return;
                    }
                    PrintUtilsNew.printBarCode(1, 384, 100, item.getContent(), false, 25, false);
                } else {
                    // Unsupported item types stop the job. Items already sent remain queued.
                    printError("不支持非文本形式的格式打印");
                    return;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "print: " + e.getMessage());
            e.printStackTrace();
            notSupport();
        }

    }
}
