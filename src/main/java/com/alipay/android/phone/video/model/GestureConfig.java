/*
 * Plain holder of three public gesture flags, with no validation. The no-argument constructor
 * leaves all three false. toString prints them as GestureConfig{mDrag=..., mRotate=...,
 * mScale=...}.
 */
package com.alipay.android.phone.video.model;

/**
 *  to set which type of gesture should be taken into consideration.<br>
 *
 */
public class GestureConfig {

    public boolean mDrag = false;
    public boolean mRotate = false;
    public boolean mScale = false;

    public GestureConfig(boolean drag, boolean rotate, boolean scale) {
        mDrag = drag;
        mRotate = rotate;
        mScale = scale;
    }

    public GestureConfig() {
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GestureConfig{");
        sb.append("mDrag=").append(mDrag);
        sb.append(", mRotate=").append(mRotate);
        sb.append(", mScale=").append(mScale);
        sb.append('}');
        return sb.toString();
    }
}
