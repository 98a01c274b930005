/*
 * Shows a user's avatar, name, position, company and follower count, and opens related screens
 * from them. Views and the show-myself argument are injected in onActivityCreated. setData may
 * arrive before or after that, and setDataToView draws only once both a user and the injected
 * views exist, so either order ends with the screen filled. Clicks open the avatar image screen or
 * a web search on the company. Public methods open SecondFriendListActivity for the user or show
 * dialogs for presenting a card.
 */
package com.valnetec.yunpian.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.SecondFriendListActivity;
import com.valnetec.yunpian.app.activity.detail.HeadImageDetailActivity;
import com.valnetec.yunpian.app.annotation.InjectUtility;
import com.valnetec.yunpian.app.annotation.Click;
import com.valnetec.yunpian.app.annotation.Extra;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.WebViewActivity;
import com.valnetec.yunpian.app.database.User;
import com.valnetec.yunpian.app.dialog.YunDialog;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 基础信息fragment
 */

public class BasicInfoFragment extends Fragment{
	
	/**
	 * Set by InjectUtility.initAnnotation in onActivityCreated. setDataToView's guard keeps it
	 * from touching these views before then.
	 */
	@Id
	private TextView tvName;
	@Id
	private TextView tvJob;
	@Id
	private TextView tvCompany;
	@Id
	private RoundedImageView ivUserPhoto;
	
	@Id
	private RelativeLayout rlContainer1;
	
	@Id
	private TextView tvConnectionNum;
	
    private User mUser;
	/**
	 * Becomes true only after injection finishes, so it serves as the views-ready check in
	 * setDataToView.
	 */
	private boolean mIsViewCreated = false;
	private int mFriendType;
	/** 是否只显示自己的信息 */
	@Extra(name = ARG_SHOW_MYSELF)
	private boolean mIsShowMyself;
	private static final String ARG_SHOW_MYSELF = "show_myself";
	private YunDialog mNotPermissionTipDialog;
	
	/**
	 * The flag goes into the arguments bundle rather than a constructor, so it survives when the
	 * system re-creates the fragment.
	 */
	public static BasicInfoFragment newInstance(boolean isShowMyself){
		BasicInfoFragment fragment = new BasicInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(ARG_SHOW_MYSELF, isShowMyself);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_basic_info, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Injection must come before mIsViewCreated is set to true. Otherwise a setData call in
		// between could draw into null views.
		InjectUtility.initAnnotation(this);
		
		mIsViewCreated = true;
		
		// 设置界面数据
		setDataToView();
	}
	
	/**
	 * 传递数据
	 * @param user 用户
	 * @param friendType 与之的关系
	 */
	public void setData(User user, int friendType){
		// The user is stored even when the view isn't ready yet, and onActivityCreated draws it
		// later. mFriendType is only stored.
		this.mUser = user;
		this.mFriendType = friendType;
		setDataToView();
	}
	
	/**
	 * 界面设置数据
	 */
	private void setDataToView(){
		// Returns early when no user is set, the views aren't injected yet, or the fragment is
		// detached (getActivity() is null). This makes setData callable from any lifecycle state.
		if(mUser == null || !mIsViewCreated || getActivity() == null){
			return;
		}
		DisplayUtil.dip2px(getActivity(), 65);
		CommonUtil.clearImgCache(mUser.getAvatar());
		CommonUtil.loadAvatar(ivUserPhoto, mUser.getAvatar(), mUser.getName());
		tvName.setText(mUser.getName() == null ? "" : mUser.getName());
		tvJob.setText(mUser.getPosition() == null ? "" : mUser.getPosition());
		tvCompany.setText(mUser.getCompany() == null ? "" : mUser.getCompany());
		String fanNumText;
		// The displayed count is capped: 12345 shows as "9999+", while 9999 shows as "9999".
		if(mUser.getFan_num() > 9999){
			fanNumText = "9999+";
		}else{
			fanNumText = mUser.getFan_num() + "";
		}
		tvConnectionNum.setText(fanNumText);
	}
	
	@Click(viewId = R.id.sdvUserPhoto)
	private void onUserPhotoClick(View v){
		Intent intent = new Intent(getActivity(), HeadImageDetailActivity.class);
		// mUser must be set before this click happens. The image name extra is passed as an empty
		// string.
		intent.putExtra("src_url", mUser.getAvatar());
		intent.putExtra("image_name", "");
		startActivity(intent);
	}
	
	/**
	 * 点击公司
	 * @param v
	 */
	@Click(viewId = R.id.tvCompany)
	private void onCompanyClick(View v){
		// Company clicks do nothing when the fragment shows the current user's own info.
		if(!mIsShowMyself){
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("show_title", "搜索");
			// Uri.encode escapes the company name before it is appended as the search query, so
			// spaces and non-ASCII characters are carried over intact.
			intent.putExtra("url", "http://www.baidu.com/s?wd=" + Uri.encode(mUser.getCompany()));
			startActivity(intent);
		}
	}
	
	/**
	 * 查看人脉圈的好友列表
	 */
	public void seeFriendOfCardList(){
	    Intent intent = new Intent(getActivity(),SecondFriendListActivity.class);
        // Requires mUser to be set. The user's uid and name go to the list screen under
        // ARG_FRIEND_UID and ARG_NAME.
        intent.putExtra("ARG_FRIEND_UID", mUser.getUid());
	    intent.putExtra("ARG_NAME", mUser.getName());
        startActivity(intent);
	}

	/**
	 * Held as a field so the anonymous listener in presentMyCard can dismiss the dialog it belongs
	 * to.
	 */
	YunDialog dialog;
	
	/**
	 * 显示展示名片对话框
	 */
	public void showPresentCardDialog(String tipInfo){
		// Kept in a field so the listeners can dismiss it. Confirming dismisses this dialog and
		// then opens the present-card dialog.
		mNotPermissionTipDialog = new YunDialog(getActivity(), 
				R.string.not_permission_scan, R.string.present_my_card, R.string.btn_cancel, 
				new YunDialog.OnClickListener() {
					
					@Override
					public void commitClick(String inputInfo) {
						mNotPermissionTipDialog.dismiss();
						presentMyCard();
					}
					
					@Override
					public void cancelClick() {
						mNotPermissionTipDialog.dismiss();
					}
				});
		mNotPermissionTipDialog.show();
		// tipInfo is applied only after show().
		mNotPermissionTipDialog.setTipInfo(tipInfo);
	}

	/**
	 * 展示名片
	 */
	public void presentMyCard(){
		// Builds a greeting addressed to the viewed user's name and places it in the dialog's edit
		// field after show(). Both buttons only dismiss the dialog.
		String string = "你好," + mUser.getName() + ",这是我的名片,请惠存。";
		dialog = new YunDialog(getActivity(), R.string.submit_card, R.string.dialog_send, R.string.dialog_cancel , new YunDialog.OnClickListener() {

			@Override
			public void commitClick(String inputInfo) {
				dialog.dismiss();
			}

			@Override
			public void cancelClick() {
				dialog.dismiss();
			}

		});
		dialog.show();
		dialog.setEditInfo(string);
	}
}
