/*
 * Shows another user's card detail screen. onCreate registers for EventBus, adds the media and
 * basic-info fragments, and starts three loads. The friend record is looked up locally; the tagged
 * event lands in onFriendLocalLoader, which then requests the remote record. Each result passes
 * through setData, which fills the header and then refreshes the toolbar, bottom button, fragments
 * and contact list. Public dynamic pictures and the user's groups load in parallel, each filling
 * up to four image slots from the last slot backward. mFriend, mUser and mFriendType are set by
 * the loaders and read by the click handlers, the popup menu and the share buttons.
 */
package com.valnetec.yunpian.app.activity.detail;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.InteractActivity;
import com.valnetec.yunpian.app.activity.cardexchange.AddFriendRequestActivity;
import com.valnetec.yunpian.app.activity.group.GroupListActivity;
import com.valnetec.yunpian.app.adapter.ContactWaysAdapter;
import com.valnetec.yunpian.app.annotation.Click;
import com.valnetec.yunpian.app.annotation.Extra;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.controller.FriendManager;
import com.valnetec.yunpian.app.database.Friend;
import com.valnetec.yunpian.app.database.User;
import com.valnetec.yunpian.app.dynamic.FriendDynamicActivity;
import com.valnetec.yunpian.app.dynamic.http.bean.DynPic;
import com.valnetec.yunpian.app.dynamic.http.bean.PublicDynPicBean;
import com.valnetec.yunpian.app.dynamic.http.utils.UniversalUtils;
import com.valnetec.yunpian.app.dynamic.http.web.ErrorEnum;
import com.valnetec.yunpian.app.dynamic.http.web.OnReceiveListener;
import com.valnetec.yunpian.app.dynamic.http.web.YunMoFangServiceApi;
import com.valnetec.yunpian.app.dynamic.utils.DynamicShareUtil;
import com.valnetec.yunpian.app.entity.ContactWayEntity;
import com.valnetec.yunpian.app.fragment.BasicInfoFragment;
import com.valnetec.yunpian.app.fragment.MultimediaInfoFragment;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.FriendRequest;
import com.valnetec.yunpian.app.network2.MagicCubeRequest;
import com.valnetec.yunpian.app.network2.RequestBuilder;
import com.valnetec.yunpian.app.network2.RequestCallBack;
import com.valnetec.yunpian.app.network2.RequestInterface;
import com.valnetec.yunpian.app.network2.UtilityRequest;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.share.IShareBtnClick;
import com.valnetec.yunpian.app.share.ShareUtil;
import com.valnetec.yunpian.app.say_say.details_page.chat.ChatDetailsActivity;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ContactsUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.valnetec.yunpian.app.util.ViewUtil;
import com.valnetec.yunpian.app.view.MyScrollView;
import com.tencent.TIMConversationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the OnReceiveListener for the dynamic-picture request (onSucceed and onError) and as the
 * IShareBtnClick target of the share dialog (onShareBtnClick).
 */
public class CardDetailActivity extends BaseActivity implements OnReceiveListener<PublicDynPicBean>, IShareBtnClick {
    public static final String ARG_USER_ID = "user_id";
    public static final String ARG_IS_FRIEND = "is_friend";
    public static final String ARG_SHOW_BOTTOM = "show_bottom";
    public static final String ARG_FORCE_SHOW_CONTACT = "force_show_contact";
    /**
     * The source type is forwarded to AddFriendRequestActivity when a card is sent; FRIEND_TYPE_C
     * (3) is used when the launching intent has none.
     */
    public static final String ARG_SOURCE_TYPE="ARG_SOURCE_TYPE";
    public static final int FRIEND_TYPE_NOT_ONLINE = 255;
    public static final int FRIEND_TYPE_C = 3;
    public static final String TAG = "CardDetailActivity";

    private static final String EVENT_GET_LOCAL_FRIEND = "onFriendLocalLoader";
    private static final String EVENT_GET_REMOTE_FRIEND = "onFriendRemoteLoader";

