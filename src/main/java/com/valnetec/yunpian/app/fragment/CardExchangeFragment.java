/*
 * Shows the user's own card and the entry points for exchanging cards: a QR-code overlay, radar
 * exchange, QR scanning and photographing a paper card. onCreate subscribes the fragment to
 * EventBus, and onCreateView asks CardManagerCtrl for the card owned by the logged-in user,
 * tagging the request with EVENT_TAG. The answer comes back through onGetMyCardFinish, which fills
 * mCard. Until then mCard is null, so the QR, radar and scan actions show a toast instead of
 * proceeding. Taking a photo starts the capture activity for a result, and onActivityResult moves
 * on to the scanned-card editor when recognition succeeded.
 */
package com.valnetec.yunpian.app.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnetec.yunpian.app.MainActivity;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.cardexchange.QrScanActivity;
import com.valnetec.yunpian.app.activity.cardexchange.RadarExchangeActivity;
import com.valnetec.yunpian.app.activity.loginandregist.ChooseBeScanedCardActivity;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.controller.CardManagerCtrl;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.BitmapUtil;
import com.valnetec.yunpian.app.util.OcrUtil;
import com.rayin.common.DataTruck;
import com.rayin.common.cardcapture.PreviewActivity;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 名片交换页面
 */
public class CardExchangeFragment extends BaseFragment {

    private ImageView ivQrCode;

    private ImageView ivQrCodeDetail;

    private FrameLayout flQrCodeContainer;

    private Button btnRadarExchange;

    private Button btnQrExchange;

    private Button btnTakePhoto;

    /**
     * Intent extra key under which the card id is passed to both RadarExchangeActivity and
     * QrScanActivity.
     */
    private final static String CARD_ID = "card_id";

    private VisualCardFragment mFragment ;

    /*
    我的名片根布局
     */
    private LinearLayout llMyCardContainer;

    /**
     * The user's own card, set only by onGetMyCardFinish; every action that needs a card id checks
     * it for null first.
     */
    private Card mCard = null;

    /**
     * Ties the card request made in onCreateView to the subscriber method, so only events posted
     * with this tag reach onGetMyCardFinish.
     */
    private static final String EVENT_TAG = "event_from_minefragment";

    /**
     * Request code for the card-capture activity; onActivityResult only acts when the returned
     * code matches this value.
     */
    private static final int REQUESTCODE_RYSDK = 1;

    /**
     * Fragment arguments are kept by the framework when the fragment is recreated, so the tab
     * identifier stored under "TAB" survives a restore.
     */
    public static CardExchangeFragment getInstance() {
        CardExchangeFragment cardExchangeFragment = new CardExchangeFragment();
        Bundle args = new Bundle();
        args.putString("TAB", "tab_card_exchange");
        cardExchangeFragment.setArguments(args);
        return cardExchangeFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must come before onCreateView issues the card request, or the result event
        // could be posted with no subscriber; it is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_card_exchange, container, false);

        ivQrCode = (ImageView) layout.findViewById(R.id.ivQrCode);
        ivQrCodeDetail = (ImageView) layout.findViewById(R.id.ivQrCodeDetail);
        flQrCodeContainer = (FrameLayout) layout.findViewById(R.id.flQrCodeContainer);
        btnRadarExchange = (Button) layout.findViewById(R.id.btnRadarExchange);
        btnQrExchange = (Button) layout.findViewById(R.id.btnQrExchange);
        btnTakePhoto = (Button) layout.findViewById(R.id.btnTakePhoto);

        setListener();

        //设置视图
        llMyCardContainer = (LinearLayout) layout.findViewById(R.id.llBasicInfoContainer);
        // The child card view is put into the same container held by llMyCardContainer, which is
        // made visible only once a card arrives.
        mFragment = VisualCardFragment.newInstance(VisualCardFragment.SHOW_TYPE_DEFAULT);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.llBasicInfoContainer, mFragment).commit();

        int userId = YunPianApplication.getApplication().getUser_2().getUserId();
        // 获得名片缓存
        CardManagerCtrl cardManagerCtrl = new CardManagerCtrl(getActivity());
        // Asynchronous: the result is not returned here but posted on EventBus under EVENT_TAG.
        cardManagerCtrl.getCardByOwnerId(getActivity(), userId, EVENT_TAG);


