/*
 * Voice input bar, built once by inflateView. A record button stops chat playback when recording
 * starts and passes the finished recording's path and duration to the ChatMsg set by setChatMsg.
 * The more button fills the expand area with an others panel kept in mExView, whose clicks return
 * through onChange to open the image picker or the camera. The switch button clears the panel and
 * tells mSwitchListener to swap bars. generateContent, send and cancel are empty because sending
 * happens when a recording finishes.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.layout.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.say_say.details_page.chat.ChatDetailsActivity;
import com.valnetec.yunpian.app.say_say.details_page.chat.layout.expand.AbstrExView;
import com.valnetec.yunpian.app.say_say.details_page.chat.layout.expand.ExOthersProc;
import com.valnetec.yunpian.app.say_say.details_page.chat.layout.expand.ExOthersView;
import com.valnetec.yunpian.app.share.uikit.CameraUtil;
import com.valnetec.yunpian.app.util.storage.Storage;
import com.valnetec.yunpian.app.xmpp.chat_message.ChatMsg;
import com.valnetec.yunpian.app.xmpp.ui.view.ChatMediaPlayer;
import com.valnetec.yunpian.app.xmpp.ui.view.RecordButton;

/**
 * 语音输入模块：录音发送语音，并通过扩展区域选择图片或拍照
 */
public class VoiceInput extends AbstrInputLayout implements ExClickListener {
	
	private String TAG = VoiceInput.class.getName();
	
	private RelativeLayout mRLExpandArea;// 扩展区域的父视图

	/**
	 * Shared player fetched once in the constructor and stopped whenever a recording starts.
	 */
	private ChatMediaPlayer mChatMediaPlayer = null;
	private RecordButton mRecordVoice;
	
	private ImageButton mIBSwitchText;
	
	private Button mBMore;

	private View mLayoutView = null;
	private ChatMsg mChatMsg;

	private AbstrExView mExView;
	
	public VoiceInput(Context c, ExClickListener listener) {
		super(c, listener);
		
		this.mChatMediaPlayer = ChatMediaPlayer.getInstace();
	}

	@Override
	public View inflateView() {
		// Caches the layout so the record and button listeners are attached only once.
		if (mLayoutView == null) {
			RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.input_voice_layout, null);
			
			initView(layout);
			
			mLayoutView = layout;
		}
		
		return mLayoutView;
	}
	
	private void initView(RelativeLayout layout){
		mRLExpandArea = (RelativeLayout) layout.findViewById(R.id.rl_expand_area);
		
		mIBSwitchText = (ImageButton) layout.findViewById(R.id.ib_switch_text);
		mIBSwitchText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// No keyboard to hide here; the panel is cleared before the bars swap.
				mRLExpandArea.removeAllViews();
				
				mSwitchListener.onChange();
			}
		});
		
		mBMore = (Button) layout.findViewById(R.id.b_more);
		mBMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mRLExpandArea.removeAllViews();

				// A fresh panel per click, with this bar as listener so picker and camera clicks
				// reach onChange.
				mExView = new ExOthersView(mCtx, mInflater, mRLExpandArea, VoiceInput.this);

				View othersview = mExView.inflateView();
				
				mRLExpandArea.addView(othersview);
			}
		});
		
		mRecordVoice = (RecordButton) layout.findViewById(R.id.rb_voice);
		mRecordVoice.setOnStartRecordListener(new RecordButton.OnStartRecordListener() {
			@Override
			public void onStartRecord() {
				//开始录音时停止语音播放
				mChatMediaPlayer.stopVoice();
				Log.d(TAG, "onStartRecord begin");
			}
		});
		
		mRecordVoice.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			@Override
			public void onFinishedRecord(String audioPath, int time) {
				Log.d(TAG, "onFinishedRecord audioPath:" + audioPath
						+ "; time:" + time);
				// 发送语音文件
				if (audioPath != null) {
					// A null path means nothing is sent. Failures from sendVoice are caught,
					// logged and shown to the user, so they do not propagate into the record button.
					try {
						mChatMsg.sendVoice(audioPath,
								time, null);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mCtx, "语音发送失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	@Override
	public int getLayoutId() {
		// The voice bar reports 1 and the text bar 0.
		return 1;
	}

	@Override
	public void setChatMsg(ChatMsg chatMsg) {
		this.mChatMsg = chatMsg;
	}
	
	@Override
	public void generateContent() {
	}

	@Override
	public void send() {
	}

	@Override
	public void cancel() {
	}

	@Override
	public void onChange() {

		// mExView is only set by the more button, and only type 1 panels are handled: index 1
		// opens the picker, 2 starts the camera, and anything else is ignored.
		int clickId =mExView.getViewIndex();  //此处获取到的为该视图的索引
		int exType = mExView.getViewType();
		
		if (1 == exType) {// 其他扩展区域
			if (1 == clickId) {// 选择图片
				selectPicFromLocal();
			} else if (2 == clickId) {// 拍照
				
				Storage storage = new Storage();
				CameraUtil.takePhoto((Activity) mCtx,
						storage.filePath() + "/", storage.photoName(),
						ExOthersProc.TAKEN_PHOTO_CODE);
			} 
			
		}
	}

	private void selectPicFromLocal() {
		Intent intent;
		// Same picker choice as the text bar: GET_CONTENT for images below API 19, the MediaStore
		// picker from 19 on.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}

		// The picker starts only when the context is an Activity; otherwise the click does
		// nothing.
		if (mCtx instanceof Activity) {
			Activity activity = (Activity) mCtx;
			activity.startActivityForResult(intent, ChatDetailsActivity.REQUEST_CODE_LOCAL);
		}
	}
}
