/*
 * Loads a conversation's messages from the chat content provider in pages counted back from the
 * newest row, and updates rows for read state, soft deletion and intro status. A caller sets the
 * peer id and creates the async handler, then counts matching rows with getMaxDbNum so that
 * startAsyncQuery can compute its offset. The query result is turned into ChatDBInfo objects on a
 * new thread and passed to the ChangeListener. setQueryIndex, getQueryStartPos and getShowPostion
 * share mPageIndex and mMaxDbSize, and the list and count queries all filter on peer jid, current
 * user id and valid = 1.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.worker;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.valnetec.yunpian.app.User;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.ChatProvider;
import com.valnetec.yunpian.app.entity.chat.IntroMsg;
import com.valnetec.yunpian.app.entity.chat.Msg;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录数据库的分页查询与更新
 * 
 */
public class ChatDBManage
{
	/**
	 * Only used to count rows, so just two columns are fetched.
	 */
	private final String[] PROJECTION_MSG_NUM = new String[] { "message", "from_me" };
	/**
	 * generateChatDBInfo reads columns through fixed indexes into this array, so reordering it
	 * changes which column fills which field.
	 */
	private String[] mProjection =
	{ 
		"_id",
		"date", "from_me", "other_jid",
		"message", "read", "valid", "pid"
	};
	
	private Context mCtx;	
	private ChangeListener mListener;
	private Handler mHandler;
	private AsyncQueryHandler mAsyncQueryHandler;
	
	/**
	 * One-based count of pages requested; page n covers the newest 20 × n rows.
	 */
	private int mPageIndex;
	private static int QUERY_PAGE_SIZE = 20;
	/**
	 * Number of valid rows in the conversation, set by getMaxDbNum; while it is 0, queries start
	 * at offset 0.
	 */
	private int mMaxDbSize;
	
	private String mPeerUserId;

	/**
	 * Cleared while a delayed bulk read update is pending; ChatDBWorker's observer ignores changes
	 * until it is set again.
	 */
	private boolean mIsRespond = true;
	
	public ChatDBManage( Context ctx, ChangeListener listener )
	{
		mCtx = ctx;
		// The Handler binds to the constructing thread's Looper, which later runs the delayed
		// markAsRead work, so this object must be built on a thread with a Looper.
		mHandler = new Handler();
		mListener = listener;
		mPageIndex = 1;
		mMaxDbSize = 0;
	}
	
	public void setPeerUserId(String peerUserId)
	{
		mPeerUserId = peerUserId;	
	}
	
	public boolean getRespond()
	{
	    return mIsRespond;
	}
	
	/**
	 * Must run before startAsyncQuery, which dereferences the handler.
	 */
	public void initAsyncQueryHandler()
	{
		mAsyncQueryHandler = new AsyncQueryHandler( mCtx.getContentResolver() )
		{
			@Override
			protected void onQueryComplete( int token, Object cookie, final Cursor cursor )
			{
				// onQueryComplete runs on the handler's thread; building the list moves to a new
				// thread, so the listener is called off that thread.
				Thread loadFinishThread = new Thread( new Runnable()
				{
					public void run()
					{
					    List<ChatDBInfo> list = getChatInfoVector( cursor );
						if( mListener != null )
						{
							mListener.onLoadFinish( list );
						}
					}
				} );
				
				loadFinishThread.start();
			}
		};
	}
	
	private ChatDBInfo generateChatDBInfo( Cursor cursor )
	{
		ChatDBInfo map = new ChatDBInfo();
		
		// 设置日期时间
		long curMicroSec = cursor.getLong( cursor.getColumnIndex( mProjection[1] ) );
		map.setCurMicroSec(curMicroSec);
		
		// Id
		int _id = cursor.getInt( cursor.getColumnIndex( mProjection[0] ) );
		map.setId(_id);
		
		// 设置消息正文
		String strMessage = cursor.getString( cursor.getColumnIndex( mProjection[4] ) );
		map.setMessage(strMessage);
		
		// 设置pid
		String strPacketId = cursor.getString( cursor.getColumnIndex( mProjection[7] ) );
		map.setPacketId(strPacketId);
		
		// 设置是接收还是发出消息
		int dir = cursor.getInt( cursor.getColumnIndex( mProjection[2] ) );
		boolean isFromMe = false;
		if( dir == 1 )
		{
			isFromMe = true;
		}
		map.setDir(isFromMe);
		
		// 设置jid
		String jid = cursor.getString( cursor.getColumnIndex( mProjection[3] ) );
		map.setPeerJid(jid);
		
		// 设置消息状态
		int delivery_status = cursor.getInt( cursor.getColumnIndex(mProjection[5]) );
		map.setState(delivery_status);
		
		int valid = cursor.getInt( cursor.getColumnIndex(mProjection[6]) );
		// valid = 1 marks a visible row; delete writes 0.
		if(valid == 1)
		    map.setValid(true);
		else
		    map.setValid(false);
		
		return map;
	}
	
