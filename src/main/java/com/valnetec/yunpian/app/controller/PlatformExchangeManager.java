/*
 * Fetches card-exchange requests relayed by the platform and turns each one into a local
 * recommendation relation and a chat message. It also builds the local record of a peer's reply to
 * such a request. getPlatformExchange registers this object on the default EventBus and then sends
 * the request. The result arrives in the @Subscriber handler, which unregisters this object when
 * it finishes. In every record built here, the agency user id is 0 and every card id is empty.
 */
package com.valnetec.yunpian.app.controller;

import android.content.Context;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.cardexchange.IntroElement;
import com.valnetec.yunpian.app.activity.cardexchange.IntroModel;
import com.valnetec.yunpian.app.activity.cardexchange.fsm.AimedFsm;
import com.valnetec.yunpian.app.database.recommend_relation.RecommendRelationTable;
import com.valnetec.yunpian.app.entity.PlatformExchangeEntity;
import com.valnetec.yunpian.app.entity.RecommendRelationEntity;
import com.valnetec.yunpian.app.network.ExchangeRequest;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.xmpp.chat_message.ChatMsg;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PlatformExchangeManager {
    private Context mContext;
    private RecommendRelationManager relationManager;

    public PlatformExchangeManager(final Context context) {
        this.mContext = context.getApplicationContext();
        relationManager = new RecommendRelationManager(context);
    }

    public void getPlatformExchange(int exchangeId) {
        // Registration happens before the request is sent, so that the completion event can reach
        // the handler below.
        EventBus.getDefault().register(this);
        ExchangeRequest.getPlatformExchange(exchangeId);
    }

    /**
     * A result of 1 gives state 0 and the "agree" text, and a result of 2 gives state 1 and the
     * "reject" text. Any other result leaves the state at 0 with no intro content set.
     */
    public void rcvPlatRsp(int peerUserId, int result, String userName) {
        // 构造平台介绍信息的回复数据
        int myUserId = YunPianApplication.getApplication().getUser_2().getUserId();

        IntroElement introEl = new IntroElement();
        introEl.setAgencyUserId(0);
        introEl.setAgencyCardId("");
        introEl.setOriginalUserId(myUserId);
        introEl.setOriginalCardId("");
        introEl.setAimedUserId(peerUserId);
        introEl.setAimedCardId("");
        int respCode = 0;
        if(1==result) {
            respCode = 0;
            introEl.setIntroContent(userName+mContext.getString(R.string.agree_tobe_friend));
        } else if(2==result) {
            respCode = 1;
            introEl.setIntroContent(userName + mContext.getString(R.string.reject_tobe_friend));
        }

        introEl.setIntroState(respCode);

        // 改变状态
        IntroModel introModel = new IntroModel(introEl);
        // The reply state goes through the state machine of a fresh IntroModel before ChatMsg
        // records the reply. The sender argument is 0 here.
        introModel.getFsm().rcvRespMsg(0, introEl.getIntroState());

        // 处理平台回复数据
        ChatMsg chatMsg = new ChatMsg(mContext, 0);
        chatMsg.rcvPaltIntroResp(introEl);
    }


    @Subscriber
    private void onGetPlatformExchangeFinish(ExchangeRequest.GetplatformExchangeEvent event) {
        // On a non-zero result code or a null list, nothing is stored, but the handler still
        // unregisters at the end.
        if (0 == event.resultCode && null != event.exchangeEntities) {

            List<PlatformExchangeEntity> platformExcgList = event.exchangeEntities;
            int myUserId = YunPianApplication.getApplication().getUser_2().getUserId();
            for(PlatformExchangeEntity platformExchange : platformExcgList){
                RecommendRelationEntity recommendRelation = new RecommendRelationEntity();
                recommendRelation.setMyselfUserId(myUserId);
                recommendRelation.setOriginalUserId(platformExchange.getFromrUserId());
                recommendRelation.setOriginalCardId("");
                recommendRelation.setAgencyUserId(0);
                recommendRelation.setAgencyCardId("");
                // 在关系列表写明平台传来的消息是发送给谁的
                recommendRelation.setAimedUserId(myUserId);
                recommendRelation.setAimedCardId("");
                // 在关系列表写明状态是被请求者接收到代理请求
                recommendRelation.setState(AimedFsm.AimedState.RcvAgencyReq.getValue());
                recommendRelation.setValid(RecommendRelationTable.VALID);
                recommendRelation.setExchangeId(platformExchange.getExchangeId());

                // 在推荐关系表里新增加一条信息
                boolean bln = relationManager.addRecommendRelation(recommendRelation);
                LogUtil.i("IsAdd : "+bln);

                // Only newly inserted relations produce a chat message, so a repeated fetch of the
                // same exchange adds no duplicate message.
                if(bln) {
                    // 在消息列表里新增加一条信息
                    int agencyUserId = 0;
                    IntroElement introEl = new IntroElement();
                    introEl.setIntroContent("接收到平台介绍请求消息");
                    introEl.setAgencyUserId(agencyUserId);
                    introEl.setAgencyCardId("");
                    introEl.setOriginalUserId(platformExchange.getFromrUserId());
                    introEl.setOriginalCardId("");
                    introEl.setAimedUserId(myUserId);
                    introEl.setAimedCardId("");

                    ChatMsg chatMsg = new ChatMsg(mContext, 0);
                    chatMsg.rcvPaltIntro(introEl);
                }
            }
        }
        // Runs on every path, so each getPlatformExchange call is matched by exactly one
        // unregister once its event arrives.
        EventBus.getDefault().unregister(this);
    }
}
