/*
 * Storage helpers and a GL frame grabber. A static block resolves MEDIA_DIR once, when the class
 * loads. The space check runs only after the mounted-state check passes. saveFrame reads the
 * current framebuffer and passes the buffer through reverseBuf before it builds a Bitmap.
 */
package com.alipay.android.phone.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.StatFs;

import com.alipay.multimedia.gles.GlUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FileUtils {

    public static final String TAG    = "FileUtils";
    public static final String SDCARD = Environment.getExternalStorageDirectory()
                                           .getAbsolutePath();

    public static String        MEDIA_DIR;

    //static compute the MEDIA_DIR path
    static {
        //default path, in case all fail
        MEDIA_DIR = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .getAbsolutePath();

        // Prefers a Camera subfolder of the public DCIM directory. The path under SDCARD is used
        // only when DCIM resolves to null.
        final File dcimDir = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (dcimDir != null) {
            MEDIA_DIR = dcimDir.getAbsolutePath() + File.separator + "Camera";
        } else {
            //no dcim directory, fall back to a directory on the sdcard
            MEDIA_DIR = SDCARD + File.separator + "alipay" + File.separator + "multimedia";
        }

    }

    /**
     * Returns true only when external storage is mounted and updateSize, in bytes, is below the
     * free space minus four blocks. Example: with 4096-byte blocks and 1000 free blocks, the limit
     * is 996 * 4096 = 4,079,616 bytes.
     */
    public static boolean isSDcardAvailableSpace(long updateSize) {
        if (!FileUtils.sdcardAvailable()) {
            return false;
        }
        boolean available = false;

        String SDCARD_STORAGE = Environment.getExternalStorageDirectory().getPath();
        File path = new File(SDCARD_STORAGE);
        StatFs statfs = new StatFs(path.getPath());
        long blockSize = statfs.getBlockSize();
        long blockNums = statfs.getAvailableBlocks();
        if (updateSize < (blockNums - 4) * blockSize) {
            available = true;
        }
        return available;
    }

    /**
     * Asks the media scanner to index the file at path. The file's existence is not checked here.
     */
    public static void addToGallery(Context context, String path) {
        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        final Uri uri = Uri.fromFile(new File(path));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    public static boolean sdcardAvailable() {
        boolean available = false;
        try {
            // Any exception while reading the storage state is logged, and the card is then
            // reported as unavailable.
            available = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            XLog.e(TAG, "sdcardAvailable exp:", e);
        }
        return available;
    }

    /**
     * Flips an RGBA image vertically in place by swapping row k with row height-1-k for the top
     * half of the rows. The buffer limit must equal width*4*height. Example: height 4 swaps rows 0
     * and 3, then rows 1 and 2. With an odd height the middle row stays put. The buffer is rewound
     * on return.
     */
    public static void reverseBuf(ByteBuffer buf, int width, int height) {
        final long start = System.currentTimeMillis();
        int i = 0;
        final int scanlen = 4 * width;
        byte[] line = new byte[scanlen];

        while (i++ < height / 2) {
            buf.get(line);
            // After get, position marks the end of row k. So limit minus position is the start of
            // mirror row height-1-k, and position minus scanlen is the start of row k.
            System.arraycopy(buf.array(), buf.limit() - buf.position(), buf.array(),
                buf.position() - scanlen, scanlen);
            System.arraycopy(line, 0, buf.array(), buf.limit() - buf.position(), scanlen);
        }
        buf.rewind();
        XLog.i(TAG, "reverseBuf took " + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * Returns null on any failure and needs a current GL context. glReadPixels delivers rows
     * bottom-up, and reverseBuf flips them into the top-down order that Bitmap expects.
     */
    public static Bitmap saveFrame(int w, int h) {
        ByteBuffer buf = null;
        try {
            // A heap buffer, since reverseBuf works through its backing array from offset 0.
            buf = ByteBuffer.allocate(w * h * 4);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, buf);
            GlUtil.checkGlError("glReadPixels");
            // Rewinds so that reverseBuf starts reading at row 0.
            buf.rewind();
            reverseBuf(buf, w, h);

            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(buf);
            return bmp;
        } catch (Throwable e) {
            XLog.e(TAG, "saveFrame exception : ", e);
            return null;
        }
    }
}
