/*
 * Base for a data source that watches content URIs and tells a UI listener when the data changes.
 * Subclasses supply startWork to load data and regProvider, which can call regContentProvider with
 * their URI. unRegProvider stops observing. Change notifications from the resolver arrive in
 * onChange and are forwarded to the single DataListener set by addDataChange.
 */
package com.valnetec.yunpian.app.say_say.recent_contact.work_flow;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.say_say.recent_contact.control.DataListener;
import com.valnetec.yunpian.app.say_say.recent_contact.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public abstract class WorkFlow extends ContentObserver{

	private List<BaseModel> mMsgVector;
	private ContentResolver mContentResolver;
	private int mUserId;
	private DataListener mListener;
	private Context mCtx;
	private Filter mFilter;
	
	public WorkFlow(Context ctx) {
		// The Handler binds to the constructing thread's Looper. The object must therefore be
		// built on a thread that has a Looper, and onChange is delivered on that thread.
		super(new Handler());
		mCtx = ctx;
		mUserId = YunPianApplication.getApplication().getUser_2().getUserId();
		mContentResolver = mCtx.getContentResolver();
		mMsgVector = new ArrayList<BaseModel>();
	}
	
	/**
	 * set data listener for ui view updating
	 * @param dlsn
	 */
	public void addDataChange(DataListener dlsn ){
		// This replaces any earlier listener, since only one is held.
		mListener = dlsn;
	}
	
	public void setFilter(FilterInterface filter){
		mFilter = new Filter(filter);
	}
	
	/**
	 * get data
	 */
	public abstract List<BaseModel> startWork();
	
	public abstract boolean regProvider();
	
	/**
	 * destroy work flow
	 */
	public final void unRegProvider(){
		unRegContentProvider();
	}

	protected  boolean regContentProvider(Uri uri) {
		// Passing true means changes to any URI below this one also trigger onChange.
		mContentResolver.registerContentObserver(uri, true, this);
		return true;
	}

	private void unRegContentProvider () {
		mContentResolver.unregisterContentObserver(this);
	}

	public ContentResolver getContentResolver() {
		return mContentResolver;
	}
	
	public void startPlan(){
		
	}

	public DataListener getDataListener() {
		return mListener;
	}

	@Override
	public void onChange(boolean selfChange) {
		// Without a listener the notification is dropped. selfChange is ignored.
		if ( mListener != null )
			mListener.onChange();
	}
	
	
}
