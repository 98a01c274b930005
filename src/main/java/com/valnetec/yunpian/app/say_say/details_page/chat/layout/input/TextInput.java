/*
 * Text input bar for a chat screen, built once by inflateView, which wires every button and the
 * text field. The send button copies the field text into mContent through generateContent, then
 * send passes it to the ChatMsg given by setChatMsg. The face and more buttons fill one shared
 * expand area with an emotion or others panel kept in mExView. That panel calls back onChange,
 * which reads the panel's type and clicked index to insert or delete an emotion, open the image
 * picker, or start the camera. saveTemp and restore keep a draft in the application's user object.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.layout.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.say_say.details_page.chat.ChatDetailsActivity;
import com.valnetec.yunpian.app.say_say.details_page.chat.layout.expand.AbstrExView;
import com.valnetec.yunpian.app.say_say.details_page.chat.layout.expand.ExEmotionView;
import com.valnetec.yunpian.app.say_say.details_page.chat.layout.expand.ExOthersProc;
import com.valnetec.yunpian.app.say_say.details_page.chat.layout.expand.ExOthersView;
import com.valnetec.yunpian.app.share.uikit.CameraUtil;
import com.valnetec.yunpian.app.util.storage.Storage;
import com.valnetec.yunpian.app.xmpp.chat_message.ChatMsg;
import com.valnetec.yunpian.app.util.XmppApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 文本输入模块：处理文本输入，并通过扩展区域添加表情、选择图片或拍照
 */
public class TextInput extends AbstrInputLayout implements ExClickListener {

	/**
	 * Created on the constructing thread; it posts keyboard requests so they run after the current
	 * touch or layout pass instead of inside it.
	 */
	private Handler mHandler = new Handler();// 开启一个handler

	private InputMethodManager mInputMethodManager;// 软键盘管理控制器

	private ImageButton mIBSwitchVoice;// 切换声音
	private ImageButton mIBSelectFace;// 设置表情的按钮
	private EditText mETInputText;// 输入的文本的控制

	private RelativeLayout mRLExpandArea;// 扩展区域的父视图

	private Button mBSend;
	private Button mBMore;

	private Activity mChatActivity = null;

	private View mLayoutView = null;
	/**
	 * Null until setChatMsg is called, and send dereferences it, so it must be set before the send
	 * button is used.
	 */
	private ChatMsg mChatMsg;
	// 文本输入的内容进行控制
	private String mContent;

	/**
	 * Holds the last panel opened by the face or more button; onChange reads it, so onChange
	 * depends on one of those buttons having run first.
	 */
	private AbstrExView mExView;

	public TextInput(Context c, ExClickListener listener) {
		super(c, listener);

		// Must run before any emotion is added, because addEmotionContent indexes mFaceMapKeys by
		// position.
		initFaceMap();

		// mChatActivity stays null when the context is not an Activity.
		initActivityInfo();
	}

