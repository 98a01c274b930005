package com.valnetec.yunpian.app.say_say.recent_contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valnetec.yunpian.app.MainActivity;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.entity.NewsCategoryChildEntity;
import com.valnetec.yunpian.app.fragment.BaseFragment;
import com.valnetec.yunpian.app.information.YYNewSManager;
import com.valnetec.yunpian.app.say_say.recent_contact.control.Control;
import com.valnetec.yunpian.app.say_say.recent_contact.control.DataListener;
import com.valnetec.yunpian.app.say_say.recent_contact.control.LoadListener;
import com.valnetec.yunpian.app.say_say.recent_contact.model.BaseModel;
import com.valnetec.yunpian.app.say_say.recent_contact.model.ModelSort;
import com.valnetec.yunpian.app.say_say.recent_contact.work_flow.ChatWorkFlow;
import com.valnetec.yunpian.app.say_say.recent_contact.work_flow.FilterInterface;
import com.valnetec.yunpian.app.say_say.recent_contact.work_flow.InforWorkFlow;
import com.valnetec.yunpian.app.say_say.recent_contact.work_flow.NewFriendsWorkFlow;
import com.valnetec.yunpian.app.say_say.recent_contact.work_flow.WorkFlow;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.xmpp.service.ChannelBroadcastReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Message tab. Chat, information and new-friend flows feed one Control, and the results are sorted
 * and shown in one list.
 */
