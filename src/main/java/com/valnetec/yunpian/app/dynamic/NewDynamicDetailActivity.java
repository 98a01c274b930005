/*
 * Shows one feed post's detail screen. It reads the post id from the launching intent, then
 * fetches the post details and the user's bean balance through the service provider. The details
 * are flattened into typed wrapper rows that the recycler adapter draws. The bottom bar swaps
 * between an action row and a comment input panel, driven by layout changes of the bottom
 * container and by Back. Reward, spread and comment requests report their result flags as toasts,
 * and on success they refetch the details, which rebuilds the whole list.
 */
package com.valnetec.yunpian.app.dynamic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.dialog.RewardDialog;
import com.valnetec.yunpian.app.dynamic.adapter.DetailRecyclerAdapter;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicBeanWrapper;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicCommentBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicCommentListBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicDetailsBean;
import com.valnetec.yunpian.app.dynamic.http.bean.ReleaseDynamicStatusBean;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.dynamic.http.web.ErrorEnum;
import com.valnetec.yunpian.app.dynamic.http.web.OnReceiveListener;
import com.valnetec.yunpian.app.dynamic.utils.DynamicShareUtil;
import com.valnetec.yunpian.app.dynamic.utils.ExpressionsUtils;
import com.valnetec.yunpian.app.dynamic.view.DynamicExpressionView;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.share.IShareBtnClick;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情（重构）
 */
