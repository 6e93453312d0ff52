/*
 * Plays a video advertisement in a lazily created SimpleVideoView and loops it by restarting the
 * same path whenever playback completes. Callers are expected to call getDisplayView to create the
 * view and load to record the path before start does anything. Pause, resume, mute and stop
 * requests are queued on one background executor, while start drives the view directly on the
 * caller's thread. The paused and muted flags are shared with the player listener, which reapplies
 * them each time a video finishes preparing.
 */
package com.alipay.mapp.content.client.ad.player.nativeplayer.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.android.phone.tex2d.views.MediaPlayerListener;
import com.alipay.android.phone.tex2d.views.SimpleVideoView;
import com.alipay.mapp.content.client.api.ContentInfo;
import com.alipay.mapp.content.client.core.ConfigManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoDisplayer implements IMediaDisplayer {

    public String videoPath;
    public boolean muted = false;
    /**
     * Written by pause and resume, and read inside the player listener's onPrepared callback.
     */
    public volatile boolean paused = false;

    public SimpleVideoView videoView;
    /**
     * A single thread runs the queued view tasks one at a time in submission order, so a stop
     * queued by resume always finishes before the restart that follows it.
     */
    public ExecutorService videoExecutor = Executors.newSingleThreadExecutor();
    public IMediaLoadListener mediaLoadListener;

    /**
     * Installed on the view by both getDisplayView and startVideo, so every start, including loop
     * restarts, reports back here.
     */
    public MediaPlayerListener mediaPlayerListener = new MediaPlayerListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            super.onCompletion(mp);
            // loop playback
            startVideo(videoPath);
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            super.onPrepared(mp);
            // A pause requested before preparation finished is applied now. Mute is reapplied
            // because startVideo sets full volume before starting.
            if (paused) {
                pauseVideo();
            }
            setVideoMute(muted);
        }
    };

    private void pauseVideo() {
        if (videoView != null) {
            videoExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    videoView.pause();
                }
            });
        }
    }

    private void resumeVideo() {
        if (videoView != null) {
            videoExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Resume restarts the video from the beginning of videoPath instead of
                    // continuing from the paused position.
                    videoView.stop();
                    startVideo(videoPath);
                }
            });
        }
    }

    private void setVideoMute(final boolean mute) {
        if (videoView != null) {
            videoExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (mute) {
                        videoView.setVolume(0);
                    } else {
                        // The unmuted volume always comes from the configured maximum rather than
                        // a stored level.
                        videoView.setVolume(ConfigManager.INS.getConfig().getVideoMaxVolume());
                    }
                }
            });
        }
    }

    private void startVideo(final String path) {
        if (videoView != null) {
            if (!TextUtils.isEmpty(path)) {
                videoExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        videoView.setCenterCroped(true);
                        videoView.setVolume(ConfigManager.INS.getConfig().getVideoMaxVolume());
                        videoView.setMediaPlayerListener(mediaPlayerListener);
                        videoView.start(path);
                        // This runs on the executor thread, so it queues a separate mute task that
                        // runs after this start task returns.
                        setVideoMute(muted);
                    }
                });
            }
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

    @Override
    public void destroy() {
        // Only queues a stop. The view reference is kept, so a later getDisplayView returns the
        // same view.
        stopVideo();
    }

    @Override
    public View getDisplayView(Context context) {
        // Created once. Later calls ignore the context argument and return the existing view.
        if (videoView == null) {
            videoView = new SimpleVideoView(context);
            videoView.setCenterCroped(true);
            videoView.setVolume(ConfigManager.INS.getConfig().getVideoMaxVolume());
            videoView.setMediaPlayerListener(mediaPlayerListener);
        }
        return videoView;
    }

    @Override
    public void load(Context context, String path, IMediaLoadListener listener) {
        videoPath = path;
        mediaLoadListener = listener;

        // Success depends only on whether the path is non-empty; nothing is read here. For
        // example, an empty path reports failure with MATCH_PARENT sizing.
        if (listener != null) {
            if (!TextUtils.isEmpty(path)) {
                listener.onLoadFinish(
                        true,
                        null,
                        ContentInfo.Type.VIDEO,
                        0, 0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                listener.onLoadFinish(
                        false, "empty video path",
                        ContentInfo.Type.VIDEO,
                        0, 0,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void pause() {
        paused = true;
        pauseVideo();
    }

    @Override
    public void resume() {
        paused = false;
        resumeVideo();
    }

    @Override
    public void setAudiblity(boolean audio) {
        // Inverts the flag, so setAudiblity(false) sets muted to true and queues a volume of 0.
        muted = !audio;
        setVideoMute(muted);
    }

    @Override
    public void setNormalState() {

    }

    @Override
    public void setActiveState() {

    }

    @Override
    public void start() {
        // Does nothing unless getDisplayView created the view and load stored a non-empty path.
        // The view is driven directly here, not through the executor.
        if (videoView != null && !TextUtils.isEmpty(videoPath)) {
            videoView.start(videoPath);
            if (muted) {
                videoView.setVolume(0);
            } else {
                videoView.setVolume(ConfigManager.INS.getConfig().getVideoMaxVolume());
            }
            if (mediaLoadListener != null) {
                mediaLoadListener.onInflateFinish();
            }
        }
    }

}
