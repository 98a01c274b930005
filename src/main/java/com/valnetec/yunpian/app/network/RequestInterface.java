/*
 * Declares one backend's HTTP API as Retrofit 1 interfaces, grouped into nested interfaces by
 * feature; the outer class holds no state and only namespaces them. Every endpoint is a POST to
 * "/" relative to the adapter's endpoint, and its path already carries c and m query parameters
 * that pick the handler. Any @Query or @QueryMap arguments are appended to that query string.
 * Methods that end in a Callback run asynchronously and report through success or failure, while
 * methods that return a result block the calling thread and throw RetrofitError on failure.
 */
package com.valnetec.yunpian.app.network;

import com.valnetec.yunpian.app.network.ResponseBean.*;
import com.valnetec.yunpian.app.network.entity.CardBundleObject;
import com.valnetec.yunpian.app.network.entity.InteractBundleObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

/**
 * The nested interfaces are implicitly static, so callers reach them as
 * RequestInterface.AuthInterface and so on.
 */
public class RequestInterface {

	/**
	 * Account endpoints under c=auth; login is declared twice so a caller can choose a blocking or
	 * a callback form of the same request.
	 */
	public static interface AuthInterface {

		/**
		 * Asynchronous login: Retrofit runs the request off the calling thread and passes the
		 * parsed LoginResult to callback.success, or a RetrofitError to callback.failure; passwd
		 * goes out under the form name password.
		 */
		@FormUrlEncoded
		@POST("/?c=auth&m=login")
		void login(@Field("username") String username,
				@Field("password") String passwd, Callback<LoginResult> callback);

		/**
		 * Blocking overload of the same request, told apart by the missing Callback; it returns
		 * LoginResult directly and throws on network or conversion errors, so it must not run on
		 * the Android main thread.
		 */
		@FormUrlEncoded
		@POST("/?c=auth&m=login")
		LoginResult login(@Field("username") String username,
				@Field("password") String passwd);

		/**
		 * Has no arguments, so the request carries only the c and m query parameters plus whatever
		 * the adapter adds to every request; the call blocks until the BaseResult is parsed.
		 */
		@POST("/?c=main&m=check_login_status")
		BaseResult check_token();

		/**
		 * The Java parameter oldPwd is sent as old_passwd, next to passwd and user_id.
		 */
		@FormUrlEncoded
		@POST("/?c=auth&m=change_passwd_with_passwd")
		void change_passwd(@Field("passwd") String passwd,
				@Field("user_id") String user_id,
				@Field("old_passwd") String oldPwd,
				Callback<BaseResult> callback);

		/**
		 * The Java parameter username is sent as mobile, and the int type is written with
		 * String.valueOf, so 1 goes out as the text 1.
		 */
		@FormUrlEncoded
		@POST("/?c=auth&m=send_verify_code_new")
		void send_verify_code_new(@Field("mobile") String username, @Field("type") int type,
				Callback<BaseStringResult> callback);

		@FormUrlEncoded
		@POST("/?c=auth&m=register")
		void register(
				@Field("username") String username,
				@Field("password") String password,
				@Field("verify_code") String verify_code,
				@Field("m_name") String name,
				@Query("m_id") String tag_id,
				Callback<RegistResult> callback);
		/**
		 * Sends only the mobile field; pre_retrieve_password below has the same shape and differs
		 * only in the m value that selects the handler.
		 */
		@FormUrlEncoded
		@POST("/?c=auth&m=pre_register_new")
		void pre_register(
				@Field("mobile") String mobile,
				Callback<BaseStringResult> callback
		);
		@FormUrlEncoded
		@POST("/?c=auth&m=pre_retrieve_password_new")
		void pre_retrieve_password(
				@Field("mobile") String mobile,
				Callback<BaseStringResult> callback
		);
		/**
		 * md5pwd is sent unchanged as passwd, because nothing here transforms it; the server
		 * receives exactly the string the caller passes.
		 */
		@FormUrlEncoded
		@POST("/?c=auth&m=change_passwd_with_verify")
		void change_passwd_with_verify(
				@Field("passwd") String md5pwd,
				@Field("username") String username,
				@Field("verify_code") String code,
				Callback<BaseStringResult> callback
		);

	}
	/**
	 * Card, exchange and contact endpoints; several of them block and return their result, so
	 * callers must run those off the UI thread.
	 */
	public static interface CardInterface{
		/**
		 * Blocking push: the adapter's converter serializes the card list into the request body,
		 * and the PushResultBundle is parsed from the reply.
		 */
		@POST("/?c=card&m=push")
		PushResultBundle push(@Body List<CardBundleObject> cards);

