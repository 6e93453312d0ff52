// Stand-in for the Ant3D SLAM engine: no native SLAM here, so it tracks nothing.
package com.alipay.android.phone.track;

import com.alipay.android.phone.alice.GameProcessor;
import com.alipay.android.phone.glrender.RenderProcessor;

public class XSlamTracker extends XTracker {
    public XSlamTracker(GameProcessor gameProcessor, RenderProcessor renderProcessor) {
        super(gameProcessor, renderProcessor);
    }
}
