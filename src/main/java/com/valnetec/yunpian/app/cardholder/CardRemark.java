/*
 * Adds, edits, deletes and lists the remarks attached to one card. Writes go through CardItem's
 * static helpers, and each write then starts a remote sync. queryRemarks reads the rows for the
 * head's card id into RemarkInfo holders of item id, create time and text. When built with a null
 * head, both fields stay null, and queryRemarks returns null without querying.
 */
package com.valnetec.yunpian.app.cardholder;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.database.CardHead;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.sync.RemoteSyncService;

import java.util.ArrayList;

public class CardRemark {
	private CardHead mCardHead ;
	private Context mContext ;
	private String TAG = CardRemark.class.getName();

	public class RemarkInfo {
		private String mContent ;
		private String mDate ;
		private String m_id ;
		
		public RemarkInfo(String itemId, String date, String content){
			// If any argument is null, only a debug line is logged and all three fields stay null.
			if( itemId == null || date == null || content == null ){
				Log.d(TAG, "RemarkInfo date:" + date + ";content:" + content + ";itemId:" + itemId) ;
				return ;
			}
			this.mContent = content ;
			this.mDate = date ;
			this.m_id = itemId ;
		}
        public String getDate(){
        	return this.mDate ;
        }
        
        public String getContent(){
        	return this.mContent ;
        }
        
        public String getId(){
        	return this.m_id ;
        }
	}
	
	public CardRemark(CardHead cardHead ){
		if( cardHead == null ){
			Log.d(TAG, "CardRemark: cardHead is null") ;
			return ;
		}
		this.mCardHead = cardHead ;
		// The context comes from the application object, not from a caller, and is passed to every
		// sync start.
		this.mContext = YunPianApplication.getApplication().getBaseContext();
	}
	
	
	public void addCardRemark(String content ){
		Log.d(TAG, "addCardRemark: content " + content);
		CardItem.addRemarkInfo(mCardHead, content );
		RemoteSyncService.startActionSync(this.mContext) ;
	}
	public void deleteCardRemark(String cardId, String itemId ){
		CardItem.deleteRemarkInfo(cardId, itemId );
		RemoteSyncService.startActionSync(this.mContext) ;
	}
	
	public void modifyCardRemark( String cardId, String itemId, String newContent ){
		CardItem.modifyRemarkInfo(cardId, itemId, newContent );
		RemoteSyncService.startActionSync(this.mContext) ;
	}
	
	public ArrayList<RemarkInfo> queryRemarks(){
		// The result is null when there is no head or no cursor. It is an empty list when the
		// cursor has no rows.
		ArrayList<RemarkInfo> remarkInfoArray = null ;
		if( mCardHead != null ){
			Cursor cursor = CardItem.queryRemarkInfo(mCardHead.mCardId);
			if (cursor == null){
				Log.d(TAG, "queryRemarks cursor is null");
				return null ;
			}

			remarkInfoArray = new ArrayList<RemarkInfo>();
			// Rewinds to before the first row, so the loop's first moveToNext lands on row 0 even
			// if the cursor was already moved.
			cursor.moveToPosition(-1) ;
	        while (cursor.moveToNext()) {
	        	String timestramp =cursor.getString(cursor.getColumnIndex("create_time"));
	        	// The remark text is stored in column data2. The create time is read as a string,
	        	// not parsed.
	        	String content =cursor.getString(cursor.getColumnIndex("data2"));
	        	String itemId = cursor.getString(cursor.getColumnIndex("item_id"));
	        	RemarkInfo remarkInfo = new RemarkInfo( itemId, timestramp,content) ;
	        	remarkInfoArray.add(remarkInfo) ;
	        }
			cursor.close();
		}
		return remarkInfoArray ;
	}

}
