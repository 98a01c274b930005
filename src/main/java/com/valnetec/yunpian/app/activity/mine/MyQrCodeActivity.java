/*
 * Shows the current user's card as a QR code, with their avatar, name, position and company.
 * onCreate loads the current user from the account before calling init. init builds the QR content
 * from the user's eid, renders it with BitmapUtil and fills the views.
 */
package com.valnetec.yunpian.app.activity.mine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.database.User;
import com.valnetec.yunpian.app.util.BitmapUtil;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import org.simple.eventbus.EventBus;

public class MyQrCodeActivity extends BaseActivity{
	private static final String EVETN_TAG = "msg_to_detail_activity";
	
	@Id
    private ImageView ivQrCode;
	@Id
	private ImageView ivUserPhoto;
	@Id
	private TextView tvName, tvJob, tvCompany;
	/**
	 * Set in onCreate before init runs; init dereferences it for every value it shows.
	 */
	private User mUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_qr_code);
		ToolBarUtil.setToolBar(this);
		mUser = YunPianApplication.getApplication().getAccount().getCurrentUser(this);
		init();
	}

	private void init() {
		String url = "http://www.qrcard.example/card/?i=" + mUser.getEid() + "&t=q";
		Bitmap bitmap = BitmapUtil.generateQRCode(url);
		ivQrCode.setImageBitmap(bitmap);
		// The sizes read here are passed to loadImage as the target size for the avatar.
		int imgWidth = ivUserPhoto.getMeasuredWidth();
		int imgHeight = ivUserPhoto.getMeasuredHeight();
		CommonUtil.loadImage(ivUserPhoto, mUser.getAvatar(), null,
                imgWidth, imgHeight);
        // Each null field is replaced with an empty string before it is set.
        tvName.setText(mUser.getName() == null ? "" : mUser.getName());
        tvJob.setText(mUser.getPosition() == null ? "" : mUser.getPosition());
        tvCompany.setText(mUser.getCompany() == null ? "" : mUser.getCompany());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
