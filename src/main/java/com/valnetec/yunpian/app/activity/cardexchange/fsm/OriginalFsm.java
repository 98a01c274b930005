/*
 * Runs the user who starts an introduction. doAgree sends the intro to the agency user, and every
 * later answer arrives from the agency user through rcvRespMsg. A first answer of 0 moves to
 * WaitAimedResp, and a second answer of 0 moves to Finish and starts the card exchange; an answer
 * of 1 at either step falls back to Idle. The state number is kept in the RecommendRelation, and
 * getShowContent derives the displayed text from it. The object registers on EventBus when built
 * and unregisters at the first card exchange result event.
 */
package com.valnetec.yunpian.app.activity.cardexchange.fsm;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.cardexchange.IntroElement;
import com.valnetec.yunpian.app.activity.cardexchange.IntroExchange;
import com.valnetec.yunpian.app.database.recommend_relation.RecommendRelation;
import com.valnetec.yunpian.app.message_channel.xmpp.XmppManager;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.xmpp.chat_message.ChatMsg;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class OriginalFsm extends AbstrBaseFsm {
    private String TAG = OriginalFsm.class.getName();

    /**
     * The numbers are what mRelation stores. getState maps unknown ones, for example 4, to Idle.
     */
    public enum OriginalState {
        Idle(0), WaitAgencyResp(1), WaitAimedResp(2), Finish(3);

        private int value;

        OriginalState(int _v) {
            value = _v;
        }

        public int getValue() {
            return value;
        }

        public static OriginalState getState(int value) {
            OriginalState state;

            switch (value) {
                case 0:
                    state = Idle;
                    break;

                case 1:
                    state = WaitAgencyResp;
                    break;

                case 2:
                    state = WaitAimedResp;
                    break;

                case 3:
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
    private IDoFsmRslt mRsltListener;

    public OriginalFsm(IntroElement introElement, IDoFsmRslt rsltListener) {
        mIntroEle = introElement;
        mRelation = new RecommendRelation(introElement);
        mRsltListener = rsltListener;
        EventBus.getDefault().register(this);
    }

    /* send invite-message to agency user */
    private boolean sendInviteReq() {
        // Fails without sending when offline or not logged in to XMPP, and startIntro then reports
        // false.
        if (!com.valnetec.yunpian.app.util.CommonUtil.isNetworkAvailable() || !XmppManager.getInstance().getConnection().isAuthenticated()) {
            return false;
        }

        Log.d(TAG, "sendInviteReq to agency");
        Context android_context = YunPianApplication.getApplication()
                .getBaseContext();
        int userId = mIntroEle.getAgencyUserId();
        ChatMsg chatMsg = new ChatMsg(android_context, userId);

        chatMsg.sendIntroduce(mIntroEle, null);
        return true;
    }

    public int fsmState() {
        return mRelation.getState();
    }

    /* modify intro content */
    public void modifyContent(String content) {
        mIntroEle.setIntroContent(content);
    }

    /**
     * WaitAimedResp replaces the text with intro_peer_agree, while Finish and Idle add a prefix.
     * Idle is also the state before any intro starts, so that text gets the refuse prefix too.
     */
    public String getShowContent(String content) {
        Context context = YunPianApplication.getApplication().getBaseContext();
        OriginalState state = OriginalState.getState(mRelation.getState());
        if (OriginalState.WaitAimedResp == state) {
            content = context.getResources().getString(
                    R.string.intro_peer_agree);
        } else if (OriginalState.Finish == state) {
            content = context.getResources().getString(
                    R.string.intro_peer_exchange)
                    + content;
        } else if (OriginalState.Idle == state) {
            content = context.getResources()
                    .getString(R.string.intro_peer_refuse)
                    + content;
        }
        return content;
    }

    /* original user need not rcv intro req msg */
    public void rcvReqMsg(int fromUserId) {

    }

    /* rcv intro resp msg from agency user */
    public void rcvRespMsg(int fromUserId, int rslt) {
        // Both answers come from the agency user, which relays the aimed user's decision. Messages
        // from others are dropped.
        if (fromUserId != mIntroEle.getAgencyUserId()) {
            Log.d(TAG, "rcvRespMsg rcv resq msg not from aimed userId");
            return;
        }

        OriginalState state = OriginalState.getState(mRelation.getState());
        // 0 means agree and 1 means refuse. Other values leave the state unchanged.
        if (OriginalState.WaitAgencyResp == state) {

            if (rslt == 0) {
                mRelation.updateFsmState(mIntroEle,
                        OriginalState.WaitAimedResp.getValue());
            } else if (1 == rslt) {
                mRelation.updateFsmState(mIntroEle,
                        OriginalState.Idle.getValue());
            }
        } else if (OriginalState.WaitAimedResp == state) {

            if (rslt == 0) {
                // Finish is stored before the exchange starts, so the exchange result event has no
                // state to set.
                mRelation.updateFsmState(mIntroEle,
                        OriginalState.Finish.getValue());
                new IntroExchange(mIntroEle).exchangeCard();
            } else if (1 == rslt) {
                mRelation.updateFsmState(mIntroEle,
                        OriginalState.Idle.getValue());
            }
        }
    }

    @Subscriber
    private void introExCard(ResponseBean.ExCardRsltEvent event) {
        // Unregisters on the first ExCardRsltEvent, whatever its resultCode or origin. Neither the
        // state nor the listener is touched.
        EventBus.getDefault().unregister(this);
        LogUtil.d("exchangeCard resultCode:" + event.resultCode);
    }

    /* user intro :original -> agency */
    private void startIntro() {
            // An intro starts only from Idle or Finish, so a pending one cannot be sent again.
            OriginalState state = OriginalState.getState(mRelation.getState());
            if ((OriginalState.Idle == state)
                    || (OriginalState.Finish == state)) {

                boolean bRet = sendInviteReq();

                if (true == bRet) {
                    mRelation.updateFsmState(mIntroEle,
                            OriginalState.WaitAgencyResp.getValue());
                    doIntroState(true);
                } else {
                    doIntroState(false);
                    // A failed send also shows a long toast to the user.
                    CommonUtil.showToast("无法连接到服务器，请检查网络连接", Toast.LENGTH_LONG);
                }
            } else {
                // Starting while already waiting reports false to the listener.
                doIntroState(false);
            }
    }

    /* user intro :original -> agency */
    public void doAgree() {
        startIntro();
    }

    // cannot reject, do nothing.
    public void doReject() {

    }

    /**
     * False in every state.
     */
    public boolean isInOperState() {
        return false;
    }

    /**
     * Alive while waiting on the agency user, that is in WaitAgencyResp or WaitAimedResp.
     */
    public boolean isAlive() {
        OriginalState state = OriginalState.getState(mRelation.getState());
        if ((OriginalState.Idle == state) || (OriginalState.Finish == state)) {
            return false;
        }
        return true;
    }

    private void doIntroState(boolean rslt) {

        if (null != mRsltListener) {
            mRsltListener.doFsmState(rslt);
        } else {
            LogUtil.e("doIntroState mRsltListener is null");
        }
    }
}
