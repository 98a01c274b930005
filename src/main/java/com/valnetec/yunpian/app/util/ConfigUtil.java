/*
 * Supplies the XMPP server, the XMPP domain and the API base URL. It picks the debug or release
 * constant by mIsDebug, and a JVM system property, when set, replaces either one. An XMPP address
 * is built as user id + domain + "/" + RESOURCE, and getUserId reverses this by taking the text
 * before "@". The instance methods build the header lists for two grouped card screens from string
 * resources. Each group holds a title, the sort options shown in its spinner and a text in
 * operType.
 */
package com.valnetec.yunpian.app.util;

import android.content.res.Resources;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;

import java.util.ArrayList;
import java.util.List;

public class ConfigUtil {
	public static final String REAL_XMPP_DOMAIN = "@203.0.113.10";
	private static final String DEBUG_XMPP_DOMAIN = "@203.0.113.10";

	private static String REAL_API_URL = "https://api.example/app/";
	private static String DEBUG_API_URL = "https://api.example/app/";

	public static final String RESOURCE = "XMPP";

	public static String REAL_XMPP_SERVER = "203.0.113.10";
	private static String DEBUG_XMPP_SERVER = "203.0.113.10";

	/**
	 * Starts false and nothing in this class changes it, so the release constants are used and
	 * "office" is never stripped from user ids.
	 */
	private static boolean mIsDebug = false;

	public static boolean isDebug() {
		return mIsDebug;
	}

	/**
	 * The system properties yunpian.xmpp_server and yunpian.xmpp_domain ("@" + host), when set,
	 * replace the built-in values (runs and tests on this machine).
	 */
	public static String getXmppServer() {
		return System.getProperty("yunpian.xmpp_server", mIsDebug ? DEBUG_XMPP_SERVER : REAL_XMPP_SERVER);
	}

	/**
	 * The domain value is expected to start with "@", because getXmppJid appends it right after
	 * the user id.
	 */
	public static String getXmppDomain() {
		return System.getProperty("yunpian.xmpp_domain", mIsDebug ? DEBUG_XMPP_DOMAIN : REAL_XMPP_DOMAIN);
	}

	/**
	 * The system property yunpian.api_url, when set, replaces the built-in URL (runs and tests on
	 * this machine).
	 */
	public static String getApiUrl() {
		return System.getProperty("yunpian.api_url", mIsDebug ? DEBUG_API_URL : REAL_API_URL);
	}

	/**
	 * Returns the id unchanged, so the XMPP user part equals the app's numeric id as text.
	 */
	public static String getXmppUserId(String userId) {
		return userId;
	}

	/**
	 * For user 42 this gives "42", then the domain with its own "@", then "/XMPP".
	 */
	public static String getXmppJid(int userId) {
		return getXmppUserId(String.valueOf(userId)) + getXmppDomain() + "/" + RESOURCE;
	}

	/**
	 * Returns null when there is no "@" (index -1) or when it is the first character (index 0).
	 * Otherwise it returns the part before the first "@", so "42@host/XMPP" gives "42". In debug
	 * mode "office" is also removed, so "office42" becomes "42". A null argument throws
	 * NullPointerException.
	 */
	public static String getUserId(String userJid) {
		int index = userJid.indexOf("@");
		if (index < 1) {
			return null;
		} else {
			String userId = userJid.substring(0, index);
			if (mIsDebug && userId.contains("office")) {
				return userId.replace("office", "");
			} else {
				return userId;
			}

		}
	}

