/*
 * Declares the Retrofit contract for the card backend: reply types and nested interfaces whose
 * annotated methods each become a POST to one endpoint, with the c and m query parameters choosing
 * the server action. Every type returned directly or handed to a callback extends BaseResult, so
 * each reply can carry result_code, token and token_expire_time next to its own fields. Methods
 * taking a Callback return void and deliver their result later; the others block the calling
 * thread and return the parsed body, so they must run off the Android main thread.
 * RemoteApiService subclasses this class to build working clients from these interfaces.
 */
package com.valnetec.yunpian.app.network;

import com.valnetec.yunpian.app.util.ConfigUtil;
import com.google.gson.annotations.Expose;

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
import retrofit.mime.TypedFile;

public class BaseApiService {
    public static final String TOKEN_NAME = "ytoken";
    /**
     * Read once, when the class is initialised, and used by RemoteApiService as the adapter
     * endpoint, so a later change in ConfigUtil does not reach requests already being built.
     */
    public static final String API_URL = ConfigUtil.getApiUrl();

    /**
     * The specific codes run 40001 to 40003 just above INNER_ERROR_BASE, so a new code should take
     * 40004 to stay in the sequence without colliding.
     */
    public static final int INNER_ERROR_BASE = 40000;
    public static final int INNER_ERROR_ACCOUNT_EXCEPTION = 40001;
    public static final int INNER_ERROR_DOUBLE_LOGIN = 40002;
    public static final int INNER_ERROR_TOKEN_INVALID = 40003;

    ////////////////////// Base Object Definition //////////////////////

    static public class BaseResult {
        @Expose(serialize = false) public int result_code;
        @Expose(serialize = false) public String token;
        @Expose(serialize = false) public int  token_expire_time;
    }

    /**
     * Reply for both login methods, giving the numeric user_id and the string external_user_id.
     */
    static public class LoginResult extends BaseResult {
        public int user_id;
        public String external_user_id;
    }

    static public class SendVerifyCodeResult extends BaseResult {
        /**
         * Parsed as an int, not a string.
         */
        public int verify_code;
    }

    static public class CardsInfo extends BaseResult {
        /**
         * Each element is one card map; Gson fills it from a JSON object keyed card_info.
         */
        public ArrayList<CardBundleObject>allCards;
    }

    static public class ExchangeInfo extends BaseResult {
        public ArrayList<CardBundleObject>allCards;
    }

    /**
     * Carries only the BaseResult fields, so a caller can check result_code and nothing else.
     */
    static public class LocationInfo extends BaseResult {

    }

    static public class SpreadSms extends BaseResult {

    }

    /**
     * Returned directly by send_private_sms, not through a callback.
     */
    static public class PrivateSmsInfo extends BaseResult {
        public int user_id;
        public String content;
    }

    /**
     * ser_url is the server location of the file; UploadInterface returns this type from both
     * upload_photo and offline_file_upload.
     */
    static public class Upload extends BaseResult {
        public String ser_url;
    }

    static public class HeadImage extends BaseResult {
        public String ser_url;
    }

    static public class ComIcon extends BaseResult {
        public String ser_url;
    }

    static public class UserStatData extends BaseResult {
        public int followed_num;
        public int friend_num;
    }

    static public class Version extends BaseResult {
        public String v_name;
        public String v_content;
        public String v_url;
    }


    //////////////////////Interface Definition //////////////////////

    public interface AuthInterface {
        // 发送短信验证码
        @POST("/?c=auth&m=send_verify_code")
        void send_verify_code(@Query("mobile") String mobile, Callback<SendVerifyCodeResult> cb);

        /*
         * 使用验证码登录 返回token，external_user_id
         */
        @FormUrlEncoded
        @POST("/?c=auth&m=login_verify_code")
        void loginVerifyCode(@Field("username") String username, @Field("verify_code") String verify_code, Callback<LoginResult> cb);

        //使用密码登录 返回token，external_user_id
        @FormUrlEncoded
        @POST("/?c=auth&m=login")
        void login(@Field("username") String username, @Field("password") String password, Callback<LoginResult> cb);

        /**
         * Only the common BaseResult fields come back, through the callback named result.
         */
        @FormUrlEncoded
        @POST("/?c=auth&m=register")
        void register(@Field("username") String username, @Field("password") String password, @Field("verify_code") String verify_code, Callback<BaseResult> result);

        /**
         * Synchronous, and both values travel in the query string.
         */
        @POST("/?c=auth&m=change_passwd")
        BaseResult change_passwd(@Query("passwd") String passwd, @Query("mobile") String mobile);
    }

    /**
     * Every method here blocks and returns the parsed reply, so callers must run them on a
     * background thread.
     */
    public interface CardInterface {
        @POST("/?c=card&m=pull")
        PullResultBundle pull(@Query("user_id") int user_id, @Query("max_last_modified") Long max_last_modified);

        /**
         * The whole list is serialised as the JSON request body, and the reply gives one
         * PushResult per pushed item.
         */
        @POST("/?c=card&m=push")
        PushResultBundle push(@Body List<CardBundleObject> newCardBundle);

