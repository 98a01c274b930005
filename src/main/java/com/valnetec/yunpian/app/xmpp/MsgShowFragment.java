/*
 * Shows the message tab: building the view starts a remote sync when online, starts the XMPP
 * service if it is not running, binds to it, and fills a ListView from MsgShowAdapter. Content
 * observers on the roster and chat provider URIs are registered in onResume, and each change posts
 * updateRoster to the main handler. That method requeries the adapter and sets it on the list
 * again. The fragment also joins the static XXBroadcastReceiver listener list to show or hide a
 * network error bar, and it logs in to the service on connect if not yet authenticated. Tapping a
 * row opens one of three activities chosen by JID, and some result codes redraw the list.
 */
package com.valnetec.yunpian.app.xmpp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.cardexchange.NewFriendActivity;
import com.valnetec.yunpian.app.sync.RemoteSyncService;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.OperStatis;
import com.valnetec.yunpian.app.contentprovider.ChatProvider;
import com.valnetec.yunpian.app.xmpp.db.RosterProvider;
import com.valnetec.yunpian.app.xmpp.service.XXBroadcastReceiver;
import com.valnetec.yunpian.app.xmpp.service.XXService;
import com.valnetec.yunpian.app.xmpp.util.L;
import com.valnetec.yunpian.app.xmpp.util.NetUtil;
import com.valnetec.yunpian.app.xmpp.util.PreferenceUtils;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.HashMap;

public class MsgShowFragment extends Fragment implements View.OnClickListener, XXBroadcastReceiver.EventHandler,FragmentCallBack,ISimpleDialogListener
{
    private String TAG =MsgShowFragment.class.getName();
    /**
     * Created on the thread that builds the fragment; both observers deliver onChange through it
     * and post their delayed refreshes to it.
     */
    private Handler mainHandler = new Handler();
    /**
     * Puts the tab key into the arguments bundle so the value is kept when the system recreates
     * the fragment.
     */
    public static MsgShowFragment getInstance(){
        MsgShowFragment fragment = new MsgShowFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TAB", "tab_message");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(CommonUtil.isOnline()) {
            RemoteSyncService.startActionSync(getActivity());
        }
        // Starting the service as well as binding it lets it run past this fragment's binding; the
        // check goes by the service label string.
        if (!CommonUtil.isServiceRun(getActivity(),getResources().getString(R.string.xmpp_service_label))) {
            getActivity().startService(new Intent(getActivity(), XXService.class));
        }
        // 绑定service
        bindXMPPService();
        rootView = inflater.inflate(R.layout.fragment_msg_show, container, false);
        // 初始化数据
        mListView = (ListView)rootView.findViewById(R.id.msglistview);
        mContantNull =(ImageView)rootView.findViewById(R.id.contact_user_null);
        // The adapter receives the empty-state image too, and only forwards row taps back to
        // startChatActivityX here.
        mMsgShowAdapter = new MsgShowAdapter(getActivity(), mContantNull, new MsgShowAdapter.AdapterListener() {
            @Override
            public void deleteListContent(String userJid) {
            }

            @Override
            public void startChatActivity(String userJid, String userName, String headImgUrl, int msg_num) {
                MsgShowFragment.this.startChatActivityX(userJid, userName, headImgUrl, msg_num);
            }
        });


        // A false requery shows the empty-state image; this fragment only ever makes it visible
        // and never hides it again.
        if (mMsgShowAdapter.requery()) {

        } else {
            mContantNull.setVisibility(View.VISIBLE);
        }

