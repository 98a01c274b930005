/*
 * Shows the detail screen for one activity post, named by the "fedid" intent extra. It loads the
 * post, flattens it into row wrappers for a RecyclerView, and offers join or delete, reward, share
 * or spread, and commenting. onCreate registers with EventBus, init wires the views, and initData
 * fetches the details and the bean balance. Each successful detail fetch runs compoundData, which
 * rebuilds the rows and the operate button. Join and delete results return as tagged EventBus
 * events; the other requests use OnReceiveListener callbacks that reload the details on success.
 * mDynamicDetailsBean gates every click, while mSupplyUid and mCanSend track the reply target and
 * the in-flight comment.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.UserProfileActivity;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.common.BaseActivity;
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
import com.valnetec.yunpian.app.dynamic.view.BandButtonAlertDialog;
import com.valnetec.yunpian.app.dynamic.view.DynamicExpressionView;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.DynamicRequest;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.share.IShareBtnClick;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 活动详情界面
 */
public class ActivityDetailActivity extends BaseActivity implements View.OnClickListener, IShareBtnClick, RecyclerViewCallback {
    /**
     * Page size sent, together with start offset 0, on every details request.
     */
    private static final int LIMIT = 10;


    /**
     * Latest details response. It stays null until the first successful fetch, and while it is
     * null onClick ignores every click and showDialogMore shows nothing.
     */
    private DynamicDetailsBean mDynamicDetailsBean;

    private TextView bmBtn;

    private LinearLayout commentBtn;
    private LinearLayout mDynamicCommentLl;
    private BandButtonAlertDialog dialog;

    /**
     * Rows backing the adapter. The adapter was given this same list instance, so compoundData
     * clears and refills it in place rather than assigning a new list.
     */
    private List<DynamicBeanWrapper> dataList;
    private DetailRecyclerAdapter myAdapter;
    /**
     * Set only by requestDynamicCommentList and read only by parseCommentData; the live rebuild
     * takes comments from mDynamicDetailsBean.list instead.
     */
    private DynamicCommentListBean myCommentListBean;

    private RewardDialog rewardDialog;
    /**
     * Balance from the last successful requestMagicBeanBalance, 0 until then; it is pushed into
     * the reward dialog each time that dialog opens.
     */
    private int mMagicBeanBalance;

    /**
     * Current user id, compared with the post's uid in initBmText to decide ownership.
     */
    private int myUid;
    /**
     * Post id from the "fedid" intent extra, 0 when the extra is absent; passed to every request,
     * share call and the report screen.
     */
    private int mFedId;

    /**
     * Uid of the comment author being replied to, with 0 meaning a plain comment. A tapped comment
     * sets it, the next send passes it, and only a successful post resets it to 0.
     */
    private int mSupplyUid = 0;
    private EditText mCommentEt;
    private InputMethodManager mInputMethodManager;

    /**
     * Cleared just before a comment request and set back in both callbacks, so repeated taps on
     * send while a request is pending post only once.
     */
    private boolean mCanSend = true;

    private RelativeLayout mInputRl;

    private static final String TAG_DELETE = "HdDetailActivity_Delete";
    private static final String TAG_JOIN = "HdDetailActivity_Join";
    /**
     * Recomputed by initBmText on every detail refresh and false before the first one; it picks
     * the delete branch over the join branch in the dialog and the request.
     */
    private boolean isMineActivity = false;

