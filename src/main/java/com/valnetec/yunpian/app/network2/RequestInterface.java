/*
 * Declares the Retrofit service interfaces that the request helpers in this package turn into
 * working calls through RequestBuilder.getInstance().build(...). Every endpoint is a POST to a
 * query-only relative URL whose c and m parameters pick the server-side controller and method, so
 * all of them share one base URL. Most endpoints take a HashMap body that the configured converter
 * serialises, and the upload ones send multipart parts instead. Each method returns an unexecuted
 * Call typed to a nested ResponseBean result, which the caller must enqueue or execute before
 * anything is sent.
 */
package com.valnetec.yunpian.app.network2;

import com.valnetec.yunpian.app.network.ResponseBean;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

/**
 * Has no members of its own and only groups the nested interfaces; most of them gather the
 * endpoints of one controller (one c value), but UserBehaviorInterface spans three controllers and
 * AuthInterface sends check_token to the main controller.
 */
public class RequestInterface {

    /**
     * Has a single call to the txim controller; the map passed in becomes the request body and the
     * reply is parsed as GetTimSignResult.
     */
    public interface TimInterface {
        @POST("?c=txim&m=signature")
        Call<ResponseBean.GetTimSignResult> get_signature(@Body HashMap<String, Object> parameters);
    }

    /**
     * Several calls here come in pairs, a fetch and an ack_ call for the same step, such as
     * get_friend_info with ack_get_friend_info and add_friend_proc with ack_add_friend_proc; the
     * ack side always returns only a BaseResult status.
     */
    public interface FriendshipInterface {

        //获取对方信息
        @POST("?c=friendship&m=get_friend_info")
        Call<ResponseBean.GetFriendResult> get_friend_info(@Body HashMap<String, Object> hashMap);

        //获取对方信息--收到结果的确认
        @POST("?c=friendship&m=ack_get_friend_info")
        Call<ResponseBean.BaseResult> ack_get_friend_info(@Body HashMap<String, Object> hashMap);

        //拉取添加好友结果
        @POST("?c=friendship&m=pull_new_friend")
        Call<ResponseBean.NewFriendListResult> pull_new_friend(@Body HashMap<String, Object> hashMap);

        //发送添加好友消息
        @POST("?c=friendship&m=add_friend_request")
        Call<ResponseBean.BaseResult> add_friend_request(@Body HashMap<String, Object> hashMap);

        //添加好友流程确认
        @POST("?c=friendship&m=ack_add_friend_proc")
        Call<ResponseBean.BaseResult> ack_add_friend_proc(@Body HashMap<String, Object> hashMap);

        //通用处理请求（同意，拒绝添加）
        @POST("?c=friendship&m=reply_friend_request")
        Call<ResponseBean.BaseResult> reply_friend_request(@Body HashMap<String, Object> hashMap);

        //获取好友请求基本流程结果
        @POST("?c=friendship&m=add_friend_proc")
        Call<ResponseBean.AddFriendProcResult> add_friend_proc(@Body HashMap<String, Object> hashMap);
    }

    /**
     * get_friend here and get_friend_info in FriendshipInterface both parse into GetFriendResult,
     * so one result type serves two controllers.
     */
    public interface FriendInterface {
        //拉取所有的好友信息
        @POST("?c=friend&m=get_friend")
        Call<ResponseBean.GetFriendResult> get_friend(@Body HashMap<String, Object> hashMap);

        /**
         * Returns FriendListResult rather than GetFriendResult, so its reply shape differs from
         * get_friend even though both use the friend controller.
         */
        @POST("?c=friend&m=get_friend_list")
        Call<ResponseBean.FriendListResult> get_friend_list(@Body HashMap<String, Object> hashMap);

        //根据userid获得对方的好友列表
        @POST("?c=friend&m=get_second_friend")
        Call<ResponseBean.SecondResult> get_second_friend(@Body HashMap<String, Object> hashMap);

        //删除好友
        @POST("?c=friend&m=remove_friend")
        Call<ResponseBean.BaseResult> remove_friend(@Body HashMap<String, Object> hashMap);
    }

    /**
     * Each map key becomes a part name and each RequestBody value supplies that part's content
     * type and bytes, so callers build every part themselves.
     */
    public interface UploadInterface {

