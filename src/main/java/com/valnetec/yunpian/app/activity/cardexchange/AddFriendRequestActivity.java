/*
 * Sends a friend request with the typed message to the user and source type given in the intent
 * extras. The toolbar's right button fires the request, and the reply arrives through EventBus
 * under EVENT_ADD_FRIEND_REQUEST. Registration happens in onCreate and is undone in onDestroy.
 */
package com.valnetec.yunpian.app.activity.cardexchange;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.annotation.Extra;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.NewFriendRequest;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class AddFriendRequestActivity extends BaseActivity {

    public static final String ARG_TARGET_USER_ID = "ARG_TARGET_USER_ID";
    public static final String ARG_SOURCE_TYPE = "ARG_SOURCE_TYPE";

    private static final String EVENT_ADD_FRIEND_REQUEST = "EVENT_ADD_FRIEND_REQUEST";

    @Extra(name = ARG_TARGET_USER_ID)
    private int mTargetUserId;
    @Extra(name = ARG_SOURCE_TYPE)
    private int mSourceType;

    @Id
    private EditText etEditContent;

    @Id
    private TextView tvRightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_request);
        // Sets up the toolbar with the send label. tvRightBtn is then styled and given the send
        // action.
        ToolBarUtil.setToolBar(this,true, R.string.label_menu_send, 1);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        tvRightBtn.setTextColor(getResources().getColor(R.color.app_font_green));
        tvRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str=etEditContent.getText().toString();
                LogUtil.d("onClick str="+str);
                // The request is asynchronous. Its outcome comes back in onAddFriendRequestFinish,
                // matched by the event tag passed here.
                NewFriendRequest.addFriendRequest(mTargetUserId,EVENT_ADD_FRIEND_REQUEST,str,mSourceType);
            }
        });
        EventBus.getDefault().register(this);
    }

    @Subscriber(tag = EVENT_ADD_FRIEND_REQUEST)
    private void onAddFriendRequestFinish(ResponseBean.BaseResult event) {
        // Only result_code 0 shows the toast and closes the screen. Any other code leaves the
        // screen open with the text intact, so the user can send again.
        if (event.result_code == 0) {
            CommonUtil.showToast("添加好友请求发送成功", Toast.LENGTH_SHORT);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


}
