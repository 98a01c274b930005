/*
 * Proximity handling for chat: saves the audio settings on creation, switches to call-style volume
 * when something is near and back to normal when far, and restores the saved audio on
 * unregistration.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.control.alternate.page_sensor;

import android.content.Context;

import com.valnetec.yunpian.app.say_say.details_page.chat.control.alternate.volume.ChatVolumeAdjust;

public class ChatProximitySensor extends ProximitySensor {
	private ChatVolumeAdjust mVolumeAdjust;
	public ChatProximitySensor(Context context) {
		super(context);
		mVolumeAdjust = new ChatVolumeAdjust(context) {
			
			@Override
			public void normalHook() {}
			
			@Override
			public void inCallHook() {}
		};
		mVolumeAdjust.saveAudio();
	}

	@Override
	public void farProc() {
		mVolumeAdjust.normal();		
	}

	@Override
	public void nearProc() {
		mVolumeAdjust.inCall();		
	}

	@Override
	public void unregHook() {
		mVolumeAdjust.resumeAudio();
	}
}
