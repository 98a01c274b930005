/*
 * Groups ChatShow items into rows of InfoCache.MAX_CNT. Each row is a newly inflated layout with
 * one hot slot and three smaller slots, filled with images, titles and a date. Each filled slot
 * opens WebViewActivity with that item's content URL and title. getView calls initView, which
 * binds the new row's views into shared fields and index-ordered lists, and then initData, which
 * reads those lists, so the two must run in that order for every row. The constructor also updates
 * the chat content provider to mark one fixed jid's unread messages to the current user, then
 * requests a refresh.
 */
package com.valnetec.yunpian.app.xmpp;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.User;
import com.valnetec.yunpian.app.WebViewActivity;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.ChatProvider;
import com.valnetec.yunpian.app.database.ChatShow;
import com.valnetec.yunpian.app.information.InfoCache;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ConfigUtil;

import java.util.ArrayList;

public class InfoAdapter extends BaseAdapter {

	 	/**
	 	 * These view fields and the three lists below describe only the row built most recently;
	 	 * each getView call overwrites them.
	 	 */
	 	private TextView mDate;
	 	private TextView mHotTitle;
	 	private TextView mFirstTitle;
	 	private TextView mSecondTitle;
	 	private TextView mThirdTitle;
	 	private ImageView mHotImage;
	 	private ImageView mFirstImage;
	 	private ImageView mSecondImage;
	 	private ImageView mThirdImage;
	 	private RelativeLayout mHotInfo; 
	 	private LinearLayout mFirstInfo;
	 	private LinearLayout mSecondInfo;
	 	private LinearLayout mThirdInfo;

	    private Context mContext;
	    private String TAG = InfoAdapter.class.getName();

	    /**
	     * The list is kept as passed in; a null list makes getCount report no rows.
	     */
	    private ArrayList<ChatShow> mChatShowArray;
	    private ArrayList<TextView> mTextViewArray;
	    private ArrayList<ImageView> mImageViewArray;
	    private ArrayList<LinearLayout> mLayoutArray;
	    
	    public InfoAdapter(Context context, ArrayList<ChatShow> chatShowArray){
	    	mContext = context;
	    	mChatShowArray = chatShowArray;
	    	mTextViewArray = new ArrayList<TextView>();
	    	mImageViewArray = new ArrayList<ImageView>();
	    	mLayoutArray = new ArrayList<LinearLayout>();
	    	// The provider update runs once, at construction, before the adapter is attached to
	    	// any list.
	    	markInfosAsRead();
	    }
	    
	    @Override
	    public int getCount() {
	    	// Null list gives 0 rows. Fewer than MAX_CNT items still give one partial row.
	    	// Otherwise a trailing partial row is counted too: 9 items with MAX_CNT 4 give
	    	// 3 rows, and the ninth item is shown.
	    	int size = 0;
	    	if(mChatShowArray == null){
	    		// The constructor has already marked the messages as read; a null list just gives 0 rows.
	    	}else{
	    		size = mChatShowArray.size();
	    		if(size < InfoCache.MAX_CNT)
	    			size = 1;
	    		else
	    			size = (mChatShowArray.size() + InfoCache.MAX_CNT - 1)/InfoCache.MAX_CNT;
	    	}
	    	return size;
	    }

	    @Override
	    public Object getItem(int i) {
	        // Returns the row position, not a ChatShow.
	        return i;
	    }

	    @Override
	    public long getItemId(int i) {
	        return i;
	    }

	    public View getView(int i, View view, ViewGroup viewgroup) {
	    	// Inflates a new row on every call and ignores the recycled view, so the shared fields
	    	// always refer to this row's views.
	    	LinearLayout infoMsgLayout =  (LinearLayout) LayoutInflater.from(mContext).inflate( R.layout.information_message, viewgroup, false);
	    	initView(infoMsgLayout);
	    	initData(i);
	    	
	    	return infoMsgLayout;
	    }
	    
	    
	    private void initView(LinearLayout infoMsgLayout){
	    	mTextViewArray.clear();
	    	mImageViewArray.clear();
	    	mLayoutArray.clear();
	    	
	    	
	    	mHotInfo = (RelativeLayout) infoMsgLayout.findViewById(R.id.hot_info);
	    	mFirstInfo = (LinearLayout) infoMsgLayout.findViewById(R.id.first_info);
	    	mSecondInfo = (LinearLayout) infoMsgLayout.findViewById(R.id.second_info);
	    	mThirdInfo = (LinearLayout) infoMsgLayout.findViewById(R.id.third_info);
	    	mDate = (TextView) infoMsgLayout.findViewById(R.id.date_time);
	    	
	    	mHotTitle = (TextView) infoMsgLayout.findViewById(R.id.hot_title);
	    	mFirstTitle = (TextView) infoMsgLayout.findViewById(R.id.first_title);
	    	mSecondTitle = (TextView) infoMsgLayout.findViewById(R.id.second_title);
	    	mThirdTitle = (TextView) infoMsgLayout.findViewById(R.id.third_title);
	    	mHotImage = (ImageView) infoMsgLayout.findViewById(R.id.hot_image);
	    	mFirstImage = (ImageView) infoMsgLayout.findViewById(R.id.first_image);
	    	mSecondImage = (ImageView) infoMsgLayout.findViewById(R.id.second_image);
	    	mThirdImage = (ImageView) infoMsgLayout.findViewById(R.id.third_image);
	    	
	    	mTextViewArray.add(0, mHotTitle);
	    	mTextViewArray.add(1, mFirstTitle);
	    	mTextViewArray.add(2, mSecondTitle);
	    	mTextViewArray.add(3, mThirdTitle);
	    	
	    	mImageViewArray.add(0, mHotImage);
	    	mImageViewArray.add(1, mFirstImage);
	    	mImageViewArray.add(2, mSecondImage);
	    	mImageViewArray.add(3, mThirdImage);
	    	
	    	// Slot 0 is the hot item, whose click area is the RelativeLayout mHotInfo. This list
	    	// keeps a null placeholder there so that its indices line up with the title and image
	    	// lists.
	    	mLayoutArray.add(0, null);
	    	mLayoutArray.add(1, mFirstInfo);
	    	mLayoutArray.add(2, mSecondInfo);
	    	mLayoutArray.add(3, mThirdInfo);
	    	
	    }
	    
