/*
 * Chat screen for one peer. It reads the peer's user id from the Intent extras, resolves the
 * peer's name, icon and card id, builds the message list and input bar, and then asks ChatMsgCtrl
 * to load messages. Results arrive in onLoadFinish and go to the main-thread Handler. There a
 * batch replaces the adapter's list, while a single record is updated in place or appended by
 * updateOne. A content change and a scroll to the top both call orderWorker again. Pictures picked
 * from the gallery or taken with the camera are sent through ExOthersProc.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.say_say.details_page.chat.control.ChatMsgCtrl;
import com.valnetec.yunpian.app.say_say.details_page.chat.control.alternate.page_sensor.ChatProximitySensor;
import com.valnetec.yunpian.app.say_say.details_page.chat.control.alternate.scroll.ChatScroll;
import com.valnetec.yunpian.app.say_say.details_page.chat.layout.expand.ExOthersProc;
import com.valnetec.yunpian.app.say_say.details_page.chat.layout.input.InputLayoutManager;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.MsgView;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.ChangeListener;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.ChatDBInfo;
import com.valnetec.yunpian.app.share.uikit.CameraUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.valnetec.yunpian.app.util.storage.Storage;
import com.valnetec.yunpian.app.xmpp.ui.view.ChatMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatDetailsActivity extends BaseActivity implements ChangeListener {

    private final String TAG = ChatDetailsActivity.class.getName();
    public static final String PEER_USER_ID = "peer_user_id";
    private String mPeerUserId;
    private String mPeerName;
    private String mPeerIconUrl;
    private String mPeerCardId;
    private String mSelfIconUrl;
    private ChatMsgCtrl mChatCtrl;
    private ListView mChatListView;
    private List<MsgView> mViewArray;
    private ChatDetailsAdapter mDetailAdapter;
    private RelativeLayout mRLInputBar;
    private InputLayoutManager mInputManager;
    private ChatProximitySensor mProximitySensor;
    /**
     * Message codes for the Handler: a batch of rebuilt views, or one record to update or append.
     */
    private final int LOAD_OVER = 202;
    private final int ADD_ONE = 203;
    private final String LIST_CHAT_DB_INFO = "list_chat_db_info";
    private ChatScroll mChatScroll;
    /**
     * Request code that onActivityResult matches to a gallery pick.
     */
    public static final int REQUEST_CODE_LOCAL = 19;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initSenser creates mChatScroll before initView attaches it to the
        // list, and getIntentData fills the peer fields that initView and initChatMsgCtrl read.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_details);
        ToolBarUtil.setToolBar(this);
        setScreenLightOn();
        initSenser();
        getIntentData();
        initView();
        initChatMsgCtrl();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRequest = false;
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            bRequest = true;
        } else {
            LogUtil.d("not support id");
            bRequest = super.onOptionsItemSelected(item);
        }
        return bRequest;
    }

    /**
     * The scroll callback only reaches mChatCtrl when it fires, so the controller can be created
     * later in onCreate. Each scroll to the top raises the controller's scroll count and asks for
     * another load.
     */
    private void initSenser() {
        mProximitySensor = new ChatProximitySensor(this);
        mChatScroll = new ChatScroll() {
            @Override
            public void scrollToTop() {
                mChatCtrl.addScrollCnt();
                Log.d(TAG, "scrollToTop");
                mChatCtrl.orderWorker();
            }
        };
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            Log.d(TAG, "getIntentData bundle is null");
        } else {
            // Bundle.getInt returns 0 for an absent key, and "0" is then handled as the platform
            // account by initDetailInfo.
            mPeerUserId = bundle.getInt(PEER_USER_ID) + "";
            initDetailInfo();
        }
    }

    /**
     * The peer id "0" uses fixed string resources and a fixed icon key instead of a card lookup.
     * Any other id is looked up with Card.getOneCardByOwnerId.
     */
    private void initDetailInfo() {
        // self
        mSelfIconUrl = YunPianApplication.getApplication().getUser_2().getPrimaryCard(this)
                .getHeadImgUrl();

        // peer
        if (mPeerUserId.equals("0")) {
            mPeerName = getString(R.string.saysay_paltform_man);
            mPeerCardId = getString(R.string.saysay_paltform);
            mPeerIconUrl = "palt_intro_url";
        } else {
            Card peer = Card.getOneCardByOwnerId(mPeerUserId);
            mPeerName = peer.getName();
            mPeerIconUrl = peer.getHeadImgUrl();
            mPeerCardId = peer.getCardId();
        }
    }

    private void initView() {
        mChatListView = (ListView) findViewById(R.id.lv_msg);
        mChatListView.setOnScrollListener(mChatScroll);
        mRLInputBar = (RelativeLayout) findViewById(R.id.rl_input_bar);
        mInputManager = new InputLayoutManager(this, mRLInputBar, mPeerCardId);
        ToolBarUtil.setTitle(this, mPeerName);
    }

    /**
     * The id is trimmed before the controller receives it.
     */
    private void initChatMsgCtrl() {
        cleanup();
        mChatCtrl = new ChatMsgCtrl(this, mPeerUserId, this);
        mChatCtrl.orderWorker();
    }

    /**
     * Keeps only the text before the first "/", so "123/abc" becomes "123". getOneView later
     * parses this id as an int, so it must be numeric after trimming.
     */
    private void cleanup() {
        // cleanup resource name, delete the end"/..." string from peer
        if (mPeerUserId.contains("/")) {
            int i = mPeerUserId.indexOf("/");
            mPeerUserId = (String) mPeerUserId.subSequence(0, i);
        }
    }

    /**
     * The shared player and the sensor are released and the typed input is saved here. onResume
     * puts the input and the sensor back.
     */
    public void onPause() {
        super.onPause();
        ChatMediaPlayer.getInstace().release();
        mInputManager.saveInfo();
        if (mProximitySensor != null) {
            mProximitySensor.unregSensor();
            mProximitySensor = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mInputManager.restore();
        // After onCreate the sensor from initSenser still exists, so a new one is made only after
        // onPause has nulled it.
        if (mProximitySensor == null) {
            mProximitySensor = new ChatProximitySensor(this);
        }
    }

    public void onDestroy() {
        super.onDestroy();

        // Unregisters the sensor and the controller's content observer, then releases the shared
        // player as onPause does.
        if (mProximitySensor != null) {
            mProximitySensor.unregSensor();
            mProximitySensor = null;
        }
        if (mChatCtrl != null) {
            mChatCtrl.unregContentProvider();
            mChatCtrl = null;
        }
        ChatMediaPlayer.getInstace().release();
    }

    @Override
    public void onChange(boolean selfChange) {
        // Every data change requests a full reload through the controller.
        mChatCtrl.orderWorker();
    }

    /**
     * Null or empty results are ignored. Two or more records are turned into views on the calling
     * thread and sent as LOAD_OVER. Exactly one record is put into a Bundle as a Serializable and
     * sent as ADD_ONE. For example, a single new incoming message takes the ADD_ONE path.
     */
    public synchronized void onLoadFinish(List<ChatDBInfo> chatDBInfos) {
        if (chatDBInfos != null && chatDBInfos.size() != 0) {
            if (1 != chatDBInfos.size()) {
                mHandler.obtainMessage(LOAD_OVER, getViewVector(chatDBInfos)).sendToTarget();
            } else {
                Message msg = mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putSerializable(LIST_CHAT_DB_INFO, chatDBInfos.get(0));
                msg.what = ADD_ONE;
                msg.setData(bundle);
                msg.sendToTarget();
            }
        }
    }

    /**
     * Records for which the controller builds no view are skipped, so the result can be shorter
     * than the input.
     */
    private List<MsgView> getViewVector(List<ChatDBInfo> chatDBInfos) {
        List<MsgView> viewVector = new ArrayList<MsgView>();
        for (ChatDBInfo chatDBInfo : chatDBInfos) {
            MsgView msgView = getOneView(chatDBInfo);
            if (msgView != null) {
                viewVector.add(msgView);
            }
        }
        return viewVector;
    }

    /**
     * setInfo parses mPeerUserId with Integer.parseInt, which throws if the id is not numeric.
     */
    private MsgView getOneView(ChatDBInfo chatDBInfo) {
        MsgView view = mChatCtrl.createMsgView(chatDBInfo.getType());
        if (view == null) {
            view = null;
        } else {
            view.setInfo(Integer.parseInt(mPeerUserId), mPeerCardId, mPeerIconUrl,
                    mSelfIconUrl, mPeerName);
            view.convert(chatDBInfo);
        }
        return view;
    }

    /**
     * Created with the no-argument constructor during field setup, so messages are handled on the
     * thread that built the activity.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == LOAD_OVER) {
                mViewArray = (List<MsgView>) msg.obj;
                boolean isFirst = false;

                // The first batch creates the adapter; later batches swap its list. setAdapter is
                // called again each time.
                if (mDetailAdapter == null) {
                    mDetailAdapter = new ChatDetailsAdapter(mViewArray);
                    isFirst = true;
                } else {
                    mDetailAdapter.setViewArray(mViewArray);
                }
                mChatListView.setAdapter(mDetailAdapter);

                int showpos = mChatCtrl.getShowPos();
                LogUtil.d("showpos:" + showpos);
                // scroll to bottom on the first load
                if (isFirst) {
                    mChatListView.setSelection(mViewArray.size());
                } else {
                    mChatListView.setSelection(showpos);
                }
            } else if (msg.what == ADD_ONE) {
                updateOne(msg);
            }
        }
    };

    private void setScreenLightOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * A gallery pick needs non-null data and a non-null Uri, and its result code is not checked. A
     * camera photo must return RESULT_OK, and its path is found under the storage directory with a
     * trailing "/". Any exception is logged and dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Uri uri;
            Uri originalUri; // 来自相册的原始图片
            if (requestCode == REQUEST_CODE_LOCAL) {
                if (data != null) {
                    originalUri = data.getData();
                    if (originalUri != null) {
                        // 直接发送图片
                        ExOthersProc others = new ExOthersProc(this, mPeerCardId);
                        others.sendPicByUrl(originalUri);
                    }
                }
            } else if (requestCode == ExOthersProc.TAKEN_PHOTO_CODE && resultCode == RESULT_OK) {
                // photo taken with the camera
                Storage storage = new Storage();
                String filePath = CameraUtil.getResultPhotoPath(this, data, storage.filePath()
                        + "/");
                File pic = new File(filePath);
                uri = Uri.fromFile(pic);
                ExOthersProc others = new ExOthersProc(this, mPeerCardId);
                others.sendPicByUrl(uri);
            }
        } catch (Exception e) {
            Log.d(TAG, "onActivityResult:" + e.getMessage());
        }
    }

    /**
     * If the record's id already has a row, the adapter updates it or removes it and nothing more
     * happens. Otherwise a new view is built, appended and scrolled to the end. setAdapter is
     * called only when the adapter was created here.
     */
    private synchronized void updateOne(Message msg) {
        boolean adapterState = false;
        ChatDBInfo info = (ChatDBInfo) msg.getData().getSerializable(LIST_CHAT_DB_INFO);

        if (mDetailAdapter == null) {
            mDetailAdapter = new ChatDetailsAdapter(new ArrayList<MsgView>());
            adapterState = true;
        }

        boolean rslt = mDetailAdapter.update(info);

        if (rslt == false) {
            MsgView msgView = getOneView(info);
            if (msgView != null) {
                mDetailAdapter.addViewArray(msgView);
            }
        }

        if (adapterState) {
            mChatListView.setAdapter(mDetailAdapter);
        }

        if (!rslt) {
            mChatListView.setSelection(mDetailAdapter.viewArray().size());
        }
    }
}
