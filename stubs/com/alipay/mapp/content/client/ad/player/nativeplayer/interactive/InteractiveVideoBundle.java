// Stand-in for the content SDK's InteractiveVideoBundle: an unpacked transparent-video bundle: its normal and active clips, box and cooling time.
package com.alipay.mapp.content.client.ad.player.nativeplayer.interactive;

public class InteractiveVideoBundle {
    public String normalPath;
    public String activePath;
    public int leftMargin;
    public int bottomMargin;
    public int width;
    public int height;
    public long coolingTime;

    public String getNormalPath() {
        return normalPath;
    }

    public String getActivePath() {
        return activePath;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    public int getWidth() {
        return width;
    }

    public int getHeigth() {
        return height;
    }

    public long getCoolingTime() {
        return coolingTime;
    }
}
