// Stand-in for the multimedia GLES helper EglCore (EGL14): no GPU here, so no EGL display or context is made.
package com.alipay.multimedia.gles;

import android.opengl.EGLContext;

public class EglCore {
    public boolean mReleased;

    public EglCore() {
        this(null, 0);
    }

    public EglCore(EGLContext sharedContext, int flags) {
    }

    public void makeNothingCurrent() {
    }

    public void release() {
        mReleased = true;
    }
}