		/**
		 * max_last_modified is a boxed Long, so passing null drops the field from the form, while
		 * pullFriend's primitive long always sends a number, 0 included.
		 */
		@FormUrlEncoded
		@POST("/?c=card&m=pull_new")
		PullResultBundle pull(@Field("user_id") int user_id,
							  @Field("max_last_modified") Long last_time);

		/**
		 * user_id is sent as friend_uid, which names the friend whose cards are pulled.
		 */
		@FormUrlEncoded
		@POST("/?c=card&m=pull_friend")
		PullResultBundle pullFriend(@Field("friend_uid") int user_id,
				@Field("max_last_modified") long last_time);
		
		/**
		 * Also takes a boxed Long, sent as max_create_timestamp; a null omits it.
		 */
		@FormUrlEncoded
		@POST("/?c=card&m=pull_new_friend")
		NewFriendResult pull_new_friend(@Field("user_id") int user_id,
				@Field("max_create_timestamp") Long last_time);

		/**
		 * The list of string maps becomes the converted body; no user id is sent, unlike
		 * getRegisteredUsers, which adds it as a query parameter.
		 */
		@POST("/?c=card&m=get_cards_by_mobile")
		void getCardsByMobiles(@Body List<Map<String, String>> mobiles,
						Callback<ExistCardsResult> calback);

		/**
		 * Routed to c=main rather than c=card, even though it sits with the card calls.
		 */
		@FormUrlEncoded
		@POST("/?c=main&m=get_exist_card")
		void get_exist_cards(@Field("user_id") int user_id,
							 @Field("mobile") String phoneNumber,
							 Callback<ExistCardsResult> calback);
		
		@FormUrlEncoded
		@POST("/?c=exchange&m=get_online_exchange")
		void get_online_exchange(@Field("user_id") int user_id,
				Callback<OnlineExchangeResult> calback);

		/**
		 * result is sent as a plain integer form field, so 1 becomes the text 1; the server
		 * decides what it means.
		 */
		@FormUrlEncoded
		@POST("/?c=exchange&m=reply_online_exchange")
		void reply_online_exchange(@Field("user_id") int user_id,
								   @Field("exchange_id") int id,
								   @Field("result") int result,Callback<BaseResult> calback);

		@FormUrlEncoded
		@POST("/?c=main&m=get_temp_friend")
		void get_temp_friend(@Field("user_id") int user_id,
				@Field("mobile") String mobile, Callback<TempFriendResult> calback);

		/**
		 * Blocking call that sends the user id as owner, alongside mobile.
		 */
		@FormUrlEncoded
		@POST("/?c=card&m=get_user_info")
		UserInfo get_user_info(@Field("owner") int user_id,
							   @Field("mobile") String mobile);

		@FormUrlEncoded
		@POST("/?c=card&m=get_card")
		CardsInfo get_card(@Field("card_id") String card_id);


		/**
		 * Both ids are Strings, unlike the int ids in most other calls, so a null for either drops
		 * that field.
		 */
		@FormUrlEncoded
		@POST("/?c=card&m=get_aliass")
		AliasArray get_aliass(@Field("to_user_id") String to_user_id,@Field("myself_id") String myself_id);


		/**
		 * Sends user_id as to_uid and myself_id as f_uid; the relation arrives asynchronously as a
		 * DynUserRelationInfo.
		 */
		@FormUrlEncoded
		@POST("/?c=card&m=get_relation_by_userid")
		void getRelationbyUserId(@Field("to_uid") int user_id,
				@Field("f_uid") int myself_id, Callback<DynUserRelationInfo> callback);

		/**
		 * Not form-encoded, because the body is the converted cardList, so user_id, card_id and
		 * mobile ride in the URL; an int user_id of 42 always appears as user_id=42 after
		 * m=register_exchange.
		 */
		@POST("/?c=exchange&m=register_exchange")
		void register_exchange(@Query("user_id") int user_id,
							   @Query("card_id") String cardId,
							   @Query("mobile")String exchangeMobile,
							   @Body List<Map<String, String>> cardList,
							   Callback<BaseResult> calback);


		@FormUrlEncoded
		@POST("/?c=exchange&m=request_card")
		void request_card(@Field("user_id") String user_id,
						  @Field("target_card_id") String target_card_id,
						  Callback<BaseResult> calback);

