/*
 * Measures frame rate. Each step counts a frame. Every sCalFrameCount frames, the wall time since
 * the previous window gives an fps value truncated to two decimals. That value goes to the
 * listener if one is set, or to the log otherwise. The window size and the listener are static, so
 * all instances share them.
 */
package com.alipay.android.phone.utils;

public class Fps {

    public static final String TAG = "Fps";

    public static final String TAG_CAMERA_FPS = "TAG_CAMERA_FPS";
    public static final String TAG_COMP_FPS   = "TAG_COMP_FPS";
    public static final String TAG_GAME_FPS = "TAG_GAME_FPS";

    public String              mTypeTag       = TAG_COMP_FPS;

    public int                 mFrameCount    = 0;
    public long                mLastTimestamp = 0L;
    public static int          sCalFrameCount        = 500;
    public static FPSListener  sListener;

    public float               fps            = 0.0f;

    public interface FPSListener {
        public void onFpsChanged(String tag, float fps);
    }

    public static void setCalCount(int calCount) {
        sCalFrameCount = calCount;
    }

    public static void setFpsListener(FPSListener listener) {
        sListener = listener;
    }

    public Fps(String tag) {
        mTypeTag = tag;
    }

    public Fps() {
    }

    public float getFps() {
        return fps;
    }

    public void step() {
        mFrameCount++;
        if (mFrameCount % sCalFrameCount == 0) {
            long curTimestamp = System.currentTimeMillis();
            // The first full window only records its end time, because there is no start time yet.
            // fps stays at 0 until the second window ends.
            if (mLastTimestamp != 0) {
                // calculate FPS
                fps = ((int) (mFrameCount * 1000.0f * 100.0f / (curTimestamp - mLastTimestamp))) / 100.0f;
                if (sListener != null) {
                    sListener.onFpsChanged(mTypeTag, fps);
                } else {
                    XLog.d(TAG, mTypeTag + " fps = " + fps);
                }
            }
            mFrameCount = 0;
            mLastTimestamp = curTimestamp;
        }
    }
}
