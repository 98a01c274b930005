/*
 * Lets the user send an invitation for one card to a mobile number, either as an SMS or as a link
 * passed on to a WeChat share screen. The card id and name come from the launching intent, and the
 * number is typed in or picked from the contacts list. Each share button checks the number,
 * disables both buttons, shows the progress bar and starts a worker thread that sets mShareType
 * and calls CommonUtil.getInviteSmsContent. The result comes back through the shared mInviteFunc
 * callback, which reads mShareType to pick SMS or WeChat and then uses mHandler to restore the
 * buttons.
 */
package com.valnetec.yunpian.app.cardexchange;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.share.SendToWXActivity;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.OperStatis;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class ShareCardActivity extends ActionBarActivity {
	
	private final static String TAG = ShareCardActivity.class.getName();
	/**
	 * Values for mShareType. The button's worker thread writes it, and both the callback and the
	 * delayed UI runnable read it.
	 */
	private static final String SHARE_TYPE_SMS = "sms_share_type";
	private static final String SHARE_TYPE_WX = "wx_share_type";
	private String mShareCarId = null;
	private ImageView mCloseView = null;
	private String mShareCardName = null;
	/**
	 * Request code for the contact picker, matched again in onActivityResult.
	 */
	private static final int PICK_CONTACT = 100;
	/**
	 * The callback sends this message after a successful share so the handler can restore the UI.
	 */
	private static final int MSG_UPDATE_UI = 125;
	/**
	 * Callers put the card id and name in the intent extras under these keys.
	 */
	public static String SHARE_CARD_ID = "share_card_id";
	public static String SHARE_CARD_NAME = "share_card_name";
	private ImageView mContactView = null;
	private EditText mPhoneEditNum = null;
	private ImageView mSmsShareView = null;
	private ImageView mWxShareView = null;
	private InviteSmsFunc mInviteFunc = null;
	private String mShareType = null;
	private Handler mHandler = null;
	private ProgressBar mStateProgress = null;
	
	/**
	 * App id that regApp2Wechat registers with the WeChat API.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI mWechatApi = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_card);
		
		ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            // The mask includes DISPLAY_SHOW_HOME but the options leave it out, so the home icon
            // is cleared while the up arrow and title are shown.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE,
            		ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        }
		// Reads the extras and binds the views before initData creates the callback and handler.
		// The listeners reach the callback and handler only when they are clicked.
		regApp2Wechat();
		initShareInfo();
		initView();
		initData();
		
		CommonUtil.tcOnpageStart(this, TAG);

	}
	
	private void initShareInfo() {
		Bundle bundle = getIntent().getExtras();
		// Without extras, both the id and the name stay null and are passed on as null.
		if(null != bundle ) {
			mShareCarId = bundle.getString(SHARE_CARD_ID);
			mShareCardName = bundle.getString(SHARE_CARD_NAME);
		}
	}
	
	private void initView() {
		mCloseView = (ImageView) findViewById(R.id.ivShareClose);
		mCloseView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareCardActivity.this.finish();
			}
		});
		
		mPhoneEditNum = (EditText) findViewById(R.id.iv_phone_edit);
		mContactView = (ImageView) findViewById(R.id.iv_contact);
		setChooseContact();
		
		mSmsShareView = (ImageView)findViewById(R.id.oper_share_sms);
		mSmsShareView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!CommonUtil.isOnline()) {
					CommonUtil.showToast(R.string.public_account_network_error, Toast.LENGTH_LONG);
				} else {
					 String mobile = mPhoneEditNum.getText().toString();
					if(mobile == null || mobile.equals("")) {
						CommonUtil.showToast(R.string.mobile_null_error, Toast.LENGTH_LONG);
					} else {
						// Only 11-character numbers that also pass isMobile start a request; the
						// progress bar and disabled buttons stay until the request ends.
						if(11 == mobile.length() && CommonUtil.isMobile(mobile)) {
							mStateProgress.setVisibility(View.VISIBLE);
							mSmsShareView.setEnabled(false);
							mWxShareView.setEnabled(false);
							Thread smsShare = new Thread(new Runnable() {
								@Override
								public void run() {
									Log.d(TAG,"OnClickListener:" + mobile);  
									// The type is set inside the thread just before the request,
									// so the callback can tell which button started it.
									mShareType = SHARE_TYPE_SMS;
									CommonUtil.getInviteSmsContent(mShareCarId, mobile, mInviteFunc);
								}
							});
							smsShare.start();
							
							// The statistics are recorded on every accepted click, whatever the
							// request later returns.
							OperStatis operStatis = new OperStatis(OperStatis.INVITE_SMS);
							operStatis.addOperStatis(); 
							CommonUtil.tcOnEvent(ShareCardActivity.this, OperStatis.INVITE_SMS); 

						} else {
							CommonUtil.showToast(R.string.mobile_format_error, Toast.LENGTH_LONG);
						}
					}
				}
			}
		});
		
		mWxShareView = (ImageView)findViewById(R.id.oper_share_wx);
		mWxShareView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!CommonUtil.isOnline()) {
					CommonUtil.showToast(R.string.public_account_network_error, Toast.LENGTH_LONG);
				} else {
					String mobile = mPhoneEditNum.getText().toString();
					if(mobile == null || mobile.equals("")) {
						CommonUtil.showToast(R.string.mobile_null_error, Toast.LENGTH_LONG);
					} else {
						if(11 == mobile.length() && CommonUtil.isMobile(mobile)) {
							mSmsShareView.setEnabled(false);
							mWxShareView.setEnabled(false);
							mStateProgress.setVisibility(View.VISIBLE);
							Thread wxShare = new Thread(new Runnable() {
								@Override
								public void run() {
									Log.d(TAG,"OnClickListener:" + mobile);  
									mShareType = SHARE_TYPE_WX;
									CommonUtil.getInviteSmsContent(mShareCarId, mobile, mInviteFunc);
								}
							});
							wxShare.start();

							OperStatis operStatis = new OperStatis(OperStatis.INVITE_WX);
							operStatis.addOperStatis();
							CommonUtil.tcOnEvent(ShareCardActivity.this, OperStatis.INVITE_WX);

						} else {
							CommonUtil.showToast(R.string.mobile_format_error, Toast.LENGTH_LONG);
						}
					}
				}
			}
		});
		// The progress bar is looked up after the listeners are attached, which works because they
		// only use it when clicked.
		mStateProgress = (ProgressBar)findViewById(R.id.iv_state_progress);
	}
	
	private void initData() {
		// Being offline only shows a warning here. The callback and handler are still created.
		if(!CommonUtil.isOnline()) {
			CommonUtil.showToast(R.string.public_account_network_error, Toast.LENGTH_LONG);
		}
		mInviteFunc = new InviteSmsFunc() {
			@Override
			public void GetSmsContent(boolean state,ArrayList<String> smsContentList) {
				// Success needs both a true state and a share type set by a button. Otherwise the
				// else branch only restores the UI. Only the first list element is used.
				if(state && mShareType != null) {
					String mobile = mPhoneEditNum.getText().toString();
					Log.d(TAG,"GetSmsContent: " + smsContentList.get(0));
					if(mShareType.equals(SHARE_TYPE_SMS)) {
						// The SMS body is the invite_sms_head string followed by the first content
						// element.
						CommonUtil.sendSms(mobile, getResources().getString(R.string.invite_sms_head) + smsContentList.get(0));
					} else {
						// The WeChat path opens SendToWXActivity and finishes this screen.
						sendWxShare(smsContentList.get(0), mShareCardName);
					}
							
					// The handler restores the buttons only after a further delay.
					mHandler.sendEmptyMessage(MSG_UPDATE_UI);
				} else {
					// A failed request gives both buttons back at once, without the success toast.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mStateProgress.setVisibility(View.GONE);
							mSmsShareView.setEnabled(true);
							mWxShareView.setEnabled(true);
						}
					});
				}
			}
		};
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_UPDATE_UI:
					// After 1000 ms the progress bar is hidden and both buttons are enabled. The
					// success toast appears only for SMS.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mStateProgress.setVisibility(View.GONE);
							mSmsShareView.setEnabled(true);
							mWxShareView.setEnabled(true);
							if(mShareType.equals(SHARE_TYPE_SMS)) {
								CommonUtil.showToast(R.string.share_card_success, Toast.LENGTH_LONG);
							}
						}
					}, 1000);
					break;
				default:
					break;
				}
			}
		};
	}
	
	
	private void setChooseContact() {
		mContactView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen contact's URI comes back in onActivityResult under PICK_CONTACT.
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, PICK_CONTACT);
			}
		});
	}
	
	/**
	 * Reads the _ID of the picked contact, then queries the Phone table for rows with that
	 * CONTACT_ID. An empty list is returned when the contact row or its numbers are missing.
	 */
	private ArrayList<String> getPhoneList(Uri contactData){
		
		ArrayList<String> phoneList = new ArrayList<String>();
		Cursor c = getContentResolver().query(contactData, null, null, null, null);
		Log.d(TAG,"c num:" + c.getCount());
		if (c.moveToFirst()) 
		{ 
			String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID)); 
			int i = 0;
			Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null); 
			// a contact may have no phone number at all
			if (phones.moveToFirst()) {
 			while(true) { 
				// "data1" is the column that Phone.NUMBER names in ContactsContract.
				String phoneNumber = phones.getString(phones.getColumnIndex("data1")); 
				// Spaces and hyphens are removed, so "138 0013-8000" becomes "13800138000".
				phoneNumber = phoneNumber.replaceAll(" ", "");
				phoneNumber = phoneNumber.replaceAll("-", "");
				
				Log.d(TAG,"phone num:" + phoneNumber);
				phoneList.add(i++,phoneNumber);
				if(!phones.moveToNext()) {
					break;
				}
			} 
			}
			phones.close();
		}
		c.close();
		return phoneList;
	}
	
	private void showPhoneNum(String phoneNum) {
		mPhoneEditNum.setText(phoneNum);
	}
	
	/**
	 * An empty list does nothing. A single number fills the field and is requested at once. Two or
	 * more numbers open a single-choice dialog with the first one preselected.
	 */
	private void selectPhoneNum(ArrayList<String> phones) {
		if(0 == phones.size()) {
			return;
		}
		String[] phoneList = new String[phones.size()];
		for(int j = 0; j < phones.size(); j++) {
			phoneList[j] = phones.get(j);
		}
		// A one-element array lets the anonymous listeners update the chosen index. It stays 0 if
		// the user confirms without tapping an item.
		final int[] index = {0};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.select_send_phone_num);
		if(1 != phones.size()) {
			builder.setSingleChoiceItems(phoneList, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					index[0] = which;
				}
			});
			builder.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String sendPhoneNum = phones.get(index[0]);
					showPhoneNum(sendPhoneNum);
					// This runs straight from the dialog click, unlike the buttons' worker
					// threads. It shows no progress bar and leaves mShareType unchanged, so the
					// callback acts on whatever type an earlier button set.
					CommonUtil.getInviteSmsContent(mShareCarId, sendPhoneNum, mInviteFunc);  

					dialog.dismiss();
				}
			});
			
			builder.setNegativeButton(R.string.dialog_negative, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});			
					
			AlertDialog selectPhoneDialog = builder.create();
			selectPhoneDialog.show();
		} else {
			String sendPhoneNum = phoneList[0];
			showPhoneNum(sendPhoneNum);
			// Same request as the dialog path, made at once because there is nothing to choose.
			CommonUtil.getInviteSmsContent(mShareCarId, sendPhoneNum, mInviteFunc);  
		}
	}
	
	/**
	 * Callback for the invite request. The callers here read element 0 of the list only when state
	 * is true.
	 */
	public interface InviteSmsFunc 
	{
		void GetSmsContent(boolean state,ArrayList<String> smsContentList);
	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		ArrayList<String> phoneList = null;
		switch (reqCode) {
		case (PICK_CONTACT) :
			// If the picker is cancelled, the number field keeps its current text.
			if (Activity.RESULT_OK == resultCode) {
				Uri contactData = data.getData();
				phoneList = getPhoneList(contactData);
				selectPhoneNum(phoneList);
				break;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		// Returns true without inflating a menu, so only the home button is handled.
		return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
        // The up arrow closes the screen, just like the close icon.
        if (android.R.id.home == id) {
            finish();
        }
        return super.onOptionsItemSelected(item);
	}
		
	private void regApp2Wechat() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		mWechatApi = WXAPIFactory.createWXAPI(this, null);
		// The WeChat API instance is registered under APP_ID when the screen is created.
		mWechatApi.registerApp(APP_ID);
	}
	
	/**
	 * Passes the invite URL and card name under the keys "wx_share_url" and "wx_share_name", then
	 * finishes this screen so Back skips it.
	 */
	private void sendWxShare(String wechat_url, String shareCardName) {

		Intent intent = new Intent(ShareCardActivity.this, SendToWXActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("wx_share_url", wechat_url);
		bundle.putString("wx_share_name", shareCardName);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onDestroy() { 
		super.onDestroy();
		// Ends the page tracking that onCreate started.
		CommonUtil.tcOnpageEnd(this, TAG);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pause and resume are each reported to the statistics helper.
		CommonUtil.tcOnPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		CommonUtil.tcOnResume(this);
	}
}
