/*
 * Keeps a per-user list of new-friend entries in a content provider table and reads it back. Rows
 * come either from sync data (addNewFriend) or from online events (addOnlineNewFriend), and each
 * insert is skipped when a matching valid row already exists. Rows are never removed: the delete
 * methods set valid_flag to INVALID and stamp update_time, and every query filters on valid_flag =
 * VALID, so invalidated rows drop out of counts, checks and the loader. Instance methods work on
 * the owner id captured at construction, while the static methods read the logged-in user on each
 * call.
 */
package com.valnetec.yunpian.app.database.new_friends;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.NewFriendsProvider;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.List;

public class NewFriendsDb {
    /**
     * Values written to valid_flag, is_new and type. VALID, NEW and SYNC_TYPE are all 0, so only
     * the column tells them apart.
     */
    public static int VALID = 0;
    public static int INVALID = 1;
    public static int NEW = 0;
    public static int OLD = 1;
    public static int SYNC_TYPE = 0;
    public static int ONLINE_TYPE = 1;
    /**
     * Columns requested by the queries here. The Cursor constructor looks each column up by name,
     * so the cursor passed to it must contain all of them.
     */
    public static String[] mProjection = new String[]{"peer_card_id","myself_user_id", "myself_card_id",
            "is_new", "_id", "create_time", "peer_user_id",
            "valid_flag", "type", "update_time"};
    private int mId;
    private int mPeerUserId;
    private int mType;
    private int mMyselfUserId;
    private int mValidFlag;
    private String mPeerCardId;
    private String mCardId;
    private String mUpdateTime;
    private String mCreateTime;
    private int mIsNew;
    /**
     * Takes the owner id from the logged-in user, so the instance methods below act on that user's
     * rows.
     */
    public NewFriendsDb(){
        mMyselfUserId = YunPianApplication.getApplication().getUser_2().getUserId();
    }

    /**
     * Copies the row at the cursor's current position. The caller positions the cursor and keeps
     * ownership of it, and the owner id comes from the row rather than from the logged-in user.
     */
    public NewFriendsDb(Cursor cursor) {
        mId = cursor.getInt(cursor.getColumnIndex("_id"));
        mPeerUserId = cursor.getInt(cursor.getColumnIndex("peer_user_id"));
        mType = cursor.getInt(cursor.getColumnIndex("type"));
        mMyselfUserId = cursor.getInt(cursor.getColumnIndex("myself_user_id"));
        mValidFlag = cursor.getInt(cursor.getColumnIndex("valid_flag"));
        mIsNew = cursor.getInt(cursor.getColumnIndex("is_new"));
        mPeerCardId = cursor.getString(cursor.getColumnIndex("peer_card_id"));
        mCardId = cursor.getString(cursor.getColumnIndex("myself_card_id"));
        mUpdateTime = cursor.getString(cursor.getColumnIndex("update_time"));
        mCreateTime = cursor.getString(cursor.getColumnIndex("create_time"));
    }
    public String cardId() {
        return mCardId;
    }
    public String peerCardId(){return mPeerCardId;}
    public int userId(){return mPeerUserId;}
    public int type() {
        return mType;
    }
    /**
     * A row counts as unread while is_new holds NEW; updateOld switches it to OLD.
     */
    public boolean isNew(){
        return NEW==mIsNew;
    }

