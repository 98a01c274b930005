/*
 * Presence states, each paired with the drawable shown for it; xa and away share the same icon.
 */
package com.valnetec.yunpian.app.xmpp.util;

import com.valnetec.yunpian.app.R;

/**
 * 在线状态（按序号保存），及其图标
 */
public enum StatusMode {
	offline(R.drawable.status_invisible),
	dnd(R.drawable.status_shield),
	xa(R.drawable.status_leave),
	away(R.drawable.status_leave),
	available(R.drawable.status_online),
	chat(R.drawable.status_qme);

	private final int drawableId;

	StatusMode(int drawableId) {
		this.drawableId = drawableId;
	}

	public int getDrawableId() {
		return drawableId;
	}
}
