package com.valnetec.yunpian.app.util;

import com.valnetec.yunpian.app.R;

import java.util.LinkedHashMap;
import java.util.Map;

/** 表情表：代码 [fNNN] -> 表情图片 R.drawable.f_static_NNN，按表情面板的顺序 */
public class XmppApplication {
	private static final int FACE_COUNT = 120;
	private static XmppApplication sInstance;
	private final Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();

	private XmppApplication() {
		for (int i = 0; i < FACE_COUNT; i++) {
			String index = String.format("%03d", i);
			try {
				mFaceMap.put("[f" + index + "]", R.drawable.class.getField("f_static_" + index).getInt(null));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static synchronized XmppApplication getInstance() {
		if (sInstance == null) {
			sInstance = new XmppApplication();
		}
		return sInstance;
	}

	public Map<String, Integer> getFaceMap() {
		return mFaceMap;
	}
}
