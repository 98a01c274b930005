/*
 * Wraps the friendship endpoints as static calls that return at once. Each method first checks
 * connectivity and shows a short toast instead of sending when offline. Otherwise it builds the
 * FriendshipInterface through the RequestBuilder singleton, puts its parameters in a map that
 * becomes the request body, and enqueues the call with a RequestCallBack. addFriendRequest,
 * addFriendProc and getFriendInfo report back by posting to the default EventBus under the
 * caller's tag. On transport failure they post a locally made result whose code is REQUEST_FAILED.
 * When an accept or an info lookup succeeds, the friend and its user are persisted locally and a
 * follow-up acknowledgement call is sent for the same id.
 */
package com.valnetec.yunpian.app.network2;

import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.database.new_friends.NewFriend;
import com.valnetec.yunpian.app.network.ResponseBean.AddFriendProcResult;
import com.valnetec.yunpian.app.network.ResponseBean.BaseResult;
import com.valnetec.yunpian.app.network.ResponseBean.GetFriendResult;
import com.valnetec.yunpian.app.network.ResponseBean.NewFriendListResult;
import com.valnetec.yunpian.app.network.ResponseCode;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class NewFriendRequest {

    /**
     * Fetches pending friend requests with an empty parameter body and stores each returned entry
     * locally; nothing is posted to the EventBus, so callers learn of new data only through the
     * stored NewFriend records.
     */
    public static void pullNewFriendList(final String tag) {
        if ( ! CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_SHORT);
        } else {
            RequestCallBack<NewFriendListResult> cb = new RequestCallBack<NewFriendListResult>() {
                @Override
                public void onSuccess(Call<NewFriendListResult> call, Response<NewFriendListResult> response) {
                    NewFriendListResult newFriendListResult = response.body();
                    // A result_code of 0 counts as success; a null body or any other code stores
                    // nothing and shows the no-response toast.
                    if(newFriendListResult != null && newFriendListResult.result_code == 0) {
                        int userId = YunPianApplication.getApplication().getAccount().getUserId();
                        for(NewFriend newFriend : newFriendListResult.new_friend_array) {
                            // Only entries addressed to the signed-in account are stored; with
                            // account id 42, entries with uid 42 and 7 give one stored row and one
                            // logged error.
                            if(newFriend.getUid() != userId) {
                                LogUtil.e("pull: fatal error uid = " + newFriend.getUid() + "and userId = " + userId);
                            }else {
                                NewFriend.store(newFriend);
                            }
                        }

                    } else {
                        CommonUtil.showToast(R.string.network_no_respond, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFail(Call<NewFriendListResult> call, Throwable t) {
                    LogUtil.e(t.getMessage());
                    CommonUtil.showToast(R.string.network_no_respond, Toast.LENGTH_SHORT);
                }
            };

            RequestInterface.FriendshipInterface friendshipInterface = RequestBuilder.getInstance().build(RequestInterface.FriendshipInterface.class);
            Call<NewFriendListResult> call = friendshipInterface.pull_new_friend(RequestBuilder.getInstance().buildBody(null));
            call.enqueue(cb);
        }
    }
    /**
     * Sends a friend request to target_uid with the greeting word and source_type, and posts
     * exactly one event under tag for each call that was actually sent.
     */
    public static void addFriendRequest(final int uid, final String tag, final String word, final int source_type) {
        // Created before the connectivity check and captured by the callback so onFail has an
        // object to fill in; it is posted only on failure, never on success.
        final BaseResult event = new BaseResult();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_SHORT);
        } else {
            RequestCallBack<BaseResult> cb = new RequestCallBack<BaseResult>() {
                @Override
                public void onSuccess(Call<BaseResult> call, Response<BaseResult> response) {
                    // The server body is posted unchanged whatever its result_code, so subscribers
                    // must check the code themselves to tell acceptance from rejection.
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<BaseResult> call, Throwable t) {
                    event.result_code = ResponseCode.REQUEST_FAILED;
                    EventBus.getDefault().post(event, tag);
                    LogUtil.e(t.getMessage());
                    CommonUtil.showToast(R.string.network_no_respond, Toast.LENGTH_SHORT);
                }
            };
            RequestInterface.FriendshipInterface friendshipInterface = RequestBuilder.getInstance().build(RequestInterface.FriendshipInterface.class);
            HashMap<String, Object> paraMap = new HashMap<>();
            paraMap.put("target_uid", uid);
            paraMap.put("word", word);
            paraMap.put("source_type", source_type);
            Call<BaseResult> call = friendshipInterface.add_friend_request(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }

    }

    /**
     * Sends the request id under "_id" and ignores the response; callers get no event or toast on
     * success.
     */
    public static void replyFriendRequest(int requestId) {
        BaseResult event = new BaseResult();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_SHORT);
        } else {
            RequestCallBack<BaseResult> cb = new RequestCallBack<BaseResult>() {
                @Override
                public void onSuccess(Call<BaseResult> call, Response<BaseResult> response) {
                }
            };
            RequestInterface.FriendshipInterface friendshipInterface = RequestBuilder.getInstance().build(RequestInterface.FriendshipInterface.class);
            HashMap<String, Object> paraMap = new HashMap<>();
            paraMap.put("_id", requestId);
            Call<BaseResult> call = friendshipInterface.reply_friend_request(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }

    }

    /**
     * Accepts the friend request with this id. On a successful reply it stores the new friend,
     * marks the matching pending entry handled, and acknowledges to the server. The reply body is
     * posted under tag in both the success and the failure branch.
     */
    public static void addFriendProc(final int requestId, final String tag) {
        final AddFriendProcResult event = new AddFriendProcResult();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_SHORT);
        } else {
            RequestCallBack<AddFriendProcResult> cb = new RequestCallBack<AddFriendProcResult>() {
                @Override
                public void onSuccess(Call<AddFriendProcResult> call, Response<AddFriendProcResult> response) {
                    AddFriendProcResult addFriendProcResult = response.body();
                    // Both conditions are needed: a result_code of 0 without a friend object takes
                    // the failure branch and shows the no-response toast.
                    if(addFriendProcResult.result_code == 0 && addFriendProcResult.friend != null) {
                        // Local persistence runs before updateStatus and the acknowledgement, so
                        // an unchecked exception while storing stops the sequence before the
                        // server is told anything.
                        addFriendProcResult.friend.persist();
                        addFriendProcResult.friend.user.persist();
                        // The pending entry is found by the friend's uid, not by requestId, so
                        // every pending entry from that user is marked STATUS_HANDLED.
                        NewFriend.updateStatus(addFriendProcResult.friend.getFriend_uid(), NewFriend.STATUS_HANDLED);
                        ackAddFriendProc(requestId);
                        CommonUtil.showToast("好友添加成功!", Toast.LENGTH_LONG);
                    } else {
                        CommonUtil.showToast(R.string.network_no_respond, Toast.LENGTH_LONG);
                    }
                    EventBus.getDefault().post(addFriendProcResult, tag);
                }

                @Override
                public void onFail(Call<AddFriendProcResult> call, Throwable t) {
                    event.result_code = ResponseCode.REQUEST_FAILED;
                    EventBus.getDefault().post(event, tag);
                    LogUtil.e(t.getMessage());
                    CommonUtil.showToast(R.string.network_no_respond, Toast.LENGTH_LONG);
                }
            };
            RequestInterface.FriendshipInterface friendshipInterface = RequestBuilder.getInstance().build(RequestInterface.FriendshipInterface.class);
            HashMap<String, Object> paraMap = new HashMap<>();
            paraMap.put("_id", requestId);
            Call<AddFriendProcResult> call = friendshipInterface.add_friend_proc(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }

    /**
     * Confirms a completed accept for this request id; the response is ignored. If the device is
     * offline when addFriendProc succeeds, this only shows a toast and nothing here sends the
     * acknowledgement again.
     */
    public static void ackAddFriendProc(int requestId) {
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_SHORT);
        } else {
            RequestCallBack<BaseResult> cb = new RequestCallBack<BaseResult>() {
                @Override
                public void onSuccess(Call<BaseResult> call, Response<BaseResult> response) {
                }

            };
            RequestInterface.FriendshipInterface friendshipInterface = RequestBuilder.getInstance().build(RequestInterface.FriendshipInterface.class);
            HashMap<String, Object> paraMap = new HashMap<>();
            paraMap.put("_id", requestId);
            Call<BaseResult> call = friendshipInterface.ack_add_friend_proc(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }

    /**
     * Confirms to the server that the friend info for target_uid was received and stored; the
     * response is ignored.
     */
    public static void ackGetFriendInfo(int target_uid) {
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_SHORT);
        } else {
            RequestCallBack<BaseResult> cb = new RequestCallBack<BaseResult>() {
                @Override
                public void onSuccess(Call<BaseResult> call, Response<BaseResult> response) {
                }

            };
            RequestInterface.FriendshipInterface friendshipInterface = RequestBuilder.getInstance().build(RequestInterface.FriendshipInterface.class);
            HashMap<String, Object> paraMap = new HashMap<>();
            paraMap.put("target_uid", target_uid);
            Call<BaseResult> call = friendshipInterface.ack_get_friend_info(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }

    /**
     * Fetches friend info for target_uid, persists it, and acknowledges it; the body is always
     * posted under tag, and failures post a REQUEST_FAILED event instead.
     */
    public static void getFriendInfo(final int target_uid, final String tag) {


        final GetFriendResult event = new GetFriendResult();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_SHORT);
        } else {
            RequestCallBack<GetFriendResult> cb = new RequestCallBack<GetFriendResult>() {

                @Override
                public void onSuccess(Call<GetFriendResult> call, Response<GetFriendResult> response) {
                    GetFriendResult getFriendResult = response.body();
                    // Unlike addFriendProc, result_code is not checked here: the presence of a
                    // friend object alone decides whether anything is stored and acknowledged.
                    if(getFriendResult.friend != null) {
                        getFriendResult.friend.persist();
                        getFriendResult.friend.user.persist();
                        // The acknowledgement is sent only after the friend and its user are
                        // persisted, and only when the friend object is present.
                        ackGetFriendInfo(target_uid);
                    }
                    EventBus.getDefault().post(getFriendResult, tag);
                }

                @Override
                public void onFail(Call<GetFriendResult> call, Throwable t) {
                    event.result_code = ResponseCode.REQUEST_FAILED;
                    EventBus.getDefault().post(event, tag);
                    LogUtil.e(t.getMessage());
                    CommonUtil.showToast(R.string.network_no_respond, Toast.LENGTH_LONG);
                }


            };
            RequestInterface.FriendshipInterface friendshipInterface = RequestBuilder.getInstance().build(RequestInterface.FriendshipInterface.class);

            HashMap<String, Object> paraMap = new HashMap<>();
            paraMap.put("target_uid", target_uid);
            Call<GetFriendResult> call = friendshipInterface.get_friend_info(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }
}
