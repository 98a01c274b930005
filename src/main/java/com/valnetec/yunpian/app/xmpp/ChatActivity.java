/*
 * Shows one XMPP conversation: it reads the peer's jid, name, head image URL and message count
 * from the Intent, loads the stored messages from ChatProvider through an AsyncQueryHandler into a
 * ChatAdapter, and loads older pages when the list is dragged to its top. Voice messages come from
 * RecordButton and go out through ChatMsg. For pictures, the chosen image is decoded, recompressed
 * to JPEG on a worker thread, and its path is posted back to mHandler, which sends it. Audio mode,
 * ringer mode and speakerphone state are saved in onCreate and restored on pause, back and close,
 * while the proximity sensor switches between normal and in-call mode in between. A roster
 * ContentObserver keeps the title's status icon current, and a static counter of open chats
 * decides when the shared ChatMediaPlayer is released.
 */
package com.valnetec.yunpian.app.xmpp;

import android.annotation.TargetApi;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.User;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ConfigUtil;
import com.valnetec.yunpian.app.xmpp.adapter.ChatAdapter;
import com.valnetec.yunpian.app.xmpp.chat_message.ChatMsg;
import com.valnetec.yunpian.app.contentprovider.ChatProvider;
import com.valnetec.yunpian.app.xmpp.db.RosterProvider;
import com.valnetec.yunpian.app.entity.chat.Msg;
import com.valnetec.yunpian.app.xmpp.ui.view.ChatMediaPlayer;
import com.valnetec.yunpian.app.xmpp.ui.view.RecordButton;
import com.valnetec.yunpian.app.xmpp.ui.view.RecordButton.OnFinishedRecordListener;
import com.valnetec.yunpian.app.xmpp.ui.view.RecordButton.OnStartRecordListener;
import com.valnetec.yunpian.app.xmpp.util.StatusMode;
import com.valnetec.yunpian.app.xmpp.util.Utils;
import com.valnetec.yunpian.app.xmpp.util.XMPPHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The activity is its own touch listener for the message list and the input box, its own click
 * listener for the send and face-switch buttons, and its own listener for the proximity sensor.
 */
public class ChatActivity extends ActionBarActivity implements OnTouchListener, OnClickListener, SensorEventListener{
	public static final String TAG = ChatActivity.class.getName();
	public static String USER_NAME = "user_name";
	public static String USER_JID = "user_jid";
	public static String HEAD_IMG = "HEAD_IMG";
	public static String MSG_NUM = "MSG_NUM";
	/**
	 * Result code passed to setResult when the chat is left by the back key or by the close
	 * button.
	 */
	public static final int BACK_NUM = 20;
	/**
	 * Static and shared. onCreate creates it if it is null, and onResume fetches it again. onPause
	 * releases it, and the onDestroy of the last open chat releases it and sets it to null.
	 */
	private static ChatMediaPlayer _mediaPlayer = null;
	/**
	 * Counts instances between onCreate and onDestroy, so onDestroy can tell when the last chat
	 * using the shared _mediaPlayer goes away.
	 */
	private static int sOpenChats = 0;

	/** 图片选择 */
	private ImageView btn_picture;// 选择图片按钮
	private LinearLayout ll_btn_container;//文件发送按钮容器
	private Button more_button;
	private AsyncQueryHandler mAsyncQueryHandler;//数据库查询异步任务
	private ListAdapter mListDapter;
	private Cursor mChatCursor;
	private RecordButton mRecordButton;
	private TextView mTitleNameView;
	private ProgressBar mTitleProgressBar;
	private ImageView mTitleStatusView;

	private ImageView mBtnClose;

	private EditText mChatEditText;
	private Button mSendMsgBtn;
	private ListView mMsgListView;
	private ImageButton mShowMsgTypeBtn;
	private ImageButton mFaceSwitchBtn;
	private LinearLayout mFaceRoot;// 表情布局面板
	private ViewPager mFaceViewPager;// 表情容器
	private InputMethodManager mInputMethodManager;// 软键盘管理类
	private WindowManager.LayoutParams mWindowNanagerParams;//窗口状态参数
	/** 表情面板是否显示 */
	private boolean mIsFaceShow=false;
	private String mWithJabberID=null;
	private String mWithJabberusername=null;
	private String mUserName;
	/**
	 * audioManager is fetched in onCreate before saveOldAudio fills oldAudioMode, oldRingerMode
	 * and isSpeakerPhoneOn, which restoreAudio later writes back.
	 */
	private AudioManager audioManager=null;
	private int oldAudioMode;
	private int oldRingerMode;
	private boolean isSpeakerPhoneOn;
	private SensorManager _sensorManager=null;
	/**
	 * Last distance reported by the proximity sensor, compared against the sensor's maximum range
	 * in onSensorChanged.
	 */
	private float f_proximiny;
	private Sensor mProximiny=null;
	/**
	 * True while the record button replaces the text box; mShowMsgTypeBtn flips it on each click.
	 */
	private boolean mIsVoiceMsgNow=false;
	private String pFRIENDID;
	private ArrayList<String> mCardIds;//对方持有的名片id

