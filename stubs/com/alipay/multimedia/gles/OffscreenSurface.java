// Stand-in for the multimedia GLES helper OffscreenSurface (EGL10 pbuffer): no GPU here, so nothing is made current.
package com.alipay.multimedia.gles;

public class OffscreenSurface {
    public OffscreenSurface(EglCore10 eglCore, int width, int height) {
    }

    public void makeCurrent() {
    }

    public void release() {
    }
}
