// Stand-in for the multimedia GLES helper GlFrameBuffer: no GPU here; frame buffer names are handed out in turn.
package com.alipay.multimedia.gles;

import java.util.concurrent.atomic.AtomicInteger;

public class GlFrameBuffer {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    public final int mTexture;
    public int mId;

    public GlFrameBuffer(int texture) {
        mTexture = texture;
        mId = NEXT_ID.getAndIncrement();
    }

    public int getID() {
        return mId;
    }

    public void release() {
        mId = 0;
    }
}
