// Stand-in for the tex2d SDK's SimpleVideoView: a TextureView that plays a video file onto its own surface through VideoPlayer.
package com.alipay.android.phone.tex2d.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

public class SimpleVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    public final VideoPlayer mVideoPlayer = new VideoPlayer();
    public String mPendingPath;

    public SimpleVideoView(Context context) {
        super(context);
        // Without GL of its own, the view crops through the player's scaling mode.
        mVideoPlayer.setUseSurfaceCenterCroped(true);
        setSurfaceTextureListener(this);
    }

    public void setCenterCroped(boolean cp) {
        mVideoPlayer.setCenterCroped(cp);
    }

    public void setVolume(float volume) {
        mVideoPlayer.setVolume(volume);
    }

    public void setMediaPlayerListener(MediaPlayerListener listener) {
        mVideoPlayer.setMediaPlayerListener(listener);
    }

    /** Plays at once when the surface exists, else when it becomes available. */
    public synchronized void start(String videoPath) {
        mPendingPath = videoPath;
        if (mVideoPlayer.mSurface != null) {
            mPendingPath = null;
            mVideoPlayer.start(videoPath);
        }
    }

    public void pause() {
        mVideoPlayer.pause();
    }

    public synchronized void stop() {
        mPendingPath = null;
        mVideoPlayer.stop();
    }

    @Override
    public synchronized void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mVideoPlayer.setSurface(new Surface(surface));
        if (mPendingPath != null) {
            start(mPendingPath);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public synchronized boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mVideoPlayer.release();
        mVideoPlayer.setSurface(null);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
