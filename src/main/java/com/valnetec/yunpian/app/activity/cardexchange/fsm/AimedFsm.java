/*
 * Handles the last party of an introduction. A request from the agency user moves it to
 * RcvAgencyReq, where an agency id of 0 marks a platform intro. The user's agree or reject is
 * answered by chat and then completed through a network call: a normal agree starts a card
 * exchange, and a platform answer goes through replyPlatformExchange. Each result returns as an
 * EventBus event, and the matching handler sets the final state and tells the listener. The two
 * pending flags tie each event to a request this object made, and the state number lives in the
 * RecommendRelation.
 */
package com.valnetec.yunpian.app.activity.cardexchange.fsm;

import android.content.Context;
import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.cardexchange.IntroElement;
import com.valnetec.yunpian.app.activity.cardexchange.IntroExchange;
import com.valnetec.yunpian.app.database.recommend_relation.RecommendRelation;
import com.valnetec.yunpian.app.network.ExchangeRequest;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network.ResponseCode;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.xmpp.chat_message.ChatMsg;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Aimed role: answers the intro forwarded by the agency. It registers on EventBus when built, and
 * a successful result of its own card exchange, or the result of its own platform reply,
 * unregisters it.
 */
public class AimedFsm extends AbstrBaseFsm {
    private String TAG = AimedFsm.class.getName();
    /**
     * The numbers are what mRelation stores. getState maps unknown ones, for example 5, to Idle.
     */
    public enum AimedState {
        Idle(0), RcvAgencyReq(1), Finish(2);

        private int value;

        AimedState(int _v) {
            value = _v;
        }

        public int getValue() {
            return value;
        }

        public static AimedState getState(int value) {
            AimedState state;

            switch (value) {
                case 0:
                    state = Idle;
                    break;

                case 1:
                    state = RcvAgencyReq;
                    break;

                case 2:
                    state = Finish;
                    break;

                default:
                    state = Idle;
                    break;
            }
            return state;
        }
    }

    private IntroElement mIntroEle;
    private RecommendRelation mRelation;
    private IDoFsmRslt mDoRsltInter;
    /**
     * Set just before the card exchange starts, and cleared by the first ExCardRsltEvent that
     * follows.
     */
    private boolean mExchangePending;
    /**
     * Set just before the platform reply is sent, and cleared by the first PlatExchRsltEvent that
     * follows.
     */
    private boolean mPlatReplyPending;

    public AimedFsm(IntroElement introElement, IDoFsmRslt doRsltListener) {
        mIntroEle = introElement;
        mRelation = new RecommendRelation(introElement);
        mDoRsltInter = doRsltListener;
        EventBus.getDefault().register(this);
    }

    /**
     * Sends intro state 0 (agree) or 1 (refuse) to the agency user. It always returns true, and
     * its callers ignore the value.
     */
    private boolean sendRespToAgency(boolean isAgree) {
        Context android_context = YunPianApplication.getApplication().getBaseContext();
        int userId = mIntroEle.getAgencyUserId();
        ChatMsg chatMsg = new ChatMsg(android_context, userId);

        if (isAgree) {
            mIntroEle.setIntroState(0);
        } else {
            mIntroEle.setIntroState(1);
        }

        chatMsg.sendIntroResp(mIntroEle, null);
        return true;
    }

    public int fsmState() {
        return mRelation.getState();
    }

    /* modify intro content */
    public void modifyContent(String content) {
        mIntroEle.setIntroContent(content);
    }

    public String getShowContent(String content) {
        return content;
    }

    /* rcv intro msg from agency user */
    public void rcvReqMsg(int fromUserId) {
        // Requests from anyone but the agency user are dropped.
        if (fromUserId != mIntroEle.getAgencyUserId()) {
            Log.d(TAG, "rcvReqMsg rcv req msg not from agency userId");
            return;
        }

        AimedState state = AimedState.getState(mRelation.getState());
        // Accepted only from Idle or Finish, so an open request is not reset.
        if ((AimedState.Idle == state) || (AimedState.Finish == state)) {
            mRelation.updateFsmState(mIntroEle, AimedState.RcvAgencyReq.getValue());
            Log.d(TAG, "rcvReqMsg state:" + AimedState.RcvAgencyReq);
        } else {
            Log.d(TAG, "rcvReqMsg RcvAgencyReq mState :" + state);
        }
    }

    public void rcvRespMsg(int fromUserId, int rslt) {
        // just do nothing.
    }