public class MsgShowFragment extends BaseFragment implements FilterInterface,
        DataListener, LoadListener, ChannelBroadcastReceiver.EventHandler {


    private String TAG = MsgShowFragment.class.getName();


    /**
     * 消息列表
     */
    private ListView mMsgListView;

    /**
     * 主界面
     */
    private Activity mActivity;

    /**
     * 数据适配器
     */
    private MsgShowAdapter mMsgShowAdapter;

    /**
     * 调度控制
     */
    private Control mCtrl;


    /**
     * 最新消息数据改变动作的flag
     */
    private boolean mNewMsgPoint;


    private boolean mLoading = false;

    /**
     * 最新消息数据改变动作的handler
     */
    private Handler mHandler = new Handler();

    /**
     * 整个界面
     */
    private View rootView;

    /**
     * 无网络状态切换
     */
    private View mNetErrorView;

    /**
     * Factory method. The "TAB" argument marks this fragment as the message tab.
     */
    public static MsgShowFragment getInstance() {
        MsgShowFragment mMsgShowFragment = new MsgShowFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TAB", "tab_message");
        mMsgShowFragment.setArguments(bundle);
        return mMsgShowFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_msg_show, container, false);
        // Views come first because startWorker in initCtrl can lead to loadFinish, which needs
        // mMsgShowAdapter.
        initViews();
        initCtrl();
        // Records behaviour 8 on each touch the root receives, and returns false so the event is
        // not consumed.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UserBehaviorCountService.recordUserBehavior(getActivity(), 8);
                return false;
            }
        });

        return rootView;
    }

    private void initCtrl() {
        // mActivity comes from onAttach, which runs before onCreateView. If it is null, mCtrl is
        // never created, and onResume, onPause, onDestroy and onChange all assume it exists.
        if (getMyActivity() != null) {
            mCtrl = new Control();
            mCtrl.setEventHandler(this);
            mCtrl.setLoadListener(this);

            /*设置聊天好友模块的监听*/
            WorkFlow chatFlow = new ChatWorkFlow(getMyActivity());
            chatFlow.setFilter(this);
            chatFlow.addDataChange(this);

            mCtrl.addWorkFlow(chatFlow);

            /*设置新闻模块的监听*/
            WorkFlow inforFlow = new InforWorkFlow(getMyActivity());
            inforFlow.setFilter(this);
            inforFlow.addDataChange(this);

            mCtrl.addWorkFlow(inforFlow);

            /*设置新朋友模块的监听*/
            WorkFlow newFriendsFlow = new NewFriendsWorkFlow(getMyActivity());
            newFriendsFlow.setFilter(this);
            newFriendsFlow.addDataChange(this);

            mCtrl.addWorkFlow(newFriendsFlow);

            /*清除通知栏消息*/
            mCtrl.cleanNotice(getMyActivity());

            /*开始加载解析器*/
            mCtrl.startWorker();

            /*添加新闻相关模块订阅默认的订阅频道*/
            ArrayList<NewsCategoryChildEntity> childList = YYNewSManager.getChildCategory();
            // Default channels are subscribed only when no child categories are stored yet.
            if (null == childList || childList.isEmpty()) {
                YYNewSManager.getSubscribeCategory(null);
            }
        }
    }




    private void initViews() {
        mMsgListView = (ListView) rootView.findViewById(R.id.lv_message);
        mNetErrorView = rootView.findViewById(R.id.net_status_bar_top);
        mNetErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });

        mMsgShowAdapter = new MsgShowAdapter(getActivity());
        mMsgListView.setAdapter(mMsgShowAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set again here because onDestroy and onDetach clear it.
        mActivity = getActivity();

        // Paired with unRegProvider in onPause, so the chat provider is registered only while the
        // fragment is resumed.
        mCtrl.chatFlow().regProvider();

        /*清除通知栏消息*/
        mCtrl.cleanNotice(getMyActivity());

        /*开始加载解析器*/
        mCtrl.startWorker();

    }


    @Override
    public void onPause() {
        super.onPause();

        mCtrl.chatFlow().unRegProvider();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mCtrl.clear();

        // With mActivity null, a later loadFinish returns before it touches the adapter.
        mActivity = null;

    }


    @Override
    public void onChange() {
        Log.d(TAG, "onChange come in");
        /*取消所有消息提示*/
        mCtrl.cleanNotice(getMyActivity());

        /*激活数据加载*/
        mCtrl.startWorker();
    }


    @Override
    public boolean filter(BaseModel cell) {
        // Accepts every model, so no row is filtered out.
        return true;
    }


    @Override
    public synchronized void loadFinish(final List<BaseModel> vector) {
        if (vector == null || vector.size() == 0) {
            return;
        }

        final Activity act = getMyActivity();

        if (act == null) {
            return;
        }

        if (mLoading == true) {
            // 退出而已
            return;
        }

        mLoading = true;

        // The tab dot is on if any model has an unread count above 0.
        mNewMsgPoint = false;

        for (BaseModel cell : vector) {

            if (cell.getNewMsgCnt() > 0) {

                mNewMsgPoint = true;

            }
        }

        ModelSort modelSort = new ModelSort();
        // Sorted in place on the calling thread. This same list instance becomes the adapter's
        // list.
        Collections.sort(vector, modelSort);

        // mHandler was created with the fragment, so this runs on that thread's looper. The
        // adapter is changed only there.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMsgShowAdapter.refresh(vector);

                if (mNewMsgPoint) {
                    newMsgPointOn();
                } else {
                    newMsgPointOff();
                }

                // Cleared only after the rows are shown, so results that arrive before then are
                // dropped.
                mLoading = false;
            }
        });

    }

    @Override
    public void onNetChange() {
        if (CommonUtil.isOnline()) {
            Log.d(TAG, "onNetChange network change ON_line");
        } else {
            Log.d(TAG, "onNetChange network change OFF_line");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult:", "requestCode:" + requestCode + "; resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onAlarmReceive() {

    }

    /**
     * mActivity must be a MainActivity, or the cast throws ClassCastException. A null activity is
     * skipped.
     */
    private void newMsgPointOn() {
        if (mActivity != null) {
            ((MainActivity) mActivity).newMsgPointOn(1);
        }
    }

    private void newMsgPointOff() {
        if (mActivity != null) {
            ((MainActivity) mActivity).newMsgPointOff(1);
        }
    }



    private Activity getMyActivity() {
        return mActivity;
    }


    @Override
    public boolean onBackPress() {
        return true;
    }
}
