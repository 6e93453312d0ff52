/*
 * Hosts one media displayer at a time inside a full-size RelativeLayout. Each startDisplay method
 * clears the children, installs a new displayer of that kind and adds its view. It then queues the
 * load on a single-thread executor and posts start to the view. The executor exists only while the
 * view is attached: detaching shuts it down and attaching creates a new one. Pause, resume,
 * face-state, audibility and destroy calls forward to the current displayer and do nothing before
 * one is set.
 */
package com.alipay.mapp.content.client.ad.player.nativeplayer.ltm;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.alipay.mapp.content.client.ad.player.nativeplayer.media.ARDisplayer;
import com.alipay.mapp.content.client.ad.player.nativeplayer.media.IMediaDisplayer;
import com.alipay.mapp.content.client.ad.player.nativeplayer.media.IMediaLoadListener;
import com.alipay.mapp.content.client.ad.player.nativeplayer.media.ImageDisplayer;
import com.alipay.mapp.content.client.ad.player.nativeplayer.media.InteractiveVideoDisplayer;
import com.alipay.mapp.content.client.ad.player.nativeplayer.media.VideoDisplayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Long term mix media view
 * handles mix media view creation, loading and destroy.
 */
public class LongTermMixMediaView extends RelativeLayout {

    /**
     * With a single thread, loads run one at a time in request order. The executor is created here
     * so that requests made before the first attach are still queued.
     */
    public ExecutorService ioExecutor = Executors.newSingleThreadExecutor();

    /**
     * This is replaced by each startDisplayMediaImpl call; the forwarding methods act only on the
     * displayer currently set.
     */
    public IMediaDisplayer mediaDisplayer;

    public LongTermMixMediaView(Context context) {
        super(context);
    }

    public void pause() {
        if (mediaDisplayer != null) {
            mediaDisplayer.pause();
        }
    }

    public void resume() {
        if (mediaDisplayer != null) {
            mediaDisplayer.resume();
        }
    }

    public void setNormalState() {
        if (mediaDisplayer != null) {
            mediaDisplayer.setNormalState();
        }
    }

    public void setActiveState() {
        if (mediaDisplayer != null) {
            mediaDisplayer.setActiveState();
        }
    }

    public void destroy() {
        if (mediaDisplayer != null) {
            mediaDisplayer.destroy();
        }
        removeAllViews();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (ioExecutor != null) {
            // shutdownNow discards queued loads, which then never run or call their listener, and
            // interrupts a load in progress.
            ioExecutor.shutdownNow();
            ioExecutor = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ioExecutor == null) {
            // A new executor is created so that displays requested after reattaching load again.
            ioExecutor = Executors.newSingleThreadExecutor();
        }
    }

    public void setAudibility(boolean newAudibility) {
        if (mediaDisplayer != null) {
            mediaDisplayer.setAudiblity(newAudibility);
        }
    }

    /**
     * getDisplayView runs on the calling thread. Only load runs on the executor; start is posted. While
     * detached, ioExecutor is null and the request is dropped, so mediaLoadListener is never
     * called.
     */
    private void doDisplayMedia(final String mediaPath, final IMediaLoadListener mediaLoadListener) {
        Context context = getContext();
        final IMediaDisplayer displayer = mediaDisplayer;
        if (displayer != null) {
            final View displayView = displayer.getDisplayView(context);
            addView(displayView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            if (ioExecutor != null) {
                ioExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The displayer is the one of this request, even if a newer one has
                        // replaced it by the time the task runs.
                        displayer.load(displayView.getContext(), mediaPath, mediaLoadListener);
                        // start is posted to the display view so it runs on the UI thread, and
                        // only after load has returned.
                        displayView.post(displayer::start);
                    }
                });
            }
        }
    }

    private void startDisplayMediaImpl(IMediaDisplayer newMediaDisplayer, String mediaPath, IMediaLoadListener mediaLoadListener) {
        // The previous displayer's view is removed first, so only the new one is shown.
        removeAllViews();
        mediaDisplayer = newMediaDisplayer;
        doDisplayMedia(mediaPath, mediaLoadListener);
    }

    public void startDisplayImage(String mediaPath, IMediaLoadListener mediaLoadListener) {
        startDisplayMediaImpl(new ImageDisplayer(), mediaPath, mediaLoadListener);
    }

    public void startDisplayTranparentVideo(String mediaPath, IMediaLoadListener mediaLoadListener) {
        startDisplayMediaImpl(new InteractiveVideoDisplayer(), mediaPath, mediaLoadListener);
    }

    public void startDisplayVideo(String mediaPath, IMediaLoadListener mediaLoadListener) {
        startDisplayMediaImpl(new VideoDisplayer(), mediaPath, mediaLoadListener);
    }

    public void startDisplayAR(String mediaPath, IMediaLoadListener mediaLoadListener) {
        startDisplayMediaImpl(new ARDisplayer(), mediaPath, mediaLoadListener);
    }


}
