// Stand-in for the xMedia engine's NV21Frame: a YUV 4:2:0 camera frame.
package com.ant.phone.xmedia.params;

public class NV21Frame extends AFrame {
    public byte[] data;

    public NV21Frame(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    /** True when data holds the whole frame: width * height luma bytes plus half that of chroma. */
    public boolean isValid() {
        return data != null && width > 0 && height > 0 && data.length >= width * height * 3 / 2;
    }
}
