/*
 * Wraps one lazily created MediaPlayer that renders into a Surface handed in through setSurface.
 * start() records the path and goes on only when a surface is set. doStart then builds the player
 * once, resets it, sets source, stream, scaling mode and volume, prepares synchronously, starts,
 * and reports onStarted to the VideoCallBack. mStarted marks a successful start and gates pause,
 * resume and setVolume; stop and release clear it. Player events pass through one wrapper listener
 * that forwards each to the replaceable mMediaPlayerListener.
 */
package com.alipay.android.phone.tex2d.views;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;

import com.alipay.alipaylogger.Log;

public class VideoPlayer implements IVideoPlay {
    public static final String TAG = "VideoPlayer";
    public Surface mSurface;
    public String mVideoPath;
    public MediaPlayer mMediaPlayer;
    /**
     * Defaults to 0, so playback is silent until setVolume is called.
     */
    public float mVolume = 0;
    /**
     * Together with mUseSurfaceCenterCrop this picks the scaling mode; with the defaults (true,
     * false), doStart uses SCALE_TO_FIT.
     */
    public boolean mCenterCroped = true;
    public boolean mUseSurfaceCenterCrop = false;
    public MediaPlayerListener mMediaPlayerListener;
    public VideoCallBack mVideoCallBack;
    public boolean mStarted = false;
    /**
     * Registered once per MediaPlayer for all six event types, so replacing mMediaPlayerListener
     * later takes effect without touching the player. Each method checks for null because the
     * listener may be unset or cleared by release.
     */
    public MediaPlayerListener mMediaPlayerListenerWapper = new MediaPlayerListener(){
        @Override
        public void onBufferingUpdate(MediaPlayer mplayer, int percent) {
            if (mMediaPlayerListener != null) {
                mMediaPlayerListener.onBufferingUpdate(mplayer, percent);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mplayer) {
            if (mMediaPlayerListener != null) {
                mMediaPlayerListener.onCompletion(mplayer);
            }
        }

        @Override
        public boolean onError(MediaPlayer mplayer, int what, int extra) {
            if (mMediaPlayerListener != null) {
                return mMediaPlayerListener.onError(mplayer, what, extra);
            }
            // With no listener set, the error result comes from MediaPlayerListener's own default.
            return super.onError(mplayer, what, extra);
        }

        @Override
        public boolean onInfo(MediaPlayer mplayer, int what, int extra) {
            // Only the first-rendered-frame event sends the video size to the callback, and only
            // when center crop is on and a callback exists; the event is forwarded to the listener
            // either way.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                if (mCenterCroped && mVideoCallBack != null) {
                    final int width = mplayer.getVideoWidth();
                    final int height = mplayer.getVideoHeight();
                    Log.d(TAG, "centerCrop onInfo what = "+ what +" extra = " + extra );
                    mVideoCallBack.onRequireCenterCropOnInfo(width, height);
                }
            }

            if (mMediaPlayerListener != null) {
                return mMediaPlayerListener.onInfo(mplayer, what, extra);
            }
            return super.onInfo(mplayer, what, extra);
        }

        @Override
        public void onPrepared(MediaPlayer mplayer) {
            if (mMediaPlayerListener != null) {
                mMediaPlayerListener.onPrepared(mplayer);
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mplayer) {
            if (mMediaPlayerListener != null) {
                mMediaPlayerListener.onSeekComplete(mplayer);
            }
        }
    };

    public VideoPlayer() {

    }

    public boolean isCenterCroped() {
        return mCenterCroped;
    }

    /**
     * set center croped options , to render the video in the center crop scale
     */
    @Override
    public synchronized void setCenterCroped(boolean cp) {
        mCenterCroped = cp;
    }

    /**
     * set player callback listener
     */
    @Override
    public synchronized void setMediaPlayerListener(MediaPlayerListener listener) {
        mMediaPlayerListener = listener;
    }

    /**
     * let the player scale the video with center crop, defaults to false
     */
    public synchronized void setUseSurfaceCenterCroped(boolean useSurfaceCenterCrop) {
        mUseSurfaceCenterCrop = useSurfaceCenterCrop;
    }

    /**
     * set the video callback
     */
    public synchronized void setVideoCallBack(VideoCallBack callback) {
        mVideoCallBack = callback;
    }

    @Override
    public synchronized void setSurface(Surface surface) {
        mSurface = surface;
    }

