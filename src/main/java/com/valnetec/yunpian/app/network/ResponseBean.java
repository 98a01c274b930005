/*
 * Declares the network layer's reply shapes as nested static classes that hold public fields and
 * no behavior. Most extend BaseResult, so they carry result_code and result_msg next to their
 * payload, and codes that belong to one reply sit as constants on that class. Payload lists hold
 * card and interaction maps (CardBundleObject, InteractBundleObject), database rows (CardItem,
 * Friend, User) or entity classes. Item types such as PushResult and InteractPushResult keep their
 * own result_code without extending BaseResult. The event family rooted at BaseResultEvent uses a
 * camelCase resultCode instead.
 */
package com.valnetec.yunpian.app.network;

import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.database.Friend;
import com.valnetec.yunpian.app.database.User;
import com.valnetec.yunpian.app.database.UserLite;
import com.valnetec.yunpian.app.database.new_friends.NewFriend;
import com.valnetec.yunpian.app.entity.AUIPicsResult;
import com.valnetec.yunpian.app.entity.GlanceUserInfoEntity;
import com.valnetec.yunpian.app.entity.GroupListInfoEntity;
import com.valnetec.yunpian.app.entity.GroupUserInfoEntity;
import com.valnetec.yunpian.app.entity.MagicCubeDataEntity;
import com.valnetec.yunpian.app.entity.McGroupDetailEntity;
import com.valnetec.yunpian.app.entity.McSearchEntity;
import com.valnetec.yunpian.app.entity.NewsCategoryChildEntity;
import com.valnetec.yunpian.app.entity.NewsCategoryEntity;
import com.valnetec.yunpian.app.entity.PublishJoinHdActivityInfo;
import com.valnetec.yunpian.app.network.entity.CardBundleObject;
import com.valnetec.yunpian.app.network.entity.FriendGroupObject;
import com.valnetec.yunpian.app.network.entity.InteractBundleObject;
import com.valnetec.yunpian.app.network.entity.MyFriendObject;
import com.valnetec.yunpian.app.network.entity.MyRecordsObject;
import com.valnetec.yunpian.app.network.entity.PlatformExchangeObject;
import com.valnetec.yunpian.app.network.entity.RegisteredUserObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResponseBean {

	// ==================================================================================
	// 内部结果码
	// ==================================================================================

	public static final int INNER_ERROR_BASE = 40000;

	/**
	 * Internal codes are offsets from INNER_ERROR_BASE: account exception is 40001, double login
	 * is 40002 and invalid token is 40003. This keeps them well above the small per-reply codes
	 * below, such as 0, 1, 2 and 101.
	 */
	public static final int INNER_ERROR_ACCOUNT_EXCEPTION = INNER_ERROR_BASE + 1;
	public static final int INNER_ERROR_DOUBLE_LOGIN = INNER_ERROR_BASE + 2;
	public static final int INNER_ERROR_TOKEN_INVALID = INNER_ERROR_BASE + 3;

	/**
	 * Common header of every reply that extends it. SUCCESS is 0, the same value as
	 * ResponseCode.REQUEST_SUCCESS; other result_code values are defined on each reply class.
	 */
	public static class BaseResult {
		public static final int SUCCESS = 0;

		public int result_code;
		public String result_msg;
	}

	/**
	 * ERROR_PASSWORD and NOT_REGISTERED are result_code values for this reply.
	 * NEED_PERFECTING_INFO and HAVE_PERFECTED_INFO reuse 0 and 1, which already mean SUCCESS and
	 * ERROR_PASSWORD, so a value must only be compared with the group meant for the field it came
	 * from.
	 */
	public static class LoginResult extends BaseResult {
		public static final int ERROR_PASSWORD = 1;
		public static final int NOT_REGISTERED = 2;

		public static final int NEED_PERFECTING_INFO = 0;
		public static final int HAVE_PERFECTED_INFO = 1;

		public int uid;
		public long login_server_timestamp;
		public String token;
		public int token_expire_time;
		public String eid;
		public int card_integrity;

		public User user;
	}

	/**
	 * HAVE_REGISTERED is 2, the same number LoginResult uses for NOT_REGISTERED, so a code of 2
	 * names a different condition depending on which reply class it was read from.
	 */
	public static class RegistResult extends BaseResult {
		public static final int HAVE_REGISTERED = 2;

		public int user_id;
	}

	/**
	 * 更新用户信息
	 */
	public static class UpdateResult extends BaseResult {
		public long last_modified;
	}

	public static class SendVerifyCodeResult extends BaseResult {

		public int verify_code;
	}

	/**
	 * 获取附近名片
	 */
	public static class RadarResult extends BaseResult {
		public ArrayList<DiscoverItem> discover_items;
	}

	/**
	 * As a BaseResult subclass, each discovered item also has result_code and result_msg fields
	 * besides its category and user.
	 */
	public static class DiscoverItem extends BaseResult {
		public int category;
		public UserLite user_info;
	}

	/**
	 * 获取名片
	 */
	public static class ExchangeInfo extends BaseResult {
		// Exchange card info  个人名片信息（名片数组）
		public ArrayList<CardBundleObject> allCards;
	}

	/**
	 * Same single field as ExchangeInfo, but a distinct type, so one cannot be passed where the
	 * other is declared.
	 */
	public static class CardsInfo extends BaseResult {
		// Exchange card info  个人名片信息（名片数组）
		public ArrayList<CardBundleObject> allCards;
	}
	/**
	 * Upload, HeadImage and ComIcon each add only ser_url to the header; they share a shape but
	 * not a type.
	 */
	public static class Upload extends ResponseBean.BaseResult{
		public String ser_url;
	}
	public static class HeadImage extends ResponseBean.BaseResult{
		public String ser_url;
	}
	
	public static class ComIcon extends ResponseBean.BaseResult {
	    public String ser_url;
	}
	
	public static class Version extends ResponseBean.BaseResult{
		public String v_url;
		public String v_content;
		public String v_name;
	}
	/**
	 * 拉取更新
	 */
	public static class PullResultBundle extends BaseResult {
		// 更新结果集合
		public ArrayList<CardBundleObject> pullResults;
	}

	/**
	 * 推送更新
	 */
	public static class PushResultBundle extends BaseResult {
		// 更新结果集合
		public ArrayList<PushResult> pushResults;
	}

	/**
	 * Outcome for one pushed card item, outside the BaseResult hierarchy, so result_code here
	 * belongs to the item. last_modified is a boxed Long that may be null, and unboxing it without
	 * a check throws NullPointerException.
	 */
	public static class PushResult {
		public int result_code;
		public String card_id;
		public String item_id;
		public int flag;
		public Long last_modified;
		public int holder;
	}

	/**
	 * 更新用户扩展账号
	 */
	public static class UserInfo extends BaseResult {

		public int user_id;
		public String account;
		public String userExtId;
	}

	/**
	 * 拉取别名
	 */
	public static class AliasArray extends BaseResult {
		// 更新结果集合
		public ArrayList<String> aliasArray;
	}

	public static class OnlineExchangeResult extends BaseResult {

		public ArrayList<OnlineExchangeItem> exchange_items;
	}

	/**
	 * Like DiscoverItem, each exchange item inherits result_code and result_msg; its own fields
	 * match PlatformExchangeObject one for one.
	 */
	public static class OnlineExchangeItem extends BaseResult {

		public String mobile;
		public String from_card_id;
		public String name;
		public int exchange_id;
		public int from_user_id;
		public String avatar;
		public String company;
	}

	/**
	 * The database NewFriend is written with its full name because inside ResponseBean the simple
	 * name NewFriend means the nested class declared last. NewFriendResult uses that nested one,
	 * so the two lists hold different types.
	 */
	public static class NewFriendListResult extends BaseResult {
		// 新好友列表
		public ArrayList<com.valnetec.yunpian.app.database.new_friends.NewFriend> new_friend_array;
	}

	public static class InteractPushResultBundle extends BaseResult {
		public ArrayList<InteractPushResult> pushResults;
	}
	
	/**
	 * Per-entry outcome of an interaction push, outside the BaseResult hierarchy; sync_time is an
	 * int while create_time is a String.
	 */
	public static class InteractPushResult{
		public int userId;
		public int flag;
		public int sync_time;
		public String entity_id;
		public String to_card_id;
		public String create_time;
		public int result_code;
	}
	
	public static class InteractionPullResultBundle extends BaseResult {
		// 更新结果集合
		public ArrayList<InteractBundleObject> pullResults;
	}

	public static class ContactsResult extends BaseResult {
		public ArrayList<ContactRsltInfo> exchange_mobile_array;
	}
	//通讯录电话号码
	public static class ContactRsltInfo {
		public HashMap<String, String> contactInfo;
	}

	public static class SecondResult extends BaseResult {
		/**
		 * RESULT_NOT_FRIEND, 101, is a result_code that only this reply defines.
		 */
		public static int RESULT_NOT_FRIEND = 101;
		public ArrayList<FriendLite> second_friend_array;
	}

	public static class FriendLite {
		public String eid;
		public int uid;
		public String avatar;
		public String name;
		public int category;
		public String position;
		public String company;
		public String sort_key;
	}

	public static class ExistCardsResult extends BaseResult {
		public ArrayList<ExistCardsInfo> exist_card_array;
	}
	/**
	 * One existing-card match, whose card field holds the matched card as a list of
	 * CardBundleObject item maps.
	 */
	public static class ExistCardsInfo {
	    public String card_id;
	    public String mobile;
	    public ArrayList<CardBundleObject> card;
	    public boolean auth_card;
	}

	public static class TempFriendResult extends BaseResult {
		public ArrayList<TempFriend> temp_friend_array;
	}

	public static class TempFriend {
		public int recommend_user_id;
		public String first_name;
		public String last_name;
		public String card_id;
		public String avatar;
		public int weight;
		public int type;
		public String company;
		public int mutual_num;
		public String sort_key;
		public int sort_type;
	}

	/**
	 * Root of the result events. It uses resultCode rather than result_code and does not extend
	 * BaseResult, so the two families do not mix. ExCardRsltEvent adds nothing and
	 * PlatExchRsltEvent adds operRslt.
	 */
	public static class BaseResultEvent {
		public int resultCode;
	}

	public static class ExCardRsltEvent extends BaseResultEvent {

	}

	public static class PlatExchRsltEvent extends BaseResultEvent {
		public int operRslt;
	}

	public static class ShortUrlResult extends BaseResult {
		public String short_url;
	}

	public static class GetMyFriendsResult extends BaseResult {
		public ArrayList<MyFriendObject> my_friends;
	}

	public static class GetHoldMyCardFriendsResult extends BaseResult {
		public ArrayList<MyFriendObject> my_card_holders;
	}

	public static class GetMyConnectionRecordsResult extends BaseResult {
		public ArrayList<MyRecordsObject> my_connection_records;
	}

	public static class GetGloryRecordsResult extends BaseResult {
		public ArrayList<MyRecordsObject> my_glory_records;
	}

	public static class GetRegisteredUsersResult extends BaseResult {
		public ArrayList<RegisteredUserObject> registered_users;
	}

	public static class GetPointsCountResult extends BaseResult {
		public int num;
	}

	public static class GetPointsRecordResult extends BaseResult {
		public ArrayList<MyRecordsObject> my_bean_records;
	}

	public static class DynUserRelationInfo extends BaseResult {
		public int category;
		public String cardId;
	}

	/**
	 * Unlike ExchangeInfo, which carries CardBundleObject maps, this reply holds the card directly
	 * as CardItem rows.
	 */
	public static class GetUserInfoResult extends BaseResult {
		public String card_id;
		public boolean exchange_status;
		public int relation;
		public ArrayList<CardItem> card;
	}

	public static class GetPlatformExchangeResult extends BaseResult {
		public ArrayList<PlatformExchangeObject> exchange_items;
	}

	public static class GetAllNewsCategoryResult extends BaseResult {
		public ArrayList<NewsCategoryEntity> category_items;
	}

	public static class GetAllNewsChildCategoryResult extends BaseResult {
		public ArrayList<NewsCategoryChildEntity> category_items;
	}

	public static class GetNewsShareInfoResult extends BaseResult {
		public String imgurl;
		public String title;
	}

	public static class MoXiuResult extends BaseResult{
		public String url;//返回图片的url
	}
	
	public static class GetMemberListResult extends BaseResult {
		public ArrayList<Member> member_list;
	}

	public static class Member {
		public int user_id;
		public String name;
	}

	public static class MyGroupCountResult extends BaseResult {
		public int count;
	}

	public static class GroupListResult extends BaseResult {
		public String update_time;
		public ArrayList<GroupListInfoEntity> groups;
	}

	public static class GroupPersonnelListResult extends BaseResult {
		public String update_time;
		/**
		 * user_info is a Map keyed by string, so its declared type promises no order of members.
		 */
		public Map<String, GroupUserInfoEntity> user_info;
	}

	public static class FriendGroupListResult extends BaseResult {
		public List<FriendGroupObject> group_list;
	}

	public static class AddFriendGroupResult extends BaseResult {
		public int gid;
	}

	/**
	 * Adds no fields: its shape is exactly BaseResult under another name.
	 */
	public static class BaseStringResult extends BaseResult {
	}

	public static class MagicCubeResult extends BaseResult {
		public MagicCubeDataEntity data;
	}

	public static class MagicCubeSearchResult extends BaseResult {
		public McSearchEntity data;
	}

	public static class McGroupDetailResult extends BaseResult {
		public McGroupDetailEntity data;
	}

	/**
	 * Paged reply that returns, besides the user list, the page's min and max last_time, the count
	 * on it and the page number.
	 */
	public static class GlanceListResult extends BaseResult {
		public List<GlanceUserInfoEntity> user_info;
		public long min_last_time;
		public long max_last_time;
		public int current_count;
		public int page;
	}

	public static class GlanceMeUnreadInfoResult extends BaseResult {
		public int count;
	}

	public static class ActivityUpdateImgsResult extends BaseResult {
		public AUIPicsResult pics;
	}

	public static class PublishJoinHdResult extends BaseResult {
		public List<PublishJoinHdActivityInfo> activity_info;
	}

	public static class RegistrationResult extends BaseResult{
		public List<McSearchEntity.UserInfoEntity> user_info;
	}
	
	/**
	 * Friend changes come split into added and modified lists. The two max stamps are boxed Longs
	 * and may be null, and is_full is an int, not a boolean.
	 */
	public static class FriendListResult extends BaseResult {
		public ArrayList<Friend> added;
		public ArrayList<Friend> modified;
		public int is_full;
		public Long max_create_stamp;
		public Long max_last_modified;
		
	}
	
	public static class GetFriendResult extends BaseResult{
		public Friend friend;
	}
	
	public static class AddFriendProcResult extends BaseResult{
		public Friend friend;		
	}
	
	public static class GetTimSignResult extends BaseResult{
		public String userSig;
		public int expired;
	}
	
	public static class IntroduceResult extends BaseResult {
		public ArrayList<IntroduceItem> allIntroducer;
	}

	public static class IntroduceItem {
		public int user_id;
	}

	public static class NewFriendResult extends BaseResult {
		public ArrayList<NewFriend> new_friend_array;
	}

	/**
	 * This nested class, not the imported database class, is what the simple name NewFriend
	 * resolves to throughout ResponseBean.
	 */
	public static class NewFriend {
		public String myself_card_id;
		public int myself_user_id;
		public String peer_card_id;
		public int peer_user_id;
		public long create_timestamp;
	}

}
