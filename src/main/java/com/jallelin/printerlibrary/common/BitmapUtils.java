package com.jallelin.printerlibrary.common;

import android.graphics.Bitmap;

public class BitmapUtils {
    /**
     * 1-bit raster of the bitmap, rowBytes bytes per row, most significant bit first; a dark pixel
     * (gray below 128) is a set bit.
     */
    public static byte[] getPrintImg(Bitmap bitmap, int rowBytes) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        byte[] data = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width && x < rowBytes * 8; x++) {
                int color = bitmap.getPixel(x, y);
                int gray = (((color >> 16) & 0xFF) * 38 + ((color >> 8) & 0xFF) * 75 + (color & 0xFF) * 15) >> 7;
                // Seen on white paper: a transparent pixel is white.
                gray = 255 - (255 - gray) * ((color >>> 24) & 0xFF) / 255;
                if (gray < 128) {
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
