/*
 * Uses the system AudioManager to switch voice playback between normal and in-call mode on the
 * voice-call stream, and to save and restore earlier settings. Call saveAudio before normal or
 * inCall so that resumeAudio can put back the captured mode, ringer mode, speakerphone state and
 * voice-call volume. Subclasses add behavior through the two hooks, which run after each switch is
 * applied.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.control.alternate.volume;

import android.content.Context;
import android.media.AudioManager;

/**
 * 语音播放时 调节音量
 * 
 */
public abstract class VolumeAdjust {
	private Context mCtx;

	private AudioManager mAudioManager;

	/**
	 * Set only by saveAudio; until it runs, these fields hold zero and false, and resumeAudio
	 * would apply those values.
	 */
	private int oldAudioMode;
	private int oldRingerMode;
	private int oldVoiceCallVolume;

	private boolean isSpeakerPhoneOn;

	public VolumeAdjust(Context context) {
		this.mCtx = context;
		mAudioManager = (AudioManager) mCtx.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * 保存音频设置
	 */
	public final void saveAudio() {
		oldAudioMode = mAudioManager.getMode();
		oldRingerMode = mAudioManager.getRingerMode();
		isSpeakerPhoneOn = mAudioManager.isSpeakerphoneOn();
		oldVoiceCallVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	}

	/**
	 * 恢复音频设置
	 */
	public final void resumeAudio() {
		mAudioManager.setSpeakerphoneOn(isSpeakerPhoneOn);
		mAudioManager.setMode(oldAudioMode);
		mAudioManager.setRingerMode(oldRingerMode);
		mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, oldVoiceCallVolume, 0);
	}

	/** 正常模式时 声音设置 */
	public final void normal() {
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
		// The voice-call stream is raised to its maximum; flag 0 asks for no volume UI or sound.
		mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
		normalHook();
	}


	/** 通话模式 声音设置 */
	public final void inCall() {
		mAudioManager.setMode(AudioManager.MODE_IN_CALL);
		// Sets voice-call volume to a third of its maximum with integer division, so 7 becomes 2.
		// Repeated calls keep that level.
		mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) / 3, 0);
		inCallHook();
	}


	public abstract void normalHook();
	public abstract void inCallHook();

}