        // 每一次点击黑色区域, 都会触发相关的事件
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // counter for User behavior
                UserBehaviorCountService.recordUserBehavior(getActivity(), 9);
                // Returning false leaves the touch unconsumed, so only the count is recorded and
                // normal touch handling of the layout still runs.
                return false;
            }
        });

        return layout;
    }

    private void setListener(){
        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 二维码名片主界面点击展示二维码按钮
                UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.E_QR_CODE_ICON);
                // The click is counted even when no card exists, before this check.
                if (mCard == null){
                    Toast.makeText(getActivity(), "你没有名片，请先创建自己的名片", Toast.LENGTH_SHORT).show();
                } else {
                    showQrCodeDetail();
                }
            }
        });
        flQrCodeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideQrCodeDetail();
            }
        });
        // Unlike the QR-code icon, this button and the scan button record the behavior only after
        // a card exists.
        btnRadarExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // counter for User behavior
                if (mCard == null){
                    Toast.makeText(getActivity(), "你没有名片，请先创建自己的名片", Toast.LENGTH_SHORT).show();
                } else {
                    // 雷达交换主界面点击雷达交换按钮
                    UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.E_RADAR);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), RadarExchangeActivity.class);
                    // The receiving activity reads the id from the CARD_ID extra.
                    intent.putExtra(CARD_ID, mCard.getCardId());
                    startActivity(intent);
                }
            }
        });
        btnQrExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // counter for User behavior
                if (mCard == null){
                    Toast.makeText(getActivity(), "你没有名片，请先创建自己的名片", Toast.LENGTH_SHORT).show();
                } else {
                    UserBehaviorCountService.recordUserBehavior(getActivity(),
                            // 二维码主界面点击 扫一扫 按钮
                            UserBehaviorTypeConstant.E_QR_CODE);

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), QrScanActivity.class);
                    intent.putExtra(CARD_ID, mCard.getCardId());
                    startActivity(intent);
                }
            }
        });

        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBehaviorCountService.recordUserBehavior(
                        getActivity(), UserBehaviorTypeConstant.E_TAKE_PIC);
                Intent intent = new Intent(getActivity(), PreviewActivity.class);
                // The result is handled in onActivityResult under REQUESTCODE_RYSDK.
                startActivityForResult(intent, REQUESTCODE_RYSDK);
            }
        });
    }



    @Subscriber(tag = EVENT_TAG)
    private void onGetMyCardFinish(CardManagerCtrl.GetCardEvent getCardEvent) {
        // A null card is ignored, so mCard stays null, the container keeps its visibility and the
        // card-dependent buttons keep showing the toast.
        if (getCardEvent.card != null) {
            mCard = getCardEvent.card;
            llMyCardContainer.setVisibility(View.VISIBLE);
            mFragment.setData(getCardEvent.card, false, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not consulted; the recognition outcome is read from the
        // DataTruck singleton instead.
        switch (requestCode) {
            case REQUESTCODE_RYSDK:
                DataTruck.RecogStatus recog_status = DataTruck.get().getRecogStatus();
                switch (recog_status) {
                    case succ:
                        // Both checks must pass: the capture status must be succ and OcrUtil must
                        // also report success before the editor opens.
                        if (OcrUtil.is_ocr_succ()){
                            // 解析成功，跳转到OCR名片编辑详情页
                            Intent intent = new Intent(getActivity(),ChooseBeScanedCardActivity.class);
                            startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Called only when mCard is non-null; casting the host to MainActivity requires the fragment
     * to live in that activity, whose bottom tabs stay hidden until hideQrCodeDetail restores
     * them.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showQrCodeDetail(){
        ((MainActivity) getActivity()).hideBottomTabs();
        // Alpha runs from 0 to 255, so 125 dims the overlay background to about half opacity.
        flQrCodeContainer.getBackground().setAlpha(125);
        flQrCodeContainer.setVisibility(View.VISIBLE);
        String url = "http://www.cards.example/card/?i=" + mCard.getCardId() + "&t=q";
        // The QR bitmap is rebuilt on every open from the current card id.
        Bitmap qrCodeBitmap = BitmapUtil.generateQRCode(url);
        ivQrCodeDetail.setImageBitmap(qrCodeBitmap);
        // Scales from 0 to full size on both axes, pivoting at the view's bottom-right corner (1f
        // relative to its own width and height), over 200 ms.
        ScaleAnimation mScaleAnimation = new ScaleAnimation(0f, 1f,
                0f, 1f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 1f);
        mScaleAnimation.setDuration(200);
        mScaleAnimation.setRepeatMode(Animation.REVERSE);
        ivQrCodeDetail.setAnimation(mScaleAnimation);
        mScaleAnimation.startNow();
    }

    /**
     * Undoes showQrCodeDetail by restoring the bottom tabs and removing the overlay from layout.
     */
    private void hideQrCodeDetail(){
        ((MainActivity) getActivity()).showBottomTabs();
        flQrCodeContainer.setVisibility(View.GONE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the destroyed fragment no longer receives
        // card events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onBackPress() {
        // Returns true in every case, regardless of whether the QR overlay is showing.
        return true;
    }
}
