package com.valnetec.yunpian.app.pinyin;

import java.nio.charset.Charset;

/**
 * Sort keys for names. The common Chinese characters (GB2312 level 1) are ordered by pinyin in
 * GB2312, so each one's initial letter follows from the range its code falls in.
 */
public class ChineseToPinyinHelper {

	private static final Charset GB2312 = Charset.forName("GB2312");
	/** First GB2312 code of each initial letter; the last entry ends level 1. */
	private static final int[] STARTS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
			0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
			0xD4D1, 0xD7FA };
	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	/**
	 * The upper-case initials of the text followed by the text itself, e.g. "张三" gives "ZS张三"
	 * and "Tom" gives "TOMTom"; characters without an initial letter count as '#'. Empty or null
	 * gives "#".
	 */
	public static String getPinyin(String text) {
		if (text == null || text.trim().length() == 0) {
			return "#";
		}
		text = text.trim();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			sb.append(initial(text.charAt(i)));
		}
		return sb.append(text).toString();
	}

	private static char initial(char c) {
		if (c < 128) {
			c = Character.toUpperCase(c);
			return c >= 'A' && c <= 'Z' ? c : '#';
		}
		byte[] b = String.valueOf(c).getBytes(GB2312);
		if (b.length == 2) {
			int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
			for (int i = 0; i < LETTERS.length(); i++) {
				if (code >= STARTS[i] && code < STARTS[i + 1]) {
					return LETTERS.charAt(i);
				}
			}
		}
		return '#';
	}
}
