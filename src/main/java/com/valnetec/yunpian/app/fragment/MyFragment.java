package com.valnetec.yunpian.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.MainActivity;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.UserProfileActivity;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.cardexchange.QrScanActivity;
import com.valnetec.yunpian.app.activity.cardexchange.RadarExchangeActivity;
import com.valnetec.yunpian.app.activity.group.GroupListActivity;
import com.valnetec.yunpian.app.activity.mine.AboutUsActivity;
import com.valnetec.yunpian.app.activity.mine.GlanceMeActivity;
import com.valnetec.yunpian.app.activity.mine.MyAccountActivity;
import com.valnetec.yunpian.app.activity.mine.MyFriendsActivity;
import com.valnetec.yunpian.app.activity.mine.MyMoneyActivity;
import com.valnetec.yunpian.app.activity.mine.MyQrCodeActivity;
import com.valnetec.yunpian.app.annotation.InjectUtility;
import com.valnetec.yunpian.app.annotation.Click;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.controller.UserBehaviorCountManager;
import com.valnetec.yunpian.app.database.User;
import com.valnetec.yunpian.app.dynamic.MyDynamicActivity;
import com.valnetec.yunpian.app.dynamic.http.utils.UniversalUtils;
import com.valnetec.yunpian.app.dynamic.utils.DynamicShareUtil;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.MagicCubeRequest;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.share.IShareBtnClick;
import com.valnetec.yunpian.app.share.ShareUtil;
import com.valnetec.yunpian.app.util.AppUtil;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.IdentifyUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.view.popupwindow.AddFriendPopupWidow;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MyFragment extends BaseFragment implements IShareBtnClick,
		AddFriendPopupWidow.OnClickListener {
	private static final String TAG = "MyFragment";

	private int mIdentifier;
	private AddFriendPopupWidow mPopupWindow;

	@Id private RelativeLayout rlHeaderInfo;

	private long maxLastTime; //最后一次刷新时间
	// 当前用户
	private User mUser;

	private IWXAPI mWechatApi = null;
	@Id private TextView tvName;
	@Id private LinearLayout llMyInfoContainer;
	@Id private ImageView ivUserPhoto;
	@Id private ImageView ivNewMsgTip;
	@Id private ScrollView scrollView;
	@Id private ImageView ivAddFriends;
	private Dialog shareDialog;
	private byte[] headByte;
	private UserBehaviorCountManager behaviorCountManager;

	/**
	 * The "TAB" argument "tab_myself" is the only state set here. Build instances through this
	 * factory so the argument is always present.
	 */
	public static MyFragment getInstance() {
		MyFragment myFragment = new MyFragment();
		Bundle bundle = new Bundle();
		bundle.putString("TAB", "tab_myself");
		myFragment.setArguments(bundle);
		return myFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		regApp2Wechat(); // 向微信注册app

		// Paired with unregister in onDestroy, so subscriptions last for the whole fragment
		// lifetime, not just while its view exists.
		EventBus.getDefault().register(this);
		mIdentifier = IdentifyUtil.getIdentifier();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fills the @Id fields and wires the @Click methods. Before this call tvName, ivNewMsgTip
		// and the other views are null.
		InjectUtility.initAnnotation(this);

		initView(savedInstanceState);
		behaviorCountManager = new UserBehaviorCountManager();
	}

	private void initView(Bundle savedInstanceState) {
		shareDialog = ShareUtil.initShareDialog(R.layout.card_share_layout,
				getActivity(), this);

		initPopupWindow();
	}

	private void initPopupWindow() {
		mPopupWindow = AddFriendPopupWidow.getPopupWindow(getActivity(), this);
	}

	private void showPopupWindow() {
		// Offsets are given in dp and converted to pixels. At density 2.0, 7dp becomes 14px and
		// 60dp becomes 120px.
		int xOff = DisplayUtil.dip2px(getActivity(), 7.0F);
		int yOff = DisplayUtil.dip2px(getActivity(), 60.0F);
		mPopupWindow.showPopupWindow(llMyInfoContainer, Gravity.TOP
				| Gravity.RIGHT, xOff, yOff);
	}

	/**
	 * Runs both from onResume and from setUserVisibleHint, so it can run twice in a row. The query
	 * and the view refresh must tolerate repeats.
	 */
	private void onResumeToUser() {
		LogUtil.d("onResumeToUser");
		// The stored last time is read before the query so the server call uses the current value.
		maxLastTime = YunPianApplication.getApplication().getAccount()
				.getGlanceMeMaxLastTime();
		queryWhoGlanceMe();

		mUser = YunPianApplication.getApplication().getAccount()
				.getCurrentUser(getActivity());
		LogUtil.d("mUser="+mUser+" mUserId="+YunPianApplication.getApplication().getAccount().getUserId());
		// A null name is shown as an empty string.
		tvName.setText(mUser.getName() == null ? "" : mUser.getName());
		CommonUtil.loadAvatar(ivUserPhoto, mUser.getAvatar(), mUser.getName());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A visibility hint can arrive before onCreateView or after the view is gone. The
		// annotated views are not usable then, so nothing is refreshed.
		if (getView() == null) {
			return;
		}
		if (isVisibleToUser) {
			onResumeToUser();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		onResumeToUser();
	}

	private void queryWhoGlanceMe() {
		MagicCubeRequest.get_glance_unread_info(maxLastTime, TAG);
	}

	/**
	 * Receives only events posted with TAG. The fragment may already be detached when the reply
	 * arrives, so there is no activity to update. Result codes other than 0 and 1 leave the tip
	 * unchanged.
	 */
	@Subscriber(tag = TAG)
	private void onRequestWhoGlanceMeFinish(ResponseBean.GlanceMeUnreadInfoResult event) {
		if (getActivity() == null) {
			return;
		}
		LogUtil.d("event.result_code =" + event.result_code);
		if (event.result_code == 0) {
			showNewMsgTip(View.GONE);
		} else if (event.result_code == 1) {
			showNewMsgTip(View.VISIBLE);
		}
	}

	/**
	 * Casts the host to MainActivity, so this fragment only works inside it. The same index 3 is
	 * used to switch the badge on and off.
	 */
	private void showNewMsgTip(int visibleType) {
		ivNewMsgTip.setVisibility(visibleType);
		if(visibleType==View.VISIBLE){
			((MainActivity)getActivity()).newMsgPointOn(3);
		}else{
			((MainActivity)getActivity()).newMsgPointOff(3);
		}
	}

	@Click(viewId = R.id.ivAddFriends)
	private void onAddFriendsClick(View v) {
		showPopupWindow();
	}

	@Click(viewId = R.id.ivUserPhoto)
	private void onUserPhotoClick(View v) {
		UserBehaviorCountService.recordUserBehavior(getActivity(), 320);
		if(mUser!=null){
			Intent intent = new Intent();
			intent.setClass(getActivity(), UserProfileActivity.class);
			startActivity(intent);
		}
	}

	@Click(viewId = R.id.rlMyDynamic)
	private void onMyDynamicClick(View v) {
		startActivity(new Intent(getActivity(), MyDynamicActivity.class));
	}

	@Click(viewId = R.id.rlMyOrder)
	private void onMyMoneyClick(View v) {
		Intent intent = new Intent(getActivity(), MyMoneyActivity.class);
		startActivity(intent);
	}

	@Click(viewId = R.id.rlMyContacts)
	private void onMyContactsClick(View v) {
		Intent intent = new Intent(getActivity(), MyFriendsActivity.class);
		startActivity(intent);
	}

	@Click(viewId = R.id.rlMyLayer)
	private void onMyLayerClick(View v) {
		Intent intent = new Intent(getActivity(), GroupListActivity.class);
		intent.putExtra("G_TAG", "G_MINE_TAG");
		startActivity(intent);
	}

	// 分享
	@Click(viewId = R.id.rlMyReward)
	private void showShareLayout(View v) {
		if (shareDialog != null) {
			shareDialog.show();
		}
		UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.MINE_SHARE_CARD);
	}

	@Click(viewId = R.id.rlGlanceMe)
	private void glanceMe(View v){
		Intent intent  = new Intent(getActivity(), GlanceMeActivity.class);
		startActivity(intent);
	}

	@Click(viewId = R.id.tvMyAccount)
	private void scanMyAccount(View v) {
		UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.MINE_ACCOUNT);
		Intent account = new Intent(getActivity(),
				MyAccountActivity.class);
		getActivity().startActivity(account);
	}

	@Click(viewId = R.id.tvAboutUs)
	private void aboutUs(View v) {
		UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.MINE_ABOUT_US);
		Intent intent = new Intent(getActivity(), AboutUsActivity.class);
		startActivity(intent);
	}

	/**
	 * Dismisses a still-open popup so its window does not outlive the fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (mPopupWindow.isShowing())
			mPopupWindow.dismiss();
		mPopupWindow = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 向微信注册app
	private void regApp2Wechat() {
		mWechatApi = WXAPIFactory.createWXAPI(getActivity(), null);
		mWechatApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	public boolean onBackPress() {
		return true;
	}

	@Override
	public void onShareBtnClick(View v, Object... obj) {
		switch (v.getId()) {
		case R.id.card_news_dialog_share_button2:
			// 发布为动态
			final String textStr = (String) obj[0];
			// Null profile fields become empty strings, so every key is always present. cardID is
			// always empty here.
			JSONObject josnObj = new JSONObject();
			try {
				josnObj.put("cardID", "");
				josnObj.put("cardOwnerID", mUser.getUid());
				josnObj.put("cardName", mUser.getName()==null?"":mUser.getName());
				josnObj.put("cardJob", mUser.getPosition()==null?"":mUser.getPosition());
				josnObj.put("cardCompany", mUser.getCompany()==null?"":mUser.getCompany());
				josnObj.put("cardImageURL", mUser.getAvatar()==null?"":mUser.getAvatar());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UniversalUtils.requestReleaseDynamicContent(UniversalUtils.encodeByUTF8(josnObj.toString()), textStr,
					getActivity(), 6, MyFragment.class.getSimpleName());
			break;
		case R.id.share_layout_1:// 微信分享
			if (mUser != null) {
				// The avatar bytes are fetched once and reused for later WeChat shares while this
				// fragment lives.
				if (headByte == null) {
					headByte = DynamicShareUtil.getBitmapByteByCache(
							getActivity(), mUser.getAvatar());
				}
				String company = mUser.getCompany()==null?"":mUser.getCompany();
				String des = "职位: " + (mUser.getPosition()==null?"":mUser.getPosition())
						+ "\n公司: " + company;
				// Differs from the share_layout_2 call only in the 0 passed after 4, where that
				// call passes 1.
				ShareUtil.startWxShare(
						getActivity(),
						ShareUtil.getCardShareUrl(mUser.getEid()), mUser
								.getName(), "", des,
						4, 0,
						headByte);
				behaviorCountManager.reportOperEvent(mUser.getUid(), AppUtil.OPER_TYPE_FIRST_SHARE_SAME_DAY);
			}
			break;
		case R.id.share_layout_2:// 微信分享
			if (mUser != null) {
				if (headByte == null) {
					headByte = DynamicShareUtil.getBitmapByteByCache(
							getActivity(), mUser.getAvatar());
				}
				String companyStr = mUser.getCompany()==null?"":mUser.getCompany();
				String decStr = "职位: " + (mUser.getPosition()==null?"":mUser.getPosition())
						+ "\n公司: " + companyStr;
				ShareUtil.startWxShare(getActivity(), ShareUtil
						.getCardShareUrl(mUser.getEid()), mUser.getName(), "",
						decStr, 4,
						1, headByte);
				behaviorCountManager.reportOperEvent(mUser.getUid(), AppUtil.OPER_TYPE_FIRST_SHARE_SAME_DAY);
			}
			break;
		case R.id.share_layout_3:// 微博分享
			if (mUser != null) {
				// A new bitmap is decoded for each share and recycled as soon as startWeiboShare
				// returns.
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
				String shareContent = ShareUtil
						.getShareContent(mUser.getEid());
				ShareUtil.startWeiboShare(getActivity(), shareContent, bmp);
				bmp.recycle();
			}
			break;
		case R.id.share_layout_4:// 分享到云魔方
			if (mUser != null) {
				ShareUtil.showShareYunMoFangDialog(mUser, getActivity(), this, "card");
				behaviorCountManager.reportOperEvent(mUser.getUid(), AppUtil.OPER_TYPE_FIRST_SHARE_SAME_DAY);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAddByOcrClick(View v) {
		// Scanning and radar exchange both require the user's own card. Opening the user's own QR
		// code does not check this.
		if(mUser==null){
			Toast.makeText(getActivity(), "你没有名片，请先创建自己的名片", Toast.LENGTH_SHORT).show();
		}else{
			UserBehaviorCountService.recordUserBehavior(getActivity(), 311);
			Intent intent = new Intent();
	        intent.putExtra("ARG_IS_QR", true);
	        intent.setClass(getActivity(), QrScanActivity.class);
	        startActivity(intent);
		}
	}

	@Override
	public void onAddByRadarClick(View v) {
		if(mUser==null){
			Toast.makeText(getActivity(), "你没有名片，请先创建自己的名片", Toast.LENGTH_SHORT).show();
		}else{
			UserBehaviorCountService.recordUserBehavior(getActivity(), 310);
			Intent intent = new Intent();
			intent.setClass(getActivity(), RadarExchangeActivity.class);
	        startActivity(intent);
		}
	}

	@Override
	public void onAddByQrCodeClick(View v) {
        Intent intent = new Intent(getActivity(), MyQrCodeActivity.class);
        startActivity(intent);
		
	}

}
