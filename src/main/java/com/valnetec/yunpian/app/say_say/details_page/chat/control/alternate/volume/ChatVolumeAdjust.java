/*
 * Subclass of VolumeAdjust with empty hooks, so normal and inCall only change AudioManager
 * settings.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.control.alternate.volume;

import android.content.Context;

public class ChatVolumeAdjust extends VolumeAdjust {

	public ChatVolumeAdjust(Context context) {
		super(context);
	}

	@Override
	public void normalHook() {

	}

	@Override
	public void inCallHook() {

	}
}
