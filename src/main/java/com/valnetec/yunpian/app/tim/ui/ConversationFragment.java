/*
 * Shows the chat conversation list and keeps it in sync with the instant-messaging layer and the
 * user's friends. ConversationPresenter delivers raw conversations to initView and new messages to
 * updateMessage. Both build a single LinkedList that ConversationAdapter renders: three fixed
 * system entries (customer service, news, new friends), a group-management entry, and one
 * NomalConversation per friend peer. The friend list arrives asynchronously as a tagged EventBus
 * event, and from then on conversations with non-friends are pruned. A Handler retries the initial
 * fetch until it succeeds, and every change ends in a re-sort and refresh(), which also tells
 * MainActivity whether any unread messages remain.
 */
package com.valnetec.yunpian.app.tim.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.valnetec.yunpian.app.MainActivity;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.cardexchange.QrScanActivity;
import com.valnetec.yunpian.app.activity.cardexchange.RadarExchangeActivity;
import com.valnetec.yunpian.app.activity.mine.MyQrCodeActivity;
import com.valnetec.yunpian.app.annotation.InjectUtility;
import com.valnetec.yunpian.app.annotation.Click;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.controller.FriendManager;
import com.valnetec.yunpian.app.database.Friend;
import com.valnetec.yunpian.app.database.User;
import com.valnetec.yunpian.app.database.new_friends.NewFriend;
import com.valnetec.yunpian.app.entity.NewsCategoryChildEntity;
import com.valnetec.yunpian.app.entity.NewsDataEntity;
import com.valnetec.yunpian.app.information.YYNewSManager;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.tim.adapters.ConversationAdapter;
import com.valnetec.yunpian.app.tim.model.Conversation;
import com.valnetec.yunpian.app.tim.model.CustomServiceConversation;
import com.valnetec.yunpian.app.tim.model.GroupManageConversation;
import com.valnetec.yunpian.app.tim.model.MessageFactory;
import com.valnetec.yunpian.app.tim.model.NewFriendConversation;
import com.valnetec.yunpian.app.tim.model.NomalConversation;
import com.valnetec.yunpian.app.tim.model.YYNewsConversation;
import com.valnetec.yunpian.app.tim.presentation.presenter.ConversationPresenter;
import com.valnetec.yunpian.app.tim.presentation.presenter.GroupManagerPresenter;
import com.valnetec.yunpian.app.tim.presentation.presenter.NewFriendPresenter;
import com.valnetec.yunpian.app.tim.presentation.presenter.YYNewsPresenter;
import com.valnetec.yunpian.app.tim.presentation.viewfeatures.ConversationView;
import com.valnetec.yunpian.app.tim.presentation.viewfeatures.GroupManageMessageView;
import com.valnetec.yunpian.app.tim.presentation.viewfeatures.NewFriendMessageView;
import com.valnetec.yunpian.app.tim.presentation.viewfeatures.YYNewsMessageView;
import com.valnetec.yunpian.app.tim.utils.PushUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.view.popupwindow.AddFriendPopupWidow;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMGroupPendencyItem;
import com.tencent.TIMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Acts as the view for four presenters and as the click listener of the add-friend popup, so all
 * of their callbacks converge on the shared conversationList.
 */
