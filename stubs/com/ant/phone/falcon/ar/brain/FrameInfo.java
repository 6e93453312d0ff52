// Stand-in for the Falcon engine's FrameInfo: a camera frame handed to the tracker.
package com.ant.phone.falcon.ar.brain;

public class FrameInfo {
    public byte[] data;
    public int width;
    public int height;
}
