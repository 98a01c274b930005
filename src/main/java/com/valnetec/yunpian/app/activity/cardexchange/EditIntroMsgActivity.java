/*
 * Lets a helper write an introduction message that connects two users. The helper's card (first
 * user id) is read locally, and the second user's card loads asynchronously for the header.
 * Sending calls ExchangeRequest.introEnhance and disables the input. The reply arrives through
 * EventBus under EVENT_INTRO_TAG. A zero result sends chat messages to both users and opens the
 * first user's card detail, and codes 1 to 4 show a toast. Replies are received only while the
 * activity is registered, from onCreate to onDestroy.
 */
package com.valnetec.yunpian.app.activity.cardexchange;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.annotation.Extra;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.controller.CardManagerCtrl;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.entity.chat.HelpIntroEntity;
import com.valnetec.yunpian.app.network.ExchangeRequest;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.valnetec.yunpian.app.xmpp.chat_message.ChatMsg;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 编辑帮忙人介绍消息
 */
public class EditIntroMsgActivity extends BaseActivity {

    public static final String ARG_FIRST_USER_ID = "first_user_id";
    public static final String ARG_SECOND_USER_ID = "second_user_id";

    /**
     * The two tags route each EventBus reply to its own subscriber method.
     */
    private static final String EVENT_TAG = "get_user_info";         //获取末尾人信息
    private static final String EVENT_INTRO_TAG = "intro_tag";       //请求介绍

    @Extra(name = ARG_FIRST_USER_ID)
    private int mFirstUserId;
    @Extra(name = ARG_SECOND_USER_ID)
    private int mSecondUserId;

    @Id
    private ImageView ivUserPhoto;
    @Id
    private TextView tvUserName;
    @Id
    private TextView tvUserJob;
    @Id
    private TextView tvCompanyName;
    @Id
    private EditText etInputExtraMsg;

    private CardManagerCtrl cardManager;
    private String mInputMsg;
    private Card mFirstCard;              //帮忙者卡片
    private Card mSecondCard;             //末尾人卡片

    /**
     * Created while the activity is constructed on the main thread, so the delayed keyboard
     * request runs on the UI thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_intro_msg);
        ToolBarUtil.setToolBar(this);

        init();
        EventBus.getDefault().register(this);
    }

    private void init() {
        cardManager = new CardManagerCtrl(this);
        // This request is answered later in onCardLoaded, while the first card on the next line is
        // looked up directly.
        cardManager.getCardByOwnerId(this, mSecondUserId, EVENT_TAG);

        mFirstCard = Card.getOneCardByOwnerId(mFirstUserId + "");
        etInputExtraMsg.requestFocus();
        final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputManager.showSoftInput(etInputExtraMsg, 0);
            }
        }, 500);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_intro_msg, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_send) {
            sendHelpIntroMsg();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendHelpIntroMsg() {
        // The text is kept in mInputMsg because sendXmppMsg reads it later, when the server reply
        // arrives.
        mInputMsg = etInputExtraMsg.getText().toString();
        if (TextUtils.isEmpty(mInputMsg)) {
            CommonUtil.showToast(R.string.tip_not_empty_msg, Toast.LENGTH_SHORT);
        } else {
            // Disabling the field keeps the text fixed between the request and its reply.
            // onReqIntroEnhanceFinish re-enables it for every result code.
            etInputExtraMsg.setEnabled(false);
            ExchangeRequest.introEnhance(mFirstUserId, mSecondUserId, 0, 2, EVENT_INTRO_TAG);
        }
    }

    @Subscriber(tag = EVENT_TAG)
    private void onCardLoaded(CardManagerCtrl.GetCardEvent event) {
        // A null card leaves mSecondCard null and the header views unset.
        if (event.card != null) {
            mSecondCard = event.card;
            setData(event.card);
        }
    }

    private void setData(Card card) {
        // 50 dp converted to pixels, used for both sides of the square photo.
        int imgWidth = DisplayUtil.dip2px(this, 50.0f);
        int imgHeight = imgWidth;
        CommonUtil.loadImage(ivUserPhoto, card.getHeadImgUrl(), null, imgWidth, imgHeight);

        // Null fields are shown as empty strings.
        tvUserName.setText(card.getName() == null ? "" : card.getName());
        tvUserJob.setText(card.getPosition() == null ? "" : card.getPosition());
        tvCompanyName.setText(card.getCompany() == null ? "" : card.getCompany());
    }

    @Subscriber(tag = EVENT_INTRO_TAG)
    private void onReqIntroEnhanceFinish(ResponseBean.BaseResultEvent event) {
        etInputExtraMsg.setEnabled(true);
        // 0 means success. Codes 1, 2 or 3, and 4 each show a toast. Any other code only
        // re-enables the input.
        if (event.resultCode == 0) {
            // This dereferences mFirstCard, which must have been found before a success result
            // arrives. If mSecondCard has not loaded, the first user's message carries only its id.
            sendXmppMsg();
            Intent intent = new Intent(EditIntroMsgActivity.this, CardDetailActivity.class);
            intent.putExtra("user_id", mFirstUserId);
            intent.putExtra("help_intro_result", 0);
            // With CLEAR_TOP, if a CardDetailActivity is already in the task, the activities above
            // it, this one included, are closed before it receives the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (event.resultCode == 1){
            CommonUtil.showToast(R.string.tip_have_been_friends, Toast.LENGTH_LONG);
        } else if (event.resultCode == 2 || event.resultCode == 3){
            CommonUtil.showToast(R.string.tip_not_friends, Toast.LENGTH_LONG);
        } else if (event.resultCode ==4 ){
            CommonUtil.showToast(R.string.tip_have_sent, Toast.LENGTH_LONG);
        }
    }

    /**
     * 发送XMPP消息
     */
    private void sendXmppMsg() {
        // The first user receives the second user's details with role "b". Below, the second user
        // receives the first user's details with role "c". Both messages carry the same typed
        // text.
        ChatMsg firstChagMsg = new ChatMsg(this, mFirstUserId);
        HelpIntroEntity entity = new HelpIntroEntity();
        entity.userId = mSecondUserId;
        entity.message = mInputMsg;
        if (mSecondCard != null) {
            entity.userName = mSecondCard.getName();
            entity.userPhoto = mSecondCard.getHeadImgUrl();
            entity.userJob = mSecondCard.getPosition();
            entity.userCompany = mSecondCard.getCompany();
        }
        entity.role = "b";
        firstChagMsg.sendHelpIntroMsg(entity);

        ChatMsg secondChatMsg = new ChatMsg(this, mSecondUserId);
        HelpIntroEntity secondEntity = new HelpIntroEntity();
        secondEntity.userId = mFirstUserId;
        secondEntity.message = mInputMsg;
        secondEntity.userName = mFirstCard.getName();
        secondEntity.userPhoto = mFirstCard.getHeadImgUrl();
        secondEntity.userJob = mFirstCard.getPosition();
        secondEntity.userCompany = mFirstCard.getCompany();
        secondEntity.role = "c";
        secondChatMsg.sendHelpIntroMsg(secondEntity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