    /**
     * Created with the activity on the main thread; the layout listener and back key post the
     * visibility runnables here, so the swap runs as a later message instead of inside the current
     * callback.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_detail);
        ToolBarUtil.setToolBar(this, true, R.drawable.ic_action_more, 2);
        // Registered before any request is sent, so the tagged join and delete results can reach
        // the Subscriber methods; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // init must come before initData because the request callbacks use dataList and myAdapter,
        // which init creates.
        init();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initData() {
        mFedId = getIntent().getIntExtra("fedid", 0);
        requestDynamicDetailsData();
        requestMagicBeanBalance();
    }

    private void init() {
        myUid = ProviderFactory.getYunMoFangProviderCenter().getUid(this);

        dataList = new ArrayList<>();
        RecyclerView myRecyclerView = (RecyclerView) findViewById(R.id.dynamic_recyclerView);
        LinearLayoutManager myLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        myRecyclerView.setLayoutManager(myLinearLayoutManager);

        myAdapter = new DetailRecyclerAdapter(dataList, this, this);
        myRecyclerView.setAdapter(myAdapter);

        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mInputRl = (RelativeLayout) findViewById(R.id.input_rl);
        mDynamicCommentLl = (LinearLayout) findViewById(R.id.dynamic_comment_ll);
        mCommentEt = (EditText) findViewById(R.id.comment_et);
        // Stops the parent from intercepting touches so drags inside the field stay with it, and
        // forces the soft keyboard open; returning false keeps the EditText's own touch handling,
        // such as cursor placement.
        mCommentEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                mInputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                return false;
            }
        });

        // Screen height in pixels, captured once and compared with the bottom bar's bottom edge on
        // each layout change.
        final int height = DisplayUtil.getScreenMetrics(this).y;
        LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.bottom_ll);
        bottomLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A gap under 50 pixels counts as the bar resting at the screen bottom. With
                // height 1920 and bottom 1900 the gap is 20, so a visible input row is hidden;
                // with bottom 1100 the gap is 820, so the input row is shown and the action bar
                // hidden.
                if (Math.abs(bottom - height) < 50) {
                    if (mInputRl.getVisibility() == View.VISIBLE) {
                        handler.post(goneRunnable);
                    }
                } else {
                    handler.post(visibilityRunnable);
                }
            }
        });

        bmBtn = (TextView) findViewById(R.id.operate_btn);
        bmBtn.setOnClickListener(this);

        commentBtn = (LinearLayout) findViewById(R.id.dynamic_comment_btn);
        commentBtn.setOnClickListener(this);
        findViewById(R.id.dynamic_only_reward_btn).setOnClickListener(this);
        findViewById(R.id.dynamic_diffusion_btn).setOnClickListener(this);
        findViewById(R.id.send_btn).setOnClickListener(this);
    }

    /**
     * Sets the operate button's text, background and enabled state from ownership and the activity
     * status number in the latest details, and records the ownership result in isMineActivity.
     */
    private void initBmText() {
        int hdUid = mDynamicDetailsBean.uid;
        isMineActivity = hdUid == myUid;
        bmBtn.setVisibility(View.VISIBLE);
        // When the activity block is null the button is made visible but keeps the text and
        // background from the layout.
        if (mDynamicDetailsBean.activity != null) {
            int status = mDynamicDetailsBean.activity.status;
            // Owner: always the delete text, enabled with the highlighted background only for
            // status 2 and disabled and grey otherwise. Others: status 0 gives the attend text, 1
            // the attended text disabled, and any other value the ended text disabled.
            if (isMineActivity) {
                bmBtn.setText(R.string.hd_operate_delete);
                if (status == 2) {
                    bmBtn.setBackgroundResource(R.drawable.bg_ffe34915_all_corner);
                } else {
                    bmBtn.setEnabled(false);
                    bmBtn.setBackgroundResource(R.drawable.bg_4d1d1d26_all_corner);
                }
            } else {
                if (status == 0) {
                    bmBtn.setText(R.string.hd_operate_w_attend);
                    bmBtn.setBackgroundResource(R.drawable.bg_00c681_all_corner);
                } else if (status == 1) {
                    bmBtn.setEnabled(false);
                    bmBtn.setText(R.string.hd_operate_attended);
                    bmBtn.setBackgroundResource(R.drawable.bg_4d1d1d26_all_corner);
                } else {
                    bmBtn.setEnabled(false);
                    bmBtn.setText(R.string.hd_operate_attend_end);
                    bmBtn.setBackgroundResource(R.drawable.bg_4d1d1d26_all_corner);
                }
            }
        }
    }
    /**
     * Swaps the comment input row in and the bottom action bar out; goneRunnable below does the
     * reverse. Neither one touches the keyboard.
     */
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts true so that a back press handled by the first branch counts as consumed.
        boolean x = true;
        // A first back press (repeat count 0) while the input row is showing closes that row and
        // keeps the screen open; held keys, other keys and back with the row hidden go to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && mInputRl.getVisibility() == View.VISIBLE) {
            handler.post(goneRunnable);
        } else {
            x = super.onKeyDown(keyCode, event);
        }
        return x;
    }

    @Override
    public void onClick(View v) {
        // Every id below, including dialog and toolbar buttons routed to this listener, is ignored
        // until details with an activity block have loaded.
        if (mDynamicDetailsBean != null && mDynamicDetailsBean.activity != null) {
            switch (v.getId()) {
                case R.id.operate_btn:
                    // cardComplete is evaluated at click time, and showDialog then either asks for
                    // confirmation or acts at once.
                    showDialog(cardComplete());
                    break;
                case R.id.dynamic_comment_btn:
                    //输入框
                    mCommentEt.setFocusable(true);
                    mCommentEt.setFocusableInTouchMode(true);
                    mCommentEt.requestFocus();
                    mCommentEt.post(new Runnable() {
                        @Override
                        public void run() {

                            mInputMethodManager.showSoftInput(mCommentEt, InputMethodManager.SHOW_FORCED);
                        }
                    });
                    break;
                case R.id.dynamic_only_reward_btn:
                    //打赏
                    UserBehaviorCountService.recordUserBehavior(this, UserBehaviorTypeConstant.DYN_REWARD_CLICK);
                    // Built once on first use and reused; the balance is set after show, using
                    // whatever value the last balance fetch stored.
                    if (rewardDialog == null) {
                        rewardDialog = new RewardDialog(this, this);
                    }
                    rewardDialog.show();
                    rewardDialog.setmMagicBeanBalance(mMagicBeanBalance);
                    break;
                case R.id.dynamic_diffusion_btn:
                    //扩散
                    UserBehaviorCountService.recordUserBehavior(this, 410);
                    DynamicShareUtil.showShareDialogWrapBean(mDynamicDetailsBean, this, this, mFedId);
                    break;
                case R.id.send_btn:
                    //发送
                    if (!TextUtils.isEmpty(mCommentEt.getText().toString())) {
                        if (mCanSend) {
                            mCanSend = false;
                            requestCommentDynamic(mSupplyUid);
                        }
                    } else {
                        ToastUtil.showToast(this, "内容不能为空");
                    }
                    break;
                case R.id.dialog_button2:
                    // The clicked view's tag carries the reward amount; it goes through
                    // String.valueOf and Integer.parseInt, so a non-numeric tag throws
                    // NumberFormatException.
                    requestOnlyRewardDynamic(Integer.parseInt(String.valueOf(v.getTag())));
                    break;
                case R.id.ivRightBtn:
                    showDialogMore();
                    break;
                case R.id.comment_layout:
                    // The tag must be a DynamicCommentBean, whose uid becomes the reply target;
                    // unlike the comment button case, this one swaps in the input row directly
                    // before focusing.
                    DynamicCommentBean dynamicCommentBean = (DynamicCommentBean) v.getTag();
                    mSupplyUid = dynamicCommentBean.uid;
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
                    break;
                default:
                    break;
            }
        }
    }

    private Dialog dialogMore;

    /**
     * Builds a full-width, wrap-height bottom dialog once and reuses it. Its share item does the
     * same as the diffusion button, and report opens ReportActivity with the same fedid.
     */
    private void showDialogMore() {
        if (mDynamicDetailsBean != null) {
            if (dialogMore == null) {
                dialogMore = new Dialog(this, R.style.FullHeightDialog);
                dialogMore.setContentView(R.layout.dialog_detail_more);
                final Window dialogWindow = dialogMore.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.BOTTOM);
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);
                View share = dialogMore.findViewById(R.id.share);
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogMore.dismiss();
                        UserBehaviorCountService.recordUserBehavior(ActivityDetailActivity.this, 410);
                        DynamicShareUtil.showShareDialogWrapBean(mDynamicDetailsBean, ActivityDetailActivity.this, ActivityDetailActivity.this, mFedId);
                    }
                });
                View report = dialogMore.findViewById(R.id.report);
                report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogMore.dismiss();
                        Intent intent = new Intent(ActivityDetailActivity.this, ReportActivity.class);
                        intent.putExtra("fedid", mFedId);
                        startActivity(intent);
                    }
                });
                dialogMore.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogMore.dismiss();
                    }
                });
            }
            dialogMore.show();
        }
    }

    /**
     * Returns true for the owner. For anyone else it returns false only when getCardIntegrity()
     * returns 1, so for example 0 or 2 both count as complete.
     */
    private boolean cardComplete() {
        boolean flag = true;
        if (!isMineActivity) {
            int complete = YunPianApplication.getApplication().getAccount().getCardIntegrity();
            flag = complete != 1;
        }
        return flag;
    }

    private void showDialog(boolean complete) {
        if (isMineActivity || !complete) {
            // Built once, with a fixed title and fixed handlers; the confirm handler reads
            // isMineActivity when clicked, so the reused dialog follows the current ownership.
            if (dialog == null) {
                dialog = new BandButtonAlertDialog(this);
                // The positive button, labelled cancel, only dismisses; the negative button,
                // labelled confirm, carries out the delete or opens the profile screen.
                dialog.setPositiveButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (isMineActivity) {
                            operateBtnClick();
                        } else {
                            Intent intent = new Intent(ActivityDetailActivity.this, UserProfileActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                dialog.setTitle("提示");
            }
            // Message and button text are reset on each show. For the owner complete is always
            // true, so the button reads delete; an incomplete non-owner sees the prompt to
            // complete the card.
            String messageStr= isMineActivity?"是否删除此活动!":"要完善名片信息才能报名活动~";
            String btnTXT= complete? "删除":"去完善";
            dialog.setMessage(messageStr);
            dialog.setNegativeButtonText(btnTXT);
            dialog.show();
        } else {
            // A non-owner with a complete card joins straight away, without confirmation.
            operateBtnClick();
        }
    }

    /**
     * Shows a loading dialog and sends the tagged request; the matching Subscriber method hides
     * the dialog. It relies on activity being non-null, which the onClick gate ensures.
     */
    private void operateBtnClick() {
        if (isMineActivity) {
            showLoadingDialog("活动删除中...");
            DynamicRequest.updateActivityValid(mDynamicDetailsBean.activity.activity_id, TAG_DELETE);
        } else {
            showLoadingDialog("报名中...");
            DynamicRequest.joinActivity(mDynamicDetailsBean.activity.activity_id, TAG_JOIN);
        }
    }

    /**
     * Receives the join result posted under TAG_JOIN. result_code 0 shows success and reloads the
     * details so the button reflects the new status; any other code shows failure. The loading
     * dialog is hidden either way.
     */
    @Subscriber(tag = TAG_JOIN)
    private void onJoinActivity(ResponseBean.BaseResult auiResult) {
        if (auiResult.result_code == 0) {
            CommonUtil.showToast("报名成功", Toast.LENGTH_SHORT);
            requestDynamicDetailsData();
        } else {
            CommonUtil.showToast("报名失败", Toast.LENGTH_SHORT);
        }
        hideLoadingDialog();
    }

    /**
     * On result_code 0 it flags the feed for reload, returns RESULT_OK and closes the screen; on
     * failure the screen stays open. The loading dialog is hidden in both cases.
     */
    @Subscriber(tag = TAG_DELETE)
    private void onUpdateActivityValid(ResponseBean.BaseResult auiResult) {
        if (auiResult.result_code == 0) {
            DynamicFragment.setNeedReloadData();
            CommonUtil.showToast("删除活动成功", Toast.LENGTH_SHORT);
            setResult(RESULT_OK);
            finish();
        } else {
            CommonUtil.showToast("删除活动失败", Toast.LENGTH_SHORT);
        }
        hideLoadingDialog();
    }

    @Override
    public void onShareBtnClick(View view, Object... objs) {
        switch (view.getId()) {
            case R.id.share_yunmofang_tv:
                //分享云墨坊
                DynamicShareUtil.showShareYunMoFangDialog(objs[0], this, this, 0);
                break;
            case R.id.dialog_share_button2:
                requestDiffuseDynamic(1, objs[0] + "");
                break;
        }
    }

    /**
     * Appends rows in a fixed order: header, detail, then optional applicant, reward, spread and
     * comment sections of two rows each, a title row followed by a grid or list row. Nothing is
     * appended when the bean or its activity block is null.
     */
    public void parseDetailData() {
        if (mDynamicDetailsBean != null && mDynamicDetailsBean.activity != null) {
            //头
            DynamicBeanWrapper wrapperHead = mDynamicDetailsBean.convertToDynamicBeanWrapper();
            wrapperHead.type = DetailRecyclerAdapter.TYPE_HD_TITLE;
            wrapperHead.typeDes = "头";
            dataList.add(wrapperHead);

            DynamicBeanWrapper wrapper = mDynamicDetailsBean.convertToDynamicBeanWrapper();
            wrapper.type = DetailRecyclerAdapter.TYPE_HD_DETAIL;
            wrapper.typeDes = "详情";
            dataList.add(wrapper);

            // The applicant section appears only with a non-empty avatar list; its title uses
            // activity.count rather than the list size, so the two numbers can differ.
            if (mDynamicDetailsBean.activity != null && mDynamicDetailsBean.activity.applicants_avatar != null && !mDynamicDetailsBean.activity.applicants_avatar.isEmpty()) {

                wrapper = mDynamicDetailsBean.convertToDynamicBeanWrapper();
                final String typeDesStr = getString(R.string.apply_list_num);
                wrapper.type = DetailRecyclerAdapter.TYPE_TEXT_BM;
                wrapper.typeDes = typeDesStr;
                wrapper.titleStr = "" + mDynamicDetailsBean.activity.count;
                dataList.add(wrapper);

                wrapper = new DynamicBeanWrapper();
                wrapper.type = DetailRecyclerAdapter.TYPE_GRID_BM;
                wrapper.typeDes = typeDesStr;
                wrapper.avatarList = mDynamicDetailsBean.activity.applicants_avatar;
                dataList.add(wrapper);
            }

            //打赏
            if (mDynamicDetailsBean.award_avatar != null && !mDynamicDetailsBean.award_avatar.isEmpty()) {
                wrapper = new DynamicBeanWrapper();
                final String typeDesStr = getString(R.string.dynamic_dashang);
                wrapper.type = DetailRecyclerAdapter.TYPE_TEXT;
                wrapper.typeDes = typeDesStr;
                // The title joins the label and the avatar count, for example the label followed
                // by ":3" for three avatars.
                wrapper.titleStr = "" + typeDesStr + ":" + mDynamicDetailsBean.award_avatar.size();
                dataList.add(wrapper);

                wrapper = new DynamicBeanWrapper();
                wrapper.type = DetailRecyclerAdapter.TYPE_GRID;
                wrapper.typeDes = typeDesStr;
                wrapper.avatarList = mDynamicDetailsBean.award_avatar;
                dataList.add(wrapper);
            }


            //扩散
            if (mDynamicDetailsBean.spread_avatar != null && !mDynamicDetailsBean.spread_avatar.isEmpty()) {
                final String typeDesStr = getString(R.string.dynamic_share);
                wrapper = new DynamicBeanWrapper();
                wrapper.type = DetailRecyclerAdapter.TYPE_TEXT;
                wrapper.typeDes = typeDesStr;
                wrapper.titleStr = "" + typeDesStr + ":" + mDynamicDetailsBean.spread_avatar.size();
                dataList.add(wrapper);

                wrapper = new DynamicBeanWrapper();
                wrapper.type = DetailRecyclerAdapter.TYPE_GRID;
                wrapper.typeDes = typeDesStr;
                wrapper.avatarList = mDynamicDetailsBean.spread_avatar;
                dataList.add(wrapper);
            }


            //评论
            if (mDynamicDetailsBean.list != null && !mDynamicDetailsBean.list.isEmpty()) {
                final String typeDesStr = getString(R.string.dynamic_pingl);
                wrapper = new DynamicBeanWrapper();
                wrapper.type = DetailRecyclerAdapter.TYPE_TEXT;
                wrapper.typeDes = typeDesStr;
                wrapper.titleStr = "" + typeDesStr + ":" + mDynamicDetailsBean.list.size();
                dataList.add(wrapper);

                wrapper = new DynamicBeanWrapper();
                wrapper.type = DetailRecyclerAdapter.TYPE_LIST;
                wrapper.typeDes = typeDesStr;
                wrapper.commentList = mDynamicDetailsBean.list;
                dataList.add(wrapper);
            }
        }
    }

    @Deprecated
    public void parseCommentData() {
        if (myCommentListBean != null && myCommentListBean.list != null && !myCommentListBean.list.isEmpty()) {
            final String typeDesStr = getString(R.string.dynamic_pingl);
            DynamicBeanWrapper wrapper = new DynamicBeanWrapper();
            wrapper.type = DetailRecyclerAdapter.TYPE_TEXT;
            wrapper.typeDes = typeDesStr;
            wrapper.titleStr = "" + typeDesStr + ":" + myCommentListBean.list.size();
            dataList.add(wrapper);

            wrapper = new DynamicBeanWrapper();
            wrapper.type = DetailRecyclerAdapter.TYPE_LIST;
            wrapper.typeDes = typeDesStr;
            wrapper.commentList = myCommentListBean.list;
            dataList.add(wrapper);
        }
    }

    /**
     * Clears first so rows are not duplicated on each refresh, notifies the adapter after
     * refilling, and runs initBmText last; that step dereferences mDynamicDetailsBean, which the
     * details callback assigns before calling here.
     */
    private void compoundData() {
        dataList.clear();
        parseDetailData();
        myAdapter.notifyDataSetChanged();
        initBmText();
    }

    /**
     * 打赏动态请求
     *
     * @param disnum 魔豆数量
     */
    private void requestOnlyRewardDynamic(int disnum) {
        // Any onSucceed result ends with a balance refresh, including failures; onError only shows
        // the error message.
        ProviderFactory.getYunMoFangServiceProvider().requestOnlyRewardDynamic(this, mFedId, disnum, new OnReceiveListener<ReleaseDynamicStatusBean>() {
            @Override
            public void onSucceed(ReleaseDynamicStatusBean releaseDynamicStatusBean) {
                // Flag 1 shows success and reloads the details so the reward avatars update, 4 and
                // 5 have their own messages, and null or any other flag shows the generic failure.
                if (releaseDynamicStatusBean != null && releaseDynamicStatusBean.flag == 1) {
                    ToastUtil.showToast(ActivityDetailActivity.this, "打赏成功");
                    requestDynamicDetailsData();
                } else if (releaseDynamicStatusBean != null && releaseDynamicStatusBean.flag == 4) {
                    ToastUtil.showToast(ActivityDetailActivity.this, "魔豆不足");
                } else if (releaseDynamicStatusBean != null && releaseDynamicStatusBean.flag == 5) {
                    ToastUtil.showToast(ActivityDetailActivity.this, "该动态已不存在");
                } else {
                    ToastUtil.showToast(ActivityDetailActivity.this, "打赏失败");
                }
                //刷新魔豆余额
                requestMagicBeanBalance();
            }

            @Override
            public void onError(ErrorEnum error) {
                ToastUtil.showToast(ActivityDetailActivity.this, error.message);
            }
        });
    }

    /**
     * 获取魔豆余额请求
     */
    private void requestMagicBeanBalance() {
        ProviderFactory.getYunMoFangServiceProvider().requestMagicBeanBalance(this, new OnReceiveListener<ReleaseDynamicStatusBean>() {
            @Override
            public void onSucceed(ReleaseDynamicStatusBean releaseDynamicStatusBean) {
                if (releaseDynamicStatusBean != null) {
                    // Stores num as the balance; a null response keeps the previous value and
                    // shows a message.
                    mMagicBeanBalance = releaseDynamicStatusBean.num;
                } else {
                    ToastUtil.showToast(ActivityDetailActivity.this, "魔豆余额获取失败");
                }
            }

            @Override
            public void onError(ErrorEnum error) {
                ToastUtil.showToast(ActivityDetailActivity.this, error.message);
            }
        });
    }

    /**
     * 动态详情请求
     */
    private void requestDynamicDetailsData() {
        // Progress shows here and hides in both callbacks. A null response keeps the previous bean
        // and rows unchanged.
        showLoadingProgress();
        ProviderFactory.getYunMoFangServiceProvider().requestDynamicDetails(this, mFedId, 0, LIMIT, new OnReceiveListener<DynamicDetailsBean>() {
            @Override
            public void onSucceed(DynamicDetailsBean dynamicDetailsBean) {
                if (dynamicDetailsBean != null) {
                    mDynamicDetailsBean = dynamicDetailsBean;
                    compoundData();
                }
                hideLoadingProgress();
            }

            @Override
            public void onError(ErrorEnum error) {
                hideLoadingProgress();
            }
        });
    }

    /**
     * 扩散动态
     *
     * @param type       扩散方式
     * @param descStr    扩散描述
     */
    private void requestDiffuseDynamic(int type, String descStr) {
        int fedid;
        // Type 4 posts send the id from feedinfo instead of this screen's fedid.
        if (mDynamicDetailsBean.type == 4) {
            fedid = mDynamicDetailsBean.feedinfo.fedid;
        } else {
            fedid = mFedId;
        }
        ProviderFactory.getYunMoFangServiceProvider().requestDiffuseDynamic(this, fedid, type, descStr, new OnReceiveListener<ReleaseDynamicStatusBean>() {
            @Override
            public void onSucceed(ReleaseDynamicStatusBean releaseDynamicStatusBean) {
                if (releaseDynamicStatusBean != null) {
                    // Flag 1 marks the feed for reload and refreshes the details; a null response
                    // shows no message at all.
                    if (releaseDynamicStatusBean.flag == 1) {
                        DynamicFragment.setNeedReloadData();
                        ToastUtil.showToast(ActivityDetailActivity.this, "扩散成功");
                        requestDynamicDetailsData();
                    } else if (releaseDynamicStatusBean.flag == 4) {
                        ToastUtil.showToast(ActivityDetailActivity.this, "已获取奖励");
                    } else if (releaseDynamicStatusBean.flag == 6) {
                        ToastUtil.showToast(ActivityDetailActivity.this, "内容不能包含敏感信息");
                    } else if (releaseDynamicStatusBean.flag == 5) {
                        ToastUtil.showToast(ActivityDetailActivity.this, "该动态已不存在");
                    } else {
                        ToastUtil.showToast(ActivityDetailActivity.this, "扩散失败");
                    }
                }
            }

            @Override
            public void onError(ErrorEnum error) {
                ToastUtil.showToast(ActivityDetailActivity.this, error.message);
            }
        });
    }

    /**
     * 获取动态评论列表
     */
    @Deprecated
    private void requestDynamicCommentList(int start, int limit) {
        // Fetches a comment page into myCommentListBean and rebuilds the rows; errors are ignored.
        ProviderFactory.getYunMoFangServiceProvider().requestDynamicCommentList(this, start, limit, mFedId, new OnReceiveListener<DynamicCommentListBean>() {
            @Override
            public void onSucceed(DynamicCommentListBean dynamicCommentListBean) {
                if (dynamicCommentListBean != null) {
                    myCommentListBean = dynamicCommentListBean;
                    compoundData();
                }
            }

            @Override
            public void onError(ErrorEnum error) {

            }
        });
    }

    /**
     * 动态评论请求
     */
    private void requestCommentDynamic(int supplyuid) {
        // Sends the field text as it is at call time, with the reply target. mCanSend is restored
        // first in both callbacks, so a failed post can be retried.
        ProviderFactory.getYunMoFangServiceProvider().requestReleaseDynamicComment(this, mFedId, supplyuid, mCommentEt.getText().toString(), new OnReceiveListener<ReleaseDynamicStatusBean>() {
            @Override
            public void onSucceed(ReleaseDynamicStatusBean releaseDynamicStatusBean) {
                mCanSend = true;
                if (releaseDynamicStatusBean == null) {
                    ToastUtil.showToast(ActivityDetailActivity.this, "评论失败");
                } else if (releaseDynamicStatusBean.flag == 1) {
                    ToastUtil.showToast(ActivityDetailActivity.this, "评论成功");
                    // A successful post closes the input row, clears the text, resets the reply
                    // target, hides the keyboard through the input row's window token, and reloads
                    // the details so the new comment appears.
                    mDynamicCommentLl.setVisibility(View.VISIBLE);
                    mInputRl.setVisibility(View.GONE);
                    mCommentEt.setText("");
                    mSupplyUid = 0;//评论完成，置为初始未评论的状态
                    mInputMethodManager.hideSoftInputFromWindow(mInputRl.getWindowToken(), 0);
                    requestDynamicDetailsData();
                } else if (releaseDynamicStatusBean.flag == 4) {
                    ToastUtil.showToast(ActivityDetailActivity.this, "该动态禁止评论");
                } else if (releaseDynamicStatusBean.flag == 5) {
                    ToastUtil.showToast(ActivityDetailActivity.this, "该动态不存在或者用户不存在");
                } else if (releaseDynamicStatusBean.flag == 6) {
                    ToastUtil.showToast(ActivityDetailActivity.this, "内容不能包含敏感信息");
                } else {
                    ToastUtil.showToast(ActivityDetailActivity.this, "评论失败");
                }
            }

            @Override
            public void onError(ErrorEnum error) {
                mCanSend = true;
                ToastUtil.showToast(ActivityDetailActivity.this, error.message);
            }
        });
    }

    private Dialog deleteDialog;

    @Override
    public void onItemLongClick(View view, Object... objs) {
        // The bottom dialog is built on the first long press and reused; the arguments passed in
        // are not read here.
        if (deleteDialog == null) {
            deleteDialog = new Dialog(this, R.style.FullHeightDialog);
            deleteDialog.setContentView(R.layout.dialog_delete_comment);
            final Window dialogWindow = deleteDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.BOTTOM);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            View delete = deleteDialog.findViewById(R.id.delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
            deleteDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
        }
        deleteDialog.show();
    }

    @Override
    public void onItemClick(View view, Object... objs) {
        // The row's tag must be a DynamicCommentBean, or the cast throws ClassCastException. After
        // the reply target is set, performClick reuses the comment button path, so the same
        // loaded-details gate applies.
        DynamicCommentBean dynamicCommentBean = (DynamicCommentBean) view.getTag();
        mSupplyUid = dynamicCommentBean.uid;
        commentBtn.performClick();
    }

    /**
     * 表情回调接口
     */
    private DynamicExpressionView.IDynamicExpressionListener mIDynamicExpressionListener = new DynamicExpressionView.IDynamicExpressionListener() {
        @Override
        public void deleteClick() {
            // Deletes backwards from the cursor, removing a whole bracketed code when the
            // character just before the cursor is "]".
            int iCursorStart = mCommentEt.getSelectionStart();
            Editable editable = mCommentEt.getText();
            String normalString = mCommentEt.getText().toString().substring(0, iCursorStart);
            int placeString = normalString.lastIndexOf("]");
            // Example: text "ab[x]" with the cursor at 5 finds "]" at 4 and "[" at 2, so delete(2,
            // 5) removes "[x]". With the cursor at 0 both sides equal -1, but no "[" is found and
            // the cursor is 0, so nothing is deleted.
            if (placeString == iCursorStart - 1) {
                int start = normalString.lastIndexOf("[");
                if (start != -1) {
                    editable.delete(start, iCursorStart);
                } else if (iCursorStart != 0) {
                    editable.delete(iCursorStart - 1, iCursorStart);
                }
            } else if (iCursorStart != 0) {
                editable.delete(iCursorStart - 1, iCursorStart);
            }
        }

        @Override
        public void expressionClick(String emoji) {
            // The new cursor position is computed before inserting: a cursor at 2 with a
            // 5-character code gives 7.
            int iCursorEnd = mCommentEt.getSelectionStart() + emoji.length();
            Editable editable = mCommentEt.getText();
            editable.insert(mCommentEt.getSelectionStart(), emoji);
            // The whole text is converted again, so earlier codes also render as images; setText
            // replaces the content and moves the cursor, which is why the selection is restored to
            // the computed position below.
            mCommentEt.setText(ExpressionsUtils.convertNormalStringToSpannableString(ActivityDetailActivity.this, mCommentEt.getText().toString(), true));
            Spannable spanText = mCommentEt.getText();
            if (spanText instanceof Spannable) {
                Selection.setSelection(spanText, iCursorEnd);
            }
        }

        @Override
        public void sendClick() {
            ToastUtil.showToast(ActivityDetailActivity.this, mCommentEt.getText().toString());
        }
    };
}
