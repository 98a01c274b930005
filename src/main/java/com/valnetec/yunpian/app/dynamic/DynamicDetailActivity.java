/*
 * Shows one feed entry, identified by the fedid extra of the launching intent. A list header holds
 * the author, the text and content that depends on the entry's type. Below it, a pull-to-refresh
 * list shows one of three record lists at a time: rewards, comments or reposts. On start the
 * activity fires independent requests for the details, the three lists and the bean balance. Each
 * callback fills only its own part of the screen, so the responses may arrive in any order. The
 * field mCurrentPager ties the tab buttons, the three updateXUI methods and pull-up paging
 * together, because it decides which adapter is attached and which list is paged. Commenting,
 * rewarding, reposting and deleting go through the service provider and then re-request the
 * affected data; a successful comment or delete returns RESULT_OK to the caller.
 */
package com.valnetec.yunpian.app.dynamic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.UserProfileActivity;
import com.valnetec.yunpian.app.WebViewActivity;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.dynamic.adapter.DynamicDetailsCommentListAdapter;
import com.valnetec.yunpian.app.dynamic.adapter.DynamicDetailsDiffusionListAdapter;
import com.valnetec.yunpian.app.dynamic.adapter.DynamicDetailsOnlyRewardRecordListAdapter;
import com.valnetec.yunpian.app.dynamic.adapter.DynamicListGridViewAdapter;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicCardShareBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicCommentBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicCommentListBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicDetailsBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicNewsShareBean;
import com.valnetec.yunpian.app.dynamic.http.bean.ReleaseDynamicStatusBean;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.dynamic.http.utils.DeviceUtil;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.dynamic.http.utils.UniversalUtils;
import com.valnetec.yunpian.app.dynamic.http.web.ErrorEnum;
import com.valnetec.yunpian.app.dynamic.http.web.OnReceiveListener;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.dynamic.utils.ByteUtils;
import com.valnetec.yunpian.app.dynamic.utils.DynamicShareUtil;
import com.valnetec.yunpian.app.dynamic.utils.ExpressionsUtils;
import com.valnetec.yunpian.app.dynamic.view.BandButtonAlertDialog;
import com.valnetec.yunpian.app.dynamic.view.DynamicExpressionView;
import com.valnetec.yunpian.app.dynamic.view.ImageGridView;
import com.valnetec.yunpian.app.information.InfoInterface;
import com.valnetec.yunpian.app.information.NewsWebViewActivity;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.share.IShareBtnClick;
import com.valnetec.yunpian.app.share.SendToWXActivity;
import com.valnetec.yunpian.app.share.ShareUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

import java.util.List;

/**
 * Implements the Weibo SDK response callback so share results arrive in onResponse. It also
 * implements IShareBtnClick, so the share dialogs built by DynamicShareUtil report their button
 * clicks back through onShareBtnClick.
 */
@Deprecated
public class DynamicDetailActivity extends BaseActivity implements IWeiboHandler.Response, IShareBtnClick {
    /**
     * Page size used by every list request. Pull-up paging passes the size of the current list as
     * the offset. For example, with 10 comments loaded, the next request asks for start 10 and
     * limit 10.
     */
    private static final int LIMIT = 10;

    /**
     * 微博微博分享接口实例
     */
    private IWeiboShareAPI mWeiboShareAPI;

    /**
     * 表情是否隐藏
     */
    private boolean isExpressionHide = true;

    /**
     * One list view shared by the three record adapters; only the adapter that matches
     * mCurrentPager is attached at a time.
     */
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Header inflated once in init and added to the list, so it scrolls with the records. updateUI
     * looks up its child views again on every details response.
     */
    private View mHeadView;
    private ImageView mDynamicDiffusionMultimediaIconIv;
    private Button mDynamicOnlyRewardNumBtn;
    private Button mDynamicCommentNumBtn;
    private Button mDynamicDiffusionNumBtn;
    private EditText mCommentEt;
    /**
     * 输入框
     */
    private RelativeLayout mInputRl;
    /**
     * 点击评论显示
     */
    private LinearLayout mDynamicCommentLl;
    private DynamicExpressionView mDynamicExpressionView;
    /**
     * Fetched in init before any listener or posted runnable uses it; the comment-input paths and
     * the back button all rely on it being non-null.
     */
    private InputMethodManager mInputMethodManager;

    /**
     * Target user of the next comment. A value of 0 means a plain comment on the entry itself. The
     * reply handler in updateCommentUI sets it to the uid of the tapped comment, and a successful
     * post resets it to 0.
     */
    private int mSupplyuid = 0;

    /**
     * Each adapter is created lazily by whichever comes first: a tab click, which wraps the field
     * list and may wrap null, or the first list response for that tab.
     */
    private DynamicDetailsCommentListAdapter mDynamicDetailsCommentListAdapter;
    private DynamicDetailsOnlyRewardRecordListAdapter mDynamicDetailsOnlyRewardRecordListAdapter;
    private DynamicDetailsDiffusionListAdapter mDynamicDetailsDiffusionListAdapter;

    /**
     * Latest details response. It stays null until the first details request succeeds, and the
     * comment, repost and share handlers read it.
     */
    private DynamicDetailsBean mDynamicDetailsBean;
    /**
     * Entry id from the intent extra fedid, 0 when the extra is missing. It is sent with every
     * request and used in the share links.
     */
    private int mFedid;
    /**
     * Cleared when a comment is sent and set again in both request callbacks, so repeated taps on
     * send cannot start a second request while one is pending.
     */
    private boolean mCanSend = true;
    /**
     * The three list fields are replaced only by responses with offset 0, and their sizes become
     * the offset for the next pull-up page.
     */
    private List<DynamicCommentBean> mCommentList;
    private List<DynamicCommentBean> mOnlyRewardRecordList;
    private List<DynamicCommentBean> mShareRecordList;
    /**
     * Selected record tab: 0 for rewards, 1 for comments (the default), 2 for reposts. It chooses
     * the attached adapter and the list that pull-up pages.
     */
    private int mCurrentPager = 1;

    /**
     * 魔豆余额
     */
    private int mMagicBeanBalance;

    /**
     * Set after a successful comment. Both back paths turn it into RESULT_OK so the caller knows
     * to reload.
     */
    private boolean isComment = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before the requests, because it reads mFedid from the intent and binds the
        // views that the request callbacks write to.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_detail);

        // 微博分享
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();

        init();

        // The four requests run independently. Each callback updates only its own panel and stops
        // the refresh spinner.
        requestDynamicDetailsData();
        requestDynamicOnlyRewardRecord(0, LIMIT);
        requestDynamicCommentList(0, LIMIT);
        requestDynamicShareRecord(0, LIMIT);

        // The iscomment extra opens the comment input at once. The keyboard call is posted so that
        // it runs after the EditText is attached and focused, when showSoftInput can take effect.
        if (getIntent().getBooleanExtra("iscomment", false)) {
            mDynamicCommentLl.setVisibility(View.GONE);
            mInputRl.setVisibility(View.VISIBLE);
            mCommentEt.setFocusable(true);
            mCommentEt.setFocusableInTouchMode(true);
            mCommentEt.requestFocus();
            mCommentEt.post(new Runnable() {
                @Override
                public void run() {
                    mInputMethodManager.showSoftInput(mCommentEt, InputMethodManager.SHOW_FORCED);
                }
            });
        }

        //微博回调
        mWeiboShareAPI.handleWeiboResponse(getIntent(), this);

