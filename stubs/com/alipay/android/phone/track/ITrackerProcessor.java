// Stand-in for the Ant3D SDK's ITrackerProcessor: what the renderer and game call on the tracking side.
package com.alipay.android.phone.track;

import android.view.MotionEvent;
import android.view.View;

import com.alipay.android.phone.video.model.HitResult;

import java.util.List;

public interface ITrackerProcessor {
    TrackMode getCurrentTrackMode();

    List<HitResult> processPlaneHit(float x, float y);

    void processScreenClick(float x, float y);

    void setRealPlaneParams(float heightFromFloor, float[] extrinsicParams);

    void onTestTouch(View view, MotionEvent motionEvent);

    void onModeProcessYUV(byte[] data, int width, int height, boolean cropVertical);

    void onRenderTimeCoast(long time, long fps);

    void onExtraProcessYUV(byte[] data, int width, int height, boolean cropVertical);
}
