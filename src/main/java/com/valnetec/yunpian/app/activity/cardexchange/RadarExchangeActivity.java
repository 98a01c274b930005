/*
 * Runs a location-based search for nearby users. Once online, it binds the RptLocation service,
 * whose OnRadarListener callback stores the latest coordinates, and starts a background loop that
 * posts each radar_result response to EventBus under TAG. searchSameAreaUserSuccess merges the new
 * users into mRadarShowEntities, and showRsltView fills up to eight avatar slots and a found
 * count. Each pass of the loop also sends START_NEXT_SEARCH to the handler, which ends the search
 * after 26 passes with no new user; losing connectivity ends it through NET_STATE_CLOSED.
 * stopRadar tears down the binding, loop, animation and receiver, and can run more than once.
 */
package com.valnetec.yunpian.app.activity.cardexchange;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.account.AccountManager;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.database.User;
import com.valnetec.yunpian.app.entity.RadarShowEntity;
import com.valnetec.yunpian.app.map.RptLocation;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.RequestBuilder;
import com.valnetec.yunpian.app.network2.RequestInterface;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.valnetec.yunpian.app.view.RoundImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import retrofit2.Call;

/**
 * 雷达搜索附近的商友
 */
public class RadarExchangeActivity extends BaseActivity {
    private static final String TAG = "RadarExchangeActivity";

    private ImageView mIvRadar;                         //雷达图片
    private TextView tvSearchingPrompt;                 //提示界面上方有加入雷达等字样
    private TextView tvSearchedInfo;                    //显示扫描到的用户数量
    private TextView tvScanResult;                      //显示已扫描到的用户信息
    private RptLocation msgService;                     //位置服务
    private User mUser;
    private static final int TYPE_ROUND = 1;            //显示的类型：圆形、圆角矩形、普通矩形
    private ImageView ivReturn;
    private ImageView ivMySelfUserPhoto;

    private static final int NET_STATE_CLOSED = 15;
    private static final int START_NEXT_SEARCH = 20;
    /**
     * Fixed slots filled by initScanedUserPhotoArray; the length of 8 caps how many avatars
     * showRsltView can display, however many users are found.
     */
    private final RoundImageView ivScanedUserPhotos[] = new RoundImageView[8];       //父窗口可以显示的商友头像
    /**
     * Grows across polls and is never cleared here; the same list object is handed to
     * RadarExchangeDetailActivity when the result text is tapped.
     */
    private List<RadarShowEntity> mRadarShowEntities = new ArrayList<>();   //扫描到的商友信息
    NetworkInfo netInfo;
    ConnectivityManager manager;
    private BroadcastReceiver receiver;