        @Multipart
        @POST("?c=upload&m=avatar")
        Call<ResponseBean.HeadImage> upload_avatar(@PartMap HashMap<String, RequestBody> hashMap);

        //活动发布，上传图片
        @Multipart
        @POST("?c=upload&m=activity_images")
        Call<ResponseBean.ActivityUpdateImgsResult> putImages(@PartMap HashMap<String, RequestBody> hashMap);

        //圈图操作需要的图片
        @Multipart
        @POST("?c=upload&m=normal_image")
        Call<ResponseBean.ComIcon> upload_image(@PartMap HashMap<String, RequestBody> hashMap);
    }

    /**
     * getRegisteredUsers is called from UserRequest.getRegisteredUsers, which sends a list of
     * string maps under the mobile_array key.
     */
    public interface UserInterface {

        //更新用户信息
        @POST("?c=user&m=update")
        Call<ResponseBean.UpdateResult> update(@Body HashMap<String, Object> hashMap);

        //传用户的手机号，返回用户的基本信息
        @POST("?c=user&m=get_registered_users")
        Call<ResponseBean.GetRegisteredUsersResult> getRegisteredUsers(@Body HashMap<String, Object> hashMap);
    }

    /**
     * getPublishActivity and getJoinActivity share PublishJoinHdResult, so one parser handles both
     * lists; the other calls return BaseResult or RegistrationResult.
     */
    public interface DynamicInterface {
        //操作改变本次活动是否有效
        @POST("?c=activity&m=update_activity_valid")
        Call<ResponseBean.BaseResult> updateActivityValid(@Body HashMap<String, Object> hashMap);

        //我发布的
        @POST("?c=activity&m=get_publish_activity")
        Call<ResponseBean.PublishJoinHdResult> getPublishActivity(@Body HashMap<String, Object> hashMap);

        //我参与的
        @POST("?c=activity&m=get_join_activity")
        Call<ResponseBean.PublishJoinHdResult> getJoinActivity(@Body HashMap<String, Object> hashMap);

        //活动报名信息
        @POST("?c=activity&m=get_registration_info")
        Call<ResponseBean.RegistrationResult> getRegistrationInfo(@Body HashMap<String, Object> hashMap);

        //参与活动
        @POST("?c=activity&m=join_activity")
        Call<ResponseBean.BaseResult> joinActivity(@Body HashMap<String, Object> hashMap);

        //发布活动
        @POST("?c=activity&m=public_activity")
        Call<ResponseBean.BaseResult> public_activity(@Body HashMap<String, Object> parameters);
    }

    /**
     * Read calls parse into GlanceListResult and GlanceMeUnreadInfoResult, while the write call
     * returns only a status.
     */
    public interface GlanceInterface {

        //访问了我的人员名单
        @POST("?c=mine&m=get_glance_info")
        Call<ResponseBean.GlanceListResult> get_glance_info(@Body HashMap<String, Object> hashMap);

        //是否有更新？true|false
        @POST("?c=mine&m=get_glance_unread_info")
        Call<ResponseBean.GlanceMeUnreadInfoResult> get_glance_unread_info(@Body HashMap<String, Object> hashMap);

        /**
         * Only a BaseResult status comes back, so the caller learns whether the call succeeded but
         * gets no record data.
         */
        @POST("?c=mine&m=add_glance_record")
        Call<ResponseBean.BaseResult> add_glance_record(@Body HashMap<String, Object> hashMap);

    }

    //魔方
    public interface CubeInterface {

        //查询魔方分组
        @POST("?c=cube&m=get_cube_info_by_module")
        Call<ResponseBean.MagicCubeResult> getCubeInfo(@Body HashMap<String, Object> hashMap);

        //搜索魔方组
        @POST("?c=cube&m=search")
        Call<ResponseBean.MagicCubeSearchResult> search(@Body HashMap<String, Object> hashMap);

        //魔方组详情
        @POST("?c=cube&m=get_group_detail_info")
        Call<ResponseBean.McGroupDetailResult> getGroupDetail(@Body HashMap<String, Object> hashMap);

    }

    /**
     * Only the get and add calls return data, GroupListResult-style FriendGroupListResult and
     * AddFriendGroupResult; modify, delete and member operations return a BaseResult status.
     */
    public interface FriendGroupInteface {