    /**
     * Returns true when this owner has no valid rows, and also when the provider returns a null
     * cursor. One or more valid rows gives false.
     */
    public boolean isFirst(){
        String cluter = "valid_flag = ? AND myself_user_id = ?";
        String[]args = new String[]{""+VALID,""+mMyselfUserId};
        Cursor cursor = YunPianApplication.getApplication().getContentResolver().
                query(NewFriendsProvider.SYNC_CONTENT_URI,mProjection,cluter,args,null);
        boolean isFirst;
        if(cursor == null){
            isFirst=true;
        }else if(cursor.getCount() == 0){
            cursor.close();
            isFirst = true;
        } else {
            cursor.close();
            isFirst =false;
        }
        return isFirst;
    }
    /**
     * Builds a loader over this owner's valid rows with the highest _id first. The loader runs the
     * query and owns its cursor.
     */
    public CursorLoader friendLoader(Context context){
        String cluter = "valid_flag = ? AND myself_user_id = ?";
        String[]args = new String[]{""+VALID,""+mMyselfUserId};
        return new CursorLoader(context,NewFriendsProvider.SYNC_CONTENT_URI,mProjection,cluter,args,"_id DESC");
    }
    /**
     * Duplicate check for addOnlineNewFriend. It matches peer user and peer card among the
     * logged-in user's valid rows, and a null cursor counts as not found.
     */
    public static boolean isNewFriendExistByMirror(String peerCardId, int userId) {
        String cluter = "valid_flag = ? AND peer_user_id = ? AND peer_card_id = ? AND myself_user_id = ?";
        String[]args = new String[]{""+VALID,""+userId,peerCardId, ""+ YunPianApplication.getApplication().getUser_2().getUserId()};
        Cursor cursor = YunPianApplication.getApplication().getContentResolver().
                query(NewFriendsProvider.SYNC_CONTENT_URI,mProjection,cluter,args,null);
        boolean isExist;
        if(cursor == null){
            isExist=false;
        }else if(cursor.getCount() == 0){
            cursor.close();
            isExist = false;
        } else {
            cursor.close();
            isExist =true;
        }
        return isExist;
    }
    /**
     * Duplicate check for addNewFriend. It matches only myself_card_id, within the logged-in
     * user's valid rows.
     */
    public static boolean isNewFriendExist(String cardId) {
        String cluter = "valid_flag = ? AND myself_card_id = ? AND myself_user_id = ?";
        String[]args = new String[]{""+VALID,""+cardId,""+YunPianApplication.getApplication().getUser_2().getUserId()};
        Cursor cursor = YunPianApplication.getApplication().getContentResolver().
                query(NewFriendsProvider.SYNC_CONTENT_URI,mProjection,cluter,args,null);
        boolean isExist;
        if(cursor == null){
            isExist=false;
        }else if(cursor.getCount() == 0){
            cursor.close();
            isExist = false;
        } else {
            cursor.close();
            isExist =true;
        }
        return isExist;
    }
    /**
     * Inserts an ONLINE_TYPE row unless a valid one for the same peer exists. Unlike sync rows,
     * myself_card_id is left unset and create_timestamp is 0.
     */
    public static void addOnlineNewFriend(String peerCardId, int peerUserId){
        if(isNewFriendExistByMirror(peerCardId,peerUserId)){
            return;
        }
        ContentValues value = new ContentValues();
        value.put("peer_user_id", peerUserId);
        value.put("peer_card_id", peerCardId);
        value.put("type", ONLINE_TYPE);
        value.put("valid_flag", VALID);
        value.put("myself_user_id", YunPianApplication.getApplication().getUser_2().getUserId());
        value.put("update_time", CommonUtil.getCurrentTimeStamp());
        value.put("create_time", CommonUtil.getCurrentTimeStamp());
        value.put("create_timestamp", 0);
        value.put("is_new", NEW);
        YunPianApplication.getApplication().getContentResolver().insert(NewFriendsProvider.SYNC_CONTENT_URI, value);
}
    /**
     * Inserts a SYNC_TYPE row carrying the given create timestamp. The existence check is scoped
     * to the logged-in user, while the row stores myUserId as passed in.
     */
    public static void addNewFriend(String myCardId,int myUserId, String peerCardId, int peerUserId,long maxCreateTimestamp) {
        if(isNewFriendExist(myCardId)){
            return;
        }
        ContentValues value = new ContentValues();
        value.put("peer_user_id", peerUserId);
        value.put("peer_card_id", peerCardId);
        value.put("type", SYNC_TYPE);
        value.put("valid_flag", VALID);
        value.put("myself_user_id", myUserId);
        value.put("myself_card_id", myCardId);
        value.put("update_time", CommonUtil.getCurrentTimeStamp());
        value.put("create_time", CommonUtil.getCurrentTimeStamp());
        value.put("create_timestamp", maxCreateTimestamp);
        value.put("is_new", NEW);
        YunPianApplication.getApplication().getContentResolver().insert(NewFriendsProvider.SYNC_CONTENT_URI, value);
    }