		/**
		 * Sends the target user and card together with the caller's own card as from_card_id; all
		 * three are Strings.
		 */
		@FormUrlEncoded
		@POST("/?c=exchange&m=online_exchange")
		void exchange_card(@Field("to_user_id") String to_user_id,
						  @Field("to_card_id") String to_card_id,
						   @Field("from_card_id") String from_card_id,
						  Callback<BaseResult> calback);

		@FormUrlEncoded
		@POST("/?c=MyStatDetail&m=get_my_friends")
		void getMyFriends(@Field("user_id") int user_id,
						  Callback<GetMyFriendsResult> calback);

		@FormUrlEncoded
		@POST("/?c=MyStatDetail&m=get_my_card_holders")
		void getMyCardHolders(@Field("user_id") int user_id,
							  Callback<GetHoldMyCardFriendsResult> calback);

		/**
		 * last_id goes out as the form field id next to user_id; getMyGloryRecords below sends the
		 * same two fields to its own handler.
		 */
		@FormUrlEncoded
		@POST("/?c=MyStatDetail&m=get_my_connection_records")
		void getMyConnetctionRecords(@Field("user_id") int user_id,@Field("id") int last_id,
									 Callback<GetMyConnectionRecordsResult> calback);

		@FormUrlEncoded
		@POST("/?c=MyStatDetail&m=get_my_glory_records")
		void getMyGloryRecords(@Field("user_id") int user_id,@Field("id") int last_id,
									 Callback<GetGloryRecordsResult> calback);

		/**
		 * Like register_exchange, this puts the user id in the query string and the mobile maps in
		 * the converted body.
		 */
		@POST("/?c=ImportAddressBook&m=get_registered_users")
		void getRegisteredUsers(@Query("user_id") int user_id,
								@Body List<Map<String,String>> mobiles,
								Callback<GetRegisteredUsersResult> calback);
	}
	/**
	 * Single blocking call; every entry of params becomes a query parameter next to c and m, and
	 * no form body is declared.
	 */
	public static interface NearbyInterface{
		@POST("/?c=nearby&m=report_location")
		BaseResult report_location(@QueryMap Map<String, String> params);
	}
	public static interface SpreadInterface{
		@FormUrlEncoded
		@POST("/?c=utility&m=short_url")
		void short_url(@Field("original_url") String original_url,
				Callback<ShortUrlResult> calback);
	}

	public static interface UploadInterface {

		@Multipart
		@POST("/?c=main&m=rcv_head_image")
		HeadImage upload_head_image(
				@QueryMap Map<String, String> values,
				@Part("photo") final TypedFile typedFile);

		/**
		 * Uses the part name file, while the two image uploads use photo.
		 */
		@Multipart
		@POST("/?c=main&m=rcv_offline_file")
		Upload offline_file_upload(
				@QueryMap Map<String, String> values,
				@Part("file") final TypedFile typedFile);
		@Multipart
		@POST("/?c=main&m=upload_image")
		ComIcon upload_image(
				@QueryMap Map<String, String> values,
				@Part("photo") final TypedFile typedFile);

	}

	public static interface VersionInterface {

		@POST("/?c=main&m=version")
		void send_version(@QueryMap Map<String, String> values,
				Callback<Version> calback);

	}

	/**
	 * Blocking report with four form fields; create_time is a String, so its format is whatever
	 * the caller builds.
	 */
	public static interface StatisticInterface {

		@FormUrlEncoded
		@POST("/?c=statistic&m=send_statistic")
		BaseResult send_statistic(@Field("user_id") int user_id,
				@Field("type") String type, @Field("content") String content,
				@Field("create_time") String create_time);

	}

	public static interface FeedbackInterface {

		@FormUrlEncoded
		@POST("/?c=assist&m=feedback")
		void feedback(@Field("user_id") int user_id,
				@Field("contact") String contact,
				@Field("content") String content,
				@Field("device_name") String device_name,
				@Field("device_model") String device_model,
				@Field("system_version") String system_version,
				Callback<BaseResult> callback);

	}
	/**
	 * pull sends ids and a sync time as form fields, and push sends a list as the body; both calls
	 * block.
	 */
	public static interface InteractionInterface{

		/**
		 * max_lTMS is an int sent as last_sync_time, and version_code travels with it as a form
		 * field.
		 */
		@FormUrlEncoded
		@POST("/?c=interaction&m=pull")
		InteractionPullResultBundle pull(@Field("user_id") int user_id,
				@Field("to_card_id") String card_id,
				@Field("last_sync_time") int max_lTMS,
				@Field("version_code") int version_code);

