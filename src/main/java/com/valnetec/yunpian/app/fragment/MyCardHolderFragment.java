/*
 * Shows the user's card holder as an expandable list with floating group headers and
 * pull-to-refresh, and handles the adapter's row events as its OperListener. onCreate registers
 * with EventBus and creates the data helper. onCreateView builds the views and requests the friend
 * groups and the card list; the results come back through the @Subscriber methods, go to the
 * helper, and return through updateUI into the adapter. Group ids 300 and 301 from the helper
 * decide how clicks behave, and an invite in group 301 runs as short-URL request, tagged event,
 * then an editable SMS dialog. Batch actions are passed to the adapter, and several handlers cast
 * the parent to YyCubeFragment and the host activity to MainActivity.
 */
package com.valnetec.yunpian.app.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.MainActivity;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.adapter.CardListAdapter;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.controller.CardManager;
import com.valnetec.yunpian.app.controller.FriendGroupManager;
import com.valnetec.yunpian.app.dialog.YunDialog;
import com.valnetec.yunpian.app.entity.CardListChildEntity;
import com.valnetec.yunpian.app.entity.CardListGroup;
import com.valnetec.yunpian.app.network.CardRequest;
import com.valnetec.yunpian.app.say_say.recent_contact.work_flow.OnlineNewFriends;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.share.ShareUtil;
import com.valnetec.yunpian.app.sync.RemoteSyncService;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.SMSUtil;
import com.valnetec.yunpian.app.util.SortUtil;
import com.valnetec.yunpian.app.view.PtrCustomFrameLayout;
import com.valnetec.yunpian.app.view.fgelv.FloatingGroupExpandableListView;
import com.valnetec.yunpian.app.view.fgelv.WrapperExpandableListAdapter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MyCardHolderFragment extends BaseFragment implements OperListener {
    private FloatingGroupExpandableListView flCardLists;
    private PtrCustomFrameLayout flRefresh;
    private CardListAdapter  mAdapter;
    private TextView mSyncView;
    private CardManager mCardManagerCtrl;
    private MyCardHolderDataHelper mDataHelper;

    private RelativeLayout rlNoFriends;
    private RelativeLayout mCameraAdding;
    private RelativeLayout mPhotoAdding;
    private RelativeLayout mSyncContactsAdding;
    /**
     * Tag attached to the friend-group request in onCreateView, so onGetMyFriendGroups receives
     * only replies to that request.
     */
    private static final String EVENT_TAG = "MyCardHolderFragment";
    /**
     * Card whose invite is in progress; invite() reads it when the short URL arrives.
     */
    private CardListChildEntity mChildEntity;
    YunDialog inviteDialog;
    /**
     * Set when an invite starts and cleared only when the invite dialog is dismissed, so taps
     * during that time start no second invite.
     */
    private boolean isShowingDialog;

    /**
     * Factory that stores the "TAB" argument "holder_cards" on a new instance.
     */
    public static MyCardHolderFragment getInstance() {
        MyCardHolderFragment fragment = new MyCardHolderFragment();
        Bundle args = new Bundle();
        args.putString("TAB", "holder_cards");
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Only ends the refresh animation; it starts no loading.
     */
    public  void loadData() {
        LogUtil.i("loadData");
        if (flRefresh != null) {
            flRefresh.refreshComplete();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before onCreateView sends its requests, so their reply events have a
        // receiver; onDestroy unregisters.
        EventBus.getDefault().register(this);
        mDataHelper = new MyCardHolderDataHelper();
        // The helper keeps this fragment for its Resources and to call updateUI later.
        mDataHelper.onCreate(this);
        mCardManagerCtrl = new CardManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_card_holder, container, false);
        flCardLists = (FloatingGroupExpandableListView) rootView.findViewById(R.id.flCardLists);
        flRefresh = (PtrCustomFrameLayout) rootView.findViewById(R.id.flRefresh);
        flRefresh.setLastUpdateTimeKey("my_card_holder_fragment");
        mAdapter = new CardListAdapter(getActivity(), flCardLists);
        mAdapter.setOperListener(this);
        // The list view gets the adapter inside a WrapperExpandableListAdapter, while this
        // fragment keeps the inner adapter for all later calls.
        WrapperExpandableListAdapter wrapAdpater = new WrapperExpandableListAdapter(mAdapter);
        flCardLists.setAdapter(wrapAdpater);

        rlNoFriends = (RelativeLayout)rootView.findViewById(R.id.tv_no_friends);
        mCameraAdding = (RelativeLayout)rootView.findViewById(R.id.tv_camera_adding);
        mPhotoAdding = (RelativeLayout)rootView.findViewById(R.id.tv_photo_adding);
        mSyncContactsAdding = (RelativeLayout)rootView.findViewById(R.id.tv_contacts_adding);


        // A pull and a tap on the sync text both call startSync; the refresh indicator is ended by
        // updateUI or loadData.
        flRefresh.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                startSync();
            }
        });

        mSyncView = (TextView) rootView.findViewById(R.id.tvSync);
        mSyncView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.showToast(R.string.begin_sync, Toast.LENGTH_SHORT);
                startSync();
            }
        });

        // Both requests are sent on each view creation; the helper joins their replies whatever
        // the order.
        FriendGroupManager.getInstance().getAllGroups(getActivity(), EVENT_TAG);
        mCardManagerCtrl.getMyCardList(getActivity());

        return rootView;
    }

    /**
     * Receives only events posted with EVENT_TAG.
     */
    @Subscriber(tag = EVENT_TAG)
    private  void onGetMyFriendGroups(FriendGroupManager.GetFriendGroupsEvent event) {
        mDataHelper.onGetMyFriendGroups(event.friendGroupEntities);
    }

    /**
     * Untagged, so it receives every card-list reply event.
     */
    @Subscriber
    private  void onGetMyCardList(CardManager.GetMyCardListEvent event) {
        mDataHelper.onGetMyCardList(event.cardEntities);
    }

    /**
     * Called by the helper once both results are in. When isExistFriends is false (the card list
     * was null or empty), the list is hidden and the empty-state panel shown. The adapter gets the
     * groups in both cases.
     */
    public void updateUI(List<CardListGroup> cardListGroups, boolean isExistFriends) {
        flRefresh.refreshComplete();
        if (!isExistFriends) {
            flRefresh.setVisibility(View.GONE);
            showNoFriends();
        } else {
            flRefresh.setVisibility(View.VISIBLE);
            hideNoFriends();
        }
        mAdapter.setCardListGroups(cardListGroups);
    }

    /**
     * Each button opens a way of adding cards through the parent YyCubeFragment and records the
     * matching behavior; listeners are attached again each time the panel is shown.
     */
    private void showNoFriends() {
        rlNoFriends.setVisibility(View.VISIBLE);
        mCameraAdding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_NULL_TAKE_PIC);
                ((YyCubeFragment)getParentFragment()).startOcrScan();
            }
        });
        mPhotoAdding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_NULL_ALBUM);
                ((YyCubeFragment)getParentFragment()).startOcrFromGallery();
            }
        });
        mSyncContactsAdding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_NULL_SYNC_CONTACT);
                ((YyCubeFragment)getParentFragment()).startSyncContacts();
            }
        });
    }

    private void hideNoFriends() {
        rlNoFriends.setVisibility(View.GONE);
    }

    //设置每组排序考虑进去
    public void sortGroup(List<CardListChildEntity> childEntities, int groupId, int itemId) {
        SortUtil sort = new SortUtil();
        if (itemId == 0) {
            sort.sortCharacterUp(childEntities);
        } else if (1 == itemId) {
            sort.sortWeightDown(childEntities);
        }
    }

    @Override
    public void btnClick(View view, CardListChildEntity child, int groupId, int childIndex) {
        // Only rows in the waiting-for-invite group respond to the button.
        if (MyCardHolderDataHelper.WATI_INVITE_GRP_ID == groupId) {
            sendInviteSms(child);
            UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_BTN_INVITE);
        }
    }

    /**
     * Builds the share URL of the user's primary card and asks for a short form tagged "invite".
     * The dialog opens later, in invite(), when that event arrives.
     */
    private void sendInviteSms(CardListChildEntity child) {
        if (!isShowingDialog) {
            isShowingDialog = true;
            mChildEntity = child;
            Context context = YunPianApplication.getApplication().getBaseContext();
            String primaryCardId = YunPianApplication.getApplication().getUser_2().getPrimaryCardId(context);
            String myUrl = ShareUtil.getCardShareUrl(primaryCardId);
            CardRequest.toShortUrl(myUrl, "invite");
        }
    }

    @Subscriber(tag = "invite")
    private  void invite(CardRequest.ShortUrlEvent shortUrlEvent) {
        // The message is the contact's name, a comma, a fixed sentence and the short URL. For a
        // contact named A it reads "A," followed by the sentence and then the link.
        String editInfo = mChildEntity.getName() + "," + "最近我用云魔方来整合资源，特好用，和你分享！" + shortUrlEvent.shortUrl;
        showInviteDialog(mChildEntity, editInfo);
    }

    /**
     * Both buttons dismiss the dialog, and the dismiss listener clears isShowingDialog. Send
     * passes the edited text, not the original, to the contact's mobile number.
     */
    private void showInviteDialog(final CardListChildEntity entity, final String editInfo) {
        inviteDialog = new YunDialog(this.getActivity(), R.string.invite_mail, R.string.dialog_send, R.string.dialog_cancel, new YunDialog.OnClickListener() {
            @Override
            public void cancelClick() {
                inviteDialog.dismiss();
            }
            @Override
            public void commitClick(String result) {
                inviteDialog.dismiss();

                SMSUtil.sendSMSDirectly(entity.getMobile(), result);
            }
        });
        inviteDialog.show();
        inviteDialog.setEditInfo(editInfo);

        inviteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowingDialog = false;
            }
        });
    }


    @Override
    public void longClick(int groupPosition, int childPosition) {
        mAdapter.setBatchOper(groupPosition);
        mAdapter.setCheckState(groupPosition, childPosition, true);
        ((YyCubeFragment)getParentFragment()).showCancelView();
        ((MainActivity) getParentFragment().getActivity()).hideBottomTabs();
        ((MainActivity) getParentFragment().getActivity()).showBatchTabs();

    }

    @Override
    public void viewClick(CardListChildEntity child, int groupId, int childId) {
        Intent intent = new Intent();
        if (MyCardHolderDataHelper.WATT_EXCHANGE_GRP_ID == groupId) {
            UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_DETAIL_FROM_EXCHANGE);
            intent.putExtra("user_id", child.getUserId());
        } else if (MyCardHolderDataHelper.WATI_INVITE_GRP_ID == groupId) {
            UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_DETAIL_FROM_INVITE);
            intent.putExtra("card_id", child.getCardId());
        } else {
            UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_DETAIL_FROM_FRIEND);
            intent.putExtra("user_id", child.getUserId());
        }
        intent.setClass(getActivity(), CardDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void onGroupClick(int groupId, View view) {
        if (MyCardHolderDataHelper.WATT_EXCHANGE_GRP_ID == groupId) {
            UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_EXCHANGE_LIST);
        } else if (MyCardHolderDataHelper.WATI_INVITE_GRP_ID == groupId) {
            UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_INVITE_LIST);
        } else {
            UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_FRIEND_LIST);
        }
    }

    @Override
    public void deleteAllChildShow() {
        flRefresh.setVisibility(View.GONE);
        showNoFriends();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Starts the remote sync service and fetches online exchanges.
     */
    private void startSync() {
        RemoteSyncService.startActionSyncNeedResponse(YunPianApplication.getApplication().getBaseContext());
        OnlineNewFriends onlineNewFriends = new OnlineNewFriends();
        onlineNewFriends.getOnlineExchange();
    }

    /**
     * The batch actions below pass straight to the adapter, which holds the selection state.
     */
    public void selectAll() {
        mAdapter.selectAll();
    }


    public void setOffBatchOper() {
        mAdapter.cancelBatchOper();
    }

    public int getSelectedNum() {
        return mAdapter.getSelectedNum();
    }

    public void reverse() {
        mAdapter.reverse();
    }

    public void deleteSelected() {
        mAdapter.deleteSelected();
    }

    /**
     * Sends SMS to the selected rows, then records the interaction.
     */
    public void sendSms() {
        mAdapter.sendSmsSelected();
        mAdapter.recordSmsInteraction();
    }

    /**
     * Returns the selected rows' email addresses and records the interaction.
     */
    public ArrayList<String> getSendEmails(){
        ArrayList<String> selectEmails = mAdapter.sendEmailSelected();
        mAdapter.recordEmailInteraction();
        return selectEmails;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDataHelper.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
