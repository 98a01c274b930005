/*
 * Picks the introduction state machine matching the signed-in user's role (original, agency or
 * aimed) and, for agency and aimed, loads the other party's card for display. Loading is
 * asynchronous: startShowCardInfo registers on the default EventBus and requests user info,
 * onGetUserInfo filters the reply, stores an IntroShowInfo, notifies the ChangeListener, then
 * unregisters. getShowInfo stays null until that succeeds; the listener gets true when no card is
 * shown and false once one is ready.
 */
package com.valnetec.yunpian.app.activity.cardexchange;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.cardexchange.fsm.AbstrBaseFsm;
import com.valnetec.yunpian.app.activity.cardexchange.fsm.AgencyFsm;
import com.valnetec.yunpian.app.activity.cardexchange.fsm.AimedFsm;
import com.valnetec.yunpian.app.activity.cardexchange.fsm.IDoFsmRslt;
import com.valnetec.yunpian.app.activity.cardexchange.fsm.OriginalFsm;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.network.UserRequest;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.EIntroNode;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.ChangeListener;
import com.valnetec.yunpian.app.util.LogUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class IntroModel {
    private IntroElement mIntroElement;
    private EIntroNode mEnumIntroNode;
    private AbstrBaseFsm mFsm;
    private ChangeListener mChangeListener;                 // 状态转移监听器
    private IDoFsmRslt mDoFsmRsltListener;

    private IntroShowInfo mShowInfo;

    /**
     * Leaves both listeners null, so the FSM gets a null result listener and startShowCardInfo
     * notifies no one.
     */
    public IntroModel(IntroElement introElement) {
        mIntroElement = introElement;
        setFsm();
    }

    public IntroModel(IntroElement introElement, ChangeListener changeListener, IDoFsmRslt doFsmRslt) {
        mIntroElement = introElement;
        mChangeListener = changeListener;
        mDoFsmRsltListener = doFsmRslt;

        // Runs after the listeners are assigned because setFsm hands mDoFsmRsltListener to the FSM
        // it builds.
        setFsm();
    }

    /**
     * Roles are checked in order original, agency, aimed and the first match wins; if none
     * matches, mFsm and mEnumIntroNode stay null and their getters return null.
     */
    private void setFsm() {
        int selfUserId = YunPianApplication.getApplication().getUser_2().getUserId();

        if (selfUserId == mIntroElement.getOriginalUserId()) {
            mFsm = new OriginalFsm(mIntroElement, mDoFsmRsltListener);
            mEnumIntroNode = EIntroNode.Original;
        } else if (selfUserId == mIntroElement.getAgencyUserId()) {
            mFsm = new AgencyFsm(mIntroElement, mDoFsmRsltListener);
            mEnumIntroNode = EIntroNode.Agency;
        } else if (selfUserId == mIntroElement.getAimedUserId()) {
            mFsm = new AimedFsm(mIntroElement, mDoFsmRsltListener);
            mEnumIntroNode = EIntroNode.Aimed;
        }
    }

    public AbstrBaseFsm getFsm() {
        return mFsm;
    }

    public EIntroNode getIntroNode() {
        return mEnumIntroNode;
    }

    public IntroShowInfo getShowInfo() {
        return mShowInfo;
    }

    /**
     * Only an agency FSM can report a transfer state; every other role, and a null FSM, yields
     * false.
     */
    public boolean isTransfer() {
        boolean isTrans = false;

        if (mFsm instanceof AgencyFsm) {
            AgencyFsm agencyFsm = (AgencyFsm) mFsm;
            isTrans = agencyFsm.isTransferState();
        }

        return isTrans;
    }

    public void startShowCardInfo() {
        if (EIntroNode.Agency == mEnumIntroNode) {
            // 代理人，需展示被介绍人名片

            fillAimedCard();
        } else if (EIntroNode.Aimed == mEnumIntroNode) {
            // 被介绍人，需展示名片交换人名片

            fillOriginalCard();
        } else if (null != mChangeListener) {
            // 其他角色不展示名片
            mChangeListener.onChange(true);
        }
    }

    private void fillAimedCard() {
        // Registration comes before the request so the reply event can reach onGetUserInfo.
        EventBus.getDefault().register(this);
        UserRequest.getUserInfo(mIntroElement.getAimedUserId());
    }

    @Subscriber
    private void onGetUserInfo(UserRequest.GetUserInfoEvent event) {
        // A failed lookup notifies with true and falls through to unregister, so no retry happens
        // here.
        if (event.resultCode != 0) {
            LogUtil.d("resultCode:" + event.resultCode);
            if (null != mChangeListener) {
                mChangeListener.onChange(true);
            }
        } else {
            Card card = event.card;
            // Agency expects the aimed user's card, the aimed role the original user's; a card for
            // any other owner is ignored and the subscription kept so the matching reply can still
            // arrive.
            int expectedUserId = EIntroNode.Agency == mEnumIntroNode
                    ? mIntroElement.getAimedUserId() : mIntroElement.getOriginalUserId();
            if (card.getOwner() != expectedUserId) {
                return;
            }
            mShowInfo = new IntroShowInfo(card.getHeadImgUrl(), card.getName(), card.getCompany());
            mShowInfo.setCardId(card.getCardId());
            mShowInfo.setUserId(card.getOwner());

            if (null != mChangeListener) {
                mChangeListener.onChange(false);
            }
        }

        EventBus.getDefault().unregister(this);
    }

    private void fillOriginalCard() {
        EventBus.getDefault().register(this);
        UserRequest.getUserInfo(mIntroElement.getOriginalUserId());
    }

    public class IntroShowInfo {
        private String mAvatar;
        private String mName;
        private String mCompany;
        private String mCardId;
        private int mUserId;

        public IntroShowInfo(String avatar, String name, String company) {
            mAvatar = avatar;
            mName = name;
            mCompany = company;
        }

        public void setCardId(String cardId) {
            mCardId = cardId;
        }

        public String cardId() {
            return mCardId;
        }

        public String getAvatar() {
            return mAvatar;
        }

        public String getName() {
            return mName;
        }

        public String getCompany() {
            return mCompany;
        }

        public void setUserId(int userId) {
            mUserId = userId;
        }

        public int getUserId() {
            return mUserId;
        }
    }
}
