// Stand-in for the xMedia engine's AFrame: an image frame of some pixel format.
package com.ant.phone.xmedia.params;

public abstract class AFrame {
    public int width;
    public int height;
}
