/*
 * Holds text-to-speech synthesis parameters: input text encoding, and output volume, speed, tone,
 * speaker, sample rate, code rate, format and alignment. The public int constants are the values
 * meant for those fields. The constructor is private, so instances come only from Builder, which
 * mutates one instance and returns it from build().
 */
package com.alipay.mapp.content.client.api.speech;

public class SpeechTTSConfig {

    /**
     * Values for outputAlign. The default is WITHOUT_ALIGN (0).
     */
    public static final int WITHOUT_ALIGN = 0;
    public static final int WITH_ALIGN = 1;

    /**
     * Sample rates in Hz for outputSampleRate. SAMPLE_RATE_22K and SAMPLE_RATE_44K are 22050 and
     * 44100, not round thousands.
     */
    public static final int SAMPLE_RATE_8K = 8000;
    public static final int SAMPLE_RATE_16K = 16000;
    public static final int SAMPLE_RATE_22K = 22050;
    public static final int SAMPLE_RATE_24K = 24000;
    public static final int SAMPLE_RATE_32K = 32000;
    public static final int SAMPLE_RATE_44K = 44100;
    public static final int SAMPLE_RATE_48K = 48000;

    /**
     * Codes for outputFormat. They start at 1, so 0 matches none of them.
     */
    public static final int FORMAT_PCM = 1;
    public static final int FORMAT_WAV = 2;
    public static final int FORMAT_MP3 = 3;

    public static final String TEXT_ENCODING_UTF8 = "utf-8";

    /**
     * Codes for outputSpeaker. The default outputSpeaker of 0 equals SPEAKER_ALIPAY_STANDARD.
     */
    public static final int SPEAKER_ALIPAY_STANDARD = 0;
    public static final int SPEAKER_SWEET_FEMALE = 1;
    public static final int SPEAKER_GENTLE_FEMALE = 2;
    public static final int SPEAKER_STANDARD_FEMALE = 3;
    public static final int SPEAKER_GENTLE_FEMALE2 = 4;
    public static final int SPEAKER_CHILD = 5;
    public static final int SPEAKER_LOLI = 6;


    /**
     * Defaults: utf-8 text, 16000 Hz sample rate, code rate 64, MP3 output and no alignment.
     * Volume, speed and tone start at 0.
     */
    public String inputTextEncoding = TEXT_ENCODING_UTF8;
    public int outputVolume = 0;
    public int outputSpeed = 0;
    public int outputTone = 0;
    public int outputSpeaker = 0;
    public int outputSampleRate = SAMPLE_RATE_16K;
    public int outputCodeRate = 64;
    public int outputFormat = FORMAT_MP3;
    public int outputAlign = WITHOUT_ALIGN;

    public String getInputTextEncoding() {
        return inputTextEncoding;
    }

    public int getOutputAlign() {
        return outputAlign;
    }

    public int getOutputCodeRate() {
        return outputCodeRate;
    }

    public int getOutputFormat() {
        return outputFormat;
    }

    public int getOutputSampleRate() {
        return outputSampleRate;
    }

    public int getOutputSpeaker() {
        return outputSpeaker;
    }

    public int getOutputSpeed() {
        return outputSpeed;
    }

    public int getOutputTone() {
        return outputTone;
    }

    public int getOutputVolume() {
        return outputVolume;
    }

    private SpeechTTSConfig() {
    }

    /**
     * The setters store values without checking them against the constants above, so any int or
     * String is kept as given. build() returns the same instance each time, and a later setter
     * call changes a config that was already returned.
     */
    public static class Builder {

        public SpeechTTSConfig config;

        public Builder() {
            config = new SpeechTTSConfig();
        }

        public SpeechTTSConfig build() {
            return config;
        }

        public Builder setInputEncoding(String inputTextEncoding) {
            config.inputTextEncoding = inputTextEncoding;
            return this;
        }

        public Builder setOutputAlign(int align) {
            config.outputAlign = align;
            return this;
        }

        public Builder setOutputCodeRate(int codeRate) {
            config.outputCodeRate = codeRate;
            return this;
        }

        public Builder setOutputFormat(int format) {
            config.outputFormat = format;
            return this;
        }

        public Builder setOutputSampleRate(int sampleRate) {
            config.outputSampleRate = sampleRate;
            return this;
        }

        public Builder setOutputSpeaker(int speaker) {
            config.outputSpeaker = speaker;
            return this;
        }

        public Builder setOutputSpeed(int speed) {
            config.outputSpeed = speed;
            return this;
        }

        public Builder setOutputTone(int tone) {
            config.outputTone = tone;
            return this;
        }

        public Builder setOutputVolume(int volume) {
            config.outputVolume = volume;
            return this;
        }
    }

}