    /**
     * Loop passes since the last batch of new users; the handler stops the radar once this exceeds
     * 25, and searchSameAreaUserSuccess resets it to 0.
     */
    private int mCount = 0;
    /**
     * Replaced by a millisecond timestamp in init and sent unchanged as scan_id with every request
     * of this screen. It only keeps "init" when the device is offline, and then no request is
     * made.
     */
    private String mScanId = "init";
    /**
     * Number of avatar slots already filled, which is also the index of the next free slot.
     */
    private int currentPhotoShowCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_exchange_new);
        ToolBarUtil.setToolBar(this);
        init();
        initScanedUserPhotoArray();
        EventBus.getDefault().register(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init() {
        // When offline, init returns before views, service, receiver or thread are set up, so a
        // later stopRadar finds mServiceBound false and mIvRadar null.
        if (!CommonUtil.isOnline()) {
            showOpenNetDialog();
            return;
        }
        mScanId = Long.toString(new Date().getTime());

        ivReturn = (ImageView) findViewById(R.id.ivReturn);
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ivMySelfUserPhoto = (ImageView) findViewById(R.id.ivMySelfUserPhoto);
        tvSearchingPrompt = (TextView) findViewById(R.id.tvSearchingPrompt);
        tvSearchedInfo = (TextView) findViewById(R.id.tvSearchedInfo);
        tvScanResult = (TextView) findViewById(R.id.tvScanResult);
        tvScanResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到信息详情页
                Intent intent = new Intent(RadarExchangeActivity.this, RadarExchangeDetailActivity.class);
                //详情页从这个list中获取陌生人信息
                RadarExchangeDetailActivity.mRadarShowEntities = mRadarShowEntities;
                startActivity(intent);
                // This screen is closed after the detail page opens, which runs stopRadar and ends
                // the search thread.
                finish();
            }
        });

        mUser = YunPianApplication.getApplication().getAccount().getCurrentUser(this);
        if (mUser != null) {
            String head_img_url = mUser.getAvatar();
            // An avatar URL that is null or shorter than 5 characters counts as missing, and a
            // 100x100 bitmap drawn from the user's name is shown instead.
            if (head_img_url != null && head_img_url.length() >= 5) {
                CommonUtil.loadImage(ivMySelfUserPhoto, head_img_url, CommonUtil.generateTempAvatarName());
            }else {
                Bitmap bitmap = CommonUtil.convertText2Bitmap(100, 100, CommonUtil.COLOR_HEAD_BACKGROUND, mUser.getName());
                ivMySelfUserPhoto.setImageBitmap(bitmap);
            }
        } else {
            // With no current user, init returns before the animation, service binding and search
            // thread, so the radar never starts.
            return;
        }

        mIvRadar = (ImageView) findViewById(R.id.ivRadar);
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.animation_radar_search);
        mIvRadar.setAnimation(operatingAnim);

        //开启定位服务
        Intent intent = new Intent(this, RptLocation.class);
        // The factor is 3 on a mobile connection and 1 otherwise (see getTimerLenCoff).
        intent.putExtra("coff", getTimerLenCoff());
        // Recorded so stopRadar unbinds only once, even when it runs again from onDestroy.
        mServiceBound = bindService(intent, conn, Context.BIND_AUTO_CREATE);
        registReceiver();
        // The thread starts right away, but it only sends requests after the bound service has
        // reported a location through conn.
        searchSameAreaUser();
    }

    /**
     * 注册网络状态广播接收者
     */
    private void registReceiver() {
        // Fires on each connectivity change and reacts only when there is no active network or it
        // is unavailable, handing off to the handler's NET_STATE_CLOSED case.
        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                netInfo = manager.getActiveNetworkInfo();
                if (netInfo == null || !netInfo.isAvailable()) {
                    handler.sendEmptyMessage(NET_STATE_CLOSED);
                }
            }
        };
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, filter);
    }

    @Subscriber(tag = TAG)
    private void searchSameAreaUserSuccess(ResponseBean.RadarResult resultBean) {
        LogUtil.d("searchSameAreaUserSuccess entered"
                + (resultBean.discover_items == null ? 0 : resultBean.discover_items.size())
                + " result_code" + resultBean.result_code);
        // Rejected responses leave mCount untouched, so they still count toward the 26-pass stop
        // limit.
        if (!AccountManager.checkToken(resultBean)
                || resultBean.result_code != 0
                || resultBean.discover_items == null
                || resultBean.discover_items.isEmpty()) {
            return;
        }
        //过滤掉以前添加过的，避免第二次添加的时候，第一次出现的商友信息会再出现一次
        List<RadarShowEntity> tempEntities = new ArrayList<RadarShowEntity>();
            for (ResponseBean.DiscoverItem discoverItem : resultBean.discover_items) {
                int i;
                // Linear search by user id; a match breaks out with i < size, which the check
                // below uses to skip that item.
                for (i = 0; i < mRadarShowEntities.size(); i++) {
                    RadarShowEntity showEntity = mRadarShowEntities.get(i);
                    if (showEntity.getUserId() == discoverItem.user_info.getUid()) {
                        LogUtil.d("searchSameAreaUserSuccess break");
                        break;
                    }
                }
                if (i < mRadarShowEntities.size()) {
                    LogUtil.d("searchSameAreaUserSuccess continue");
                    continue;//如果找到，则循环非配的下一个
                }
                //将搜索到的信息转换成要显示的对象
                RadarShowEntity showEntity = new RadarShowEntity();
                showEntity.setState(1);
                String userName = discoverItem.user_info.getName();
                // A null name is stored as an empty string.
                if (userName == null) {
                    userName = "";
                }
                showEntity.setCategory(discoverItem.category);
                showEntity.setName(userName);
                showEntity.setCompanyName(discoverItem.user_info.getCompany());
                showEntity.setPosition(discoverItem.user_info.getPosition());
                showEntity.setHeadImgUrl(discoverItem.user_info.getAvatar());
                showEntity.setUserId(discoverItem.user_info.getUid());
                tempEntities.add(showEntity);
            }
        LogUtil.d("searchSameAreaUserSuccess tempEntities.size=" + tempEntities.size());
        // Only a batch with at least one new user resets the stop countdown and hides the
        // searching prompt.
        if (tempEntities.size() > 0) {
            mRadarShowEntities.addAll(tempEntities);

            Log.d(TAG, "search_user_succ");
            mCount = 0;
            //在搜索中的字样要隐藏，开始显示搜索到的详细信息
            tvSearchingPrompt.setVisibility(View.GONE);
            showRsltView();
        }
    }

    private double m_latitude = 0;
    private double m_longitude = 0;
    private boolean mIsLocated = false;
    private volatile boolean mThreadOverFlag = false;
    private List<String> mNameArray = new ArrayList<String>();

    private void searchSameAreaUser() {
        // Polls until stopRadar sets mThreadOverFlag: every 500 ms while no location has arrived,
        // every 2000 ms plus request time once located.
        new Thread(new Runnable() {
            private int period = 2000;

            @Override
            public void run() {
                while (!mThreadOverFlag) {
                    // Before the first location there is no request, yet START_NEXT_SEARCH is
                    // still sent, so about 26 passes of 500 ms (roughly 13 s) without a location
                    // stop the radar.
                    if (!mIsLocated) {
                        Log.d(TAG, "searchSameAreaUser not located");
                        period = 500;
                    } else {
                        HashMap<String, Object> param = new HashMap<String, Object>();
                        param.put("latitude", Double.toString(m_latitude));
                        param.put("longitude", Double.toString(m_longitude));
                        param.put("scan_id", mScanId);
                        RequestInterface.ExchangeInterface api = RequestBuilder.getInstance().build(RequestInterface.ExchangeInterface.class);

                        try {
                            Call<ResponseBean.RadarResult> call = api.get_radar_result(RequestBuilder.getInstance().buildBody(param));
                            // A blocking call on this worker thread. Any exception is printed and
                            // the loop goes on with the 2000 ms period.
                            ResponseBean.RadarResult resultBean = call.execute().body();
                            EventBus.getDefault().post(resultBean, TAG);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        period = 2000;
                    }
                    //启动下次搜索
                    handler.sendEmptyMessage(START_NEXT_SEARCH);
                    try {
                        Thread.sleep(period);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showRsltView() {
        if (mRadarShowEntities != null && !mRadarShowEntities.isEmpty()) {
            if (!isFinishing()) {
                String comitString;
                // &nbsp; keeps the spaces around the number once passed through Html.fromHtml.
                comitString = "已找到&nbsp;" + mRadarShowEntities.size() + "&nbsp;个商友";

                tvSearchedInfo.setText(Html.fromHtml(comitString));
                tvSearchedInfo.setVisibility(View.VISIBLE);
                tvScanResult.setVisibility(View.VISIBLE);
                // Example: a first batch of 3 fills slots 0 to 2 (count 3); a next batch bringing
                // the total to 10 caps finalCount at 8 and fills slots 3 to 7; later batches only
                // update the text.
                int finalCount = ivScanedUserPhotos.length;
                int startCount = currentPhotoShowCount;
                if (RadarExchangeActivity.this.mRadarShowEntities.size() <= finalCount) {
                    finalCount = RadarExchangeActivity.this.mRadarShowEntities.size();
                }
                RadarShowEntity showEntity;
                RoundImageView ivPhoto;
                for (int i = startCount; i < finalCount; i++) {
                    showEntity = RadarExchangeActivity.this.mRadarShowEntities.get(i);
                    ivPhoto = ivScanedUserPhotos[i];
                    ivPhoto.setVisibility(View.VISIBLE);
                    CommonUtil.loadImage(ivPhoto, showEntity.getHeadImgUrl(), null);

                    currentPhotoShowCount++;
                }
            }
        } else {
            Log.i(TAG, "mRadarShowEntities is null");
        }
    }

    /**
     * Can run several times, from the handler and again from onDestroy, so each step is guarded or
     * may be repeated.
     */
    private void stopRadar() {
        if (mServiceBound) {
            unbindService(conn);
            mServiceBound = false;
        }

        // The thread is not interrupted; it sees the flag and exits after its current request and
        // sleep.
        mThreadOverFlag = true;
        m_latitude = 0;
        m_longitude = 0;
        if (mNameArray != null) {
            mNameArray.clear();
        }

        if (mIvRadar != null) {
            mIvRadar.clearAnimation();
        }

        // Unregistering a receiver that is not registered throws IllegalArgumentException, as on
        // the second call. The exception is caught.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback that this activity installs on RptLocation in conn to receive location reports.
     */
    public interface OnRadarListener {
        void onRptRslt(double latitude, double longitude);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops any later posted result from reaching
        // searchSameAreaUserSuccess.
        EventBus.getDefault().unregister(this);
        stopRadar();
    }

    private void showOpenNetDialog() {
        AlertDialog.Builder myDialogBuilder = new AlertDialog.Builder(this);
        myDialogBuilder.setMessage("请打开网络连接");
        myDialogBuilder.setTitle("当前网络不可用");
        myDialogBuilder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes this screen and opens the system wireless settings.
                finish();
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
        myDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog myDialog = myDialogBuilder.create();
        myDialog.show();

    }

    /**
     * 显示提示对话框
     *
     */
    private void showRetryDialog() {
        // Shown only when the pass limit is reached with nothing found. It cannot be cancelled,
        // and "确定" starts a fresh instance of this activity (new scan id, empty list) and closes
        // this one.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("未搜索到联系人，是否重试？");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(RadarExchangeActivity.this, RadarExchangeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Set from bindService's return value in init and cleared by stopRadar, so unbindService runs
     * at most once per binding.
     */
    private boolean mServiceBound = false;
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("tag", "RadarActivityActivity onSeviceDisconnected");

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e(TAG, "MusicServiceActivity onServiceC         onnected");
            // Needs the service's binder to be RptLocation.MsgBinder.
            msgService = ((RptLocation.MsgBinder) service).getService();
            msgService.setOnRadarListener(new OnRadarListener() {

                @Override
                public void onRptRslt(double latitude, double longitude) {
                    Log.d(TAG, "onRptRslt " + "latitude=" + latitude + " " + "longitude" + longitude);
                    // The first report lets the loop start sending requests; later reports
                    // overwrite the coordinates used by the next request.
                    mIsLocated = true;
                    m_latitude = latitude;
                    m_longitude = longitude;
                }
            });
        }

    };

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == NET_STATE_CLOSED) {
                showOpenNetDialog();
                stopRadar();
            }
            if (msg.what == START_NEXT_SEARCH) {
                // Counts every pass, whether or not a location is known, and returns to 0 only
                // when new users arrive.
                mCount++;
                //连续25次搜索都没有新结果就停止搜索，没有任何结果时显示重试提示
                if (mCount > 25) {
                    stopRadar();
                    // When users were already found, the radar stops quietly and leaves the
                    // results on screen.
                    if (mRadarShowEntities == null || mRadarShowEntities.isEmpty()) {
                        showRetryDialog();
                    }
                }
            }
        }
    };

    /**
     * Returns 3 for "connect_mobile" and 1 for "connect_wifi", an unknown type or no connection.
     * The value goes to RptLocation as the "coff" extra.
     */
    private int getTimerLenCoff() {
        int coff = 1;
        if (CommonUtil.getNetworkConnType(this) != null) {
            if (CommonUtil.getNetworkConnType(this).equals("connect_wifi")) {
                coff = 1;
            }
            if (CommonUtil.getNetworkConnType(this).equals("connect_mobile")) {
                coff = 3;
            }

            Log.d(TAG, "setTimerLenCoff: " + coff);
        }
        return coff;
    }

    /**
     * Converts dp to pixels with the display density and truncates: at density 2.0, 24 dp gives 48
     * px, and at 1.5, 7 dp gives 10.5, which becomes 10.
     */
    public int dp2px(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                getResources().getDisplayMetrics());
    }

    /**
     * 初始化存放头像的View对象数组
     */
    private void initScanedUserPhotoArray() {
        // Array order is the order in which showRsltView fills slots, so ivScanedUserPhoto1 shows
        // the first user found.
        ivScanedUserPhotos[0] = (RoundImageView) findViewById(R.id.ivScanedUserPhoto1);
        ivScanedUserPhotos[1] = (RoundImageView) findViewById(R.id.ivScanedUserPhoto2);
        ivScanedUserPhotos[2] = (RoundImageView) findViewById(R.id.ivScanedUserPhoto3);
        ivScanedUserPhotos[3] = (RoundImageView) findViewById(R.id.ivScanedUserPhoto4);
        ivScanedUserPhotos[4] = (RoundImageView) findViewById(R.id.ivScanedUserPhoto5);
        ivScanedUserPhotos[5] = (RoundImageView) findViewById(R.id.ivScanedUserPhoto6);
        ivScanedUserPhotos[6] = (RoundImageView) findViewById(R.id.ivScanedUserPhoto7);
        ivScanedUserPhotos[7] = (RoundImageView) findViewById(R.id.ivScanedUserPhoto8);
    }
}
