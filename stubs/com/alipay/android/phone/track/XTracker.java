// Stand-in for the Ant3D SDK's XTracker: the base of the trackers, whose every step does nothing unless a tracker overrides it.
package com.alipay.android.phone.track;

import android.view.MotionEvent;
import android.view.View;

import com.alipay.android.phone.alice.GameProcessor;
import com.alipay.android.phone.glrender.RenderProcessor;
import com.alipay.android.phone.video.model.HitResult;

import java.util.List;

public abstract class XTracker {
    public GameProcessor mGameProcessor;
    public RenderProcessor mRenderProcessor;

    public XTracker(GameProcessor gameProcessor, RenderProcessor renderProcessor) {
        this.mGameProcessor = gameProcessor;
        this.mRenderProcessor = renderProcessor;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void start() {
    }

    /** Null when the tracker knows no plane. */
    public List<HitResult> processPlaneHit(float x, float y) {
        return null;
    }

    public void processScreenClick(float x, float y) {
    }

    public void setRealPlaneParams(float heightFromFloor, float[] extrinsicParams) {
    }

    public void onTestTouch(View view, MotionEvent motionEvent) {
    }

    public void onModeProcessYUV(byte[] data, int width, int height, boolean cropVertical) {
    }

    public void onExtraProcessYUV(byte[] data, int width, int height, boolean cropVertical) {
    }

    public void onRenderTimeCoast(long time, long fps) {
    }
}
