/*
 * Shows the profile of a user who sent a friend request and lets the signed-in user accept it. On
 * creation it starts three independent loads: the remote friend record over EventBus, up to four
 * public dynamic pictures through the OnReceiveListener callbacks, and the user's groups through a
 * Retrofit callback, each filling its own part of the screen. Accepting sends the request row id
 * _id, and a zero result on EVENT_GET_FRIEND_GROUP opens AddNewFriendToGroupActivity and closes
 * this screen. mUserId starts as the intent extra and is replaced by the uid from the remote
 * record once that arrives.
 */
package com.valnetec.yunpian.app.activity.newfriends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.AddNewFriendToGroupActivity;
import com.valnetec.yunpian.app.activity.group.GroupListActivity;
import com.valnetec.yunpian.app.annotation.Click;
import com.valnetec.yunpian.app.annotation.Extra;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.database.Friend;
import com.valnetec.yunpian.app.database.User;
import com.valnetec.yunpian.app.dynamic.FriendDynamicActivity;
import com.valnetec.yunpian.app.dynamic.http.bean.DynPic;
import com.valnetec.yunpian.app.dynamic.http.bean.PublicDynPicBean;
import com.valnetec.yunpian.app.dynamic.http.web.ErrorEnum;
import com.valnetec.yunpian.app.dynamic.http.web.OnReceiveListener;
import com.valnetec.yunpian.app.dynamic.http.web.YunMoFangServiceApi;
import com.valnetec.yunpian.app.fragment.BasicInfoFragment;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.FriendRequest;
import com.valnetec.yunpian.app.network2.MagicCubeRequest;
import com.valnetec.yunpian.app.network2.NewFriendRequest;
import com.valnetec.yunpian.app.network2.RequestBuilder;
import com.valnetec.yunpian.app.network2.RequestCallBack;
import com.valnetec.yunpian.app.network2.RequestInterface;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 添加新朋友(确认)Activity
 */
public class VerifyNewFriendActivity extends BaseActivity implements OnReceiveListener<PublicDynPicBean> {
	public static final String ARG_NEW_FRIEND_WORD = "word";
	public static final String ARG_USER_ID = "user_id";
	public static final String ARG_ID = "id";

	/**
	 * Separate tags route each network response to its matching subscriber below.
	 */
	private static final String EVENT_GET_FRIEND_GROUP = "onFriendGroup";
	private static final String EVENT_GET_REMOTE_FRIEND = "onFriendRemoteLoader";

	private Context mContext;

	@Extra(name = ARG_USER_ID)
	private int mUserId;
	@Extra(name = ARG_NEW_FRIEND_WORD)
	private String word;
	/**
	 * Id of the friend request row, sent when accepting; distinct from mUserId.
	 */
	@Extra(name = ARG_ID)
	private int _id;

	@Id
	private RelativeLayout rlDynamicContainer;
	@Id
	private RelativeLayout rlGroupContainer;
	@Id
	private LinearLayout llFriendNumContainer;

	@Id
	private ImageView ivFirstPhoto;
	@Id
	private ImageView ivFirstGroupIcon;
	@Id
	private ImageView ivSecondPhoto;
	@Id
	private ImageView ivSecondGroupIcon;
	@Id
	private ImageView ivThirdPhoto;
	@Id
	private ImageView ivThirdGroupIcon;
	@Id
	private ImageView ivFourthPhoto;
	@Id
	private ImageView ivFourthGroupIcon;

	@Id
	private TextView tvFriendNum;
	@Id
	private TextView tvSelfIntroduction;
	@Id
	private Button btnThroughVerify;

	private FragmentTransaction mFragmentTransaction;
	private BasicInfoFragment basicInfoFragment;

	private ImageView[] mDynamicPics;

	/**
	 * Created with the activity, so it posts to the main thread.
	 */
	private Handler mHandler = new Handler();

	private User mUser;
	/**
	 * Category of the remote friend record: 1 opens the card's friend list, 2 shows the
	 * present-card dialog, and any other value ignores clicks on the friend count.
	 */
	private int mFriendType;
	private Friend mFriend;

	public VerifyNewFriendActivity() {

	}
	public VerifyNewFriendActivity(Context context) {
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_new_friend);

		ToolBarUtil.setToolBar(this, true, 0, 1);
		EventBus.getDefault().register(this);

