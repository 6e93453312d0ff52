// Stand-in for the Ant3D image tracking engine: no native image tracker here, so no marker is ever found and it stays on image tracking (track 0).
package com.alipay.android.phone.track;

import com.alipay.android.phone.alice.GameProcessor;
import com.alipay.android.phone.glrender.RenderProcessor;

public class XPictureTracker extends XTracker {
    public TrackModeImage mMode;

    public XPictureTracker(GameProcessor gameProcessor, RenderProcessor renderProcessor, TrackModeImage mode) {
        super(gameProcessor, renderProcessor);
        mMode = mode;
    }

    /** 0 while tracking the image, 1 while a hybrid mode follows the gyroscope. */
    public int getCurrentTrack() {
        return 0;
    }
}
