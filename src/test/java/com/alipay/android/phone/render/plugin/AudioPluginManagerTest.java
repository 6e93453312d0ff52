/*
 * Exercises AudioPluginManager's per-file plugins on Robolectric's MediaPlayer: auto pause and
 * resume, play-once plugins, replacing a plugin through setAudio, missing files, and volume
 * changes. Each test gets a new GameProcessor and manager, and @Before prepares two empty sound
 * files with a 500 ms duration.
 */
package com.alipay.android.phone.render.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alipay.android.phone.alice.GameProcessor;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioPluginManagerTest {
    final Application app = RuntimeEnvironment.getApplication();
    final GameProcessor game = new GameProcessor(app);
    final AudioPluginManager audio = new AudioPluginManager(game);

    @Before
    public void sounds() throws Exception {
        game.mResourceDir = app.getFilesDir().getPath();
        for (String name : new String[]{"a.mp3", "b.mp3"}) {
            File file = new File(game.mResourceDir, name);
            file.createNewFile();
            // The shadow player needs media info for a path before it can prepare it; the file
            // itself stays empty.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
    }

    @Test
    public void autoResumeRestartsOnlyWhatAutoPauseStopped() {
        audio.play("a.mp3");
        audio.play("b.mp3");
        // b is paused by hand, so autoPauseAll must not mark it and autoResumeAll must leave it
        // stopped.
        audio.pause("b.mp3");
        audio.autoPauseAll();
        AudioPluginManager.AudioPlugin a = audio.mPlugins.get("a.mp3"), b = audio.mPlugins.get("b.mp3");
        assertTrue(a.mAutoPaused);
        assertFalse(a.mIsPlaying);
        assertFalse(b.mAutoPaused);
        audio.autoResumeAll();
        assertTrue(a.mIsPlaying);
        assertFalse(a.mAutoPaused);
        assertFalse(b.mIsPlaying);
    }

    @Test
    public void aPluginMadeByPlayPlaysOnceWithoutAnEvent() {
        audio.play("a.mp3");
        // Two seconds exceed the 500 ms duration, so the single play has ended, its player is
        // released, and no JS event is queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(audio.mPlugins.get("a.mp3").mMediaPlayer);
        assertTrue(game.mJsEvents.isEmpty());
    }

    @Test
    public void setAudioKeepsAnEqualPluginAndStopsAReplacedOne() {
        audio.setAudio("a.mp3", "{}");
        AudioPluginManager.AudioPlugin first = audio.mPlugins.get("a.mp3");
        audio.play("a.mp3");
        // An identical config keeps the existing plugin and its playback. A different config
        // replaces the plugin, releases the old player, and takes repeatCount 3 as mPlayTimes.
        audio.setAudio("a.mp3", "{}");
        assertSame(first, audio.mPlugins.get("a.mp3"));
        assertTrue(first.mIsPlaying);
        audio.setAudio("a.mp3", "{\"repeatCount\":3}");
        assertNotSame(first, audio.mPlugins.get("a.mp3"));
        assertNull(first.mMediaPlayer);
        assertEquals(3, audio.mPlugins.get("a.mp3").mPlayTimes);
    }

    @Test
    public void aSoundNeitherOnDiskNorInTheAssetsDoesNotPlay() {
        audio.play("missing.mp3");
        assertFalse(audio.mPlugins.get("missing.mp3").mIsPlaying);
        // A second play of the missing file still does not start.
        audio.play("missing.mp3");
        assertFalse(audio.mPlugins.get("missing.mp3").mIsPlaying);
    }

    @Test
    public void aVolumeSetWhilePausedHoldsOnResume() {
        audio.play("a.mp3");
        audio.pause("a.mp3");
        // A volume set while paused is applied when play resumes the same player.
        audio.setVolume(0.25f);
        audio.play("a.mp3");
        assertEquals(0.25f, shadowOf(audio.mPlugins.get("a.mp3").mMediaPlayer).getLeftVolume(), 0);
    }
}