        mListView.setAdapter(mMsgShowAdapter);
        initViews();
        //统计消息页访问次数
        OperStatis operStatis = new OperStatis(OperStatis.MESSAGE);
        operStatis.addOperStatis();
        CommonUtil.tcOnEvent(getActivity(), OperStatis.MESSAGE);
        return rootView;
    }

    private void initViews() {
        mNetErrorView = rootView.findViewById(R.id.net_status_bar_top);
        mNetErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
        mTitleStatusView = (ImageView) rootView.findViewById(R.id.ivTitleStatus);

        // initViews runs on every onCreateView, so the contains check stops the same fragment from
        // being added twice; it stays in the static list until onDestroy.
        if (!XXBroadcastReceiver.mListeners.contains(this)) {
            XXBroadcastReceiver.mListeners.add(this);
        }
    }

    public void onResume() {
        super.onResume();
        // Binds again on each resume with the same ServiceConnection, so onServiceConnected and
        // its login check can run after returning to the tab.
        bindXMPPService();
        // 注册ContentObserver
        getActivity().getContentResolver().unregisterContentObserver(mRosterObserver);
        getActivity().getContentResolver().unregisterContentObserver(mChatObserver);
        getActivity().getContentResolver().registerContentObserver(RosterProvider.CONTENT_URI, true,
                mRosterObserver);
        getActivity().getContentResolver().registerContentObserver(ChatProvider.CONTENT_URI, true,
                mChatObserver);
    }

    /**
     * Android throws IllegalArgumentException when the connection is not bound; it is logged
     * instead of crashing onDestroy.
     */
    private void unbindXMPPService() {
        try {
            getActivity().unbindService(mServiceConnection);
            L.i(getActivity().getClass(), "[SERVICE] Unbind");
        } catch (IllegalArgumentException e) {
            L.e(getActivity().getClass(), "Service wasn't bound!");
        }
    }
    public void onPause() {
        super.onPause();
        Log.d(TAG,"onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Observers and the broadcast listener are removed before unbinding so no callback reaches
        // a fragment being destroyed.
        getActivity().getContentResolver().unregisterContentObserver(mChatObserver);
        getActivity().getContentResolver().unregisterContentObserver(mRosterObserver);
        XXBroadcastReceiver.mListeners.remove(this);
        unbindXMPPService();
    }

    private void bindXMPPService() {
        getActivity().bindService(new Intent(getActivity(), XXService.class), mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }
    /**
     * The same class backs both mChatObserver and mRosterObserver, so any roster or chat change
     * triggers the same refresh.
     */
    private class RosterObserver extends ContentObserver {

        public RosterObserver() {
            super(mainHandler);
        }

        public void onChange(boolean selfChange) {
            Log.d(TAG, "onChange: mRosterAdapter= " + mMsgShowAdapter);
            if (mMsgShowAdapter != null) {
                // Each change posts its own runnable 100 ms later, so a burst of n changes leads
                // to n requeries.
                mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        updateRoster();
                        }
                    }, 100);
            }
        }
    }

    @Override
    public void onNetChange() {
        Log.d(TAG, "onNetChange");
        // A network state of 0 shows the top error bar, whose click opens the wireless settings;
        // any other value hides it.
        if (NetUtil.getNetworkState(getActivity()) == 0) {
            mNetErrorView.setVisibility(View.VISIBLE);
        } else {
            mNetErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAlarmReceive() {
    }

    @Override
    public XXService getService() {
        // Returns null until onServiceConnected has run and again after onServiceDisconnected.
        return mXxService;
    }

    /**
     * ContentObserver to watch incoming messages
     */
    private ContentObserver mChatObserver = new RosterObserver();

    /**
     * ServiceConnection to control background service
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            mXxService = ((XXService.XXBinder) binder).getService();
            // Registers a null status callback, so connection changes are not reported to this
            // fragment.
            mXxService.registerConnectionStatusCallback(null);
            // 如果xmppservice断开连接自动重新连接。
            if (!mXxService.isAuthenticated()) {
                mXxService.Login();
            }
        }

        /**
         * Activity disconnects from service
         */
        public void onServiceDisconnected(ComponentName arg0) {
            // Clears the reference so getService returns null once the service connection is lost.
            mXxService.unRegisterConnectionStatusCallback();
            mXxService = null;
        }
    };
    /**
     * Maps a status mode string to a drawable id; "offline" maps to -1, which setStatusImage reads
     * as hide the icon.
     */
    public static HashMap<String, Integer> mStatusMap = new HashMap<String, Integer>();
    private ImageView mTitleStatusView;
    static {
        mStatusMap.put("offline", -1);
        mStatusMap.put("dnd", R.drawable.status_shield);
        mStatusMap.put("xa", R.drawable.status_invisible);
        mStatusMap.put("away", R.drawable.status_leave);
        mStatusMap.put("available", R.drawable.status_online);
        mStatusMap.put("chat", R.drawable.status_qme);
    }
    /**
     * Reads status_mode from preferences, defaulting to "available"; for example "away" shows
     * status_leave, while "offline" or available=false hides the icon.
     */
    private void setStatusImage(boolean available) {
        if (!available) {
            mTitleStatusView.setVisibility(View.GONE);
        } else {
            String statusMode = PreferenceUtils.getPrefString(getActivity(),
                    "status_mode", "available");
            Integer status = mStatusMap.get(statusMode);
            if (status == -1) {
                mTitleStatusView.setVisibility(View.GONE);
            } else {
                mTitleStatusView.setVisibility(View.VISIBLE);
                mTitleStatusView.setImageResource(status);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Shows the empty-state image when requery returns false, then sets the adapter again so the
     * list rebinds its rows.
     */
    public void updateRoster()
    {
        if (mMsgShowAdapter.requery()) {
        } else {
            mContantNull.setVisibility(View.VISIBLE);
        }

        mListView.setAdapter(mMsgShowAdapter);
    }


    private XXService mXxService;


    private MsgShowAdapter mMsgShowAdapter;
    private ContentObserver mRosterObserver = new RosterObserver();
    private View mNetErrorView;

    private ListView mListView;
    private final static int LONG_PRSSED_DIALOGE = 2;

    private void onLongPressedProc(){
    }


    /**
     * Every launch from startChatActivityX uses request code 100; onActivityResult checks only the
     * result code.
     */
    private static final int CHAT_RSULT = 100;
    @Override
    public void onPositiveButtonClicked(int i) {
    }

    @Override
    public void onNegativeButtonClicked(int i) {

    }

    /**
     * The two fixed JIDs open InfoActivity or NewFriendActivity with no extras; any other JID
     * opens ChatActivity with the JID as data URI plus name, avatar URL and unread count extras.
     */
    private void startChatActivityX(String userJid, String userName, String headImgUrl,int msgNum) {
        Intent intent = null;
        if(userJid.equals("information@203.0.113.1"))
        {
            intent = new Intent(getActivity(),InfoActivity.class);
            startActivityForResult(intent,CHAT_RSULT);
        }
        else if(userJid.equals("new_friend@203.0.113.1"))
        {
            Intent i = new Intent();
            i.setClass(getActivity(),NewFriendActivity.class);
            startActivityForResult(i,CHAT_RSULT);
        }
        else
        {
            intent = new Intent(getActivity(), ChatActivity.class);
            Uri userNameUri = Uri.parse(userJid);
            // 使用setData，则onCreate能用getIntent().getData()接受值
            intent.setData(userNameUri);
            intent.putExtra(ChatActivity.USER_JID, userJid);
            intent.putExtra(ChatActivity.USER_NAME, userName);
            intent.putExtra(ChatActivity.HEAD_IMG, headImgUrl);
            intent.putExtra(ChatActivity.MSG_NUM, msgNum);
            startActivityForResult(intent,CHAT_RSULT);
        }
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        Log.d("onActivityResult:","requestCode:"+requestCode+ "; resultCode:" + resultCode);
        // Result codes BACK_NUM, INFO_RSLT or 106 trigger notifyDataSetChanged, which redraws the
        // adapter's current data without a requery.
        if(ChatActivity.BACK_NUM == resultCode || InfoActivity.INFO_RSLT==resultCode || 106==resultCode) //info有新消息时通知刷新listview
            mMsgShowAdapter.notifyDataSetChanged();
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private View rootView;
    private ImageView mContantNull;

}
