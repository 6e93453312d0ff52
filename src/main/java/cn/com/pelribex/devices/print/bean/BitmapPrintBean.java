/*
 * An image print item that holds a bitmap and its horizontal placement; both are set once in the
 * constructor and only read afterwards.
 */
package cn.com.pelribex.devices.print.bean;

import android.graphics.Bitmap;

import cn.com.pelribex.devices.print.base.FontAlign;

/**
 * 图片打印项
 */
public class BitmapPrintBean extends BasePrintItem {
    private final Bitmap bitmap;
    private final FontAlign gravity;

    public BitmapPrintBean(Bitmap bitmap, FontAlign gravity) {
        this.bitmap = bitmap;
        this.gravity = gravity;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public FontAlign getGravity() {
        return gravity;
    }
}