    /**
     * Counts this owner's valid unread rows; a null cursor gives 0.
     */
    public int newFirendSize(){
        String cluter = "valid_flag = ? AND myself_user_id = ? AND is_new = ?";
        String[]args = new String[]{""+VALID,""+mMyselfUserId,""+NEW};
        Cursor cursor = YunPianApplication.getApplication().getContentResolver().
                query(NewFriendsProvider.SYNC_CONTENT_URI,mProjection,cluter,args,null);
        int count =0;
        if(cursor!= null){
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Soft delete: marks this owner's valid rows with the given myself_card_id as INVALID and
     * stamps update_time instead of removing them.
     */
    public void delete(String cardId) {
        String cluter = "valid_flag = ? AND myself_user_id = ? AND myself_card_id =?";
        String[]args = new String[]{""+VALID,""+mMyselfUserId,cardId};

        ContentValues value = new ContentValues();
        value.put("update_time", CommonUtil.getCurrentTimeStamp());
        value.put("valid_flag", INVALID);
        YunPianApplication.getApplication().getContentResolver().update(NewFriendsProvider.SYNC_CONTENT_URI, value,cluter,args);
    }
    /**
     * Builds one IN clause with a ? for each card id. Status and owner go into the text, while
     * card ids are bound. For ["a","b"] and owner 7 the clause is "valid_flag = 0 AND
     * myself_user_id = 7 AND myself_card_id IN ( ? , ?  ) " with args {"a","b"}. An empty list
     * adds no placeholder and leaves the parentheses empty.
     */
    public void bulkDelete(List<String> cardIds){
        ContentValues value = new ContentValues();
        value.put("update_time", CommonUtil.getCurrentTimeStamp());
        value.put("valid_flag", INVALID);
        StringBuffer clause = new StringBuffer();
        clause.append("valid_flag = " +VALID);
        clause.append(" AND myself_user_id = "+mMyselfUserId);
        clause.append(" AND myself_card_id IN (");
        String[] args = new String[cardIds.size()];
        int i=0;
        while(i<cardIds.size()){
            clause.append(" ? ,");
            args[i]=cardIds.get(i);
            i++;
        }
        // drop the trailing comma after the last placeholder
        if(i>0)
            clause= clause.deleteCharAt(clause.lastIndexOf(","));
        clause.append(" ) ");
        YunPianApplication.getApplication().getContentResolver().update(NewFriendsProvider.SYNC_CONTENT_URI, value,clause.toString(),args);
    }

    /**
     * Same as bulkDelete, but matches peer_card_id instead of myself_card_id.
     */
    public void bulkDeletePeer(List<String> cardIds){
        ContentValues value = new ContentValues();
        value.put("update_time", CommonUtil.getCurrentTimeStamp());
        value.put("valid_flag", INVALID);
        StringBuffer clause = new StringBuffer();
        clause.append("valid_flag = " +VALID);
        clause.append(" AND myself_user_id = "+mMyselfUserId);
        clause.append(" AND peer_card_id IN (");
        String[] args = new String[cardIds.size()];
        int i=0;
        while(i<cardIds.size()){
            clause.append(" ? ,");
            args[i]=cardIds.get(i);
            i++;
        }
        // drop the trailing comma after the last placeholder
        if(i>0)
            clause= clause.deleteCharAt(clause.lastIndexOf(","));
        clause.append(" ) ");
        YunPianApplication.getApplication().getContentResolver().update(NewFriendsProvider.SYNC_CONTENT_URI, value,clause.toString(),args);
    }
    /**
     * Single-id counterpart of bulkDeletePeer.
     */
    public void deleteByPeerCardId(String cardId) {
        String cluter = "valid_flag = ? AND myself_user_id = ? AND peer_card_id =?";
        String[]args = new String[]{""+VALID,""+mMyselfUserId,cardId};

        ContentValues value = new ContentValues();
        value.put("update_time", CommonUtil.getCurrentTimeStamp());
        value.put("valid_flag", INVALID);
        YunPianApplication.getApplication().getContentResolver().update(NewFriendsProvider.SYNC_CONTENT_URI, value,cluter,args);
    }
    /**
     * Marks entries read by switching is_new from NEW to OLD on this owner's valid rows with the
     * given myself_card_id, so newFirendSize stops counting them. NEW is written into the clause
     * text, and the other values are bound.
     */
    public void updateOld(String cardId) {
        String cluter = "valid_flag = ? AND myself_card_id = ? AND is_new = " +NEW+ " AND myself_user_id = ?";
        String[]args = new String[]{""+VALID,cardId,"" + mMyselfUserId};
        ContentValues value = new ContentValues();
        value.put("update_time", CommonUtil.getCurrentTimeStamp());
        value.put("is_new", OLD);
        YunPianApplication.getApplication().getContentResolver().update(NewFriendsProvider.SYNC_CONTENT_URI, value,cluter,args);
    }

}
