/*
 * Maps card template names to a background drawable and a text colour resource, and resolves any
 * name to one of these pairs, falling back to TEMPLATE_100_001. The static block fills the map
 * once. The map is public, so callers can also read or iterate it directly.
 */
package com.valnetec.yunpian.app.util;

import com.valnetec.yunpian.app.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class CardTemplateUtil {

	public static final String TEMPLATE_USELESS = "template_useless";
	public static final String TEMPLATE_100_001 = "template_100_001";
	public static final String TEMPLATE_100_002 = "template_100_002";
	public static final String TEMPLATE_100_003 = "template_100_003";
	public static final String TEMPLATE_100_004 = "template_100_004";
	public static final String TEMPLATE_100_005 = "template_100_005";

	public static class CardTemplateAttr{
		public int backGroundResId;//卡片背景图片
		public int textColorResId;//卡片文字颜色
		
		public CardTemplateAttr(int backgroundId, int colorId){
			backGroundResId = backgroundId;
			textColorResId = colorId;
		}
	}
	
	/**
	 * A LinkedHashMap keeps insertion order, so iteration yields templates 001 to 005 in that
	 * order. TEMPLATE_USELESS has no entry.
	 */
	public static final Map<String, CardTemplateAttr> mCardTemplateAttrs;
	
	static{
		mCardTemplateAttrs = new LinkedHashMap<String, CardTemplateAttr>();
		mCardTemplateAttrs.put(TEMPLATE_100_001, new CardTemplateAttr(R.drawable.template_100_001, R.color.white));
		mCardTemplateAttrs.put(TEMPLATE_100_002, new CardTemplateAttr(R.drawable.template_100_002, R.color.black));
		mCardTemplateAttrs.put(TEMPLATE_100_003, new CardTemplateAttr(R.drawable.template_100_003, R.color.black));
		mCardTemplateAttrs.put(TEMPLATE_100_004, new CardTemplateAttr(R.drawable.template_100_004, R.color.white));
		mCardTemplateAttrs.put(TEMPLATE_100_005, new CardTemplateAttr(R.drawable.template_100_005, R.color.white));
	}
	
	/**
	 * An unknown name, TEMPLATE_USELESS or a null name (the map accepts null keys and returns
	 * null) all leave cardTemplateAttr null. The finally block then replaces it with the
	 * TEMPLATE_100_001 attributes before the return.
	 */
	public static CardTemplateAttr getCardTemplateByName(String cardName) {
		CardTemplateAttr cardTemplateAttr = null;
		try {
			cardTemplateAttr = mCardTemplateAttrs.get(cardName);
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
			cardTemplateAttr = mCardTemplateAttrs.get(TEMPLATE_100_001);
		} finally {
			// 未知模板时使用默认模板
			if(cardTemplateAttr == null) {
				cardTemplateAttr = mCardTemplateAttrs.get(TEMPLATE_100_001); 
			}
		}
		return cardTemplateAttr;
	}
}
