/*
 * Shows a pull-to-refresh feed of dynamic posts, loaded ten at a time, with a header row that
 * shows the unread-message count, plus buttons for search, publishing, rewarding, commenting,
 * spreading and opening avatars. On creation it reads the saved category, builds the header and
 * listeners, and then requests the first page and the bean balance. Pull-down, visibility changes,
 * results from child screens and a successful spread all reload page one through
 * requestDynamicList. That method always refreshes the header data as well. mDynamicListBean holds
 * the current feed and is shared by paging, item clicks and the adapter. mMagicBeanBalance caches
 * the balance that the reward dialog displays.
 */
package com.valnetec.yunpian.app.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.MultimediaLoginActivity;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.dialog.RewardDialog;
import com.valnetec.yunpian.app.dynamic.adapter.DynamicMainAdapters;
import com.valnetec.yunpian.app.dynamic.http.bean.AppConfigAndUserDataBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicListBean;
import com.valnetec.yunpian.app.dynamic.http.bean.ReleaseDynamicStatusBean;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.dynamic.http.web.ErrorEnum;
import com.valnetec.yunpian.app.dynamic.http.web.OnReceiveListener;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.dynamic.utils.DynamicShareUtil;
import com.valnetec.yunpian.app.dynamic.utils.DynamicUtils;
import com.valnetec.yunpian.app.fragment.BaseFragment;
import com.valnetec.yunpian.app.information.YYNewSManager;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.share.IShareBtnClick;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.text.MessageFormat;

public class DynamicFragment extends BaseFragment implements IWeiboHandler.Response, IShareBtnClick {
    private static final String TAG = "_DynamicFragment";
    /**
     * Request codes passed to startActivityForResult; onActivityResult reloads the first page for
     * publish, activity, detail and settings results, and handles the MAKE_MX result separately.
     */
    public static final int RELEASE_ACTIVITY_REQUEST_CODE = 400; // 发起活动卡页面
    public static final int RELEASE_DYNAMIC_REQUEST_CODE = 4; // 动态卡发起页面
    public static final int DYNAMIC_DETAIL_REQUEST_CODE = 5; // 动态卡详情页面
    public static final int DYNAMIC_SET_REQUEST_CODE = 6; // 动态设置
    public static final int MAKE_MX_REQUEST_CODE = 7; // 制作MX

    /**
     * Category filter values sent with every list request; the chosen one is read per user from
     * preferences in onCreateView.
     */
    public static final int CATEGORY_ALL = 0;
    public static final int CATEGORY_DT = 1;
    public static final int CATEGORY_HD = 2;
    private int category = CATEGORY_ALL;


    /**
     * Page size used for every list request, both refresh and load-more.
     */
    private static final int LIMIT = 10; // 页群组数

    /**
     * Factory method that creates a new instance of this fragment.
     *
     * @return A new instance of fragment DynamicFragment.
     */
    public static DynamicFragment getInstance() {
        // Each call builds a fresh instance whose arguments hold one string under the key "TAB".
        DynamicFragment fragment = new DynamicFragment();
        Bundle args = new Bundle();
        args.putString("TAB", "tab_dynamic_exchage");
        fragment.setArguments(args);
        return fragment;
    }

    private PullToRefreshListView mPullToRefreshListView;
    private ListView listView;
    private View mDynamicListViewHead;
    private TextView headMsgTv;

    private View toolbar_layout;
    private ImageView popView;
    private TextView tvPopView;

    private int mUid;

    public AppConfigAndUserDataBean mAppConfigAndUserDataBean;

    private DynamicMainAdapters mDynamicListAdapter;
    private DynamicListBean mDynamicListBean;

    private RewardDialog rewardDialog;
    private DynamicBean rewardDynamicBean;
    private int mMagicBeanBalance;
    private View headerOperateLayout;
    private View operateLayout;
    private TextView publishDtTv;
    private TextView sponsorTv;
    private TextView headerPublishDtTv;
    private TextView headerSponsorTv;
    private int dip_5;
    /**
     * Time in milliseconds of the last click seen by mOnClickListener, accepted or not; it starts
     * at 0, so the first click always passes.
     */
    private long quickClick;
    private View searchView;
    private TextView makeMxTv;
    private TextView headerMakeMxTv;
    /**
     * Static, so it is shared by every instance of this fragment; it is set from outside through
     * setNeedReloadData and cleared by the next onResumeToUser, which then reloads page one.
     */
    private static boolean needReloadData = false;

