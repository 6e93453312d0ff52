/*
 * Plays a video that has an alpha channel inside a non-opaque TextureView by sending MediaPlayer
 * output through an OpenGL ES texture on a dedicated thread. When the view's surface appears, a
 * HandlerThread starts, and on it an EGL context, a window surface over the view and a
 * SurfaceTexture-backed Surface for the player are built. Each decoded frame then triggers a
 * blended draw of that texture into the window. start() is deferred through mPendingStart and
 * mSurfaceCreated until the player has a surface. Destroying the surface releases the player,
 * posts the GL teardown and ends the thread.
 */
package com.alipay.android.phone.tex2d.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.TextureView;

import com.alipay.alipaylogger.Log;
import com.alipay.multimedia.gles.EglCore;
import com.alipay.multimedia.gles.FullFrameRect;
import com.alipay.multimedia.gles.GlUtil;
import com.alipay.multimedia.gles.Texture2dProgram;
import com.alipay.multimedia.gles.WindowSurface;

import java.util.concurrent.atomic.AtomicBoolean;

public class TransparentVideoView extends TextureView implements TextureView.SurfaceTextureListener, SurfaceTexture.OnFrameAvailableListener, IVideoPlay, VideoCallBack {
    public static final String TAG = "RenderedVideoView";
    /**
     * Receives the player's decoded frames as the external texture mTextureId; it is created and
     * released on the GL thread.
     */
    public SurfaceTexture mVideoTexture;
    public HandlerThread mHandlerThread = null;
    public Handler mHandler = null;
    /**
     * True whenever no view surface is live, both initially and after destruction; while it is
     * set, onFrameAvailable draws nothing.
     */
    public boolean mRealease = true;
    public EglCore mEglCore;
    public WindowSurface mWindowSurface;
    public FullFrameRect mFullFrameBlit;
    public final float[] mTmpMatrix = new float[16];
    public int mTextureId;
    public int mWidth;
    public int mHeight;
    public Surface mVideoSurface;
    public VideoPlayer mVideoPlayer;
    public String mVideoPath;
    /**
     * Set by start() when no surface exists yet and cleared by onStarted once the player really
     * starts, so after a failed start it stays set and the next gurranteEGL retries.
     */
    public AtomicBoolean mPendingStart = new AtomicBoolean(false);
    public AtomicBoolean mSurfaceCreated = new AtomicBoolean(false);

    public TransparentVideoView(Context context) {
        super(context);
        mVideoPlayer = new VideoPlayer();
        mVideoPlayer.setVideoCallBack(this);
        setSurfaceTextureListener(this);
        // Without a non-opaque view, the transparent pixels left by the blended draw could not
        // show what lies beneath.
        setOpaque(false);
    }

    @Override
    public synchronized void setVolume(float volume) {
        mVideoPlayer.setVolume(volume);
    }

    @Override
    public void setMediaPlayerListener(MediaPlayerListener listener) {
        mVideoPlayer.setMediaPlayerListener(listener);
    }

    @Override
    public void onRequireCenterCropOnInfo(int videoWidth, int videoHeight) {

    }

    @Override
    public void setCenterCroped(boolean cp) {
        mVideoPlayer.setCenterCroped(cp);
    }

    @Override
    public void setSurface(Surface surface) {
        mVideoPlayer.setSurface(surface);
    }

    /**
     * Creates the GL thread at most once per surface lifetime; releaseHandler nulls mHandler, so
     * the next surface gets a fresh thread.
     */
    private synchronized void gurranteHandler() {
        if (mHandler == null) {
            mHandlerThread = new HandlerThread("VideoGLThread");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }
    }

