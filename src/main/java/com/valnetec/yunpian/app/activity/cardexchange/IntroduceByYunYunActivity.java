/*
 * Shows the card of the user whose id comes in under ARG_USER_ID and greys out the entrust button
 * when an exchange was already sent. onCreate asks UserRequest for that user's info and registers
 * for its GetUserInfoEvent; the subscriber records the exchange status and fills the views, and
 * onDestroy unregisters.
 */
package com.valnetec.yunpian.app.activity.cardexchange;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.annotation.Extra;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.Entry;
import com.valnetec.yunpian.app.network.UserRequest;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class IntroduceByYunYunActivity extends BaseActivity {
    public static final String ARG_USER_ID = "user_id";

    /**
     * Bound to the ARG_USER_ID key; serves both as the id to look up and as the owner filter for
     * incoming events.
     */
    @Extra(name = ARG_USER_ID)
    private int mUserId;
    @Id
    private ImageView ivUserPhoto;
    @Id
    private TextView tvName;
    @Id
    private TextView tvJob;
    @Id
    private TextView tvCompany;
    @Id
    private TextView tvAddress;
    @Id
    private EditText etInputMsg;
    @Id
    private Button btnEntrust;

    private Card mCard;
    /**
     * Copied from the event's exchangeStatus before setData runs, since setData reads it to choose
     * the button colours.
     */
    private boolean mIsSendExchange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce_by_yun_yun);
        ToolBarUtil.setToolBar(this);

        UserRequest.getUserInfo(mUserId);
        EventBus.getDefault().register(this);
    }

    @Subscriber
    private void onReqGetUserFinish(UserRequest.GetUserInfoEvent event) {
        // The event has no tag, so another screen's lookup of another user is skipped.
        if (event.resultCode == 0 && event.card.getOwner() != mUserId) {
            return;
        }
        mIsSendExchange = event.exchangeStatus;
        setData(event.card);
    }

    private void setData(Card card) {
        CommonUtil.loadImage(ivUserPhoto, card.getHeadImgUrl(), null);
        // Null card fields become empty strings so no view shows the text null.
        tvName.setText(card.getName() == null ? "" : card.getName());
        tvJob.setText(card.getPosition() == null ? "" : card.getPosition());
        tvCompany.setText(card.getCompany() == null ? "" : card.getCompany());

        // assembleData(false) runs before mAddressEntries is read; only the first entry is shown,
        // and a null first entry leaves the address view unchanged.
        card.assembleData(false);
        Entry entry = card.mAddressEntries.get(0);
        if (entry != null) {
            tvAddress.setText(entry.mValue == null ? "" : entry.mValue);
        }

        // Once an exchange has been sent, the button turns grey with white text.
        if (mIsSendExchange) {
            int color = Color.parseColor("#d1d1d1");

            btnEntrust.setBackgroundColor(color);
            btnEntrust.setTextColor(Color.WHITE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus stops delivering to this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
