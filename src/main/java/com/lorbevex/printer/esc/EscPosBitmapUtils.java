/*
 * Converts an Android Bitmap into a packed 1-bit raster for the printer. toRasterImage shrinks
 * wide images to at most 384 pixels, marks each pixel dark or light, and packs eight pixels into
 * each byte of a RasterImage.
 */
package com.lorbevex.printer.esc;

import android.graphics.Bitmap;

public final class EscPosBitmapUtils {

    private static final int MAX_WIDTH = 384;

    public static final class RasterImage {
        public final byte[] data;
        public final int widthBytes;
        public final int height;

        private RasterImage(byte[] data, int widthBytes, int height) {
            this.data = data;
            this.widthBytes = widthBytes;
            this.height = height;
        }
    }

    private EscPosBitmapUtils() {
    }

    public static RasterImage toRasterImage(Bitmap source) {
        if (source == null) return null;

        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap bitmap = source;
        if (width > MAX_WIDTH) {
            // Keeps the aspect ratio: 800 by 600 becomes 384 by 288, and the height never drops
            // below 1.
            height = Math.max(1, Math.round(height * (MAX_WIDTH / (float) width)));
            width = MAX_WIDTH;
            bitmap = Bitmap.createScaledBitmap(source, width, height, true);
        }

        int widthBytes = (width + 7) / 8;
        byte[] bytes = new byte[widthBytes * height];
        int index = 0;
        for (int y = 0; y < height; y++) {
            int value = 0;
            int bit = 7;
            for (int x = 0; x < width; x++) {
                int color = bitmap.getPixel(x, y);
                int red = (color >> 16) & 0xFF;
                int green = (color >> 8) & 0xFF;
                int blue = color & 0xFF;
                // The weights sum to 128, so the shift scales back to 0..255; opaque pure red
                // gives 75 and prints dark.
                int gray = (red * 38 + green * 75 + blue * 15) >> 7;
                // Seen on white paper: a transparent pixel is white.
                gray = 255 - (255 - gray) * ((color >>> 24) & 0xFF) / 255;
                boolean dark = gray < 128;
                // Bit 7 holds the leftmost pixel of each group of eight.
                if (dark) value |= 1 << bit;
                bit--;
                if (bit < 0) {
                    bytes[index++] = (byte) value;
                    bit = 7;
                    value = 0;
                }
            }
            // Flushes a partial last byte so each row takes exactly widthBytes bytes, with the
            // unused low bits left at 0.
            if (bit != 7) bytes[index++] = (byte) value;
        }
        return new RasterImage(bytes, widthBytes, height);
    }
}