        //查询所有的分组
        @POST("?c=customgroup&m=get_all_custom_group")
        Call<ResponseBean.FriendGroupListResult> getAllGroups(@Body HashMap<String, Object> hashMap);

        //添加一个分组
        @POST("?c=customgroup&m=add_custom_group")
        Call<ResponseBean.AddFriendGroupResult> addOneFriendGroup(@Body HashMap<String, Object> hashMap);


        //修改自定义群分组
        @POST("?c=customgroup&m=modify_custom_group")
        Call<ResponseBean.BaseResult> updateFriendGroup(@Body HashMap<String, Object> hashMap);


        //删除自定义群
        @POST("?c=customgroup&m=del_custom_group")
        Call<ResponseBean.BaseResult> delOneFriendGroup(@Body HashMap<String, Object> hashMap);


        //自定义群成员的内的操作
        @POST("?c=customgroup&m=oper_group_member")
        Call<ResponseBean.BaseResult> operGroupMembers(@Body HashMap<String, Object> hashMap);

    }

    /*群组*/
    public interface GroupInterface {
        @POST("?c=group&m=modify_infos")
        Call<ResponseBean.GroupListResult> getGroupList(@Body HashMap<String, Object> hashMap);

        //群组个人信息列表
        @POST("?c=group&m=members")
        Call<ResponseBean.GroupPersonnelListResult> getGroupPersonnlList(@Body HashMap<String, Object> hashMap);


    }

    /*魔秀登录接口*/
    public interface MoXiuLoginInterface {

        //get魔秀地址
        @POST("?c=moxiu&m=get_moxiu_url")
        Call<ResponseBean.MoXiuResult> mxGetUrl(@Body HashMap<String, Object> hashMap);

        /**
         * Returns only a BaseResult status, unlike mxGetUrl, which parses a MoXiuResult.
         */
        @POST("?c=moxiu&m=login")
        Call<ResponseBean.BaseResult> mxlogin(@Body HashMap<String, Object> hashMap);


    }

    /*新闻列表接口*/
    public interface YyNewListInterface {
        //get_all_category
        @POST("?c=news&m=get_all_category")
        Call<ResponseBean.GetAllNewsCategoryResult> getAllCategory(@Body HashMap<String, Object> hashMap);

        //get_subscribe_category
        @POST("?c=news&m=get_subscribe_category")
        Call<ResponseBean.GetAllNewsChildCategoryResult> getSubscribeCategory(@Body HashMap<String, Object> hashMap);

        //set_subscribe_category
        @POST("?c=news&m=set_subscribe_category")
        Call<ResponseBean.BaseResult> setSubscribeCtegory(@Body HashMap<String, Object> hashMap);

        //share_info
        @POST("?c=news&m=share_info")
        Call<ResponseBean.GetNewsShareInfoResult> getNewsShareInfo(@Body HashMap<String, Object> hashMap);

    }

    //通用组件
    /*自来动态获得设备唯一码*/
    public interface JPushInterface {
        //获得设备唯一码
        @POST("?c=push&m=reg_client")
        Call<ResponseBean.BaseResult> regJPushClientId(@Body HashMap<String, Object> hashMap);

        //反注册移动设备
        @POST("?c=push&m=unreg_client")
        Call<ResponseBean.BaseResult> unregJPushClientId(@Body HashMap<String, Object> hashMap);

    }

    //获取所有的积分币
    public interface MyMoneyInterface {
        //获取积分币的总额
        @POST("?c=bean&m=get_bean")
        Call<ResponseBean.GetPointsCountResult> getPointsCount(@Body HashMap<String, Object> hashMap);

        //获取积分币的记录
        @POST("?c=bean&m=get_my_bean_records")
        Call<ResponseBean.GetPointsRecordResult> getPointsRecord(@Body HashMap<String, Object> hashMap);
    }

    /**
     * The three calls reach three different controllers (statistic, UsageDetailStat and
     * UsageBriefStat); UserBehaviorRequest calls all three and maps startupCount to the brief
     * stats and userBehavoirCount to the detail stats.
     */
    public interface UserBehaviorInterface {
        //report_oper_event
        @POST("?c=statistic&m=report_oper_event")
        Call<ResponseBean.BaseResult> reportOperEvent(@Body HashMap<String, Object> hashMap);