    /* agree intro */
    public void doAgree() {
        AimedState state = AimedState.getState(mRelation.getState());
        if (AimedState.RcvAgencyReq != state) {
            Log.d(TAG, "doAgree fsm state:" + state);
            return;
        }

        // The chat reply goes out before the network step, whatever that step later returns.
        sendRespToAgency(true);

        // The state stays at RcvAgencyReq here. exchangeCard or replyPlatIntro moves it once the
        // result event arrives.
        if (mIntroEle.getAgencyUserId() == 0) {// platform recommend
            int excId = mRelation.queryExcId(mIntroEle);
            // The flag is set before the call, so the result event finds it already set.
            mPlatReplyPending = true;
            // Code 1 means agree, and replyPlatIntro turns an operRslt of 1 into Finish.
            ExchangeRequest.replyPlatformExchange(excId, 1);
        } else {// normal recommend, do exchange card
            // Set before the exchange starts, for the same reason as the platform flag.
            mExchangePending = true;
            new IntroExchange(mIntroEle).exchangeCard();
        }
    }

    /* reject intro */
    public void doReject() {
        AimedState state = AimedState.getState(mRelation.getState());
        if (AimedState.RcvAgencyReq != state) {
            Log.d(TAG, "doReject fsm state:" + state);
            return;
        }
        sendRespToAgency(false);

        // A platform reject sends code 2 and waits for replyPlatIntro to move to Idle. A normal
        // reject goes to Idle at once, with no network call and no listener call.
        if (mIntroEle.getAgencyUserId() == 0) {// platform recommend
            mPlatReplyPending = true;
            ExchangeRequest.replyPlatformExchange(mRelation
                    .queryExcId(mIntroEle), 2);
        } else {
            mRelation.updateFsmState(mIntroEle, AimedState.Idle.getValue());
            Log.d(TAG, "doAgree fsm state:" + AimedState.Idle);
        }
    }

    /**
     * Only RcvAgencyReq awaits the user's decision.
     */
    public boolean isInOperState() {
        AimedState state = AimedState.getState(mRelation.getState());
        if (AimedState.RcvAgencyReq == state) {
            return true;
        }
        return false;
    }

    /**
     * Alive only in RcvAgencyReq, the one state between Idle and Finish.
     */
    public boolean isAlive() {
        AimedState state = AimedState.getState(mRelation.getState());
        if ((AimedState.Idle == state) || (AimedState.Finish == state)) {
            return false;
        }
        return true;
    }

    @Subscriber
    private void exchangeCard(ResponseBean.ExCardRsltEvent event) {
        // Only handled while this FSM awaits its own card exchange. A success unregisters it, which
        // also ends the platform subscriber.
        if (!mExchangePending) {
            return;
        }
        mExchangePending = false;
        LogUtil.d("exchangeCard resultCode:" + event.resultCode);
        // On a non-zero code the FSM stays registered in RcvAgencyReq without telling the
        // listener, so the user can agree again.
        if (event.resultCode == 0) {
            EventBus.getDefault().unregister(this);
            Log.d(TAG, "doAgree fsm state:" + AimedState.Finish);
            mRelation.updateFsmState(mIntroEle, AimedState.Finish.getValue());
            doIntroState(true);
        }
    }

    @Subscriber
    private void replyPlatIntro(ResponseBean.PlatExchRsltEvent event) {
        // Only handled while this FSM awaits its own platform reply.
        if (!mPlatReplyPending) {
            return;
        }
        mPlatReplyPending = false;
        // Unregistered on any result, before the failure check below.
        EventBus.getDefault().unregister(this);
        LogUtil.d("replyPlatIntro resultCode:" + event.resultCode);
        // A failed or offline request leaves the state at RcvAgencyReq and does not call the
        // listener.
        if (ResponseCode.REQUEST_FAILED == event.resultCode || ResponseCode.NERWORK_NOT_AVAILABLE == event.resultCode) {
            return;
        }

        // 1 leads to Finish and 2 to Idle, matching the codes that doAgree and doReject send. Any
        // other value changes nothing.
        if (1 == event.operRslt) {
            mRelation.updateFsmState(mIntroEle, AimedState.Finish.getValue());
            doIntroState(true);
        } else if (2 == event.operRslt) {
            mRelation.updateFsmState(mIntroEle, AimedState.Idle.getValue());
            doIntroState(true);
        } else {
            LogUtil.e("replyPlatIntro operRslt:"+event.operRslt);
        }
    }

    /**
     * Passes a result to the listener, or logs when no listener was given.
     */
    private void doIntroState(boolean rslt) {
        if (null != mDoRsltInter) {
            mDoRsltInter.doFsmState(rslt);
        }else{
            LogUtil.e("doIntroState mDoRsltInter is null");
        }
    }
}
