// Stand-in for the Ant3D SDK's XNoneTracker: the tracker of mode 0, which tracks nothing.
package com.alipay.android.phone.track;

import com.alipay.android.phone.alice.GameProcessor;
import com.alipay.android.phone.glrender.RenderProcessor;

public class XNoneTracker extends XTracker {
    public XNoneTracker(GameProcessor gameProcessor, RenderProcessor renderProcessor) {
        super(gameProcessor, renderProcessor);
    }
}
