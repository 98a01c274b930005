/*
 * Wraps the server's feed, comment, reward, profile and message calls as static methods. Each
 * method fills a parameter map, or takes raw image bytes, and tags the request with a numeric
 * action code. All of them funnel through the private requestApi overloads into a new TaskParams,
 * which is handed to the one shared ApiRequester. Its request override builds the binary entity,
 * posts it and reads the response head. It then decodes a JSON body into the listener's generic
 * type and writes the value, an ErrorEnum and a retry flag back into that same TaskParams.
 */
package com.valnetec.yunpian.app.dynamic.http.web;

import android.content.Context;
import android.text.TextUtils;

import com.valnetec.yunpian.app.dynamic.http.bean.AppConfigAndUserDataBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicCommentListBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicDetailsBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicListBean;
import com.valnetec.yunpian.app.dynamic.http.bean.PublicDynPicBean;
import com.valnetec.yunpian.app.dynamic.http.bean.ReleaseDynamicStatusBean;
import com.valnetec.yunpian.app.dynamic.http.json.JsonUtil;
import com.valnetec.yunpian.app.dynamic.http.providers.LibraryException;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.dynamic.http.log.LongLog;
import com.valnetec.yunpian.app.dynamic.http.web.exception.NetworkDisconnectedExecption;
import com.valnetec.yunpian.app.dynamic.http.web.exception.UnParseableResponseDataException;
import com.valnetec.yunpian.app.dynamic.utils.ExpressionsUtils;
import com.valnetec.yunpian.app.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class YunMoFangServiceApi {
	/**
	 * One requester instance is shared by every static call below; each call's inputs and outputs
	 * travel in its own TaskParams rather than in this object.
	 */
	private static ApiRequester sApiRequestTask = new ApiRequester();

	/**
	 * Creates the requester only when the field is null, so repeated calls keep the existing
	 * instance.
	 */
	public static void initApi() {
		if (sApiRequestTask == null) {
			sApiRequestTask = new ApiRequester();
		}
	}

	public static void requestAppConfigAndUserData(final Context context,
			OnReceiveListener<AppConfigAndUserDataBean> listener) {
		// Action 1002 takes no parameters, but the empty map still goes through buildBody like any
		// other map request.
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		requestApi(context, 1002, postParams, listener);
	}

	/**
	 * 
	 * @param context
	 * @param category
	 * @param start
	 * @param limit
	 * @param uid
	 *            查看用户动态 uid为动态发布者 0查看全部
	 * @param listener
	 */
	public static void requestDynamicList(final Context context, int category,
			final int start, final int limit, final int uid,
			final int feedid,
			OnReceiveListener<DynamicListBean> listener) {
		// start and limit page the list: start 20 with limit 10 asks for ten entries after the
		// first twenty. feedid and category are always sent.
		HashMap<String, Object> postParams = new HashMap<String, Object>();
		postParams.put("start", start);
		postParams.put("limit", limit);
		postParams.put("feedid", feedid);
		postParams.put("category", category);
		// A uid of 0 means all publishers, so the key is left out rather than sent as 0; uid 57
		// would add uid=57 and restrict the list to that publisher.
		if (uid != 0) {
			postParams.put("uid", uid);
		}

		requestApi(context, 1003, postParams, listener);
	}

	/**
	 * 请求发布动态接口
	 */
	public static void requestReleaseDynamic(final Context context,
			final String text, final String images, final int range,
			final String rangedata, final int iscomment, final int isaward,
			final int awardunit, final int awardnum, final int awardrange,
			final int type,
			OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		// Both release variants post to action 1004 with the same ten keys.
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		postParams.put("text", text);
		postParams.put("range", range);
		postParams.put("images", images);
		postParams.put("iscomment", iscomment);
		postParams.put("isaward", isaward);
		postParams.put("awardunit", awardunit);
		postParams.put("awardnum", awardnum);
		postParams.put("rangedata", rangedata);
		postParams.put("awardrange", awardrange);
		postParams.put("type", type);

		requestApi(context, 1004, postParams, listener);
	}

	public static void requestReleaseDynamicHasExtra(final Context context,
			final String text, final String images, final int range,
			final String rangedata, final int iscomment, final int isaward,
			final int awardunit, final int awardnum, final int awardrange,
			final int type, String extraInfo,
			OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		postParams.put("text", text);
		postParams.put("range", range);
		postParams.put("images", images);
		postParams.put("iscomment", iscomment);
		postParams.put("isaward", isaward);
		postParams.put("awardunit", awardunit);
		postParams.put("awardnum", awardnum);
		postParams.put("rangedata", rangedata);
		postParams.put("awardrange", awardrange);
		postParams.put("type", type);
		// The only difference from requestReleaseDynamic is this key, which is put even when
		// extraInfo is null.
		postParams.put("extra_info", extraInfo);

		requestApi(context, 1004, postParams, listener);
	}

	// 查看魔豆余额
	public static void requestMagicBeanBalance(final Context context,
			OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		// The balance check sends an empty map and reuses ReleaseDynamicStatusBean as its response
		// type.
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		requestApi(context, 1005, postParams, listener);
	}

	/**
	 * 
	 * @param context
	 * @param start
	 * @param limit
	 * @param fedid
	 *            要查看的动态id
	 * @param listener
	 */
	public static void requestDynamicCommentList(final Context context,
			final int start, final int limit, final int fedid,
			OnReceiveListener<DynamicCommentListBean> listener) {

		HashMap<String, Object> postParams = new HashMap<String, Object>();

		// This call and the other per-feed calls identify the feed with the key fedid, while
		// requestDynamicList sends feedid.
		postParams.put("fedid", fedid);
		postParams.put("start", start);
		postParams.put("limit", limit);

		requestApi(context, 1006, postParams,
				listener);

	}

	public static void requestReleaseDynamicComment(final Context context,
			final int fedid, final int supplyuid, final String text,
			OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		postParams.put("fedid", fedid);
		// A supplyuid of 0 leaves the key out entirely; any nonzero value is sent as given.
		if (supplyuid != 0) {
			postParams.put("supplyuid", supplyuid);
		}
		postParams.put("text", text);

		requestApi(context, 1007, postParams,
				listener);
	}

	public static void requestDynamicOnlyRewardRecord(final Context context,
			final int fedid, final int start, final int limit,
			OnReceiveListener<DynamicCommentListBean> listener) {
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		postParams.put("fedid", fedid);
		postParams.put("start", start);
		postParams.put("limit", limit);

		requestApi(context, 1008, postParams,
				listener);
	}

	// 动态单独打赏接口
	public static void requestOnlyRewardDynamic(final Context context,
			final int fedid, final int num,
			OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		postParams.put("fedid", fedid);
		postParams.put("num", num);

		requestApi(context, 1009, postParams,
				listener);
	}

	/*
	 * 动态前端拉取消息的接口（自动采用Json解析）
	 */
	public static void requestMessageRecord(final Context context,
			OnReceiveListener<DynamicListBean> listener) {
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		requestApi(context, 1010, postParams, listener);
	}

	/**
	 * 动态的转发、收藏、举报统一接口(该接口采用json解析)
	 */
	public static void requestDiffuseDynamic(final Context context,
			final int fedid, final int type, final String text,
			OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		// Forward, favourite and report all post to action 1011 with the same three keys, so only
		// the type value tells them apart.
		postParams.put("fedid", fedid);
		postParams.put("type", type);
		postParams.put("text", text);

		requestApi(context, 1011, postParams,
				listener);

	}

	/*
	 * 动态的详情（json解析）
	 */
	public static void requestDynamicDetails(final Context context,
			final int fedid, final int start, final int limit,
			OnReceiveListener<DynamicDetailsBean> listener) {
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		postParams.put("fedid", fedid);
		postParams.put("start", start);
		postParams.put("limit", limit);

		requestApi(context, 1012, postParams, listener);
	}

	/**
	 * 删除动态接口
	 * 
	 * @param context
	 * @param fedid
	 * @param listener
	 */
	public static void requestDeleteDynamic(final Context context,
			final int fedid,
			OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		postParams.put("fedid", fedid);

		requestApi(context, 1013, postParams, listener);
	}

	/**
	 * 动态举报接口
	 */
	public static void requestReportDynamic(final Context context,
			final int fedid, final int type, final String text,
			OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		// Same three keys as requestDiffuseDynamic, but posted to the separate action 1014.
		postParams.put("fedid", fedid);
		postParams.put("type", type);
		postParams.put("text", text);

		requestApi(context, 1014, postParams, listener);
	}

	/**
	 * 设置用户签名接口
	 */
	public static void requestSetUserSign(final Context context,
			final String sign,
			OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		postParams.put("sign", sign);

		requestApi(context, 1022, postParams,
				listener);
	}

	/**
	 * 设置用户自定义头像接口
	 */
	public static void requestSetUserAvatar(final Context context, byte[] pic,
			int[] imageLength,
			OnReceiveListener<ReleaseDynamicStatusBean> listener) {

		// No map is built: the image bytes become the request body unchanged, and imageLength is
		// passed through to buildEntityBytes alongside them.
		requestApi(context, 1023, pic, imageLength,
				listener);
	}

	/**
	 * 查看范围统一接口
	 */
	public static void requestSetDynamicLookRange(final Context context,
			final int type,
			OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		postParams.put("type", type);

		requestApi(context, 1017, postParams,
				listener);
	}

	/**
	 * 充值接口
	 */
	public static void requestMagicBeanPay(final Context context,
			final int num,
			OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		postParams.put("num", num);

		requestApi(context, 1018, postParams, listener);
	}

	/**
	 * 动态消息数目显示
	 */
	public static void requestMessageNotification(final Context context,
			OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		requestApi(context, 1019, postParams, listener);
	}

	/**
	 * 查看某条消息分享信息的接口
	 */
	public static void requestDynamicShareRecord(final Context context,
			final int fedid, final int start, final int limit,
			OnReceiveListener<DynamicCommentListBean> listener) {
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		postParams.put("fedid", fedid);
		postParams.put("start", start);
		postParams.put("limit", limit);

		requestApi(context, 1020, postParams, listener);

	}

	/**
	 * 上传动态图片
	 */
	public static void requestDynamicUploadImages(final Context context,
			byte[] pics, int[] picLength,
			OnReceiveListener<ReleaseDynamicStatusBean> listener) {

		// All images travel in the one byte array pics, with the int array picLength passed next
		// to it into buildEntityBytes.
		requestApi(context, 1021, pics, picLength, listener);
	}
	
	/**
	 * 搜索动态接口
	 */
	public static void requestSearchDynamic(final Context context,final int start , final int limit ,final String word ,
			OnReceiveListener<DynamicListBean> listener) {
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		// Search uses the same start/limit paging as the feed list, with the search term under
		// word.
		postParams.put("word", word);
		postParams.put("start", start);
		postParams.put("limit", limit);

		requestApi(context, 1024, postParams, listener);
	}
	
	public static void requestReleaseSystemDynamic(final Context context,
			final String title, final String text,final String images, 
			OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		// System posts use their own action 1025 and send only title, text and images, unlike the
		// ten-key release on 1004.
		postParams.put("title", title);
		postParams.put("text", text);
		postParams.put("images", images);

		requestApi(context, 1025, postParams, listener);
	}
	
	/**
	 * 标记消息已读
	 */
	public static void requestMessageReaded(final Context context,
			final int nid, 
			OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		postParams.put("nid", nid);

		requestApi(context, 1026, postParams, listener);
	} 
	
	/**
	 * 清空消息
	 */
	public static void requestClearMessage(final Context context ,
			OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		requestApi(context, 1027, postParams, listener);
	}
	
	/**
	 * 交友列表接口
	 */
	public static void requestFriends(final Context context ,
			OnReceiveListener<DynamicListBean> listener) {
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		requestApi(context, 1028, postParams, listener);
	}
	
	/**
	 * 	修改用户信息
	 */
	public static void requestUpdateUserInfo(final Context context , final String name , final String avatar ,
			OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		HashMap<String, Object> postParams = new HashMap<String, Object>();
		postParams.put("name", name);
		postParams.put("avatar", avatar);

		requestApi(context, 1029, postParams, listener);
	}
	
	/**
	 * 	logout
	 */
	public static void requestLogout(final Context context ,
			OnReceiveListener<ReleaseDynamicStatusBean> listener) {
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		requestApi(context, 1030, postParams, listener);
	}
	
	/**
	 * 公开动态图片
	 */
	public static void requestDynPublicPic(final Context context , final int userId , final int limit ,
			OnReceiveListener<PublicDynPicBean> listener) {
		HashMap<String, Object> postParams = new HashMap<String, Object>();
		// The userId argument is sent under the key uid, and limit caps the number of pictures
		// returned.
		postParams.put("uid", userId);
		postParams.put("limit", limit);

		requestApi(context, 1031, postParams, listener);
	}

	// 网络请求相关代码

	private static <T> void requestApi(Context context, int action,
			HashMap<String, Object> postParams, OnReceiveListener<T> listener,
			Object... tag) {
		// Map requests carry no image bytes, so request builds the body from postParams.
		// Encryption method 0 is used for every call that goes through either short overload.
		requestApi(context, action, (byte) 0,
				postParams, null, null, listener, tag);
	}

	private static <T> void requestApi(Context context, int action,
			byte[] pic, int[] picLength, OnReceiveListener<T> listener,
			Object... tag) {
		// Image requests pass a null map; request sends the raw bytes as the body and never reads
		// nameValueMap for them.
		requestApi(context, action, (byte) 0,
				null, pic, picLength, listener, tag);
	}

	private static <T> void requestApi(Context context, int action,
			byte encryptMethod, HashMap<String, Object> postParams, byte[] pic,
			int[] picLength, OnReceiveListener<T> listener, Object... tag) {
		// One new TaskParams per call carries the context, action, listener and optional tag
		// varargs. request later writes the decoded value, error and retry flag back into this
		// same object.
		TaskParams<T> result = new TaskParams<T>();
		result.context = context;
		result.action = action;
		result.listener = listener;
		result.nameValueMap = postParams;
		result.picByte = pic;// 图片有效数据
		result.picLength = picLength;
		result.encryptMethod = encryptMethod;
		result.tags = tag;
		// execute receives null as its first argument; everything the requester needs is inside
		// result.
		sApiRequestTask.execute(null, result);
	}

	/**
	 * Recovers T by scanning only the interfaces that the listener's own class declares directly.
	 * For an anonymous new OnReceiveListener<DynamicListBean>() this yields DynamicListBean; if no
	 * declared interface is OnReceiveListener, null is returned.
	 */
	private static <T> Type getParamsType(OnReceiveListener<T> listener) {
		Type paramType = null;
		Type[] types = listener.getClass().getGenericInterfaces();
		for (Type type : types) {
			if (OnReceiveListener.class.isAssignableFrom(JsonUtil.TypeToken
					.getRawType(type))) {
				ParameterizedType parameterizedType = (ParameterizedType) type;
				paramType = parameterizedType.getActualTypeArguments()[0];
				break;
			}
		}
		return paramType;
	}

	private static class ApiRequester extends YunMoFangRequestTask {

		/**
		 * Builds and posts one request for the action and sessionId, then records the outcome in
		 * result. On success it sets t and error. Otherwise it sets error and isRetry, deprecating
		 * the session for nonzero result codes and unexpected throwables.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected <T> void request(Context context, String sessionId,
				TaskParams<T> result, HashMap<String, Object> nameValueMap,
				int action, OnReceiveListener<T> listener) {
			HttpRequest httpRequest = new HttpRequest();
			byte encryptionMethod = result.encryptMethod;
			try {
				byte[] body;
				// A non-null picByte takes precedence: the image bytes are sent as the body and
				// nameValueMap is not read.
				if (result.picByte == null) {
					body = YunMoFangParser.buildBody(context, nameValueMap,
							encryptionMethod);
				} else {
					body = result.picByte;
				}

				LongLog.v("action=", action + "");
				// The body is combined with the encryption method, action, sessionId and the
				// optional picLength into the bytes that are actually posted.
				byte[] entityBytes = YunMoFangParser.buildEntityBytes(body,
						encryptionMethod, action, sessionId, result.picLength);

				httpRequest.setEntity(new ByteArrayEntity(entityBytes));
				// The timeout of 20 is set on the instance returned by getInstance right before
				// each post.
				HttpConnectionHelper.getInstance().setTimeOut(20);
				// The endpoint comes from the system property yunpian.feed_url, falling back to
				// the built-in default address when the property is unset.
				HttpResponse httpResponse = HttpConnectionHelper.getInstance()
						.post(context, System.getProperty("yunpian.feed_url", "http://api.example/service/index"),
								httpRequest, HttpResponse.class);
				byte[] entity = httpResponse.getBytesEntity();

				YunMoFangParser.ResponseContent content = YunMoFangParser
						.parse(entity);

				// The head code picks the outcome: 0 decodes the body, and 3 deprecates the
				// session and asks for a retry. Any other code maps through ErrorEnum.getInstance
				// and also retries with the session deprecated.
				int resultCode = content.head.code;
				LongLog.v("resultCode", resultCode + "");
				switch (resultCode) {
				case 0:
					// With no body or no listener there is nothing to decode, yet the call still
					// counts as SUCCEED with t left unset.
					if (content.body != null && listener != null) {
						String json = new String(content.body, "utf-8");
						try {
							// Round-tripping through JSONObject re-serialises the text. If the
							// text is not a JSON object, the exception is only printed and the
							// original string goes on to fromJson.
							JSONObject jObject=new JSONObject(json);
							json=jObject.toString();
						} catch (Exception e) {
							e.printStackTrace();
						}
						LongLog.v((int) content.head.action + "json", json);
						// Erasure leaves no runtime value for T inside this generic method, so the
						// target type is read from the listener's declared interface instead.
						Type type = getParamsType(listener);
						try {
							LogUtil.d("action" + action + " json body="
									+ json);
							T t = JsonUtil.fromJson(json, type);
							if (t != null) {
								// 列表类接口：预先把文本转换为带表情的 Spannable
								if (action == 1003
										|| action == 1024
										|| action == 1010) {
									// Actions 1003, 1024 and 1010 are the ones whose public
									// methods take a DynamicListBean listener, which is what makes
									// this cast hold; 1028 also returns DynamicListBean but gets
									// no conversion.
									DynamicListBean res = (DynamicListBean) t;
									
									if (res.list != null && res.list.size()>0){
										
										// For each entry, its own text and its feedinfo text are
										// converted, then the same two fields of every childlist
										// entry, skipping null or empty text. One entry with two
										// children converts at most six texts.
										for (int i = 0 ; i< res.list.size() ; i++){
											if (!TextUtils.isEmpty(res.list.get(i).text)){
												res.list.get(i).textCharSequence = ExpressionsUtils.convertNormalStringToSpannableString(context, res.list.get(i).text, true);
											}
											if (res.list.get(i).feedinfo != null && !TextUtils.isEmpty(res.list.get(i).feedinfo.text)){
												res.list.get(i).feedinfo.textCharSequence = ExpressionsUtils.convertNormalStringToSpannableString(context, res.list.get(i).feedinfo.text, true);
											}

											if (res.list.get(i).childlist != null && res.list.get(i).childlist.size() > 0){
										
												for (int j = 0 ; j< res.list.get(i).childlist.size(); j++){
													if (!TextUtils.isEmpty(res.list.get(i).childlist.get(j).text)){
														res.list.get(i).childlist.get(j).textCharSequence = ExpressionsUtils.convertNormalStringToSpannableString(context, res.list.get(i).childlist.get(j).text, true);
													}
													if (res.list.get(i).childlist.get(j).feedinfo != null && !TextUtils.isEmpty(res.list.get(i).childlist.get(j).feedinfo.text)){
														res.list.get(i).childlist.get(j).feedinfo.textCharSequence = ExpressionsUtils.convertNormalStringToSpannableString(context, res.list.get(i).childlist.get(j).feedinfo.text, true);
													}
											
												}
											}
										}
										t = (T)res;
										
									}
								}
								result.t = t;
								result.error = ErrorEnum.SUCCEED;
							} else {
								// A null result from fromJson counts as a decode failure, as does
								// any exception thrown while parsing or converting text.
								result.error = ErrorEnum.DECODE_ERROR;
							}
						} catch (Exception e) {
							e.printStackTrace();
							result.error = ErrorEnum.DECODE_ERROR;
						}
						// Decode problems never request a retry on this path, because the server
						// already answered with code 0.
						result.isRetry = false;
					} else {
						result.isRetry = false;
						result.error = ErrorEnum.SUCCEED;
					}
					break;
				case 3:
					// 会话失效，作废后重试
					result.isRetry = true;
					// Unlike the default branch, error is not assigned here, so result keeps
					// whatever error value it already held.
					ProviderFactory.getYunMoFangSessionProvider()
							.deprecateSession(sessionId);
					break;
				default:
					result.error = ErrorEnum.getInstance(resultCode);
					result.isRetry = true;
					ProviderFactory.getYunMoFangSessionProvider()
							.deprecateSession(sessionId);
					break;
				}
			} catch (UnsupportedEncodingException e) {
				// Reached from the utf-8 String decode. This catch must stay above the IOException
				// one, because UnsupportedEncodingException extends IOException and Java rejects a
				// subclass catch placed after its superclass.
				result.isRetry = true;
				result.error = ErrorEnum.SERVER_ERROR;
			} catch (JSONException e) {
				result.isRetry = true;
				result.error = ErrorEnum.ENCODE_ERROR;
			} catch (NetworkDisconnectedExecption e) {
				result.isRetry = true;
				result.error = ErrorEnum.NET_DISCONNECT;
			} catch (UnParseableResponseDataException e) {
				result.isRetry = true;
				result.error = ErrorEnum.DECODE_ERROR;
			} catch (IOException e) {
				result.isRetry = true;
				result.error = ErrorEnum.NET_ERROR;
			} catch (LibraryException e) {
				// A LibraryException sets only the error and leaves isRetry unassigned in this
				// method.
				result.error = ErrorEnum.LIBRARY_EXCEPTION;
			} catch (Throwable e) {
				// Any other failure asks for a retry and drops the session, but leaves error as it
				// was.
				result.isRetry = true;
				ProviderFactory.getYunMoFangSessionProvider()
						.deprecateSession(sessionId);
			}
		}
	}
}
