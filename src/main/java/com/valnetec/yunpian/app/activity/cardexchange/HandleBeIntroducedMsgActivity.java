/*
 * Shows an introduction message stored in the local message table and lets the user accept or
 * reject it. init loads the MessageEntity by mMessageId, and setData copies its HelpIntroEntity
 * into the views and into mIntroState and mUserRole. A nonzero state swaps the buttons for the
 * handled label. A button press records the choice in mClickValue and sends
 * ExchangeRequest.introEnhance; the reply arrives through EventBus under EVENT_TAG. On success the
 * chosen state is written back to the stored message and a reply chat message goes to mFromUserId
 * before the screen closes.
 */
package com.valnetec.yunpian.app.activity.cardexchange;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.annotation.Click;
import com.valnetec.yunpian.app.annotation.Extra;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.dao.MessageDao;
import com.valnetec.yunpian.app.dynamic.http.json.JsonUtil;
import com.valnetec.yunpian.app.entity.chat.HelpIntroEntity;
import com.valnetec.yunpian.app.entity.chat.MessageEntity;
import com.valnetec.yunpian.app.network.ExchangeRequest;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network.ResponseCode;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.valnetec.yunpian.app.xmpp.chat_message.ChatMsg;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class HandleBeIntroducedMsgActivity extends BaseActivity {

    /**
     * Tag that links the introEnhance requests sent from this screen with onIntroEnhancFinish.
     */
    private static final String EVENT_TAG = "intro_enhance_tag";

    public static final String ARG_USER_ID = "user_id";
    public static final String ARG_FROM_USER_ID = "from_user_id";
    public static final String ARG_FROM_USER_NAME = "from_user_name";
    public static final String ARG_MSG_ID = "message_id";

    @Extra(name = ARG_USER_ID)
    private int mUserId;

    @Extra(name = ARG_MSG_ID)
    private int mMessageId;

    @Extra(name = ARG_FROM_USER_ID)
    private int mFromUserId;

    @Extra(name = ARG_FROM_USER_NAME)
    private String mFromUserName;

    // 显示用户头像
    @Id
    private ImageView ivUserPhoto;

    // 用户名
    @Id
    private TextView tvUserName;

    // 用户工作
    @Id
    private TextView tvUserJob;

    // 用户公司名字
    @Id
    private TextView tvCompanyName;

    //消息内容
    @Id
    private TextView tvMessage;

    //哪个用户引荐
    @Id
    private TextView tvFromUserName;

    //拒绝按钮
    @Id
    private FlatButton btnReject;

    //接收按钮
    @Id
    private FlatButton btnAccept;

    @Id
    private LinearLayout llBtnContainer;


    @Id
    private TextView tvHandledLabel;

    /**
     * Copied from the stored message. 0 means not yet handled; updateMsgState later stores
     * BTN_ACCEPT (1) or BTN_REJECT (2) here.
     */
    private int mIntroState;
    private String mUserRole;

    private MessageDao messageDao;
    private MessageEntity<HelpIntroEntity> messageEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_be_introduced_msg);
        ToolBarUtil.setToolBar(this);
        init();
        EventBus.getDefault().register(this);
    }

    /**
     * These values double as the intro state saved to the message and sent in replyA. They must
     * stay nonzero, because init hides the buttons only when the stored state is not 0.
     */
    private static final int BTN_ACCEPT = 1;
    private static final int BTN_REJECT = 2;
    private int mClickValue;

    private void init() {
        messageDao = new MessageDao(this);
        messageEntity = messageDao.getEntityById(mMessageId, HelpIntroEntity.class);
        setData();
        // Example: after an accept the stored introState is 1, so reopening this message shows
        // tvHandledLabel instead of the buttons.
        if (mIntroState != 0) {
            llBtnContainer.setVisibility(View.GONE);
            tvHandledLabel.setVisibility(View.VISIBLE);
        }
    }

    private void setData() {
        HelpIntroEntity entity = messageEntity.getMessage().obj;
        CommonUtil.loadImage(ivUserPhoto, entity.userPhoto
                , null, ivUserPhoto.getMeasuredWidth(), ivUserPhoto.getMeasuredHeight());
        tvUserName.setText(entity.userName == null ? "" : entity.userName);
        tvUserJob.setText(entity.userJob == null ? "" : entity.userJob);
        tvCompanyName.setText(entity.userCompany == null ? "" : entity.userCompany);
        tvMessage.setText(entity.message == null ? "" : entity.message);
        tvFromUserName.setText(mFromUserName == null ? "" : mFromUserName);
        mIntroState = entity.introState;
        mUserRole = entity.role;
    }

    @Click(viewId = R.id.layout_userinfo)
    private void showUserInfo(View v) {
        Intent intent = new Intent(this, CardDetailActivity.class);
        intent.putExtra("user_id", mUserId);
        intent.putExtra("show_bottom", false);
        startActivity(intent);
    }


    @Click(viewId = R.id.b_reject)
    private void onRejectBtnClicked(View v) {
        mClickValue = BTN_REJECT;
        showLoadingDialog("处理中...");

        // The third argument follows the role from the message ("b" sends 1, "c" sends 2). The
        // fourth argument is 1 for reject. Any other role sends no request.
        if (mUserRole.equals("b")) {
            ExchangeRequest.introEnhance(mFromUserId, mUserId, 1, 1, EVENT_TAG);
        } else if (mUserRole.equals("c")) {
            ExchangeRequest.introEnhance(mFromUserId, mUserId, 2, 1, EVENT_TAG);
        }
    }

    @Click(viewId = R.id.b_exchange)
    private void onAcceptBtnClicked(View v) {
        mClickValue = BTN_ACCEPT;
        showLoadingDialog("处理中...");
        if (mUserRole.equals("b")) {
            // Same role mapping as reject, with 0 as the fourth argument for accept.
            ExchangeRequest.introEnhance(mFromUserId, mUserId, 1, 0, EVENT_TAG);
        } else if (mUserRole.equals("c")) {
            ExchangeRequest.introEnhance(mFromUserId, mUserId, 2, 0, EVENT_TAG);
        }
    }

    @Subscriber(tag = EVENT_TAG)
    private void onIntroEnhancFinish(ResponseBean.BaseResultEvent event) {
        hideLoadingDialog();
        // Network-unavailable and request-failed results only close the loading dialog and keep
        // the screen open. Every other result code is treated as success.
        if (event.resultCode == ResponseCode.NERWORK_NOT_AVAILABLE) {

        } else if (event.resultCode == ResponseCode.REQUEST_FAILED) {

        } else {
            CommonUtil.showToast("请求已发送", Toast.LENGTH_LONG);
            // The saved state and the reply both read mClickValue, which the button handler set
            // before sending the request.
            updateMsgState();
            replyA();
            finish();
        }
    }

    /**
     * Writes mClickValue into the entity, then re-serializes the object into message.msg so the
     * stored JSON matches the change, then updates the row.
     */
    private void updateMsgState() {
        if (messageDao == null) {
            messageDao = new MessageDao(this);
        }
        MessageEntity.Message<HelpIntroEntity> message = messageEntity.getMessage();
        message.obj.introState = mClickValue;
        try {
            message.msg = JsonUtil.toJson(message.obj);
            messageDao.update(messageEntity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void replyA() {
        // Only introState is set on the reply entity; this method leaves its other fields
        // untouched.
        HelpIntroEntity entity = new HelpIntroEntity();
        entity.introState = mClickValue;
        ChatMsg chatMsg = new ChatMsg(this, mFromUserId);
        chatMsg.sendHelpIntroRespMsg(entity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


}
