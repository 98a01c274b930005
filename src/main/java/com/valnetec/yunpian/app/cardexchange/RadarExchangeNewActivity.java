/*
 * Runs a radar-style search for nearby users who exchange cards with the card passed in the
 * launching intent. init binds RptLocation, whose OnRadarListener callback fills m_latitude and
 * m_longitude. A background loop sends one exchange request per second once both are nonzero. Each
 * response is filtered against the user's own cards and earlier results, stored or matched
 * locally, and appended to mRadarShowEntities. The main-thread handler then draws an avatar for
 * each new entry on the radar layer. The handler, a connectivity receiver and the request
 * callbacks end the search through stopRadar, which shuts down the binding, loop, animation and
 * receiver.
 */
package com.valnetec.yunpian.app.cardexchange;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Point;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.cardholder.CardHolderItem;
import com.valnetec.yunpian.app.detail.RptLocation;
import com.valnetec.yunpian.app.network.BaseApiService;
import com.valnetec.yunpian.app.network.RemoteApiService;
import com.valnetec.yunpian.app.network.RequestCallBack;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.OperStatis;
import com.valnetec.yunpian.app.view.CircleBorderView;
import com.valnetec.yunpian.app.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RadarExchangeNewActivity extends BaseActivity {
    private static final String TAG = RadarExchangeNewActivity.class.getSimpleName();

    /**
     * Extra key for the card id, read from the launching intent and passed on to the detail
     * screen; the bind and retry intents use the same literal "card_id".
     */
    private final static String CARD_ID = "card_id";
    private ImageView ivReturn;
    private RelativeLayout rlUserPhotoLayer;
    private ImageView ivMySelfUserPhoto;
    private CircleBorderView secondCircle;
    private CircleBorderView thirdCircle;
    private CircleBorderView fourthCircle;
    private TextView tvSearchingPrompt;
    private TextView tvSearchedInfo;
    private TextView tvScanResult;

    /**
     * Loaded once in init from the card id and used only to draw the user's own avatar.
     */
    private Card mCard;

    private ImageView mIvRadar;

    private RptLocation msgService;
    private boolean mServiceBind = false;

    private String mCardid;
    /**
     * Grows across all responses and is never cleared here; an entry gets a Point once its avatar
     * is placed, and the click handler hands this same list object to the detail screen.
     */
    private List<RadarShowEntity> mRadarShowEntities = new ArrayList<RadarShowEntity>();
    /**
     * Top-left corners of every placed avatar, checked by generateViewAtPosition to keep new
     * avatars from overlapping.
     */
    private List<Point> pointList = new ArrayList<Point>();
    private List<RoundImageView> roundImageViews = new ArrayList<RoundImageView>();
    /**
     * Number of START_SEARCH messages since the last batch of new users, driving the timeout in
     * the handler.
     */
    private int mCount = 0;

    private ServiceConnection conn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            Log.e("tag", "RadarActivityActivity onSeviceDisconnected");
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e(TAG, "MusicServiceActivity onServiceC         onnected");
            // The binder is cast to RptLocation.MsgBinder to reach the service instance so the
            // listener can be attached.
            msgService = ((RptLocation.MsgBinder) service).getService();

            // Location reports only overwrite the coordinate fields; the polling loop reads them
            // on its next tick, so the first nonzero pair starts the requests.
            msgService.setOnRadarListener(new OnRadarListener() {
                @Override
                public void onRptRslt(double latitude, double longitude) {
                    m_latitude = latitude;
                    m_longitude = longitude;
                }
            });
        }
    };

    public interface OnRadarListener {
        void onRptRslt(double latitude, double longitude);
    }

    /**
     * Message codes sent to the handler from the polling thread, the request callback and the
     * connectivity receiver.
     */
    private static final int NET_STATE_CLOSED = 15;
    private static final int SEARCH_USER_SUCC = 10;
    private static final int START_SEARCH = 20;
    /**
     * Built with no explicit Looper while the activity is constructed on the main thread, so every
     * case below runs on the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SEARCH_USER_SUCC) {
                Log.i(TAG, "search_user_succ");
                // Resetting here restarts the timeout whenever new users arrive, so it counts
                // requests since the last find.
                mCount = 0;
                tvSearchingPrompt.setVisibility(View.GONE);
                showRsltView();
            }

            if (msg.what == NET_STATE_CLOSED) {
                showOpenNetDialog();
                stopRadar();
            }

            if (msg.what == START_SEARCH) {
                mCount++;
                // One START_SEARCH is sent per request and requests go out at most once a second,
                // so the search stops on the 26th request without new users; the retry prompt
                // appears only if nothing was found at all.
                if (mCount > 25) {
                    stopRadar();
                    if (mRadarShowEntities != null && !mRadarShowEntities.isEmpty()) {

                    } else
                        showRetryDialog();
                }
            }
        }
    };


    private double m_latitude = 0.0;
    private double m_longitude = 0.0;

    /**
     * Volatile because stopRadar and the failure callback set it while the polling thread reads it
     * as its loop condition.
     */
    private volatile boolean mThreadOverFlag = false;
    private List<String> mNameArray = new ArrayList<String>();

    private BroadcastReceiver receiver;

    /**
     * Refreshed on every connectivity broadcast and read only inside the receiver.
     */
    ConnectivityManager manager;
    NetworkInfo netInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_exchange_new);

        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init() {
        // Returning here leaves the views unset, the service unbound and the receiver
        // unregistered. stopRadar has to tolerate that state.
        if (!CommonUtil.isOnline()) {
            showOpenNetDialog();
            return;
        }
        ivReturn = (ImageView) findViewById(R.id.ivReturn);
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rlUserPhotoLayer = (RelativeLayout) findViewById(R.id.rlUserPhotoLayer);
        ivMySelfUserPhoto = (ImageView) findViewById(R.id.ivMySelfUserPhoto);
        secondCircle = (CircleBorderView) findViewById(R.id.secondCircle);
        thirdCircle = (CircleBorderView) findViewById(R.id.thirdCircle);
        fourthCircle = (CircleBorderView) findViewById(R.id.fourthCircle);
        tvSearchingPrompt = (TextView) findViewById(R.id.tvSearchingPrompt);
        tvSearchedInfo = (TextView) findViewById(R.id.tvSearchedInfo);
        tvScanResult = (TextView) findViewById(R.id.tvScanResult);

        tvScanResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RadarExchangeNewActivity.this, RadarExchangeDetailActivity.class);
                intent.putExtra(CARD_ID, mCardid);
                RadarExchangeDetailActivity.mRadarShowEntities = mRadarShowEntities;
                startActivity(intent);
                finish();
            }
        });

        Intent intent = getIntent();
        if (null != intent) {
            mCardid = intent.getStringExtra(CARD_ID);
        }

        // With no card id or no stored card, init returns after wiring the views, so no service is
        // bound, no receiver is registered and no search runs.
        if (null == mCardid || "".equals(mCardid)) {
            return;
        }

        mCard = Card.getCardInfo(mCardid);
        if (mCard == null) {
            return;
        }
        String head_img_url = mCard.getHeadImgUrl();
        // A URL shorter than 5 characters counts as absent; the fallback draws the name's last
        // character on a 100x100 bitmap, so "Li Ming" gives "g", and an empty name gives the
        // placeholder.
        if (head_img_url != null && head_img_url.length() >= 5) {
            CommonUtil.setHeadImage(ivMySelfUserPhoto, head_img_url, mCard.getCardHeadImgName());
        } else {
            String lastName = "无";
            int nameLen = mCard.getName().length();
            if (nameLen > 0)
                lastName = mCard.getName().substring(nameLen - 1);

            Log.d(TAG, "lastName:" + lastName);
            Bitmap nameBitmap = CommonUtil.convertText2Bitmap(100, 100, CommonUtil.COLOR_HEAD_BACKGROUND, lastName);
            ivMySelfUserPhoto.setImageBitmap(nameBitmap);
        }

        mIvRadar = (ImageView) findViewById(R.id.ivRadar);
        // stopRadar clears this animation when the search ends.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_radar_search);
        mIvRadar.setAnimation(animation);

        Intent BindIntent = new Intent(this, RptLocation.class);
        // Coefficient from getTimerLenCoff: 3 on a mobile connection, otherwise 1.
        BindIntent.putExtra("coff", getTimerLenCoff());
        BindIntent.putExtra("card_id", mCardid);
        // Remembered so that stopRadar unbinds only a connection that exists, and only once.
        mServiceBind = bindService(BindIntent, conn, Context.BIND_AUTO_CREATE);

        // The receiver exists only from here on; stopRadar wraps the unregister call because it
        // can also run when this line was never reached.
        registReceiver();

        searchSameAreaUser();

        OperStatis radarOper = new OperStatis(OperStatis.RADAR);
        radarOper.addOperStatis();

        // Paired with tcOnpageEnd in stopRadar.
        CommonUtil.tcOnpageStart(this, RadarExchangeNewActivity.class.getName() + ":" + mCardid);
    }

    private void registReceiver() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a lost network is acted on; a broadcast that finds an available network
                // does nothing.
                manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                netInfo = manager.getActiveNetworkInfo();
                if (netInfo == null || !netInfo.isAvailable()) {
                    handler.sendEmptyMessage(NET_STATE_CLOSED);
                }
            }
        };
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("mRadarShowEntities", "" + mRadarShowEntities.size());
    }

    /**
     * A coordinate of exactly 0.0 counts as no fix yet. stopRadar resets both to 0.0, which stops
     * new requests.
     */
    private boolean isRptSucc() {
        if (0.0 == m_latitude || 0.0 == m_longitude) {
            return false;
        }
        return true;
    }

    /**
     * Polls once a second on its own thread until mThreadOverFlag is set. It does not wait for a
     * response before the next tick, so several requests can be in flight at once, and each merges
     * its users into mRadarShowEntities.
     */
    private void searchSameAreaUser() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                while (!mThreadOverFlag) {
                    // Nothing is sent until the location service has reported a nonzero fix, and
                    // nothing is sent again after stopRadar resets the coordinates.
                    if (mCardid != null && isRptSucc()) {
                        Map<String, String> queryVal = new HashMap<String, String>();
                        RequestCallBack<BaseApiService.ExchangeInfo> cb = new RequestCallBack<BaseApiService.ExchangeInfo>(new Callback<BaseApiService.ExchangeInfo>() {
                            @Override
                            public void success(BaseApiService.ExchangeInfo exchangeResult, Response response) {
                                // Only a nonzero result_code is treated as carrying cards; a zero
                                // code leaves the results untouched.
                                if (exchangeResult.result_code != 0) {
                                    HashMap<String, ArrayList<ContentValues>> allCardValues = CardHolderItem.extract_card_values(exchangeResult.allCards);
                                    Iterator<Map.Entry<String, ArrayList<ContentValues>>> iterator = allCardValues.entrySet().iterator();
                                    List<RadarShowEntity> tempEntities = new ArrayList<>();//这一次获取到的用户先临时放到
                                    while (iterator.hasNext()) {
                                        Map.Entry<String, ArrayList<ContentValues>> cardValuesSet = iterator.next();
                                        CardHolderItem cardHolderItem = CardHolderItem.extract_card_box_item(cardValuesSet.getValue());
                                        int i = 0;
                                        // The user's own cards may come back from the server and
                                        // are never shown.
                                        if (YunPianApplication.getApplication().getUser_2().isSelfCardExist(cardHolderItem.card_id)) {
                                            Log.i(TAG, "is self card " + cardHolderItem.card_id);
                                            continue;
                                        }

                                        // The scan leaves i equal to the list size only when no
                                        // earlier entry has this server card id.
                                        for (i = 0; i < mRadarShowEntities.size(); i++) {
                                            RadarShowEntity entity = mRadarShowEntities.get(i);
                                            if (entity.getOriginal_card_id().equals(cardHolderItem.card_id)) {
                                                //这一次获取到的用户中如果已经在最终数组中则不再添加进去
                                                break;
                                            }
                                        }

                                        if (i >= mRadarShowEntities.size()) {//这一次获取到的用户不在最终结果中就要添加到最终结果中去
                                            RadarShowEntity radarShowEntity = new RadarShowEntity();
                                            radarShowEntity.setCard_id(cardHolderItem.card_id);
                                            String name = cardHolderItem.name;
                                            if (name == null) {
                                                name = "";
                                            }
                                            radarShowEntity.setName(name);
                                            radarShowEntity.setCompanyName(cardHolderItem.companyName);
                                            radarShowEntity.setPosition(cardHolderItem.position);
                                            radarShowEntity.setUserPhone(cardHolderItem.userPhone);
                                            radarShowEntity.setIndustry(cardHolderItem.industry);
                                            radarShowEntity.setHeadImgUrl(cardHolderItem.headImgUrl);
                                            // A nonempty id from is_friend means the card is
                                            // already held locally (state 1). Otherwise it is
                                            // stored through Card.receive (state 2). A null from
                                            // receive drops the user for this response, so the
                                            // next response retries it.
                                            String localCardId = Card.is_friend(cardHolderItem.card_id);
                                            if (localCardId != null && !"".equals(localCardId)) {
                                                radarShowEntity.setState(1);
                                                radarShowEntity.setCard_id(localCardId);
                                            } else {
                                                radarShowEntity.setState(2);
                                                Log.d(TAG, "receive new radar friend");
                                                localCardId = Card.receive(cardHolderItem.card_id, cardValuesSet.getValue());
                                                if (localCardId == null) {
                                                    Log.d(TAG, "receive failed");
                                                    continue;
                                                }
                                            }
                                            // card_id ends as the local id used by the detail
                                            // screen, while original_card_id keeps the server id
                                            // used for the duplicate check above.
                                            radarShowEntity.setCard_id(localCardId);
                                            radarShowEntity.setOriginal_card_id(cardHolderItem.card_id);
                                            tempEntities.add(radarShowEntity);
                                        }
                                    }
                                    // Only a batch with at least one new user notifies the
                                    // handler, which also resets the timeout count.
                                    if (tempEntities.size() > 0) {//把这一次检索到的新用户添加到最终的用户中去
                                        mRadarShowEntities.addAll(tempEntities);
                                        handler.sendEmptyMessage(SEARCH_USER_SUCC);
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                // The first failure ends the polling loop. Failures of requests
                                // already in flight then see the flag and return, so stopRadar and
                                // the dialog run at most once from here.
                                if (mThreadOverFlag) {
                                    return;
                                }
                                mThreadOverFlag = true;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Skipped when the activity is already closing, because
                                        // onDestroy calls stopRadar anyway.
                                        if (isFinishing()) {
                                            return;
                                        }
                                        stopRadar();
                                        if (mRadarShowEntities.isEmpty()) {
                                            showRetryDialog();
                                        }
                                    }
                                });
                            }
                        });
                        // LinkedHashMap keeps the query parameters in insertion order.
                        Map<String, String> query = new LinkedHashMap<String, String>();
                        query.put("latitude", Double.toString(m_latitude));
                        query.put("longitude", Double.toString(m_longitude));
                        query.put("rpt_type", "Radar");
                        query.put("card_id", mCardid);
                        BaseApiService.ExchangeInterface exchangeInterface = RemoteApiService.getExchangeInterface();
                        exchangeInterface.get_exchange_info(query, cb);
                        // Sent once per request, so mCount in the handler counts requests.
                        handler.sendEmptyMessage(START_SEARCH);
                    }

                    Log.d(TAG, "getSameAreaInfo: threadFlag is " + mThreadOverFlag);
                    try {
                        // An interrupt is only logged; the loop goes on until the flag is set.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Called on the UI thread and posts the work again. Entries that already have a Point are
     * skipped, so each call only adds avatars for new entries. An entry that cannot be placed
     * keeps a null Point and is tried again on the next call.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showRsltView() {
        if (null != mRadarShowEntities && !mRadarShowEntities.isEmpty()) {
            if (!isFinishing()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < mRadarShowEntities.size(); i++) {
                            RadarShowEntity entity = mRadarShowEntities.get(i);
                            if (entity.getPoint() != null) {
                                continue;
                            }
                            RoundImageView iv = null;
                            iv = new RoundImageView(RadarExchangeNewActivity.this);
                            iv.setType(TYPE_ROUND);
                            // Width, height and corner radius are all 50dp, so the view draws as a
                            // circle.
                            iv.setBorderRadius(dp2px(50));
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dp2px(50), dp2px(50));
                            iv.setLayoutParams(layoutParams);
                            // Placement reads the layer's current size; a layer with zero width or
                            // height gives zero tries, and the entry stays unplaced.
                            Point point = generateViewAtPosition(iv);
                            if (point == null) {
                                continue;
                            }
                            iv.setX(point.x);
                            iv.setY(point.y);
                            entity.setPoint(point);

                            pointList.add(point);

                            String head_img_url = entity.getHeadImgUrl();
                            // Remote head images are only loaded while online; otherwise the text
                            // avatar is drawn.
                            if (head_img_url != null && head_img_url.length() >= 5 && CommonUtil.isOnline()) {
                                CommonUtil.setHeadImage(iv, head_img_url, null);
                            } else {
                                String lastName = "无";
                                int nameLen = entity.getName().length();
                                if (nameLen > 0) {
                                    lastName = entity.getName().substring(nameLen - 1);
                                }
                                Log.d(TAG, "lastName:" + lastName);
                                Bitmap nameBitmap = CommonUtil.convertText2Bitmap(100, 100, CommonUtil.COLOR_HEAD_BACKGROUND, lastName);
                                iv.setImageBitmap(nameBitmap);
                            }

                            rlUserPhotoLayer.addView(iv);
                            roundImageViews.add(iv);

                            // Html.fromHtml turns &nbsp; into non-breaking spaces around the
                            // count.
                            String result = "已找到&nbsp;" + mRadarShowEntities.size() + "&nbsp;个商友";
                            // The count is the whole list size, including entries still waiting
                            // for a position.
                            tvSearchedInfo.setText(Html.fromHtml(result));
                            tvSearchedInfo.setVisibility(View.VISIBLE);
                            tvScanResult.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } else {
            Log.i(TAG, "mRadarShowEntities is null");
        }
    }

    /**
     * Rejection sampling. Random points are drawn until one is no more than 50dp below the centre,
     * outside the second circle, inside the outer limit, and not within 50dp on both axes of an
     * earlier point. After as many draws as the layer has pixels it gives up and returns null.
     * The point becomes the view's top-left corner.
     */
    private Point generateViewAtPosition(RoundImageView iv) {
        Point point = null;
        float w = rlUserPhotoLayer.getWidth();
        // Both bounds are read in pixels from the layer's laid-out size.
        float h = rlUserPhotoLayer.getHeight();

        float x0 = rlUserPhotoLayer.getWidth() / 2;
        float y0 = rlUserPhotoLayer.getHeight() / 2;
        // r0 is half the 50dp avatar size, so 2 * r0 is a full avatar width, used both as the
        // spacing and as the margin inside the outer limit.
        float r0 = dp2px(25);

        float secondRadius = secondCircle.getWidth() / 2;
        float thirdRadius = thirdCircle.getWidth() / 2;

        double y1 = 0.0, x1 = 0.0;
        boolean isSucc = false;
        // The try budget equals the layer's pixel count; a 1080x1080 layer allows 1,166,400 draws.
        long tries = (long) (w * h);
        while (!isSucc) {
            if (tries-- <= 0) {
                return null;
            }
            x1 = Math.random() * w;
            y1 = Math.random() * h;
            if (y1 > y0 + dp2px(25) * 2) {
                continue;
            }

            double distanceToCenter = Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));//圆心到中点距离
            if (distanceToCenter < secondRadius) {
                continue;
            }

            // Example: width 1080px at density 3 gives r0 = 75px, so points farther than 540 - 150
            // = 390px from the centre are rejected.
            if (distanceToCenter > w / 2.0 - 2 * r0) {//外边越过最外面的圆圈重新生成
                continue;
            }

            int i;
            for (i = 0; i < pointList.size(); i++) {
                point = pointList.get(i);
                // Both offsets below one avatar width means the two 50dp boxes would overlap.
                if (Math.abs(point.x - x1) < 2 * r0 && Math.abs(point.y - y1) < 2 * r0) {
                    //加载的图片与已经加载图片过近或者重叠
                    break;
                }
            }
            if (i >= pointList.size())
                isSucc = true;
        }
        // Coordinates are truncated to whole pixels.
        point = new Point((int) x1, (int) y1);
        return point;
    }

    /**
     * Can run several times: from the network-lost and timeout cases, from a request failure, and
     * always from onDestroy. The binding flag keeps unbindService to one call. Setting the loop
     * flag stops new requests from the next tick, while requests already sent can still return.
     */
    private void stopRadar() {
        if (mServiceBind) {
            unbindService(conn);
            mServiceBind = false;
        }

        mThreadOverFlag = true;

        m_latitude = 0.0;
        m_longitude = 0.0;

        if (null != mNameArray) {
            mNameArray.clear();
        }

        if (null != mIvRadar) {
            mIvRadar.clearAnimation();
        }

        try {
            // The catch covers a receiver that was never registered or is already unregistered.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }


        CommonUtil.tcOnpageEnd(this, RadarExchangeNewActivity.class.getName() + ":" + mCardid);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Every exit path ends here, including back, the dialogs and the result click, so the
        // search is torn down whenever the screen goes away.
        stopRadar();
    }

    /**
     * Both buttons close the radar screen; the positive one also opens the system wireless
     * settings.
     */
    private void showOpenNetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("请打开网络连接");
        builder.setTitle("当前网络不可用");
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                finish();
            }
        });
        builder.create().show();
    }

    /**
     * The dialog cannot be cancelled. Retrying starts a fresh instance with the same card id and
     * finishes this one, so the search restarts with empty results.
     */
    private void showRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(RadarExchangeNewActivity.this);
        builder.setTitle("未搜索到联系人，是否重试？");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent(RadarExchangeNewActivity.this, RadarExchangeNewActivity.class);
                intent.putExtra("card_id", mCardid);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Returns 3 when the connection type is "connect_mobile"; Wi-Fi, any other type and a null
     * type all give 1.
     */
    private int getTimerLenCoff() {
        int coff = 1;
        if( CommonUtil.getNetworkConnType(this) != null ){
            if(CommonUtil.getNetworkConnType(this).equals("connect_wifi"))
                coff = 1;

            if(CommonUtil.getNetworkConnType(this).equals("connect_mobile"))
                coff = 3;

            Log.d(TAG, "setTimerLenCoff: "+coff);
        }

        return coff;
    }

    /**
     * Converts using the display density and truncates, so 25dp at density 1.5 gives 37px.
     */
    public int dp2px(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getResources().getDisplayMetrics());
    }
    /**
     * Passed to RoundImageView.setType for the result avatars.
     */
    private final static int TYPE_ROUND = 1;

    @Override
    public void onBackPressed() {
        finish();
    }
}
