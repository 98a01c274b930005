/*
 * Shows the user's friends in a list with a side letter index. It matches the hold-my-card friends
 * screen except that the adapter runs in common-friends mode and the list is requested with
 * CardRequest.getMyFriends. The reply arrives as the same event type and fills the adapter on
 * success.
 */
package com.valnetec.yunpian.app.activity.mine;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.adapter.MyFriendsAdapter;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.entity.MyFriendEntity;
import com.valnetec.yunpian.app.network.CardRequest;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.valnetec.yunpian.app.view.SideBar;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 类 名 称：MyFriendsListActivity<br>
 * 类 描 述：我的好友页面<br>
 */
public class MyFriendsListActivity extends BaseActivity{
	
	private ListView lvMyFriendsList;
	private SideBar mSideBar;
	private TextView tvSelected;
	private MyFriendsAdapter mAdapter;
	private List<MyFriendEntity> myFriendEntities;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_friends_list);
		ToolBarUtil.setToolBar(this);
		showLoadingProgress();
		// Registered before init sends the request, so the reply event can reach
		// onGetMyFriendsFinish; it is unregistered in onDestroy.
		EventBus.getDefault().register(this);
		init();
	}

	private void init() {
		mAdapter = new MyFriendsAdapter(this,MyFriendsAdapter.SHOW_COMMON_FRINEDS);
		lvMyFriendsList = (ListView) findViewById(R.id.lvMyFriendsList);
		lvMyFriendsList.setAdapter(mAdapter);
		mSideBar = (SideBar) findViewById(R.id.sb_abc);
		tvSelected = (TextView) findViewById(R.id.tvSelected);
		
		float mDensity = getResources().getDisplayMetrics().density;
        float mScaledDensity = getResources().getDisplayMetrics().scaledDensity;
		// 25 dp in pixels, for example 75 px at density 3.0.
		mSideBar.getLayoutParams().width = (int) (25 * mDensity);
		mSideBar.setTextView(tvSelected, mDensity, mScaledDensity);
		
			
		final int userId = YunPianApplication.getApplication().getUser_2().getUserId();	
		CardRequest.getMyFriends(userId);
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// A result of -1 means no friend falls under that letter, so the selection is left
				// unchanged.
				int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                	lvMyFriendsList.setSelection(position);
                }
				
			}
		});
		
		
	}
	

	 /**
	 * 方 法 名：onGetMyFriendsFinish
	 * 函数功能：获取好友列表完成之后事件
	 * 参    数：@param event
	 * 返    回：void
	 * @param event
	 */
	@Subscriber
	private void onGetMyFriendsFinish(CardRequest.GetMyFriendsEvent event) {
		hideLoadingProgress();
		// A failure keeps any entries already shown; only a zero result code replaces the
		// adapter's list.
		if (event.resultCode == 0) {
			myFriendEntities = event.myFriends;
			mAdapter.setMyFriendEntities(myFriendEntities);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
