/*
 * Entry screen for swapping cards. On creation it asks CardManagerCtrl for the signed-in user's
 * own card, and the reply comes back through EventBus under EVENT_TAG into onGetMyCardFinish,
 * which fills mCard. Both exchange buttons depend on mCard: each logs a behavior count and opens
 * its exchange screen with the card id as an extra. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.valnetec.yunpian.app.activity.cardexchange;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.annotation.Click;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.controller.CardManagerCtrl;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 交换主页
 */
public class ExchangeCardActivity extends BaseActivity {

    /**
     * Tag shared by the card lookup in init and the subscriber, so the reply to this screen's
     * lookup is routed to onGetMyCardFinish.
     */
    private static final String EVENT_TAG = "event_from_exchange_card";

    // 雷达交换
    @Id
    private LinearLayout llRadarExchange;
    // 扫码交换
    @Id
    private LinearLayout llQrCodeExchange;

    /**
     * Extra key under which both RadarExchangeActivity and QrScanActivity receive the card id.
     */
    private static final String CARD_ID = "card_id";

    /**
     * The user's own card. It stays null until a lookup reply carries a card, and a reply with a
     * null card leaves the previous value in place.
     */
    private Card mCard;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_card);
        ToolBarUtil.setToolBar(this);
        init();
        EventBus.getDefault().register(this);
    }

    private void init() {
        int userId = YunPianApplication.getApplication().getUser_2().getUserId();
        CardManagerCtrl manager = new CardManagerCtrl(this);
        // The lookup does not return the card here; the result is posted back later under
        // EVENT_TAG.
        manager.getCardByOwnerId(this, userId, EVENT_TAG);
    }

    @Subscriber(tag = EVENT_TAG)
    private void onGetMyCardFinish(CardManagerCtrl.GetCardEvent event) {
        if (event.card != null) {
            mCard = event.card;
        }
    }

    @Click(viewId = R.id.ex_radar_exchange)
    private void radarExchange(View v) {

        // A tap before the reply arrives, or when the user has no card, only shows the
        // create-a-card toast and opens nothing.
        if (mCard == null) {
            Toast.makeText(this, "你没有名片，请先创建自己的名片", Toast.LENGTH_SHORT).show();
            return;
        }

        UserBehaviorCountService.
                recordUserBehavior(this, UserBehaviorTypeConstant.E_RADAR);

        Intent intent = new Intent();
        intent.setClass(this, RadarExchangeActivity.class);
        intent.putExtra(CARD_ID, mCard.getCardId());
        startActivity(intent);
    }

    @Click(viewId = R.id.ex_qrcode_exchange)
    private void QrCodeExchange(View v) {

        // Same guard as the radar button, so neither exchange screen is ever started without a
        // card id.
        if (mCard == null) {
            Toast.makeText(this, "你没有名片，请先创建自己的名片", Toast.LENGTH_SHORT).show();
            return;
        }

        UserBehaviorCountService.
                recordUserBehavior(this, UserBehaviorTypeConstant.E_QR_CODE);

        Intent intent = new Intent();
        intent.setClass(this, QrScanActivity.class);
        intent.putExtra(CARD_ID, mCard.getCardId());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
