// Stand-in for the content SDK's UIUtils: stream volumes, screen size, and image decoding bounded by a size.
package com.alipay.mapp.content.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;

public class UIUtils {

    public static int getStreamVolume(Context context, int streamType) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(streamType);
    }

    public static int getStreamMaxVolume(Context context, int streamType) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(streamType);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
        return decodeBitmap(path, null, maxWidth, maxHeight);
    }

    /**
     * Halves the image until it fits maxWidth x maxHeight. A mutable reuse bitmap is decoded into
     * when it can hold the image; otherwise a new bitmap is made. Null when the file can't be read.
     */
    public static Bitmap decodeBitmap(String path, Bitmap reuse, int maxWidth, int maxHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        if (reuse != null && reuse.isMutable() && !reuse.isRecycled()) {
            options.inBitmap = reuse;
            try {
                return BitmapFactory.decodeFile(path, options);
            } catch (IllegalArgumentException e) {
                options.inBitmap = null;
            }
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
