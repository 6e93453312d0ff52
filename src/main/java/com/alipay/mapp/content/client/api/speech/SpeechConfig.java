/*
 * Holds the speech playback settings: cache path and size limit, the TTS switch, and the audio
 * stream types used for playback and for volume reference. The private constructor makes Builder
 * the only way to get one. Builder creates a single instance up front, the setters write into it,
 * and build() hands back that same object.
 */
package com.alipay.mapp.content.client.api.speech;

import android.media.AudioManager;
import android.text.TextUtils;

public class SpeechConfig {

    /**
     * Default cache location, used when setSpeechPlayCachePath receives null or an empty string.
     */
    public String  speechPlayCachePath      = "/sdcard/alipay/contentsdk/speech/play";
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. The product fits in an int and is widened to long.
     */
    public long    speechPlayCacheMaxSize   = 5 * 1024 * 1024;          // 默认 5m
    public boolean enableTTS                = false;

    public int     playAudioType            = AudioManager.STREAM_MUSIC;
    public int     playVolumeRefAudioType   = AudioManager.STREAM_MUSIC;

    /**
     * 获取最大存储容量
     */
    public long getSpeechPlayCacheMaxSize() {
        return speechPlayCacheMaxSize;
    }

    /**
     * 获取缓存位置
     */
    public String getSpeechPlayCachePath() {
        return speechPlayCachePath;
    }

    public boolean isEnableTTS() {
        return enableTTS;
    }

    private SpeechConfig() {
    }

    public int getPlayAudioType() {
        return playAudioType;
    }

    public int getPlayVolumeRefAudioType() {
        return playVolumeRefAudioType;
    }

    /**
     * build() returns the instance created in the constructor, not a copy. Setters called after
     * build() therefore change a config that was already handed out, and repeated build() calls
     * return the same object.
     */
    public static class Builder {

        public SpeechConfig config;

        public Builder() {
            config = new SpeechConfig();
        }

        public SpeechConfig build() {
            return config;
        }

        public Builder setEnableTTS(boolean enableTTS) {
            config.enableTTS = enableTTS;
            return this;
        }

        public Builder setPlayAudioType(int audioType) {
            config.playAudioType = audioType;
            return this;
        }

        public Builder setPlayVolumeRefAudioType(int audioType) {
            config.playVolumeRefAudioType = audioType;
            return this;
        }

        /**
         * Zero or negative sizes are ignored, so the previous value, by default 5,242,880, stays
         * in place.
         */
        public Builder setSpeechPlayCacheMaxSize(long maxSize) {
            if (maxSize > 0) {
                config.speechPlayCacheMaxSize = maxSize;
            }
            return this;
        }

        public Builder setSpeechPlayCachePath(String speechPlayCachePath) {
            // TextUtils.isEmpty is true for both null and "", so either one keeps the current
            // path.
            if (!TextUtils.isEmpty(speechPlayCachePath)) {
                config.speechPlayCachePath = speechPlayCachePath;
            }
            return this;
        }
    }

}
