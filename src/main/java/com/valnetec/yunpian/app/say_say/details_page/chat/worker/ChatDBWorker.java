/*
 * Ties the chat screen to the chat database. It owns a ChatDBManage for paged loading and row
 * updates, plus a ContentObserver that reloads single changed rows. startWork counts rows and then
 * starts the async page query on a background thread. Each single-row change notice is read back,
 * checked against the current peer and delivered as a one-item list to the same onLoadFinish
 * callback used for pages; layoff unregisters the observer and marks the whole conversation read.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.worker;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.valnetec.yunpian.app.contentprovider.ChatProvider;
import com.valnetec.yunpian.app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatDBWorker extends DBWoker
{
	private Context mCtx;
	private ContentObserver mObserver;
	private ChangeListener mListener;
	private Handler mHandler;
	private ChatDBManage mChatDBManage;
	
	public ChatDBWorker( Context ctx, ChangeListener listener )
	{
		mCtx = ctx;
		mHandler = new Handler();
		// The observer must exist before regObserver registers it; its Handler binds to this
		// thread's Looper.
		mObserver = new ChatObserver( mHandler );
		mListener = listener;
		// Registered with descendants, so that notices for individual row URIs under the content
		// URI also arrive.
		regObserver();
		initChatDBManager();
	}
	
	@Override
	public void regObserver()
	{
		mCtx.getContentResolver().registerContentObserver( ChatProvider.CONTENT_URI, true, mObserver );
	}
	
	/**
	 * Must precede startWork, since every list and count query filters on this id.
	 */
	@Override
	public void setPeerJid( String peerUserId )
	{
		mChatDBManage.setPeerUserId( peerUserId );
	}
	
	@Override
	public void unRegObserver()
	{
		mCtx.getContentResolver().unregisterContentObserver( mObserver );
		//当界面被销毁的时候只设置一次DeliverStatus
		markAsRead( 0 );
	}
	
	@Override
	public void markAsRead( int id )
	{
		mChatDBManage.markAsRead( id );
	}
	
	@Override
	public int getShowPos()
	{
		return mChatDBManage.getShowPostion();
	}
	
	@Override
	public void delete(int id)
	{
		mChatDBManage.delete(id);
	}
	
	@Override
	public boolean setQueryIndex( int pageIndex )
	{
		return mChatDBManage.setQueryIndex( pageIndex );
	}
	
	private void initChatDBManager()
	{
		mChatDBManage = new ChatDBManage( mCtx, mListener );
		mChatDBManage.initAsyncQueryHandler();
	}
	
	/**
	 * Counting first sets the row total that the async query's offset depends on; running both on
	 * a new thread keeps the synchronous count off the caller's thread.
	 */
	public void startWork()
	{
		Thread thread = new Thread( new Runnable()
		{
			public void run()
			{
				mChatDBManage.getMaxDbNum();
				mChatDBManage.startAsyncQuery();
			}
		} );
		thread.start();
	}
	
	public void layoff()
	{
		unRegObserver();
	}
	
	public class ChatObserver extends ContentObserver
	{

		public ChatObserver( Handler handler )
		{
			super( handler );
		}
		
		/**
		 * Each notice gets its own thread because reading the row back is a synchronous provider
		 * query.
		 */
		@Override
		public void onChange( final boolean selfChange, final Uri uri )
		{
			Thread onChangeThread = new Thread( new Runnable()
			{
				public void run()
				{
				    // Notices are dropped while a bulk mark-as-read is pending.
				    if(mChatDBManage.getRespond())
				    {
    					// Only URIs ending in a non-zero numeric id are reloaded; other URIs are
    					// just logged.
    					if( !isOnlyUri( uri ) )
    					{
    						LogUtil.d( "onChange uri:" + uri.toString() );
    					}
    					else if( mListener != null )
    					{
    						loadFinishProc( uri );
    					}
				    }
				}
			} );
			onChangeThread.start();
		}
		
		/**
		 * Synchronized on the observer, so concurrent notice threads deliver their rows one at a
		 * time. Rows are not filtered on valid here, so the listener may get a row whose isValid
		 * is false.
		 */
		private synchronized void loadFinishProc( Uri uri )
		{
		    List<ChatDBInfo> list = new ArrayList<ChatDBInfo>();  
			ChatDBInfo dbInfo = mChatDBManage.getDbInfobyUri( uri );
			if( !mChatDBManage.isDbInfoValid( dbInfo ) )
				return;
			else
			{
				list.add( dbInfo );
				mListener.onLoadFinish( list );
			}
		}
		
		/**
		 * ContentUris.parseId parses the last path segment as a long; a non-numeric segment throws
		 * and yields false, and an id of 0 is also rejected.
		 */
		private boolean isOnlyUri( Uri uri )
		{
			boolean result = false;
			long id;
			try
			{
				id = ContentUris.parseId( uri );
			}
			catch( NumberFormatException e )
			{
				// 如果不是只有数字表示此uri不会取到数字
				return false;
			}
			if( id != 0 )
			{
				result = true;
			}
			
			return result;
		}
	}
	
}
