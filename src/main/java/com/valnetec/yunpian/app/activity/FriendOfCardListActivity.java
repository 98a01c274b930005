/*
 * Shows one friend's friends, under that friend's name, as four sorted groups in an expandable
 * list with floating headers. Two inputs arrive independently: local cards reach updateCardDatas
 * and the server list reaches onRequestFinish. Each input hands off to assembleData, which waits
 * until both are present, then copies mobile numbers from matching local cards into the first two
 * groups once. It then posts MSG_UPDATE_UI, so updateUI hides the loading indicator and gives the
 * groups to the adapter. A "not friend" result or an empty list shows a toast and closes the
 * screen instead.
 */
package com.valnetec.yunpian.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.adapter.FriendOfCardListAdapter;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.controller.CardManager;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.entity.FriendOfCardListChildEntity;
import com.valnetec.yunpian.app.entity.FriendOfCardListGroup;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network.SecondFriendsClient;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ConfigUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.SortUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.valnetec.yunpian.app.view.fgelv.FloatingGroupExpandableListView;
import com.valnetec.yunpian.app.view.fgelv.WrapperExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 名片朋友的朋友列表
 */
public class FriendOfCardListActivity extends BaseActivity implements SecondFriendsClient.RequestFOFListener {

    private static final int MSG_UPDATE_UI = 1;
    /**
     * Intent extra key for the friend's user id; init reads it as an int and falls back to 0 when
     * the extra is absent.
     */
    public static final String FRIEND_USER_ID = "friend_user_id";

    private FloatingGroupExpandableListView flCardLists;

    private FriendOfCardListAdapter mAdapter;

    private int mFriendUserId;

    private CardManager mCardManagerCtrl;

    private List<Card> mCardFromLocal;

    private List<FriendOfCardListGroup> mCardListGroups;

    private List<ConfigUtil.GroupHeadInfo> mGroupHeadInfos;

