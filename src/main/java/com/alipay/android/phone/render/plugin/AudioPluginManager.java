/*
 * Keeps one MediaPlayer-backed sound per identifier and drives it through string-keyed calls.
 * setAudio registers or replaces a sound with JSON options for a repeat count and an end-of-play
 * event name, and play creates an entry with no options on first use. Each AudioPlugin builds its
 * MediaPlayer in play(), from a file path resolved by the GameProcessor or, when no such file
 * exists, from an asset descriptor, and stop() discards the player. The shared mVolume reaches
 * existing players through setVolume and new players when they are built. autoPauseAll pauses the
 * sounds that are playing and marks them, and autoResumeAll restarts only the marked ones.
 */
package com.alipay.android.phone.render.plugin;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.alipay.android.phone.alice.GameProcessor;
import com.alipay.android.phone.utils.XLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class AudioPluginManager {
    public final String TAG = "AudioPluginManager";
    public GameProcessor mGameProcessor;
    public HashMap<String, AudioPlugin> mPlugins = new HashMap<>();
    /**
     * -1 means no volume has been set. setMediaVolume ignores values outside 0..1, so players keep
     * their default level until setVolume gives a value in range.
     */
    public float mVolume = -1;

    public AudioPluginManager(GameProcessor gameProcessor) {
        this.mGameProcessor = gameProcessor;
    }

    /**
     * Sounds that are stopped or already paused are skipped, so a later autoResumeAll does not
     * restart sounds that were not playing here.
     */
    public void autoPauseAll() {
        if (mPlugins == null) {
            return;
        }
        for (AudioPlugin plugin : mPlugins.values()) {
            if (plugin.mIsPlaying) {
                plugin.autoPause();
            }
        }
    }

    public void autoResumeAll() {
        if (mPlugins == null) {
            return;
        }
        for (AudioPlugin plugin : mPlugins.values()) {
            if (plugin.mAutoPaused) {
                plugin.autoResume();
            }
        }
    }

    public void pause(String identifier) {
        XLog.d(TAG, " pause identifier = " + identifier);
        AudioPlugin audioPlugin = mPlugins.get(identifier);
        if (audioPlugin != null) {
            audioPlugin.pause();
        }
    }

    /**
     * An identifier's first use builds a plugin with null options, which gives one play and no
     * playEnd event; a later setAudio with options replaces it.
     */
    public void play(String identifier) {
        XLog.d(TAG, " play identifier = " + identifier);
        AudioPlugin audioPlugin = mPlugins.get(identifier);
        if (audioPlugin == null) {
            audioPlugin = new AudioPlugin(identifier, null);
            mPlugins.put(identifier, audioPlugin);
        }
        audioPlugin.play();
    }

    /**
     * releaseAll frees every player and asset descriptor but keeps the entries; release also
     * empties the map, so a later play() starts from fresh plugins.
     */
    public synchronized void release() {
        releaseAll();
        mPlugins.clear();
    }

    public synchronized void releaseAll() {
        XLog.d(TAG, " releaseAll ");
        for (AudioPlugin plugin : mPlugins.values()) {
            plugin.release();
        }
    }

    public synchronized void setAudio(String identifier, String options) {
        XLog.d(TAG, " setAudio identifier = " + identifier + " options = " + options);
        AudioPlugin audioPlugin = mPlugins.get(identifier);
        // A plugin is replaced unless both identifier and options match. Null options never match,
        // so a repeated setAudio with null options always builds a new plugin and releases the old
        // one.
        if (audioPlugin == null || !audioPlugin.isEqual(identifier, options)) {
            // The new plugin is stored before the old one is released. Releasing stops the old
            // MediaPlayer and closes its asset descriptor, and the new plugin builds its own on
            // the next play().
            mPlugins.put(identifier, new AudioPlugin(identifier, options));
            if (audioPlugin != null) {
                audioPlugin.release();
            }
        }
    }

    /**
     * The value is stored even when it is outside 0..1, but such values are never applied to a
     * player.
     */
    public synchronized void setVolume(float volume) {
        mVolume = volume;
        for (AudioPlugin plugin : mPlugins.values()) {
            plugin.setVolume(volume);
        }
    }

    /**
     * stop() releases the MediaPlayer, so a later play() for this identifier loads and prepares
     * the source again and plays from the start.
     */
    public void stop(String identifier) {
        XLog.d(TAG, " stop identifier = " + identifier);
        AudioPlugin audioPlugin = mPlugins.get(identifier);
        if (audioPlugin != null) {
            audioPlugin.stop();
        }
    }

    public synchronized void stopAll() {
        XLog.d(TAG, " stopAll ");
        for (AudioPlugin plugin : mPlugins.values()) {
            plugin.stop();
        }
    }

    /**
     * 播放类
     */
    public class AudioPlugin implements MediaPlayer.OnCompletionListener {
        /**
         * Keys read from the JSON options string.
         */
        public static final String REPEAT_COUNT = "repeatCount";
        public static final String PLAY_END = "playEnd";
        public MediaPlayer mMediaPlayer;
        public String mIdentifier;
        public AssetFileDescriptor mFD;
        /**
         * Number of plays left, decremented in onCompletion. Example: repeatCount 3 gives three
         * plays in total.
         */
        public int mPlayTimes = 1;
        public String mOptions;
        /**
         * Sent as the payload of the "playEnd" JS event after the last repeat; an empty value
         * sends no event.
         */
        public String mPlayEnd = "";
        public boolean mIsPlaying = false;
        public boolean mAutoPaused = false;

        public AudioPlugin(String identifier, String options) {
            this.mIdentifier = identifier;
            this.mOptions = options;

            // Malformed JSON is logged and leaves the defaults (one play, no end event); a field
            // read before the failure keeps its value.
            if (!TextUtils.isEmpty(mOptions)) {
                try {
                    JSONObject jsonObject = new JSONObject(mOptions);
                    if (jsonObject.has(REPEAT_COUNT)) {
                        mPlayTimes = jsonObject.getInt(REPEAT_COUNT);
                    }
                    if (jsonObject.has(PLAY_END)) {
                        mPlayEnd = jsonObject.getString(PLAY_END);
                    }
                } catch (Exception e) {
                    XLog.e(TAG, "AudioPlugin json exception:" + e);
                }
            }
        }

        public void autoPause() {
            if (pause()) {
                mAutoPaused = true;
            }
        }

        /**
         * mAutoPaused is cleared only when play() reports success, so a failed resume stays marked
         * for the next autoResumeAll.
         */
        public void autoResume() {
            if (play()) {
                mAutoPaused = false;
            }
        }

        /**
         * Both arguments must be non-null and equal the stored values, so a null identifier or
         * null options never match.
         */
        public boolean isEqual(String identifier, String options) {
            return (identifier != null && identifier.equals(mIdentifier))
                    && (options != null && options.equals(mOptions));
        }

        /**
         * Called after each full play. Example: with mPlayTimes 2, the first completion leaves 1
         * and play() restarts the same completed player through start(); the second leaves 0,
         * stops and releases the player, and sends playEnd if it is set.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            mIsPlaying = false;
            mPlayTimes--;
            if (mPlayTimes > 0) {
                XLog.d(TAG, "onCompletion playTimes = " + mPlayTimes);
                this.play();
            } else {
                this.stop();

                //播放结束JsEvent
                if (!TextUtils.isEmpty(mPlayEnd)) {
                    mGameProcessor.aliceOnJsEvent("playEnd", mPlayEnd);
                } else {
                    XLog.d(TAG, "onCompletion playend empty");
                }
            }
        }

        /**
         * Returns true only when a player exists and pausing did not throw. With no player nothing
         * changes, and false tells autoPause not to mark the sound.
         */
        public boolean pause() {
            try {
                if (mMediaPlayer != null) {
                    mMediaPlayer.pause();
                    mIsPlaying = false;
                    XLog.d(TAG, " pause impl identifier = " + mIdentifier);
                    return true;
                }
            } catch (Exception e) {
                XLog.e(TAG, " pause error", e);
            }
            return false;
        }

        /**
         * Handles three cases: an already playing sound returns true at once, a paused or
         * completed player is restarted, and otherwise a player is loaded, prepared synchronously
         * and started. False comes only from a failure in that last path.
         */
        public boolean play() {
            if (mIsPlaying && mMediaPlayer != null) {
                XLog.e(TAG, " now is playing");
                return true;
            }
            // A paused player resumes with start(). setVolume already applied any volume set while
            // it was paused.
            if (!mIsPlaying && mMediaPlayer != null) {
                mMediaPlayer.start();
                XLog.d(TAG, " play impl1 identifier = " + mIdentifier);
                mIsPlaying = true;
                return true;
            }
            try {

                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();
                }
                // The resolved path is first looked up on disk; if no file is there, it is opened
                // as an asset path.
                String audioPath = mGameProcessor.getAliceFullPath(mIdentifier);
                File file = new File(audioPath);
                if (file.exists()) {
                    mMediaPlayer.setDataSource(audioPath);
                    XLog.d(TAG, " play impl1 path = " + audioPath);
                } else {
                    // The descriptor is opened once and reused each time the player is rebuilt,
                    // until release() closes it.
                    if (mFD == null) {
                        mFD = mGameProcessor.getContext().getAssets().openFd(audioPath);
                    }
                    mMediaPlayer.setDataSource(mFD);
                    XLog.d(TAG, " play impl1 path = " + audioPath + " fd = " + mFD);
                }
                // The listener is set on every new player because stop() discards the previous
                // one.
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Gives a player built after setVolume the manager's current level.
                setMediaVolume(mMediaPlayer, mVolume);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                mIsPlaying = true;
                XLog.d(TAG, " play impl2 identifier = " + mIdentifier);
                return true;
            } catch (Exception e) {
                XLog.e(TAG, " play error", e);
                // A player that failed to load or prepare is dropped, so the next play() builds it
                // again instead of starting it unprepared.
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }
            return false;
        }

        /**
         * If close() throws, the error is logged and mFD keeps its reference.
         */
        public void release() {
            stop();
            if (mFD != null) {
                try {
                    mFD.close();
                    mFD = null;
                } catch (IOException e) {
                    XLog.e(TAG, "release error", e);
                }
            }
        }

        /**
         * Values outside 0 to 1, including the -1 default, are ignored; a valid value goes to both
         * channels.
         */
        public void setMediaVolume(MediaPlayer mediaPlayer, float volume) {
            if (volume >= 0 && volume <= 1) {
                mediaPlayer.setVolume(volume, volume);
                XLog.d(TAG, "setMediaVolume volume = " + volume);
            }
        }

        public void setVolume(float volume) {
            try {
                // A running or paused player gets the new volume now. Others pick up mVolume when
                // they are next built in play().
                if (mMediaPlayer != null) {
                    setMediaVolume(mMediaPlayer, volume);
                }
            } catch (Exception e) {
                XLog.e(TAG, "setVolume error", e);
            }
        }

        /**
         * The player is released and dropped rather than only stopped, so the next play() builds
         * and prepares a new one.
         */
        public void stop() {
            try {
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    mIsPlaying = false;
                }
            } catch (Exception e) {
                XLog.e(TAG, "stop error", e);
            }
        }
    }
}