    /**
     * start play video
     */
    @Override
    public synchronized void start(String videoPath) {
        mVideoPath = videoPath;
        // With no surface, the call is logged and dropped; the path stays stored, but nothing here
        // retries it.
        if (mSurface != null) {
            Log.d(TAG, "start now");
            doStart(false);
        } else {
            Log.e(TAG, "start error , surface not set");
        }
    }

    /**
     * pause the video play
     */
    @Override
    public synchronized void pause() {
        // Skips pausing a player that was never started, was reset, or is not playing.
        if (isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    private boolean isPlaying() {
        return mMediaPlayer != null && mStarted && mMediaPlayer.isPlaying();
    }

    /**
     * start the video play, setting the surface on the player again
     */
    public synchronized void startWithoutNew() {
        // Reuses the stored path and also pushes the current mSurface to an existing player, which
        // a plain start does not do.
        doStart(true);
    }

    /**
     * stop the video play
     */
    @Override
    public synchronized void stop() {
        try {
            if (mMediaPlayer != null) {
                // reset returns the player to idle but keeps the object, so the next doStart
                // reuses it. Because mStarted becomes false, resume does nothing until start is
                // called again.
                mMediaPlayer.reset();
                mStarted = false;
                Log.d(TAG, "stop end");
            }
        } catch (Exception e) {
            Log.e(TAG, "stop exception", e);
        }
    }

    /**
     * Same steps as stop.
     */
    public synchronized void stopWithoutRelease() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
                mStarted = false;
                Log.d(TAG, "stop end");
            }
        } catch (Exception e) {
            Log.e(TAG, "stopWithoutRelease exception", e);
        }
    }

    public synchronized void release() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
                mStarted = false;
                mMediaPlayer.release();
                mMediaPlayer = null;
                // The listener is dropped along with the player, so a caller must set it again
                // before the next start to keep receiving events.
                mMediaPlayerListener = null;

                Log.d(TAG, "release end");
            }
        } catch (Exception e) {
            Log.e(TAG, "release exception", e);
        }
    }

    /**
     * resume the video play
     */
    @Override
    public synchronized void resume() {
        // Restarts only a player that did start and is now paused; a stopped or never-started
        // player is left alone.
        if (mMediaPlayer != null && mStarted && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    @Override
    public synchronized void setVolume(float volume) {
        // Stored so it also applies to the next start when nothing is started now. A paused
        // player gets it at once, so resume plays at the new volume.
        mVolume = volume;
        if (mMediaPlayer != null && mStarted) {
            mMediaPlayer.setVolume(mVolume, mVolume);
        }
    }

    private synchronized void doStart(boolean force) {
        try {
            // Listeners and the surface are bound only when the player is created; a later
            // setSurface reaches an existing player only through startWithoutNew.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setSurface(mSurface);
                mMediaPlayer.setOnPreparedListener(mMediaPlayerListenerWapper);
                mMediaPlayer.setOnErrorListener(mMediaPlayerListenerWapper);
                mMediaPlayer.setOnCompletionListener(mMediaPlayerListenerWapper);
                mMediaPlayer.setOnBufferingUpdateListener(mMediaPlayerListenerWapper);
                mMediaPlayer.setOnSeekCompleteListener(mMediaPlayerListenerWapper);
                mMediaPlayer.setOnInfoListener(mMediaPlayerListenerWapper);
            }

            // reset makes the player idle, so setDataSource is legal even while an earlier path is
            // still loaded or playing.
            mMediaPlayer.reset();

            Log.d(TAG, "setDataSource path = " + mVideoPath);

            mMediaPlayer.setDataSource(mVideoPath);
            if (force) {
                mMediaPlayer.setSurface(mSurface);
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The cropping scale is used only when both flags are true; true with false gives
            // plain fit.
            if (mCenterCroped && mUseSurfaceCenterCrop) {
                mMediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            } else {
                mMediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            }
            mMediaPlayer.setVolume(mVolume, mVolume);
            // prepare is synchronous and blocks the calling thread until the source is ready. An
            // exception from here on skips mStarted and onStarted and is only logged.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mStarted = true;

            if (mVideoCallBack != null) {
                mVideoCallBack.onStarted();
            }
        } catch (Exception e) {
            Log.e(TAG, "doStart exception", e);
        }
    }
}
