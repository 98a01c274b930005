/*
 * Keeps the current user's friend groups in a local DAO in step with the server. It is a lazily
 * created singleton that registers itself with EventBus, so its two @Subscriber methods receive
 * the replies to FriendGroupRequest. A full group list replaces the user's local rows, and an add
 * reply inserts the group with the server's id and the name taken from a FIFO of pending names.
 * Reads go either through a CursorLoader on the friend group provider, posted as a tagged
 * GetFriendGroupsEvent, or straight through the DAO on the calling thread; delete and rename
 * change only local rows.
 */
package com.valnetec.yunpian.app.controller;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.FriendGroupProvider;
import com.valnetec.yunpian.app.dao.FriendGroupDao;
import com.valnetec.yunpian.app.database.FriendGroupTable;
import com.valnetec.yunpian.app.entity.FriendGroupEntity;
import com.valnetec.yunpian.app.network.entity.FriendGroupObject;
import com.valnetec.yunpian.app.network2.FriendGroupRequest;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FriendGroupManager {

    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static FriendGroupManager mInstacnce;

    /** 当前正在请求的Group */
    private String tempGroupName;

    /** 等待服务器回复的Group名字，按请求顺序排列 */
    private final LinkedList<String> mPendingGroupNames = new LinkedList<String>();

    /**
     * Static counter starting at 100. getAllGroups increments it before each use, so loader ids
     * run 101, 102, and so on.
     */
    private static int mLoaderId = 100;

    public class GetFriendGroupsEvent {
        public List<FriendGroupEntity> friendGroupEntities;
    }

    private FriendGroupManager() {
        // Registering here lets the @Subscriber methods below receive request replies for the life
        // of the singleton.
        EventBus.getDefault().register(this);
        friendGroupDao = new FriendGroupDao();
    }

    public static FriendGroupManager getInstance() {
        if (mInstacnce == null) {
            mInstacnce = new FriendGroupManager();
        }
        return mInstacnce;
    }

    /** 相关操作的dao */
    private FriendGroupDao friendGroupDao;

    public void destroy() {
    }

    /**
     * @function 异步 获得所有好友分组
     * @param activity
     */
    public void getAllGroups(final FragmentActivity activity, final String tag) {
        // One event is made per call and filled on each load. Its list stays null when the user
        // has no groups, and the event is still posted.
        final GetFriendGroupsEvent event = new GetFriendGroupsEvent();
        LoaderManager.LoaderCallbacks<Cursor> mLoaderCallBacks = new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                String where = "user_id = ?";
                // Only rows with the current account's uid are loaded.
                String[] selectionArgs = new String[]{YunPianApplication.getApplication().getAccount().getUserId() + ""};
                return new CursorLoader(activity, FriendGroupProvider.CONTENT_URI, FriendGroupTable.PROJECTION, where, selectionArgs, null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                if (cursor != null && cursor.getCount() != 0) {
                    List<FriendGroupEntity> friendGroupEntities = new ArrayList<FriendGroupEntity>();
                    while (cursor.moveToNext()) {
                        FriendGroupEntity friendGroupEntity = new FriendGroupEntity(cursor);
                        friendGroupEntities.add(friendGroupEntity);
                    }
                    event.friendGroupEntities = friendGroupEntities;
                }
                // Posted under the caller's tag, so only subscribers using that tag receive it.
                EventBus.getDefault().post(event, tag);
            }

            @Override
            public void onLoaderReset(Loader loader) {
            }
        };
        // A fresh id on each call means initLoader always builds a new loader and queries again;
        // earlier loaders are not destroyed here.
        mLoaderId++;
        activity.getSupportLoaderManager().initLoader(mLoaderId, null, mLoaderCallBacks);
    }

    /**
     * 获取所有分组的同步方法
     *
     * @param activity
     * @return 所有分组FriendGroupEntity
     */
    public List<FriendGroupEntity> getAllGroupsSync(FragmentActivity activity) {
        // Queries the DAO directly on the calling thread.
        int userId = YunPianApplication.getApplication().getAccount().getUserId();
        return friendGroupDao.getAllGroupsByUserId(userId);
    }

    /**
     * 获取本地group信息
     * @param groupId
     * @return
     */
    public FriendGroupEntity getEntityByGId(int groupId){
        // Passes the current uid to the DAO along with the group id.
        int userId = YunPianApplication.getApplication().getAccount().getUserId();
        return friendGroupDao.getGroupByGIdAndUId(groupId,userId);
    }

    /**
     * @function 同步所有好友分组
     */
    public void getAllGroupsFromNet() {
        // Only sends the request; local rows change when onReqAllGroupsFinish receives the reply.
        FriendGroupRequest.getAllGroups();
    }

    /**
     * @function 根据名字向数据库添加到分组
     * @param groupName
     */
    public void addOneFriendGroup(String groupName) {
        // Names are queued in request order; each reply takes the oldest pending name.
        this.tempGroupName = groupName;
        // The name is queued before sending, so the reply handler finds it when it polls.
        mPendingGroupNames.add(groupName);
        FriendGroupRequest.addOneFriendGroup(groupName);
    }

    /**
     * @function 根据groupId删除分组
     * @param groupId
     */
    public void deleteOneGroup(int groupId) {
        int userId = YunPianApplication.getApplication().getAccount().getUserId();
        // Changes only the local DAO row; no server request is sent here.
        friendGroupDao.deleteGroup(groupId, userId);
    }

    /**
     * @function 根据groupId更新所在的分组
     * @param goupId
     * @param groupName
     */
    public void updateOneGroup(int goupId, String groupName) {
        int userId = YunPianApplication.getApplication().getAccount().getUserId();
        // Renames only the local row, matched by the group id and the current uid.
        friendGroupDao.updateGroupName(goupId, userId, groupName);
    }

    @Subscriber
    private void onReqAddOneGroupFinish(FriendGroupRequest.AddFriendGroupEvent event) {
        LogUtil.i("reqAddOneGroupFinish!");
        // Takes the oldest pending name whatever the result code, so a failed add still leaves the
        // queue; with an empty queue the name is null.
        tempGroupName = mPendingGroupNames.poll();
        int userId = YunPianApplication.getApplication().getAccount().getUserId();
        // Code 0 stores the group under the server-issued groupId, code 2 only shows the
        // name-exists toast, and other codes store nothing.
        if (event.resultCode == 0) {
            FriendGroupEntity friendGroupEntity = new FriendGroupEntity();
            friendGroupEntity.setUserId(userId);
            friendGroupEntity.setGroupId(event.groupId); // 这里使用的是request回调传来的
            friendGroupEntity.setGroupName(tempGroupName);
            friendGroupDao.AddOneFriendGroup(friendGroupEntity);
        } else if (event.resultCode == 2) {
            CommonUtil.showToast(R.string.tip_exist_group_name, Toast.LENGTH_SHORT);
        }
        // Cleared after each reply, even if other names are still waiting in the queue.
        tempGroupName = null;
    }

    @Subscriber
    private void onReqAllGroupsFinish(FriendGroupRequest.GetFriendGroupsEvent event) {
        // Logs whether the list is present, not its size.
        LogUtil.i("getData! getGroupsSize : " + (event.friendGroups != null));
        int userId = YunPianApplication.getApplication().getAccount().getUserId();
        if (event.resultCode == 0) {
            // A success with a null list leaves local rows untouched. With a list, all of the
            // user's groups are deleted and each server group is reinserted, so server [A,B] over
            // local [A,C] leaves [A,B].
            if (event.friendGroups != null) { // 重新插入
                friendGroupDao.deleteGroupsByUserId(userId);
                for (FriendGroupObject friendGroupObject : event.friendGroups) {
                    FriendGroupEntity friendGroupEntity = new FriendGroupEntity();
                    friendGroupEntity.setUserId(userId);
                    friendGroupEntity.setGroupId(friendGroupObject.gid);
                    friendGroupEntity.setGroupName(friendGroupObject.name);
                    friendGroupDao.AddOneFriendGroup(friendGroupEntity);
                }
            }
        }
    }
}
