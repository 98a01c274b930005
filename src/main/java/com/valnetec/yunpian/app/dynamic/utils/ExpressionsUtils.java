/*
 * Turns chat text into styled text in which each known face code is drawn as an image, looking
 * codes up in the application's face map.
 */
package com.valnetec.yunpian.app.dynamic.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.valnetec.yunpian.app.util.XmppApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionsUtils {
	/**
	 * A bracket, one or more non-bracket characters and a closing bracket, e.g. "[f001]".
	 */
	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");

	/**
	 * 把文本中的表情代码（如 [f001]）换成表情图片；含有 &lt;font&gt; 等标记的文本（搜索高亮）按 HTML 显示。
	 * @param small 小图（与文字同高）或大图
	 */
	public static CharSequence convertNormalStringToSpannableString(Context context, String message, boolean small) {
		if (message == null) {
			return "";
		}
		SpannableStringBuilder value = new SpannableStringBuilder(
				message.contains("<") ? Html.fromHtml(message) : message);
		// The size scales with density: at density 2 it is 40 px small or 60 px large.
		int size = (int) (context.getResources().getDisplayMetrics().density * (small ? 20 : 30));
		Matcher matcher = FACE.matcher(value);
		while (matcher.find()) {
			Integer resId = XmppApplication.getInstance().getFaceMap().get(matcher.group());
			// Codes that are not in the map stay as plain text.
			if (resId != null) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				// The span covers the code's characters for display only; the text still contains
				// them.
				value.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return value;
	}
}