		// Filled in reverse, so the first picture lands in ivFourthPhoto; with two pictures only
		// the fourth and third views are set.
		mDynamicPics = new ImageView[4];
		mDynamicPics[3] = ivFirstPhoto;
		mDynamicPics[2] = ivSecondPhoto;
		mDynamicPics[1] = ivThirdPhoto;
		mDynamicPics[0] = ivFourthPhoto;

		init(savedInstanceState);

	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void init(Bundle savedInstanceState) {
		// On a fresh start the fragment is added under a tag; after recreation the fragment
		// manager restores it, so it is looked up by that tag instead of being added twice.
		if (savedInstanceState == null) {
			basicInfoFragment = BasicInfoFragment.newInstance(false);
			mFragmentTransaction = getSupportFragmentManager().beginTransaction();
			mFragmentTransaction.add(R.id.llBasicInfoContainer, basicInfoFragment, "fragment_basic_info")
					.commit();
		} else {
			basicInfoFragment = (BasicInfoFragment) getSupportFragmentManager().findFragmentByTag("fragment_basic_info");
		}

		llFriendNumContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mUser) {
					// A friend count of 1 only shows a toast and stops.
					if(1 == mUser.getFriend_num()) {
						CommonUtil.showToast(R.string.only_you,
								Toast.LENGTH_LONG);
						return;
					}
					String tipInfo = getResources().getString(R.string.tip_content);
					switch (mFriendType) {
						case 1:
							basicInfoFragment.seeFriendOfCardList();
							break;
						case 2:
							basicInfoFragment.showPresentCardDialog(tipInfo);
							break;
						default:
							break;
					}
				}

			}
		});
		btnThroughVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the request row id, not the user id; the result comes back on
				// EVENT_GET_FRIEND_GROUP.
				NewFriendRequest.addFriendProc(_id, EVENT_GET_FRIEND_GROUP);
			}
		});
		requestRemoteUser();
		YunMoFangServiceApi.requestDynPublicPic(this,
				mUserId, 4, this);
		getGroupList();
	}

	@Subscriber(tag = EVENT_GET_FRIEND_GROUP)
	private void setEventAddNewFriendToGroup(ResponseBean.AddFriendProcResult addFriendProcResult) {
		if(addFriendProcResult.result_code == 0) {  //code=0代表添加成功
			Intent intent = new Intent(this, AddNewFriendToGroupActivity.class);
			intent.putExtra(VerifyNewFriendActivity.ARG_USER_ID, addFriendProcResult.friend.user.getUid());
			startActivityForResult(intent, NewFriendActivity.REQUEST_CODE);
			finish();
		}
	}

	/**
	 * 请求远程服务器数据库的朋友
	 */
	private void requestRemoteUser() {
		int mUID = YunPianApplication.getApplication().getAccount().getUserId();
		// Records that the current account viewed mUserId's profile, then fetches that user's
		// friend record.
		MagicCubeRequest.add_glance_record(mUserId, mUID);
		FriendRequest.getRemoteFriend(mUserId, EVENT_GET_REMOTE_FRIEND);
	}

	@Override
	public void onSucceed(PublicDynPicBean publicDynPicBean) {
		// A flag of 1 shows the container even when the picture list is empty. Otherwise the
		// container stays as the layout set it.
		if (publicDynPicBean.ispublic == 1) {
			rlDynamicContainer.setVisibility(View.VISIBLE);
			if (null == publicDynPicBean.list || publicDynPicBean.list.isEmpty()) {
				return;
			}
			List<DynPic> dynPics = publicDynPicBean.list;
			// Caps the count at four, e.g. six pictures fill the four views from the first four
			// list entries.
			int count = 4;
			if (dynPics.size() <= count) {
				count = dynPics.size();
			}
			for (int index = 0; index < count; index++) {
				DynPic dynPic = dynPics.get(index);
				ImageView pic = mDynamicPics[index];
				CommonUtil.loadAvatar(pic, dynPic.url, null);
			}
		}
	}

	@Override
	public void onError(ErrorEnum errorEnum) {
	}
	@Subscriber(tag = EVENT_GET_REMOTE_FRIEND)
	private void onFriendRemoteLoader(FriendRequest.GetRemoteFriendEvent event) {
		// With no record only the loading dialog is dismissed, and the profile fields stay empty.
		if (event.friend == null) {
			hideLoadingDialog();
			return;
		}
		mFriend = event.friend;

		mFriendType = mFriend.getCategory();
		setData(mFriend.user);
	}

	private void setData(final User user) {
		mUser = user;
		// Replaces the extras value; the dynamic and group click handlers use this uid from now
		// on, while the requests started in init already used the extras value.
		mUserId = mUser.getUid();
		tvFriendNum.setText("" + mUser.getFriend_num());
		tvSelfIntroduction.setText(word);

		// Posted because the fragment commit made in init is itself scheduled on the main thread,
		// so this runs after it has attached the fragment.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				basicInfoFragment.setData(mUser, mFriendType);
				hideLoadingDialog();
			}
		});
	}

	/**
	 * 获取群列表(最多显示4个群)
	 */
	private void getGroupList() {

		RequestCallBack<ResponseBean.GroupListResult> cb = new RequestCallBack<ResponseBean.GroupListResult>() {
			@Override
			public void onSuccess(Call<ResponseBean.GroupListResult> call
					, Response<ResponseBean.GroupListResult> response) {
				ResponseBean.GroupListResult countData = response.body();
				if (null != countData && 0 == countData.result_code
						&& null != countData.groups && !countData.groups.isEmpty()) {
					int size = countData.groups.size();
					// Shows at most four groups, placed from ivFourthGroupIcon backward, matching
					// the picture order. For example, three groups fill the second, third and
					// fourth icons, with groups.get(0) always in the fourth. The default case
					// handles a single group, since an empty list is excluded above.
					if(size > 4) {
						size = 4;
					}
					switch (size) {
						case 4: {
							CommonUtil.loadImage(ivFirstGroupIcon,
									countData.groups.get(3).logo,
									null, 0, 0);
							CommonUtil.loadImage(ivSecondGroupIcon,
									countData.groups.get(2).logo,
									null, 0, 0);
							CommonUtil.loadImage(ivThirdGroupIcon,
									countData.groups.get(1).logo,
									null, 0, 0);
							CommonUtil.loadImage(ivFourthGroupIcon,
									countData.groups.get(0).logo,
									null, 0, 0);
						}
						break;
						case 3:
						{
							CommonUtil.loadImage(ivSecondGroupIcon,
									countData.groups.get(2).logo,
									null, 0, 0);
							CommonUtil.loadImage(ivThirdGroupIcon,
									countData.groups.get(1).logo,
									null, 0, 0);
							CommonUtil.loadImage(ivFourthGroupIcon,
									countData.groups.get(0).logo,
									null, 0, 0);
						}
						break;
						case 2:
						{
							CommonUtil.loadImage(ivThirdGroupIcon,
									countData.groups.get(1).logo,
									null, 0, 0);
							CommonUtil.loadImage(ivFourthGroupIcon,
									countData.groups.get(0).logo,
									null, 0, 0);
						}
						break;
						default:
						{
							CommonUtil.loadImage(ivFourthGroupIcon,
									countData.groups.get(0).logo,
									null, 0, 0);
						}
						break;
					}
				}
			}
		};

		RequestInterface.GroupInterface groupRequest = RequestBuilder.getInstance()
				.build(RequestInterface.GroupInterface.class);
		HashMap<String, Object> paraMap = new HashMap<>();
		// Uses mUserId as it stands when init runs, which is the extras value.
		paraMap.put("user_id", mUserId);
		paraMap.put("last_time", "0");
		Call<ResponseBean.GroupListResult> call
				= groupRequest.getGroupList(RequestBuilder.getInstance().buildBody(paraMap));
		call.enqueue(cb);
	}

	/**
	 * 主人友圈动态点击处理
	 */
	@Click(viewId = R.id.rlFriendDynamic)
	private void onDynamicPicClick(View view) {
		Intent intent = new Intent(this, FriendDynamicActivity.class);
		// Opens the dynamics screen for the viewed user's uid.
		intent.putExtra("uid", mUserId);
		startActivity(intent);
	}

	/**
	 * 主人群点击处理
	 */
	@Click(viewId = R.id.rlFriendGroup)
	private void onGroupClick(View view) {
		Intent intent = new Intent(this, GroupListActivity.class);
		intent.putExtra("G_TAG", "G_TA_TAG");
		intent.putExtra("user_id", mUserId);
		startActivity(intent);
	}
}
