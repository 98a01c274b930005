package com.valnetec.yunpian.app.dynamic.http.providers;

import android.content.Context;

import com.valnetec.yunpian.app.dynamic.http.bean.AppConfigAndUserDataBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicCommentListBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicDetailsBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicListBean;
import com.valnetec.yunpian.app.dynamic.http.bean.ReleaseDynamicStatusBean;
import com.valnetec.yunpian.app.dynamic.http.web.ErrorEnum;
import com.valnetec.yunpian.app.dynamic.http.web.OnReceiveListener;
import com.valnetec.yunpian.app.dynamic.http.web.YunMoFangServiceApi;

/**
 * 业务接口<br/>
 * <br/>
 * 
 */
public class YunMoFangServiceProvider extends BaseProvider {

	/**
	 * 获取应用配置&用户数据
	 * 
	 * @param context
	 * @param listener
	 */
	public void requestAppConfigAndUserData(final Context context,
			final OnReceiveListener<AppConfigAndUserDataBean> listener) {
		YunMoFangServiceApi.requestAppConfigAndUserData(context, listener);
	}

	/**
	 * 获取动态列表=全部动态
	 * 
	 * @param context
	 * @param start
	 * @param limit
	 * @param listener
	 */
	public void requestDynamicList(final Context context, final int start,
			final int limit, int uid, int fedid,
			final OnReceiveListener<DynamicListBean> listener) {
		requestDynamicList(context, 0, start, limit, uid, fedid, listener);
	}

	/**
	 * 获取动态列表
	 * 
	 * @param context
	 * @param category
	 * @param start
	 * @param limit
	 * @param listener
	 */
	public void requestDynamicList(final Context context, final int category,
			final int start, final int limit, int uid, final int fedid,
			final OnReceiveListener<DynamicListBean> listener) {
		YunMoFangServiceApi.requestDynamicList(context, category, start, limit, uid, fedid, listener);
	}

	/**
	 *发布动态
	 * **/
	public void requestReleaseDynamic(Context context,String text,final String images, final int range, String rangedata, int iscomment, 
			int isaward, int awardunit, int awardnum, int awardrange, int type, final OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		
		YunMoFangServiceApi.requestReleaseDynamic(context,text, images, range, rangedata, iscomment, 
				 isaward, awardunit, awardnum, awardrange, type, listener);
	}
	
	
	/**
	 *发布动态（带附加信息）
	 */
	
	public void requestReleaseDynamicHasExtra(Context context,String text,String images, final int range, String rangedata, int iscomment, 
			int isaward, int awardunit, int awardnum, int awardrange, int type, String extraInfo, final OnReceiveListener<ReleaseDynamicStatusBean> listener){
		
		YunMoFangServiceApi.requestReleaseDynamicHasExtra(context,text, images, range, rangedata, iscomment, 
				 isaward, awardunit, awardnum, awardrange, type, extraInfo, listener);
	} 
	/**
	 * 查询魔豆数量
	 * @param context
	 * @param listener
	 */
	public void requestMagicBeanBalance(final Context context,
			final OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		YunMoFangServiceApi.requestMagicBeanBalance(context, listener);
	}

	/**
	 * 获取动态评论列表
	 * 
	 * @param context
	 * @param start
	 * @param limit
	 * @param fedid
	 * @param listener
	 */
	public void requestDynamicCommentList(final Context context,
			final int start, final int limit, final int fedid,
			final OnReceiveListener<DynamicCommentListBean> listener) {
		YunMoFangServiceApi.requestDynamicCommentList(context, start, limit,
				fedid, listener);
	}

	/**
	 * 发布动态评论
	 * 
	 * @param context
	 * @param fedid
	 * @param supplyuid
	 * @param msg
	 * @param listener
	 */
	public void requestReleaseDynamicComment(final Context context,
			final int fedid, final int supplyuid, final String msg,
			final OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		YunMoFangServiceApi.requestReleaseDynamicComment(context, fedid,
				supplyuid, msg, listener);
	}

	/**
	 * 获取动态打赏记录
	 * 
	 * @param context
	 * @param fedid
	 * @param start
	 * @param limit
	 * @param listener
	 */
	public void requestDynamicOnlyRewardRecord(final Context context,
			final int fedid, final int start, final int limit,
			final OnReceiveListener<DynamicCommentListBean> listener) {
		YunMoFangServiceApi.requestDynamicOnlyRewardRecord(context, fedid,
				start, limit, listener);
	}

	/**
	 * 打赏动态
	 * 
	 * @param context
	 * @param fedid
	 * @param magicbeans
	 * @param listener
	 */
	public void requestOnlyRewardDynamic(final Context context,
			final int fedid, final int magicbeans,
			final OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		YunMoFangServiceApi.requestOnlyRewardDynamic(context, fedid,
				magicbeans, listener);
	}

	/**
	 * 消息记录
	 * 
	 * @param context
	 * @param listener
	 */
	public void requestMessageRecord(final Context context,
			final OnReceiveListener<DynamicListBean> listener) {
		YunMoFangServiceApi.requestMessageRecord(context, listener);
	}

	/**
	 * 传递动态
	 * 
	 * @param context
	 * @param fedid
	 * @param type
	 * @param msg
	 * @param listener
	 */
	public void requestDiffuseDynamic(final Context context, final int fedid,
			final int type, final String msg,
			final OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		YunMoFangServiceApi.requestDiffuseDynamic(context, fedid, type, msg,
				listener);
	}