	private List<ChatDBInfo> getChatInfoVector( final Cursor cursor )
	{
		List<ChatDBInfo> list = null;
		
		// A null cursor and an empty result both yield null, so onLoadFinish can receive null
		// instead of an empty list.
		if( cursor == null )
		{
			return list;
		}
		
		if( cursor.getCount() == 0 )
		{
			cursor.close();
			return list;
		}
		
		list = new ArrayList<ChatDBInfo>();
		
		// 取出每一行数据，并加入列表中
		cursor.moveToFirst();
		do
		{
			ChatDBInfo map = generateChatDBInfo( cursor );
			if( map != null )
			    list.add(map);
		}while( cursor.moveToNext() );
		
		cursor.close();
		return list;
	}
	
	/**
	 * Returns the offset of the first row to load, so that the page covers the newest 20 ×
	 * mPageIndex rows. With 45 rows, page 1 gives 25 and page 2 gives 5. Page 3 asks for 60 rows,
	 * which is not below 45, so it returns 0 and loads everything.
	 */
	private int getQueryStartPos()
	{
		if( QUERY_PAGE_SIZE*mPageIndex < mMaxDbSize )
		{
			return mMaxDbSize - QUERY_PAGE_SIZE*mPageIndex;
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Accepts a page unless it overshoots the row count by more than one full page. With 45 rows,
	 * page 3 (60 − 45 = 15) is accepted and page 4 (80 − 45 = 35) is refused, which leaves
	 * mPageIndex unchanged. With 40 rows, page 3 is still accepted because the excess is exactly
	 * 20.
	 */
	public boolean setQueryIndex( int pageIndex )
	{
		if( ( QUERY_PAGE_SIZE*pageIndex ) > mMaxDbSize )
		{
			if( ( QUERY_PAGE_SIZE*pageIndex ) - mMaxDbSize > (QUERY_PAGE_SIZE) )
			{
				return false;
			}
		}
		mPageIndex = pageIndex;
		return true;
	}
	
	/**
	 * From page 2 on, the result equals how many rows the current page adds ahead of the previous
	 * page's rows. With 45 rows, page 2 gives 20 and page 3 takes the else branch, 45 − 40 = 5;
	 * with 30 rows, page 2 gives 10. Page 1 with 45 rows gives 25, and negative results are
	 * clamped to 0.
	 */
	public int getShowPostion()
	{
		int pos;
		if( QUERY_PAGE_SIZE * mPageIndex < mMaxDbSize )
		{
			if( 1 == mPageIndex )
			{
				pos = mMaxDbSize - QUERY_PAGE_SIZE * mPageIndex;
			}
			else
			{
				pos = QUERY_PAGE_SIZE * (mPageIndex-1);
			}
		}
		else
		{
			pos = mMaxDbSize - QUERY_PAGE_SIZE * (mPageIndex-1);
			if(pos <= 0)
			{
				pos = 0;
			}
		}
		return pos;
	}
	
	public void startAsyncQuery()
	{
	    User user = YunPianApplication.getApplication().getUser_2();
		// The LIMIT clause rides on the sort-order argument; in SQLite an offset with a count of
		// -1 means no upper bound, so rows run from the offset up to the newest.
		String orderConditon = "_id ASC LIMIT " + getQueryStartPos() + ", -1";
		String selection = "other_jid= ? AND myself_jid = ? AND valid  = 1";
		String[] selectArgs = new String[]
		{ 
			mPeerUserId, user.getUserId() + ""
		}; 
		// The query runs on the async handler's worker thread; token and cookie are not read in
		// onQueryComplete.
		mAsyncQueryHandler.startQuery( 0, null, ChatProvider.CONTENT_URI, mProjection, selection, selectArgs, orderConditon );
	}
	
	/**
	 * Runs the count query synchronously on the calling thread, which is why ChatDBWorker calls it
	 * from a background thread before startAsyncQuery.
	 */
	public void getMaxDbNum()
	{
	    User user = YunPianApplication.getApplication().getUser_2();
		String selection = "other_jid= ? AND myself_jid= ? AND valid = 1";
		String[] selectArgs = new String[]
		{ 
			mPeerUserId, user.getUserId() + ""
		}; 
		Cursor cursor = mCtx.getContentResolver().query( ChatProvider.CONTENT_URI, PROJECTION_MSG_NUM, selection, selectArgs, null );

		if( cursor == null )
		{
			mMaxDbSize = 0;
		}
		else
		{
			int maxNum = cursor.getCount();
			cursor.close();
			mMaxDbSize = maxNum;
		}
	}
	
	public void update( int id, ContentValues values )
	{
		// A single-row URI is formed by appending the numeric id to the provider's content URI.
		Uri messageUri = Uri.parse( ChatProvider.CONTENT_URI + "/" + id );
		mCtx.getContentResolver().update( messageUri, values, null, null );
	}
	
	/**
	 * Reads the row, parses its Msg body as an IntroMsg, and reports false once the state is 2,
	 * the value updateIntro writes.
	 */
	public boolean isAlive(int id)
	{
		Uri messageUri = Uri.parse( ChatProvider.CONTENT_URI + "/" + id );
		ChatDBInfo dbInfo = getDbInfobyUri( messageUri );
		Msg nextMsg = dbInfo.getMsg();
		String body = nextMsg.getMsg();
		IntroMsg state_msg = IntroMsg.analyseMsgBody(body);
		if(2 == state_msg.getState())
			return false;
		else
			return true;
	}
	
	/**
	 * The intro state is nested twice: the IntroMsg JSON becomes the Msg text, and the Msg JSON
	 * replaces the message column, so both layers are rewritten before the update.
	 */
	public void updateIntro(int id)
	{
		//更新介绍用的数据库信息
		Uri messageUri = Uri.parse( ChatProvider.CONTENT_URI + "/" + id );
		ChatDBInfo dbInfo = getDbInfobyUri( messageUri );
		Msg nextMsg = dbInfo.getMsg();
		String body = nextMsg.getMsg();
		IntroMsg state_msg = IntroMsg.analyseMsgBody(body);
		state_msg.setState(2);
		nextMsg.setMsg( IntroMsg.toJson(state_msg) );

		ContentValues values = new ContentValues();
		values.put( "message", Msg.toJson(nextMsg) );
			
		mCtx.getContentResolver().update( messageUri, values, null, null );
	}
	
	/**
	 * Soft delete: the row stays in the table with valid = 0, and each list and count query here
	 * excludes it.
	 */
	public void delete( int id )
	{
		ContentValues values = new ContentValues();
    	values.put("valid", 0);		
		Uri messageUri = Uri.parse( ChatProvider.CONTENT_URI + "/" + id );
		mCtx.getContentResolver().update( messageUri, values, null, null );
	}
	
	/**
	 * Reads the first row returned for the URI with the full projection; unlike the list queries,
	 * no valid or peer filter applies.
	 */
	public ChatDBInfo getDbInfobyUri( Uri messageUri )
	{
		Cursor cursor = mCtx.getContentResolver().query( messageUri, mProjection, null, null, null );
		cursor.moveToFirst();
		ChatDBInfo chatInfo = generateChatDBInfo( cursor );
		cursor.close();
		return chatInfo;
	}
	
	/**
	 * Drops change notices for rows from another conversation by comparing the row's other_jid
	 * with the current peer.
	 */
	public boolean isDbInfoValid( ChatDBInfo dbInfo )
	{
		if( dbInfo.getPeerJid().equals( mPeerUserId ) )
		{
			return true;
		}
		return false;
	}
	
	/**
	 * An id of 0 marks every unread valid message in the conversation as read; any other id
	 * updates that single row.
	 */
	public void markAsRead( int id )
	{
	    if( 0 == id )
        {
            // The bulk update is posted 150 ms later on mHandler; while it is pending, getRespond
            // returns false, so ChatDBWorker's observer skips change handling.
            mIsRespond = false;
            mHandler.postDelayed( new Runnable()
            {
                @Override
                public void run()
                {
                    String selection = "other_jid= ? AND myself_jid= ? AND valid = 1 AND read = 0";
                    User user = YunPianApplication.getApplication().getUser_2(); 
                    String[] selectArgs = new String[]
                    { 
                        mPeerUserId , user.getUserId() + ""
                    };                
                    ContentValues values = new ContentValues();
                    values.put( "read", 1 );
                    mCtx.getContentResolver().update( ChatProvider.CONTENT_URI, values,  selection, selectArgs );
                    mIsRespond = true;
                }
            }, 150);
        }
	    else
	    {
            ContentValues values = new ContentValues();
            values.put( "read", 1 );
            update( id, values );
	    }
	}
}