    @Id
    private Button btnOper;
    @Id
    private ImageView ivFirstPhoto, ivSecondPhoto, ivThirdPhoto, ivFourthPhoto, ivRightBtn, ivArrow;
    @Id
    private ImageView ivFirstGroupIcon, ivSecondGroupIcon, ivThirdGroupIcon, ivFourthGroupIcon;
    @Id
    private LinearLayout llToolBarContainer, llFriendNumContainer, llContactInfoContainer, llMultiMediaContainer;

    @Id
    private TextView tvFriendNum, tvSupply, tvCollege;
    @Id
    private RelativeLayout rlDynamicContainer, rlGroupContainer, rlContactWaysContainer;

    private MultimediaInfoFragment multimediaInfoFragment;

    private BasicInfoFragment basicInfoFragment;

    @Id
    private ListView lvContactWays;

    private Dialog shareDialog;

    private ContactWaysAdapter mAdapter;

    private Handler mHandler = new Handler();
    /**
     * Starts as the id passed by the caller and is replaced by the loaded user's uid in setData.
     */
    @Extra(name = ARG_USER_ID)
    private int mUserId;
    @Extra(name = ARG_IS_FRIEND)
    private boolean mIsFriend;
    //是否显示下部按钮
    @Extra(name = ARG_SHOW_BOTTOM)
    private boolean mIsShowBottom = true;

    private FragmentTransaction mFragmentTransaction;

    private PopupWindow mPopupWindow;
    private FriendManager mFriendManager;

    @Id
    private MyScrollView scrollView;
    /**
     * Category of the loaded friend record, 0 until one arrives. Values 1 and 2 enable the more
     * menu, the message button, private contact rows and local persistence; 0 and 3 get the
     * send-card button.
     */
    private int mFriendType;
    private User mUser;

    private Friend mFriend;

    //动态图片
    private ImageView[] mDynamicPics;
    /**
     * Avatar bytes for the WeChat shares, fetched from the cache on first use and reused by both
     * WeChat options.
     */
    private byte[] headByte;
    String myName;

