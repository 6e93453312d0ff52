// Stand-in for the multimedia GLES helper WindowSurface: no GPU here; swapBuffers only counts frames.
package com.alipay.multimedia.gles;

import android.graphics.SurfaceTexture;

public class WindowSurface {
    public SurfaceTexture mSurfaceTexture;
    public int mFrames;

    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
    }

    public void makeCurrent() {
    }

    public void swapBuffers() {
        mFrames++;
    }

    public void release() {
        mSurfaceTexture = null;
    }
}
