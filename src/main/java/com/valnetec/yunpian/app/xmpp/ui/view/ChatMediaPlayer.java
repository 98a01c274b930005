package com.valnetec.yunpian.app.xmpp.ui.view;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.valnetec.yunpian.app.R;

import java.io.IOException;

/**
 * The one voice player of the chat: plays a voice file and animates the bubble's icon while it
 * plays; starting another voice, stopVoice or release stops the current one and restores the icon.
 */
public class ChatMediaPlayer {

	private static ChatMediaPlayer sInstance;

	private MediaPlayer mPlayer;
	private ImageView mVoiceView;
	private ImageView mPlayingView;
	private Drawable mPlayingViewIcon;
	private boolean mOutgoing;

	public static synchronized ChatMediaPlayer getInstace() {
		if (sInstance == null) {
			sInstance = new ChatMediaPlayer();
		}
		return sInstance;
	}

	/** true for a voice the user sent, false for one received: picks the animation. */
	public void setVoiceDir(boolean outgoing) {
		mOutgoing = outgoing;
	}

	public void setVoiceView(ImageView voiceView) {
		mVoiceView = voiceView;
	}

	public void playVoice(String path) {
		stopVoice();
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopVoice();
			}
		});
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			stopVoice();
			return;
		}
		if (mVoiceView != null) {
			mPlayingView = mVoiceView;
			mPlayingViewIcon = mVoiceView.getDrawable();
			mVoiceView.setImageResource(mOutgoing ? R.drawable.voice_playing_send : R.drawable.voice_playing_receive);
			((AnimationDrawable) mVoiceView.getDrawable()).start();
		}
	}

	public void stopVoice() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		if (mPlayingView != null) {
			mPlayingView.setImageDrawable(mPlayingViewIcon);
			mPlayingView = null;
			mPlayingViewIcon = null;
		}
	}

	public void release() {
		stopVoice();
		mVoiceView = null;
	}
}
