/*
 * Wraps one stored card field, a CardItem, for editing. The constructor copies the item's data
 * columns into up to three string values according to its type. The update methods change those
 * values and mark the entry as changed, and persist writes them back into the same columns or
 * removes the item. The type-to-column mapping in the constructor and in persist must stay
 * identical, or saved values end up in the wrong column. A static label array maps type numbers to
 * display labels in both directions.
 */
package com.valnetec.yunpian.app.cardholder;

import android.util.Log;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.database.CardHead;
import com.valnetec.yunpian.app.database.CardItem;

public class Entry implements Comparable {
	private static final String TAG = Entry.class.getSimpleName();
	/**
	 * Loaded once at class initialisation, so the application object must already exist when Entry
	 * is first used.
	 */
	private static String[] mMimeLabels = YunPianApplication.getApplication().getResources().getStringArray(R.array.mime_labels);
	/**
	 * Shared by all instances: each constructor call takes the current value as its id and then
	 * increments it, so ids follow creation order.
	 */
	public static int ENTY_NUM = 0;
	private CardItem mCardItem = null;
	public String mLabel;
	public String mValue = "";
	public String mSecondValue = "";
	public String mThirdValue = "";
	public boolean mIsDeleted = false;
	private boolean mIsUpdated = false;
	private int mEntryId;
	
	public CardItem getCardItem() {
		return mCardItem;
	}
	
	public Entry(CardItem cardItem){
		mCardItem = cardItem;
		mLabel = cardItem.label;
		// An empty stored label falls back to the label for the item's type.
		if(mLabel.equals("")){
			mLabel = MimeTypeToLabel(cardItem.type);
		}
		
		// Types not handled by a value-copying branch keep mValue, mSecondValue and mThirdValue as
		// empty strings.
		switch (mCardItem.type) {
			case 1:
			case 2:
			case 14:
			case 15:
			case 16:
			case 17:
				Log.e(TAG, "invisible mType" + mCardItem.type);
					break;
			case 10:
			case 34:
				mValue = cardItem.data0;
				mSecondValue = cardItem.data1;
				break;
			case 11:
				mValue = cardItem.data0;
				mSecondValue = cardItem.data1;
				mThirdValue = cardItem.data2;
				break;
			case 12:
			case 13:
			case 37:
				Log.e(TAG, "unspportted mType" + mCardItem.type);
					break;
			case 30:
			case 31:
			case 32:
			case 33:
			case 35:
			case 36:
			case 38:
			case 39:
				mValue = cardItem.data0;
				break;
			// Type 40 keeps its value in the third column, data2, but shows it as the first value.
			case 40:
				mValue = cardItem.data2;
				break;
		
			default:
				Log.e(TAG, "Unkown mType" + mCardItem.type);
					break;
		}
		
		mEntryId = ENTY_NUM;
		ENTY_NUM ++;
	}
	
	public static Entry create(CardHead header,int type,String label,String data0,String data1, String data2){
		// Passes the counter value that the new Entry's constructor will then take as its id.
		CardItem cardItem  = CardItem.assemble_card_item(header, type, label, data0, data1, data2,ENTY_NUM);
		return new Entry(cardItem);
	}
	
	public void delete(){
		mIsDeleted = true;
	}
	
	public void updateValue(String value){
		mIsUpdated = true;
		mValue = value;
	}
	
	public void updateSecondValue(String value){
		mIsUpdated = true;
		mSecondValue = value;
	}
	
	public void updateThirdValue(String value){
		mIsUpdated = true;
		mThirdValue = value;
	}
	
	/**
	 * Deletion wins over any pending update. An unchanged entry whose item is not new writes
	 * nothing.
	 */
	public void persist(){
		if(mIsDeleted){
			mCardItem.delete();
		} 
		else if(mIsUpdated || mCardItem.isNew()){
			String data0 = "";
			String data1 = "";
			String data2 = "";
			
			Log.d(TAG,mValue+" "+mSecondValue+" "+mThirdValue);
			// All three values empty means the field was cleared, so the item is deleted rather
			// than saved with blank data.
			if (mValue.length() == 0 && mSecondValue.length() == 0
					&& mThirdValue.length() == 0) {
				mCardItem.delete();
				return;
			}

			switch (mCardItem.type) {
			case 1:
			case 2:
			case 14:
			case 15:
			case 16:
			case 17:
				Log.e(TAG, "invisible mType" + mCardItem.type);
					break;
			case 10:
			case 34:
				data0 = mValue;
				data1 = mSecondValue;
				break;
			case 11:
				data0 = mValue;
				data1 = mSecondValue;
				data2 = mThirdValue;
				break;
			case 12:
			case 13:
			case 37:
				Log.e(TAG, "unspportted mType" + mCardItem.type);
					break;
			case 30:
			case 31:
			case 32:
			case 33:
			case 35:
			case 36:
			case 38:
			case 39:
				data0 = mValue;
				break;
			case 40:
				data2 = mValue;
				break;
		
			default:
				Log.e(TAG, "Unkown mType" + mCardItem.type);
					break;
			}

			mCardItem.updateData(data0, data1, data2);
			mCardItem.persist();
		}
	}
	
	public int getId(){
		return mEntryId;
	}
	public int getType(){
		return mCardItem.type;
	}
	
	/**
	 * Types past the end of the array fall back to the first label. For example, with five labels,
	 * type 7 returns mMimeLabels[0].
	 */
	public static String MimeTypeToLabel(int type){
		String ret = "";
		if(mMimeLabels == null){
			Log.e(TAG,"MimeTypeToLabel: mMimeLabels is null");
			ret = "Default";
		}
		else{
			if(type >= mMimeLabels.length){
				ret = mMimeLabels[0];
			}
			else{
				ret = mMimeLabels[type];
			}
		}
		return ret;
	}
	
	/**
	 * The search starts at index 1, so a label matching index 0 is never found. The method returns
	 * 0 both for an unknown label and for a missing array.
	 */
	public static int LabelToMimeType(String label){
		if(mMimeLabels != null){
			for(int i=1; i<mMimeLabels.length; i++){
				if(label.equals(mMimeLabels[i]))
					return i;
			}
			Log.e(TAG,"LabelToMimeType: unvalid label");
			return 0;
		}else{
			Log.e(TAG,"LabelToMimeType: mMimeLabels is null");
			return 0;
		}
	}

	/**
	 * Orders entries by type number only. Entries of the same type compare equal, so sorting
	 * groups them by type.
	 */
	@Override
	public int compareTo(Object arg0) {
		Entry tgt = (Entry)arg0;
		return (mCardItem.type < tgt.mCardItem.type)? -1 : 
			((mCardItem.type == tgt.mCardItem.type) ? 0 : 1);
	}
}