		@POST("/?c=interaction&m=push")
		InteractPushResultBundle push(@Body List<InteractBundleObject> interactBundleObjects,
				@Query("version_code") int version_code);
	}
	public static interface UserBehaviorInterface{
		
	    @FormUrlEncoded
	    @POST("/?c=statistic&m=report_oper_event")
	    void reportOperEvent(@Field("type") int type,
	    		Callback<BaseResult> callback);
		
	    /**
	     * Identifying values go in the query string, and the body is a list of maps whose values
	     * are raw Maps, so the converter writes whatever nested structure the caller puts in them.
	     */
	    @POST("/?c=UsageDetailStat&m=add_usage_detail_stat")
	    void userBehavoirCount(@Query("user_id") int user_id,
				@Query("version") String version, 
				@Query("device") String device,
				@Body List<Map<String, Map>> obj,
				Callback<BaseResult> callback);
	    /**
	     * Same shape as userBehavoirCount; only the c and m values differ.
	     */
	    @POST("/?c=UsageBriefStat&m=add_usage_brief_stat")
		void startupCount(@Query("user_id") int user_id,
				@Query("version") String version, @Query("device") String device,
				@Body List<Map<String, Map>> obj,
				Callback<BaseResult> callback);
	}
	public static interface MyMoneyInterface{

		@FormUrlEncoded
		@POST("/?c=bean&m=get_bean")
		void getPointsCount(@Field("user_id") int user_id,
							Callback<GetPointsCountResult> callback);
		
	    @FormUrlEncoded
	    @POST("/?c=bean&m=get_my_bean_records")
	    void getPointsRecord(@Field("user_id") int user_id,
							 @Field("id") int id,
	    		Callback<GetPointsRecordResult> callback);
	}
	/**
	 * Both calls send the same three fields and differ only in the m value.
	 */
	public static interface  JPushInterface{
	    @FormUrlEncoded
	    @POST("/?c=push&m=reg_client")
	    void regJPushClientId(@Field("user_id") int user_id,
							  @Field("reg_id") String reg_id,
							  @Field("device_type") int device_type,Callback<BaseResult> callback);
		
	    @FormUrlEncoded
	    @POST("/?c=push&m=unreg_client")
	    void unregJPushClientId(@Field("user_id") int user_id,
								@Field("reg_id") String reg_id,
								@Field("device_type") int device_type,Callback<BaseResult> callback);
	}
	/**
	 * getUserInfo is declared twice against one handler: the Callback overload is asynchronous,
	 * and the one without it blocks and returns GetUserInfoResult.
	 */
	public static interface  UserInterface{
		@FormUrlEncoded
		@POST("/?c=user&m=get_user_info")
		void getUserInfo(@Field("target_user_id") int target_user_id,Callback<GetUserInfoResult> callback);
	    /**
	     * Routed to c=exchange although grouped here; the two ids go out as first_uid and
	     * second_uid.
	     */
	    @FormUrlEncoded
	    @POST("/?c=exchange&m=is_friend")
	    void checkIsFriends(@Field("first_uid") int user_id,
							@Field("second_uid") int second_user_id,Callback<BaseResult> callback);
		@FormUrlEncoded
		@POST("/?c=user&m=get_user_info")
		GetUserInfoResult getUserInfo(@Field("target_user_id") int target_user_id);
	}
	/**
	 * The two getters take no arguments and send only the c and m parameters.
	 */
	public static interface  YyNewListInterface{
		@POST("/?c=news&m=get_all_category")
	    void getAllCategory( Callback<GetAllNewsCategoryResult> callback);
		
		@POST("/?c=news&m=get_subscribe_category")
	    void getSubscribeCategory(Callback<GetAllNewsChildCategoryResult> callback);
		
		/**
		 * Not form-encoded: the ArrayList of ids is handed to the converter as the body.
		 */
		@POST("/?c=news&m=set_subscribe_category")
	    void setSubscribeCtegory(@Body ArrayList<String> ids,Callback<BaseResult> callback);
	    
		@FormUrlEncoded
		@POST("/?c=news&m=share_info")
	    void getNewsShareInfo(@Field("pk")String pk,
							  @Field("sub_pk")String sub_pk,Callback<GetNewsShareInfoResult> callback);
		
	}

