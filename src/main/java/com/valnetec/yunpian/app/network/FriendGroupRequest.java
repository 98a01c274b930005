/*
 * Wraps the friend group server calls (list, add, delete, rename and member operations) in static
 * methods that report results as typed events on the default EventBus rather than as return
 * values. Once past any argument check, each method posts a NERWORK_NOT_AVAILABLE event with a
 * long toast immediately when offline. Otherwise it starts an asynchronous Retrofit call whose
 * callback sets either REQUEST_FAILED (with a toast) or the server's result_code on one event
 * object and posts it. Each operation has its own event subclass, so subscribers tell replies
 * apart by type even though all are posted untagged. A shared interface instance built once at
 * class load serves every call except the group list.
 */
package com.valnetec.yunpian.app.network;

import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.network.entity.FriendGroupObject;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendGroupRequest {

    /**
     * Built in the static initializer, so the Retrofit proxy is created on first use of this class
     * and shared across calls instead of being rebuilt per request.
     */
    public static final RequestInterface.FriendGroupInteface FRIEND_GROUP_INTERFACE;
    static {
        FRIEND_GROUP_INTERFACE = RequestBuilder.build(RequestInterface.FriendGroupInteface.class);
    }

    /**
     * friendGroups is copied from the response's group_list regardless of the result code.
     */
    public static class GetFriendGroupsEvent extends ResponseBean.BaseResultEvent {

        public List<FriendGroupObject> friendGroups;
    }

    /**
     * groupId holds the server-assigned gid; it keeps the int default 0 when offline or on
     * failure.
     */
    public static class AddFriendGroupEvent extends ResponseBean.BaseResultEvent {

        public int groupId;
    }

    /**
     * These empty subclasses exist so each operation's result reaches only subscribers of its own
     * event type.
     */
    public static class DeleteGroupEvent extends ResponseBean.BaseResultEvent {
    }

    public static class UpdateGroupEvent extends ResponseBean.BaseResultEvent {
    }

    public static class OperGroupMembersEvent extends ResponseBean.BaseResultEvent {
    }

    /**
     * Gets all friend groups.
     */
    public static void getAllGroups() {
        final GetFriendGroupsEvent event = new GetFriendGroupsEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
            return;
        }
        Callback<ResponseBean.FriendGroupListResult> cb = new Callback<ResponseBean.FriendGroupListResult>() {
            @Override
            public void success(ResponseBean.FriendGroupListResult result, Response response) {
                // Both fields are set from the response without checking result_code, so
                // subscribers must check resultCode before using friendGroups.
                event.resultCode = result.result_code;
                event.friendGroups = result.group_list;
                EventBus.getDefault().post(event);
            }

            @Override
            public void failure(RetrofitError error) {
                event.resultCode = ResponseCode.REQUEST_FAILED;
                CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                EventBus.getDefault().post(event);
            }

        };
        // Builds a fresh interface instead of using FRIEND_GROUP_INTERFACE; if building or
        // starting the call throws, the exception is printed and no event is posted.
        try {
            RequestInterface.FriendGroupInteface request = RequestBuilder.build(RequestInterface.FriendGroupInteface.class);
            request.getAllGroups(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a friend group.
     * 
     * @param groupName
     */
    public static void addOneFriendGroup(String groupName) {
        final AddFriendGroupEvent event = new AddFriendGroupEvent();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
            return;
        }
        Callback<ResponseBean.AddFriendGroupResult> cb = new Callback<ResponseBean.AddFriendGroupResult>() {

            @Override
            public void success(ResponseBean.AddFriendGroupResult result, Response response) {
                event.resultCode = result.result_code;
                // Copied whatever result_code says, so it is meaningful only when resultCode is 0.
                event.groupId = result.gid;
                EventBus.getDefault().post(event);
            }

            @Override
            public void failure(RetrofitError error) {
                event.resultCode = ResponseCode.REQUEST_FAILED;
                CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                EventBus.getDefault().post(event);
            }
        };

        // An exception from starting the call is printed only, and no AddFriendGroupEvent is
        // posted from here.
        try {
            FRIEND_GROUP_INTERFACE.addOneFriendGroup(groupName, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a friend group.
     * 
     * @param gid
     */
    public static void delOneFriendGroup(int gid) {
        // The event carries only the result code and does not echo the group id, so a subscriber
        // must remember which group it asked to delete.
        final DeleteGroupEvent event = new DeleteGroupEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
            return;
        }
        Callback<ResponseBean.BaseResult> cb = new Callback<ResponseBean.BaseResult>() {

            @Override
            public void success(ResponseBean.BaseResult result, Response response) {
                event.resultCode = result.result_code;
                EventBus.getDefault().post(event);

            }

            @Override
            public void failure(RetrofitError error) {
                event.resultCode = ResponseCode.REQUEST_FAILED;
                CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                EventBus.getDefault().post(event);
            }
        };
        try {
            FRIEND_GROUP_INTERFACE.delOneFriendGroup(gid, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renames a friend group.
     * 
     * @param gid
     * @param groupName
     */
    public static void updateFriendGroup(int gid, String groupName) {
        // Like delete, UpdateGroupEvent carries only the result code, so the caller must keep the
        // new name itself to apply it after a 0 result.
        final UpdateGroupEvent event = new UpdateGroupEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
            return;
        }
        Callback<ResponseBean.BaseResult> cb = new Callback<ResponseBean.BaseResult>() {

            @Override
            public void success(ResponseBean.BaseResult result, Response response) {
                event.resultCode = result.result_code;
                EventBus.getDefault().post(event);
            }

            @Override
            public void failure(RetrofitError error) {
                event.resultCode = ResponseCode.REQUEST_FAILED;
                CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                EventBus.getDefault().post(event);
            }
        };
        try {
            FRIEND_GROUP_INTERFACE.updateFriendGroup(gid, groupName, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies an operation to members of a friend group.
     * 
     * @param gid
     * @param type
     * @param userIds
     */
    public static void operGroupMembers(int gid, int type, List<Integer> userIds) {
        // A null or empty list returns before any event is created, so no OperGroupMembersEvent is
        // posted and subscribers waiting for one hear nothing.
        if (userIds == null || userIds.isEmpty()) {
            return;
        }

        final OperGroupMembersEvent event = new OperGroupMembersEvent();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
            return;
        }
        Callback<ResponseBean.BaseResult> cb = new Callback<ResponseBean.BaseResult>() {

            @Override
            public void success(ResponseBean.BaseResult result, Response response) {
                event.resultCode = result.result_code;
                EventBus.getDefault().post(event);
            }

            @Override
            public void failure(RetrofitError error) {
                event.resultCode = ResponseCode.REQUEST_FAILED;
                CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                EventBus.getDefault().post(event);
            }
        };
        try {
            // Each id is wrapped in its own single-entry map under the key "uid". For example, [5,
            // 9] becomes [{uid=5}, {uid=9}], which is the shape handed to operGroupMembers along
            // with gid and type unchanged.
            List<Map<String, Object>> useridList = new ArrayList<Map<String, Object>>();
            for (int uid : userIds) {
                Map<String, Object> objectMap = new HashMap<String, Object>();
                objectMap.put("uid", uid);
                useridList.add(objectMap);
            }
            FRIEND_GROUP_INTERFACE.operGroupMembers(gid, type, useridList, cb);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
