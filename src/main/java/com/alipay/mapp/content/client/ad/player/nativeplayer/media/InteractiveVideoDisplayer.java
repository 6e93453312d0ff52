/*
 * Plays a transparent video ad that switches between a looping normal clip and a one-shot active
 * clip. load unpacks the resource into a per-path folder and reports the bundle's margins and size
 * as the view rectangle; start plays the normal clip. setActiveState plays the active clip, and
 * the completion listener then returns to the normal clip and starts a cooldown taken from the
 * bundle. Video operations after the first start are queued on one background thread, so they run
 * in call order. The paused, isActing and activeCooling flags are shared between that thread, the
 * player callbacks and the callers.
 */
package com.alipay.mapp.content.client.ad.player.nativeplayer.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;

import com.alipay.android.phone.tex2d.views.MediaPlayerListener;
import com.alipay.android.phone.tex2d.views.TransparentVideoView;
import com.alipay.mapp.content.client.ad.player.nativeplayer.interactive.InteractiveVideoBundle;
import com.alipay.mapp.content.client.ad.player.nativeplayer.interactive.InteractiveVideoBundleLoader;
import com.alipay.mapp.content.client.analysis.InteractiveVideoEventAnalysis;
import com.alipay.mapp.content.client.analysis.InteractiveVideoRenderAnalysis;
import com.alipay.mapp.content.client.api.ContentInfo;
import com.alipay.mapp.content.client.core.ConfigManager;
import com.alipay.mapp.content.client.log.ContentClientLogger;
import com.alipay.mapp.content.client.util.UIUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 透明视频播放器
 */
public class InteractiveVideoDisplayer implements IMediaDisplayer {

    public static final String VIDEO_UNZIP_FOLDER = "transparent_video";
    /**
     * Event id reported when the active clip is triggered.
     */
    public static final int EVENT_ACTIVE = 300;

    public static final String LOG_TAG = "InteractiveVideoDisplayer";

    public TransparentVideoView     videoView;
    public IMediaLoadListener       mediaLoadListener;
    public InteractiveVideoBundle   bundle;

    /**
     * Its timestamps span load to start, and start reports it.
     */
    public InteractiveVideoRenderAnalysis   renderAnalysis = new InteractiveVideoRenderAnalysis();

    public boolean             audible      = true;

    /**
     * paused lets onPrepared stop a clip that finishes preparing after a pause; isActing blocks
     * normal restarts while the active clip plays; activeCooling blocks a new active clip until
     * the cooldown after one ends.
     */
    public volatile boolean    paused       = false;
    public volatile boolean    isActing     = false;
    public volatile boolean    activeCooling = false;

    /**
     * A single thread keeps start, stop and volume calls in submission order.
     */
    public ExecutorService videoExecutor = Executors.newSingleThreadExecutor();

    public MediaPlayerListener mediaPlayerListener = new MediaPlayerListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            super.onCompletion(mp);
            ContentClientLogger.d(LOG_TAG, "onCompletion: activeCooling: "+ activeCooling);

