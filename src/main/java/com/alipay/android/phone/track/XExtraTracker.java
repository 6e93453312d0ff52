/*
 * Base for extra trackers running beside the main tracker, adding a render-sync flag and an on/off
 * switch to XTracker; subclasses report their extra mode.
 */
package com.alipay.android.phone.track;

import com.alipay.android.phone.alice.GameProcessor;
import com.alipay.android.phone.glrender.RenderProcessor;

/**
 * 1):处理Alice运行中跟踪额外的技能类 比如人脸跟踪
 * 2):相当于一个附加技能
 */
public abstract class XExtraTracker extends XTracker {

    /**
     * Read by TrackProcessor to set the render sync tag and to pick which frames reach this
     * tracker.
     */
    public boolean mIsSyncTrack = false;
    /**
     * When false, the face tracker skips tracking and reports zero faces each frame.
     */
    public boolean enableTrack = true;

    /**
     * 是否是与render同步
     */
    public boolean isSyncTrack() {
        return mIsSyncTrack;
    }

    /**
     * 设置是否开启
     */
    public void setEnbaleTrack(boolean trackEnable) {
        this.enableTrack = trackEnable;
    }


    /**
     * 额外跟踪器模式
     */
    public abstract int getExtraMode();

    /**
     * 设置是否是与render同步
     */
    public void setSyncTrack(boolean sync) {
        this.mIsSyncTrack = sync;
    }

    public XExtraTracker(GameProcessor gameProcessor, RenderProcessor renderProcessor) {
        super(gameProcessor, renderProcessor);
    }

}
