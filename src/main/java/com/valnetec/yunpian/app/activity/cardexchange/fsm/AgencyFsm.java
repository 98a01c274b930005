/*
 * Runs the middle (agency) party of a three-way card introduction. It takes the original user's
 * intro request, lets its own user forward it to the aimed user or refuse it, and then relays the
 * aimed user's answer back to the original user. The state is an int held in a RecommendRelation
 * and read through AgencyState.getState on every call, so this object keeps no state field of its
 * own. Chat messages enter through rcvReqMsg and rcvRespMsg, and user decisions enter through
 * doAgree and doReject. The normal path is Idle, RcvOriginalReq, WaitAimResp, then RcvAimAgreeResp
 * to Finish or RcvAimRefuseResp back to Idle.
 */
package com.valnetec.yunpian.app.activity.cardexchange.fsm;

import android.content.Context;
import android.util.Log;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.cardexchange.IntroElement;
import com.valnetec.yunpian.app.database.recommend_relation.RecommendRelation;
import com.valnetec.yunpian.app.message_channel.xmpp.XmppManager;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.xmpp.chat_message.ChatMsg;

public class AgencyFsm extends AbstrBaseFsm {
    private String TAG = AgencyFsm.class.getName();
    private IntroElement mIntroEle;
    private RecommendRelation mRelation;
    /**
     * Notified after each send attempt. It may be null, in which case the result is only logged.
     */
    private IDoFsmRslt mRsltListener;

    /**
     * The numbers are the values written to and read from mRelation, and getState must map each
     * one back.
     */
    enum AgencyState {
        Idle(0), RcvOriginalReq(1), WaitAimResp(2), RcvAimAgreeResp(3), RcvAimRefuseResp(4), Finish(5);

        private int value;

        AgencyState(int _v) {
            value = _v;
        }

        public int getValue() {
            return value;
        }

        /**
         * Turns a stored number back into a state. Any number outside 0 to 5, for example 9, falls
         * back to Idle, so an unknown value reads as not alive.
         */
        public static AgencyState getState(int value) {
            AgencyState state;

            switch (value) {
                case 0:
                    state = Idle;
                    break;

                case 1:
                    state = RcvOriginalReq;
                    break;

                case 2:
                    state = WaitAimResp;
                    break;

                case 3:
                    state = RcvAimAgreeResp;
                    break;

                case 4:
                    state = RcvAimRefuseResp;
                    break;

                case 5:
                    state = Finish;
                    break;

                default:
                    state = Idle;
                    break;
            }
            return state;
        }
    }

    public AgencyFsm(IntroElement introElement, IDoFsmRslt listener) {
        mIntroEle = introElement;
        mRsltListener = listener;
        // The relation is built from the same intro element that every later state update passes
        // in.
        mRelation = new RecommendRelation(mIntroEle);
    }

    /* send resp to original user */
    private boolean sendRespToOrig(boolean isAgree) {
        // Sends agree or refuse to the original user. When offline, or without an authenticated
        // XMPP connection, nothing is sent, the listener gets false and the caller leaves its
        // state unchanged.
        if (false == com.valnetec.yunpian.app.util.CommonUtil.isNetworkAvailable()) {
            doIntroState(false);
            return false;
        }

        if (XmppManager.getInstance().getConnection().isAuthenticated()) {
            // Do nothing.
        } else {
            doIntroState(false);
            return false;
        }

        Context android_context = YunPianApplication.getApplication().getBaseContext();
        int userId = mIntroEle.getOriginalUserId();
        ChatMsg chatMsg = new ChatMsg(android_context, userId);

        // Intro state 0 marks agree and 1 marks refuse. This changes the shared mIntroEle, which
        // later sends also carry.
        if (isAgree) {
            mIntroEle.setIntroState(0);

            // Once the aimed user has agreed, the element is relayed as it is. At the earlier
            // forward step (RcvOriginalReq), a clone carrying the intro_agree text is sent
            // instead, so mIntroEle's own content is left unchanged.
            AgencyState state = AgencyState.getState(mRelation.getState());
            if (AgencyState.RcvAimAgreeResp == state) {
                chatMsg.sendIntroResp(mIntroEle, null);
            } else {
                IntroElement oka = getRespOk(android_context);
                if (null == oka) {
                    doIntroState(false);
                    return false;
                } else {
                    chatMsg.sendIntroResp(oka, null);
                }
            }
        } else {
            mIntroEle.setIntroState(1);

            chatMsg.sendIntroResp(mIntroEle, null);
        }

        // Reports success once the message has been handed to ChatMsg.
        doIntroState(true);
        return true;
    }

