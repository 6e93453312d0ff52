/*
 * Adds up five per-frame timing sums and logs their per-frame averages once every mCalFrameCount
 * frames. Each step call counts one frame. When the count reaches a multiple of the window size,
 * the averages are logged and every counter is reset to zero, so each log line covers one window.
 */
package com.alipay.android.phone.utils;

public class EventTime {

    public final String TAG        = "EventTime";

    public final boolean INVALID   = true;

    public int           mFrameCount;

    public String        mTypeTag    = "Default";

    /**
     * Window size in frames. It must not be zero, because step takes mFrameCount modulo it. With
     * the default of 300, averages are logged on the 300th call and again every 300 calls after
     * each reset.
     */
    public int           mCalFrameCount = 300;

    public long          mTotalTime  = 0L;
    public long          mRYuvTime   = 0L;
    public long          mTrackTime  = 0L;
    public long          mDrawTime   = 0L;
    public long          mDFboTime   = 0L;

    public EventTime(String tag) {
        mTypeTag = tag;
    }

    public EventTime(String tag, int calFrameCount) {
        mTypeTag = tag;
        mCalFrameCount = calFrameCount;
    }

    public void step(long totalT, long ryuvT, long trackT, long drawT, long rfboT) {
        mFrameCount++;

        mTotalTime += totalT;
        mRYuvTime += ryuvT;
        mTrackTime += trackT;
        mDrawTime += drawT;
        mDFboTime += rfboT;
        if (mFrameCount % mCalFrameCount == 0) {
            // mFrameCount is at least 1 here. A window whose summed total time is zero is reset
            // without logging anything.
            if (mTotalTime != 0 && mFrameCount != 0) {
                float averageTotal = mTotalTime / mFrameCount;
                float averageRYuv = mRYuvTime / mFrameCount;
                float averageTrack = mTrackTime / mFrameCount;
                float averageDraw = mDrawTime / mFrameCount;
                float averageDFbo = mDFboTime / mFrameCount;
                XLog.d(TAG, mTypeTag + " average Time" + ", total = " + averageTotal + " ryuv = "
                        + averageRYuv + " trackT = " + averageTrack + " draw = " + averageDraw
                        + " rfbo = " + averageDFbo);
            }
            // 重置
            mFrameCount = 0;
            mTotalTime = 0L;
            mRYuvTime = 0L;
            mTrackTime = 0L;
            mDrawTime = 0L;
            mDFboTime = 0L;
        }
    }
}
