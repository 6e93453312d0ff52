// Stand-in for the tex2d SDK's TEXFrameBuffer: names a GL frame buffer, its texture and size; the names belong to their owner.
package com.alipay.android.phone.tex2d;

public class TEXFrameBuffer {
    public int frameBuffer;
    public int texture;
    public Size size;

    public TEXFrameBuffer(int frameBuffer, int texture, Size size) {
        set(frameBuffer, texture, size);
    }

    public void set(int frameBuffer, int texture, Size size) {
        this.frameBuffer = frameBuffer;
        this.texture = texture;
        this.size = size;
    }

    public void release() {
        frameBuffer = 0;
        texture = 0;
    }
}
