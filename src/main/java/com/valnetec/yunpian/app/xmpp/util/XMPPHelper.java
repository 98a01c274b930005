/*
 * Helpers for JIDs and chat text.
 */
package com.valnetec.yunpian.app.xmpp.util;

import android.content.Context;

import com.valnetec.yunpian.app.dynamic.utils.ExpressionsUtils;

/**
 * JID 与表情文字的处理
 */
public class XMPPHelper {

	/** "user@server/res" -> "user" */
	public static String splitJidAndServer(String jid) {
		// Null or text without "@" is returned unchanged; otherwise everything from the first "@"
		// on is dropped.
		if (jid == null || !jid.contains("@")) {
			return jid;
		}
		return jid.substring(0, jid.indexOf("@"));
	}

	/** 把文字中的表情代码换成表情图片 */
	public static CharSequence convertNormalStringToSpannableString(Context context, String text, boolean small) {
		return ExpressionsUtils.convertNormalStringToSpannableString(context, text, small);
	}
}