	/**
	 * Builds three groups in a fixed order. The require_cards and recommend groups offer the
	 * character, contacts and common-friends sorts, while platform_recommend offers only the first
	 * two. Strings come from the application's base context, so the application must already be
	 * running.
	 */
	public List<GroupHeadInfo> getRecommendGroupHeadInfos() {
		List<GroupHeadInfo> recmmdGrpInfoList = new ArrayList<GroupHeadInfo>();
		Resources res = YunPianApplication.getApplication().getBaseContext().getResources();
		GroupHeadInfo groupHeadInfo = new GroupHeadInfo();
		groupHeadInfo.grpName = res.getString(R.string.require_cards);
		String[] items = { res.getString(R.string.require_sort_character),
				res.getString(R.string.require_sort_contacts), res.getString(R.string.require_sort_commen_friends) };
		groupHeadInfo.spinnerItem = items;
		groupHeadInfo.operType = res.getString(R.string.recommend_require_card);
		recmmdGrpInfoList.add(groupHeadInfo);

		GroupHeadInfo platformRecmmdGrpInfo = new GroupHeadInfo();
		platformRecmmdGrpInfo.grpName = res.getString(R.string.platform_recommend);
		String[] platformRecmmdItems = { res.getString(R.string.require_sort_character),
				res.getString(R.string.require_sort_contacts) };
		platformRecmmdGrpInfo.spinnerItem = platformRecmmdItems;
		platformRecmmdGrpInfo.operType = res.getString(R.string.recommend_platform_require_card);
		recmmdGrpInfoList.add(platformRecmmdGrpInfo);

		GroupHeadInfo recmmdGrpInfo = new GroupHeadInfo();
		recmmdGrpInfo.grpName = res.getString(R.string.recommend);
		String[] recmmdItems = { res.getString(R.string.require_sort_character),
				res.getString(R.string.require_sort_contacts), res.getString(R.string.require_sort_commen_friends) };
		recmmdGrpInfo.spinnerItem = recmmdItems;
		recmmdGrpInfo.operType = res.getString(R.string.recommend_require_introduce);
		recmmdGrpInfoList.add(recmmdGrpInfo);
		return recmmdGrpInfoList;
	}

	/**
	 * Builds four groups in this order: common_friends, own_card_friends, own_mycard_friends and
	 * recommended_friends. Each offers only the character and contacts sorts.
	 */
	public List<GroupHeadInfo> getFOFGroupHeadInfos() {
		List<GroupHeadInfo> myCardsGrpInfoList = new ArrayList<GroupHeadInfo>();
		Resources res = YunPianApplication.getApplication().getBaseContext().getResources();
		GroupHeadInfo goodFriends = new GroupHeadInfo();
		goodFriends.grpName = res.getString(R.string.common_friends);
		String[] goodFriendsItems = { res.getString(R.string.require_sort_character),
				res.getString(R.string.require_sort_contacts) };
		goodFriends.spinnerItem = goodFriendsItems;
		goodFriends.operType = res.getString(R.string.my_friends_tip);
		myCardsGrpInfoList.add(goodFriends);

		GroupHeadInfo waitExchange = new GroupHeadInfo();
		waitExchange.grpName = res.getString(R.string.own_card_friends);
		String[] waitExchangeItems = { res.getString(R.string.require_sort_character),
				res.getString(R.string.require_sort_contacts) };
		waitExchange.spinnerItem = waitExchangeItems;
		waitExchange.operType = res.getString(R.string.wait_exchange_tip);
		myCardsGrpInfoList.add(waitExchange);

		GroupHeadInfo groupHeadInfo = new GroupHeadInfo();
		groupHeadInfo.grpName = res.getString(R.string.own_mycard_friends);
		String[] items = { res.getString(R.string.require_sort_character),
				res.getString(R.string.require_sort_contacts) };
		groupHeadInfo.spinnerItem = items;
		groupHeadInfo.operType = res.getString(R.string.recommend_require_card);
		myCardsGrpInfoList.add(groupHeadInfo);

		GroupHeadInfo recmmdGrpInfo = new GroupHeadInfo();
		recmmdGrpInfo.grpName = res.getString(R.string.recommended_friends);
		String[] recmmdItems = { res.getString(R.string.require_sort_character),
				res.getString(R.string.require_sort_contacts)};
		recmmdGrpInfo.spinnerItem = recmmdItems;
		recmmdGrpInfo.operType = res.getString(R.string.recommend_require_introduce);
		myCardsGrpInfoList.add(recmmdGrpInfo);
		return myCardsGrpInfoList;
	}

	/**
	 * The class is inner and non-static, so an instance can only be created with an enclosing
	 * ConfigUtil object, as the instance methods above do.
	 */
	public class GroupHeadInfo {
		public String grpName;
		public String[] spinnerItem;
		public String operType;
	}
}