	/**
	 * mxlogin sends its code argument as the form field random.
	 */
	public static interface MoXiuLoginInterface{
		@FormUrlEncoded
		@POST("/?c=moxiu&m=login")
        void mxlogin(@Field("random") String code, Callback<BaseResult> callback);
		
		@FormUrlEncoded
		@POST("/?c=moxiu&m=get_moxiu_url")
		void mxGetUrl(@Field("user_id") int user_id,Callback<MoXiuResult> callback);
	}

	/**
	 * getGroupList posts to the modify_infos handler; last_time is a String here, so a null drops
	 * the field.
	 */
	public static interface GroupInterface{
		@FormUrlEncoded
        @POST("/?c=group&m=modify_infos")
        void getGroupList(@Field("user_id") int user_id,@Field("last_time") String last_time,Callback<GroupListResult> callback);
	
		@FormUrlEncoded
		@POST("/?c=group&m=members")
		void getGroupPersonnlList(@Field("id") String id,@Field("last_time") String last_time,Callback<GroupPersonnelListResult> callback);
	
		@FormUrlEncoded
		@POST("/?c=group&m=join_grp_cnt")
		void getMyGroupCount(@Field("user_id") int user_id,Callback<MyGroupCountResult> callback);
	}

	public static interface FriendGroupInteface{
		
		@POST("/?c=customgroup&m=get_all_custom_group")
		void getAllGroups(Callback<FriendGroupListResult> callback);
		
		@FormUrlEncoded
		@POST("/?c=customgroup&m=add_custom_group")
		void addOneFriendGroup(@Field("name") String name,Callback<AddFriendGroupResult> callback);
		
		@FormUrlEncoded
		@POST("/?c=customgroup&m=modify_custom_group")
		void updateFriendGroup(@Field("gid") int gid,@Field("name") String name,Callback<BaseResult> callback);
		
		@FormUrlEncoded
		@POST("/?c=customgroup&m=del_custom_group")
		void delOneFriendGroup(@Field("gid") int gid,Callback<BaseResult> callback);
		
		/**
		 * gid and type go in the query string because the body holds the card list; each card is a
		 * Map with Object values, so the converter decides how each value is written.
		 */
		@POST("/?c=customgroup&m=oper_group_member")
		void operGroupMembers(@Query("gid") int gid,@Query("type") int type,@Body List<Map<String, Object>> cards,
				Callback<BaseResult> callback);
	}
	public static interface GlanceInterface{
	    @FormUrlEncoded
	    @POST("/?c=mine&m=get_glance_info")
	    void get_glance_info(@Field("min_last_time") String min_last_time,
			   @Field("page") int page,Callback<GlanceListResult> callback);
	    
	    @FormUrlEncoded
	    @POST("/?c=mine&m=add_glance_record")
	    void add_glance_record(@Field("uid") int user_id,
							   @Field("glance_uid") int glance_uid,Callback<BaseResult> callback);

	    /**
	     * Takes last_time as a long, written as its decimal text, whereas get_glance_info sends
	     * its time as a String.
	     */
	    @FormUrlEncoded
	    @POST("/?c=mine&m=get_glance_unread_info")
	    void get_glance_unread_info(@Field("last_time") long min_last_time,Callback<GlanceMeUnreadInfoResult> callback);

	}
	public static interface CubeInterface{
		/**
		 * All three limits are ints, so a call with group_limit 0 still sends group_limit=0 rather
		 * than omitting it.
		 */
		@FormUrlEncoded
		@POST("/?c=cube&m=get_cube_info_by_module")
		void getCubeInfo(@Field("type") int type,
				@Field("ad_limit") int ad_limit,
				@Field("user_limit") int user_limit,
				@Field("group_limit") int group_limit,
				@Field("page") int page,
				Callback<MagicCubeResult> callback);
		
		/**
		 * The wire names come from the annotations, not the Java names.
		 */
		@FormUrlEncoded
		@POST("/?c=cube&m=get_group_detail_info")
		void getGroupDetail(@Field("type") int type,
				@Field("group_id") String group_id,
				@Field("page") int page,
				Callback<McGroupDetailResult> callback);

		/**
		 * The query text goes out as the form field search; type and page are always sent.
		 */
		@FormUrlEncoded
		@POST("/?c=cube&m=search")
		void search(@Field("type") int type,
				@Field("search") String search,
				@Field("page") int page,
				Callback<MagicCubeSearchResult> callback);
	}

