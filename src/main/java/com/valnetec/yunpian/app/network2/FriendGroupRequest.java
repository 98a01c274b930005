/*
 * Manages the user's friend groups on the server: listing, creating, renaming, deleting and moving
 * members in or out. Each method checks connectivity, enqueues a call on one shared Retrofit
 * interface, and posts its own event class on the default EventBus without a tag, so subscribers
 * pick events by type. Every event extends BaseResultEvent and carries resultCode:
 * NERWORK_NOT_AVAILABLE when offline, REQUEST_FAILED on transport failure (with a long
 * network_error toast), or else the server's result_code. Only operGroupMembers changes local
 * data, rewriting the stored custom group of Friend rows after the server reports success.
 */
package com.valnetec.yunpian.app.network2;

import android.util.Log;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.database.Friend;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network.ResponseCode;
import com.valnetec.yunpian.app.network.entity.FriendGroupObject;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class FriendGroupRequest {

    public static final String TAG = "FriendGroupRequest";

    /**
     * Built once when the class is first loaded and shared by every method here, whereas the other
     * request classes build their interface on each call.
     */
    public static final RequestInterface.FriendGroupInteface FRIEND_GROUP_INTERFACE =
            RequestBuilder.getInstance().build(RequestInterface.FriendGroupInteface.class);

    /**
     * Fetches every group with a null body and copies the server's result_code and group_list into
     * a GetFriendGroupsEvent; when offline or on failure, friendGroups stays null.
     */
    public static void getAllGroups() {
        final GetFriendGroupsEvent event = new GetFriendGroupsEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
        } else {
            RequestCallBack<ResponseBean.FriendGroupListResult> cb = new RequestCallBack<ResponseBean.FriendGroupListResult>() {

                @Override
                public void onSuccess(Call<ResponseBean.FriendGroupListResult> call, Response<ResponseBean.FriendGroupListResult> response) {
                    // The body is unpacked into the event rather than posted directly, so
                    // subscribers always receive the same event type whatever the outcome.
                    event.resultCode = response.body().result_code;
                    event.friendGroups = response.body().group_list;
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onFail(Call<ResponseBean.FriendGroupListResult> call, Throwable t) {
                    event.resultCode = ResponseCode.REQUEST_FAILED;
                    CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                    EventBus.getDefault().post(event);
                }
            };
            Call<ResponseBean.FriendGroupListResult> call = FRIEND_GROUP_INTERFACE.getAllGroups(RequestBuilder.getInstance().buildBody(null));
            call.enqueue(cb);
        }
    }

    /**
     * Creates a group named groupName; on success the event's groupId holds the gid from the
     * reply, and offline or on failure it keeps its default of 0.
     */
    public static void addOneFriendGroup(String groupName) {
        final AddFriendGroupEvent event = new AddFriendGroupEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
        } else {
            RequestCallBack<ResponseBean.AddFriendGroupResult> cb = new RequestCallBack<ResponseBean.AddFriendGroupResult>() {

                @Override
                public void onSuccess(Call<ResponseBean.AddFriendGroupResult> call, Response<ResponseBean.AddFriendGroupResult> response) {
                    event.resultCode = response.body().result_code;
                    event.groupId = response.body().gid;
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onFail(Call<ResponseBean.AddFriendGroupResult> call, Throwable t) {
                    event.resultCode = ResponseCode.REQUEST_FAILED;
                    CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                    EventBus.getDefault().post(event);
                }
            };

            HashMap<String, Object> paraMap = new HashMap<>();
            paraMap.put("name", groupName);
            Call<ResponseBean.AddFriendGroupResult> call = FRIEND_GROUP_INTERFACE.addOneFriendGroup(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }

    /**
     * Deletes group gid on the server only; no local Friend rows are changed here, whatever the
     * reply.
     */
    public static void delOneFriendGroup(int gid) {
        final DeleteGroupEvent event = new DeleteGroupEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
        } else {
            RequestCallBack<ResponseBean.BaseResult> cb = new RequestCallBack<ResponseBean.BaseResult>() {

                @Override
                public void onSuccess(Call<ResponseBean.BaseResult> call, Response<ResponseBean.BaseResult> response) {
                    event.resultCode = response.body().result_code;
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onFail(Call<ResponseBean.BaseResult> call, Throwable t) {
                    event.resultCode = ResponseCode.REQUEST_FAILED;
                    CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                    EventBus.getDefault().post(event);
                }
            };
            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("gid", gid);
            Call<ResponseBean.BaseResult> call = FRIEND_GROUP_INTERFACE.delOneFriendGroup(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }

    /**
     * Renames group gid to groupName, sending both in one body {gid, name}; the event carries only
     * the result code.
     */
    public static void updateFriendGroup(int gid, String groupName) {
        final UpdateGroupEvent event = new UpdateGroupEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
        } else {
            RequestCallBack<ResponseBean.BaseResult> cb = new RequestCallBack<ResponseBean.BaseResult>() {

                @Override
                public void onSuccess(Call<ResponseBean.BaseResult> call, Response<ResponseBean.BaseResult> response) {
                    event.resultCode = response.body().result_code;
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onFail(Call<ResponseBean.BaseResult> call, Throwable t) {
                    event.resultCode = ResponseCode.REQUEST_FAILED;
                    CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                    EventBus.getDefault().post(event);
                }
            };
            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("gid", gid);
            paraMap.put("name", groupName);
            Call<ResponseBean.BaseResult> call = FRIEND_GROUP_INTERFACE.updateFriendGroup(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }

    /**
     * Changes the members of group gid in one request for all userIds. A null or empty userIds
     * returns at once without posting any event, so a subscriber waiting for OperGroupMembersEvent
     * hears nothing in that case.
     */
    public static void operGroupMembers(final int gid, final int type, final List<Integer> userIds) {
        if (userIds == null || userIds.isEmpty()) {
            return;
        }
        final OperGroupMembersEvent event = new OperGroupMembersEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
        } else {
            Log.e(TAG,"resultCode="+event.resultCode);
            RequestCallBack<ResponseBean.BaseResult> cb = new RequestCallBack<ResponseBean.BaseResult>() {

                @Override
                public void onSuccess(Call<ResponseBean.BaseResult> call, Response<ResponseBean.BaseResult> response) {
                    Log.e(TAG,"resultCode="+event.resultCode);
                    event.resultCode = response.body().result_code;
                    // Local rows change only when the server answers 0, keeping stored grouping in
                    // step with the server; a type other than 1 or 2 still posts the event but
                    // touches nothing locally.
                    if (event.resultCode == 0) {
                        // type 1 adds the users to the group, type 2 moves them back to the default group
                        if (1 == type) {
                            Friend.bulkUpdateCustomGroup(gid, userIds);
                        } else if (2 == type) {
                            Friend.bulkUpdateCustomGroup(0, userIds);
                        }
                    }
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onFail(Call<ResponseBean.BaseResult> call, Throwable t) {
                    Log.e(TAG,"resultCode="+event.resultCode);
                    event.resultCode = ResponseCode.REQUEST_FAILED;
                    CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                    EventBus.getDefault().post(event);
                }
            };
            // Each id becomes its own {uid: id} map: gid 5, type 1 and ids [7, 9] give the body
            // {gid: 5, type: 1, params: [{uid: 7}, {uid: 9}]}.
            List<Map<String, Object>> params = new ArrayList<>();
            for (int userId : userIds) {
                Map<String, Object> map = new HashMap<>();
                map.put("uid", userId);
                params.add(map);
            }
            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("gid", gid);
            paraMap.put("type", type);
            paraMap.put("params", params);
            Call<ResponseBean.BaseResult> call = FRIEND_GROUP_INTERFACE.operGroupMembers(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }

    /**
     * Posted by getAllGroups; friendGroups is filled only from a server reply.
     */
    public static class GetFriendGroupsEvent extends ResponseBean.BaseResultEvent {
        public List<FriendGroupObject> friendGroups;
    }

    /**
     * Posted by addOneFriendGroup; groupId is set only from a server reply.
     */
    public static class AddFriendGroupEvent extends ResponseBean.BaseResultEvent {
        public int groupId;
    }

    /**
     * Carries only resultCode; posted by delOneFriendGroup.
     */
    public static class DeleteGroupEvent extends ResponseBean.BaseResultEvent {

    }

    /**
     * Carries only resultCode; posted by updateFriendGroup.
     */
    public static class UpdateGroupEvent extends ResponseBean.BaseResultEvent {
    }

    /**
     * Carries only resultCode; posted by operGroupMembers whenever userIds is non-empty.
     */
    public static class OperGroupMembersEvent extends ResponseBean.BaseResultEvent {

    }


}