public class NewDynamicDetailActivity extends com.valnetec.yunpian.app.common.BaseActivity implements View.OnClickListener,
        IShareBtnClick, RecyclerViewCallback {
    /**
     * Latest detail response. It is null until the first successful detail fetch, and onClick
     * ignores every click while it is null. Each refetch replaces it whole.
     */
    private DynamicDetailsBean mDynamicDetailsBean;
    /**
     * Read from the "fedid" intent extra, with 0 if the extra is absent. It is sent with the
     * detail, reward, comment and report requests.
     */
    private int mFedId = 0; // 该条动态id
    /**
     * Stays 0 unless a comment row was tapped (onItemClick). It is reset to 0 after a successful
     * comment so the next one is not aimed at the same user.
     */
    private int mSupplyUid = 0; // 被评论用户 的uid
    /**
     * Filled by requestMagicBeanBalance and stays 0 until the first response arrives. It is pushed
     * into the reward dialog every time that dialog is shown.
     */
    private int mMagicBeanBalance;
    // 动态数据
    private List<DynamicBeanWrapper> dataList;
    private EditText mCommentEt;
    /**
     * Only written by the deprecated comment-list request; compoundData never reads it.
     */
    private DynamicCommentListBean myCommentListBean;
    /**
     * Holds the same dataList instance, so compoundData can rebuild the list in place and just
     * notify the adapter.
     */
    private DetailRecyclerAdapter myAdapter;
    /**
     * Page size sent with every detail request, which always starts at offset 0.
     */
    private static final int LIMIT = 10;
    /**
     * Cleared before a comment request goes out and set back in both the success and error
     * callbacks, so a send tap while a request is in flight is dropped.
     */
    private boolean mCanSend = true; // 防止多次触发发送评论

    /**
     * Created on the first reward tap and reused afterwards.
     */
    private RewardDialog rewardDialog;
    private Dialog dialogMore;

    /**
     * Input panel, shown while the keyboard is up. The two runnables below keep exactly one of
     * this and mDynamicCommentLl visible.
     */
    private RelativeLayout mInputRl;
    /**
     * Action row (reward, spread, comment), shown while the keyboard is down.
     */
    private LinearLayout mDynamicCommentLl;
    /**
     * Kept as a field so onItemClick can trigger the same path as a tap on the comment button.
     */
    private LinearLayout commentBtn;
    private InputMethodManager mInputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before initData, because the request callbacks write into dataList and
        // myAdapter, which init creates.
        setContentView(R.layout.activity_new_dynamic_detail);
        ToolBarUtil.setToolBar(this, true, R.drawable.ic_action_more_black, 2);
        init();
        initData();
    }

    private void initData(){
        // A missing extra gives 0, and that 0 is still sent to the server.
        mFedId = getIntent().getIntExtra("fedid", 0);
        // The two requests run independently, and their responses can arrive in either order.
        requestDynamicDetailsData();
        requestMagicBeanBalance();
    }


    private void init() {
        dataList = new ArrayList<>();
        RecyclerView myRecyclerView = (RecyclerView) findViewById(R.id.dynamic_recyclerView);
        LinearLayoutManager myLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The list size changes on each rebuild, but the RecyclerView's own bounds come from the
        // layout, so fixed size stays valid.
        myRecyclerView.setHasFixedSize(true);
        myRecyclerView.setLayoutManager(myLinearLayoutManager);
        myAdapter = new DetailRecyclerAdapter(dataList, this, this);
        myRecyclerView.setAdapter(myAdapter);

        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputRl = (RelativeLayout) findViewById(R.id.input_rl);
        mDynamicCommentLl = (LinearLayout) findViewById(R.id.dynamic_comment_ll);
        mCommentEt = (EditText) findViewById(R.id.comment_et);
        // Stops parent views from intercepting touches so the text field can scroll its own
        // content. It returns false so the EditText still handles the touch and places the cursor.
        mCommentEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // 强制弹出软键盘
                mInputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                return false;
            }
        });

        // Screen height in pixels. It is compared with the bottom bar's bottom edge to tell
        // whether the keyboard is pushing the bar up.
        final int height = DisplayUtil.getScreenMetrics(this).y;
        LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.bottom_ll);
        assert bottomLayout != null;
        bottomLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // Example: on a 1920 px screen a bar bottom of 1915 is within 50 px, so the
                // keyboard counts as hidden and the input panel is hidden if visible. A bottom of
                // 1100 means the keyboard raised the bar, so the panel is shown. Both changes are
                // posted so they run after the current layout pass instead of inside it.
                if(Math.abs(bottom-height)<50){
                    // 底层
                    if (mInputRl.getVisibility()==View.VISIBLE) {
                        // Only posted when the panel is visible, which avoids redundant posts on
                        // every layout change while the keyboard stays down.
                        handler.post(goneRunnable);
                    }
                } else {
                    // 弹起
                    handler.post(visibilityRunnable);
                }
            }
        });

        commentBtn = (LinearLayout) findViewById(R.id.dynamic_comment_btn);
        commentBtn.setOnClickListener(this);

        findViewById(R.id.dynamic_only_reward_btn).setOnClickListener(this);
        findViewById(R.id.dynamic_diffusion_btn).setOnClickListener(this);
        findViewById(R.id.send_btn).setOnClickListener(this);
    }

    /**
     * Created on the main thread during construction, so posted runnables run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * A first Back press while the input panel is showing only hides the panel and consumes the
     * event by returning true. Otherwise, and for held-key repeats, the default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                (event.getRepeatCount() == 0)) {
            if (mInputRl.getVisibility()==View.VISIBLE) {
                handler.post(goneRunnable);
            } else {
                b = super.onKeyDown(keyCode, event);
            }
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    Runnable visibilityRunnable = new Runnable() {
        @Override
        public void run() {
            mInputRl.setVisibility(View.VISIBLE);
            mDynamicCommentLl.setVisibility(View.GONE);
        }
    };

    Runnable goneRunnable = new Runnable() {
        @Override
        public void run() {
            mInputRl.setVisibility(View.GONE);
            mDynamicCommentLl.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onClick(View v) {
        // Nothing happens before details load, because every case below may need the details or
        // the post id that came with them.
        if (mDynamicDetailsBean != null) {
            // 打赏、扩散、评论
            switch (v.getId()) {
                case R.id.dynamic_only_reward_btn:
                    // Logs a behavior event before the dialog opens. The same call style with a
                    // raw code is used for the spread action below.
                    UserBehaviorCountService.recordUserBehavior(this, UserBehaviorTypeConstant.DYN_REWARD_CLICK);
                    if (rewardDialog == null) {
                        rewardDialog = new RewardDialog(this, this);
                    }
                    rewardDialog.show();
                    // Set after show, so the dialog picks up the latest balance on every open, not
                    // just the first.
                    rewardDialog.setmMagicBeanBalance(mMagicBeanBalance);
                    break;
                case R.id.dynamic_diffusion_btn:
                    UserBehaviorCountService.recordUserBehavior(this, 410);
                    DynamicShareUtil.showShareDialogWrapBean(mDynamicDetailsBean,this, this,mFedId);
                    break;
                case R.id.dynamic_comment_btn:
                    // The field may not accept focus by default, so both flags are set before
                    // requesting focus.
                    mCommentEt.setFocusable(true);
                    mCommentEt.setFocusableInTouchMode(true);
                    mCommentEt.requestFocus();
                    // Posted so the keyboard request runs after focus has taken effect. The
                    // keyboard rising then triggers the layout listener, which shows the input
                    // panel.
                    mCommentEt.post(new Runnable() {
                        public void run() {
                            mInputMethodManager.showSoftInput(mCommentEt, InputMethodManager.SHOW_FORCED);
                        }
                    });
                    break;
                case R.id.send_btn:
                    // TextUtils.isEmpty only checks length, so whitespace-only text still passes.
                    if (!TextUtils.isEmpty(mCommentEt.getText().toString())) {
                        if (mCanSend) {
                            mCanSend = false;
                            requestCommentDynamic(mSupplyUid);
                        }
                    } else {
                        ToastUtil.showToast(this, "内容不能为空");
                    }
                    break;
                // 弹出更多
                case R.id.ivRightBtn:
                    showDialogMore();
                    break;
                case R.id.dialog_button2:
                    // The reward amount comes from the clicked view's tag, parsed as an int. A tag
                    // that is not an integer string throws NumberFormatException.
                    requestOnlyRewardDynamic(Integer.parseInt(String.valueOf(v.getTag())));
                    break;
            }
        }
    }

    /**
     * Builds the bottom-anchored, full-width "more" dialog once and reuses it on later opens. Its
     * buttons close the dialog before acting.
     */
    private void showDialogMore() {
        if (mDynamicDetailsBean!=null) {
            if (dialogMore == null) {
                dialogMore = new Dialog(this, R.style.FullHeightDialog);
                dialogMore.setContentView(R.layout.dialog_detail_more);

                Window dialogWindow = dialogMore.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.BOTTOM);
                // Full-width, content-height window at the bottom of the screen.
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);

                View share = dialogMore.findViewById(R.id.share);
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogMore.dismiss();
                        // Logs the same behavior code as the spread button in onClick, then opens
                        // the same share dialog.
                        UserBehaviorCountService.recordUserBehavior(NewDynamicDetailActivity.this, 410);
                        DynamicShareUtil.showShareDialogWrapBean(mDynamicDetailsBean,
                                NewDynamicDetailActivity.this, NewDynamicDetailActivity.this, mFedId);
                    }
                });
                View report = dialogMore.findViewById(R.id.report);
                report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogMore.dismiss();
                        Intent intent = new Intent(NewDynamicDetailActivity.this, ReportActivity.class);
                        // Passes the post id to the report screen under the same extra key this
                        // activity reads.
                        intent.putExtra("fedid", mFedId);
                        startActivity(intent);
                    }
                });
                dialogMore.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogMore.dismiss();
                    }
                });
            }

            dialogMore.show();
        }
    }

    /**
     * Callback from the share dialogs. Only the first extra argument is read.
     */
    @Override
    public void onShareBtnClick(View v, Object... obj) {
        switch (v.getId()) {
            case R.id.share_yunmofang_tv:
                DynamicShareUtil.showShareYunMoFangDialog(obj[0],this,this,0);
                break;
            case R.id.dialog_share_button2:
                // String concatenation turns obj[0] into text, so a null argument is sent as
                // "null". The spread type is always 1 from this path.
                requestDiffuseDynamic(1,""+obj[0]);
                break;
            default:
                break;
        }
    }

    /**
     * Appends rows in a fixed order: the post itself, then a title plus grid for reward avatars, a
     * title plus grid for spread avatars, and a title plus list for comments. Each optional
     * section is skipped when its list is null or empty. Example: 3 reward avatars, no spreads and
     * 2 comments give 5 rows: detail, "label:3", grid, "label:2", comment list.
     */
    public void parseDetailData() {
        if (mDynamicDetailsBean != null) {
            DynamicBeanWrapper content = mDynamicDetailsBean.convertToDynamicBeanWrapper();
            // The adapter picks the row layout from type.
            content.type = DetailRecyclerAdapter.TYPE_DYNAMIC_DETAIL;
            content.typeDes = "详情";
            dataList.add(content);

            if (mDynamicDetailsBean.award_avatar!=null&&!mDynamicDetailsBean.award_avatar.isEmpty()){
                DynamicBeanWrapper title = new DynamicBeanWrapper();
                String textStr = getString(R.string.dynamic_dashang);
                title.type = DetailRecyclerAdapter.TYPE_TEXT;
                title.typeDes = textStr;
                // The title shows the label, a colon and the number of avatars in the list.
                title.titleStr = textStr + ":" + mDynamicDetailsBean.award_avatar.size();
                dataList.add(title);

                DynamicBeanWrapper content2 = new DynamicBeanWrapper();
                content2.type = DetailRecyclerAdapter.TYPE_GRID;
                content2.typeDes = textStr;
                content2.avatarList = mDynamicDetailsBean.award_avatar;
                String s = content2.avatarList.get(0);
                dataList.add(content2);
            }

            if (mDynamicDetailsBean.spread_avatar!=null&&!mDynamicDetailsBean.spread_avatar.isEmpty()) {
                String extendStr = getString(R.string.dynamic_share);
                DynamicBeanWrapper title2 = new DynamicBeanWrapper();
                title2.type = DetailRecyclerAdapter.TYPE_TEXT;
                title2.typeDes = extendStr;
                title2.titleStr = extendStr + ":" + mDynamicDetailsBean.spread_avatar.size();
                dataList.add(title2);

                DynamicBeanWrapper content2 = new DynamicBeanWrapper();
                content2.type = DetailRecyclerAdapter.TYPE_GRID;
                content2.typeDes = extendStr;
                content2.avatarList = mDynamicDetailsBean.spread_avatar;
                dataList.add(content2);
            }

            // The comment count shown is the size of the list that came back in this response.
            if (mDynamicDetailsBean.list!=null&&!mDynamicDetailsBean.list.isEmpty()){
                String commentStr = getString(R.string.dynamic_pingl);
                DynamicBeanWrapper title2 = new DynamicBeanWrapper();
                title2.type = DetailRecyclerAdapter.TYPE_TEXT;
                title2.typeDes = commentStr;
                title2.titleStr = commentStr + ":" + mDynamicDetailsBean.list.size();
                dataList.add(title2);

                DynamicBeanWrapper content2 = new DynamicBeanWrapper();
                content2.type = DetailRecyclerAdapter.TYPE_LIST;
                content2.typeDes = commentStr;
                content2.commentList = mDynamicDetailsBean.list;
                dataList.add(content2);
            }
        }
    }

    @Deprecated
    public void parseCommentData(){
        if (myCommentListBean!=null&&myCommentListBean.list!=null
                &&!myCommentListBean.list.isEmpty()) {
            String commentStr = getString(R.string.dynamic_pingl);
            DynamicBeanWrapper title2 = new DynamicBeanWrapper();
            title2.type = DetailRecyclerAdapter.TYPE_TEXT;
            title2.typeDes = commentStr;
            title2.titleStr = commentStr + ":" + myCommentListBean.list.size();
            dataList.add(title2);

            DynamicBeanWrapper content2 = new DynamicBeanWrapper();
            content2.type = DetailRecyclerAdapter.TYPE_LIST;
            content2.typeDes = commentStr;
            content2.commentList = myCommentListBean.list;
            dataList.add(content2);
        }
    }

    /**
     * Clears and rebuilds every row from the current details, then does a full notify. Each
     * successful refetch therefore replaces all rows instead of merging into them.
     */
    private void compoundData(){
        dataList.clear();
        parseDetailData();
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Calls onSucceed for a reply, even a null one, and calls onError on a failed request. Flag 1
     * refetches the details so the reward section updates, and flags 4 and 5 have their own
     * messages. Any other flag or a null bean shows a failure toast.
     */
    private void requestOnlyRewardDynamic(int num) {
        ProviderFactory.getYunMoFangServiceProvider()
                .requestOnlyRewardDynamic(this, mFedId, num, new OnReceiveListener<ReleaseDynamicStatusBean>() {
                    @Override
                    public void onSucceed(ReleaseDynamicStatusBean bean) {
                        if (bean != null && bean.flag == 1) {
                            ToastUtil.showToast(NewDynamicDetailActivity.this, "打赏成功");
                            requestDynamicDetailsData();
                        } else if (bean != null && bean.flag == 4) {
                            ToastUtil.showToast(NewDynamicDetailActivity.this, "魔豆不足");
                        } else if (bean != null && bean.flag == 5){
                            ToastUtil.showToast(NewDynamicDetailActivity.this, "该动态已不存在");
                        }else {
                            ToastUtil.showToast(NewDynamicDetailActivity.this, "打赏失败");
                        }
                        // Runs after every reply, whatever the flag, so the next dialog open shows
                        // the current balance. It does not run from onError.
                        requestMagicBeanBalance();
                    }
                    @Override
                    public void onError(ErrorEnum errorEnum) {
                        ToastUtil.showToast(NewDynamicDetailActivity.this, errorEnum.message);
                    }
                });
    }

    private void requestMagicBeanBalance() {
        ProviderFactory
                .getYunMoFangServiceProvider()
                .requestMagicBeanBalance(this,
                        new OnReceiveListener<ReleaseDynamicStatusBean>() {
                            @Override
                            public void onSucceed(ReleaseDynamicStatusBean bean) {
                                if (bean != null) {
                                    // A null reply leaves the previous balance in place.
                                    mMagicBeanBalance = bean.num;
                                } else {
                                    ToastUtil.showToast(NewDynamicDetailActivity.this, "魔豆余额获取失败");
                                }
                            }

                            @Override
                            public void onError(ErrorEnum errorEnum) {
                                ToastUtil.showToast(NewDynamicDetailActivity.this, errorEnum.message);
                            }
                        });
    }

    /**
     * Always asks for the first page, with LIMIT as the page size. A successful reply rebuilds the
     * list.
     */
    private void requestDynamicDetailsData() {
        ProviderFactory.getYunMoFangServiceProvider()
                .requestDynamicDetails(this, mFedId, 0, LIMIT,
                        new OnReceiveListener<DynamicDetailsBean>() {
            @Override
            public void onSucceed(DynamicDetailsBean bean) {
                // A null reply or a fedid of 0 is taken to mean the post is gone: a long toast is
                // shown and the screen closes. A request error only shows a toast and keeps the
                // current rows.
                if (bean != null && bean.fedid != 0) {
                    mDynamicDetailsBean = bean;
                    compoundData();
                } else {
                    CommonUtil.showToast("该动态已删除", Toast.LENGTH_LONG);
                    finish();
                }
            }

            @Override
            public void onError(ErrorEnum error) {
                ToastUtil.showToast(NewDynamicDetailActivity.this, error.message);
            }
        });
    }

    /**
     * 扩散
     * @param spreadtype 扩散类型
     * @param text 附加信息
     */
    private void requestDiffuseDynamic(int spreadtype, String text) {
        // When the post type is 4, the id of the nested feedinfo post is spread instead of this
        // post's own id.
        final int fedid;
        if (mDynamicDetailsBean.type == 4) {
            fedid = mDynamicDetailsBean.feedinfo.fedid;
        } else {
            fedid = mFedId;
        }
        ProviderFactory
                .getYunMoFangServiceProvider()
                .requestDiffuseDynamic(this, fedid, spreadtype, text,
                new OnReceiveListener<ReleaseDynamicStatusBean>() {
                    @Override
                    public void onSucceed(ReleaseDynamicStatusBean bean) {
                        // A null reply shows nothing.
                        if (bean != null) {
                            if (bean.flag == 1) {
                                // Marks the feed list to reload its data.
                                DynamicFragment.setNeedReloadData();
                                ToastUtil.showToast(NewDynamicDetailActivity.this, "扩散成功");
                                requestDynamicDetailsData();
                            } else if (bean.flag == 4) {
                                ToastUtil.showToast(NewDynamicDetailActivity.this, "已获取奖励");
                            }else if (bean.flag == 6) {
                                ToastUtil.showToast(NewDynamicDetailActivity.this, "内容不能包含敏感信息");
                            }else if (bean.flag == 5){
                                ToastUtil.showToast(NewDynamicDetailActivity.this,"该动态已不存在");
                            } else {
                                ToastUtil.showToast(NewDynamicDetailActivity.this, "扩散失败");
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorEnum errorEnum) {
                        ToastUtil.showToast(NewDynamicDetailActivity.this, errorEnum.message);
                    }
                });
    }

    @Deprecated
    private void requestDynamicCommentList(int start, int limit) {
        ProviderFactory.getYunMoFangServiceProvider().requestDynamicCommentList(this,
                start, limit, mFedId,
                new OnReceiveListener<DynamicCommentListBean>() {
                    @Override
                    public void onSucceed(DynamicCommentListBean bean) {
                        if (bean != null) {
                            myCommentListBean = bean;
                            compoundData();
                        }
                    }

                    @Override
                    public void onError(ErrorEnum error) {

                    }
                });
    }

    /**
     * The comment text is read when the request is built. Edits made while it is in flight are not
     * sent.
     */
    private void requestCommentDynamic(int supplyuid) {
        ProviderFactory.getYunMoFangServiceProvider()
                .requestReleaseDynamicComment(this, mFedId, supplyuid,
                        mCommentEt.getText().toString(), new OnReceiveListener<ReleaseDynamicStatusBean>() {
                            @Override
                            public void onSucceed(ReleaseDynamicStatusBean bean) {
                                // Re-enabled before any flag check, so every reply, including a
                                // failure, allows another send.
                                mCanSend = true;
                                if (bean == null) {
                                    ToastUtil.showToast(NewDynamicDetailActivity.this, "评论失败");
                                    return;
                                }
                                if (bean.flag == 1) {
                                    ToastUtil.showToast(NewDynamicDetailActivity.this, "评论成功");
                                    // After a successful comment, the action row comes back, the
                                    // field is emptied, the keyboard is closed and the details are
                                    // refetched.
                                    mDynamicCommentLl.setVisibility(View.VISIBLE);
                                    mInputRl.setVisibility(View.GONE);
                                    mCommentEt.setText("");
                                    // Clears the reply target so the next comment does not inherit
                                    // it.
                                    mSupplyUid = 0;
                                    mInputMethodManager.hideSoftInputFromWindow(mInputRl.getWindowToken(), 0);
                                    requestDynamicDetailsData();
                                } else if (bean.flag == 4) {
                                    ToastUtil.showToast(NewDynamicDetailActivity.this,"该动态禁止评论");
                                } else if (bean.flag == 5){
                                    ToastUtil.showToast(NewDynamicDetailActivity.this, "该动态不存在或者用户不存在");
                                } else if (bean.flag == 6){
                                    ToastUtil.showToast(NewDynamicDetailActivity.this, "内容不能包含敏感信息");
                                }else if (bean.flag == 5){
                                    ToastUtil.showToast(NewDynamicDetailActivity.this,"该动态已不存在");
                                } else {
                                    ToastUtil.showToast(NewDynamicDetailActivity.this, "评论失败");
                                }
                            }

                            @Override
                            public void onError(ErrorEnum errorEnum) {
                                mCanSend = true;
                                ToastUtil.showToast(NewDynamicDetailActivity.this, errorEnum.message);
                            }
                        });
    }

    /**
     * 长按删除
     */
    private Dialog deleteDialog;

    /**
     * Builds a bottom-anchored, full-width dialog on the first long press and reuses it
     * afterwards.
     */
    @Override
    public void onItemLongClick(View v, Object... obj) {
        if (deleteDialog == null) {
            deleteDialog = new Dialog(this, R.style.FullHeightDialog);
            deleteDialog.setContentView(R.layout.dialog_delete_comment);

            Window dialogWindow = deleteDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.BOTTOM);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);

            View delete = deleteDialog.findViewById(R.id.delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDialog.dismiss();
                }
            });
            deleteDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDialog.dismiss();
                }
            });
        }

        deleteDialog.show();
    }

    @Override
    public void onItemClick(View v, Object... obj) {
        // The tapped view's tag must be a DynamicCommentBean; any other tag type throws
        // ClassCastException.
        DynamicCommentBean comment = (DynamicCommentBean) v.getTag();
        mSupplyUid = comment.uid;
        // Goes through onClick's comment case, which focuses the field and raises the keyboard.
        // This only happens once the details have loaded.
        commentBtn.performClick();
    }

    /**
     * Deprecated expression-panel callbacks that edit mCommentEt at the cursor.
     */
    @Deprecated
    private DynamicExpressionView.IDynamicExpressionListener mIDynamicExpressionListener = new DynamicExpressionView.IDynamicExpressionListener() {
        @Override
        public void deleteClick() {
            // Example: for "hi[smile]" with the cursor at 9, the last ']' is at 8, which equals
            // cursor - 1. The last '[' is at 2, so characters 2 to 9 are deleted, leaving "hi".
            // When the cursor is not right after ']', or no '[' precedes it, one character is
            // deleted instead. Nothing happens at position 0.
            int mCursor = mCommentEt.getSelectionStart(); //返回光标所在的位置
            Editable editable = mCommentEt.getText();
            String curStr = mCommentEt.getText().toString().substring(0, mCursor);
            int e = curStr.lastIndexOf("]");
            if (e == mCursor - 1) {
                //当光标放置在]之后的时候删除整个表情字符串
                int start = curStr.lastIndexOf("[");//返回给定字符串最后一次出现的位置
                if (start != -1) {
                    // 删除表情
                    editable.delete(start, mCursor);
                } else {
                    if (mCursor != 0) {
                        // 删除一个字符
                        editable.delete(mCursor - 1, mCursor);
                    }
                }
            } else {
                if (mCursor != 0) {
                    // 删除一个字符
                    editable.delete(mCursor - 1, mCursor);
                }
            }
        }

        @Override
        public void expressionClick(String expressionStr) {
            // The target index is computed before the insert: the old cursor plus the expression
            // length. Example: cursor 3 with "[ok]" moves the cursor to 7.
            int index = mCommentEt.getSelectionStart() + expressionStr.length();
            Editable editable = mCommentEt.getText();
            // 将表情插入到光标位置
            editable.insert(mCommentEt.getSelectionStart(), expressionStr);

            // Replacing the text with its spannable form resets the cursor, which is why the index
            // was saved first.
            mCommentEt.setText(ExpressionsUtils.convertNormalStringToSpannableString(
                    NewDynamicDetailActivity.this, mCommentEt.getText().toString(), true));
            CharSequence text = mCommentEt.getText();
            // The cursor is only restored when the field's text is Spannable.
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, index);
            }
        }

        @Override
        public void sendClick() {
            ToastUtil.showToast(NewDynamicDetailActivity.this, mCommentEt.getText().toString());

        }
    };
}