	public static interface RecommendInterface{
		@FormUrlEncoded
		@POST("/?c=card&m=get_second_friend")
		void get_second_friend(@Query("user_id") int user_id,
							   @Field("friend_user_id") int friend_user_id,Callback<SecondResult> callback);
	}
	/**
	 * Most of these calls are asynchronous, but get_radar_result blocks and returns its
	 * RadarResult.
	 */
	public static interface ExchangeInterface{
		@FormUrlEncoded
		@POST("/?c=exchange&m=add_mutual_friends")
		void addFriends(@Field("uid") int uid,
						Callback<BaseResult> calback);

		/**
		 * Query parameters carry the user and card ids, and the contact maps form the converted
		 * body.
		 */
		@POST("/?c=exchange&m=contacts_exchange")
		void contacts_exchange(@Query("user_id") int user_id,
							   @Query("card_id") String cardId,
							   @Body List<Map<String, String>> contacts,
							   Callback<ContactsResult> callback);

		/**
		 * Names both sides of the exchange, from_user_id and from_card_id, then to_user_id and
		 * to_card_id.
		 */
		@FormUrlEncoded
		@POST("/?c=ImportAddressBook&m=exchange_with_registered_user")
		void exchangeWithRegisteredUsers(@Field("from_user_id") int from_user_id,
										 @Field("from_card_id") String from_card_id,
										 @Field("to_user_id") int to_user_id,
										 @Field("to_card_id") String to_card_id,
										 Callback<BaseResult> callback);

		@FormUrlEncoded
		@POST("/?c=exchange&m=get_platform_exchange")
		void getPlatformExchange(@Field("exchange_id") int exchange_id,Callback<GetPlatformExchangeResult> callback);

		@FormUrlEncoded
		@POST("/?c=exchange&m=ask_platform_exchange")
		void askPlatformExchange(@Field("target_user_id") int target_user_id,Callback<BaseResult> callback);

		@FormUrlEncoded
		@POST("/?c=exchange&m=reply_platform_exchange")
		void replyPlatformExchange(@Field("exchange_id") int exchange_id,
								   @Field("result") int result,Callback<BaseResult> callback);

		@POST("/?c=exchange&m=get_radar_result")
		RadarResult get_radar_result(@QueryMap Map<String, String> params);

		@POST("/?c=exchange&m=get_qr_scan_result")
		void get_qr_scan_result(@QueryMap Map<String, String> params, Callback<DiscoverItem> callback);

		@FormUrlEncoded
		@POST("/?c=exchange&m=intro_enhance")
		void introEnhance(@Field("first_uid") int first_uid,
						  @Field("sec_uid") int sec_uid,
						  @Field("role") int role,
						  @Field("oper") int oper,Callback<BaseResult> callback);

		/**
		 * Like get_radar_result, get_qr_scan_result and introduce_exchange, this takes every
		 * parameter from the map, so the caller alone builds the key set.
		 */
		@POST("/?c=exchange&m=get_introducer")
		void get_introducer(@QueryMap Map<String, String> query, Callback<IntroduceResult> callback);

		@POST("/?c=exchange&m=introduce_exchange")
		void introduce_exchange(@QueryMap Map<String, String> params, Callback<ExchangeInfo> callback);
	}
	public static interface DynamicInterface{
		@POST("/?c=activity&m=get_join_activity")
		void getJoinActivity(Callback<PublishJoinHdResult> callback);

		@POST("/?c=activity&m=get_publish_activity")
		void getPublishActivity(Callback<PublishJoinHdResult> callback);

		/**
		 * Sends the whole map as the converted body; its Object values let any type the converter
		 * accepts be included.
		 */
		@POST("/?c=activity&m=public_activity")
		void public_activity(@Body Map<String,Object> mapValue, Callback<BaseResult> callback);

		@FormUrlEncoded
		@POST("/?c=activity&m=update_activity_valid")
		void updateActivityValid(@Field("activity_id") int activity_id,Callback<BaseResult> callback);

		@FormUrlEncoded
		@POST("/?c=activity&m=get_registration_info")
		void getRegistrationInfo(@Field("activity_id") int activity_id,
								 @Field("page") int page,Callback<RegistrationResult> callback);

		@FormUrlEncoded
		@POST("/?c=activity&m=join_activity")
		void joinActivity(@Field("activity_id") int activity_id, Callback<BaseResult> callback);

		@POST("/?c=activity&m=putImages")
		void putImages(@Body MultipartTypedOutput values, Callback<ActivityUpdateImgsResult> callback);
	}


}
