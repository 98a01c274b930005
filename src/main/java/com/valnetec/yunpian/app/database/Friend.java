/*
 * Models one friendship row, read from a cursor and written through FriendProvider's content URI,
 * with static helpers to check existence and to delete, regroup or insert many rows at once.
 * getExtendProjection and getSqlAlias build a join projection in which the friend's columns carry
 * POST_FIX. Friend(cursor, POST_FIX) can then read them from the same row as the joined user's
 * columns. persist chooses between insert and update by looking up _id.
 */
package com.valnetec.yunpian.app.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.FriendProvider;
import com.valnetec.yunpian.app.database.new_friends.NewFriend;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.google.gson.annotations.Expose;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import java.util.ArrayList;
import java.util.List;

public class Friend {
    public static final int FRIEND_TYPE_DEFAULT = 0;
    public static final int FRIEND_TYPE_MUTUAL = 1;
    public static final int FRIEND_TYPE_SINGLE = 2;
    public static final int FRIEND_TYPE_BE_HOLD = 3;

    private int _id = 0;
    private int uid = 0; //用户id
    private int friend_uid = 0; //好友id
    private int category = 0;
    private int source_type = 0; //来源
    private int custom_group = 0; //分组ID
    private String alias = ""; //信息备注
    private long last_modified = 0L;
    private long create_timestamp = 0L; //创建时间戳
    private String create_time = ""; //创建时间

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getFriend_uid() {
        return friend_uid;
    }

