/*
 * Tests TransparentVideoView's deferred start and VideoPlayer's event forwarding. A start made
 * before a GL surface exists, or one whose media fails, stays pending in mPendingStart until a
 * later start or surface carries it out. The view's GL work runs on its own HandlerThread, so the
 * tests poll flags with short sleeps and read shared fields inside synchronized (view).
 */
package com.alipay.android.phone.tex2d.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TransparentVideoViewTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers either an IOException or 500 ms of media for the path with ShadowMediaPlayer. No
     * file is written, since the shadow is keyed by data source.
     */
    String video(String name, boolean broken) {
        String path = new File(app.getFilesDir(), name).getPath();
        if (broken) {
            ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
        } else {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        return path;
    }

    @Test
    public void aStartThatFailsStaysPendingAndAGoodOneClearsIt() throws Exception {
        TransparentVideoView view = new TransparentVideoView(app);
        view.start(video("broken.mp4", true));
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        // Polls for up to five seconds, 250 passes of 20 ms, until the GL thread has created its
        // surface.
        for (int i = 0; i < 250 && !view.mSurfaceCreated.get(); i++) {
            Thread.sleep(20);
        }
        synchronized (view) {
            assertTrue(view.mPendingStart.get());
            assertFalse(view.mVideoPlayer.mStarted);
        }
        // With the surface ready, a good start runs at once and clears the pending flag.
        view.start(video("good.mp4", false));
        assertTrue(view.mVideoPlayer.mStarted);
        assertFalse(view.mPendingStart.get());
        view.onSurfaceTextureDestroyed(view.mVideoTexture);
    }

    @Test
    public void aStartBetweenSurfacesWaitsForTheNextOne() throws Exception {
        TransparentVideoView view = new TransparentVideoView(app);
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        for (int i = 0; i < 250 && !view.mSurfaceCreated.get(); i++) {
            Thread.sleep(20);
        }
        HandlerThread gl = view.mHandlerThread;
        view.onSurfaceTextureDestroyed(view.mVideoTexture);
        // Joining makes sure the old GL thread has exited first, so start finds no surface and
        // only marks itself pending.
        gl.join(5000);
        view.start(video("good.mp4", false));
        assertNull(view.mVideoPlayer.mMediaPlayer);
        assertTrue(view.mPendingStart.get());
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        for (int i = 0; i < 250 && view.mPendingStart.get(); i++) {
            Thread.sleep(20);
        }
        synchronized (view) {
            assertTrue(view.mVideoPlayer.mStarted);
            // The pending start was carried out on the new surface.
            assertSame(view.mVideoSurface, view.mVideoPlayer.mSurface);
        }
        view.onSurfaceTextureDestroyed(view.mVideoTexture);
    }

    @Test
    public void thePlayerForwardsEventsUntilReleased() {
        VideoPlayer player = new VideoPlayer();
        List<String> events = new ArrayList<>();
        player.setMediaPlayerListener(new MediaPlayerListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                events.add("completion");
            }
        });
        player.start(video("a.mp4", false));
        // Without a surface, start creates no MediaPlayer.
        assertNull(player.mMediaPlayer);
        player.setSurface(new Surface(new SurfaceTexture(0)));
        // A volume set before start is applied to the new player, and one set while paused holds
        // after resume.
        player.setVolume(0.5f);
        player.start(video("a.mp4", false));
        MediaPlayer mp = player.mMediaPlayer;
        assertEquals(0.5f, shadowOf(mp).getLeftVolume(), 0);
        player.pause();
        player.setVolume(0.25f);
        player.resume();
        assertEquals(0.25f, shadowOf(mp).getLeftVolume(), 0);
        // One second covers the 500 ms duration, so completion reaches the listener once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("completion"), events);
        player.release();
        // After release the wrapper no longer forwards completion, so the count stays at one.
        player.mMediaPlayerListenerWapper.onCompletion(mp);
        assertEquals(1, events.size());
    }
}
