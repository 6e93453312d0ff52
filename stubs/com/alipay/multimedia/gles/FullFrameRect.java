// Stand-in for the multimedia GLES helper FullFrameRect: no GPU here; texture names are handed out in turn and draws are only counted.
package com.alipay.multimedia.gles;

import java.util.concurrent.atomic.AtomicInteger;

public class FullFrameRect {
    private static final AtomicInteger NEXT_TEXTURE = new AtomicInteger(1);
    public Texture2dProgram mProgram;
    public int mDraws;

    public FullFrameRect(Texture2dProgram program) {
        mProgram = program;
    }

    public int createTextureObject() {
        return NEXT_TEXTURE.getAndIncrement();
    }

    public void drawFrameTransparent(int textureId, float[] texMatrix, float[] mvpMatrix) {
        mDraws++;
    }

    public void release(boolean doEglCleanup) {
        mProgram = null;
    }
}
