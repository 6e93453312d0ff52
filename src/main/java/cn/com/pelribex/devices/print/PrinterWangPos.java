/*
 * Prints through a LatticePrinter opened from WeiposImpl when the object is constructed. print
 * attaches one reused event listener, queues each text, QR and image item as a lattice call, and
 * then submits the batch. The listener later maps the printer's event type onto printOk or
 * printError in the base class. Other item types are skipped without error, and any exception
 * while queuing is reported as notSupport.
 */
package cn.com.pelribex.devices.print;

import android.content.Context;
import android.graphics.Bitmap;

import cn.com.pelribex.devices.print.base.FontAlign;
import cn.com.pelribex.devices.print.base.FontSize;
import cn.com.pelribex.devices.print.bean.BasePrintItem;
import cn.com.pelribex.devices.print.bean.BitmapPrintBean;
import cn.com.pelribex.devices.print.bean.QRPrintBean;
import cn.com.pelribex.devices.print.bean.TextPrintBean;
import cn.weipass.pos.sdk.IPrint;
import cn.weipass.pos.sdk.LatticePrinter;
import cn.weipass.pos.sdk.impl.WeiposImpl;

import java.io.ByteArrayOutputStream;
import java.util.Collection;

/**
 * 旺pos
 */
public class PrinterWangPos extends TcslPrinter{
    /**
     * Null when opening failed. print then throws on its first call and reports notSupport.
     */
    private LatticePrinter latticePrinter;
    private WPossPrintListener wangPrintListener;

    public PrinterWangPos(Context mContext) {
        super(mContext);
        try {
            latticePrinter = WeiposImpl.as().openLatticePrinter();
        } catch (Exception e) {
            latticePrinter = null;
        }
    }

    @Override
    protected void print(Collection<BasePrintItem> beans) {

        try {
            // Created on the first job and reused afterwards, so events from every job go through
            // the same listener.
            if (wangPrintListener == null){
                wangPrintListener = new WPossPrintListener();
            }
            latticePrinter.setOnEventListener(wangPrintListener);
            for (BasePrintItem bean : beans) {
                if (bean instanceof TextPrintBean) {
                    printText((TextPrintBean) bean);
                } else if (bean instanceof QRPrintBean){
                    printQR((QRPrintBean) bean);
                } else if (bean instanceof BitmapPrintBean){
                    printBitmap((BitmapPrintBean) bean);
                }
            }

            // Nothing prints until submitPrint, and the outcome arrives afterwards through
            // onEvent.
            latticePrinter.submitPrint();

        } catch (Exception e) {
            notSupport();
        }

    }

    private void printBitmap(BitmapPrintBean bean) {

        // The bitmap is sent as PNG bytes together with the mapped gravity.
        latticePrinter.printImage(bitmap2Bytes(bean.getBitmap()),getGravity(bean.getGravity()));
    }

    /**
     * LEFT is the default, so any value without a case prints left-aligned.
     */
    private IPrint.Gravity getGravity(FontAlign gravity) {
        IPrint.Gravity result = IPrint.Gravity.LEFT;
        switch (gravity) {
            case left:
                result = IPrint.Gravity.LEFT;
                break;
            case center:
                result = IPrint.Gravity.CENTER;
                break;
            case right:
                result = IPrint.Gravity.RIGHT;
                break;
        }
        return result;
    }


    public byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    private void printQR(QRPrintBean bean){
        latticePrinter.printQrCode(bean.getText(), bean.getHeight(), getGravity(bean.getGravity()));
    }

    private void printText(TextPrintBean bean){
            // Centered text is always bold and gets leading spaces from getText. Non-centered text
            // is bold only when the item asks for it.
            if (bean.isCenter()){
                latticePrinter.printText(getText(bean) + "\n", LatticePrinter.FontFamily.SONG, getTextSize(bean.getSize()), LatticePrinter.FontStyle.BOLD);
            } else{
                if (bean.isBold()){
                    latticePrinter.printText(bean.getLeft() + "\n", LatticePrinter.FontFamily.SONG, getTextSize(bean.getSize()), LatticePrinter.FontStyle.BOLD);
                }else {
                    latticePrinter.printText(bean.getLeft() + "\n", LatticePrinter.FontFamily.SONG, getTextSize(bean.getSize()), LatticePrinter.FontStyle.NORMAL);
                }
            }

    }

    /**
     * Only extraBig maps to EXTRALARGE, and every other size prints MEDIUM.
     */
    private LatticePrinter.FontSize getTextSize(FontSize size) {
        LatticePrinter.FontSize result = LatticePrinter.FontSize.MEDIUM;
        switch (size) {
            case extraBig:
                result = LatticePrinter.FontSize.EXTRALARGE;
                break;
        }
        return result;
    }

    /**
     * Centering pads with leading spaces, using width 16 for extraBig and 32 otherwise. For
     * example, with width 32 and a text counted as 10, formatCenter adds (32-10)/2 = 11 spaces.
     */
    private String getText(TextPrintBean bean) {
        String result = bean.getLeft();
        if (bean.isCenter()) {
            switch (bean.getSize()) {
                case extraBig:
                    result = formatCenter(extralargeSize, bean.getLeft());
                    break;
                default:
                    result = formatCenter(mediumSize, bean.getLeft());
                    break;
            }
        }
        return result;
    }

    private class WPossPrintListener implements IPrint.OnEventListener {

        @Override
        public void onEvent(int eventType, String result) {
            // only event 3 counts as a finished print
            switch (eventType) {
                // Every event type other than 3 fails the job through printError with an empty
                // message.
                case 1:
                    printError("");
                    break;
                case 2:
                    printError("");
                    break;
                case 3:
                    printOk();
                    break;
                case 4:
                    printError("");
                    break;
                case 6:
                    printError("");
                    break;
                default:
                    printError("");
                    break;
            }
        }
    }

    @Override
    public void unRegister() {

    }
}