    /**
     * Created with the activity, so it is bound to that thread's looper and updateUI always runs
     * there, whichever thread assembleData was called from.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MSG_UPDATE_UI == msg.what) {
                updateUI();
            }
        }
    };

    /**
     * Set by assembleData the first time both inputs are present, so a repeated event or a late
     * callback does not merge numbers again or post another update.
     */
    private boolean isAseembleData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_of_card_list);

        flCardLists = (FloatingGroupExpandableListView) findViewById(R.id.flCardLists);

        ConfigUtil configUtil = new ConfigUtil();
        mGroupHeadInfos = configUtil.getFOFGroupHeadInfos();

        // init must run before the title lookup below, because init is what sets mFriendUserId
        // from the intent.
        init();

        ToolBarUtil.setToolBar(this);
        // The owner id is looked up as a string; user 42 becomes "42".
        Card card = Card.getOneCardByOwnerId(mFriendUserId + "");
        ToolBarUtil.setTitle(this, card.getName() + getString(R.string.title_activity_friend_of_card_list));

        showLoadingProgress();

        EventBus.getDefault().register(this);
    }

    private void init() {
        mFriendUserId = getIntent().getIntExtra(FRIEND_USER_ID, 0);

        mAdapter = new FriendOfCardListAdapter(this, flCardLists);

        mCardManagerCtrl = new CardManager(this);
        // Starts loading local cards; assembleData reads them only from mCardFromLocal, which only
        // updateCardDatas sets.
        mCardManagerCtrl.getMyFriendAAndBCardsByUId(this);

        WrapperExpandableListAdapter wrapAdpater = new WrapperExpandableListAdapter(mAdapter);
        flCardLists.setAdapter(wrapAdpater);

        // 网络请求
        SecondFriendsClient.startReq(mFriendUserId, this);
    }

    private void updateUI() {
        // hideLoadingProgress pairs with the showLoadingProgress call in onCreate.
        hideLoadingProgress();
        mAdapter.setCardListGroups(mCardListGroups);
    }

    /**
     * Receives a posted List<Card> through the event bus registered in onCreate; storing it before
     * calling assembleData lets either input arrive first.
     */
    @Subscriber
    private void updateCardDatas(List<Card> cards) {
        mCardFromLocal = cards;
        assembleData();
    }

    /**
     * 本地名片与网络结果都就绪后，为前两组补充手机号，只执行一次
     */
    private void assembleData() {
        // Returns until both the local cards and the server groups exist, so whichever arrives
        // second triggers the merge.
        if (mCardFromLocal == null || mCardListGroups == null || isAseembleData)
            return;
        LogUtil.i("mCardSize :" + mCardFromLocal.size());
        isAseembleData = true;
        // Index 0 is the type-1 group and index 1 the type-2 group, because onRequestFinish adds
        // the groups in type order. Type-1 children match a local card on its mirror card id, and
        // type-2 children match on its own card id. When several local cards match, the last one's
        // mobile wins. Groups 2 and 3 get no numbers.
        List<FriendOfCardListChildEntity> type1Entities = mCardListGroups.get(0).getChildEntities();
        for (FriendOfCardListChildEntity childEntity : type1Entities) {
            for (Card card : mCardFromLocal) {

                if (card.getMirrorCardId().equals(childEntity.getCardId())) {
                    childEntity.setMobile(card.getMobile());
                }
            }
        }

        List<FriendOfCardListChildEntity> type2Entities = mCardListGroups.get(1).getChildEntities();
        for (FriendOfCardListChildEntity childEntity : type2Entities) {
            for (Card card : mCardFromLocal) {
                if (card.getCardId().equals(childEntity.getCardId())) {
                    childEntity.setMobile(card.getMobile());
                }
            }
        }
        // Goes through the handler so the adapter is updated on the handler's thread.
        mHandler.sendEmptyMessage(MSG_UPDATE_UI);
    }

    @Override
    public void onRequestFinish(List<FriendOfCardListChildEntity> result, int resultCode) {
        // A null result is ignored: no toast, no finish, and assembleData is not reached from
        // here.
        if (result == null) {
            return;
        }
        // Checked before the size test, so a not-friend code closes the screen even when the list
        // has entries.
        if (ResponseBean.FOAFResult.RESULT_NOT_FRIEND == resultCode) {
            CommonUtil.showToast(R.string.not_friend, Toast.LENGTH_LONG);
            finish();
        } else if (result.size() == 0) {
            CommonUtil.showToast(R.string.foaf_no_friend, Toast.LENGTH_LONG);
            finish();
        } else {
            SortUtil sort = new SortUtil();
            List<FriendOfCardListChildEntity> type1Entites = new ArrayList<>();
            List<FriendOfCardListChildEntity> type2Entites = new ArrayList<>();
            List<FriendOfCardListChildEntity> type3Entites = new ArrayList<>();
            List<FriendOfCardListChildEntity> type4Entites = new ArrayList<>();

            // 封装成单独的数组
            for (FriendOfCardListChildEntity entity : result) {
                entity.setIsShowConnectionValue(true);
                if (entity.getType() == 1) {
                    type1Entites.add(entity);
                }
                if (entity.getType() == 2) {
                    type2Entites.add(entity);
                }
                if (entity.getType() == 3) {
                    type3Entites.add(entity);
                }
                if (entity.getType() == 4) {
                    type4Entites.add(entity);
                }
            }
            sort.sortFOFListCharacterUp(type1Entites);
            sort.sortFOFListCharacterUp(type2Entites);
            sort.sortFOFListCharacterUp(type3Entites);
            sort.sortFOFListCharacterUp(type4Entites);

            // 封装成Group
            FriendOfCardListGroup type1Group = new FriendOfCardListGroup(0, mGroupHeadInfos.get(0), type1Entites);
            // Together with the type-1 group above, header infos 0 to 3 pair with types 1 to 4, so
            // getFOFGroupHeadInfos must return at least four entries.
            FriendOfCardListGroup type2Group = new FriendOfCardListGroup(1, mGroupHeadInfos.get(1), type2Entites);
            FriendOfCardListGroup type3Group = new FriendOfCardListGroup(2, mGroupHeadInfos.get(2), type3Entites);
            FriendOfCardListGroup type4Group = new FriendOfCardListGroup(4, mGroupHeadInfos.get(3), type4Entites);
            if (mCardListGroups == null) {
                mCardListGroups = new ArrayList<>();
            }
            // This add order fixes the indexes that assembleData relies on.
            mCardListGroups.add(type1Group);
            mCardListGroups.add(type2Group);
            mCardListGroups.add(type3Group);
            mCardListGroups.add(type4Group);
            assembleData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber registered in onCreate.
        EventBus.getDefault().unregister(this);
    }

}