        //add_usage_detail_stat
        @POST("?c=UsageDetailStat&m=add_usage_detail_stat")
        Call<ResponseBean.BaseResult> userBehavoirCount(@Body HashMap<String, Object> hashMap);

        //add_usage_brief_stat
        @POST("?c=UsageBriefStat&m=add_usage_brief_stat")
        Call<ResponseBean.BaseResult> startupCount(@Body HashMap<String, Object> hashMap);

    }

    /**
     * pull and push parse into separate bundle types, InteractionPullResultBundle and
     * InteractPushResultBundle, so a change to one reply shape leaves the other alone.
     */
    public interface InteractionInterface {
        @POST("?c=interaction&m=pull")
        Call<ResponseBean.InteractionPullResultBundle> pull(@Body HashMap<String, Object> hashMap);

        @POST("?c=interaction&m=push")
        Call<ResponseBean.InteractPushResultBundle> push(@Body HashMap<String, Object> hashMap);
    }

    //意见反馈
    public interface FeedbackInterface {
        /**
         * Sends feedback to the assist controller and gets only a status back.
         */
        @POST("?c=assist&m=feedback")
        Call<ResponseBean.BaseResult> feedback(@Body HashMap<String, Object> parameters);
    }

    //打点统计
    public interface StatisticInterface {
        //发送打点信息
        @POST("?c=statistic&m=send_statistic")
        Call<ResponseBean.BaseResult> send_statistic(@Body HashMap<String, Object> parameters);
    }

    //版本检查
    public interface VersionInterface {
        /**
         * send_version parses a ResponseBean.Version reply rather than a plain status, so the
         * caller gets version data back.
         */
        @POST("?c=main&m=version")
        Call<ResponseBean.Version> send_version(@Body HashMap<String, Object> parameters);

    }

    //推广链接
    public interface SpreadInterface {

        //url转短链接的方法
        @POST("?c=utility&m=short_url")
        Call<ResponseBean.ShortUrlResult> short_url(@Body HashMap<String, Object> parameters);

    }

    //扫一扫以及雷达扫描
    public interface ExchangeInterface {
        //进行雷达扫描的接口
        @POST("?c=exchange&m=get_radar_result")
        Call<ResponseBean.RadarResult> get_radar_result(@Body HashMap<String, Object> parameters);

        //根据二维码扫描内容进行获取到的二维码扫描结果
        @POST("?c=exchange&m=get_qr_scan_result")
        Call<ResponseBean.DiscoverItem> get_qr_scan_result(@Body HashMap<String, Object> parameters);


    }

    /**
     * Registration and password reset are two-step flows, as the endpoint comments state:
     * pre_register before register, and pre_retrieve_password before change_passwd_with_verify.
     * check_token goes to the main controller rather than auth.
     */
    public interface AuthInterface {
        //登陆的接口
        @POST("?c=auth&m=login")
        Call<ResponseBean.LoginResult> login(@Body HashMap<String, Object> parameters);

        //注册第一步
        @POST("?c=auth&m=pre_register")
        Call<ResponseBean.BaseResult> pre_register(@Body HashMap<String, Object> parameters);

        //重置密码第一步
        @POST("?c=auth&m=pre_retrieve_password")
        Call<ResponseBean.BaseResult> pre_retrieve_password(@Body HashMap<String, Object> parameters);

        //修改密码的接口
        @POST("?c=auth&m=change_passwd")
        Call<ResponseBean.BaseResult> change_passwd(@Body HashMap<String, Object> parameters);

        //重置密码第二步，设置密码
        @POST("?c=auth&m=change_passwd_with_verify")
        Call<ResponseBean.BaseResult> change_passwd_with_verify(@Body HashMap<String, Object> parameters);

        //注册第二步
        @POST("?c=auth&m=register")
        Call<ResponseBean.RegistResult> register(@Body HashMap<String, Object> parameters);

        //check token
        @POST("?c=main&m=check_login_status")
        Call<ResponseBean.BaseResult> check_token(@Body HashMap<String, Object> parameters);
    }

}