        /**
         * Same JSON body as push, with the owner sent as a query parameter.
         */
        @POST("/?c=card&m=pushOriginalCard")
        BaseResult pushOriginalCard(@Body List<CardBundleObject> newCardBundle, @Query("user_id") int user_id);

        @POST("/?c=card&m=get_aliass")
        AliasArray get_aliass(@Query("to_user_id") String to_user_id, @Query("myself_id") String myselfId);

        @POST("/?c=card&m=get_user_info")
        UserInfo get_user_info(@Query("owner") int userId, @Query("mobile") String mobile);

        /**
         * 名片匹配
         *
         * @param mobile 手机号
         * @return 匹配到的名片列表
         */
        @POST("/?c=main&m=get_card_info_by_mobile")
        CardsInfo get_card_info_by_mobile(@Query("mobile") String mobile);
    }

    public interface RecommendInterface {
        @POST("/?c=card&m=pull_recommend")
        PullRecommendResultBundle pull_recommend(@Query("user_id") int user_id);
    }

    /**
     * Both callback methods reply with ExchangeInfo; each entry in the caller's map becomes one
     * query parameter.
     */
    public interface ExchangeInterface {
        /**
         * 获取交换的名片
         *
         * @return 名片列表
         */
        @POST("/?c=main&m=get_exchange_info")
        void get_exchange_info(@QueryMap Map<String, String> params, Callback<ExchangeInfo> cb);

        /**
         * Blocking call, unlike the two callback methods beside it.
         */
        @POST("/?c=main&m=online_replay")
        BaseResult online_replay(@Query("to_ownerid") int to_ownerid, @Query("myself_cardid") String myself_cardid);

        @POST("/?c=main&m=fetch_card_info")
        void fetch_card_info(@QueryMap Map<String, String> params, Callback<ExchangeInfo> cb);
    }

    public interface LocationInterface {
        /**
         * 发送手机地理位置
         */
        @POST("/?c=main&m=rcv_location")
        void send_location(@QueryMap Map<String, String> params, Callback<LocationInfo> cb);
    }

    /**
     * send_private_sms blocks and returns PrivateSmsInfo, while send_sms is asynchronous.
     */
    public interface SpreadInterface {
        @POST("/?c=main&m=send_private_sms")
        PrivateSmsInfo send_private_sms(@Query("card_id") String card_id, @Query("to_phone") String to_phone);

        /**
         * 发送短信
         */
        @POST("/?c=main&m=spread_sms")
        void send_sms(@QueryMap Map<String, String> params, Callback<SpreadSms> cb);
    }

    /**
     * Multipart uploads: the caller's map becomes query parameters and the TypedFile is streamed
     * as a form part with its own MIME type.
     */
    public interface UploadInterface {
        /**
         * 上传照片
         */
        @Multipart
        @POST("/?c=main&m=rcv_photo")
        Upload upload_photo(@QueryMap Map<String, String> params, @Part("photo") TypedFile file);

        @Multipart
        @POST("/?c=main&m=rcv_head_image")
        HeadImage upload_head_image(@QueryMap Map<String, String> params, @Part("photo") TypedFile file);

        @Multipart
        @POST("/?c=main&m=upload_image")
        ComIcon upload_image(@QueryMap Map<String, String> params, @Part("photo") TypedFile file);

        /**
         * Unlike the other three, the file goes in a part named file rather than photo.
         */
        @Multipart
        @POST("/?c=main&m=rcv_offline_file")
        Upload offline_file_upload(@QueryMap Map<String, String> params, @Part("file") TypedFile file);
    }

    public interface VersionInterface {
        @POST("/?c=main&m=version")
        void send_version(@QueryMap Map<String, String> params, Callback<Version> cb);
    }

    /**
     * get_user_stat_data is asynchronous; send_statistic blocks and returns only BaseResult.
     */
    public interface StatisticInterface {
        @POST("/?c=main&m=get_user_stat_data")
        void get_user_stat_data(@Query("user_id") int user_id, Callback<UserStatData> cb);

        @POST("/?c=statistic&m=send_statistic")
        BaseResult send_statistic(@Query("user_id") int user_id, @Query("type") String type, @Query("content") String content, @Query("create_time") String create_time);
    }

    public static class PushResultBundle extends BaseResult {
        public ArrayList<PushResult> pushResults;
    }

    /**
     * Element type, not a BaseResult: each entry carries its own result_code for a single pushed
     * item, together with its new last_modified.
     */
    public static class PushResult {
        public String card_id;
        public String item_id;
        public int holder;
        public int flag;
        public int result_code;
        public Long last_modified;
    }

    /**
     * pullResults holds the cards returned by CardInterface.pull.
     */
    public static class PullResultBundle extends BaseResult {
        public ArrayList<CardBundleObject> pullResults;
    }

    public static class PullRecommendResultBundle extends BaseResult {
        public ArrayList<RecommendBundleObject> pullRecommendResults;
    }

    public static class UserInfo extends BaseResult {
        public String account;
        public String userExtId;
        public int user_id;
    }

    /**
     * Filled by get_aliass.
     */
    public static class AliasArray extends BaseResult {
        public ArrayList<String> aliasArray;
    }

}
