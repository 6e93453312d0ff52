// Stand-in for the xMedia engine's XMediaDetectResult: a detected label, its confidence and box.
package com.ant.phone.xmedia.params;

public class XMediaDetectResult extends XMediaResult {
    public String mLabel;
    public float mConfidence;
    public BoundingBox mBoundingBox;
}
