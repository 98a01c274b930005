/*
 * Fetches the current user's second-degree friends through a given friend and hands them to a
 * listener, and also builds fixed sample lists by page number with no network call. startReq
 * checks the network, reads the current user's id, builds a RecommendInterface and sends an
 * asynchronous request with a callback. On success the callback wraps each returned
 * FriendOfFriendEntity in a FriendOfCardListChildEntity and passes the list to RequestFOFListener.
 * When there is no network, the result is null or the request fails, only a toast is shown and the
 * listener is not called. startReqTest uses no shared state and returns a fresh list on each call.
 */
package com.valnetec.yunpian.app.network;

import android.content.Context;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.entity.FriendOfCardListChildEntity;
import com.valnetec.yunpian.app.network.RequestInterface.RecommendInterface;
import com.valnetec.yunpian.app.network.ResponseBean.FOAFResult;
import com.valnetec.yunpian.app.network.ResponseBean.FriendOfFriendEntity;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 二度好友的网络模块
 */
public class SecondFriendsClient {

	/**
	 * Callback for startReq, invoked only from the request's success path, so callers get no call
	 * at all when there is no network, the response is empty or the request fails.
	 */
	public interface RequestFOFListener {
		/**
		 * 在这里传递的参数list是已经加工过的
		 * 一般情况下是对该list进行操作，避免直接操作fofResult.second_friend_array
		 */
		public void onRequestFinish(List<FriendOfCardListChildEntity> list, int getUserInfoResultCode);
	}

