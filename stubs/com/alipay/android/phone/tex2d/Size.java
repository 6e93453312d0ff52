// Stand-in for the tex2d SDK's Size: a width and a height.
package com.alipay.android.phone.tex2d;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        set(width, height);
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
