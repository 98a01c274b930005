/*
 * Sends friend lookups to the server: the second friend list of a target user, one friend's remote
 * record, and removal of a friend. Results reach callers in three ways: startReq calls back a
 * listener, getRemoteFriend posts a GetRemoteFriendEvent under a tag, and removeFriend updates
 * local storage, returns to MainActivity and posts the server's reply under a tag. When the
 * network is unavailable each method only shows a short toast; no listener call or event follows.
 */
package com.valnetec.yunpian.app.network2;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.valnetec.yunpian.app.MainActivity;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.database.Friend;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network.ResponseCode;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * used for friend requests: second friend list, friend lookup and removal
 */

public class FriendRequest {

    /**
     * Called with errorType 0 on success; a failed or empty answer shows a toast and then calls it
     * with a null result.
     */
    public interface RequestFOFListener {
        void onRequestFinish(ResponseBean.SecondResult secondResult, int errorType);
    }

    /**
     * Sends friendUserId as target_user_id to get_second_friend; listener must be non-null, as
     * every reply path calls it.
     */
    public static void startReq(int friendUserId, final RequestFOFListener listener) {
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_SHORT);
        } else {
            RequestCallBack<ResponseBean.SecondResult> cb = new RequestCallBack<ResponseBean.SecondResult>() {

                @Override
                public void onSuccess(Call<ResponseBean.SecondResult> call, Response<ResponseBean.SecondResult> response) {
                    ResponseBean.SecondResult secondResult = response.body();
                    // A null body or a null second_friend_array both count as no answer.
                    if (secondResult != null && secondResult.second_friend_array != null) {
                        listener.onRequestFinish(secondResult, 0);
                    } else {
                        CommonUtil.showToast(R.string.network_no_respond, Toast.LENGTH_SHORT);
                        listener.onRequestFinish(null, ResponseCode.REQUEST_FAILED);
                    }
                }

                @Override
                public void onFail(Call<ResponseBean.SecondResult> call, Throwable t) {
                    // Logs the throwable's message, then gives the same toast and null result used
                    // for an empty answer.
                    LogUtil.e(t.getMessage());
                    CommonUtil.showToast(R.string.network_no_respond, Toast.LENGTH_SHORT);
                    listener.onRequestFinish(null, ResponseCode.REQUEST_FAILED);
                }

            };

            RequestInterface.FriendInterface friendInterface = RequestBuilder.getInstance().build(RequestInterface.FriendInterface.class);

            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("target_user_id", friendUserId);
            Call<ResponseBean.SecondResult> call = friendInterface.get_second_friend(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }

    public static final String TAG = "FriendRequest";

    /**
     * Fetches user uid's friend record and posts a GetRemoteFriendEvent under tag; its friend is
     * set only when the reply's result_code is 0 and is null otherwise.
     */
    public static void getRemoteFriend(int uid, final String tag) {
        final GetRemoteFriendEvent event = new GetRemoteFriendEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_SHORT);
        } else {
            RequestCallBack<ResponseBean.GetFriendResult> cb = new RequestCallBack<ResponseBean.GetFriendResult>() {

                @Override
                public void onSuccess(Call<ResponseBean.GetFriendResult> call, Response<ResponseBean.GetFriendResult> response) {
                    Log.e(TAG, "Result=" + response.body());
                    ResponseBean.GetFriendResult friendResult = response.body();
                    event.friend = null;
                    Log.e(TAG, "friendResult=" + (friendResult != null ? friendResult.result_code : null));
                    if (friendResult != null && friendResult.result_code == 0) {
                        event.friend = friendResult.friend;
                    } else {
                        CommonUtil.showToast(R.string.network_no_respond, Toast.LENGTH_SHORT);
                    }
                    EventBus.getDefault().post(event, tag);
                }

                @Override
                public void onFail(Call<ResponseBean.GetFriendResult> call, Throwable t) {
                    // A transport failure only logs and toasts; no event is posted for the tag.
                    LogUtil.e(t.getMessage());
                    CommonUtil.showToast(R.string.network_no_respond, Toast.LENGTH_SHORT);
                }

            };

            RequestInterface.FriendInterface friendInterface = RequestBuilder.getInstance().build(RequestInterface.FriendInterface.class);

            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("target_user_id", uid);
            Call<ResponseBean.GetFriendResult> call = friendInterface.get_friend(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }

    /**
     * Asks the server to remove the friend by its friend_uid. After a reply of 0 it deletes the
     * row locally, runs Friend.afterDelFriend, returns to MainActivity and then posts the reply
     * under tag; any other result code only shows a toast and posts nothing.
     */
    public static void removeFriend(final Context context, final Friend friend, final String tag) {
        ResponseBean.BaseResult baseResult = new ResponseBean.BaseResult();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_SHORT);
        } else {
            RequestCallBack<ResponseBean.BaseResult> cb = new RequestCallBack<ResponseBean.BaseResult>() {

                @Override
                public void onSuccess(Call<ResponseBean.BaseResult> call, Response<ResponseBean.BaseResult> response) {
                    // A refused removal is a failed call: the friend stays.
                    if (response.body().result_code != 0) {
                        CommonUtil.showToast(R.string.network_no_respond, Toast.LENGTH_SHORT);
                        return;
                    }
                    //如果成功, 更新到数据库
                    friend.delete();
                    Friend.afterDelFriend(friend.getFriend_uid());
                    Intent intent = new Intent(context, MainActivity.class);
                    // CLEAR_TOP brings an existing MainActivity to the front and finishes any
                    // activities above it in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    // Posted last, so subscribers hear of the removal only after the local row is
                    // gone.
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<ResponseBean.BaseResult> call, Throwable t) {
                    LogUtil.e(t.getMessage());
                    CommonUtil.showToast(R.string.network_no_respond, Toast.LENGTH_SHORT);
                }

            };

            RequestInterface.FriendInterface friendInterface = RequestBuilder.getInstance().build(RequestInterface.FriendInterface.class);

            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("user_id", friend.getFriend_uid());
            Call<ResponseBean.BaseResult> call = friendInterface.remove_friend(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }

    /**
     * Holds the looked-up friend; friend is null when the reply was missing or had a nonzero
     * result_code.
     */
    public static class GetRemoteFriendEvent {
        public Friend friend;
    }

}
