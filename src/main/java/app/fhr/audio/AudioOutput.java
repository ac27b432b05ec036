package app.fhr.audio;

import android.media.AudioTrack;

/**
 * AudioOutput.java — 音频播放管理
 * 封装Android AudioTrack，管理PCM播放。
 * 在FhrManager.startPlayback时创建并play。
 */
public class AudioOutput {
	/** 音频播放器实例，null表示未初始化 */
	public AudioTrack track = null;
}
