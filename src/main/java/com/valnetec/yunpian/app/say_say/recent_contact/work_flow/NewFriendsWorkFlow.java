/*
 * Supplies the new-friends entry of the recent-contact list and reports changes to the new-friends
 * table. The constructor creates a NewFriendManager and registers for changes on
 * NewFriendsProvider's URI, and onChange forwards each change to the DataListener. Each startWork
 * reads the pending count from the manager and builds one SysModel whose click records a behavior
 * count and opens NewFriendActivity.
 */
package com.valnetec.yunpian.app.say_say.recent_contact.work_flow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.contentprovider.NewFriendsProvider;
import com.valnetec.yunpian.app.say_say.details_page.new_friend.NewFriendActivity;
import com.valnetec.yunpian.app.say_say.details_page.new_friend.NewFriendManager;
import com.valnetec.yunpian.app.say_say.recent_contact.control.DataListener;
import com.valnetec.yunpian.app.say_say.recent_contact.model.BaseModel;
import com.valnetec.yunpian.app.say_say.recent_contact.model.SysModel;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;

import java.util.Vector;

/** 
 * title: 新的朋友工作流程
*/
public class NewFriendsWorkFlow extends WorkFlow {
	private final String TAG = NewFriendsWorkFlow.class.getName();
	// 监听新朋友表的变化
	private final Uri mNewFriendUri = NewFriendsProvider.CONTENT_URI;
	// 上下文
	private Context mCtx;
	// 通知消息Id
	private String mOtherJid;
	// 新朋友管理中心
	private NewFriendManager mManager;

	// 构造函数
	public NewFriendsWorkFlow(Context context) {
		super(context);
		this.mCtx = context;
		mManager = new NewFriendManager();
		mOtherJid = "new_friend" + "@" + "203.0.113.10";
		// 注册新朋友的provider
		regProvider();
	}

	/**
	 * This is overridden with an empty body, so the flow does nothing at this step.
	 */
	@Override
	public void startPlan() {
	}

	@Override
	public Vector<BaseModel> startWork() {
		// The count is read at build time, so 3 pending new friends give the model a new-message
		// count of 3.
		int newCardCnt = mManager.getNewFriendSize();
		Vector<BaseModel> vector = new Vector<BaseModel>();
		BaseModel msgModel = new SysModel();
		msgModel.setUserId(mOtherJid);
		String title = mCtx.getResources().getString(
				R.string.saysay_new_friends);
		msgModel.setTitle(title);
		String info = mCtx.getResources().getString(
				R.string.saysay_new_friends_description);
		msgModel.setInfo(info);
		((SysModel) msgModel).setIconResId(R.drawable.ic_userphoto_default);
		((SysModel) msgModel).setBgColor(Color.rgb(44, 68, 81));
		msgModel.setNewMsgCnt(newCardCnt);
		// The model is stamped with the current time on each build, so under ModelSort this entry
		// sorts as newest at that moment.
		msgModel.setTime(System.currentTimeMillis());
		msgModel.setClickListener(new BaseModel.ClickListener() {
			@Override
			public void onClick(String toJid) {
				UserBehaviorCountService.recordUserBehavior(mCtx, UserBehaviorTypeConstant.S_NEW_FRIEND_CLICK);
				Intent infoIntent = new Intent(mCtx,
						NewFriendActivity.class);
				mCtx.startActivity(infoIntent);
			}

			@Override
			public void onLongClick(String toJid) {
			}
		});
		vector.add(msgModel);
		return vector;
	}

	@Override
	public void onChange(boolean selfChange) {
		Log.d(TAG, "onChange come in");
		DataListener dataListener = getDataListener();
		if (dataListener != null) {
			// Without a listener, the change is only logged.
			dataListener.onChange();
		}
	}

	@Override
	public boolean regProvider() {
		return regContentProvider(mNewFriendUri);
	}
}
