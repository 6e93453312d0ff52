// Stand-in for the xMedia engine's ARGBFrame: a frame of ARGB pixels.
package com.ant.phone.xmedia.params;

public class ARGBFrame extends AFrame {
    public int[] data;

    public ARGBFrame(int[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
