/*
 * Decides whether to announce newly found cards. It queries the card provider for rows held by the
 * current user with flag 2, 4 or 5. If such rows exist and the stored tip time has passed, it
 * calls the supplied callback to add the info to the database and show a notification. Passing the
 * time check also pushes the next allowed tip twelve hours ahead, so repeated proc calls within
 * that window do nothing. getNewCards runs the same query with the card projection and turns the
 * rows into Card objects.
 */
package com.valnetec.yunpian.app.cardholder;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.valnetec.yunpian.app.User;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.contentprovider.ChatProvider;

import java.util.ArrayList;

public class NewCardCache {
	private String TAG = NewCardCache.class.getName();
	private NewCardProc mNewCardFunc;
	
	public interface NewCardProc{
		void addInfo2Db();
		void showNotification();
	};
	
	/**
	 * A null callback leaves mNewCardFunc unset, which makes proc return at once.
	 */
	public NewCardCache(NewCardProc newCardFunc){
		if(newCardFunc != null){
			mNewCardFunc = newCardFunc;
		}
	}
	
	/**
	 * Only the row count matters here, so the query passes no projection.
	 */
	private boolean isNewCardExist(){

		
		String mSelectionClause = "holder = ? AND flag IN (?,?,?) ";
		
	    User tgt_user = YunPianApplication.getApplication().getUser_2();
	    int uid = tgt_user.getUserId();

	    String[] mSelectionArgs = {uid + "", "2", "4", "5"};
		Context ctx = YunPianApplication.getApplication().getBaseContext();
        Cursor mCursor = ctx.getContentResolver().query(
        		CardProvider.CONTENT_URI, //URI
        		null,mSelectionClause,mSelectionArgs,null);
        
        if(mCursor == null)
        	return false;
        if(mCursor.getCount()>0){
        	mCursor.close();
        	return true;
        }
        else{
        	mCursor.close();
			return false;
        }
	}
	
	public void proc(){
		if (mNewCardFunc == null)
			return;
		
		boolean isNewcardExist = isNewCardExist();
		boolean isTipShow = isTipMsgExist();
		Log.d(TAG, "isNewcardExist:" + isNewcardExist + "; isTipShow:" + isTipShow);
		if (isNewCardExist() && isTipExp()) {
			   
			mNewCardFunc.addInfo2Db();
			mNewCardFunc.showNotification();
		}

	}
	
	/**
	 * Looks for unread chat rows from a fixed peer id that are addressed to the current user.
	 */
	private boolean isTipMsgExist() {
		String other_jid = "new_friend@203.0.113.1";
		User myself = YunPianApplication.getApplication().getUser_2();
		String mSelectionClause = "other_jid = ? AND read = 0 AND myself_jid = ?";
    	String[] mSelectionArgs = {
    			other_jid,myself.getUserId() + ""};
        Context ctx = YunPianApplication.getApplication().getBaseContext();
        Cursor mCursor = ctx.getContentResolver().query(ChatProvider.CONTENT_URI, 
        		null,mSelectionClause,mSelectionArgs,null);
        
        if(mCursor == null)
        	return false;
        if(mCursor.getCount()==0){
        	mCursor.close();
			return false;
        }
        else{
        	mCursor.close();
			return true;
        }
	}
	
	/**
	 * Returns null, not an empty list, when the query yields no cursor or no rows.
	 */
	public ArrayList<Card> getNewCards(){
		ArrayList<Card> tgt_array = null;
		
		String mSelectionClause = "holder = ? AND flag IN (?,?,?) ";
		
	    User tgt_user = YunPianApplication.getApplication().getUser_2();
	    int uid = tgt_user.getUserId();
	    
	    String[] mSelectionArgs = {uid + "", "2", "4", "5"};
		Context ctx = YunPianApplication.getApplication().getBaseContext();
        Cursor mCursor = ctx.getContentResolver().query(
        		CardProvider.CONTENT_URI, //URI
        		CardItem.PROJECTION,mSelectionClause,mSelectionArgs,null);
        
        if(mCursor == null)
        	return tgt_array;
        if(mCursor.getCount()==0){
        	mCursor.close();
			return tgt_array;
        }
        else{
        	tgt_array = Card.extract_card(mCursor);
        	mCursor.close();
        	return tgt_array;
        }
		
	}
	
	/**
	 * A stored time of zero counts as never set. Example: with now at 1000 s and a stored time of
	 * 44200, it returns false. Once now passes 44200, it returns true and stores now + 43200.
	 */
	private boolean isTipExp() {

        long now_time = System.currentTimeMillis()/1000;

        long tgtTimer = YunPianApplication.getApplication().getUser_2().getNewCardTipTime();

        if (0!=tgtTimer && now_time <= tgtTimer) {
        	return false; //TIME EMPHASIS: 过时间以后提示发现新名片//
        }
        else{
        	updateTipTime(now_time);
        	return true;
        }
    }
	
	private void updateTipTime(long now_time) {
        // 3600 × 12 = 43200 seconds, i.e. twelve hours, in the same seconds-since-epoch unit that
        // isTipExp compares.
        long tgt_time = now_time + 3600 * 12; //TIME EMPHASIS: 设置过时间以后提示发现新名片//
        YunPianApplication.getApplication().getUser_2().setNewCardTipTime(tgt_time);;
    }
}
