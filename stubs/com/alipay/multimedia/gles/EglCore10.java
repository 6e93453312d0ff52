// Stand-in for the multimedia GLES helper EglCore10 (EGL10): no GPU here, so the shared context is only kept.
package com.alipay.multimedia.gles;

import javax.microedition.khronos.egl.EGLContext;

public class EglCore10 {
    public EGLContext mSharedContext;

    public EglCore10(EGLContext sharedContext, int flags) {
        mSharedContext = sharedContext;
    }

    public void release() {
        mSharedContext = null;
    }
}
