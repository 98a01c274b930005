/*
 * Supplies the single news entry of the recent-contact list and reports changes to the news table.
 * The constructor registers for changes on YYNewsProvider's URI through regProvider, and onChange
 * forwards each change to the DataListener. Every startWork builds a new SysModel with a fixed
 * title, text, icon and colour, an unread mark when new news exists, and a click listener that
 * opens the news list.
 */
package com.valnetec.yunpian.app.say_say.recent_contact.work_flow;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.User;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.contentprovider.ChatShowProvider;
import com.valnetec.yunpian.app.contentprovider.YYNewsProvider;
import com.valnetec.yunpian.app.database.ChatShow;
import com.valnetec.yunpian.app.information.InfoCache;
import com.valnetec.yunpian.app.information.YYNewSManager;
import com.valnetec.yunpian.app.information.YYNewsListActivity;
import com.valnetec.yunpian.app.say_say.recent_contact.control.DataListener;
import com.valnetec.yunpian.app.say_say.recent_contact.model.BaseModel;
import com.valnetec.yunpian.app.say_say.recent_contact.model.SysModel;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;

import java.util.Vector;

/** 
 * title: 信息栏的工作流程
*/
public class InforWorkFlow extends WorkFlow {
	private final String TAG = InforWorkFlow.class.getName();
	// 监听资讯表的变化
	private final static Uri inforUri = YYNewsProvider.CONTENT_URI;
	private InfoCache mInfoCache;
	//　上下文
	private Context mCtx;
	// 通知消息Id
	private String mOtherJid;

	// 构造函数
	public InforWorkFlow(Context context) {
		super(context);
		this.mCtx = context;
		// This is set before startWork can run, because each model it builds takes this value as
		// its user id.
		mOtherJid = "information@203.0.113.10";
		// 注册信息栏的provider
		regProvider();
		// 初始化黄页对象
		mInfoCache = InfoCache.getInstance();
	}

	@Override
	public Vector<BaseModel> startWork() {
		Vector<BaseModel> vector = new Vector<BaseModel>();
		BaseModel msgModel = new SysModel();
		msgModel.setUserId(mOtherJid);
		String title = mCtx.getResources().getString(R.string.title_activity_yy_newslist);
		msgModel.setTitle(title);
		String info = mCtx.getResources().getString(R.string.title_chosen_info);
		msgModel.setInfo(info);
		int resId = R.drawable.news;
		((SysModel) msgModel).setIconResId(resId);
		((SysModel) msgModel).setBgColor(Color.rgb(4,141,103));
		// New news shows as a count of exactly 1, not the number of new items; otherwise the count
		// keeps its default of 0.
		if (YYNewSManager.initNewsData() == true) {
			msgModel.setNewMsgCnt(1);
		}
		long rTime = YYNewSManager.getNewsRefreshTime();
		// A refresh time of 0 is replaced by the current time. For example, rTime 0 at time T
		// gives the model time T, so under ModelSort the entry sorts as newest.
		if (0 == rTime) {
			rTime = System.currentTimeMillis();
			msgModel.setTime(rTime);
		} else {
			msgModel.setTime(rTime);
		}
		// This is called on every startWork, not only the first.
		YYNewSManager.alarmManagerTime();
		msgModel.setClickListener(new BaseModel.ClickListener() {
			@Override
			public void onClick(String toJid) {
				UserBehaviorCountService.recordUserBehavior(mCtx, UserBehaviorTypeConstant.S_NEWS_CLICK);
				// The behavior count and the cache call happen on each click, before the activity
				// is started.
				mInfoCache.setPullinfoMills();
				// 点击跳转到黄页面
				Intent infoIntent = new Intent(mCtx,
						YYNewsListActivity.class);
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
			// With no listener set, the change is only logged.
			dataListener.onChange();
		}
	}

	@Override
	public boolean regProvider() {
		return regContentProvider(inforUri);
	}

	/**
	 * @Title: getNewInfoCnt
	 * @return int [返回类型]
	 * @Description: 获取新资讯数量
	 */
	@SuppressWarnings("unused")
	private int getNewInfoCnt() {
		// Counts the ChatShowProvider rows that have the valid flag and the info type for the
		// current user. The user id is passed as a selection argument, and a null cursor gives 0.
		int count = 0;
		User user = YunPianApplication.getApplication().getUser_2();
		int userId = user.getUserId();
		String[] args = {"" + userId};
		final String NEW_INCOME_MSG = "flag = " +  ChatShow.FLAG_VALID + " AND " +
									  "type = " +  ChatShow.TYPE_SHOW_INFO + " AND " +
	                           		  "user_id = ?";
		Cursor cursor = getContentResolver().query(
				ChatShowProvider.CONTENT_URI, null, NEW_INCOME_MSG,
				args, null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		} 
		return count;
	}	
}
