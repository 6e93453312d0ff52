// Stand-in for the multimedia GLES helper OffscreenSurface14 (EGL14 pbuffer): no GPU here, so nothing is made current.
package com.alipay.multimedia.gles;

public class OffscreenSurface14 {
    public OffscreenSurface14(EglCore eglCore, int width, int height) {
    }

    public void makeCurrent() {
    }

    public void release() {
    }
}