    public void setFriend_uid(int friend_uid) {
        this.friend_uid = friend_uid;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getSource_type() {
        return source_type;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public int getGroupId() {
        return custom_group;
    }

    public void setGroupId(int group_id) {
        this.custom_group = group_id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    @Expose(serialize = false)
    private boolean mIsFromDb = false;

    /**
     * This suffix is appended to every yy_friend column alias in joins, for example alias becomes
     * alias_123456. The aliased names then cannot clash with same-named columns of the joined
     * table.
     */
    public static final String POST_FIX = "_123456";
    //该好友对应的用户数据
    public User user;

    private int flag;

    public int getFlag() {
        return flag;
    }

    /**
     * Reads the plain column names, as returned by a query on the friend table alone.
     */
    public Friend(Cursor cursor) {
        this(cursor, "");
    }

    /**
     * 根据 cursor构造对象，cursor中的数据来自数据库；字段并不是 friend 的所有属性
     */
    public Friend(Cursor cursor, String post_fix) {
        mIsFromDb = true;

        // post_fix is appended to every column name. An empty suffix reads a plain query, while
        // POST_FIX reads the aliased columns from getExtendProjection; either way the cursor must
        // provide all ten columns under those names.
        _id = cursor.getInt(cursor.getColumnIndex("_id" + post_fix));
        uid = cursor.getInt(cursor.getColumnIndex("uid" + post_fix));
        friend_uid = cursor.getInt(cursor.getColumnIndex("friend_uid" + post_fix));
        category = cursor.getInt(cursor.getColumnIndex("category" + post_fix));
        source_type = cursor.getInt(cursor.getColumnIndex("source_type" + post_fix));
        custom_group = cursor.getInt(cursor.getColumnIndex("custom_group" + post_fix));
        alias = cursor.getString(cursor.getColumnIndex("alias" + post_fix));
        last_modified = cursor.getLong(cursor.getColumnIndex("last_modified" + post_fix));
        create_timestamp = cursor.getLong(cursor.getColumnIndex("create_timestamp" + post_fix));
        create_time = cursor.getString(cursor.getColumnIndex("create_time" + post_fix));
    }

    /**
     * @param overwrite 本地已存在该条记录时为 true（更新），此时不写入 _id 和 create_time
     */
    public ContentValues getContentValues(boolean overwrite) {
        // The columns set in both modes are the ones an update may change. _id and create_time are
        // added only for a new row.
        ContentValues contentValues = new ContentValues();
        contentValues.put("uid", uid);
        contentValues.put("friend_uid", friend_uid);
        contentValues.put("category", category);
        contentValues.put("source_type", source_type);
        contentValues.put("custom_group", custom_group);
        contentValues.put("alias", alias);
        contentValues.put("create_timestamp", create_timestamp);
        contentValues.put("last_modified", last_modified);

        if (!overwrite) {
            contentValues.put("_id", _id);
            // A blank create_time is filled with the current time and also stored in this object's
            // field, so later calls reuse that value.
            if (create_time.trim().length() == 0) {
                create_time = CommonUtil.getCurrentTimeStamp();
            }
            contentValues.put("create_time", create_time);
        }

        return contentValues;
    }

    public void persist() {
        // Existence is tested by _id, but an existing row is then updated by matching its uid and
        // friend_uid pair.
        boolean isExist = isExist(_id);
        ContentValues values = getContentValues(isExist);

        if (!isExist) {
            // Before the insert, any row of the signed-in account with this friend_uid is deleted.
            // The new row, with its own _id, then replaces an older copy of the friendship instead
            // of sitting beside it.
            deleteFromDb(friend_uid);
            YunPianApplication.getApplication().getContentResolver().insert(FriendProvider.CONTENT_URI, values);
        } else {
            String whereClause = "uid = ? AND friend_uid = ?";
            String[] selectionArgs = new String[]{"" + uid, "" + friend_uid};
            YunPianApplication.getApplication().getContentResolver().update(FriendProvider.CONTENT_URI, values, whereClause, selectionArgs);
        }
    }

    public void delete() {
        // This matches on the object's own uid, whereas deleteFromDb uses the signed-in account's
        // user id.
        String whereClause = "uid = ? AND friend_uid = ?";
        String[] selectionArgs = new String[]{"" + uid, "" + friend_uid};
        YunPianApplication.getApplication().getContentResolver().delete(FriendProvider.CONTENT_URI, whereClause, selectionArgs);
    }

    public static boolean isExist(int id) {
        String[] projection = {"_id"};
        String selection = "_id = ?";
        String[] selectionArgs = {"" + id};
        Cursor cursor = YunPianApplication.getApplication().getContentResolver().query(FriendProvider.CONTENT_URI, projection, selection, selectionArgs, null);
        //如果本地不存在已有的数据，则直接插入数据
        if (cursor == null) {
            return false;
        } else if (cursor.getCount() == 0) {
            cursor.close();
            return false;
        } else {
            cursor.close();
            return true;
        }
    }

    /**
     * 删除本地朋友信息数据
     */
    public static void deleteFromDb(int friend_uid) {
        int uid = YunPianApplication.getApplication().getAccount().getUserId();
        String whereClause = "uid = ? AND friend_uid = ?";
        String[] selectionArgs = new String[]{"" + uid, "" + friend_uid};
        YunPianApplication.getApplication().getContentResolver().delete(FriendProvider.CONTENT_URI, whereClause, selectionArgs);
    }

    /**
     * 批量删除选定好友
     */
    public static void bulkDelete(int userId, List<Friend> listFriend) {
        // One placeholder is built per friend, with the friend uids bound as arguments; for two
        // friends of user 7 this gives friend_uid IN ( ? , ? ) AND uid = 7. The trailing comma is
        // removed only when at least one placeholder was added. The owner id is written into the
        // clause as a number rather than bound.
        StringBuffer whereClause = new StringBuffer();
        whereClause.append("friend_uid IN ( ");
        String[] selectionArgs = new String[listFriend.size()];

        int i = 0;
        for (; i < listFriend.size(); i++) {
            whereClause.append(" ? ,");
            selectionArgs[i] = "" + listFriend.get(i).getFriend_uid();
        }
        if (i > 0)
            whereClause = whereClause.deleteCharAt(whereClause.lastIndexOf(","));

        whereClause.append(" ) ");
        whereClause.append(" AND uid = " + userId);
        YunPianApplication.getApplication().getContentResolver().delete(FriendProvider.CONTENT_URI, whereClause.toString(),
                selectionArgs);
    }

    /**
     * 批量更新选定好友的分组
     */
    public static void bulkUpdateCustomGroup(int new_group_id, List<Integer> selectedList) {
        // Moves the listed friends of the signed-in account into group new_group_id. The list
        // holds friend uids, and the WHERE clause is built the same way as in bulkDelete.
        ContentValues values = new ContentValues();
        values.put("custom_group", new_group_id);
        int uid = YunPianApplication.getApplication().getAccount().getUserId();

        StringBuffer whereClause = new StringBuffer();
        whereClause.append("friend_uid IN ( ");
        String[] selectionArgs = new String[selectedList.size()];

        int i = 0;
        for (; i < selectedList.size(); i++) {
            whereClause.append(" ? ,");
            selectionArgs[i] = "" + String.valueOf(selectedList.get(i));
        }
        if (i > 0)
            whereClause = whereClause.deleteCharAt(whereClause.lastIndexOf(","));

        whereClause.append(" ) ");
        whereClause.append(" AND uid = " + uid);

        YunPianApplication.getApplication().getContentResolver().update(FriendProvider.CONTENT_URI, values, whereClause.toString(),
                selectionArgs);
    }

    public static boolean bulkInsert(List<Friend> listFriend) {
        boolean success = true;
        List<ContentValues> list = new ArrayList<ContentValues>();
        for (Friend friend : listFriend) {
            // Passing false makes each row carry its _id and a create_time, filled with the
            // current time when blank. Unlike persist, this does not remove existing rows first.
            ContentValues values = friend.getContentValues(false);
            list.add(values);
        }

        ContentValues[] contentValuesArray = new ContentValues[0];
        contentValuesArray = list.toArray(contentValuesArray);
        // An empty list skips the provider call and returns true. Otherwise, an inserted count of
        // zero or less is reported as failure.
        if (contentValuesArray.length > 0) {
            int insertCount = YunPianApplication.getApplication().getContentResolver().bulkInsert(FriendProvider.CONTENT_URI, contentValuesArray);
            if (insertCount <= 0) {
                LogUtil.i("bulk insert failed!");
                success = false;
            }
        }
        return success;
    }

    //删除/拉黑好友之后需要执行的操作
    public static void afterDelFriend(int friend_uid){

        //1.删除好友详细数据
        User.deleteFromDb(friend_uid);


        //2.删除私聊会话数据
        TIMManager.getInstance().deleteConversation(TIMConversationType.C2C, "" + friend_uid);

        //3.将新朋友数据状态置为已读
        NewFriend.updateStatus(friend_uid, NewFriend.STATUS_READED);
    }

    /**
     * 生成 yy_friend 表字段的别名，用于联合查询
     */
    public static String getSqlAlias(String column) {
        // For example, getSqlAlias("alias") returns yy_friend.alias AS alias_123456.
        return "yy_friend" + "." + column + " AS " + column + POST_FIX;
    }

    /**
     * Lists the ten yy_friend columns that Friend(cursor, POST_FIX) reads, each aliased, then
     * every yy_user column under its own name, for a query joining the two tables.
     */
    public static String[] getExtendProjection() {
        ArrayList<String> list = new ArrayList<String>();
        list.add(getSqlAlias("_id"));
        list.add(getSqlAlias("uid"));
        list.add(getSqlAlias("friend_uid"));
        list.add(getSqlAlias("custom_group"));
        list.add(getSqlAlias("alias"));
        list.add(getSqlAlias("category"));
        list.add(getSqlAlias("source_type"));
        list.add(getSqlAlias("last_modified"));
        list.add(getSqlAlias("create_timestamp"));
        list.add(getSqlAlias("create_time"));
        //联合查找的时候 user 表的全部字段
        list.add("yy_user" + ".*");
        String[] projection = list.toArray(new String[0]);
        return projection;
    }

    @Override
    public String toString() {
        // create_timestamp is left out, and user is printed through its own toString.
        return "Friend{" +
                "mIsFromDb=" + mIsFromDb +
                ", _id=" + _id +
                ", uid=" + uid +
                ", friend_uid=" + friend_uid +
                ", category=" + category +
                ", source_type=" + source_type +
                ", custom_group=" + custom_group +
                ", alias='" + alias + '\'' +
                ", last_modified=" + last_modified +
                ", create_time='" + create_time + '\'' +
                ", user=" + user +
                '}';
    }
}