	/**
	 * 请求二度好友的网络方式
	 */
	public static void startReq(int friendUserId, final RequestFOFListener listener) {
		// The method returns here before any request is made, and the listener is never told, so a
		// caller waiting on onRequestFinish must not rely on it arriving.
		if (!CommonUtil.isNetworkAvailable()) {
			CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_SHORT);
			return;
		}
		// The request pairs the logged-in user's id, read from the application, with friendUserId.
		int user_id = YunPianApplication.getApplication().getUser_2().getUserId();
		RecommendInterface recommendInterface = RequestBuilder.build(RecommendInterface.class);
		Callback<FOAFResult> cb = new Callback<FOAFResult>() {
			@Override
			public void success(FOAFResult fofResult, Response arg1) {
				// A null result or a null second_friend_array ends with a toast only and no
				// listener call.
				if (fofResult != null && fofResult.second_friend_array != null) {
					// 把服务器返回的二度好友转换成列表显示用的实体
					ArrayList<FriendOfCardListChildEntity> childlist = new ArrayList<FriendOfCardListChildEntity>();

					// When result_code is 1, the listener gets this still-empty list with
					// RESULT_NOT_FRIEND and nothing more is reported.
					if (1 == fofResult.result_code) {
						listener.onRequestFinish(childlist, FOAFResult.RESULT_NOT_FRIEND);
						return;
					}

					// Server order is kept one to one, so an empty array reaches the listener as
					// an empty list with code 0.
					for (FriendOfFriendEntity fof : fofResult.second_friend_array) {
						FriendOfCardListChildEntity childEntity = new FriendOfCardListChildEntity(fof);
						childlist.add(childEntity);
					}

					// Any other non-null result is reported with code 0, whatever its result_code.
					listener.onRequestFinish(childlist, 0);
				} else {
					CommonUtil.showToast(R.string.network_no_respond, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				// The error is logged and a toast is shown, but the listener is not called.
				LogUtil.e(retrofitError.getMessage());
				CommonUtil.showToast(R.string.network_no_respond, Toast.LENGTH_SHORT);
			}
		};
		// Only a RetrofitError thrown while starting the call is caught here and logged; errors
		// during the request itself arrive in failure().
		try {
			recommendInterface.get_second_friend(user_id, friendUserId, cb);
		} catch (RetrofitError e) {
			LogUtil.d(e.getMessage());
		}
	}

	/**
	 * 用于构造数据的简单方法
	 */
	public static ArrayList<FriendOfFriendEntity> startReqTest(int pager, boolean withToast) {

		// Builds the sample list for a page without touching the network; each entry gets the same
		// company text.
		ArrayList<FriendOfFriendEntity> FOFList = new ArrayList<FriendOfFriendEntity>();

		// Page 0 returns an empty list, and so does any negative page, because the loop in the
		// last branch then runs zero times.
		if (0 == pager)
			return FOFList;

		// The context is needed only so getPrimaryCardId can look up the user's primary card.
		Context context = YunPianApplication.getApplication().getBaseContext();
		if (1 == pager) {

			FriendOfFriendEntity friendOfCardEntity = null;

			friendOfCardEntity = new FriendOfFriendEntity();
			friendOfCardEntity.avatar = "";

			// withToast decides only whether type is set to 1; when it is true, type keeps its
			// default value.
			if (withToast) {

				friendOfCardEntity.recommend_user_id = YunPianApplication.getApplication().getUser_2().getUserId();
				friendOfCardEntity.card_id = YunPianApplication.getApplication().getUser_2().getPrimaryCardId(context);
				friendOfCardEntity.company = "示例集团";
				friendOfCardEntity.weight = 10;
			} else {

				friendOfCardEntity.recommend_user_id = YunPianApplication.getApplication().getUser_2().getUserId();
				friendOfCardEntity.card_id = YunPianApplication.getApplication().getUser_2().getPrimaryCardId(context);
				friendOfCardEntity.company = "示例集团";
				friendOfCardEntity.type = 1;
				friendOfCardEntity.weight = 10;

			}

			FOFList.add(friendOfCardEntity);

		} else if (2 == pager) {

			FriendOfFriendEntity friendOfCardEntity;

			// Page 2 gives two entries: the current user with their primary card and weight 10,
			// then id 3 with an empty card id, weight 20 and type 3.
			friendOfCardEntity = new FriendOfFriendEntity();

			friendOfCardEntity.recommend_user_id = YunPianApplication.getApplication().getUser_2().getUserId();
			friendOfCardEntity.card_id = YunPianApplication.getApplication().getUser_2().getPrimaryCardId(context);
			friendOfCardEntity.company = "示例集团";
			friendOfCardEntity.weight = 10;

			FOFList.add(friendOfCardEntity);

			friendOfCardEntity = new FriendOfFriendEntity();
			friendOfCardEntity.recommend_user_id = 0x03;
			friendOfCardEntity.card_id = "";
			friendOfCardEntity.company = "示例集团";
			friendOfCardEntity.weight = 20;
			friendOfCardEntity.type = 3;

			FOFList.add(friendOfCardEntity);

		} else if (3 == pager) {
			FriendOfFriendEntity friendOfCardEntity;
			// Page 3 repeats the page 2 pattern but with type 2, then adds a third entry with id
			// 4, weight 20 and type 4.
			friendOfCardEntity = new FriendOfFriendEntity();
			friendOfCardEntity.recommend_user_id = YunPianApplication.getApplication().getUser_2().getUserId();
			friendOfCardEntity.card_id = YunPianApplication.getApplication().getUser_2().getPrimaryCardId(context);
			friendOfCardEntity.company = "示例集团";
			friendOfCardEntity.weight = 10;
			FOFList.add(friendOfCardEntity);

			friendOfCardEntity = new FriendOfFriendEntity();
			friendOfCardEntity.recommend_user_id = 0x03;
			friendOfCardEntity.card_id = "";
			friendOfCardEntity.company = "示例集团";
			friendOfCardEntity.weight = 20;
			friendOfCardEntity.type = 2;
			FOFList.add(friendOfCardEntity);

			friendOfCardEntity = new FriendOfFriendEntity();
			friendOfCardEntity.recommend_user_id = 0x04;
			friendOfCardEntity.card_id = "";
			friendOfCardEntity.company = "示例集团";
			friendOfCardEntity.weight = 20;
			friendOfCardEntity.type = 4;
			FOFList.add(friendOfCardEntity);
		} else {
			// Pages above 3 give as many entries as the page number; entry 0 is the current user
			// with default weight and type.
			for (int i = 0; i < pager; i++) {

				FriendOfFriendEntity friendOfCardEntity = new FriendOfFriendEntity();

				if (i == 0) {
					friendOfCardEntity.recommend_user_id = YunPianApplication.getApplication().getUser_2()
							.getUserId();
					friendOfCardEntity.card_id = YunPianApplication.getApplication().getUser_2()
							.getPrimaryCardId(context);
				} else {
					friendOfCardEntity.recommend_user_id = i;
					friendOfCardEntity.weight = i;
					// The type cycles through 1 to 4, so for page 5 entries 1 to 4 get types 2, 3,
					// 4 and 1.
					friendOfCardEntity.type = i % 4 + 1;
					friendOfCardEntity.first_name = "" + i;
				}

				friendOfCardEntity.company = "示例集团";

				FOFList.add(friendOfCardEntity);
			}
		}

		return FOFList;
	}
}
