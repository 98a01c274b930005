/*
 * Menu screen with three annotated click entries: friend groups, QR scanner and the user's own QR
 * code. It stays registered on the default EventBus from onCreate until onDestroy. It loads the
 * current user once at creation, and that user gates the QR-code entry.
 */
package com.valnetec.yunpian.app.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.FriendGroupManagerActivity;
import com.valnetec.yunpian.app.activity.cardexchange.QrScanActivity;
import com.valnetec.yunpian.app.annotation.Click;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.database.User;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.io.File;

import org.simple.eventbus.EventBus;

public class AddFriendsActivity extends BaseActivity{

    public static final String ARG_USER_INFO = "user_info";
    public static final String TAG = AddFriendsActivity.class.getSimpleName();

    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);
        ToolBarUtil.setToolBar(this);
        // Must stay paired with the unregister in onDestroy, or the bus keeps a reference to a
        // destroyed activity.
        EventBus.getDefault().register(this);

        // May be null; onMyQRCodeClick then does nothing.
        mUser = YunPianApplication.getApplication().getAccount().getCurrentUser(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Click(viewId = R.id.rlMyGroupContainer)
    private void onGroupClick(View view){
        startActivity(new Intent(AddFriendsActivity.this, FriendGroupManagerActivity.class));
    }

    @Click(viewId = R.id.rlScanContainer)
    private void onScanClick(View view){
        // Records the scan behavior event before the scanner opens.
        UserBehaviorCountService.recordUserBehavior(this, 311);
        Intent intent = new Intent();
        intent.setClass(AddFriendsActivity.this, QrScanActivity.class);
        startActivity(intent);
    }

    @Click(viewId = R.id.rlMyQRCodeContainer)
    private void onMyQRCodeClick(View view){
        // Without a loaded user the click is silently ignored.
        if(mUser != null) {
            Intent intent = new Intent(AddFriendsActivity.this, MyQrCodeActivity.class);
            startActivity(intent);
        }
    }
    private File tempImgFile;
    private String fromGalleryImgPath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