            // Only the end of an active clip starts the cooldown. With a cooling time of 5000,
            // activeCooling clears 5000 after the active clip completes, and setActiveState calls
            // before then are refused.
            if (isActing) {
                videoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ContentClientLogger.d(LOG_TAG, "activeCooling status changed. ");
                        activeCooling = false;
                    }
                }, bundle.getCoolingTime());
            }
            // isActing is cleared first so setNormalState can restart the normal clip, which is
            // also how the normal clip loops after its own completion.
            isActing = false;
            setNormalState();
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            super.onPrepared(mp);
            // A clip prepared while paused is stopped at once, because the pause may have been
            // handled before preparation finished.
            if (paused) {
                pauseVideo();
            }

            // Volume is reapplied on every prepare so the mute flag holds for each new clip.
            setVideoMute();
        }
    };

    @Override
    public View getDisplayView(Context appContext) {
        if (videoView == null) {
            // Created once; later calls return the same view.
            videoView = new TransparentVideoView(appContext);
            videoView.setCenterCroped(true);
            videoView.setVolume(ConfigManager.INS.getConfig().getVideoMaxVolume());
            videoView.setMediaPlayerListener(mediaPlayerListener);
        }

        return videoView;
    }

    @Override
    public void load(final Context appContext, final String resourcePath, final IMediaLoadListener listener) {
        this.mediaLoadListener = listener;
        // Folder under the app files dir, named by the path's hashCode.
        String unzippedDestFolder = getVideoUnzipPath(appContext, resourcePath);
        final long tsStart = System.currentTimeMillis();
        renderAnalysis.tsStart = tsStart;
        new InteractiveVideoBundleLoader().unpack(appContext, resourcePath, unzippedDestFolder, new InteractiveVideoBundleLoader.Callback() {
            @Override
            public void onPacked(int resultCode, InteractiveVideoBundle bundle) {
                long tsEnd = System.currentTimeMillis();
                ContentClientLogger.d(LOG_TAG, "unpack video bundle %s cost %d ms, resultCode = %d", resourcePath, (tsEnd - tsStart), resultCode);

                // Stored even on failure, so bundle may be null afterwards; start and the state
                // methods check it.
                InteractiveVideoDisplayer.this.bundle = bundle;
                renderAnalysis.tsUnpackEnd = tsEnd;
                renderAnalysis.result      = resultCode;
                if (listener != null) {
                    renderAnalysis.adId = listener.getMediaId();
                    // Success needs both the OK code and a bundle; the bundle's left and bottom
                    // margins become the reported x and y.
                    if (resultCode == InteractiveVideoBundleLoader.RESULT_OK && bundle != null) {
                        //需要文件所在位置 填充矩形的参数
                        listener.onLoadFinish(true, null, ContentInfo.Type.TRANSPARENT_VIDEO, bundle.getLeftMargin(), bundle.getBottomMargin(), bundle.getWidth(), bundle.getHeigth());
                    } else {
                        listener.onLoadFinish(false, null, ContentInfo.Type.TRANSPARENT_VIDEO, 0, 0, -1, -1);
                    }
                }
            }
        });
    }

    @Override
    public void start() {
        // Settings from getDisplayView are applied again, and the normal clip starts directly on
        // the calling thread rather than through the executor.
        if (videoView != null && bundle != null) {
            videoView.setCenterCroped(true);
            videoView.setVolume(ConfigManager.INS.getConfig().getVideoMaxVolume());

            videoView.setMediaPlayerListener(mediaPlayerListener);

            videoView.start(bundle.getNormalPath());

        }
        // Analytics and onInflateFinish run even when the view or the bundle is missing.
        renderAnalysis.tsDisplayEnd = System.currentTimeMillis();
        renderAnalysis.report();
        //补充 start 方面的回调
        IMediaLoadListener listener = this.mediaLoadListener;
        if (listener != null) {
            listener.onInflateFinish();
        }
    }

    @Override
    public void setActiveState() {

        ContentClientLogger.d(LOG_TAG, "try to set active isActing = %s, activeCooling = %s", isActing, activeCooling);
        // Both flags are set before the clip is queued, so a second call arriving right after is
        // rejected; completion clears isActing and the delayed task clears activeCooling.
        if (videoView!= null && bundle != null && !isActing && !activeCooling) {
            ContentClientLogger.d(LOG_TAG, "set active");
            isActing = true;
            activeCooling = true;
            startVideo(bundle.getActivePath());

            reportInteractiveEvent(EVENT_ACTIVE);
        } else {
            ContentClientLogger.d(LOG_TAG, "setActiveState failed.");
        }
    }

    @Override
    public void setAudiblity(boolean audible) {
        this.audible = audible;
        setVideoMute();
    }

    @Override
    public void setNormalState() {
        ContentClientLogger.d(LOG_TAG, "setNormalState: isActing: " + isActing);
        // Skipped while the active clip plays, so a normal-state request cannot cut it off.
        if (videoView!= null && bundle != null && !isActing) {
            startVideo(bundle.getNormalPath());
        }
    }

    @Override
    public void pause() {
        // The flag is set before the stop is queued, so onPrepared also stops any clip still
        // preparing.
        paused = true;

        pauseVideo();
    }

    @Override
    public void resume() {
        // Resuming restarts the normal clip from its path, not whichever clip was playing.
        paused = false;

        resumeVideo();
    }

    @Override
    public void destroy() {
        stopVideo();
    }

    private String getVideoUnzipPath(Context appContext, String resourcePath) {
        File rootDir = new File(appContext.getFilesDir(), VIDEO_UNZIP_FOLDER);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        return rootDir.getAbsolutePath() + File.separator +  resourcePath.hashCode();
    }

    private void pauseVideo() {
        if (videoView != null) {
            videoExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    videoView.stop();
                }
            });
        }
    }

    private void resumeVideo() {
        if (videoView != null && bundle != null) {
            videoExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // startVideo queues another task, so the actual start runs after anything
                    // submitted in between.
                    startVideo(bundle.getNormalPath());
                }
            });
        }
    }

    private void setVideoMute() {
        if (videoView != null) {
            videoExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!audible) {
                        videoView.setVolume(0);
                    } else {
                        videoView.setVolume(ConfigManager.INS.getConfig().getVideoMaxVolume());
                    }
                }
            });
        }
    }

    private void startVideo(final String path) {
        // A null or empty path is ignored.
        if (videoView != null && !TextUtils.isEmpty(path)) {
            videoExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    videoView.start(path);
                }
            });
        }
    }

    private void stopVideo() {
        if (videoView != null) {
            videoExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    videoView.stop();
                }
            });
        }
    }

    /**
     * 交互视频上报
     */
    private void reportInteractiveEvent(int eventId) {
        // Reuses the ad id from the load callback; videoView is non-null here because
        // setActiveState checks it.
        InteractiveVideoEventAnalysis eventAnalysis = new InteractiveVideoEventAnalysis();
        eventAnalysis.adId = renderAnalysis.adId;
        eventAnalysis.tsStart = System.currentTimeMillis();
        eventAnalysis.eventId = eventId+"";
        eventAnalysis.audible = audible;
        eventAnalysis.curVolume = UIUtils.getStreamVolume(videoView.getContext(), AudioManager.STREAM_MUSIC);
        eventAnalysis.maxVolume = UIUtils.getStreamMaxVolume(videoView.getContext(), AudioManager.STREAM_MUSIC);
        eventAnalysis.report();
    }
}
