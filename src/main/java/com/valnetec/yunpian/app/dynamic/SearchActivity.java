/*
 * Lets the user search posts by keyword and act on the results. Each text change, or a tap on the
 * search icon, sends a search from offset 0 through the service provider. That reply replaces
 * mDynamicListBean and resets the adapter. Pulling up at the list end requests the next page of up
 * to LIMIT items and appends it. Item taps and the adapter's button callbacks open the detail,
 * profile, share or reward flows, and a non-cancelled return from the detail screen reloads the
 * first page. The magic-bean balance is fetched at creation and after each reward reply, and the
 * reward dialog shows it.
 */
package com.valnetec.yunpian.app.dynamic;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.dynamic.adapter.DynamicMainAdapters;
import com.valnetec.yunpian.app.dynamic.adapter.DynamicSearchAdapters;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicListBean;
import com.valnetec.yunpian.app.dynamic.http.bean.ReleaseDynamicStatusBean;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.dynamic.http.utils.DeviceUtil;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.dynamic.http.web.ErrorEnum;
import com.valnetec.yunpian.app.dynamic.http.web.OnReceiveListener;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.dynamic.utils.ByteUtils;
import com.valnetec.yunpian.app.dynamic.utils.DynamicShareUtil;
import com.valnetec.yunpian.app.dynamic.utils.DynamicUtils;
import com.valnetec.yunpian.app.share.IShareBtnClick;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

public class SearchActivity extends com.valnetec.yunpian.app.common.BaseActivity implements IWeiboHandler.Response, IShareBtnClick, View.OnClickListener {

    /**
     * Created and registered in init; onNewIntent uses it to turn a returning Weibo share intent
     * into an onResponse call.
     */
    private IWeiboShareAPI mWeiboShareAPI;
    protected TextView cancelTv;
    protected ImageView searchIv;