    // clone mIntroEle, and modify the intro content.
    private IntroElement getRespOk(Context android_context) {
        // A null clone makes sendRespToOrig report failure.
        IntroElement oka = (IntroElement) this.mIntroEle.clone();
        if (null == oka) {
            return null;
        } else {
            oka.setIntroContent(android_context.getResources().getString(R.string.intro_agree));
            return oka;
        }
    }

    /* send intro to aim user */
    private boolean sendIntroToAim() {
        // Forwards the intro to the aimed user with the same network and login checks as
        // sendRespToOrig. On success the listener gets true here, and again from the reply that
        // doAgree sends next.
        if (false == com.valnetec.yunpian.app.util.CommonUtil.isNetworkAvailable()) {// system haven't connect to Network
            doIntroState(false);
            return false;
        }

        // connection is going on.
        if (XmppManager.getInstance().getConnection().isAuthenticated()) {
            // Do nothing.
        } else {// have not login
            doIntroState(false);
            return false;
        }

        Context android_context = YunPianApplication.getApplication().getBaseContext();
        int userId = mIntroEle.getAimedUserId();
        ChatMsg chatMsg = new ChatMsg(android_context, userId);
        chatMsg.sendIntroduce(mIntroEle, null);
        doIntroState(true);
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
     * Adds the exchange or refuse prefix while the aimed user's answer waits to be relayed. Every
     * other state returns the text unchanged.
     */
    public String getShowContent(String content) {
        Context android_context = YunPianApplication.getApplication().getBaseContext();
        AgencyState state = AgencyState.getState(mRelation.getState());
        if (AgencyState.RcvAimAgreeResp == state) {
            content = android_context.getResources().getString(R.string.intro_peer_exchange) + content;
        } else if (AgencyState.RcvAimRefuseResp == state) {
            content = android_context.getResources().getString(R.string.intro_peer_refuse) + content;
        }
        return content;
    }

    /* rcv intro msg from original user */
    public void rcvReqMsg(int fromUserId) {
        // Requests from anyone but the original user are dropped.
        if (fromUserId != mIntroEle.getOriginalUserId()) {
            Log.d(TAG, "rcvReqMsg rcv req msg not from original userId");
            return;
        }

        // A new request is accepted only from Idle or Finish, so an intro in progress is not
        // restarted. For example, a request arriving in WaitAimResp is only logged.
        AgencyState state = AgencyState.getState(mRelation.getState());
        if ((AgencyState.Idle == state) || (AgencyState.Finish == state)) {
            mRelation.updateFsmState(mIntroEle, AgencyState.RcvOriginalReq.getValue());
            Log.d(TAG, "rcvReqMsg RcvOriginalReq state is " + AgencyState.RcvOriginalReq);
        } else {
            Log.d(TAG, "rcvReqMsg RcvOriginalReq state is " + state);
        }
    }

    /* rcv intro resp msg from aimed user */
    public void rcvRespMsg(int fromUserId, int rslt) {
        if (fromUserId != mIntroEle.getAimedUserId()) {
            Log.d(TAG, "rcvRespMsg rcv resq msg not from aimed userId");
            return;
        }

        AgencyState state = AgencyState.getState(mRelation.getState());
        // Answers are taken only while one is awaited, so a late or repeated answer is ignored.
        if (AgencyState.WaitAimResp != state) {
            Log.d(TAG, "rcvReqMsg state is not WaitAimResp, cur state:" + state);
            return;
        } else {

            // 0 means agree and 1 means refuse. Any other value leaves the state at WaitAimResp.
            if (rslt == 0) {
                mRelation.updateFsmState(mIntroEle, AgencyState.RcvAimAgreeResp.getValue());
                Log.d(TAG, "rcvRespMsg state:" + AgencyState.RcvAimAgreeResp);
            } else if (1 == rslt) {
                mRelation.updateFsmState(mIntroEle, AgencyState.RcvAimRefuseResp.getValue());
                Log.d(TAG, "rcvRespMsg state:" + AgencyState.RcvAimRefuseResp);
            }
        }
    }

    /* agree original user intro */
    public void doAgree() {
        // Once the aimed user has answered, agree means relay that answer, whichever it was.
        if (isTransferState()) {
            transfer();
        } else {
            AgencyState state = AgencyState.getState(mRelation.getState());
            if (AgencyState.RcvOriginalReq == state) {
                // The intro goes to the aimed user first. The agree reply to the original user is
                // sent only if that worked, and the state moves to WaitAimResp only if both sends
                // did. If the reply fails after the forward, the state stays at RcvOriginalReq.
                boolean result = sendIntroToAim();
                if (result && (sendRespToOrig(true))) {
                    mRelation.updateFsmState(mIntroEle, AgencyState.WaitAimResp.getValue());
                    Log.d(TAG, "doAgree state:" + AgencyState.WaitAimResp);
                }
            }
        }
    }

    /* reject original user */
    public void doReject() {
        // Rejecting is possible only before forwarding. In the answer states doReject does
        // nothing, and a refusal from the aimed user is relayed by doAgree instead.
        AgencyState state = AgencyState.getState(mRelation.getState());
        if (AgencyState.RcvOriginalReq == state) {
            boolean result = sendRespToOrig(false);
            if (result) {
                // Returning to Idle lets a later request from the original user start over.
                mRelation.updateFsmState(mIntroEle, AgencyState.Idle.getValue());
                Log.d(TAG, "doReject state:" + AgencyState.Idle);
            }
        }
    }

    /* pass the aimed user's agree or reject on to the original user */
    private void transfer() {
        AgencyState state = AgencyState.getState(mRelation.getState());
        // On a failed send the state stays put, so a later doAgree can retry the relay.
        if (AgencyState.RcvAimAgreeResp == state) {
            boolean result = sendRespToOrig(true);
            if (result) {
                mRelation.updateFsmState(mIntroEle, AgencyState.Finish.getValue());
                Log.d(TAG, "transfer state:" + AgencyState.Finish);
            }
        } else if (AgencyState.RcvAimRefuseResp == state) {
            boolean result = sendRespToOrig(false);
            if (result) {
                mRelation.updateFsmState(mIntroEle, AgencyState.Idle.getValue());
                Log.d(TAG, "transfer state:" + AgencyState.Idle);
            }
        }
    }

    /**
     * True only in the two states where the aimed user's answer waits to be relayed.
     */
    public boolean isTransferState() {
        AgencyState state = AgencyState.getState(mRelation.getState());
        return ((AgencyState.RcvAimAgreeResp == state) || (AgencyState.RcvAimRefuseResp == state));
    }

    /**
     * Covers the states where the agency user's agree has an action to run. WaitAimResp is left
     * out because it waits on the aimed user.
     */
    public boolean isInOperState() {
        AgencyState state = AgencyState.getState(mRelation.getState());
        if ((AgencyState.RcvOriginalReq == state) || (AgencyState.RcvAimAgreeResp == state)
                || (AgencyState.RcvAimRefuseResp == state)) {
            return true;
        }

        return false;
    }

    /**
     * Alive in any state between the first request and the end: RcvOriginalReq, WaitAimResp and
     * the two answer states.
     */
    public boolean isAlive() {
        AgencyState state = AgencyState.getState(mRelation.getState());
        if ((AgencyState.Idle == state) || (AgencyState.Finish == state)) {
            return false;
        }

        return true;
    }

    /**
     * Passes one send result to the listener, or logs instead when no listener was given.
     */
    private void doIntroState(boolean rslt) {
        if (null != mRsltListener) {
            mRsltListener.doFsmState(rslt);
        } else {
            LogUtil.e("doIntroState mRsltListener is null");
        }
    }
}