    /**
     * Runs on the GL thread. The EGL objects are built only while mEglCore is null, but the
     * player's surface, mSurfaceCreated and the pending-start check are reapplied on every call.
     */
    private synchronized void gurranteEGL(SurfaceTexture surfaceTexture) {
        if (mEglCore == null) {
            mEglCore = new EglCore();
            mWindowSurface = new WindowSurface(mEglCore, surfaceTexture);
            // The context must be current before the program and texture object are created in it.
            mWindowSurface.makeCurrent();

            // Create a Surface for VideoPlayer to render output
            mFullFrameBlit = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT_TRANSPARENT));
            mTextureId = mFullFrameBlit.createTextureObject();
            mVideoTexture = new SurfaceTexture(mTextureId);
            // From Lollipop on, the frame callback is bound to mHandler explicitly, so drawing
            // runs on the GL thread where the context is current.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mVideoTexture.setOnFrameAvailableListener(this, mHandler);
            } else {
                mVideoTexture.setOnFrameAvailableListener(this);
            }
            mVideoSurface = new Surface(mVideoTexture);
        }
        mVideoPlayer.setSurface(mVideoSurface);
        mSurfaceCreated.set(true);

        // A start() that arrived before the surface existed is replayed here with the stored path.
        if (mPendingStart.get()) {
            start(mVideoPath);
        }
    }

    private synchronized void releaseEGL() {
        if (mVideoTexture != null) {
            mVideoTexture.release();
            mVideoTexture = null;
        }
        if (mVideoSurface != null) {
            mVideoSurface.release();
            mVideoSurface = null;
        }

        if (mWindowSurface != null) {
            mWindowSurface.release();
            mWindowSurface = null;
        }

        if (mFullFrameBlit != null) {
            mFullFrameBlit.release(true);
            mFullFrameBlit = null;
        }

        if (mEglCore != null) {
            mEglCore.makeNothingCurrent();
            mEglCore.release();
            mEglCore = null;
        }
        Log.e(TAG, "releaseEGL end");
    }

    private synchronized void releaseHandler() {
        if (mHandler != null) {
            // quitSafely lets messages that are already due, including the releaseEGL posted just
            // before, run before the looper stops.
            mHandler.getLooper().quitSafely();
            mHandler = null;
            mHandlerThread = null;
            Log.d(TAG, "releaseGLThread end");
        }
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (mRealease) {
            return;
        }
        // Assume the GLES thread has been initialized
        mWindowSurface.makeCurrent();
        // updateTexImage latches the newest frame into mTextureId, and the matrix read next
        // belongs to that frame.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(mTmpMatrix);

        // Clearing to fully transparent black on every frame keeps pixels of the previous frame
        // out of transparent areas.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, mWidth, mHeight);

        // Enable alpha blending
        GLES20.glEnable(GLES20.GL_BLEND);
        // Output is src*srcAlpha + dst*(1-srcAlpha); over the cleared background, a pixel with
        // alpha 0.25 keeps a quarter of its color.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        mFullFrameBlit.drawFrameTransparent(mTextureId, mTmpMatrix, GlUtil.IDENTITY_MATRIX);
        // Swap buffers to display the frame
        mWindowSurface.swapBuffers();
    }

    @Override
    public synchronized void pause() {
        mVideoPlayer.pause();
    }

    @Override
    public synchronized void resume() {
        mVideoPlayer.resume();
    }

    @Override
    public synchronized void start(String videoPath) {
        mVideoPath = videoPath;
        if (mSurfaceCreated.get()) {
            mVideoPlayer.start(mVideoPath);
        } else {
            mPendingStart.set(true);
        }
    }

    @Override
    public synchronized void stop() {
        mVideoPlayer.stop();
    }

    @Override
    public void onStarted() {
        mPendingStart.set(false);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable width = " + width + " height = " + height);
        // EGL setup is posted instead of run here, so the context is created and made current on
        // the GL thread.
        gurranteHandler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                gurranteEGL(surface);
            }
        });

        mRealease = false;
        // Used as the viewport size for every drawn frame and updated again by
        // onSurfaceTextureSizeChanged.
        mWidth = width;
        mHeight = height;
    }

    @Override
    public synchronized void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureSizeChanged width = " + width + " height = " + height);
        mWidth = width;
        mHeight = height;
    }

    @Override
    public synchronized boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(TAG, "onSurfaceTextureDestroyed");
        mRealease = true;
        // A start() from now on waits for the next surface, as before the first one.
        mSurfaceCreated.set(false);
        // Releasing the player drops its MediaPlayer, so the next start after a new surface builds
        // a fresh one bound to the new Surface.
        mVideoPlayer.release();
        // Teardown is posted so the EGL objects are destroyed on the thread where their context is
        // current.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseEGL();
            }
        });

        releaseHandler();
        // Returning true leaves releasing the view's SurfaceTexture to TextureView.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