    private PullToRefreshListView mPullToRefreshListView;
    private static final int LIMIT = 10;
    /**
     * Last balance the server reported; it stays 0 until the first requestMagicBeanBalance reply
     * arrives, so an early reward dialog shows 0.
     */
    private int mMagicBeanBalance;
    /**
     * Holds the first page of the current search; only replies for start 0 replace it, and item
     * clicks index into its list.
     */
    private DynamicListBean mDynamicListBean;
    private DynamicMainAdapters mDynamicListAdapter;
    /**
     * Also checked in onActivityResult.
     */
    private static final int DYNAMIC_DETAIL_REQUEST_CODE = 5;
    private EditText mDynamicSearchTextEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_search);

        ToolBarUtil.addSwipeBack(this);
        init();
        requestMagicBeanBalance();
    }

    /**
     * 初始化
     */
    private void init() {
        // The share API must exist before any share starts, because onNewIntent calls
        // handleWeiboResponse on it without a null check.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();

        cancelTv = (TextView) findViewById(R.id.tv_cancel);
        searchIv = (ImageView) findViewById(R.id.iv_search);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.dynamic_pulltorefreshlistview);
        /** 动态setting */
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullToRefreshListView.setOnRefreshListener(mOnRefreshListener2);
        mDynamicSearchTextEt = (EditText) findViewById(R.id.et_search);
        // Searches on every keystroke: each change fires a start-0 request with the full current
        // text, so typing "abc" sends three requests.
        mDynamicSearchTextEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field from the cancel button also lands here, so that issues a
                // search with empty text.
                requestDynamicList(0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cancelTv.setOnClickListener(this);
        searchIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                String searchKey = mDynamicSearchTextEt.getText().toString().trim();
                if (!TextUtils.isEmpty(searchKey)) {
                    mDynamicSearchTextEt.setText("");
                } else {
                    finish();
                }
                break;
            case R.id.iv_search:
                requestDynamicList(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo client returns to this activity with a new intent, and handleWeiboResponse
        // reports the outcome through onResponse below.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * 搜索动态列表
     *
     * @param start
     */
    private void requestDynamicList(final int start) {
        ProviderFactory.getYunMoFangServiceProvider().requestSearchDynamic(this, start, LIMIT, mDynamicSearchTextEt.getText().toString(), new OnReceiveListener<DynamicListBean>() {
            @Override
            public void onSucceed(DynamicListBean dynamicListBean) {
                mPullToRefreshListView.onRefreshComplete();
                // A start-0 reply is stored before updateListView runs, because the adapter is
                // built from mDynamicListBean.list rather than from the parameter.
                if (start == 0) {
                    mDynamicListBean = dynamicListBean;
                    updateListView(true, dynamicListBean);
                } else {
                    updateListView(false, dynamicListBean);
                }
            }

            @Override
            public void onError(ErrorEnum errorEnum) {
                mPullToRefreshListView.onRefreshComplete();
                ToastUtil.showToast(SearchActivity.this, errorEnum.message);
            }
        });
    }

    /**
     * setData
     *
     * @param isRefresh
     * @param dynamicListBean
     */
    private void updateListView(boolean isRefresh, DynamicListBean dynamicListBean) {
        if (mDynamicListAdapter == null) {
            mDynamicListAdapter = new DynamicSearchAdapters(mDynamicListBean.list, this);
            mDynamicListAdapter.setListener(mIDynamicListItemListener);
            mPullToRefreshListView.setOnItemClickListener(mOnItemClickListener);
        }

        if (isRefresh) {
            mDynamicListAdapter.setData(mDynamicListBean.list);
            mPullToRefreshListView.setAdapter(mDynamicListAdapter);
        } else {
            mDynamicListAdapter.addData(dynamicListBean.list);
        }
    }

    /**
     * 动态列表项点击监听
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Opens the detail screen for the tapped row with DYNAMIC_DETAIL_REQUEST_CODE so
            // onActivityResult can reload the list afterwards.
            DynamicUtils.startActivityForResultToDetail(SearchActivity.this, mDynamicListBean.list.get(position), DYNAMIC_DETAIL_REQUEST_CODE);
        }
    };

    /**
     * 上拉+下拉 刷新
     */
    private PullToRefreshBase.OnRefreshListener2 mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Before any search has succeeded there is nothing to page from, so the spinner is
            // stopped without a request.
            if (mDynamicListBean == null) {
                mPullToRefreshListView.onRefreshComplete();
            } else {
                // The offset equals the size of the stored list. For example, with 10 items loaded
                // the next request asks for items from offset 10.
                requestDynamicList(mDynamicListBean.list.size());
            }
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        }
    };

    /*
     * 动态列表按钮回调
     */
    private DynamicMainAdapters.IDynamicListItemListener mIDynamicListItemListener = new DynamicMainAdapters.IDynamicListItemListener() {

        @Override
        public void clickAvatar(View view) {
            DynamicBean dynamicBean = (DynamicBean) view.getTag();
            // Compares the row's uid with the signed-in user's uid: a match opens the user's own
            // post page, otherwise the friend page is opened with the uid in the "uid" extra.
            if (dynamicBean.uid == ProviderFactory.getYunMoFangProviderCenter().getUid(SearchActivity.this)) {// 是自己的
                startActivity(new Intent(SearchActivity.this, MyDynamicActivity.class));
            } else {
                Intent intent = new Intent(SearchActivity.this, FriendDynamicActivity.class);
                intent.putExtra("uid", dynamicBean.uid);
                startActivity(intent);
            }
        }

        @Override
        public void diffusion(View view) {
            DynamicBean dynamicBean = (DynamicBean) view.getTag();
            DynamicShareUtil.shareByType(dynamicBean, SearchActivity.this, SearchActivity.this);
        }

        @Override
        public void comment(View view) {
            DynamicBean dynamicBean = (DynamicBean) view.getTag();
            // A fed_iscomment value of 2 marks a post that takes no comments; any other value goes
            // to the detail screen, where commenting happens.
            if (dynamicBean.fed_iscomment == 2) {
                ToastUtil.showToast(SearchActivity.this, "该条动态不可评论");
            } else {
                DynamicUtils.startActivityForResultToDetail(SearchActivity.this, dynamicBean, DYNAMIC_DETAIL_REQUEST_CODE);
            }
        }

        @Override
        public void onlyReward(View view) {
            final DynamicBean dynamicBean = (DynamicBean) view.getTag();
            // The dialog is shown before its window is changed, and the content view is set after
            // show.
            final AlertDialog dialog = new AlertDialog.Builder(SearchActivity.this).create();
            dialog.setCanceledOnTouchOutside(true); // 点击Dialog外部时关闭
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams param = window.getAttributes();
            // Shifts the dialog 100 pixels up from its default centred position.
            param.y = -100;
            // Width is the screen width divided by 1.1; for a 1080-pixel-wide screen that is 981
            // pixels after truncation.
            param.width = (int) (DeviceUtil.getScreenSize(SearchActivity.this)[0] / 1.1);
            window.setAttributes(param);
            window.setContentView(R.layout.dynamic_magicbean_award);
            // Clearing these window flags lets the amount field take focus and bring up the
            // keyboard inside the dialog.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); // 不加此句代码无法显示输入法
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            final EditText magicBeanEt = (EditText) window.findViewById(R.id.magicbean_award_et);
            TextView magicBeanNumTv = (TextView) window.findViewById(R.id.dialog_message);
            magicBeanNumTv.setText("当前魔豆剩余总数：" + mMagicBeanBalance + "个");
            window.findViewById(R.id.dialog_button1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            window.findViewById(R.id.dialog_button2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks the entered amount in order. Empty text is rejected first. Text that
                    // ByteUtils.isNumeric rejects gets the special-character message. Numeric text
                    // is parsed, 0 is refused, and any positive value sends the reward and closes
                    // the dialog.
                    if (TextUtils.isEmpty(magicBeanEt.getText().toString())) {
                        ToastUtil.showToast(SearchActivity.this, "请输入魔豆数");
                    } else if (ByteUtils.isNumeric(magicBeanEt.getText().toString())) {
                        try {
                            if (Integer.parseInt(magicBeanEt.getText().toString()) > 0) {
                                requestOnlyRewardDynamic(dynamicBean.fedid, Integer.parseInt(magicBeanEt.getText().toString()));
                                dialog.dismiss();
                            } else {
                                ToastUtil.showToast(SearchActivity.this, "魔豆数不能为0");
                            }
                        } catch (NumberFormatException e) {
                            ToastUtil.showToast(SearchActivity.this, "魔豆数过大");
                        }
                    } else {
                        ToastUtil.showToast(SearchActivity.this, "数字中不能包含特殊字符");
                    }
                }
            });
        }
    };

    /**
     * 打赏动态 只打赏不评论
     *
     * @param fedid
     * @param num
     */
    private void requestOnlyRewardDynamic(int fedid, int num) {
        ProviderFactory.getYunMoFangServiceProvider().requestOnlyRewardDynamic(this, fedid, num, new OnReceiveListener<ReleaseDynamicStatusBean>() {
            @Override
            public void onSucceed(ReleaseDynamicStatusBean releaseDynamicStatusBean) {
                if (releaseDynamicStatusBean != null) {
                    if (releaseDynamicStatusBean.flag == 1) {
                        ToastUtil.showToast(SearchActivity.this, "打赏成功");
                    } else if (releaseDynamicStatusBean.flag == 5) {
                        ToastUtil.showToast(SearchActivity.this, "该动态已不存在");
                    } else {
                        ToastUtil.showToast(SearchActivity.this, "打赏失败Flag=" + releaseDynamicStatusBean.flag);
                    }
                }

                // Refreshes the balance after every successful reply, including ones whose flag
                // reports failure, so the next dialog shows the current total.
                requestMagicBeanBalance();
            }

            @Override
            public void onError(ErrorEnum errorEnum) {
                ToastUtil.showToast(SearchActivity.this, errorEnum.message);
            }
        });
    }

    /**
     * 获得魔豆余额
     */
    private void requestMagicBeanBalance() {
        ProviderFactory.getYunMoFangServiceProvider().requestMagicBeanBalance(this, new OnReceiveListener<ReleaseDynamicStatusBean>() {
            @Override
            public void onSucceed(ReleaseDynamicStatusBean releaseDynamicStatusBean) {
                if (releaseDynamicStatusBean != null) {
                    mMagicBeanBalance = releaseDynamicStatusBean.num;
                } else {
                    ToastUtil.showToast(SearchActivity.this, "魔豆余额获取失败");
                }
            }

            @Override
            public void onError(ErrorEnum errorEnum) {
                ToastUtil.showToast(SearchActivity.this, errorEnum.message);
            }
        });
    }

    /**
     * 发现-动态-扩散
     *
     * @param idiffuse
     * @param txt
     * @param fedid
     */
    private void requestDiffuseDynamic(int idiffuse, String txt, int fedid) {
        ProviderFactory.getYunMoFangServiceProvider().requestDiffuseDynamic(this, fedid, idiffuse, txt, new OnReceiveListener<ReleaseDynamicStatusBean>() {
            @Override
            public void onSucceed(ReleaseDynamicStatusBean releaseDynamicStatusBean) {
                if (releaseDynamicStatusBean != null) {
                    if (releaseDynamicStatusBean.flag == 1) {
                        ToastUtil.showToast(SearchActivity.this, "扩散成功");
                    } else if (releaseDynamicStatusBean.flag == 4) {
                        ToastUtil.showToast(SearchActivity.this, "已获取奖励");
                    } else if (releaseDynamicStatusBean.flag == 6) {
                        ToastUtil.showToast(SearchActivity.this, "内容不能包含敏感信息");
                    } else if (releaseDynamicStatusBean.flag == 5) {
                        ToastUtil.showToast(SearchActivity.this, "该动态已不存在");
                    } else {
                        ToastUtil.showToast(SearchActivity.this, "扩散失败Flag=" + releaseDynamicStatusBean.flag);
                    }
                }
            }

            @Override
            public void onError(ErrorEnum errorEnum) {
                ToastUtil.showToast(SearchActivity.this, errorEnum.message);
            }
        });
    }

    /**
     * 回复动态后返回刷新动态列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only non-cancelled returns from the detail screen count. These mark DynamicFragment for
        // reload and fetch this search's first page again so edits from the detail screen show up.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == DYNAMIC_DETAIL_REQUEST_CODE) { // 从动态详细页返回刷新动态列表时
                DynamicFragment.setNeedReloadData();
                requestDynamicList(0);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 微博回调
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                ToastUtil.showToast(this, "分享成功");
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                ToastUtil.showToast(this, "分享取消");
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                ToastUtil.showToast(this, "分享失败");
                break;
        }
    }

    /**
     * 分享按钮回调
     */
    @Override
    public void onShareBtnClick(View view, Object... objects) {
        switch (view.getId()) {
            case R.id.share_yunmofang_tv:
                DynamicShareUtil.showShareYunMoFangDialog(objects[0], this, this, 0);
                break;
            case R.id.dialog_share_button2:
                requestDiffuseDynamic(1, objects[0] + "", Integer.parseInt(objects[1] + ""));
                break;
            default:
                break;
        }
    }
}