    private boolean isShowingDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_detail_actvity);
        ToolBarUtil.setToolBar(this, true, R.drawable.ic_more_options, 2);
        // Registration comes before init because init starts the local friend lookup, whose event
        // needs a registered subscriber.
        EventBus.getDefault().register(this);
        // The slots are stored in reverse, so onSucceed's first picture goes to ivFourthPhoto.
        // With two pictures, ivFourthPhoto and ivThirdPhoto are filled and the first two views are
        // left untouched.
        mDynamicPics = new ImageView[4];
        mDynamicPics[3] = ivFirstPhoto;
        mDynamicPics[2] = ivSecondPhoto;
        mDynamicPics[1] = ivThirdPhoto;
        mDynamicPics[0] = ivFourthPhoto;
        init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {
        // Dismissed by the runnable posted in setData, or by onFriendRemoteLoader when the remote
        // lookup returns nothing.
        showLoadingDialog(R.string.tip_loading);
        Log.d(TAG, "ivFirstPhoto=" + ivFirstPhoto);
        findViewById(R.id.tvTitle).setVisibility(View.GONE);
        // Built once here; shareOtherCard rebuilds it only if it is null.
        shareDialog = ShareUtil.initShareDialog(R.layout.card_share_layout, this, this);
        Log.d(TAG, "shareDialog=" + shareDialog);
        // On a fresh start both fragments are added. After recreation the fragment manager has
        // already restored them, so they are fetched by tag rather than added a second time.
        if (savedInstanceState == null) {
            multimediaInfoFragment = MultimediaInfoFragment.newInstance(MultimediaInfoFragment.SCAN);
            basicInfoFragment = BasicInfoFragment.newInstance(false);

            mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.add(R.id.llMultiMediaContainer, multimediaInfoFragment, "fragment_multi_info")
                    .add(R.id.llBasicInfoContainer, basicInfoFragment, "fragment_basic_info")
                    .commit();
        } else {
            multimediaInfoFragment = (MultimediaInfoFragment) getSupportFragmentManager().findFragmentByTag("fragment_multi_info");
            basicInfoFragment = (BasicInfoFragment) getSupportFragmentManager().findFragmentByTag("fragment_basic_info");
        }

        mAdapter = new ContactWaysAdapter(CardDetailActivity.this);
        lvContactWays.setAdapter(mAdapter);

        mFriendManager = new FriendManager();

        // The current account's name is used as the share title by the second WeChat share option.
        myName = YunPianApplication.getApplication().getAccount().getCurrentUser(this).getName();
        scrollView.setListener(new MyScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // The toolbar turns solid once the scroll offset passes the media fragment's
                // height minus the toolbar's height. For example, with a 600px fragment and a
                // 150px toolbar it turns solid beyond 450px and goes back to the gradient at or
                // below it.
                int s = multimediaInfoFragment.getHeight() - llToolBarContainer.getMeasuredHeight();
                if (t > s) {
                    llToolBarContainer.setBackgroundColor(getResources().getColor(R.color.app_status_bar_color));
                } else {
                    llToolBarContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_toolbar_gradient));
                }
            }
        });

        llFriendNumContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until a user is loaded. A friend count of 1 only shows a toast;
                // otherwise category 1 opens the friend list and category 2 shows the present-card
                // dialog, and any other category does nothing.
                if (mUser != null) {
                    if (1 == mUser.getFriend_num()) {

                        CommonUtil.showToast(R.string.only_you, Toast.LENGTH_LONG);

                    } else {
                        String tipInfo = CardDetailActivity.this.getResources().getString(R.string.tip_content);
                        switch (mFriendType) {
                            case 1:
                                basicInfoFragment.seeFriendOfCardList();
                                break;
                            case 2:
                                basicInfoFragment.showPresentCardDialog(tipInfo);
                                break;
                        }
                    }
                }
            }
        });
        initPopUpWindow();
        // The local lookup starts the chain of local, then remote friend loads. The group list and
        // public pictures load independently of it.
        mFriendManager.getLocalFriend(this, mUserId, EVENT_GET_LOCAL_FRIEND);
        getGroupList();
        Log.e(TAG, "mUserId=" + mUserId);
        YunMoFangServiceApi.requestDynPublicPic(CardDetailActivity.this, mUserId, 4, CardDetailActivity.this);
    }

    /**
     * Records that the current account (mUID) viewed the card of mUserId.
     */
    private void updateGlance() {
        int mUID = YunPianApplication.getApplication().getAccount().getUserId();
        MagicCubeRequest.add_glance_record(mUserId, mUID);
    }

    /**
     * Restarts the whole chain from the local lookup, so the remote load and setData run again
     * too.
     */
    @Override
    public void reLoadData() {
        mFriendManager.getLocalFriend(this, mUserId, EVENT_GET_LOCAL_FRIEND);
    }

    //设置底部区域
    private void initBottom() {
        // setData's runnable calls this after each friend load, so it can run twice. Each run
        // resets the text and replaces the click listener to match the current category.
        if (mIsShowBottom) {
            btnOper.setVisibility(View.VISIBLE);
            switch (mFriendType) {
                case 0:
                case 3:
                    btnOper.setText(getText(R.string.btn_send_my_card));
                    btnOper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CardDetailActivity.this, AddFriendRequestActivity.class);
                            intent.putExtra("ARG_TARGET_USER_ID", mUserId);
                            // The source type comes from the launching intent at click time, not
                            // from a stored field.
                            int sourceType=getIntent().getIntExtra(ARG_SOURCE_TYPE,FRIEND_TYPE_C);
                            intent.putExtra(ARG_SOURCE_TYPE,sourceType);
                            startActivity(intent);
                        }
                    });
                    break;
                case 1:
                case 2:
                    btnOper.setText(R.string.btn_send_message);
                    btnOper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startChat();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    private void initPopUpWindow() {
        View popupWindow = getLayoutInflater().inflate(R.layout.popwindow_more_options, null, false);
        popupWindow.findViewById(R.id.llShareOtherCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOtherCard();
            }
        });
        popupWindow.findViewById(R.id.llTImeAxis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInteractInfo();
            }
        });
        popupWindow.findViewById(R.id.llSaveToContactsBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToContactsBook();
            }
        });
        popupWindow.findViewById(R.id.llRemoveFriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu only opens once mUser is set, and setData is only ever called after
                // mFriend has been assigned, so mFriend is already loaded when this runs.
                FriendRequest.removeFriend(CardDetailActivity.this, mFriend, "");
            }
        });
        // Focusable popup. The transparent background together with outside touch lets a tap
        // outside the popup dismiss it.
        mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
    }

    private void showPopupWindow() {
        // Offsets of 7dp and 63dp are measured from the top-right corner. llMultiMediaContainer
        // only supplies the window for showAtLocation.
        int offsetX = DisplayUtil.dip2px(this, 7);
        int offsetY = DisplayUtil.dip2px(this, 63);
        // Prevents a second show call while the popup is already open.
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(llMultiMediaContainer, Gravity.TOP | Gravity.RIGHT, offsetX, offsetY);
        }
    }


    @Click(viewId = R.id.ivRightBtn)
    private void onRightBtnClick(View v) {
        // The menu needs a loaded user because its actions read mUser and mFriend.
        if (mUser != null) {
            showPopupWindow();
        }
    }

    @Click(viewId = R.id.llContactWaysContainer)
    private void onContactWaysClick(View v) {
        // Toggles the contact-way list, flipping the arrow icon to match the new state.
        if (lvContactWays.isShown()) {
            ivArrow.setImageResource(R.drawable.ic_card_detail_arrow_down);
            lvContactWays.setVisibility(View.GONE);
        } else {
            ivArrow.setImageResource(R.drawable.ic_card_detail_arrow_up);
            lvContactWays.setVisibility(View.VISIBLE);
        }
    }

    @Click(viewId = R.id.rlDynamicContainer)
    private void onDynamicPicClick(View v) {
        Intent intent = new Intent(this, FriendDynamicActivity.class);
        intent.putExtra("uid", mUserId);
        this.startActivity(intent);
    }

    @Click(viewId = R.id.rlGroupContainer)
    private void onGroupClick(View v) {
        Intent intent = new Intent(this, GroupListActivity.class);
        intent.putExtra("G_TAG", "G_TA_TAG");
        intent.putExtra("user_id", mUserId);
        this.startActivity(intent);
    }

    /**
     * 分享其他人的名片
     * 1.记录点击分享其他人的名片事件
     */
    private void shareOtherCard() {
        // Recreated if missing, so the behavior record and show() below always have a dialog.
        if (shareDialog == null) {
            shareDialog = ShareUtil.initShareDialog(R.layout.card_share_layout, this, this);
        }
        UserBehaviorCountService.recordUserBehavior(this, UserBehaviorTypeConstant.C_DETAIL_SHARE_CARD);
        shareDialog.show();
    }

    /**
     * 1.记录点击时间轴事件
     */
    private void showInteractInfo() {
        UserBehaviorCountService.recordUserBehavior(this, UserBehaviorTypeConstant.C_DETAIL_INTERACT);
        Intent remarkIntent = new Intent(this, InteractActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(InteractActivity.REMARK_UID, mUserId);
        remarkIntent.putExtras(bundle);
        startActivity(remarkIntent);
    }

    private void saveToContactsBook() {
        ContactsUtil.saveCardToContacts(this, mUser);
    }

    // 聊天
    private void startChat() {
        // 0 is the field's default, so chat opens only once an id has come from the intent or from
        // a loaded user.
        if (mUserId != 0) {
            UserBehaviorCountService.recordUserBehavior(this, UserBehaviorTypeConstant.C_DETAIL_SEND_MSG);
            startActivity(new Intent(this, ChatDetailsActivity.class).putExtra(ChatDetailsActivity.PEER_USER_ID, mUserId));

        }
    }

    @Subscriber(tag = EVENT_GET_LOCAL_FRIEND)
    private void onFriendLocalLoader(FriendManager.GetLocalFriendEvent event) {
        // With no local record, mFriendType keeps its earlier value (0 on first load), so a glance
        // is recorded. The remote request is sent in either case.
        if (event.friend != null) {
            mFriend = event.friend;
            mFriendType = mFriend.getCategory();
            setData(mFriend.user);
        }
        // Views of category-1 friends are not recorded as glances.
        if (mFriendType != 1) {
            updateGlance();
        }
        FriendRequest.getRemoteFriend(mUserId, EVENT_GET_REMOTE_FRIEND);
    }

    @Subscriber(tag = EVENT_GET_REMOTE_FRIEND)
    private void onFriendRemoteLoader(FriendRequest.GetRemoteFriendEvent event) {
        // A missing remote record shows the failure view over the scroll view, even if local data
        // was already displayed.
        if (event.friend == null) {
            hideLoadingDialog();
            mLoadingFailed.showLoadingFailedView(scrollView);
        } else {
            LogUtil.d("friend=" + event.friend);
            mFriend = event.friend;
            mFriendType = mFriend.getCategory();
            setData(mFriend.user);
            // Only category 1 and 2 records are saved locally. mUser here is mFriend.user, just
            // assigned through setData.
            if (1 == mFriendType || 2 == mFriendType) {
                mFriend.persist();
                mUser.persist();
            }
        }
    }

    /**
     * Called from setData's posted runnable after each friend load, so the more button follows the
     * latest category.
     */
    private void setToolBar() {
        //类别为1或2的好友显示右上角的更多菜单
        if (mFriendType == 1 || mFriendType == 2) {
            ivRightBtn.setVisibility(View.VISIBLE);
        } else {
            ivRightBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The picture section is shown only when ispublic is 1. Loading is then limited to the first
     * four pictures, filled from the last slot backward.
     */
    @Override
    public void onSucceed(PublicDynPicBean publicDynPicBean) {
        Log.e(TAG, "ispublic=" + publicDynPicBean.ispublic);
        if (publicDynPicBean.ispublic == 1) {
            rlDynamicContainer.setVisibility(View.VISIBLE);
            Log.e(TAG, "list=" + publicDynPicBean.list);
            if (publicDynPicBean.list != null && !publicDynPicBean.list.isEmpty()) {
                List<DynPic> dynPics = publicDynPicBean.list;
                // size is the smaller of 4 and the list length: 6 pictures load 4, and 3 pictures
                // load 3.
                int size = 4;
                if (dynPics.size() <= 4) {
                    size = dynPics.size();
                }
                Log.e(TAG, "size=" + size);
                for (int i = 0; i < size; i++) {
                    DynPic pic = dynPics.get(i);
                    Log.e(TAG, "url=" + pic.url);
                    CommonUtil.loadAvatar(mDynamicPics[i], pic.url, null);
                }
            }
        }
    }

    /**
     * Errors leave the dynamic-picture section as it was.
     */
    @Override
    public void onError(ErrorEnum errorEnum) {

    }

    /**
     * The header fields are set at once. The rest is posted to mHandler, so it runs in a later
     * main-thread turn, after work already queued such as the fragment commit from init; the
     * loading dialog is hidden last.
     */
    private void setData(User user) {
        scrollView.setVisibility(View.VISIBLE);
        mLoadingFailed.hideLoadingFailedView(scrollView);
        mUser = user;
        // From here on, chat, groups, contact rows and shares all use the loaded user's uid.
        mUserId = user.getUid();
        // Appending "" passes a String, because setText(int) would treat the count as a resource
        // id.
        tvFriendNum.setText(mUser.getFriend_num() + "");
        String mySupply = mUser.getSupply();
        String mySchool = mUser.getSchool();
        tvSupply.setText(mySupply);
        tvCollege.setText(mySchool);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setToolBar();
                initBottom();
                multimediaInfoFragment.setData(mUser);
                basicInfoFragment.setData(mUser, mFriendType);
                setContactWayData();
                hideLoadingDialog();
            }
        });
    }

    /**
     * Receives the short-URL event tagged "share_card_detail". A non-zero result code is only
     * logged; the SMS text is built from shortUrl either way.
     */
    @Subscriber(tag = "share_card_detail")
    private void shareCard(UtilityRequest.ShortUrlEvent shortUrlEvent) {
        if (shortUrlEvent.resultCode != 0) {
            LogUtil.d("shareCard resultCode:" + shortUrlEvent.resultCode
                    + "; short_url:" + shortUrlEvent.shortUrl);
        }
        final String shareContent = getString(R.string.share_card) + shortUrlEvent.shortUrl;
        CommonUtil.shareCardSMS(this, shareContent);
    }

    private void addContactEntity(List<ContactWayEntity> mEntities, int type, String str) {
        // Values that are null, empty or whitespace only are skipped, so they produce no row.
        if (str != null && str.trim().length() != 0) {
            mEntities.add(new ContactWayEntity(mUserId, type, str));
        }
    }

    /**
     * Rebuilds the contact rows on each setData. Private channels (web, mobiles, phone, email,
     * WeChat, QQ) are added only when the intent forces them or the category is 1 or 2, while
     * companies and addresses always are. For example, a category-0 user with a mobile and a
     * company shows only the company row.
     */
    private void setContactWayData() {
        List<ContactWayEntity> mEntities = new ArrayList<>();
        boolean forceShowContact = getIntent().getBooleanExtra(ARG_FORCE_SHOW_CONTACT, false);
        if (forceShowContact || 1 == mFriendType || 2 == mFriendType) {
            // 添加联系方式
            addContactEntity(mEntities, 36, mUser.getWeb());
            addContactEntity(mEntities, 30, mUser.getMobile());
            addContactEntity(mEntities, 31, mUser.getMobile1());
            addContactEntity(mEntities, 32, mUser.getPhone());
            addContactEntity(mEntities, 33, mUser.getEmail());
            addContactEntity(mEntities, 35, mUser.getWeixin());
            addContactEntity(mEntities, 34, mUser.getQq());
        }
        addContactEntity(mEntities, 10, mUser.getCompany());
        addContactEntity(mEntities, 11, mUser.getAddress());
        addContactEntity(mEntities, 12, mUser.getCompany1());
        addContactEntity(mEntities, 13, mUser.getAddress1());

        // Display order comes from ContactWayEntity's own ordering, not from the order in which
        // rows were added.
        Collections.sort(mEntities);
        mAdapter.setEntities(mEntities);
        // Resizes the list through ViewUtil after the adapter holds the new rows.
        ViewUtil.setListViewHeightBasedOnChildren(this, lvContactWays);
    }

    @Override
    public void onShareBtnClick(View btn, Object... param) {
        // Each button id selects a share channel. The first four options do nothing until a user
        // is loaded.
        switch (btn.getId()) {
            case R.id.share_layout_1:
                if (mUser != null) {
                    // Fetched once and reused by the second WeChat option too.
                    if (headByte == null)
                        headByte = DynamicShareUtil.getBitmapByteByCache(CardDetailActivity.this, mUser.getAvatar());
                    String companyStr = "";
                    if (mUser.getCompany() != null) {
                        companyStr = mUser.getCompany();
                    }
                    // Position and company lines; a missing value becomes an empty string instead
                    // of "null".
                    final String des = "职位: " + (mUser.getPosition() == null ? "" : mUser.getPosition()) + "\n"
                            + "公司: " + companyStr;
                    // The two WeChat options differ in title (card name versus the viewer's name
                    // plus card name) and in the two numeric arguments passed to ShareUtil.
                    ShareUtil.startWxShare(this, ShareUtil.getCardShareUrl(mUser.getEid()), mUser.getName(), ""
                            , des, 4, 0, headByte);
                }
                break;
            case R.id.share_layout_2:
                if (mUser != null) {
                    if (headByte == null)
                        headByte = DynamicShareUtil.getBitmapByteByCache(CardDetailActivity.this, mUser.getAvatar());

                    String company = "";
                    if (mUser.getCompany() != null) {
                        company = mUser.getCompany();
                    }
                    final String des = "职位: " + (mUser.getPosition() == null ? "" : mUser.getPosition()) + "\n"
                            + "公司: " + company;
                    ShareUtil.startWxShare(CardDetailActivity.this, ShareUtil.getCardShareUrl(mUser.getEid()), myName, mUser.getName()
                            , des, 5, 1, headByte);
                }
                break;
            case R.id.share_layout_3:
                if (mUser != null) {
                    // The launcher icon is decoded for this call and recycled as soon as
                    // startWeiboShare returns.
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher); // 获取分享图片
                    ShareUtil.startWeiboShare(this, ShareUtil.getOtherShareContent(this, mUser.getEid(), mUser.getName()), bmp);
                    bmp.recycle();
                }
                break;
            case R.id.share_layout_4:
                if (mUser != null) {
                    ShareUtil.showShareYunMoFangDialog(mUser, this, CardDetailActivity.this, "card");
                }
                break;
            // param[0] holds the text typed in the dialog. Card fields go into JSON with an empty
            // cardID and nulls replaced by "", then the JSON is UTF-8 encoded and published with
            // type 6.
            case R.id.card_news_dialog_share_button2:
                String textStr = (String) param[0];
                JSONObject josnObj = new JSONObject();
                try {
                    josnObj.put("cardOwnerID", mUser.getUid());
                    josnObj.put("cardID", "");
                    josnObj.put("cardName", mUser.getName() == null ? "" : mUser.getName());
                    josnObj.put("cardJob", mUser.getPosition() == null ? "" : mUser.getPosition());
                    josnObj.put("cardCompany", mUser.getCompany() == null ? "" : mUser.getCompany());
                    josnObj.put("cardImageURL", mUser.getAvatar() == null ? "" : mUser.getAvatar());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UniversalUtils.requestReleaseDynamicContent(UniversalUtils.encodeByUTF8(josnObj.toString()), textStr, this, 6, CardDetailActivity.class.getSimpleName());
                break;
        }
    }

    /**
     * Asks for this user's groups with last_time "0". The callback fills up to four icons from
     * ivFourthGroupIcon backward: with 2 groups, groups 0 and 1 go to the fourth and third icons
     * and the first two stay as they are. With more than 4 groups, only the first four are used.
     */
    private void getGroupList() {
        RequestCallBack<ResponseBean.GroupListResult> cb = new RequestCallBack<ResponseBean.GroupListResult>() {
            @Override
            public void onSuccess(Call<ResponseBean.GroupListResult> call, Response<ResponseBean.GroupListResult> response) {
                ResponseBean.GroupListResult countData = response.body();
                // A missing body or a non-zero result_code leaves the icons unchanged.
                if (countData != null && countData.result_code == 0) {
                    if (countData.groups != null && !countData.groups.isEmpty()) {
                        int size = countData.groups.size();
                        int wSize;
                        if (size > 4){
                             wSize = 4;
                        }else {
                             wSize = size;
                        }
                        if (wSize == 4) {
                            CommonUtil.loadImage(ivFirstGroupIcon, countData.groups.get(3).logo, null,0,0);
                            CommonUtil.loadImage(ivSecondGroupIcon, countData.groups.get(2).logo, null,0,0);
                            CommonUtil.loadImage(ivThirdGroupIcon, countData.groups.get(1).logo, null,0,0);
                            CommonUtil.loadImage(ivFourthGroupIcon, countData.groups.get(0).logo, null,0,0);
                        }else if (wSize == 3) {
                            CommonUtil.loadImage(ivSecondGroupIcon, countData.groups.get(2).logo, null,0,0);
                            CommonUtil.loadImage(ivThirdGroupIcon, countData.groups.get(1).logo, null,0,0);
                            CommonUtil.loadImage(ivFourthGroupIcon, countData.groups.get(0).logo, null,0,0);
                        }else if (wSize == 2) {
                            CommonUtil.loadImage(ivThirdGroupIcon, countData.groups.get(1).logo, null,0,0);
                            CommonUtil.loadImage(ivFourthGroupIcon, countData.groups.get(0).logo, null,0,0);
                        }else {
                            CommonUtil.loadImage(ivFourthGroupIcon, countData.groups.get(0).logo, null,0,0);
                        }
                    }
                }
            }
        };
        // The parameter map becomes the request body through RequestBuilder, and the call runs
        // asynchronously with cb.
        RequestInterface.GroupInterface groupRequest = RequestBuilder.getInstance().build(RequestInterface.GroupInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("user_id", mUserId);
        paraMap.put("last_time", "0");
        Call<ResponseBean.GroupListResult> call = groupRequest.getGroupList(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Matches the register in onCreate, so tagged events stop reaching this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