	/**
	 * 动态详情
	 * 
	 * @param context
	 * @param fedid
	 * @param start
	 * @param limit
	 * @param listener
	 */
	public void requestDynamicDetails(final Context context, final int fedid,
			final int start, final int limit,
			final OnReceiveListener<DynamicDetailsBean> listener) {
		YunMoFangServiceApi.requestDynamicDetails(context, fedid, start, limit,
				listener);
	}

	/**
	 * 删除动态
	 * 
	 * @param context
	 * @param fedid
	 * @param listener
	 */
	public void requestDeleteDynamic(final Context context, final int fedid,
			final OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		YunMoFangServiceApi.requestDeleteDynamic(context, fedid, listener);
	}

	/**
	 * 举报动态
	 * @param context
	 * @param fedid
	 * @param type
	 * @param msg
	 * @param listener
	 */
	
	public void requestReportDynamic(final Context context, final int fedid,
			final int type, final String msg,
			final OnReceiveListener<ReleaseDynamicStatusBean> listener){
		     
		YunMoFangServiceApi.requestReportDynamic(context, fedid, type, msg, listener);

	}

	/**
	 * 设置用户签名
	 * @param context
	 * @param proclamation
	 * @param listener
	 */
	public void requestSetUserSign(Context context, String proclamation,
			final OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		YunMoFangServiceApi.requestSetUserSign(context, proclamation,listener);
		
	}
	
	/**
	 * 上传头像
	 * @param context
	 * @param pic
	 * @param picLength
	 * @param listener
	 */
	public void requestSetUserAvatar(Context context,final byte[] pic, int[] picLength,
			final OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		YunMoFangServiceApi.requestSetUserAvatar(context, pic,picLength,listener);
		
	}
	


	/**
	 * 设置动态可见范围
	 * 
	 * @param context
	 * @param isopen
	 * @param listener
	 */
	public void requestSetDynamicLookRange(final Context context,
			final int isopen,
			final OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		YunMoFangServiceApi.requestSetDynamicLookRange(context, isopen,
				listener);
	}

	/**
	 * 购买魔豆
	 * 
	 * @param context
	 * @param payid
	 * @param listener
	 */
	public void requestMagicBeanPay(final Context context, final int payid,
			final OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		YunMoFangServiceApi.requestMagicBeanPay(context, payid, listener);
	}

	/**
	 * 设置消息通知状态
	 * 
	 * @param context
	 * @param listener
	 */
	public void requestMessageNotification(final Context context,
			final OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		YunMoFangServiceApi.requestMessageNotification(context, listener);
	}

	/**
	 * 获取动态分享列表
	 * 
	 * @param context
	 * @param fedid
	 * @param start
	 * @param limit
	 * @param listener
	 */
	public void requestDynamicShareRecord(final Context context,
			final int fedid, final int start, final int limit,
			final OnReceiveListener<DynamicCommentListBean> listener) {
		YunMoFangServiceApi.requestDynamicShareRecord(context, fedid, start,
				limit, listener);
	}

	/**
	 * 上传动态图片
	 * 
	 * @param context
	 * @param images
	 * @param listener
	 */
	public void requestDynamicUploadImages(final Context context,
			final byte[] images,final int[] pictureLen,
			final OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		YunMoFangServiceApi.requestDynamicUploadImages(context, images,pictureLen,
				listener);
	}

	/**
	 * 动态搜索
	 * 
	 * @param context
	 * @param start
	 * @param limit
	 * @param keywords
	 * @param listener
	 */
	public void requestSearchDynamic(final Context context, final int start,
			final int limit, final String keywords,
			final OnReceiveListener<DynamicListBean> listener) {
		YunMoFangServiceApi.requestSearchDynamic(context, start, limit,
				keywords, listener);
	}

	/**
	 * 发布系统动态接口
	 * 
	 * @param context
	 * @param msg
	 * @param images
	 * @param listener
	 */
	public void requestReleaseSystemDynamic(final Context context,
			final String title, final String msg, final String images,
			final OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		YunMoFangServiceApi.requestReleaseSystemDynamic(context, title, msg,
				images, listener);
	}

	/**
	 * 消息已读接口
	 * 
	 * @param context
	 * @param nid
	 * @param listener
	 */
	public void requestMessageReaded(final Context context, final int nid,
			final OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		YunMoFangServiceApi.requestMessageReaded(context, nid, listener);
	}

	/**
	 * 清空消息接口
	 * 
	 * @param context
	 * @param listener
	 */
	public void requestClearMessage(final Context context,
			final OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		YunMoFangServiceApi.requestClearMessage(context, listener);
	}

	public void requestFriends(final Context context,
			final OnReceiveListener<DynamicListBean> listener) {
		YunMoFangServiceApi.requestFriends(context, listener);
	}

	public void requestUpdateUserInfo(final Context context,
			final String nickname, final String avatar,
			final OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		YunMoFangServiceApi.requestUpdateUserInfo(context, nickname, avatar,
				listener);
	}

	public void requestLogout(final Context context) {
		// 清除session
		ProviderFactory.getYunMoFangSessionProvider().deprecateSession(null);
		YunMoFangServiceApi.requestLogout(context,
				new OnReceiveListener<ReleaseDynamicStatusBean>() {
					@Override
					public void onError(ErrorEnum errorEnum) {
					}

					@Override
					public void onSucceed(ReleaseDynamicStatusBean reponse) {
					}
				});
	}
}
