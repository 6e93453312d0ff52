// Stand-in for the ZKTeco photo helper: a 102x126 bitmap from BGR bytes.
package com.zkteco.android.IDReader;

import android.graphics.Bitmap;

public class IDPhotoHelper {
    public static Bitmap Bgr2Bitmap(byte[] bgr) {
        int[] pixels = new int[102 * 126];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | (bgr[3 * i + 2] & 0xFF) << 16 | (bgr[3 * i + 1] & 0xFF) << 8 | (bgr[3 * i] & 0xFF);
        }
        return Bitmap.createBitmap(pixels, 102, 126, Bitmap.Config.ARGB_8888);
    }
}
