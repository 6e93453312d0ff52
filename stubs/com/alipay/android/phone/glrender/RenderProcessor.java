// Stand-in for the Ant3D GL renderer: nothing is drawn; it keeps the camera info its host sets and what the trackers ask of it.
package com.alipay.android.phone.glrender;

import android.content.Context;
import android.hardware.Camera;

import com.alipay.android.phone.utils.XLog;

public class RenderProcessor {
    public static final String TAG = "RenderProcessor";
    public final Context mContext;
    /** The camera the renderer shows, set by its host; null when none is open. */
    public Camera.CameraInfo mCameraInfo;
    public int mYUVReadHeight;
    public boolean mSyncTag;
    public int mFocusCount;

    public RenderProcessor(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public Camera.CameraInfo getCameraInfo() {
        return mCameraInfo;
    }

    public void setYUVReadHeight(int height) {
        mYUVReadHeight = height;
    }

    public void setSyncTag(boolean sync) {
        mSyncTag = sync;
    }

    public void doCameraFocus() {
        mFocusCount++;
        XLog.i(TAG, "camera focus");
    }
}