	/** 录制语音文件路径 */
	public static String RECORD_ROOT_PATH = Environment.getExternalStorageDirectory().getPath()+"/chat/file";
	/** 文件路径 */
	public static String FILE_ROOT_PATH = Environment.getExternalStorageDirectory().getPath()+"/chat/file";
	/**
	 * Set in initData to the USER_JID extra with "/XMPP" appended.
	 */
	private String userChatSendFile="";
	private String userChat="";
	static {
		File r=new File(FILE_ROOT_PATH);
		r.mkdirs();
		File rec=new File(RECORD_ROOT_PATH);
		rec.mkdirs();
	}

	private String headImgUrl; //对方头像url
	/**
	 * Total number of messages with this peer, taken from the MSG_NUM extra or counted by
	 * getMsgNum; paging uses it to compute query offsets.
	 */
	private int maxMsgNum;

	/**
	 * Columns for the message query, handed both to the query and to ChatAdapter so the adapter
	 * can find its columns.
	 */
	private static final String[] PROJECTION_FROM =new String[] {
	    "_id",
	    "date",
	    "from_me",
	    "other_jid",
	    "message",
	    "read",
	    "pid"
	};
	/**
	 * Used only to count rows in getMsgNum; the column values are never read.
	 */
	private static final String[] PROJECTION_MSG_NUM=new String [] {
      	"message",
      	"from_me"
	};
	private static final String[] STATUS_QUERY = new String[] {
	    "status_mode",
	    "status_message",
    };
	/**
	 * True only while the user drags or flings the list, so the setSelection done after a load
	 * does not by itself trigger the next page load.
	 */
	private boolean mBusy=false;
	/**
	 * Set when a page load starts and cleared in onQueryComplete, so scroll events that arrive
	 * while a query runs start no second query.
	 */
	private boolean isLoadData=false;
	/**
	 * Page size: each older page adds this many rows above the ones already shown.
	 */
	private static final int PAGE_SHOW_MSG_NUM = 15;
	/**
	 * Per instance, so each ChatActivity pages on its own. It starts at 1 so the chat opens on
	 * the newest page.
	 */
	private int queryTimes = 1;
	/**
	 * Built in initData from the peer's jid; sends voice, pictures and resent messages.
	 */
	private ChatMsg mChatMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: initData must run before initView, which reads mWithJabberID and
		// mUserName, and initView must run before setChatWindowAdapter, which uses mMsgListView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		setScreenLightOn();

		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();

		/** 首先从Intent中提取初始化数据->好友jid，昵称，头像等*/
		initData();
		/** UI控件初始化 */
		initView();
		/* 设定数据适配器 */
		setChatWindowAdapter();
		/* 用户状态变化监听注册 */
		getContentResolver().registerContentObserver(RosterProvider.CONTENT_URI, true, mContactObserver);

		// The audio state is saved before the sensor listener is registered in onResume, so
		// restoreAudio returns to the state from before this chat changed anything.
		audioManager= (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		saveOldAudio();
		_sensorManager=(SensorManager)getSystemService(Context.SENSOR_SERVICE);
		mProximiny=_sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Shared across chats. Only the first chat, or the first one after the last chat was
		// destroyed, builds it here.
		if (_mediaPlayer == null) {
			_mediaPlayer = ChatMediaPlayer.getInstace();
		}
		// Paired with the decrement in onDestroy.
		sOpenChats++;

	}

	/**
	 * Records the mode, ringer mode and speakerphone state in fields so restoreAudio can put them
	 * back later.
	 */
	private void saveOldAudio(){
		oldAudioMode = audioManager.getMode();
		oldRingerMode = audioManager.getRingerMode();
		isSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
	}
	/**
	 * Writes back the three values from saveOldAudio; calling it before saveOldAudio would write
	 * the fields' default values.
	 */
	private void restoreAudio(){
		audioManager.setSpeakerphoneOn(isSpeakerPhoneOn);
		audioManager.setMode(oldAudioMode);
		audioManager.setRingerMode(oldRingerMode);
	}


	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