    public static void setNeedReloadData() {
        DynamicFragment.needReloadData = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d("onCreateView");
        View mDynamicView = inflater.inflate(R.layout.fragment_dynamic, container, false);
        mPullToRefreshListView = (PullToRefreshListView) mDynamicView
                .findViewById(R.id.dynamic_pulltorefreshlistview);
        // The refresh listener must be attached before any request completes, because the
        // callbacks call onRefreshComplete on this view.
        mPullToRefreshListView.setOnRefreshListener(mOnRefreshListener2);
        listView = mPullToRefreshListView.getRefreshableView();

        mDynamicListViewHead = inflater.inflate(R.layout.dynamic_listview_news_head, null);
        searchView = mDynamicView.findViewById(R.id.dynamic_search);
        // 更多
        tvPopView = (TextView) mDynamicView.findViewById(R.id.tv_filter);
        toolbar_layout = mDynamicView.findViewById(R.id.toolbar_layout);
        // The header takes adapter position 0, so item positions handed to mOnItemClickListener
        // are offset by one from indexes into the feed list.
        listView.addHeaderView(mDynamicListViewHead);

        dip_5 = DisplayUtil.dip2px(getActivity(), 5);
        mUid = YunPianApplication.getApplication().getAccount().getUserId();

        // The key joins the user id with TAG, so user 42 reads "42_DynamicFragment"; if nothing is
        // saved the feed shows CATEGORY_ALL.
        category = YYNewSManager.getObscuredSf().getInt(mUid + TAG, CATEGORY_ALL);
        // initHead must run before the first request, because requestAppConfigAndUserData writes
        // to headMsgTv when it succeeds.
        initHead();
        initListener();
        // The first page is requested with start 0, which sends lastFeddid 0 and replaces any
        // previous feed.
        requestDynamicList(0, LIMIT);
        requestMagicBeanBalance();
        return mDynamicView;
    }


    private void initListener() {
        searchView.setOnClickListener(mOnClickListener);

        // Opens the publish screen for a result; a result other than cancel arrives as
        // RELEASE_DYNAMIC_REQUEST_CODE and reloads page one.
        tvPopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.DYN_PUBLIC);
                Intent intent = new Intent(getActivity(), ReleaseDynamicActivity.class);
                startActivityForResult(intent, RELEASE_DYNAMIC_REQUEST_CODE);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // canAnimationOperate is false while the first adapter item, the header, is at the
                // top, and true once the list scrolls past it.
                if (firstVisibleItem == 0) {
                    canAnimationOperate = false;
                } else {
                    canAnimationOperate = true;
                }
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The touch-down Y coordinate is kept in the y field; MOVE and UP do
                        // nothing here.
                        y = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:

                        break;
                    case MotionEvent.ACTION_UP:

                        break;
                }
                // Returning false leaves the event unconsumed, so the ListView still scrolls and
                // delivers clicks.
                return false;
            }
        });

    }

    private float y;

    /**
     * Both branches refresh the header, because requestDynamicList also calls
     * requestAppConfigAndUserData; the flag is cleared before the request, so a second resume does
     * not reload again.
     */
    private void onResumeToUser() {
        LogUtil.d("onResumeToUser");
        if (needReloadData) {
            needReloadData = false;
            requestDynamicList(0, LIMIT);
        } else {
            requestAppConfigAndUserData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //setUserVisibleHint()有可能在fragment的生命周期外被调用
        if (getView() != null && isVisibleToUser) {
            onResumeToUser();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeToUser();
    }

    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    private boolean canAnimationOperate;
    private boolean animationIsStart;

    private void initHead() {
        headMsgTv = (TextView) mDynamicListViewHead.findViewById(R.id.dynamic_head_msg_tv);
        headMsgTv.setOnClickListener(mOnClickListener);


        // Slides the view in from one full height above its own position (Y from -1.0 to 0
        // relative to itself) over 300 ms.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        showAnimation.setDuration(300);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // animationIsStart stays true from start to end of either animation, so callers
                // can tell that a slide is in progress.
                animationIsStart = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationIsStart = false;
            }
        });

        // The reverse of showAnimation: moves the view from its place to one full height above it
        // over 300 ms.
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        hideAnimation.setDuration(300);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationIsStart = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationIsStart = false;
            }
        });
    }


    @Override
    public void onResponse(BaseResponse baseResponse) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for every request code; all other result codes, not only
        // RESULT_OK, are handled.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case RELEASE_DYNAMIC_REQUEST_CODE:
                case RELEASE_ACTIVITY_REQUEST_CODE:
                    requestDynamicList(0, LIMIT);
                    break;
                case MAKE_MX_REQUEST_CODE:
                    // The URL has to contain "login&random=" after index 0. For example, with the
                    // marker at index 20, the tail starts at 20 + 13 = 33, and it is used only if
                    // it is exactly 8 characters, which then open MultimediaLoginActivity.
                    String url = data.getStringExtra("result_url");
                    if (!TextUtils.isEmpty(url)) {
                        int index = url.lastIndexOf("login&random=");
                        if (index > 0) {
                            String random = url.substring("login&random=".length() + index, url.length());
                            if (!TextUtils.isEmpty(random) && random.length() == 8) {
                                Intent newIntent = new Intent(getActivity(), MultimediaLoginActivity.class);
                                newIntent.putExtra("random_tag", random);
                                startActivity(newIntent);
                            }
                        }
                    }
                    break;
                case DYNAMIC_DETAIL_REQUEST_CODE:
                case DYNAMIC_SET_REQUEST_CODE:
                    requestDynamicList(0, LIMIT);
                    break;

                default:
                    break;
            }
        }
        // The superclass is called after local handling, whatever the request or result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * start 0 means a refresh with cursor 0. Otherwise the fedid of the last item in
     * mDynamicListBean.list is sent with the offset, so the list must be non-null and non-empty
     * before paging.
     */
    private void requestDynamicList(final int start, final int limit) {
        int lastFeddid = 0;
        if (start == 0) {
            lastFeddid = 0;
        } else {
            lastFeddid = mDynamicListBean.list.get(mDynamicListBean.list.size() - 1).fedid;
        }
        ProviderFactory.getYunMoFangServiceProvider().requestDynamicList(getActivity(), category, start, limit, 0, lastFeddid,
                new OnReceiveListener<DynamicListBean>() {
                    @Override
                    public void onSucceed(DynamicListBean dynamicListBean) {
                        if (dynamicListBean != null) {
                            if (start == 0) {
                                // Only a first-page response replaces mDynamicListBean. A later
                                // page is passed straight to the adapter's addData, and
                                // mDynamicListBean is not reassigned.
                                mDynamicListBean = dynamicListBean;
                                updateListView(true, dynamicListBean);
                                if (dynamicListBean.list == null || dynamicListBean.list.isEmpty()) {
                                    ToastUtil.showToast(getActivity(), getString(R.string.toast_dynamic_list_null));
                                }
                            } else {
                                updateListView(false, dynamicListBean);
                            }
                        }
                        if (dynamicListBean != null && dynamicListBean.list != null
                                && dynamicListBean.list.size() > 0) {
                            // Load-more is enabled only when the latest response had items. After
                            // an empty page only pull-down stays available, so paging stops at the
                            // end of the feed.
                            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        // Called on every success, including a null body, so the refresh indicator
                        // is always dismissed.
                        mPullToRefreshListView.onRefreshComplete();

                    }

                    @Override
                    public void onError(ErrorEnum errorEnum) {
                        mPullToRefreshListView.onRefreshComplete();
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        ToastUtil.showToast(getActivity(), errorEnum.message);
                        if (start == 0) {
                            // A failed first page shows this message in addition to the server
                            // error text; a failed load-more shows only the error text.
                            ToastUtil.showToast(getActivity(),
                                    getString(R.string.toast_dynamic_list_failed));
                        }
                    }
                });
        // Sent at once, alongside the list request and without waiting for it, so the unread
        // header is refreshed on every list load.
        requestAppConfigAndUserData();
    }


    /**
     * The adapter is created on the first call from mDynamicListBean.list, so mDynamicListBean
     * must already be set. That holds because the first call comes from a start-0 response.
     */
    private void updateListView(boolean isRefresh, DynamicListBean dynamicListBean) {
        if (mDynamicListAdapter == null) {
            mDynamicListAdapter = new DynamicMainAdapters(mDynamicListBean.list, getActivity());
            mDynamicListAdapter.setListener(mIDynamicListItemListener);
            // The item click listener is attached only once, together with the adapter.
            mPullToRefreshListView.setOnItemClickListener(mOnItemClickListener);
        }
        if (isRefresh) {
            mDynamicListAdapter.setData(mDynamicListBean.list);
            // The adapter is set again on every refresh, which resets the list and shows page one
            // from the top.
            mPullToRefreshListView.setAdapter(mDynamicListAdapter);
        } else {
            mDynamicListAdapter.addData(dynamicListBean.list);
        }
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long newClick = System.currentTimeMillis();
            // A click within 500 ms of the previous one is dropped but still moves quickClick
            // forward. Taps at 0, 400 and 800 ms let only the first through, because 400 − 0 and
            // 800 − 400 are both under 500.
            if (newClick - quickClick < 500) {
                quickClick = newClick;
                return;
            }
            quickClick = newClick;
            switch (v.getId()) {
                case R.id.dynamic_head_msg_tv: // 提示栏信息
                    startActivity(new Intent(getActivity(), MessageListActivity.class));
                    break;
                case R.id.dynamic_search:
                    UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.DYN_SEARCH);
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                    break;
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            requestDynamicList(0, LIMIT);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // With no feed loaded there is nothing to page from, so the indicator is closed
            // without a request.
            if (mDynamicListBean == null) {
                mPullToRefreshListView.onRefreshComplete();
            } else {
                // The offset is the current size of mDynamicListBean.list; requestDynamicList also
                // reads that list's last fedid as the cursor.
                requestDynamicList(mDynamicListBean.list.size(), LIMIT);
            }
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 点击item跳转到详情
            if (position != 0) {

                UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.DYN_DETAIL_IN);

                DynamicUtils.startActivityForResultToDetail(getActivity(),
                        mDynamicListBean.list.get(position - 1), DYNAMIC_DETAIL_REQUEST_CODE);
            }
        }
    };

    private DynamicMainAdapters.IDynamicListItemListener mIDynamicListItemListener = new DynamicMainAdapters.IDynamicListItemListener() {

        @Override
        public void onlyReward(final View view) {
            UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.DYN_REWARD);

            final DynamicBean dynamicBean = (DynamicBean) view.getTag();
            // The chosen post is stored in a field because the dialog is built once and reused.
            // Its click handler reads rewardDynamicBean when clicked, so it always rewards the
            // post tapped last.
            rewardDynamicBean = dynamicBean;
            if (rewardDialog == null) {
                rewardDialog = new RewardDialog(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击对话框按钮打赏
                        requestOnlyRewardDynamic(rewardDynamicBean.fedid, Integer.parseInt(String.valueOf(v.getTag())));
                    }
                });
            }
            rewardDialog.show();
            // The cached balance is pushed after show, so the dialog displays the value from the
            // most recent balance request.
            rewardDialog.setmMagicBeanBalance(mMagicBeanBalance);
        }

        @Override
        public void comment(View view) {
            // 点击评论，跳转到详情
            DynamicBean dynamicBean = (DynamicBean) view.getTag();
            // A fed_iscomment value of 2 blocks commenting with a toast; any other value opens the
            // detail screen for a result.
            if (dynamicBean.fed_iscomment == 2) {
                ToastUtil.showToast(getActivity(), "该条动态不可评论");
            } else {

                UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.DYN_COMMENT);

                DynamicUtils.startActivityForResultToDetail(getActivity(), dynamicBean, DYNAMIC_DETAIL_REQUEST_CODE);
            }
        }

        @Override
        public void diffusion(View view) {
            UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.DYN_SPREAD);

            DynamicBean dynamicBean = (DynamicBean) view.getTag();
            // The fragment is passed as the IShareBtnClick, so share dialog buttons come back to
            // onShareBtnClick.
            DynamicShareUtil.shareByType(dynamicBean, getActivity(), DynamicFragment.this);
        }

        @Override
        public void clickAvatar(View view) {
            DynamicBean dynamicBean = (DynamicBean) view.getTag();
            // The post's uid is compared with the id from the provider center, not with mUid. A
            // match opens the user's own posts; anything else opens that user's card detail.
            if (dynamicBean.uid == ProviderFactory.getYunMoFangProviderCenter().getUid(getActivity())) {
                startActivity(new Intent(getActivity(), MyDynamicActivity.class));
            } else {

                UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.DYN_FRIEND_AVATAR);

                Intent intent = new Intent(getActivity(), CardDetailActivity.class);
                intent.putExtra("user_id", dynamicBean.uid);
                startActivity(intent);
            }
        }

    };

    private void requestAppConfigAndUserData() {
        ProviderFactory.getYunMoFangServiceProvider().requestAppConfigAndUserData(getActivity(), new OnReceiveListener<AppConfigAndUserDataBean>() {
            @Override
            public void onSucceed(AppConfigAndUserDataBean appConfigAndUserDataBean) {

                mAppConfigAndUserDataBean = appConfigAndUserDataBean;
                // The header shows only when unread equals 1. MessageFormat puts total into the
                // string resource's placeholder; a null response or any other unread value hides
                // it.
                if (appConfigAndUserDataBean != null && appConfigAndUserDataBean.unread == 1) {
                    headMsgTv.setText(MessageFormat.format(getString(R.string.dynamic_has_msg), appConfigAndUserDataBean.total));
                    headMsgTv.setVisibility(View.VISIBLE);
                } else {
                    headMsgTv.setVisibility(View.GONE);
                }
            }

            // A failed request leaves the header as it was.
            @Override
            public void onError(ErrorEnum errorEnum) {
            }
        });
    }

    @Override
    public boolean onBackPress() {
        // Returns true unconditionally.
        return true;
    }

    @Override
    public void onShareBtnClick(View v, Object... obj) {
        switch (v.getId()) {
            case R.id.share_yunmofang_tv:
                // obj[0] is passed unchanged to the share dialog, together with this fragment and
                // 0.
                DynamicShareUtil.showShareYunMoFangDialog(obj[0], getActivity(), DynamicFragment.this, 0);
                break;
            case R.id.dialog_share_button2:
                // For this button obj[0] is sent as the phone string and obj[1] must parse as the
                // post's fedid; the spread type is always 1.
                requestDiffuseDynamic(1, "" + obj[0], Integer.parseInt("" + obj[1]));
                break;
        }
    }

    private void requestMagicBeanBalance() {
        ProviderFactory.getYunMoFangServiceProvider().requestMagicBeanBalance(getActivity(), new OnReceiveListener<ReleaseDynamicStatusBean>() {
            @Override
            public void onSucceed(ReleaseDynamicStatusBean releaseDynamicStatusBean) {
                if (releaseDynamicStatusBean != null) {
                    // The balance is only cached here and is read when the reward dialog opens. It
                    // is fetched in onCreateView and again after each reward reply.
                    mMagicBeanBalance = releaseDynamicStatusBean.num;
                } else {
                    ToastUtil.showToast(getActivity(), "魔豆余额获取失败");
                }
            }

            @Override
            public void onError(ErrorEnum errorEnum) {
                ToastUtil.showToast(getActivity(), errorEnum.message);
            }
        });
    }

    private void requestOnlyRewardDynamic(final int fedid, int num) {
        ProviderFactory.getYunMoFangServiceProvider().requestOnlyRewardDynamic(getActivity(), fedid, num, new OnReceiveListener<ReleaseDynamicStatusBean>() {
            @Override
            public void onSucceed(ReleaseDynamicStatusBean releaseDynamicStatusBean) {
                // flag 1 means success and 5 means the post no longer exists; a null body or any
                // other flag shows a generic failure.
                if (releaseDynamicStatusBean != null && releaseDynamicStatusBean.flag == 1) {
                    ToastUtil.showToast(getActivity(), "打赏成功");
                } else if (releaseDynamicStatusBean != null && releaseDynamicStatusBean.flag == 5) {
                    ToastUtil.showToast(getActivity(), "该动态已不存在");
                } else {
                    ToastUtil.showToast(getActivity(), "打赏失败");
                }
                // The balance is fetched again after every reward reply, success or not, so the
                // next dialog shows the current amount. It is not fetched after a network error.
                requestMagicBeanBalance();

            }

            @Override
            public void onError(ErrorEnum errorEnum) {
                ToastUtil.showToast(getActivity(), errorEnum.message);
            }
        });
    }

    private void requestDiffuseDynamic(int type, String cellephone, final int fedid) {
        ProviderFactory.getYunMoFangServiceProvider().requestDiffuseDynamic(getActivity(), fedid, type, cellephone, new OnReceiveListener<ReleaseDynamicStatusBean>() {
            @Override
            public void onSucceed(ReleaseDynamicStatusBean releaseDynamicStatusBean) {
                // A null body shows nothing. Only flag 1 reloads page one; flags 4, 5 and 6 and
                // all other values show their own message without reloading.
                if (releaseDynamicStatusBean != null) {
                    if (releaseDynamicStatusBean.flag == 1) {
                        ToastUtil.showToast(getActivity(), "扩散成功");
                        requestDynamicList(0, LIMIT);
                    } else if (releaseDynamicStatusBean.flag == 4) {
                        ToastUtil.showToast(getActivity(), "已获取奖励");
                    } else if (releaseDynamicStatusBean.flag == 6) {
                        ToastUtil.showToast(getActivity(), "内容不能包含敏感信息");
                    } else if (releaseDynamicStatusBean.flag == 5) {
                        ToastUtil.showToast(getActivity(), "该动态已不存在");
                    } else {
                        ToastUtil.showToast(getActivity(), "扩散失败");
                    }
                }
            }

            @Override
            public void onError(ErrorEnum errorEnum) {
                ToastUtil.showToast(getActivity(), errorEnum.message);
            }
        });
    }

}