        // Adds swipe-back handling to this screen through the app's toolbar helper.
        ToolBarUtil.addSwipeBack(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo SDK can deliver a share result by sending a new intent to this running
        // activity, so the response is read here as well as in onCreate.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    private void init() {
        // Sets the toolbar texts: the right text opens the report screen and the left text acts as
        // back.
        setTitle("动态详情");

        showRightTextView("举报").setOnClickListener(mOnClickListener);

        showLeftTextView("返回").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The toolbar back button records a behavior event, hides the keyboard, and
                // reports RESULT_OK if a comment was posted during this visit.
                UserBehaviorCountService.recordUserBehavior(DynamicDetailActivity.this, UserBehaviorTypeConstant.DYN_DETAIL_RET);

                mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                if (isComment) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        });

        mFedid = getIntent().getIntExtra("fedid", 0);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Inflated with no parent. It is added as the list header below, before any adapter is
        // set; older ListView versions reject addHeaderView after setAdapter.
        mHeadView = LayoutInflater.from(this).inflate(R.layout.dynamic_detail_listview_head, null);
        mHeadView.findViewById(R.id.delete_dynamic).setOnClickListener(mOnClickListener);
        mDynamicDiffusionMultimediaIconIv = (ImageView) mHeadView.findViewById(R.id.dynamic_diffusion_multimedia_icon_iv);
        mDynamicOnlyRewardNumBtn = (Button) mHeadView.findViewById(R.id.dynamic_only_reward_num_btn);
        mDynamicOnlyRewardNumBtn.setOnClickListener(mOnClickListener);
        mDynamicCommentNumBtn = (Button) mHeadView.findViewById(R.id.dynamic_comment_num_btn);
        mDynamicCommentNumBtn.setOnClickListener(mOnClickListener);
        mDynamicDiffusionNumBtn = (Button) mHeadView.findViewById(R.id.dynamic_diffusion_num_btn);
        mDynamicDiffusionNumBtn.setOnClickListener(mOnClickListener);

        this.findViewById(R.id.dynamic_only_reward_btn).setOnClickListener(mOnClickListener);
        this.findViewById(R.id.dynamic_comment_btn).setOnClickListener(mOnClickListener);
        this.findViewById(R.id.dynamic_diffusion_btn).setOnClickListener(mOnClickListener);

        mInputRl = (RelativeLayout) findViewById(R.id.input_rl);
        mDynamicCommentLl = (LinearLayout) findViewById(R.id.dynamic_comment_ll);
        mCommentEt = (EditText) findViewById(R.id.comment_et);
        // The touch listener on the comment box also swaps the expression panel for the keyboard.
        mCommentEt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // 解决ScrollView中嵌套EditText不能强制竖直滚动问题。
                view.getParent().requestDisallowInterceptTouchEvent(true);

                // showSoftInput returns true when the keyboard request is accepted. Only then is
                // the expression panel hidden, so the keyboard and the panel never show together.
                // Returning false lets the EditText still handle the touch, for example to place
                // the cursor.
                boolean shown = mInputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                if (shown) {
                    mDynamicExpressionView.setVisibility(View.GONE);
                    isExpressionHide = true;
                }

                return false;
            }
        });
        this.findViewById(R.id.expression_iv).setOnClickListener(mOnClickListener);
        mDynamicExpressionView = (DynamicExpressionView) findViewById(R.id.comment_expression_view);
        // 表情输入回掉事件。
        mDynamicExpressionView.setIDynamicExpressionListener(mIDynamicExpressionListener);

        this.findViewById(R.id.send_btn).setOnClickListener(mOnClickListener);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.dynamic_pulltorefreshlistview);
        mPullToRefreshListView.setOnRefreshListener(mOnRefreshListener2);
        // No adapter is attached yet. The first list response for the current tab attaches one
        // through its updateXUI method.
        mPullToRefreshListView.getRefreshableView().addHeaderView(mHeadView);

        // Fetched early so the reward dialog can show the balance. Until the response arrives, the
        // dialog shows 0.
        requestMagicBeanBalance();

        // The type extra chooses the first tab: 2 selects rewards, 3 selects reposts, and any
        // other value keeps comments (1). Only the button backgrounds change here; the adapter
        // follows when that tab's list response arrives.
        if (getIntent().getIntExtra("type", 0) == 2) {
            mCurrentPager = 0;
            mDynamicOnlyRewardNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_on);
            mDynamicCommentNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_un);
            mDynamicDiffusionNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_un);
        } else if (getIntent().getIntExtra("type", 0) == 3) {
            mCurrentPager = 2;
            mDynamicDiffusionNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_on);
            mDynamicCommentNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_un);
            mDynamicOnlyRewardNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_un);
        }
    }

    /**
     * Handles every clickable view set up in init. The action buttons switch to their tab and then
     * start the action, while the count buttons in the header only switch tabs.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.dynamic_only_reward_btn://打赏
                    UserBehaviorCountService.recordUserBehavior(DynamicDetailActivity.this, UserBehaviorTypeConstant.DYN_REWARD_CLICK);

                    // If another tab is selected, switches to rewards first. The reward dialog
                    // below opens in either case.
                    if (mCurrentPager != 0) {
                        if (mDynamicDetailsOnlyRewardRecordListAdapter == null) {
                            mDynamicDetailsOnlyRewardRecordListAdapter = new DynamicDetailsOnlyRewardRecordListAdapter(mOnlyRewardRecordList);
                        }
                        mPullToRefreshListView.getRefreshableView().setAdapter(mDynamicDetailsOnlyRewardRecordListAdapter);
                        mCurrentPager = 0;
                        mDynamicOnlyRewardNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_on);
                        mDynamicCommentNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_un);
                        mDynamicDiffusionNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_un);
                    }

                    // The dialog is shown before its window is customised; the content view set on
                    // the window afterwards replaces the default AlertDialog layout.
                    final AlertDialog alertDialog = new AlertDialog.Builder(DynamicDetailActivity.this).create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();

                    Window window = alertDialog.getWindow();
                    WindowManager.LayoutParams wl = window.getAttributes();
                    wl.y = -100;// 经测试发现wl.y为负值时向上移动，为正值时向下移动
                    // Width is the screen width divided by 1.1 and truncated. For example, 1080 px
                    // gives 981.8, so the width is 981 px.
                    wl.width = (int) (DeviceUtil.getScreenSize(DynamicDetailActivity.this)[0].intValue() / 1.1);
                    window.setAttributes(wl);

                    // 设置布局内容
                    window.setContentView(R.layout.dynamic_magicbean_award);
                    // AlertDialog windows can carry flags that keep the soft keyboard away from
                    // the dialog. Clearing them, then requesting a visible soft input, lets the
                    // typed-in layout's EditText receive keyboard input.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                    final EditText magicBeanEt = (EditText) window.findViewById(R.id.magicbean_award_et);
                    TextView magicBeanNumTv = (TextView) window.findViewById(R.id.dialog_message);
                    // Uses the balance cached by requestMagicBeanBalance; it is refreshed after
                    // each reward response.
                    magicBeanNumTv.setText("当前魔豆剩余总数：" + mMagicBeanBalance + "个");

                    // 设置按钮
                    window.findViewById(R.id.dialog_button1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });
                    window.findViewById(R.id.dialog_button2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Validation order: empty input, then non-numeric input according to
                            // ByteUtils.isNumeric, then zero, then a value too large for int. Only
                            // a positive int reaches requestOnlyRewardDynamic, and the dialog
                            // stays open on every error.
                            if (TextUtils.isEmpty(magicBeanEt.getText().toString())) {
                                ToastUtil.showToast(DynamicDetailActivity.this, "请输入魔豆数");
                            } else if (!ByteUtils.isNumeric(magicBeanEt.getText().toString())) {
                                ToastUtil.showToast(DynamicDetailActivity.this, "数字中不能包含特殊字符");
                            } else {
                                try {
                                    // Example: input 50 parses to 50, sends the reward request and
                                    // closes the dialog. Input 0 shows the zero message and keeps
                                    // the dialog open.
                                    if (Integer.parseInt(magicBeanEt.getText().toString()) > 0) {
                                        requestOnlyRewardDynamic(Integer.parseInt(magicBeanEt.getText().toString()));
                                        alertDialog.dismiss();
                                    } else {
                                        ToastUtil.showToast(DynamicDetailActivity.this, "魔豆数不能为0");
                                    }
                                } catch (NumberFormatException e) {
                                    // Integer.parseInt throws when the text exceeds 2147483647,
                                    // for example 3000000000, so an oversized amount ends up here.
                                    ToastUtil.showToast(DynamicDetailActivity.this, "魔豆数过大");
                                }
                            }
                        }
                    });

                    break;
                case R.id.dynamic_comment_btn://评论
                    UserBehaviorCountService.recordUserBehavior(DynamicDetailActivity.this, UserBehaviorTypeConstant.DYN_REWARD_COMMENT);

                    // Switches to the comment tab first, then opens the input unless the entry
                    // forbids comments.
                    if (mCurrentPager != 1) {
                        if (mDynamicDetailsCommentListAdapter == null) {
                            mDynamicDetailsCommentListAdapter = new DynamicDetailsCommentListAdapter(mCommentList);
                        }
                        mPullToRefreshListView.getRefreshableView().setAdapter(mDynamicDetailsCommentListAdapter);
                        mCurrentPager = 1;
                        mDynamicCommentNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_on);
                        mDynamicOnlyRewardNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_un);
                        mDynamicDiffusionNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_un);
                    }
                    // A fed_iscomment value of 2 blocks commenting. While the details have not yet
                    // loaded the bean is null, and the input opens anyway.
                    if (mDynamicDetailsBean != null && mDynamicDetailsBean.fed_iscomment == 2) {
                        ToastUtil.showToast(DynamicDetailActivity.this, "该条动态不可评论");
                    } else {
                        mDynamicCommentLl.setVisibility(View.GONE);
                        mInputRl.setVisibility(View.VISIBLE);
                        mCommentEt.setFocusable(true);
                        mCommentEt.setFocusableInTouchMode(true);
                        mCommentEt.requestFocus();
                        mCommentEt.post(new Runnable() {

                            @Override
                            public void run() {
                                mInputMethodManager.showSoftInput(mCommentEt, InputMethodManager.SHOW_FORCED);
                            }
                        });
                    }
                    break;
                case R.id.dynamic_diffusion_btn://扩散
                    UserBehaviorCountService.recordUserBehavior(DynamicDetailActivity.this, UserBehaviorTypeConstant.DYN_REWARD_EXPAND);

                    if (mCurrentPager != 2) {
                        if (mDynamicDetailsDiffusionListAdapter == null) {
                            mDynamicDetailsDiffusionListAdapter = new DynamicDetailsDiffusionListAdapter(mShareRecordList);
                        }
                        mPullToRefreshListView.getRefreshableView().setAdapter(mDynamicDetailsDiffusionListAdapter);
                        mCurrentPager = 2;
                        mDynamicDiffusionNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_on);
                        mDynamicCommentNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_un);
                        mDynamicOnlyRewardNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_un);
                    }

                    // Opens the shared share dialog, passing this activity as the IShareBtnClick.
                    // The chosen option comes back in onShareBtnClick. The bean argument is still
                    // null if the details have not loaded yet.
                    DynamicShareUtil.showShareDialogWrapBean(mDynamicDetailsBean, DynamicDetailActivity.this, DynamicDetailActivity.this, mFedid);
                    break;
                case R.id.send_btn://发送
                    // Sends only non-empty text, and only while no comment request is pending.
                    if (!TextUtils.isEmpty(mCommentEt.getText().toString())) {
                        if (mCanSend) {
                            mCanSend = false;

                            // Reads the reply target at send time: 0 for a plain comment, or the
                            // uid chosen through a reply tap.
                            int supplyUid = mSupplyuid;

                            requestCommentDynamic(supplyUid);
                        }
                    } else {
                        ToastUtil.showToast(DynamicDetailActivity.this, "内容不能为空");
                    }
                    break;
                case R.id.expression_iv://表情
                    // Toggles the expression panel. Opening it hides the keyboard so the two do
                    // not overlap; closing it leaves the keyboard hidden.
                    if (isExpressionHide) {
                        mDynamicExpressionView.setVisibility(View.VISIBLE);
                        mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                        isExpressionHide = false;
                    } else {
                        mDynamicExpressionView.setVisibility(View.GONE);

                        isExpressionHide = true;
                    }
                    break;
                // tvRightBtn is the right toolbar view returned by showRightTextView in init. It
                // opens the report screen for this entry.
                case R.id.tvRightBtn://举报
                    UserBehaviorCountService.recordUserBehavior(DynamicDetailActivity.this, UserBehaviorTypeConstant.DYN_DETAIL_REPORT);

                    Intent intent = new Intent(DynamicDetailActivity.this, ReportActivity.class);
                    intent.putExtra("fedid", mFedid);
                    startActivity(intent);
                    break;
                case R.id.delete_dynamic://删除
                    // Confirms before deleting. The button set through setNegativeButton carries
                    // the confirm label and runs the delete request; the other button only closes
                    // the dialog.
                    final BandButtonAlertDialog dialog = new BandButtonAlertDialog(DynamicDetailActivity.this);
                    dialog.setTitle("提示");
                    dialog.setMessage("是否删除此条动态");
                    dialog.setNegativeButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestDeleteDynamic();
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
                // The count button in the header only switches tabs. Unlike the reward action
                // button, it opens no dialog.
                case R.id.dynamic_only_reward_num_btn://详情_打赏人数统计
                    UserBehaviorCountService.recordUserBehavior(DynamicDetailActivity.this, UserBehaviorTypeConstant.DYN_REWARD_LIST);

                    if (mCurrentPager != 0) {
                        if (mDynamicDetailsOnlyRewardRecordListAdapter == null) {
                            mDynamicDetailsOnlyRewardRecordListAdapter = new DynamicDetailsOnlyRewardRecordListAdapter(mOnlyRewardRecordList);
                        }
                        mPullToRefreshListView.getRefreshableView().setAdapter(mDynamicDetailsOnlyRewardRecordListAdapter);
                        // The divider is 1 px when the list has records and 0 when it is empty or
                        // not yet loaded, so an empty list shows no stray line.
                        if (mOnlyRewardRecordList != null && mOnlyRewardRecordList.size() != 0) {
                            mPullToRefreshListView.getRefreshableView().setDividerHeight(1);
                        } else {
                            mPullToRefreshListView.getRefreshableView().setDividerHeight(0);
                        }
                        mCurrentPager = 0;
                        mDynamicOnlyRewardNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_on);
                        mDynamicCommentNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_un);
                        mDynamicDiffusionNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_un);
                        // Leaving the comment tab puts back the action bar and hides the input
                        // row. The keyboard hide is posted to the clicked view's queue.
                        mDynamicCommentLl.setVisibility(View.VISIBLE);
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        });
                        mInputRl.setVisibility(View.GONE);
                    }
                    break;
                case R.id.dynamic_comment_num_btn://详情_评论数量
                    UserBehaviorCountService.recordUserBehavior(DynamicDetailActivity.this, UserBehaviorTypeConstant.DYN_COMMENT_LIST);

                    // The comment count button switches tabs but leaves the input row as it is.
                    if (mCurrentPager != 1) {
                        if (mDynamicDetailsCommentListAdapter == null) {
                            mDynamicDetailsCommentListAdapter = new DynamicDetailsCommentListAdapter(mCommentList);
                        }
                        mPullToRefreshListView.getRefreshableView().setAdapter(mDynamicDetailsCommentListAdapter);
                        if (mCommentList != null && mCommentList.size() != 0) {
                            mPullToRefreshListView.getRefreshableView().setDividerHeight(1);
                        } else {
                            mPullToRefreshListView.getRefreshableView().setDividerHeight(0);
                        }
                        mCurrentPager = 1;
                        mDynamicCommentNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_on);
                        mDynamicOnlyRewardNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_un);
                        mDynamicDiffusionNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_un);
                    }
                    break;
                case R.id.dynamic_diffusion_num_btn://详情_扩散数量
                    UserBehaviorCountService.recordUserBehavior(DynamicDetailActivity.this, UserBehaviorTypeConstant.DYN_EXPAND_LIST);

                    if (mCurrentPager != 2) {
                        if (mDynamicDetailsDiffusionListAdapter == null) {
                            mDynamicDetailsDiffusionListAdapter = new DynamicDetailsDiffusionListAdapter(mShareRecordList);
                        }
                        mPullToRefreshListView.getRefreshableView().setAdapter(mDynamicDetailsDiffusionListAdapter);
                        if (mShareRecordList != null && mShareRecordList.size() != 0) {
                            mPullToRefreshListView.getRefreshableView().setDividerHeight(1);
                        } else {
                            mPullToRefreshListView.getRefreshableView().setDividerHeight(0);
                        }
                        mCurrentPager = 2;
                        mDynamicDiffusionNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_on);
                        mDynamicCommentNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_un);
                        mDynamicOnlyRewardNumBtn.setBackgroundResource(R.drawable.dt_chulitiao_un);
                        // Like the reward count button, switching to reposts closes the comment
                        // input and the keyboard.
                        mDynamicCommentLl.setVisibility(View.VISIBLE);
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        });
                        mInputRl.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pull-to-refresh callbacks for the shared list.
     */
    private PullToRefreshBase.OnRefreshListener2 mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Pull-down reloads the details and all three lists from offset 0. Each response stops
            // the spinner, so it stops when the first one arrives.
            requestDynamicDetailsData();
            requestDynamicCommentList(0, LIMIT);
            requestDynamicOnlyRewardRecord(0, LIMIT);
            requestDynamicShareRecord(0, LIMIT);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Pull-up loads the next page of the visible list only, starting at its current size.
            // If that list has not loaded yet, it just stops the spinner.
            if (mCurrentPager == 0 && mOnlyRewardRecordList != null) {
                requestDynamicOnlyRewardRecord(mOnlyRewardRecordList.size(), LIMIT);
            } else if (mCurrentPager == 1 && mCommentList != null) {
                requestDynamicCommentList(mCommentList.size(), LIMIT);
            } else if (mCurrentPager == 2 && mShareRecordList != null) {
                requestDynamicShareRecord(mShareRecordList.size(), LIMIT);
            } else {
                mPullToRefreshListView.onRefreshComplete();
            }
        }
    };

    /**
     * Callbacks from the expression panel that edit the comment box.
     */
    private DynamicExpressionView.IDynamicExpressionListener mIDynamicExpressionListener = new DynamicExpressionView.IDynamicExpressionListener() {

        @Override
        public void sendClick() {
            // Shows the current comment text as a toast; it does not send anything.
            ToastUtil.showToast(DynamicDetailActivity.this, mCommentEt.getText().toString());
        }

        @Override
        public void deleteClick() {
            // Removes one bracketed token or one character before the cursor. Example: text ab[xy]
            // with the cursor at 6 gives tempString ab[xy]. Its last ] is at 5, which equals 6-1,
            // and its last [ is at 2, so delete(2,6) removes the whole token [xy]. With the cursor
            // at 0, nothing is deleted.
            int edittextCursor = mCommentEt.getSelectionStart();

            Editable editable = mCommentEt.getText();

            String tempString = mCommentEt.getText().toString().substring(0, edittextCursor);
            int end = tempString.lastIndexOf("]");
            if (end == edittextCursor - 1) {
                int start = tempString.lastIndexOf("[");
                if (start != -1) {
                    editable.delete(start, edittextCursor);
                } else {
                    if (edittextCursor != 0) {
                        editable.delete(edittextCursor - 1, edittextCursor);
                    }
                }
            } else {
                if (edittextCursor != 0) {
                    editable.delete(edittextCursor - 1, edittextCursor);
                }
            }
        }

        @Override
        public void expressionClick(String expressionStr) {
            // The new cursor position is computed before the insert. For example, with the cursor
            // at 3 and a 4-character token, the cursor ends at 7, just after the token.
            int selectionIndex = mCommentEt.getSelectionStart() + expressionStr.length();
            // 将表情添加到输入框;
            Editable editable = mCommentEt.getText();
            editable.insert(mCommentEt.getSelectionStart(), expressionStr);// 光标所在位置插入文字

            // Rebuilds the whole text as a spannable so that the tokens render as expressions.
            // setText moves the cursor, so the selection is restored below.
            mCommentEt.setText(ExpressionsUtils.convertNormalStringToSpannableString(DynamicDetailActivity.this, mCommentEt.getText().toString(), true));

            // 设置焦点
            CharSequence text = mCommentEt.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, selectionIndex);
            }
        }
    };

    /**
     * 显示分享的Dialog
     */
    private void showShareYunMoFangDialog() {
        // Builds the in-app repost dialog, but only once the details have loaded. For a repost
        // entry (type 4), the preview shows the original entry from feedinfo.
        if (mDynamicDetailsBean != null) {
            final AlertDialog alertDialog = new AlertDialog.Builder(DynamicDetailActivity.this).create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();

            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.y = -100; // 经测试发现wl.y
            // 为负值时向上移动，为正值时向下移动
            wl.width = (int) (DeviceUtil.getScreenSize(DynamicDetailActivity.this)[0].intValue() / 1.1);
            window.setAttributes(wl);

            // 设置布局内容
            window.setContentView(R.layout.dynamic_share_yunmofang_dialog);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            // Type 4 previews the original entry's name, text and avatar; every other type
            // previews the entry itself.
            if (mDynamicDetailsBean.type == 4) {
                ((TextView) window.findViewById(R.id.dynamic_share_name_tv)).setText(mDynamicDetailsBean.feedinfo.name);
                ((TextView) window.findViewById(R.id.dynamic_share_description_tv)).setText(mDynamicDetailsBean.feedinfo.text);

                ImageView imageView = (ImageView) window.findViewById(R.id.dynamic_share_avatar_iv);
                ImageLoader.getInstance().displayImage(mDynamicDetailsBean.feedinfo.avatar, imageView);
            } else {
                ImageView imageView = (ImageView) window.findViewById(R.id.dynamic_share_avatar_iv);
                ImageLoader.getInstance().displayImage(mDynamicDetailsBean.avatar, imageView);

                ((TextView) window.findViewById(R.id.dynamic_share_name_tv)).setText(mDynamicDetailsBean.name);
                ((TextView) window.findViewById(R.id.dynamic_share_description_tv)).setText(mDynamicDetailsBean.text);
            }

            final EditText dynamicShareTextEt = (EditText) window.findViewById(R.id.dynamic_share_text_et);

            // 设置按钮
            window.findViewById(R.id.dialog_share_button1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            window.findViewById(R.id.dialog_share_button2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirming reposts with type 1 and the text typed into the dialog.
                    requestDiffuseDynamic(1, dynamicShareTextEt.getText().toString());

                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * 请求_扩散动态
     */
    private void requestDiffuseDynamic(int type, String text) {
        // Reposting a repost (type 4) targets the original entry's id, so the original gets the
        // repost; other types use this entry's id. It requires the details to have loaded, and
        // feedinfo to be present for type 4.
        int fedid;
        if (mDynamicDetailsBean.type == 4) {
            fedid = mDynamicDetailsBean.feedinfo.fedid;
        } else {
            fedid = mFedid;
        }

        ProviderFactory.getYunMoFangServiceProvider().requestDiffuseDynamic(DynamicDetailActivity.this, fedid, type, text,
                new OnReceiveListener<ReleaseDynamicStatusBean>() {
                    @Override
                    public void onSucceed(ReleaseDynamicStatusBean releaseDynamicStatusBean) {
                        // Flag 1 reloads the repost list from offset 0. Flags 4, 5 and 6 have
                        // their own messages, any other flag is shown with its value, and a null
                        // response shows nothing.
                        if (releaseDynamicStatusBean != null) {
                            if (releaseDynamicStatusBean.flag == 1) {
                                ToastUtil.showToast(DynamicDetailActivity.this, "扩散成功");

                                requestDynamicShareRecord(0, LIMIT);
                            } else if (releaseDynamicStatusBean.flag == 4) {
                                ToastUtil.showToast(DynamicDetailActivity.this, "已获取奖励");
                            } else if (releaseDynamicStatusBean.flag == 6) {
                                ToastUtil.showToast(DynamicDetailActivity.this, "内容不能包含敏感信息");
                            } else if (releaseDynamicStatusBean.flag == 5) {
                                ToastUtil.showToast(DynamicDetailActivity.this, "该动态已不存在");
                            } else {
                                ToastUtil.showToast(DynamicDetailActivity.this, "扩散失败Flag=" + releaseDynamicStatusBean.flag);
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorEnum errorEnum) {
                        ToastUtil.showToast(DynamicDetailActivity.this, errorEnum.message);
                    }
                });
    }

    /**
     * 请求动态详情
     */
    private void requestDynamicDetailsData() {
        // Requests the details with offset 0 and the shared page size.
        ProviderFactory.getYunMoFangServiceProvider().requestDynamicDetails(DynamicDetailActivity.this, mFedid, 0, LIMIT,
                new OnReceiveListener<DynamicDetailsBean>() {
                    @Override
                    public void onSucceed(DynamicDetailsBean dynamicDetailsBean) {
                        // The field is stored before updateUI because updateUI reads the field as
                        // well as its argument, for the avatar and the avatar click target.
                        if (dynamicDetailsBean != null) {
                            mDynamicDetailsBean = dynamicDetailsBean;

                            mPullToRefreshListView.onRefreshComplete();

                            updateUI(dynamicDetailsBean);
                        }
                    }

                    @Override
                    public void onError(ErrorEnum errorEnum) {
                        mPullToRefreshListView.onRefreshComplete();
                        ToastUtil.showToast(DynamicDetailActivity.this, errorEnum.message);
                    }
                });
    }

    /**
     * 刷新UI
     */
    private void updateUI(DynamicDetailsBean dynamicDetailsBean) {
        // Refreshes the header from the details response: common fields first, then the panel
        // chosen by the entry type.
        ImageView dynamicAvatarIv = (ImageView) mHeadView.findViewById(R.id.dynamic_avatar_iv);
        ImageLoader.getInstance().displayImage(mDynamicDetailsBean.avatar, dynamicAvatarIv);

        TextView nameTv = (TextView) mHeadView.findViewById(R.id.dynamic_name_tv);
        nameTv.setText(dynamicDetailsBean.name);

        TextView descriptionTv = (TextView) mHeadView.findViewById(R.id.dynamic_description_tv);
        descriptionTv.setText(ExpressionsUtils.convertNormalStringToSpannableString(DynamicDetailActivity.this, dynamicDetailsBean.text, true));

        TextView releaseTimeTv = (TextView) mHeadView.findViewById(R.id.dynamic_release_time);
        releaseTimeTv.setText(dynamicDetailsBean.time);

        // The counts come from the details response. The list responses also set these button
        // texts from their totals, so whichever response arrives last sets the shown number.
        mDynamicOnlyRewardNumBtn.setText("" + dynamicDetailsBean.award);
        mDynamicCommentNumBtn.setText("" + dynamicDetailsBean.comment);
        mDynamicDiffusionNumBtn.setText("" + dynamicDetailsBean.repost);

        // The delete control appears only when the entry's uid equals the signed-in user's uid
        // from the provider center.
        if (dynamicDetailsBean.uid == ProviderFactory.getYunMoFangProviderCenter().getUid(DynamicDetailActivity.this)) {
            mHeadView.findViewById(R.id.delete_dynamic).setVisibility(View.VISIBLE);
        } else {
            mHeadView.findViewById(R.id.delete_dynamic).setVisibility(View.GONE);
        }

        // The avatar opens the author's feed screen with their uid. The listener is replaced on
        // every details refresh.
        mHeadView.findViewById(R.id.dynamic_avatar_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserBehaviorCountService.recordUserBehavior(DynamicDetailActivity.this, UserBehaviorTypeConstant.DYN_DETAIL_AVATAR);

                Intent intent = new Intent(view.getContext(), FriendDynamicActivity.class);
                intent.putExtra("uid", mDynamicDetailsBean.uid);
                view.getContext().startActivity(intent);
            }
        });

        // Line counts are known only after layout, so the check is posted to run after the text
        // view has been measured.
        mHeadView.findViewById(R.id.dynamic_description_tv).post(new Runnable() {
            @Override
            public void run() {
                TextView tvDescription = (TextView) mHeadView.findViewById(R.id.dynamic_description_tv);
                // Example: text that wraps to 5 lines is clamped to 2 lines and gets the expand
                // toggle. Text of 2 lines or fewer hides the toggle.
                if (tvDescription.getLineCount() > 2) {
                    tvDescription.setLines(2);
                    mHeadView.findViewById(R.id.dynamic_description_spread_tv).setVisibility(View.VISIBLE);
                    mHeadView.findViewById(R.id.dynamic_description_spread_tv).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            TextView tvDescriptionSpread = (TextView) mHeadView.findViewById(R.id.dynamic_description_spread_tv);
                            // The toggle state is read from its own label: the full-text label
                            // expands to every line and switches to the collapse label, and the
                            // reverse restores 2 lines.
                            if (tvDescriptionSpread.getText().toString().equals("全文")) {
                                TextView tvDescription = (TextView) mHeadView.findViewById(R.id.dynamic_description_tv);
                                tvDescription.setLines(tvDescription.getLineCount());
                                TextView tvDescriptionSpread1 = (TextView) mHeadView.findViewById(R.id.dynamic_description_spread_tv);
                                tvDescriptionSpread1.setText("收起");
                            } else {
                                TextView tvDescription = (TextView) mHeadView.findViewById(R.id.dynamic_description_tv);
                                tvDescription.setLines(2);
                                TextView tvDescriptionSpread1 = (TextView) mHeadView.findViewById(R.id.dynamic_description_spread_tv);
                                tvDescriptionSpread1.setText("全文");
                            }
                        }
                    });
                } else {
                    mHeadView.findViewById(R.id.dynamic_description_spread_tv).setVisibility(View.GONE);
                }
            }
        });

        // The content container is made visible once details have arrived.
        mHeadView.findViewById(R.id.dynamic_child_content_rl).setVisibility(View.VISIBLE);

        // Type decides the panel: 1 shows text only, 2 an image grid, 3 a two-avatar exchange, 4 a
        // repost with a nested original, 5 a multimedia item, 6 a card share, 7 a news share. Any
        // other type shows a deleted message.
        if (dynamicDetailsBean.type == 1) {
            mHeadView.findViewById(R.id.dynamic_image_gv).setVisibility(View.GONE);
            mHeadView.findViewById(R.id.dynamic_visiting_card_exchange_rl).setVisibility(View.GONE);
            mHeadView.findViewById(R.id.dynamic_multimedia_rl).setVisibility(View.GONE);
            mHeadView.findViewById(R.id.dynamic_diffusion_rl).setVisibility(View.GONE);
        } else if (dynamicDetailsBean.type == 2) {
            mHeadView.findViewById(R.id.dynamic_image_gv).setVisibility(View.VISIBLE);
            mHeadView.findViewById(R.id.dynamic_visiting_card_exchange_rl).setVisibility(View.GONE);
            mHeadView.findViewById(R.id.dynamic_multimedia_rl).setVisibility(View.GONE);
            mHeadView.findViewById(R.id.dynamic_diffusion_rl).setVisibility(View.GONE);

            ((ImageGridView) mHeadView.findViewById(R.id.dynamic_image_gv)).setAdapter(new DynamicListGridViewAdapter(dynamicDetailsBean.images));
        } else if (dynamicDetailsBean.type == 3) {
            mHeadView.findViewById(R.id.dynamic_image_gv).setVisibility(View.GONE);
            mHeadView.findViewById(R.id.dynamic_visiting_card_exchange_rl).setVisibility(View.VISIBLE);
            mHeadView.findViewById(R.id.dynamic_multimedia_rl).setVisibility(View.GONE);
            mHeadView.findViewById(R.id.dynamic_diffusion_rl).setVisibility(View.GONE);

            ImageView avatar1Iv = (ImageView) mHeadView.findViewById(R.id.dynamic_avatar1_iv);
            ImageLoader.getInstance().displayImage(dynamicDetailsBean.userinfo.a_avatar, avatar1Iv);

            ImageView avatar2Iv = (ImageView) mHeadView.findViewById(R.id.dynamic_avatar2_iv);
            ImageLoader.getInstance().displayImage(dynamicDetailsBean.userinfo.b_avatar, avatar2Iv);

            TextView exchangeTv = (TextView) mHeadView.findViewById(R.id.dynamic_exchange_name_tv);
            exchangeTv.setText(dynamicDetailsBean.userinfo.b_nickname);
        } else if (dynamicDetailsBean.type == 4) {
            mHeadView.findViewById(R.id.dynamic_image_gv).setVisibility(View.GONE);
            mHeadView.findViewById(R.id.dynamic_visiting_card_exchange_rl).setVisibility(View.GONE);
            mHeadView.findViewById(R.id.dynamic_multimedia_rl).setVisibility(View.GONE);
            mHeadView.findViewById(R.id.dynamic_diffusion_rl).setVisibility(View.VISIBLE);

            // A null feedinfo means the original entry is gone, so the repost panel only shows the
            // deleted text.
            if (dynamicDetailsBean.feedinfo != null) {
                mHeadView.findViewById(R.id.dynamic_diffusion_description_tv).setVisibility(View.VISIBLE);
                TextView diffusionNameTv = (TextView) mHeadView.findViewById(R.id.dynamic_diffusion_name_tv);
                diffusionNameTv.setText(dynamicDetailsBean.feedinfo.name);
                TextView diffusionDescriptionTv = (TextView) mHeadView.findViewById(R.id.dynamic_diffusion_description_tv);
                diffusionDescriptionTv.setText(ExpressionsUtils.convertNormalStringToSpannableString(DynamicDetailActivity.this, dynamicDetailsBean.feedinfo.text, true));

                mHeadView.findViewById(R.id.dynamic_diffusion_description_tv).post(new Runnable() {
                    @Override
                    public void run() {
                        TextView tvDescription = (TextView) mHeadView.findViewById(R.id.dynamic_diffusion_description_tv);
                        if (tvDescription.getLineCount() > 2) {
                            tvDescription.setLines(2);
                            mHeadView.findViewById(R.id.dynamic_diffusion_description_spread_tv).setVisibility(View.VISIBLE);
                            mHeadView.findViewById(R.id.dynamic_diffusion_description_spread_tv).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    TextView tvDescriptionSpread = (TextView) mHeadView.findViewById(R.id.dynamic_diffusion_description_spread_tv);
                                    if (tvDescriptionSpread.getText().toString().equals("全文")) {
                                        TextView tvDescription = (TextView) mHeadView.findViewById(R.id.dynamic_diffusion_description_tv);
                                        tvDescription.setLines(tvDescription.getLineCount());
                                        TextView tvDescriptionSpread1 = (TextView) mHeadView.findViewById(R.id.dynamic_diffusion_description_spread_tv);
                                        tvDescriptionSpread1.setText("收起");
                                    } else {
                                        TextView tvDescription = (TextView) mHeadView.findViewById(R.id.dynamic_diffusion_description_tv);
                                        tvDescription.setLines(2);
                                        TextView tvDescriptionSpread1 = (TextView) mHeadView.findViewById(R.id.dynamic_diffusion_description_spread_tv);
                                        tvDescriptionSpread1.setText("全文");
                                    }
                                }
                            });
                        } else {
                            mHeadView.findViewById(R.id.dynamic_diffusion_description_spread_tv).setVisibility(View.GONE);
                        }
                    }
                });

                // The original's type picks the nested panel, using the same codes as the
                // top-level dispatch.
                if (dynamicDetailsBean.feedinfo.type == 1) {
                    mHeadView.findViewById(R.id.dynamic_diffusion_image_gv).setVisibility(View.GONE);
                    mHeadView.findViewById(R.id.dynamic_diffusion_multimedia_rl).setVisibility(View.GONE);
                    mHeadView.findViewById(R.id.dynamic_diffusion_visiting_card_exchange_rl).setVisibility(View.GONE);
                } else if (dynamicDetailsBean.feedinfo.type == 2) {
                    mHeadView.findViewById(R.id.dynamic_diffusion_image_gv).setVisibility(View.VISIBLE);
                    mHeadView.findViewById(R.id.dynamic_diffusion_multimedia_rl).setVisibility(View.GONE);
                    mHeadView.findViewById(R.id.dynamic_diffusion_visiting_card_exchange_rl).setVisibility(View.GONE);

                    // Images are shown only when the original has at least one; otherwise the grid
                    // stays hidden.
                    if (dynamicDetailsBean.feedinfo.images != null && dynamicDetailsBean.feedinfo.images.size() > 0) {
                        mHeadView.findViewById(R.id.dynamic_diffusion_image_gv).setVisibility(View.VISIBLE);
                        ((ImageGridView) mHeadView.findViewById(R.id.dynamic_diffusion_image_gv)).setAdapter(new DynamicListGridViewAdapter(dynamicDetailsBean.feedinfo.images));
                    } else {
                        mHeadView.findViewById(R.id.dynamic_diffusion_image_gv).setVisibility(View.GONE);
                    }
                } else if (dynamicDetailsBean.feedinfo.type == 3) {
                    mHeadView.findViewById(R.id.dynamic_diffusion_image_gv).setVisibility(View.GONE);
                    mHeadView.findViewById(R.id.dynamic_diffusion_multimedia_rl).setVisibility(View.GONE);
                    mHeadView.findViewById(R.id.dynamic_diffusion_visiting_card_exchange_rl).setVisibility(View.VISIBLE);

                    ImageView avatar1Iv = (ImageView) mHeadView.findViewById(R.id.dynamic_diffusion_avatar1_iv);
                    ImageLoader.getInstance().displayImage(dynamicDetailsBean.feedinfo.userinfo.a_avatar, avatar1Iv);

                    ImageView avatar2Iv = (ImageView) mHeadView.findViewById(R.id.dynamic_diffusion_avatar2_iv);
                    ImageLoader.getInstance().displayImage(dynamicDetailsBean.feedinfo.userinfo.b_avatar, avatar2Iv);

                    TextView exchangeTv = (TextView) mHeadView.findViewById(R.id.dynamic_diffusion_exchange_name_tv);
                    exchangeTv.setText(dynamicDetailsBean.feedinfo.userinfo.b_nickname);
                } else if (dynamicDetailsBean.feedinfo.type == 5) {
                    mHeadView.findViewById(R.id.dynamic_diffusion_image_gv).setVisibility(View.GONE);
                    mHeadView.findViewById(R.id.dynamic_diffusion_multimedia_rl).setVisibility(View.VISIBLE);
                    mHeadView.findViewById(R.id.dynamic_diffusion_visiting_card_exchange_rl).setVisibility(View.GONE);

                    // The multimedia icon loads only when there is exactly one image; otherwise
                    // the view keeps its previous content.
                    if (dynamicDetailsBean.feedinfo.images.size() == 1) {
                        ImageLoader.getInstance().displayImage(dynamicDetailsBean.feedinfo.images.get(0), mDynamicDiffusionMultimediaIconIv);
                    }
                    TextView diffusionMultimediaNameTextView = (TextView) mHeadView.findViewById(R.id.dynamic_diffusion_multimedia_name_tv);
                    diffusionMultimediaNameTextView.setText(dynamicDetailsBean.feedinfo.supply.title);
                    TextView diffusionMultimediaDescriptionTv = (TextView) mHeadView.findViewById(R.id.dynamic_diffusion_multimedia_description_tv);
                    diffusionMultimediaDescriptionTv.setText(dynamicDetailsBean.feedinfo.supply.content);
                } else if (dynamicDetailsBean.feedinfo.type == 6) {
                    // Card and news originals get their own panels, filled by the diffusion
                    // helpers below.
                    mHeadView.findViewById(R.id.dynamic_diffusion_detail_rl_card_share_rl).setVisibility(View.VISIBLE);
                    upDateDiffusionCardShareUI(dynamicDetailsBean);
                } else if (dynamicDetailsBean.feedinfo.type == 7) {
                    mHeadView.findViewById(R.id.dynamic_diffusion_detail_rl_news_rl).setVisibility(View.VISIBLE);
                    upDateDiffusionNewsShareUI(dynamicDetailsBean);
                } else {
                    mHeadView.findViewById(R.id.dynamic_diffusion_image_gv).setVisibility(View.GONE);
                    mHeadView.findViewById(R.id.dynamic_diffusion_multimedia_rl).setVisibility(View.GONE);
                }
            } else {
                mHeadView.findViewById(R.id.dynamic_diffusion_description_tv).setVisibility(View.GONE);
                mHeadView.findViewById(R.id.dynamic_diffusion_image_gv).setVisibility(View.GONE);
                mHeadView.findViewById(R.id.dynamic_diffusion_multimedia_rl).setVisibility(View.GONE);
                mHeadView.findViewById(R.id.dynamic_diffusion_visiting_card_exchange_rl).setVisibility(View.GONE);

                TextView diffusionNameTv = (TextView) mHeadView.findViewById(R.id.dynamic_diffusion_name_tv);
                diffusionNameTv.setText("该动态已经删除");
            }
        } else if (dynamicDetailsBean.type == 5) {
            mHeadView.findViewById(R.id.dynamic_image_gv).setVisibility(View.GONE);
            mHeadView.findViewById(R.id.dynamic_visiting_card_exchange_rl).setVisibility(View.GONE);
            mHeadView.findViewById(R.id.dynamic_multimedia_rl).setVisibility(View.VISIBLE);
            mHeadView.findViewById(R.id.dynamic_diffusion_rl).setVisibility(View.GONE);

            // As in the repost case, the icon loads only when there is exactly one image.
            if (dynamicDetailsBean.images.size() == 1) {
                ImageLoader.getInstance().displayImage(dynamicDetailsBean.images.get(0), (ImageView) mHeadView.findViewById(R.id.dynamic_multimedia_icon_iv));
            }
            TextView multimediaNameTv = (TextView) mHeadView.findViewById(R.id.dynamic_multimedia_name_tv);
            multimediaNameTv.setText(dynamicDetailsBean.supply.title);
            TextView multimediaDescriptionTv = (TextView) mHeadView.findViewById(R.id.dynamic_multimedia_description_tv);
            multimediaDescriptionTv.setText(dynamicDetailsBean.supply.content);
        } else if (dynamicDetailsBean.type == 6) {
            mHeadView.findViewById(R.id.dynamic_detail_card_share_rl).setVisibility(View.VISIBLE);
            upDateCardShareUI(dynamicDetailsBean);
        } else if (dynamicDetailsBean.type == 7) {
            mHeadView.findViewById(R.id.dynamic_detail_news_rl).setVisibility(View.VISIBLE);
            upDateNewsShareUI(dynamicDetailsBean);
        } else {
            // An unknown or missing type is treated as a deleted entry.
            ToastUtil.showToast(DynamicDetailActivity.this, "该动态已经删除");
        }
    }

    /**
     * 刷新评论列表UI
     */
    private void updateCommentUI(boolean isRefresh, List<DynamicCommentBean> list) {
        // The adapter may already exist, created by a tab click with an earlier list. In that case
        // this method attaches the reply listener and updates its data.
        if (mDynamicDetailsCommentListAdapter == null) {
            mDynamicDetailsCommentListAdapter = new DynamicDetailsCommentListAdapter(list);
        }
        // The reply listener is set on every response. A tap reads the DynamicCommentBean stored
        // as the view tag, makes its author the reply target, and opens the input with the
        // keyboard.
        mDynamicDetailsCommentListAdapter.setListener(new DynamicDetailsCommentListAdapter.IDynamicDetailsListItemListener() {
            @Override
            public void reply(View view) {
                DynamicCommentBean dynamicCommentBean = (DynamicCommentBean) view.getTag();
                mSupplyuid = dynamicCommentBean.uid;

                mDynamicCommentLl.setVisibility(View.GONE);
                mInputRl.setVisibility(View.VISIBLE);
                mCommentEt.setFocusable(true);
                mCommentEt.setFocusableInTouchMode(true);
                mCommentEt.requestFocus();
                mCommentEt.post(new Runnable() {
                    @Override
                    public void run() {
                        mInputMethodManager.showSoftInput(mCommentEt, InputMethodManager.SHOW_FORCED);
                    }
                });
            }
        });
        // A refresh (offset 0) replaces the adapter data and, if the comment tab is visible,
        // attaches the adapter and sets the divider.
        if (isRefresh) {// 普通刷新
            mDynamicDetailsCommentListAdapter.setData(list);

            if (mCurrentPager == 1) {
                mPullToRefreshListView.getRefreshableView().setAdapter(mDynamicDetailsCommentListAdapter);
                if (list != null && list.size() != 0) {
                    mPullToRefreshListView.getRefreshableView().setDividerHeight(1);
                } else {
                    mPullToRefreshListView.getRefreshableView().setDividerHeight(0);
                }
            }
        } else {// 上拉刷新
            // A pull-up page appends to the adapter's data without re-attaching it.
            mDynamicDetailsCommentListAdapter.addData(list);
        }
    }

    /**
     * 刷新打赏列表UI
     */
    private void updateOnlyRewardRecordUI(boolean isRefresh, List<DynamicCommentBean> list) {
        // Same flow as updateCommentUI for the reward list, without a reply listener.
        if (mDynamicDetailsOnlyRewardRecordListAdapter == null) {
            mDynamicDetailsOnlyRewardRecordListAdapter = new DynamicDetailsOnlyRewardRecordListAdapter(list);
        }
        if (isRefresh) {// 普通刷新
            mDynamicDetailsOnlyRewardRecordListAdapter.setData(list);

            if (mCurrentPager == 0) {
                mPullToRefreshListView.getRefreshableView().setAdapter(mDynamicDetailsOnlyRewardRecordListAdapter);
                if (list != null && list.size() != 0) {
                    mPullToRefreshListView.getRefreshableView().setDividerHeight(1);
                } else {
                    mPullToRefreshListView.getRefreshableView().setDividerHeight(0);
                }
            }
        } else {// 上拉刷新
            mDynamicDetailsOnlyRewardRecordListAdapter.addData(list);
        }
    }

    /**
     * 刷新分享记录UI
     */
    private void updateShareRecordUI(boolean isRefresh, List<DynamicCommentBean> list) {
        // Same flow for the repost list, keyed to tab 2.
        if (mDynamicDetailsDiffusionListAdapter == null) {
            mDynamicDetailsDiffusionListAdapter = new DynamicDetailsDiffusionListAdapter(list);
        }
        if (isRefresh) {// 普通刷新
            mDynamicDetailsDiffusionListAdapter.setData(list);

            if (mCurrentPager == 2) {
                mPullToRefreshListView.getRefreshableView().setAdapter(mDynamicDetailsDiffusionListAdapter);
                if (list != null && list.size() != 0) {
                    mPullToRefreshListView.getRefreshableView().setDividerHeight(1);
                } else {
                    mPullToRefreshListView.getRefreshableView().setDividerHeight(0);
                }
            }
        } else {// 上拉刷新
            mDynamicDetailsDiffusionListAdapter.addData(list);
        }
    }

    /**
     * Static so that it holds no activity reference. It works only from the clicked view: the tag
     * set by the share panels says what to open, and the view's context starts the activity.
     */
    static View.OnClickListener extraClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object objBean = v.getTag();
            Context context = v.getContext();
            if (context != null) {
                if (objBean instanceof DynamicNewsShareBean) {
                    DynamicNewsShareBean bean = (DynamicNewsShareBean) objBean;
                    Intent intent = new Intent(v.getContext(), NewsWebViewActivity.class);
                    // ArticleInfo is an inner class of an inner class, so it needs an
                    // InfoInterface instance and an ArticleCategory instance to be created. It
                    // carries the news URL, image and title to the news web view.
                    InfoInterface.ArticleCategory.ArticleInfo info = new InfoInterface().new ArticleCategory().new ArticleInfo();
                    info.url = bean.newsURL;
                    info.thumbnail_pic_s = bean.newsImageURL;
                    info.title = bean.newsTitle;

                    Bundle extras = new Bundle();
                    extras.putSerializable(WebViewActivity.ARTICLE_URL, info.url);
                    extras.putSerializable(WebViewActivity.ARTICLE_DATA, info);
                    intent.putExtras(extras);
                    v.getContext().startActivity(intent);
                } else if (objBean instanceof DynamicCardShareBean) {
                    DynamicCardShareBean bean = (DynamicCardShareBean) objBean;
                    // Tapping one's own card opens the profile screen; anyone else's card opens
                    // the card detail screen for that owner id.
                    int myId = YunPianApplication.getApplication().getAccount().getUserId();
                    if (myId == bean.cardOwnerID) {
                        Intent intent = new Intent();
                        intent.setClass(v.getContext(), UserProfileActivity.class);
                        v.getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(v.getContext(), CardDetailActivity.class);
                        intent.putExtra("user_id", bean.cardOwnerID);
                        v.getContext().startActivity(intent);
                    }
                }
            }
        }
    };

    /**
     * extra_info is decoded and parsed once per bean, and the result is cached in extraObj. A bean
     * that has already been parsed skips the work on later binds.
     */
    private void upDateCardShareUI(DynamicDetailsBean dynamicDetailsBean) {
        if (dynamicDetailsBean.extraObj == null) {
            dynamicDetailsBean.extraObj = UniversalUtils.parseString(UniversalUtils.decodeByUTF8(dynamicDetailsBean.extra_info),
                    DynamicCardShareBean.class);
        }
        RelativeLayout dynamicCSRl = (RelativeLayout) mHeadView.findViewById(R.id.dynamic_detail_card_share_rl);
        // If the extra data is missing or unparsable, the card panel is hidden.
        if (dynamicDetailsBean.extraObj == null) {
            dynamicCSRl.setVisibility(View.GONE);
        } else {
            dynamicCSRl.setVisibility(View.VISIBLE);
            // The tag carries the parsed card to the shared extraClick handler.
            dynamicCSRl.setTag(dynamicDetailsBean.extraObj);
            ImageView dynamicCSIv = (ImageView) mHeadView.findViewById(R.id.dynamic_detail_card_share_img);
            String imgUrl = ((DynamicCardShareBean) dynamicDetailsBean.extraObj).cardImageURL;
            // Empty fields leave the view's current content unchanged instead of clearing it.
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageLoader.getInstance().displayImage(imgUrl, dynamicCSIv);
            }
            TextView dynamicCSNameTv = (TextView) mHeadView.findViewById(R.id.dynamic_detail_card_share_name_tv);
            String title = ((DynamicCardShareBean) dynamicDetailsBean.extraObj).cardName;
            if (!TextUtils.isEmpty(title)) {
                dynamicCSNameTv.setText(title);
            }
            TextView dynamicCSPositionTv = (TextView) mHeadView.findViewById(R.id.dynamic_detail_card_share_position_tv);
            String position = ((DynamicCardShareBean) dynamicDetailsBean.extraObj).cardJob;
            if (!TextUtils.isEmpty(position)) {
                dynamicCSPositionTv.setText(position);
            }
            TextView dynamicCSCompanyTv = (TextView) mHeadView.findViewById(R.id.dynamic_detail_card_share_company_tv);
            String company = ((DynamicCardShareBean) dynamicDetailsBean.extraObj).cardCompany;
            if (!TextUtils.isEmpty(company)) {
                dynamicCSCompanyTv.setText(company);
            }
            dynamicCSRl.setOnClickListener(extraClick);
        }
    }

    /**
     * Same parse, cache and bind flow as the card share, for a news share: image, title and the
     * click into the news view.
     */
    private void upDateNewsShareUI(DynamicDetailsBean dynamicDetailsBean) {
        if (dynamicDetailsBean.extraObj == null) {
            dynamicDetailsBean.extraObj = UniversalUtils.parseString(UniversalUtils.decodeByUTF8(dynamicDetailsBean.extra_info),
                    DynamicNewsShareBean.class);
        }
        RelativeLayout dynamicNSRl = (RelativeLayout) mHeadView.findViewById(R.id.dynamic_detail_news_rl);
        if (dynamicDetailsBean.extraObj == null) {
            dynamicNSRl.setVisibility(View.GONE);
        } else {
            dynamicNSRl.setVisibility(View.VISIBLE);
            dynamicNSRl.setTag(dynamicDetailsBean.extraObj);
            DynamicNewsShareBean nsBean = (DynamicNewsShareBean) dynamicDetailsBean.extraObj;
            String imgUrl = nsBean.newsImageURL;
            ImageView dynamicNSIv = (ImageView) mHeadView.findViewById(R.id.dynamic_detail_news_img);
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageLoader.getInstance().displayImage(imgUrl, dynamicNSIv);
            }
            String title = nsBean.newsTitle;
            TextView dynamicNSDescriptionTv = (TextView) mHeadView.findViewById(R.id.dynamic_detail_news_description);
            if (!TextUtils.isEmpty(title)) {
                dynamicNSDescriptionTv.setText(title);
            }
            dynamicNSRl.setOnClickListener(extraClick);
        }
    }

    /**
     * Binds a card share nested inside a repost. The caller has already made the panel visible, so
     * only the failure case changes visibility here.
     */
    private void upDateDiffusionCardShareUI(DynamicDetailsBean dynamicDetailsBean) {
        if (dynamicDetailsBean.feedinfo != null) {
            if (dynamicDetailsBean.feedinfo.extraObj == null) {
                dynamicDetailsBean.feedinfo.extraObj = UniversalUtils.parseString(UniversalUtils.decodeByUTF8(dynamicDetailsBean.feedinfo.extra_info),
                        DynamicCardShareBean.class);
            }
            RelativeLayout dynamicDiffusionCardRl = (RelativeLayout) mHeadView.findViewById(R.id.dynamic_diffusion_detail_rl_card_share_rl);
            if (dynamicDetailsBean.feedinfo.extraObj == null) {
                dynamicDiffusionCardRl.setVisibility(View.GONE);
            } else {
                dynamicDiffusionCardRl.setTag(dynamicDetailsBean.feedinfo.extraObj);
                DynamicCardShareBean csBean = (DynamicCardShareBean) dynamicDetailsBean.feedinfo.extraObj;
                String imgUrl = csBean.cardImageURL;
                if (!TextUtils.isEmpty(imgUrl)) {
                    ImageView dynamicDiffusionCardIv = (ImageView) mHeadView.findViewById(R.id.dynamic_diffusion_detail_rl_card_share_img);
                    ImageLoader.getInstance().displayImage(imgUrl, dynamicDiffusionCardIv);
                }
                String title = csBean.cardName;
                if (!TextUtils.isEmpty(title)) {
                    TextView dynamicDiffusionCardNameTv = (TextView) mHeadView.findViewById(R.id.dynamic_diffusion_detail_rl_card_share_name_tv);
                    dynamicDiffusionCardNameTv.setText(title);
                }
                String position = csBean.cardJob;
                if (!TextUtils.isEmpty(position)) {
                    TextView dynamicDiffusionCardPositionTv = (TextView) mHeadView.findViewById(R.id.dynamic_diffusion_detail_rl_card_share_position_tv);
                    dynamicDiffusionCardPositionTv.setText(position);
                }
                String company = csBean.cardCompany;
                if (!TextUtils.isEmpty(company)) {
                    TextView dynamicDiffusionCardCompanyTv = (TextView) mHeadView.findViewById(R.id.dynamic_diffusion_detail_rl_card_share_company_tv);
                    dynamicDiffusionCardCompanyTv.setText(company);
                }
                dynamicDiffusionCardRl.setOnClickListener(extraClick);
            }
        }
    }

    /**
     * Nested news counterpart. Nothing is bound when the original is gone.
     */
    private void upDateDiffusionNewsShareUI(DynamicDetailsBean dynamicDetailsBean) {
        if (dynamicDetailsBean.feedinfo != null) {
            if (dynamicDetailsBean.feedinfo.extraObj == null) {
                dynamicDetailsBean.feedinfo.extraObj = UniversalUtils.parseString(UniversalUtils.decodeByUTF8(dynamicDetailsBean.feedinfo.extra_info),
                        DynamicNewsShareBean.class);
            }
            RelativeLayout dynamicDiffusionNewsRl = (RelativeLayout) mHeadView.findViewById(R.id.dynamic_diffusion_detail_rl_news_rl);
            if (dynamicDetailsBean.feedinfo.extraObj == null) {
                dynamicDiffusionNewsRl.setVisibility(View.GONE);
            } else {
                DynamicNewsShareBean nsBean = (DynamicNewsShareBean) dynamicDetailsBean.feedinfo.extraObj;
                dynamicDiffusionNewsRl.setTag(nsBean);
                String imgUrl = nsBean.newsImageURL;
                ImageView dynamicDiffusionNewsIv = (ImageView) mHeadView.findViewById(R.id.dynamic_diffusion_detail_rl_news_img);
                if (!TextUtils.isEmpty(imgUrl)) {
                    ImageLoader.getInstance().displayImage(imgUrl, dynamicDiffusionNewsIv);
                }
                String title = nsBean.newsTitle;
                TextView dynamicDiffusionNewsDescriptionTv = (TextView) mHeadView.findViewById(R.id.dynamic_diffusion_detail_rl_news_description);
                if (!TextUtils.isEmpty(title)) {
                    dynamicDiffusionNewsDescriptionTv.setText(title);
                }
                dynamicDiffusionNewsRl.setOnClickListener(extraClick);
            }
        }
    }

    /**
     * 显示分享的Dialog
     */
    private void showShareDialog() {
        // A full-width dialog anchored to the bottom of the screen, with in-app repost, two WeChat
        // targets, Weibo and cancel.
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dynamic_dialog_share_layout);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 设置显示位置
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 设置宽度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        dialog.findViewById(R.id.share_yunmofang_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the in-app repost dialog, then closes this menu.
                showShareYunMoFangDialog();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.share_wx_friend_circle_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap shareBitmap;
                byte[] bitmapByte = null;
                DynamicNewsShareBean nsBean = null;
                // A news entry, or a repost of a news entry, is shared as the news article itself.
                // Other entries are shared as a link to this entry.
                if (mDynamicDetailsBean.type == 7 && mDynamicDetailsBean.extraObj != null) {
                    nsBean = (DynamicNewsShareBean) mDynamicDetailsBean.extraObj;
                } else if (mDynamicDetailsBean.type == 4 && mDynamicDetailsBean.feedinfo != null && mDynamicDetailsBean.feedinfo.type == 7
                        && mDynamicDetailsBean.feedinfo.extraObj != null) {
                    nsBean = (DynamicNewsShareBean) mDynamicDetailsBean.feedinfo.extraObj;
                }
                if (nsBean != null) {
                    // The thumbnail comes only from the image loader's memory cache. If the image
                    // is not cached, the share goes out without a thumbnail. Cached images are
                    // scaled to 150 by 150.
                    shareBitmap = ImageLoader.getInstance().getMemoryCache().get(nsBean.newsImageURL);
                    if (shareBitmap != null) {
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(shareBitmap, 150, 150, true);
                        bitmapByte = ShareUtil.bmpToByteArray(thumbBmp, true);
                    }
                    // The friend-circle button passes flag 1 and the friend button below passes 0;
                    // the rest of the two handlers is the same.
                    ShareUtil.sendWxShare(nsBean.newsURL, nsBean.newsTitle, bitmapByte, 1, DynamicDetailActivity.this);

                } else {
                    // Non-news entries share a link built from mFedid, with the author's name and
                    // text joined by a colon as the description.
                    sendWxShare("http://dyn.share.example/share?feedid=" + mFedid, mDynamicDetailsBean.name + ":" + mDynamicDetailsBean.text, null, 1);
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.share_wx_friend_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap shareBitmap;
                byte[] bitmapByte = null;
                DynamicNewsShareBean nsBean = null;
                if (mDynamicDetailsBean.type == 7 && mDynamicDetailsBean.extraObj != null) {
                    nsBean = (DynamicNewsShareBean) mDynamicDetailsBean.extraObj;
                } else if (mDynamicDetailsBean.type == 4 && mDynamicDetailsBean.feedinfo != null && mDynamicDetailsBean.feedinfo.type == 7
                        && mDynamicDetailsBean.feedinfo.extraObj != null) {
                    nsBean = (DynamicNewsShareBean) mDynamicDetailsBean.feedinfo.extraObj;
                }
                if (nsBean != null) {
                    shareBitmap = ImageLoader.getInstance().getMemoryCache().get(nsBean.newsImageURL);
                    if (shareBitmap != null) {
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(shareBitmap, 150, 150, true);
                        bitmapByte = ShareUtil.bmpToByteArray(thumbBmp, true);
                    }
                    ShareUtil.sendWxShare(nsBean.newsURL, nsBean.newsTitle, bitmapByte, 0, DynamicDetailActivity.this);
                } else {
                    sendWxShare("http://dyn.share.example/share?feedid=" + mFedid, mDynamicDetailsBean.name + ":" + mDynamicDetailsBean.text, null, 0);
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.share_sina_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The avatar's drawing cache is copied with createBitmap before the cache is
                // turned off, because turning it off releases the cached bitmap.
                ImageView imageView = (ImageView) mHeadView.findViewById(R.id.dynamic_avatar_iv);
                imageView.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(imageView.getDrawingCache());
                imageView.setDrawingCacheEnabled(false);

                ShareUtil.startWeiboShare(DynamicDetailActivity.this, mDynamicDetailsBean.name + ":" + mDynamicDetailsBean.text
                        + ";http://dyn.share.example/share?feedid=" + mFedid, bitmap);

                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Hands the share to SendToWXActivity through bundle extras: share type 3, URL, description
     * and the target flag.
     */
    private void sendWxShare(String url, String description, byte[] bitmap, int flag) {
        Intent intent = new Intent(this, SendToWXActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("share_type", 3);
        bundle.putString("wx_share_url", url);
        bundle.putString("wx_share_description", description);
        bundle.putInt("wx_share_flag", flag);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 请求_评论动态
     */
    private void requestCommentDynamic(int supplyuid) {
        // Posts the text currently in the box, with the reply target passed in by the send click.
        ProviderFactory.getYunMoFangServiceProvider().requestReleaseDynamicComment(DynamicDetailActivity.this, mFedid, supplyuid,
                mCommentEt.getText().toString(), new OnReceiveListener<ReleaseDynamicStatusBean>() {
                    @Override
                    public void onSucceed(ReleaseDynamicStatusBean releaseDynamicStatusBean) {
                        // Re-enables sending first, so every response outcome allows another
                        // attempt.
                        mCanSend = true;

                        // flag，1：成功，4：该动态不允许评论，5：不存在，6：不能包含敏感信息
                        if (releaseDynamicStatusBean == null) {
                            ToastUtil.showToast(DynamicDetailActivity.this, "评论失败");
                        } else if (releaseDynamicStatusBean.flag == 1) {
                            ToastUtil.showToast(DynamicDetailActivity.this, "评论成功");

                            // On success the input is closed and cleared, the expression panel
                            // hidden, the reply target reset, and the comment list reloaded from
                            // offset 0.
                            mDynamicCommentLl.setVisibility(View.VISIBLE);
                            mInputRl.setVisibility(View.GONE);
                            mCommentEt.setText("");
                            mDynamicExpressionView.setVisibility(View.GONE);
                            isExpressionHide = true;
                            mSupplyuid = 0;
                            mInputMethodManager.hideSoftInputFromWindow(mInputRl.getWindowToken(), 0);

                            requestDynamicCommentList(0, LIMIT);
                            isComment = true;
                        } else if (releaseDynamicStatusBean.flag == 4) {
                            ToastUtil.showToast(DynamicDetailActivity.this, "该动态禁止评论");
                        } else if (releaseDynamicStatusBean.flag == 5) {
                            ToastUtil.showToast(DynamicDetailActivity.this, "该动态不存在或者用户不存在");
                        } else if (releaseDynamicStatusBean.flag == 6) {
                            ToastUtil.showToast(DynamicDetailActivity.this, "内容不能包含敏感信息");
                        } else if (releaseDynamicStatusBean.flag == 5) {
                            ToastUtil.showToast(DynamicDetailActivity.this, "该动态已不存在");
                        } else {
                            ToastUtil.showToast(DynamicDetailActivity.this, "评论失败Flag=" + releaseDynamicStatusBean.flag);
                        }
                    }

                    @Override
                    public void onError(ErrorEnum errorEnum) {
                        mCanSend = true;

                        ToastUtil.showToast(DynamicDetailActivity.this, errorEnum.message);
                    }
                });
    }

    /**
     * 请求魔豆余额
     */
    private void requestMagicBeanBalance() {
        // Stores the balance from the num field of the response; the reward dialog reads it when
        // it opens.
        ProviderFactory.getYunMoFangServiceProvider().requestMagicBeanBalance(DynamicDetailActivity.this,
                new OnReceiveListener<ReleaseDynamicStatusBean>() {
                    @Override
                    public void onSucceed(ReleaseDynamicStatusBean releaseDynamicStatusBean) {
                        if (releaseDynamicStatusBean != null) {
                            mMagicBeanBalance = releaseDynamicStatusBean.num;
                        } else {
                            ToastUtil.showToast(DynamicDetailActivity.this, "魔豆余额获取失败");
                        }
                    }

                    @Override
                    public void onError(ErrorEnum errorEnum) {
                        ToastUtil.showToast(DynamicDetailActivity.this, errorEnum.message);
                    }
                });
    }

    /**
     * 请求_打赏动态
     */
    private void requestOnlyRewardDynamic(int num) {
        // Sends a reward of num beans for this entry. A reward of 0 or less never gets here
        // because the dialog rejects it.
        ProviderFactory.getYunMoFangServiceProvider().requestOnlyRewardDynamic(DynamicDetailActivity.this, mFedid, num,
                new OnReceiveListener<ReleaseDynamicStatusBean>() {
                    @Override
                    public void onSucceed(ReleaseDynamicStatusBean releaseDynamicStatusBean) {
                        // flag，1：成功，4：魔豆不够，5：不存在
                        if (releaseDynamicStatusBean != null) {
                            if (releaseDynamicStatusBean.flag == 1) {
                                ToastUtil.showToast(DynamicDetailActivity.this, "打赏成功");

                                requestDynamicOnlyRewardRecord(0, LIMIT);
                            } else if (releaseDynamicStatusBean.flag == 4) {
                                ToastUtil.showToast(DynamicDetailActivity.this, "魔豆不足");
                            } else if (releaseDynamicStatusBean.flag == 5) {
                                ToastUtil.showToast(DynamicDetailActivity.this, "该动态已不存在");
                            } else {
                                ToastUtil.showToast(DynamicDetailActivity.this, "打赏失败Flag=" + releaseDynamicStatusBean.flag);
                            }
                        }

                        // The balance is fetched again after every successful response, including
                        // a null one, so the dialog reflects the new amount.
                        requestMagicBeanBalance();
                    }

                    @Override
                    public void onError(ErrorEnum errorEnum) {
                        ToastUtil.showToast(DynamicDetailActivity.this, errorEnum.message);
                    }
                });
    }

    /**
     * 请求_删除动态
     */
    private void requestDeleteDynamic() {
        // On flag 1 the activity closes with RESULT_OK so the caller can drop the entry; other
        // flags are shown with their value.
        ProviderFactory.getYunMoFangServiceProvider().requestDeleteDynamic(DynamicDetailActivity.this, mFedid,
                new OnReceiveListener<ReleaseDynamicStatusBean>() {
                    @Override
                    public void onSucceed(ReleaseDynamicStatusBean releaseDynamicStatusBean) {
                        if (releaseDynamicStatusBean != null) {
                            if (releaseDynamicStatusBean.flag == 1) {
                                ToastUtil.showToast(DynamicDetailActivity.this, "删除成功");

                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                ToastUtil.showToast(DynamicDetailActivity.this, "删除失败Flag=" + releaseDynamicStatusBean.flag);
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorEnum errorEnum) {
                        ToastUtil.showToast(DynamicDetailActivity.this, errorEnum.message);
                    }
                });
    }

    /**
     * 获取评论列表
     */
    private void requestDynamicCommentList(final int start, int limit) {
        // The callback's start decides the mode: 0 replaces the stored list and adapter data, any
        // other offset appends a page.
        ProviderFactory.getYunMoFangServiceProvider().requestDynamicCommentList(DynamicDetailActivity.this, start, limit, mFedid,
                new OnReceiveListener<DynamicCommentListBean>() {
                    @Override
                    public void onSucceed(DynamicCommentListBean dynamicCommentListBean) {
                        mPullToRefreshListView.onRefreshComplete();

                        if (dynamicCommentListBean != null) {
                            // The button shows the server's total, not the number of records
                            // loaded so far.
                            mDynamicCommentNumBtn.setText("" + dynamicCommentListBean.total);

                            if (start == 0) {
                                mCommentList = dynamicCommentListBean.list;

                                // 更新评论列表UI
                                updateCommentUI(true, dynamicCommentListBean.list);
                            } else {
                                // 更新评论列表UI
                                updateCommentUI(false, dynamicCommentListBean.list);
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorEnum errorEnum) {
                        mPullToRefreshListView.onRefreshComplete();
                        ToastUtil.showToast(DynamicDetailActivity.this, errorEnum.message);
                    }
                });
    }

    /**
     * 获取最近打赏记录列表
     */
    private void requestDynamicOnlyRewardRecord(final int start, int limit) {
        // The reward count comes from awardtotal, while the comment and repost lists use total.
        ProviderFactory.getYunMoFangServiceProvider().requestDynamicOnlyRewardRecord(DynamicDetailActivity.this, mFedid, start, limit,
                new OnReceiveListener<DynamicCommentListBean>() {
                    @Override
                    public void onSucceed(DynamicCommentListBean dynamicCommentListBean) {
                        mPullToRefreshListView.onRefreshComplete();

                        if (dynamicCommentListBean != null) {
                            mDynamicOnlyRewardNumBtn.setText("" + dynamicCommentListBean.awardtotal);

                            if (start == 0) {
                                mOnlyRewardRecordList = dynamicCommentListBean.list;

                                // 更新打赏记录列表UI
                                updateOnlyRewardRecordUI(true, dynamicCommentListBean.list);
                            } else {
                                // 更新打赏记录列表UI
                                updateOnlyRewardRecordUI(false, dynamicCommentListBean.list);
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorEnum errorEnum) {
                        mPullToRefreshListView.onRefreshComplete();
                        ToastUtil.showToast(DynamicDetailActivity.this, errorEnum.message);
                    }
                });
    }

    /**
     * 获取分享记录列表
     */
    private void requestDynamicShareRecord(final int start, int limit) {
        // The repost list follows the same paging rules, and its total sets the repost button
        // text.
        ProviderFactory.getYunMoFangServiceProvider().requestDynamicShareRecord(DynamicDetailActivity.this, mFedid, start, limit,
                new OnReceiveListener<DynamicCommentListBean>() {
                    @Override
                    public void onSucceed(DynamicCommentListBean dynamicCommentListBean) {
                        mPullToRefreshListView.onRefreshComplete();

                        if (dynamicCommentListBean != null) {
                            mDynamicDiffusionNumBtn.setText("" + dynamicCommentListBean.total);

                            if (start == 0) {
                                mShareRecordList = dynamicCommentListBean.list;

                                // 更新分享记录列表UI
                                updateShareRecordUI(true, dynamicCommentListBean.list);
                            } else {
                                // 更新分享记录列表UI
                                updateShareRecordUI(false, dynamicCommentListBean.list);
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorEnum errorEnum) {
                        mPullToRefreshListView.onRefreshComplete();
                        ToastUtil.showToast(DynamicDetailActivity.this, errorEnum.message);
                    }
                });
    }

    /**
     * Maps the Weibo SDK result codes for success, cancel and failure to toasts; other codes are
     * ignored.
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        // 0：成功，1：取消，2：失败
        switch (baseResponse.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                ToastUtil.showToast(this, "分享成功");
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                ToastUtil.showToast(this, "分享取消");
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                ToastUtil.showToast(this, "分享失败");
                break;
            default:
                break;
        }
    }

    /**
     * The system back key follows the same rule as the toolbar back button: RESULT_OK only if a
     * comment was posted.
     */
    @Override
    public void onBackPressed() {
        if (isComment) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onShareBtnClick(View v, Object... obj) {
        switch (v.getId()) {
            case R.id.share_yunmofang_tv:
                DynamicShareUtil.showShareYunMoFangDialog(obj[0], this, this, 0);
                break;
            case R.id.dialog_share_button2:
                // String concatenation turns obj[0] into its string form before the repost request
                // is sent with type 1.
                requestDiffuseDynamic(1, obj[0] + "");
                break;
            default:
                break;
        }
    }
}