	    private void initData(int index){
	    	for (  int i = 0;  i < InfoCache.MAX_CNT;  i++ ) 
	    	{
	    		// Row index maps to list positions MAX_CNT*index up to MAX_CNT*index+MAX_CNT-1;
	    		// with MAX_CNT 4, row 1 covers items 4 to 7. The view lists hold four slots, so i
	    		// stays in range only while MAX_CNT is at most 4. getView is only asked for rows
	    		// below getCount, so the list is not null here.
	    		int y = i + InfoCache.MAX_CNT*index;
	    		// a short list fills only part of the single page
	    		if(y >= mChatShowArray.size())
	    			break;
	            final ChatShow chatShow = mChatShowArray.get(y);
	            // Set again for each item, so the date left showing is that of the last item
	            // filled in this row.
	            mDate.setText(chatShow.getCreateTime());
	            Log.d(TAG, "index:" + index + ";time:" + chatShow.getCreateTime());
	            CommonUtil.loadInfoImage(mImageViewArray.get(i), chatShow.getImageUrl());
	            mTextViewArray.get(i).setText( chatShow.getTitle() );
	            
	            // Slot 0 takes its clicks on mHotInfo, and slots 1 to 3 take them on their
	            // LinearLayouts. Slots left empty by a short list get no listener.
	            if(i == 0){
	            	// The listener captures the final chatShow, so a click opens the item that was
	            	// filled into that slot.
	            	mHotInfo.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View view) {
		                	String jumpUrl = chatShow.getContentUrl();
		                	String title = chatShow.getTitle();
		                	startWebView(jumpUrl, title);
		                }
		            });
	            }else{
	            	mLayoutArray.get(i).setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View view) {
		                	String jumpUrl = chatShow.getContentUrl();
		                	String title = chatShow.getTitle();
		                	startWebView(jumpUrl, title);
		                }
		            });
	            }
	    	}
	    }
	    
	    /**
	     * Passes the URL and title as extras under WebViewActivity's keys. mContext must be able
	     * to start an activity, which holds for the activity that InfoActivity passes in.
	     */
	    private void startWebView(String articleUrl, String title){
	    	Intent webViewIntent = new Intent();
	    	webViewIntent.setClass(mContext, WebViewActivity.class);
	    	Bundle bundle = new Bundle();
	    	bundle.putString(WebViewActivity.ARTICLE_URL, articleUrl);
	    	bundle.putString(WebViewActivity.DESCRIPTION, title);
	    	webViewIntent.putExtras(bundle);
	    	mContext.startActivity(webViewIntent);
	    }
	    
	    /**
	     * 标记为已读 
	     */
	    private void markInfosAsRead(){
	    	String infoJid = "information@203.0.113.10";
	    	User mySelf = YunPianApplication.getApplication().getUser_2();
	    	String mSelectionClause = "other_jid = ? AND read = 0 AND myself_jid = ?";
	    	// The selection picks unread rows (read = 0) between the fixed information jid and the
	    	// current user's XMPP id, built from getUserId. getUser_2 must return a user here.
	    	String[] mSelectionArgs = { infoJid, ConfigUtil.getXmppUserId(mySelf.getUserId()+"") };
	    	
	    	// mark all messages from that jid as read
	        ContentValues values = new ContentValues();
	        // Each matched row gets read set to 2, so it no longer matches read = 0 on later
	        // calls.
	        values.put("read", Integer.valueOf(2));
	        
	        mContext.getContentResolver().update(ChatProvider.CONTENT_URI, values, mSelectionClause, mSelectionArgs);
	        
	        // At construction no list has registered with this adapter yet, so this call reaches
	        // no observer.
	        notifyDataSetChanged();//通知刷新
	    }
}
