/*
 * Defines the immutable option set for playing one piece of speech audio, filled through the
 * nested Builder. Builder fields start with defaults, the fluent setters overwrite them, and
 * build() passes the builder to the private constructor, which copies every field into final
 * fields. Callers read the result through the getters or the public final fields.
 */
package com.alipay.mapp.content.client.api.speech;

import android.media.AudioManager;

import com.alipay.mapp.content.client.ipc.bean.PlayPriority;

public class PlayOptions {
	public final String bizName;      // 业务名
	public final int audioType; // 期望播放音频的类型
	public final int audioTypeRef; // 此参数用来获取最大音量，从而映射到 audioType 的音量
	public final int minVolume; // 期望最小的音量
	public final int timeout; // 语音播放的超时时长
	public final boolean canInterrupt; // 当前语音是否支持被中断
	public final boolean preheat; // 语音合成的预热
	public final PlayPriority playPriority;

	public boolean canInterrupt() {
		return canInterrupt;
	}

	public int getAudioType() {
		return audioType;
	}

	public int getAudioTypeRef() {
		return audioTypeRef;
	}

	public String getBizName() {
		return bizName;
	}

	public int getMinVolume() {
		return minVolume;
	}

	public PlayPriority getPlayPriority() {
		return playPriority;
	}

	public int getTimeout() {
		return timeout;
	}

	public boolean isPreheat() {
		return preheat;
	}

	/**
	 * Copies the builder's current values, so each build() call captures what the builder held at
	 * that moment. One Builder can produce several instances, and changing it later leaves the
	 * instances already built unchanged.
	 */
	private PlayOptions(Builder builder) {
		bizName = builder.bizName;
		audioType = builder.audioType;
		audioTypeRef = builder.audioTypeRef;
		minVolume = builder.minVolume;
		timeout = builder.timeout;
		canInterrupt = builder.canInterrupt;
		preheat = builder.preheat;
		playPriority = builder.playPriority;
	}

	/**
	 * The defaults apply when a setter is not called: the alarm stream for playback, the music
	 * stream as the volume reference, minimum volume 0, timeout 30, interruptible, no preheat and
	 * NORMAL priority. bizName stays null unless it is set.
	 */
	public static class Builder {
		public String bizName;
		public int audioType = AudioManager.STREAM_ALARM;
		public int audioTypeRef = AudioManager.STREAM_MUSIC;
		public int minVolume = 0;
		public int timeout = 30;
		public boolean canInterrupt = true;
		public boolean preheat = false;
		public PlayPriority playPriority = PlayPriority.NORMAL;

		public Builder audioType(int audioType){
			this.audioType = audioType;
			return this;
		}

		public Builder audioTypeRef(int audioTypeRef){
			this.audioTypeRef = audioTypeRef;
			return this;
		}

		public Builder bizName(String bizName){
			this.bizName = bizName;
			return this;
		}

		public PlayOptions build() {
			return new PlayOptions(this);
		}

		public Builder canInterrupt(boolean canInterrupt){
			this.canInterrupt = canInterrupt;
			return this;
		}

		public Builder minVolume(int minVolume){
			this.minVolume = minVolume;
			return this;
		}

		public Builder playPriority(PlayPriority playPriority){
			this.playPriority = playPriority;
			return this;
		}

		public Builder preheat(boolean preheat){
			this.preheat = preheat;
			return this;
		}

		/**
		 * For example, timeout(0) or timeout(-5) leaves the value at its default of 30, or at
		 * whatever an earlier call set.
		 */
		public Builder timeout(int timeout){
			// Only values above 0 are accepted; anything else is silently ignored.
			if (timeout > 0) {
				this.timeout = timeout;
			}
			return this;
		}
	}
}