	private void initView(RelativeLayout layout) {
		// 软键盘管理对象
		mInputMethodManager = (InputMethodManager) mCtx
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		//扩展区域父视图
		mRLExpandArea = (RelativeLayout) layout.findViewById(R.id.rl_expand_area);
		
		mIBSwitchVoice = (ImageButton) layout.findViewById(R.id.ib_switch_voice);
		
		mIBSwitchVoice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard and empties the panel before mSwitchListener, from the base
				// class, swaps this bar for the voice bar.
				mInputMethodManager.hideSoftInputFromWindow(
						mETInputText.getWindowToken(), 0);
				
				mRLExpandArea.removeAllViews();
				
				mSwitchListener.onChange();
			}
		});
		
		mIBSelectFace = (ImageButton) layout.findViewById(R.id.ib_face_select);
		mIBSelectFace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRLExpandArea.removeAllViews();

				// A new panel is built on each click, with this bar as its listener so its cell
				// clicks arrive in onChange.
				mExView = new ExEmotionView(mCtx, mInflater, mRLExpandArea, TextInput.this);
				
				//添加视图
				View faceView = mExView.inflateView();
				
				mRLExpandArea.addView(faceView);
				
				if (mInputMethodManager.isActive()) {
					mInputMethodManager.hideSoftInputFromWindow(
							mETInputText.getWindowToken(), 0);
				}
			}
		});

		mBSend = (Button) layout.findViewById(R.id.b_send);
		mBSend.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				generateContent();
				send();
			}
		});

		mBMore = (Button) layout.findViewById(R.id.b_more);
		mBMore.setOnClickListener(new Button.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				mRLExpandArea.removeAllViews();
				
				if (mInputMethodManager.isActive()) {
					mInputMethodManager.hideSoftInputFromWindow(
							mETInputText.getWindowToken(), 0);
				}

				mExView = new ExOthersView(mCtx, mInflater, mRLExpandArea, TextInput.this);

				View othersview = mExView.inflateView();
				
				mRLExpandArea.addView(othersview);
			}
		});

		// Looked up after the button listeners, which only read it when clicked, so the order is
		// harmless.
		mETInputText = (EditText) layout.findViewById(R.id.et_text_input);
		mETInputText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the field closes any open panel and asks for the keyboard, posted to
				// run after the touch; returning false lets the EditText still place the cursor
				// and take focus.
				mRLExpandArea.removeAllViews();

				mETInputText.setFocusable(true);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mInputMethodManager.showSoftInput(mETInputText, 0);
					}
				});

				return false;
			}
		});
		// onTextChanged always resets to the more button, and afterTextChanged then shows the send
		// button only when the field is non-empty. For example, typing "a" leaves length 1, so
		// send becomes visible and enabled; clearing the field leaves more visible and send
		// hidden.
		mETInputText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mBMore.setVisibility(View.VISIBLE);
				mBSend.setVisibility(View.GONE);
				mBSend.setEnabled(false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					mBMore.setVisibility(View.GONE);
					mBSend.setVisibility(View.VISIBLE);
					mBSend.setEnabled(true);
				} else {
					mBSend.setEnabled(false);
				}
			}
		});
		
		
		// Opens the keyboard 500 ms after the layout is first built; this runs once per inflation.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mInputMethodManager.showSoftInput(mETInputText, 0);
			}
		}, 500L);
	}
	
	@Override
	public View inflateView() {
		// Caches the layout so repeated calls return the same view and the listeners are wired
		// only once.
		if (mLayoutView == null) {
			RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.input_text_layout, null);
			
			initView(layout);
			
			mLayoutView = layout;
		}
		
		return mLayoutView;
	}

	@Override
	public int getLayoutId() {
		// The text bar reports 0 and the voice bar 1.
		return 0;
	}

	@Override
	public void setChatMsg(ChatMsg chatMsg) {
		this.mChatMsg = chatMsg;
	}

	@Override
	public void generateContent() {
		// toString keeps only the characters, so an emotion added as an image span is sent as its
		// bracketed key text.
		mContent = mETInputText.getText().toString();
	}

	@Override
	public void send() {
		// 发送本次输入的内容，成功后清空输入框
		boolean ret = mChatMsg.send(mContent, null);
		
		if (ret) {
			// The field is cleared only when ChatMsg reports success, so a failed send keeps the
			// typed text; clearing also fires the text watcher, which hides send again.
			mETInputText.setText(null);
		}
		
	}

	@Override
	public void cancel() {
		// Clears only the cached content, not the text in the field.
		mContent = "";
	}

	@Override
	public void onChange() {
		int clickId =mExView.getViewIndex();  //此处获取到的为该视图的索引
		int exType = mExView.getViewType();
		
		// Type 0 is the emotion panel, where index 20 is the delete cell and the other indexes
		// pick a face on the current page. Type 1 is the others panel, where 1 opens the picker
		// and 2 the camera. Any other value does nothing.
		if (exType == 0) {// 表情扩展区域
			if (20 == clickId) {// 删除表情
				deleteContent();
			} else {// 添加表情
				addEmotionContent(clickId);
			}
		} else if (1 == exType) {// 其他扩展区域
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
	 /*
	 * 选取本地图片
	 */
	 private void selectPicFromLocal() {
		Intent intent;
		// Below API 19 it asks for any image content; from 19 on it picks from external MediaStore
		// images. The result returns to the activity under REQUEST_CODE_LOCAL.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		mChatActivity.startActivityForResult(intent, ChatDetailsActivity.REQUEST_CODE_LOCAL);
	}

	private List<String> mFaceMapKeys;
	
	/**
	 * Copies the keys into a list so a face can be looked up by its position in the map's
	 * iteration order.
	 */
	private void initFaceMap() {
		Set<String> keySet = XmppApplication.getInstance().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
	}

	/*
	 * 删除表情
	 */
	private void deleteContent() {
		// Deletes the character before the cursor. When the text from the cursor-1 position to the
		// end is exactly "]", it deletes from the last "[" in the text up to the cursor instead;
		// for "hi[smile]" with the cursor at 9 that removes 2..9 and leaves "hi". At cursor 0
		// nothing happens.
		int selection = mETInputText.getSelectionStart();
		String text = mETInputText.getText().toString();
		if (selection > 0) {
			String text2 = text.substring(selection - 1);
			if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
				int start = text.lastIndexOf("[");
				int end = selection;
				mETInputText.getText().delete(start, end);
				return;
			}
			//删除
			mETInputText.getText().delete(selection - 1, selection);
		}
	}

	/**
	 * 添加表情
	 * @param faceId
	 */
	private void addEmotionContent(int faceId) {
		int pageIndex = mExView.getPageIndex();
		
		// Twenty faces per page, so page 1, cell 3 gives index 23, which picks both the drawable
		// from the map's values and the key from mFaceMapKeys.
		int faceIndex = pageIndex * 20 + faceId;
		
		Bitmap bitmap = BitmapFactory.decodeResource(
				mCtx.getResources(),
				(Integer) XmppApplication.getInstance().getFaceMap()
						.values().toArray()[faceIndex]);
		if (bitmap != null) {
			int rawHeigh = bitmap.getHeight();
			int rawWidth = bitmap.getWidth();
			// Scales to 60x60 pixels; a 120x90 source gives widthScale 0.5 and heightScale about
			// 0.667.
			int newHeight = 60;
			int newWidth = 60;
			// 计算缩放因子
			float heightScale = ((float) newHeight) / rawHeigh;
			float widthScale = ((float) newWidth) / rawWidth;
			// 新建立矩阵
			Matrix matrix = new Matrix();
			matrix.postScale(widthScale, heightScale);
			// 对图片进行缩放
			Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth,
					rawHeigh, matrix, true);

			//将图像与图像标签关联
			ImageSpan imageSpan = new ImageSpan(mCtx, newBitmap);
			
			String emojiStr = mFaceMapKeys.get(faceIndex);
			
			//获取到标签中的文字
			SpannableString spannableString = new SpannableString(emojiStr);
			
			// The image covers the key from its first "[" through its first "]". The result is
			// appended at the end of the field, not at the cursor.
			spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 	

			//将其同时封装
			mETInputText.append(spannableString);
		} else {
			// 原始文本
			String ori = mETInputText.getText().toString();
			// 光标位置
			int index = mETInputText.getSelectionStart();
			// Without a bitmap, the key text is inserted at the cursor and the cursor moves past
			// it: "ab" with the cursor at 1 and key "[x]" gives "a[x]b" with the cursor at 4.
			StringBuilder stringBuilder = new StringBuilder(ori);
			// 在光标处插入表情字符串
			stringBuilder.insert(index, mFaceMapKeys.get(faceIndex));
			
			mETInputText.setText(stringBuilder.toString());
			mETInputText.setSelection(index
					+ mFaceMapKeys.get(faceIndex).length());
		}
	}
	
	private void initActivityInfo(){
		if (mCtx instanceof Activity) {
			mChatActivity = (Activity) mCtx;
		}
	}

	public void saveTemp() {
		// Saves what the field holds now, the draft; a sent message has left it.
		generateContent();
		// Overwrites mContent with the field's current text before storing it.
		YunPianApplication.getApplication().getUser_2().setChatContent(mContent);
	}

	public void restore() {
		// Uses the field, so inflateView must have run first; setting the text also updates the
		// send and more buttons through the watcher.
		mETInputText.setText(YunPianApplication.getApplication().getUser_2().getChatContent());
	}
}