		// Refreshes the status icon in the title on every return to the screen.
		updateContactStatus();
		// Registered on each resume and unregistered in onPause.
		_sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);

		// onPause released the player, so a fresh instance is fetched on every resume.
		_mediaPlayer = ChatMediaPlayer.getInstace();
	}

	/**
	 * 更新用户状态
	 */
	private void updateContactStatus()
	{
	    // Looks up the peer's roster row. The icon changes only when exactly one row matches; with
	    // zero or several rows it is left as it was.
	    Cursor cursor = getContentResolver().query(RosterProvider.CONTENT_URI, STATUS_QUERY, "jid = ?", new String[]{mWithJabberID}, null);
	    int MODE_IDX = cursor.getColumnIndex("status_mode");
	    if (cursor.getCount() == 1)
	    {
	        cursor.moveToFirst();
	         int status_mode = cursor.getInt(MODE_IDX);
	         // The stored status_mode is used as an ordinal into StatusMode.values(). A drawable
	         // id of -1 hides the icon instead of showing one.
	         int statusId = StatusMode.values()[status_mode].getDrawableId();
	         if (statusId != -1)
             {
                 mTitleStatusView.setImageResource(statusId);
                 mTitleStatusView.setVisibility(View.VISIBLE);
             } else {
                 mTitleStatusView.setVisibility(View.GONE);
             }
	    }
	    cursor.close();
	}

	/**
	 * Registered in onCreate for RosterProvider.CONTENT_URI and its descendants, and unregistered
	 * in onDestroy.
	 */
	private ContentObserver mContactObserver = new ContactObserver();

	/**
	 * 用户状态变化监听类，响应用户状态改变信息
	 */
    private class ContactObserver extends ContentObserver
    {
        public ContactObserver()
        {
            // The Handler is created on the thread that builds the activity, the main thread, so
            // onChange runs there and may touch views.
            super(new Handler());
        }

        @Override // ContentObserver
        public void onChange(boolean selfChange)
        {
            updateContactStatus();
        }
    }

	/**
	 * A reading at or beyond the sensor's maximum range counts as far: normal mode and full
	 * voice-call volume. A nearer reading switches to in-call mode and sets voice-call volume to a
	 * third of its maximum with integer division. Repeated near readings keep that same value.
	 */
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		// values[0] is the distance reading for a proximity sensor.
		f_proximiny = sensorEvent.values[0];
		if(f_proximiny >= mProximiny.getMaximumRange())
		{
			    audioManager.setMode(AudioManager.MODE_NORMAL);
		        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),0);
		}
		else
		{
			audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)/3, 0);
		}
	}

	/**
	 * Stores the current voice-call volume in currVolume so closeSpeaker can bring it back. It
	 * turns on speakerphone and maximum voice-call volume only when speakerphone is off, and logs
	 * any exception instead of throwing it.
	 */
	private void openSpeaker(){
		try {
			currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			Log.d(TAG, "currVolume:"+currVolume);
            if(audioManager.isSpeakerphoneOn() != true)
            {
              audioManager.setSpeakerphoneOn(true);
              audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Written only by openSpeaker, which closeSpeaker relies on for the volume it restores.
	 */
	private int currVolume;
	/**
	 * Acts only when speakerphone is on: it turns speakerphone off, switches to in-call mode and
	 * restores the volume saved by openSpeaker.
	 */
	public void closeSpeaker() {
	  try {
	      if(audioManager.isSpeakerphoneOn()){
	    	audioManager.setSpeakerphoneOn(false);
	    	audioManager.setMode(AudioManager.MODE_IN_CALL);
	    	audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currVolume, 0);
	      }
	  } catch (Exception e) {
	    e.printStackTrace();
      }     
	}	
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

	/**
	 * Stops whatever the shared player is playing; the record button calls it before a new
	 * recording starts.
	 */
	private void stopVoiceX() {
		_mediaPlayer.stopVoice();
	}

	/**
	 * The direction and target view are set before playVoice so the player animates the right list
	 * row.
	 */
	private void playVoiceX(String voicePath, ImageView voiceView, boolean isOutGoing) {
		_mediaPlayer.setVoiceDir(isOutGoing);
		_mediaPlayer.setVoiceView(voiceView);
		_mediaPlayer.playVoice(voicePath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(this.hasWindowFocus()){
		}
		// Paired with the registration in onCreate.
		getContentResolver().unregisterContentObserver(mContactObserver);
		// clearCeach is also called in initData, in onBackPressed and by the close button.
		Utils my=Utils.getInstance();
		my.clearCeach();
		_sensorManager.unregisterListener(this);
		// Once no chat is left, releases the shared player and sets it to null so the next
		// onCreate builds it again. Also resets paging.
		if (--sOpenChats == 0) {
			_mediaPlayer.release();
			_mediaPlayer = null;
		}
		queryTimes = 1; // 重置分页查询次数
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 根据jid,获取对方头像url
	 * @param jid
	 * @return
	 */
	private String getHeadImgUrl(String jid){
		// The jid must contain '@'. The text before it, such as "123" from "123@host", is the
		// owner id looked up in Card.
		int end = jid.indexOf("@");
		String user = jid.substring(0, end);
		String headImgUrl = Card.get_card_img_url_by_owner(user);
		return headImgUrl;
	}

	/**
	 * 获取对方持有的名片id
	 * @param jid
	 * @return
	 */
	private ArrayList<String> getCardIds(String jid){
		// Takes the part of the jid before '@', as getHeadImgUrl does, and returns the ids of the
		// cards that owner holds.
		int end = jid.indexOf("@");
		String user = jid.substring(0, end);
		ArrayList<String> cardIds = Card.getHoldCardIds(user);
		return cardIds;
	}

	/**
	 * 获取对话记录条数
	 * @param JID
	 * @return
	 */
	private int getMsgNum(String JID){
		// Counts the rows stored for this peer under the logged-in account; a null cursor counts
		// as 0.
		int msgNum = 0;

		User myself = YunPianApplication.getApplication().getUser_2();
		// The logged-in user's XMPP id, built from their numeric user id; every message query
		// filters on it as myself_jid.
		String account = ConfigUtil.getXmppUserId(myself.getUserId() + "");

		String selection = "other_jid = ? AND myself_jid = ?";
    	Cursor c = getContentResolver().query(ChatProvider.CONTENT_URI, PROJECTION_MSG_NUM,
                selection,
                new String[] { JID, account },
                null);
    	if(c==null){
    	    msgNum=0;
    	}else{
        	msgNum = c.getCount();
            c.close();
    	}
    	return msgNum;
    }

	/**
	 * 从Intent中接收初始化数据,如聊天好友jid,好友昵称等
	 */
	private void initData() {
		// The Intent's data string is the peer jid, lowercased. Its user part must parse as an
		// int, since ChatMsg is built from that number.
		mWithJabberID=getIntent().getDataString().toLowerCase();
		mChatMsg=new ChatMsg(this, Integer.parseInt(XMPPHelper.splitJidAndServer(mWithJabberID)));
		mWithJabberusername=XMPPHelper.splitJidAndServer(getIntent().getStringExtra(USER_NAME));
		mUserName=getIntent().getStringExtra(USER_NAME);
		userChat=getIntent().getStringExtra(USER_JID);
		userChatSendFile=userChat+"/XMPP";

		pFRIENDID=getIntent().getStringExtra(USER_JID);
		headImgUrl=getIntent().getStringExtra(HEAD_IMG);
		// The MSG_NUM extra defaults to 0, and 0 makes the code count the rows in the database, so
		// a caller may leave it out.
		maxMsgNum = getIntent().getIntExtra(MSG_NUM, 0);
		// The head image URL is looked up from the jid only when the caller did not pass HEAD_IMG.
		if(headImgUrl==null){
			headImgUrl=getHeadImgUrl(mWithJabberID);
		}
		Log.d(TAG, "headImgUrl:"+headImgUrl);
		if(maxMsgNum == 0){
			maxMsgNum = getMsgNum(mWithJabberID);
		}

		Utils my=Utils.getInstance();
		my.clearCeach();

		// Loaded once; ChatAdapter receives this list when each page is built.
		if(mCardIds==null){
			mCardIds=getCardIds(mWithJabberID);
		}
	}

	/**
	 * Gives the row offset for the query's LIMIT so the most recent queryTimes pages are loaded.
	 * With maxMsgNum 40: queryTimes 1 gives 25, the last 15 rows; queryTimes 2 gives 10;
	 * queryTimes 3 gives 45, which is not below 40, so the offset is 0 and every row loads.
	 */
	private int getQueryStartPos(){
		int currNum = queryTimes*PAGE_SHOW_MSG_NUM;
		if(currNum<maxMsgNum){
			return maxMsgNum - currNum;
		}else{
			return 0;
		}
	}

	/**
	 * List position to select after a reload. The new page is added above the rows already shown,
	 * so this points at the first row that was on screen before. With maxMsgNum 40: queryTimes 2
	 * gives 15, and queryTimes 3 gives 40-30 = 10.
	 */
	private int getShowPostion(){
		int postion = 0;
		// This branch is taken while older rows still lie beyond the loaded pages.
		if(queryTimes*PAGE_SHOW_MSG_NUM<maxMsgNum){
			postion = PAGE_SHOW_MSG_NUM;
		}else{
			postion=maxMsgNum-(queryTimes-1)*PAGE_SHOW_MSG_NUM;
			if(postion<=0){
				postion=0;
			}
		}
		return postion;
	}

	/**
	 * COMPRESS_OVER is the message code posted by saveImageFile, and COMPRESS_FILE_NAME is the
	 * Bundle key under which it puts the new image path.
	 */
	private final int COMPRESS_OVER=101;
	private String COMPRESS_FILE_NAME="compress_file_name";

	//此Handler只处理发送图片
	private Handler mHandler = new Handler() {
		// The Handler belongs to the main thread's looper, so the picture is sent on the main
		// thread after the worker thread has written the file.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPRESS_OVER:
					Bundle bundle= msg.getData();
					String filePath=bundle.getString(COMPRESS_FILE_NAME);
					Log.d(TAG, "handleMessage filePath:"+filePath);
					// A false return from sendPicture is reported as a service-not-connected
					// toast.
					boolean bRet=mChatMsg.sendPicture(filePath);
					if(!bRet){
						CommonUtil.showToast(R.string.service_not_connect, Toast.LENGTH_LONG);
					}

				break;
			}
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.d(TAG, "onScroll "+scrollState);
			// Idle clears mBusy; both dragging and flinging set it.
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				mBusy=false;
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				mBusy=true;
				break;
			case SCROLL_STATE_FLING:
				mBusy=true;
				break;
			}
		}

		// Increments queryTimes while the pages loaded so far hold no more than maxMsgNum rows.
		// With maxMsgNum 40 it goes 1 to 2 (15 ≤ 40) and 2 to 3 (30 ≤ 40), then at 3 it returns
		// false because 45 > 40.
		private boolean incQueryTimes(){
			if(queryTimes*PAGE_SHOW_MSG_NUM > maxMsgNum) {
				return false;
			}else{
				queryTimes++;
				return true;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			Log.d(TAG, "onScroll firstVisibleItem:"+firstVisibleItem
					+"; visibleItemCount:"+visibleItemCount+"; totalItemCount:"+totalItemCount
					+"; mBusy:" + mBusy);
			// A load starts only when the top row shows, the user is scrolling, the list has rows
			// and no load is running. When incQueryTimes returns false, isLoadData stays true, so
			// later scrolls to the top start no more queries.
			if((firstVisibleItem == 0)&&(mBusy == true) && visibleItemCount>0 && totalItemCount>0 && !isLoadData){
			isLoadData=true;
			    if(incQueryTimes()){
			    	mTitleProgressBar.setVisibility(View.VISIBLE);
				    startChatAdapterQuery();
			    }
			}
		}
	};

	/**
	 * 设置聊天对话适配器,并开启异步数据库查询
	 */
	private void setChatWindowAdapter() {
	    // The scroll listener is set before the first query so paging works as soon as rows
	    // appear.
	    mMsgListView.setOnScrollListener(mOnScrollListener);
		User myself = YunPianApplication.getApplication().getUser_2();
		String account = ConfigUtil.getXmppUserId(myself.getUserId() + "");

		// SQLite reads "LIMIT offset, -1" as skipping offset rows with no upper bound. With
		// maxMsgNum 40 the first load skips 25 rows and shows the newest 15.
		String orderCondition = "_id ASC LIMIT "+getQueryStartPos() +", -1";
		String selection = "other_jid = ? AND myself_jid = ?  AND valid = valid";

		// One handler serves both the first load and the paging loads from startChatAdapterQuery.
		// onQueryComplete runs on the main thread that created it.
		mAsyncQueryHandler = new AsyncQueryHandler(getContentResolver()){
			//查询完毕回调
			protected void onQueryComplete(int token, Object cookie,Cursor cursor) {
				// Every finished query builds a new ChatAdapter around the new cursor; resend and
				// voice-play callbacks are routed back into this activity.
				mListDapter = new ChatAdapter(ChatActivity.this, cursor,
								PROJECTION_FROM, headImgUrl,
								new ChatAdapter.ResendNotAckMsg(){
									@Override
									public void sendNotAckedMsg(int id, final String toJID, final Msg chatMsg, final String packetID) {
											mChatMsg.sendFailMsg(id, toJID, chatMsg,packetID);
									}
								},
								new ChatAdapter.PlayVoiceListner() {
									@Override
									public void playVoice(final String path,final ImageView voicePlayView, final boolean isOutGoing) {
											playVoiceX(path, voicePlayView, isOutGoing);
									}
								},mCardIds,mUserName);
				mMsgListView.setAdapter(mListDapter);
				// The old cursor is closed only after the list has switched to the new adapter, so
				// no adapter still reading it is attached.
				if (mChatCursor != null && mChatCursor != cursor) {
					mChatCursor.close();
				}
				mChatCursor = cursor;
				// Keeps the row the user was looking at in place after the older page is added
				// above it.
				mMsgListView.setSelection(getShowPostion());
				isLoadData=false;
				//do not use activity.runOnUiThread(Runnable) here, the outer thread is also UI thread!!
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// Hides the spinner one second after each load completes.
						mTitleProgressBar.setVisibility(View.GONE);
					}
				}, 1000);
			}
		};
		String[] selectionParas = { mWithJabberID, account };
		// Token 0 and a null cookie are passed; onQueryComplete does not read either one.
		mAsyncQueryHandler.startQuery(0, null, ChatProvider.CONTENT_URI,PROJECTION_FROM, selection, selectionParas,orderCondition);
	}

	/**
	 * Repeats the query with the offset from the updated queryTimes; the result replaces the
	 * adapter through the same onQueryComplete.
	 */
	private void startChatAdapterQuery(){
		User myself = YunPianApplication.getApplication().getUser_2();
		String account = ConfigUtil.getXmppUserId(myself.getUserId() + "");

		String orderCondition = "_id ASC LIMIT "+getQueryStartPos() +", -1";
		String selection = "other_jid = ? AND myself_jid = ?";

		String[] selectionParas = { mWithJabberID, account };
		mAsyncQueryHandler.startQuery(0, null, ChatProvider.CONTENT_URI,PROJECTION_FROM, selection, selectionParas,orderCondition);
	}

	/**
	 * 功能:初始化聊天对话Layout中的UI控件,同时设置各控件事件监听<br>
	 * 细节:
	 *  A.表情切换按钮> 在表情面板与软键盘之间切换,图标根据当前所处状态改变<br>
	 *  B.输入框> 按键监听用于在返回键时隐藏表情面板,
	 *  同时输入框设有文本监听,用于捕获其中文本域的变化以此控制:
	 *  (1). 文本域为空,发送按钮不可用<br>
	 *  (2). 文本域不为空,更多按钮转变为发送按钮<br>
	 *  C.消息内容容器> 主要用于捕获用户触碰消息列表容器的动作,隐藏软键盘与表情面板<br>
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initView() {
     	// mInputMethodManager is set first because the listeners below and the final hide call use
     	// it.
     	mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
     	mWindowNanagerParams = this.getWindow().getAttributes();
    	more_button = (Button) findViewById(R.id.more_button);
    	// Toggles the attachment button row and also closes the face panel, so the two never stay
    	// open together.
    	more_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏软键盘
	        	mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
				if (ll_btn_container.getVisibility() == LinearLayout.GONE) {
					ll_btn_container.setVisibility(LinearLayout.VISIBLE);
				} else {
					ll_btn_container.setVisibility(LinearLayout.GONE);
				}
				if(mIsFaceShow){
					mFaceRoot.setVisibility(View.GONE);
					mFaceSwitchBtn.setImageResource(R.drawable.qzone_edit_face_drawable);
					mIsFaceShow=false;
				}
			}
		});

    	// Looked up after the more_button listener is attached; that is enough because the
    	// listener reads the field only when clicked.
    	ll_btn_container = (LinearLayout) findViewById(R.id.ll_btn_container);
		btn_picture = (ImageView) findViewById(R.id.btn_picture);
		btn_picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPicFromLocal();
			}
		});

		mBtnClose = (ImageView) findViewById(R.id.ivClose);
		// Does the same as onBackPressed: clears the cache, sets BACK_NUM, restores audio and
		// finishes.
		mBtnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils me=Utils.getInstance();
				me.clearCeach();
				setResult(BACK_NUM);
				ChatActivity.this.restoreAudio();
				finish();
			}
		});
		
		mRecordButton =(RecordButton) this.findViewById(R.id.recordvoicebtn);
		mMsgListView = (ListView) findViewById(R.id.lv_msg);
		mMsgListView.setOnTouchListener(this);



		// 文本发送按钮
		mSendMsgBtn = (Button) findViewById(R.id.send);
		// 表情切换按钮
		mFaceSwitchBtn = (ImageButton) findViewById(R.id.face_switch_btn);
		mChatEditText = (EditText) findViewById(R.id.input_edit);
		// 表情面板布局
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		// 表情的ViewPager
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		
		// 输入框点击监听器
		mChatEditText.setOnTouchListener(this);

		mTitleNameView = (TextView) this.findViewById(R.id.ivTitleName);
		mTitleStatusView = (ImageView) this.findViewById(R.id.ivTitleStatus);
		mTitleProgressBar = (ProgressBar) this.findViewById(R.id.ivTitleProgress);

		mChatEditText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key is consumed only when the soft input mode is "visible" or the face
				// panel is showing; it hides the panel, and every other key passes through.
				if (keyCode == KeyEvent.KEYCODE_BACK && (mWindowNanagerParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE || mIsFaceShow)) {
					mFaceRoot.setVisibility(View.GONE);
					mIsFaceShow=false;
					return true;
				}
				return false;
			}
		});
		mChatEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			// Each edit first resets to the "more" button with send disabled, then
			// afterTextChanged shows an enabled send button if the box is not empty.
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				more_button.setVisibility(View.VISIBLE);
				mSendMsgBtn.setVisibility(View.GONE);
				mSendMsgBtn.setEnabled(false);
			}

			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					more_button.setVisibility(View.GONE);
					mSendMsgBtn.setVisibility(View.VISIBLE);
					mSendMsgBtn.setEnabled(true);
				} else {
					mSendMsgBtn.setEnabled(false);
				}
			}
		});


		mFaceSwitchBtn.setOnClickListener(this);
		mSendMsgBtn.setOnClickListener(this);

		// 隐藏软键盘
		mInputMethodManager.hideSoftInputFromWindow(
				mChatEditText.getWindowToken(), 0);

		// The record button is told which peer jid its recordings are for.
		mRecordButton.setToJID(mWithJabberID);
		// Any exception while wiring the record and message-type buttons is caught here and shown
		// as a short toast, so initView still finishes and sets the title.
		try{
			mRecordButton.setOnStartRecordListener(new OnStartRecordListener(){

				@Override
				public void onStartRecord() {
					ChatActivity.this.stopVoiceX();
				}
			});
			mRecordButton.setOnFinishedRecordListener(new OnFinishedRecordListener(){

				@Override
				public void onFinishedRecord(String audioPath, int time) {
			          ChatActivity.this.finishRecord(audioPath, time);
				}
			});
            
		mShowMsgTypeBtn = (ImageButton) findViewById(R.id.ic_show_msg_type);
		mShowMsgTypeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				boolean bNewVer=true;
				// API 16 added setBackground; older devices use setBackgroundDrawable.
				if(android.os.Build.VERSION.SDK_INT < 16){
					bNewVer=false;
				}
				if(ChatActivity.this.mIsVoiceMsgNow){
					ChatActivity.this.mIsVoiceMsgNow = false;
					if(bNewVer){
						mShowMsgTypeBtn.setBackground(ChatActivity.this.getResources().getDrawable(R.drawable.chatting_setmode_voice_btn_normal));
					}else{
						mShowMsgTypeBtn.setBackgroundDrawable(ChatActivity.this.getResources().getDrawable(R.drawable.chatting_setmode_voice_btn_normal));
					}
					mRecordButton.setVisibility(View.GONE);
					mChatEditText.setVisibility(View.VISIBLE);
					mFaceSwitchBtn.setVisibility(View.VISIBLE);
				}else{
					ChatActivity.this.mIsVoiceMsgNow = true;
					Log.d(TAG, "mShowMsgTypeBtn: aio_keyboard_nor");
					if(bNewVer){
						mShowMsgTypeBtn.setBackground(ChatActivity.this.getResources().getDrawable(R.drawable.skin_aio_keyboard_nor));
					}else{
						mShowMsgTypeBtn.setBackgroundDrawable(ChatActivity.this.getResources().getDrawable(R.drawable.skin_aio_keyboard_nor));
					}
					mRecordButton.setVisibility(View.VISIBLE);
					mChatEditText.setVisibility(View.GONE);
					mFaceSwitchBtn.setVisibility(View.GONE);
					// Asks for the recording permission each time voice mode is entered.
					mRecordButton.recordPermission();
				}

				// In either mode the attachment row and face panel are closed and the keyboard is
				// hidden.
				if(ll_btn_container.getVisibility() != LinearLayout.GONE){
					ll_btn_container.setVisibility(LinearLayout.GONE);
				}

				if(mIsFaceShow){
					mFaceRoot.setVisibility(View.GONE);
					mFaceSwitchBtn.setImageResource(R.drawable.qzone_edit_face_drawable);
					mIsFaceShow=false;
				}
	            mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);

			}
		});
		}catch(Exception e){
			Toast.makeText(this, "没有内存卡,请安装内存卡！", Toast.LENGTH_SHORT).show();
		}

		Log.d(TAG, "mUserName:"+mUserName);
		mTitleNameView.setText(mUserName);

	}


	/**
	 * A null audioPath means the recording failed and shows a failure toast; a false return from
	 * sendVoice shows the service-not-connected toast. Exceptions from sending are logged only.
	 */
	private void finishRecord(String audioPath, int time){
		if(audioPath!=null){
			try {
				boolean bRet = mChatMsg.sendVoice(audioPath, time, null);
				if(!bRet){
					CommonUtil.showToast(R.string.service_not_connect, Toast.LENGTH_LONG);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 监听类,所有控件控制事件均由此引导分发
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:// 文本信息发送
			sendMessageIfNotNull();
			mBtnClose.setVisibility(View.VISIBLE);
			break;
		case R.id.face_switch_btn:// 表情按钮
			if (!mIsFaceShow)// 表情面板未显示时
			{
				mInputMethodManager.hideSoftInputFromWindow(
						mChatEditText.getWindowToken(), 0);// 隐藏软键盘
				try {
					// Blocks the main thread for 80 ms between hiding the keyboard and showing the
					// face panel.
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mFaceRoot.setVisibility(View.VISIBLE);
				mFaceSwitchBtn.setImageResource(R.drawable.aio_keyboard);
				mIsFaceShow = true;
			} else // 表情面板显示时
			{
				mFaceRoot.setVisibility(View.GONE);
				mInputMethodManager.showSoftInput(mChatEditText, 0);
				mFaceSwitchBtn.setImageResource(R.drawable.qzone_edit_face_drawable);
				mIsFaceShow = false;
			}

			// Whichever way the panel was toggled, the attachment row is closed.
			ll_btn_container.setVisibility(LinearLayout.GONE);
			break;
		}
	}

	private void sendMessageIfNotNull() {
		if (mChatEditText.getText().length() > 0) {
		}
	}

	/**
	 * 输入框、消息列表监听
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the list and the edit box still handle the touch themselves,
		// scrolling or placing the cursor.
		switch (v.getId()) {
		case R.id.lv_msg:// 消息列表
			// 触摸消息列表事件：用于隐藏键盘功能
			mInputMethodManager.hideSoftInputFromWindow(
					mChatEditText.getWindowToken(), 0);
			// 隐藏表情
			mFaceSwitchBtn.setImageResource(R.drawable.qzone_edit_face_drawable);
			mFaceRoot.setVisibility(View.GONE);
			mIsFaceShow=false;
			break;
		case R.id.input_edit:// 输入框
			// 对用户触摸输入框事件做出响应
			mInputMethodManager.showSoftInput(mChatEditText,
					0);// 显示软键盘
			mFaceSwitchBtn.setImageResource(R.drawable.qzone_edit_face_drawable);
			// 隐藏表情面板、重置表情切换按钮
			mFaceRoot.setVisibility(View.GONE);
			mIsFaceShow=false;
			ll_btn_container.setVisibility(LinearLayout.GONE);
			break;
		}

		return false;
	}




	/** 打开相册 */
	public void selectPicFromLocal() {
		Intent intent;
		// Below API 19 any image content is requested with GET_CONTENT; from API 19 the gallery
		// picker on MediaStore is used.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	public static final  int REQUEST_CODE_LOCAL = 19;  //照片选择


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the request code is checked. A null Intent or a null Uri sends nothing.
		if (requestCode == REQUEST_CODE_LOCAL) { //本地相册返回
			if (data != null) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					sendPicByUri(selectedImage);
				}
			}
		}
	}


	/** 根据图库图片uri发送图片 */
	private void sendPicByUri(Uri selectedImage) {
		// The file path is read from the "_data" column of the picked image. Both null and the
		// literal text "null" count as not found.
		Cursor cursor = getContentResolver().query(selectedImage, null, null,
				null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex("_data");
		String picturePath = cursor.getString(columnIndex); // 获取绝对路径
		System.out.println(picturePath + "ddd");
		cursor.close();

		if (picturePath == null || picturePath.equals("null")) {
			Toast toast = Toast.makeText(this, "找不到图片",Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		sendPicture(picturePath);

	}

	/** 发送图片 */
	private void sendPicture(String filePath) {
		// getDiskBitmap returns null when the file is missing or cannot be decoded, and that null
		// goes on to saveImageFile.
		Bitmap bitmap = getDiskBitmap(filePath);
		saveImageFile(bitmap, filePath);

	}

	/**
	 * 功能:生成新文件路径<br>
	 * 细节:A.文件名沿用原文件名(去掉后缀);B.后缀名为JPEG;C.位于FILE_ROOT_PATH目录下<br>
	 * @param filePath
	 * @return
	 */
	private String newImagePath(String filePath) {
		// Keeps the file name up to its first dot, adds ".JPEG" and places it in FILE_ROOT_PATH.
		// "/sdcard/DCIM/a.b.jpg" becomes FILE_ROOT_PATH + "/a.JPEG". The file name must contain a
		// dot.
		String[] pathStrings = filePath.split("/");
		String fileName = null;
		if (pathStrings.length > 0) {
			fileName = pathStrings[pathStrings.length - 1];
		}
		if (fileName == null) {
			return null;
		}
		int index = fileName.indexOf(".");
        String name = fileName.substring(0, index);

		Log.d(TAG, "image name:"+name);

		name = name + ".JPEG";
		return FILE_ROOT_PATH+"/"+name;
	}

	/**
	 * 功能:从磁盘中读取Bitmap<br>
	 * @param pathString
	 * @return
	 */
	private Bitmap getDiskBitmap(String pathString) {
		Bitmap bitmap = null;
		try {
			File file = new File(pathString);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(pathString);
			}

		} catch (Exception e) {

		}
		return bitmap;
	}

	/**
	 * 功能:在后台线程中压缩Bitmap并保存为JPEG文件,完成后通知mHandler发送图片<br>
	 * @param bitmap
	 * @param filePath
	 */
	private void saveImageFile(final Bitmap bitmap, final String filePath) {
		new Thread(new Runnable() {
			public void run() {
				// Runs off the main thread, so building the path, compressing and writing the file
				// do not block the UI.
				String imagePath = newImagePath(filePath);
				if(imagePath==null){
					Log.d(TAG, "saveImageFile: imagePath is null. filePath:"+filePath);
					return;
				}
				// A null result from comp skips the write, and then nothing is sent.
				Bitmap pic = Utils.getInstance().comp(bitmap);
				if (pic != null) {
					File file = new File(imagePath);
					FileOutputStream ostream = null;
					try {
						ostream = new FileOutputStream(file);
						// Quality 100 keeps the most detail that JPEG allows.
						pic.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
						ostream.close();

						Message sendMsg=new Message();
						sendMsg.what=COMPRESS_OVER;
						Bundle bundle = new Bundle();
						bundle.putString(COMPRESS_FILE_NAME, imagePath);
						sendMsg.setData(bundle);
						// Posted only after the stream is closed, so mHandler always sends a file
						// that is fully written.
						mHandler.sendMessage(sendMsg);
						Log.d(TAG, "saveImage2File:file is OK."+imagePath);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs after the close inside the try as well; a second close error is
						// ignored.
						if (ostream != null) {
							try {
								ostream.close();
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}).start();
	}


	@Override
	public void onBackPressed() {
		// Back ends the chat as the close button does: it clears the cache, returns BACK_NUM and
		// restores the saved audio state.
		setResult(BACK_NUM);
		Utils me=Utils.getInstance();
		me.clearCeach();
		restoreAudio();
		finish();

	}

    /**
     * 设置聊天时屏幕常亮
     */

    private void setScreenLightOn()
    {
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		// The sensor listener is removed before restoreAudio, so no sensor event can change the
		// mode again after it is restored; onResume registers it again and fetches a new player.
		_sensorManager.unregisterListener(this);
		restoreAudio();
		_mediaPlayer.release();
	}

}