public class ConversationFragment extends Fragment implements ConversationView,
        NewFriendMessageView, YYNewsMessageView,
        GroupManageMessageView, AddFriendPopupWidow.OnClickListener {

    private final String TAG = "ConversationFragment";
    /**
     * Adapter-backed list whose order is the on-screen order; a LinkedList is used with iterator
     * removal in several places, and the system entries are the same object instances re-added on
     * every rebuild.
     */
    private List<Conversation> conversationList = new LinkedList<>();
    // 聊天会话列表
    private ConversationAdapter adapter;
    private ListView listView;
    private ConversationPresenter presenter;
    private NewFriendPresenter newFriendrPresenter;
    private YYNewsPresenter yyNewsPresenter;
    private GroupManagerPresenter groupManagerPresenter;
    // 系统消息
    private NewFriendConversation newFriendConversation;// 新朋友
    private YYNewsConversation yyNewsConversation;// 云片新闻
    private CustomServiceConversation customServiceConversation; // 客服会话
    private GroupManageConversation groupManageConversation;// 群组管理消息
    private NomalConversation adminConversation;// 管理员会话

    /**
     * Rebuilt in every initView with the peers of the normal conversations that were accepted into
     * the list.
     */
    private List<String> groupList;

    private static final String EVENT_GET_FRIEND_LIST = "onGetFriendList";

    /**
     * Set true only when initView receives a non-empty raw list; while false, the retry runnable
     * keeps fetching, onResumeToUser refetches and filterConversation does nothing.
     */
    private boolean isCnvListInited = false;

    /**
     * Delay in milliseconds between retry attempts; with RETRY_REFRESH_COUNT of 10 the retries
     * span about 5 seconds after onCreateView.
     */
    private final int REFRESH_TIME = 500;

    private final int RETRY_REFRESH_COUNT = 10;

    private int retryRefreshCount = 0;

    // 判断一个是否联系有没好友列表
    private Map<String, Friend> friendMap = new HashMap<String, Friend>();

    /**
     * Until the first friend-list event, peers are not checked against friendMap, whose keys are
     * friend uids as decimal strings so they compare directly with TIM peer strings.
     */
    private boolean isFriendMapInited = false;

    // 当前用户
    private User mUser;

    @Id
    private ImageView ivAddFriends;

    @Id
    private LinearLayout llAddFriends;

    private View view;

    /**
     * Created in onActivityCreated and dismissed and cleared in onDestroy, which assumes it was
     * created.
     */
    private AddFriendPopupWidow mPopupWindow;

    public ConversationFragment() {
    }

    public static ConversationFragment getInstance() {
        ConversationFragment fragment = new ConversationFragment();
        return fragment;
    }

    /**
     * Created with the no-argument constructor, so the runnable runs on the looper of the thread
     * that constructs the fragment.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                LogUtil.d("try to getConversation...");
                // Each run while the list is not yet initialised asks for conversations again and
                // reschedules itself; with the counter starting at 0, runs 0 through 9 fetch and
                // the run that sees 10 stops, whether or not initView ever succeeded.
                if (isCnvListInited == false
                        && retryRefreshCount < RETRY_REFRESH_COUNT) {
                    presenter.getConversation();
                    handler.postDelayed(this, REFRESH_TIME);
                    retryRefreshCount++;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("exception..." + e);
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered before requesting friends so the tagged reply can reach onGetFriendList;
        // unregistered again in onDestroy.
        EventBus.getDefault().register(this);

        // Asynchronous request; the result comes back through the EventBus tag
        // EVENT_GET_FRIEND_LIST.
        new FriendManager().getFriendList(getActivity(),
                EVENT_GET_FRIEND_LIST);
        // 获取当前登录用户
        mUser = YunPianApplication.getApplication().getAccount()
                .getCurrentUser(getActivity());

        // The inflated view is cached, so when the view is re-created the adapter, presenters and
        // system entries are reused and not added a second time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_conversation, container,
                    false);
            listView = (ListView) view.findViewById(R.id.list);
            adapter = new ConversationAdapter(getActivity(),
                    R.layout.item_conversation, conversationList);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the tapped conversation; for the group-management entry the pending
                    // count is reloaded so returning from that screen shows the current unread
                    // state.
                    conversationList.get(position).navToDetail(getActivity());
                    // 从群管理界面退回来更新未读信息
                    if (conversationList.get(position) instanceof GroupManageConversation) {
                        groupManagerPresenter.getGroupManageLastMessage();
                    }
                }
            });

            // These presenters exist only after this first inflation; onResumeToUser relies on
            // them, which holds because onResume follows onCreateView.
            newFriendrPresenter = new NewFriendPresenter(getActivity(), this);
            yyNewsPresenter = new YYNewsPresenter(getActivity(), this);
            groupManagerPresenter = new GroupManagerPresenter(this);

            // 系统消息-客服消息
            customServiceConversation = new CustomServiceConversation();
            // Initial order is customer service, news, new friends; initView re-adds these same
            // three objects in the same order.
            conversationList.add(customServiceConversation);
            // 系统消息啊-新闻消息
            yyNewsConversation = new YYNewsConversation();
            conversationList.add(yyNewsConversation);
            // 系统消息-新朋友消息
            newFriendConversation = new NewFriendConversation();
            conversationList.add(newFriendConversation);

            presenter = new ConversationPresenter(this);
            // First fetch; its result arrives in initView, and the runnable posted below repeats
            // it if that result is empty.
            presenter.getConversation();

            registerForContextMenu(listView);
        }


        LogUtil.d("onCreateView");
        // Notified on every call, including when the cached view is reused.
        adapter.notifyDataSetChanged();

        initYYNews();

        handler.postDelayed(runnable, REFRESH_TIME);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Processes the @Id and @Click annotations on this fragment; llAddFriends is used later as
        // the anchor of the popup.
        InjectUtility.initAnnotation(this);
        mPopupWindow = AddFriendPopupWidow.getPopupWindow(getActivity(), this);
        InjectUtility.initAnnotation(this);
    }

    @Click(viewId = R.id.ll_addFriends)
    private void onAddFriendsClick(View v) {
        showPopupWindow();
    }

    private void showPopupWindow() {
        // 设置弹窗偏移
        int xOff = DisplayUtil.dip2px(getActivity(), 7);
        int yOff = DisplayUtil.dip2px(getActivity(), 60);
        mPopupWindow.showPopupWindow(llAddFriends, Gravity.TOP | Gravity.RIGHT,
                xOff, yOff);
    }

    /**
     * When subscribed child categories are already available, the news data is loaded and its
     * alarm scheduled; otherwise the subscription categories are requested with a null callback.
     */
    private void initYYNews() {
        // 检测是否需要初始化新闻数据
        ArrayList<NewsCategoryChildEntity> childs = YYNewSManager
                .getChildCategory();
        if (childs != null && !childs.isEmpty()) {
            YYNewSManager.initNewsData();
            YYNewSManager.alarmManagerTime();
        } else {
            YYNewSManager.getSubscribeCategory(null);
        }
    }

    @Subscriber(tag = EVENT_GET_FRIEND_LIST)
    private void onGetFriendList(FriendManager.GetFriendListEvent event) {
        LogUtil.d("onGetFriendList...");
        if (event.friendList != null) {
            List<Friend> friendList = event.friendList;

            friendMap.clear();

            for (Friend friend : friendList) {
                // For example a uid of 123 becomes the key "123", the same form as a conversation
                // peer.
                friendMap.put("" + friend.getFriend_uid(), friend);
            }
            isFriendMapInited = true;
            // Prunes conversations that were accepted while the map was still empty, then pushes
            // the new map to the adapter.
            filterConversation();
            refresh();
        }
    }

    /**
     * Removes only NomalConversation entries whose peer is not a friend, leaving system and
     * group-management entries. Before initView has succeeded there is nothing to prune, because
     * initView itself filters once the map is loaded.
     */
    private void filterConversation() {
        if (isCnvListInited == false) {
            LogUtil.d("isCnvListInited not setted");
        } else {
            Iterator<Conversation> iterator = conversationList.iterator();

            while (iterator.hasNext()) {
                Conversation c = iterator.next();
                if (c instanceof NomalConversation) {
                    if (!friendMap.containsKey(c.getIdentify())) {
                        iterator.remove();
                    }
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending retries so the runnable cannot call the presenter after it is stopped.
        handler.removeCallbacks(runnable);
        EventBus.getDefault().unregister(this);
        presenter.stop();

        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }

        mPopupWindow = null;
    }


    /**
     * Runs on onResume and whenever the fragment becomes visible in a pager. It refetches the
     * conversations if they are not yet loaded, the new-friend and news summaries, and the friend
     * list. It then redraws and calls reset on the PushUtil instance.
     */
    private void onResumeToUser() {
        LogUtil.d("onResumeToUser");

        if (isCnvListInited == false) {
            presenter.getConversation();
        }
        newFriendrPresenter.getLastMessage();
        yyNewsPresenter.getLastMessage();
        new FriendManager().getFriendList(getActivity(),
                EVENT_GET_FRIEND_LIST);

        refresh();

        PushUtil.getInstance().reset();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before the view exists, when the presenters used by
        // onResumeToUser have not been created.
        if (getView() == null) {
            return;
        }
        if (isVisibleToUser) {
            onResumeToUser();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeToUser();
    }

    @Override
    public void initView(List<TIMConversation> rawConversationList) {
        LogUtil.d("initView conversationList size="
                + rawConversationList.size());
        conversationList.clear();
        conversationList.add(customServiceConversation);
        conversationList.add(yyNewsConversation);
        conversationList.add(newFriendConversation);
        // Cleared together with the list; the getGroupManageLastMessage call below leads to
        // onGetGroupManageLastMessage, which creates and appends a fresh entry.
        groupManageConversation = null;

        groupList = new ArrayList<String>();
        for (TIMConversation item : rawConversationList) {

            switch (item.getType()) {
                case C2C:
                case Group:
                    // Peer "yyadmin" is kept aside in adminConversation and never shown in the
                    // list; the user's own id is skipped; peer "2" is attached to the
                    // customer-service entry; any other peer becomes a normal conversation.
                    if ("yyadmin".equals(item.getPeer())) {
                        adminConversation = new NomalConversation(item);
                    } else if (item.getPeer().equals(
                            ""
                                    + YunPianApplication.getApplication()
                                    .getAccount().getUserId())) {
                        continue;
                    } else if (item.getPeer().equals("2")) {
                        customServiceConversation.setConversation(item);
                    } else {
                        // Before the friend map arrives every peer is accepted; filterConversation
                        // removes the non-friends once it does.
                        if (isFriendMapInited == true) {
                            if (!friendMap.containsKey(item.getPeer())) {
                                LogUtil.d("conversation from no friend"
                                        + item.getPeer());
                                continue;
                            }
                        }

                        conversationList.add(new NomalConversation(item));
                        groupList.add(item.getPeer());
                    }
                    break;

                // System conversations are not shown; group-management state comes from
                // GroupManagerPresenter instead.
                case System:
                    // 屏蔽系统消息
                    break;
            }

        }

        LogUtil.d("initView getLastMessage");
        groupManagerPresenter.getGroupManageLastMessage();
        // An empty result leaves the flag false, so the retry runnable and onResumeToUser keep
        // fetching.
        if (rawConversationList.size() > 0) {
            isCnvListInited = true;
        }
    }

    @Override
    public void updateMessage(TIMMessage message) {
        LogUtil.d("updateMessage entered");
        // A null message only redraws the list.
        if (message == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        // System messages only trigger a reload of the group-management entry.
        if (message.getConversation().getType() == TIMConversationType.System) {
            groupManagerPresenter.getGroupManageLastMessage();
            return;
        }

        if ("yyadmin".equals(message.getConversation().getPeer())) {
            // 设置管理员聊天
            if (adminConversation == null) {
                adminConversation = new NomalConversation(message.getConversation());
            }
            adminConversation.setLastMessage(MessageFactory.getMessage(message));
            return;
        }

        // Messages in a conversation with the user's own id are dropped, matching initView.
        if (message.getConversation()
                .getPeer()
                .equals("" + YunPianApplication.getApplication().getAccount().getUserId())) {
            return;
        } else if (message.getConversation().getPeer().equals("2")) {
            customServiceConversation.setLastMessage(MessageFactory
                    .getMessage(message));
            return;
        } else {
            // While the friend map is not loaded yet, messages from any other peer are accepted
            // without a friend check.
            if (isFriendMapInited == true) {
                if (!friendMap.containsKey(message.getConversation().getPeer())) {

                    // Peers not yet in the map are looked up synchronously in the local friend
                    // store. A peer that is not numeric is treated as not a friend. A friend
                    // found this way is cached in friendMap.
                    Friend friend = null;
                    try {
                        friend = FriendManager.getLocalFriendSync(Integer
                                .valueOf(message.getConversation().getPeer()));
                    } catch (NumberFormatException e) {
                        friend = null;
                    }
                    if (friend == null) {
                        LogUtil.d("conversation from no friend"
                                + message.getConversation().getPeer());
                        return;
                    }
                    friendMap.put("" + friend.getFriend_uid(), friend);
                }
            }

            LogUtil.d("updateMessage friend exist");
            // 当有新消息的时候，通话列表zhong存在当前会话，删除当前会话
            NomalConversation conversation = new NomalConversation(message.getConversation());
            Iterator<Conversation> iterator = conversationList.iterator();
            while (iterator.hasNext()) {
                Conversation c = iterator.next();
                if (conversation.equals(c)) {
                    conversation = (NomalConversation) c;
                    // 如果已经存在此会话
                    iterator.remove();
                    break;
                }
            }
            conversation.setLastMessage(MessageFactory.getMessage(message));
            conversationList.add(conversation);


            // Ordering comes from Conversation's natural order, so the appended entry and the
            // system entries may all change position.
            Collections.sort(conversationList);
            refresh();

            LogUtil.d("updateMessage leave msgId="
                    + message.getMsgId()
                    + " summary="
                    + MessageFactory.getMessage(message).getSummary()
                    + " uinique id="
                    + message.getMsgUniqueId()
                    + " time=" + message.timestamp());
        }
    }

    @Override
    public void updateFriendshipMessage() {
        LogUtil.d("updateFriendshipMessage getLastMessage");
        newFriendrPresenter.getLastMessage();
    }

    @Override
    public void removeConversation(String identify) {
        Iterator<Conversation> iterator = conversationList.iterator();
        while (iterator.hasNext()) {
            Conversation conversation = iterator.next();
            if (conversation.getIdentify() != null
                    && conversation.getIdentify().equals(identify)) {
                iterator.remove();
                adapter.notifyDataSetChanged();
                break;
            }

        }

    }

    @Override
    public void updateGroupInfo(TIMGroupCacheInfo info) {
        // Renames the first entry whose identify equals the group id; an empty group name falls
        // back to the id itself.
        for (Conversation conversation : conversationList) {
            if (conversation.getIdentify() != null
                    && conversation.getIdentify().equals(
                    info.getGroupInfo().getGroupId())) {
                String name = info.getGroupInfo().getGroupName();
                if (name.equals("")) {
                    name = info.getGroupInfo().getGroupId();
                }
                conversation.setName(name);

                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void refresh() {
        // Hands the current friend map to the adapter before redrawing, then passes MainActivity
        // whether the summed unread count is zero.
        adapter.setData(friendMap);
        adapter.notifyDataSetChanged();

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setMsgUnread(getTotalUnreadNum() == 0L);
        }

    }

    @Override
    public void onGetNewFriendLastMessage(NewFriend message, long unreadCount) {
        LogUtil.d("onGetNewFriendLastMessage");
        newFriendConversation.setLastMessage(message);
        newFriendConversation.setUnreadCount(unreadCount);
        // May pass null when no "yyadmin" conversation has been seen yet.
        newFriendConversation.setAdminConversation(adminConversation);
        Collections.sort(conversationList);
        refresh();
    }

    @Override
    public void onGetYYNewsLastMessage(NewsDataEntity message,
                                       long unreadCount) {
        LogUtil.d("onGetYYNewsLastMessage");
        yyNewsConversation.setLastMessage(message);
        yyNewsConversation.setUnreadCount(unreadCount);
        Collections.sort(conversationList);
        refresh();
    }

    @Override
    public void onGetNewFriendMessage(List<NewFriend> message) {
        // Only the latest entry is needed here, so the list argument is ignored and the last
        // message is reloaded.
        newFriendrPresenter.getLastMessage();
    }

    @Override
    public void onGetGroupManageLastMessage(TIMGroupPendencyItem message,
                                            long unreadCount) {
        // The entry is created on the first callback after each initView, which clears it, and
        // updated on later callbacks.
        if (groupManageConversation == null) {
            groupManageConversation = new GroupManageConversation(message);
            conversationList.add(groupManageConversation);
        } else {
            groupManageConversation.setLastMessage(message);
        }
        groupManageConversation.setUnreadCount(unreadCount);
        Collections.sort(conversationList);
        refresh();
    }

    @Override
    public void onGetGroupManageMessage(List<TIMGroupPendencyItem> message) {

    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Only normal conversations get a menu, with the single delete item whose id is 1.
        AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Conversation conversation = conversationList.get(mi.position);
        if (conversation instanceof NomalConversation) {
            menu.add(0, 1, 0, getString(R.string.conversation_del));
        }
    }

    /**
     * context menu点击事件
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // The cast holds because the menu is only created for NomalConversation entries.
        NomalConversation conversation = (NomalConversation) conversationList.get(mi.position);
        switch (item.getItemId()) {
            case 1:
                // The entry leaves the list only when the presenter reports that the deletion
                // succeeded.
                if (conversation != null
                        && presenter.delConversation(conversation.getType(),
                        conversation.getIdentify())) {
                    conversationList.remove(conversation);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Sums getUnreadNum over the listed entries only, so adminConversation, which is never listed,
     * does not count.
     */
    private long getTotalUnreadNum() {
        long sum = 0;
        for (Conversation conversation : conversationList) {
            sum += conversation.getUnreadNum();
        }
        return sum;
    }


    /**
     * mUser is read once in onCreateView; without it a toast is shown. Otherwise behaviour code
     * 311 is recorded and QrScanActivity opens with ARG_IS_QR set to true.
     */
    @Override
    public void onAddByOcrClick(View v) {
        // 判断当前用户是否有名片
        if (mUser == null) {
            Toast.makeText(getActivity(), "你没有名片，请先创建自己的名片",
                    Toast.LENGTH_SHORT).show();
        } else {
            UserBehaviorCountService.recordUserBehavior(getActivity(), 311);
            Intent intent = new Intent();
            intent.putExtra("ARG_IS_QR", true);
            intent.setClass(getActivity(), QrScanActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Same check on mUser as the scan option; records behaviour code 310 and opens
     * RadarExchangeActivity.
     */
    @Override
    public void onAddByRadarClick(View v) {
        // 判断当前用户是否有名片
        if (mUser == null) {
            Toast.makeText(getActivity(), "你没有名片，请先创建自己的名片",
                    Toast.LENGTH_SHORT).show();
        } else {
            UserBehaviorCountService.recordUserBehavior(getActivity(), 310);
            Intent intent = new Intent();
            intent.setClass(getActivity(), RadarExchangeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the user's own QR code screen with no check on mUser.
     */
    @Override
    public void onAddByQrCodeClick(View v) {
        Intent intent = new Intent(getActivity(), MyQrCodeActivity.class);
        startActivity(intent);
    }

}
