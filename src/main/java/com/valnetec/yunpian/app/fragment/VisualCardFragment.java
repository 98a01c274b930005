/*
 * Fragment that draws a business card at full screen width with a fixed height-to-width ratio. A
 * template name from the card picks a background drawable and text colour. It then fills in the
 * name, job, company, contact rows, a statistics footer, the avatar and, for the user's own card,
 * a QR code. The card can arrive through setData before or after onCreateView, because both paths
 * end in bindData, which does nothing until both the views and the card exist. The show type from
 * newInstance decides which footer layout is bound and whether the footer statistics open further
 * screens.
 */
package com.valnetec.yunpian.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.detail.HeadImageDetailActivity;
import com.valnetec.yunpian.app.activity.mine.GetConnnectionRecordsActivity;
import com.valnetec.yunpian.app.activity.mine.GetGloryRecordsActivity;
import com.valnetec.yunpian.app.activity.mine.HoldMyCardFriendsActivity;
import com.valnetec.yunpian.app.activity.mine.MyFriendsListActivity;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.dynamic.FriendDynamicActivity;
import com.valnetec.yunpian.app.editor.CardEditorActivity;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.BitmapUtil;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ViewUtil;
import com.valnetec.yunpian.app.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class VisualCardFragment extends Fragment {

    /**
     * Card height is the screen width times this value, truncated by the int cast; a
     * 1080-pixel-wide screen gives 1080 * 0.616 = 665.28, so 665 pixels.
     */
    public static final double CARD_ASPECT_RATIO = 0.616;
    /**
     * Show types read by onCreate from the arguments; a fragment built without arguments keeps 0,
     * which, like SHOW_TYPE_DEFAULT, matches neither footer branch in bindDataToFooter.
     */
    public static final int SHOW_TYPE_MYSELF = 1;
    public static final int SHOW_TYPE_OTHERS = 2;
    public static final int SHOW_TYPE_DEFAULT = 3;
    private static final String TAG = VisualCardFragment.class.getSimpleName();
    private static final String ARG_SHOW_TYPE = "show_type";

    /**
     * Template name to attributes; the keys are the names a Card stores, and LinkedHashMap keeps
     * insertion order so getTemplateTextColor scans entries in the order they are put below.
     */
    public static final Map<String, CardTemplateAttr> mCardTemplateAttrs = new LinkedHashMap<String, CardTemplateAttr>();

    static{

        mCardTemplateAttrs.put("template_100_001",new CardTemplateAttr(R.drawable.template_100_001,R.color.white));
        mCardTemplateAttrs.put("template_100_002",new CardTemplateAttr(R.drawable.template_100_002,R.color.black));
        mCardTemplateAttrs.put("template_100_003",new CardTemplateAttr(R.drawable.template_100_003,R.color.black));
        mCardTemplateAttrs.put("template_100_004",new CardTemplateAttr(R.drawable.template_100_004,R.color.white));
        mCardTemplateAttrs.put("template_100_005",new CardTemplateAttr(R.drawable.template_100_005,R.color.white));
    }

    /**
     * Pairs a template's background drawable resource id with the colour resource id used for
     * every text on that background.
     */
    public static class CardTemplateAttr{
        public int backGroundResId;
        public int textColorResId;

        public CardTemplateAttr(int backGroundResId, int textColorResId) {
            this.backGroundResId = backGroundResId;
            this.textColorResId = textColorResId;
        }

    }


    private int mShowType;
    private Card mCard = null;
    private DisplayMetrics mMetric;
    private int mWidth;
    private int mHeight;

    /**
     * Scans the templates in insertion order and returns the text colour of the first one whose
     * background drawable id equals the argument, so the argument must be a drawable id, not a
     * template name; no match returns white.
     */
    public static int getTemplateTextColor(int templateId){
        Iterator<Map.Entry<String, CardTemplateAttr>> iter = mCardTemplateAttrs.entrySet().iterator();
         while(iter.hasNext()){
             Map.Entry<String, CardTemplateAttr> entry = iter.next();
             CardTemplateAttr val = entry.getValue();
                 if(val.backGroundResId == templateId)
                     return val.textColorResId;
         }
        return R.color.white;
    }



    private View mRootView;
    private FrameLayout flCardTemplateContainer;
    private TextView tvCardName;
    private TextView tvCardJob;
    private TextView tvCardCompany;
    private TextView tvCardMobileLable;
    private TextView tvCardMobile;
    private LinearLayout llCardMobileContainer;
    private TextView tvCardAddressLable;
    private TextView tvCardAddress;
    private LinearLayout llCardAddressContainer;

    private TextView tvFriendNum = null;
    private TextView tvFollowedNum = null;
    private RoundImageView ivAvator = null;
    private ImageView mQrCodeImageView = null;
    private LinearLayout llFriendNumContainer;
    private TextView tvContactNum;
    private TextView tvHonorNum;
    private LinearLayout mCardFooter;
    private LayoutInflater mInflater;
    private boolean mIsClickable = false;

    /**
     * The show type travels in the arguments Bundle so it survives the fragment being recreated by
     * the system.
     */
    public static VisualCardFragment newInstance(int showType) {
        VisualCardFragment fragment = new VisualCardFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SHOW_TYPE, showType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mShowType = getArguments().getInt(ARG_SHOW_TYPE);
        }
    }

    public interface OnQrCodeShowListener{
        void onShowQrCode(Bitmap bitmap);
        void onHideQrCode();
        boolean isQrCodeShow();
    }
    private static OnQrCodeShowListener mOnQrCodeListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mInflater = inflater;
        // The container starts INVISIBLE rather than GONE so it keeps its layout space, and
        // bindData only shows it once a template background has been loaded.
        mRootView = inflater.inflate(R.layout.fragment_visual_card, container, false);
        flCardTemplateContainer = (FrameLayout) mRootView.findViewById(R.id.flCardTemplateContainer);
        flCardTemplateContainer.setVisibility(View.INVISIBLE);

        mMetric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetric);
        mWidth = mMetric.widthPixels;
        // Width and height are kept in fields because bindData reuses them to resize the
        // background image to exactly the container size.
        mHeight = (int)(mWidth * CARD_ASPECT_RATIO);
        // The cast assumes the container's parent in fragment_visual_card is a RelativeLayout;
        // another parent type would throw ClassCastException here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flCardTemplateContainer.getLayoutParams();
        layoutParams.width = mWidth;
        layoutParams.height = mHeight;
        flCardTemplateContainer.setLayoutParams(layoutParams);


        llFriendNumContainer = (LinearLayout) mRootView.findViewById(R.id.llFriendNumContainer);
        llFriendNumContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts a bare Object under this tag, so subscribers are selected by the tag alone
                // and receive no data.
                EventBus.getDefault().post(new Object(), "msg_from_visualcard_fragment");
            }
        });
        // Binds now in case setData ran before the view existed; if no card has been set yet
        // bindData only logs and the card stays invisible.
        bindData();

        // Only the user's own card gets the footer navigation; the container ids ending in 1
        // belong to card_footer_1, which bindDataToFooter shows only for this type.
        if(SHOW_TYPE_MYSELF == mShowType){
            setListener();
        }

        return mRootView;
    }

    /**
     * Each footer cell records a behaviour event, then opens its list screen; the connection and
     * honour screens also get the current count, so these taps rely on setData having supplied a
     * card first.
     */
    private void setListener() {
        mRootView.findViewById(R.id.llFriendNumContainer1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.MINE_FRIEND_NUM);
                Intent intent = new Intent(getActivity(),MyFriendsListActivity.class);
                        startActivity(intent);
            }
        });
        mRootView.findViewById(R.id.llFollowedNumContainer1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.MINE_BE_ATTENTION_NUM);
                Intent intent = new Intent(getActivity(),HoldMyCardFriendsActivity.class);
                        startActivity(intent);
            }
        });
        mRootView.findViewById(R.id.llContactNumContainer1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.MINE_CONNECTIONS);
                Intent intent = new Intent(getActivity(),GetConnnectionRecordsActivity.class);
                intent.putExtra("connetcions_count",mCard.getConnections());
                        startActivity(intent);
            }
        });
        mRootView.findViewById(R.id.llHonorNumContainer1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.MINE_HONOUR);
                Intent intent = new Intent(getActivity(), GetGloryRecordsActivity.class);
                intent.putExtra("glory_count",mCard.getGloryValue());
                        startActivity(intent);
            }
        });
    }

    /**
     * Holds the resolved colour value (not the resource id) of the current template; it starts as
     * the white resource id until bindData resolves it.
     */
    private int mCardTextColor = R.color.white;
    /**
     * Needs both the inflated view and a card, so it is safe to call from either onCreateView or
     * setData whichever comes last; any exception while binding is caught and logged at debug
     * level, leaving the view partly bound.
     */
    public void bindData(){
        if(flCardTemplateContainer != null && mCard != null) {
            try {
                // Footer binding comes first, so an exception there skips the template, the click
                // handler and the text fields.
                bindDataToFooter();
                String temlateLayoutName = mCard.getTemplateName();
                // A missing or unknown template name falls back to the first template and is
                // written back into the card, so later reads of the card see the name actually
                // drawn.
                if(temlateLayoutName == null || !mCardTemplateAttrs.containsKey(temlateLayoutName)){
                    temlateLayoutName = "template_100_001";
                    mCard.setTemplate(temlateLayoutName);
                }
                CardTemplateAttr cardTemplateAttr = mCardTemplateAttrs.get(temlateLayoutName);
                ImageView cardBackground = (ImageView) flCardTemplateContainer.findViewById(R.id.ivCardBackground);
                // resize plus centerCrop fills the whole card box at the computed size, cropping
                // the drawable instead of stretching it.
                Picasso.with(YunPianApplication.getApplication()).load(cardTemplateAttr.backGroundResId).resize(mWidth, mHeight).centerCrop().into(cardBackground);
                flCardTemplateContainer.setVisibility(View.VISIBLE);
                mCardTextColor = getResources().getColor(cardTemplateAttr.textColorResId);

                // The listener is attached only when setData asked for a clickable card; a tap
                // first closes a shown QR code, otherwise it opens the editor on this card as the
                // user's own.
                if (mIsClickable) {
                    flCardTemplateContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View mview) {
                            if (mOnQrCodeListener != null && mOnQrCodeListener.isQrCodeShow()) {
                                mOnQrCodeListener.onHideQrCode();
                            } else {
                                UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.MINE_CARD_EDIT);
                                Intent intent = new Intent();
                                intent.putExtra("edit_type", CardEditorActivity.EDIT_TYPE_EXIST_EDIT);
                                intent.putExtra("edit_target", CardEditorActivity.EDIT_SELF);
                                intent.putExtra("card_id", mCard.getCardId());
                                intent.setClass(getActivity(), CardEditorActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                }

                // Passes the resource id, not the resolved colour, because setBasicCardInfo
                // resolves it itself.
                setBasicCardInfo(cardTemplateAttr.textColorResId);
            }catch (Exception e){
                Log.d(TAG, "bindData ERROR:" + e.getMessage());
            }

        }else {
            Log.e(TAG, "bindData return");
        }
    }

    /**
     * A null card is ignored and keeps the previous state; the flags are stored before bindData
     * because it reads both of them, and each call rebinds the whole card.
     */
    public void setData(Card data, boolean isClickable,boolean isShowContactInfo) {
        if(data != null){
            this.mIsClickable = isClickable;
            this.isShowContactInfo = isShowContactInfo;
            mCard = data;
            bindData();
        }
    }

    private boolean isShowContactInfo;
    /**
     * Binds only for show types 1 and 2; for any other type no footer is shown and the avatar and
     * QR fields keep whatever earlier binding left in them.
     */
    public void bindDataToFooter() {
        Log.i(TAG, "mShowType :" + mShowType);
        if (SHOW_TYPE_MYSELF == mShowType) {
            // 当显示名片类型为1 表示显示的是我自己的名片，且数据由服务器主动获取，下面所有数据肯定存在且非空
            mCardFooter = (LinearLayout) mRootView.findViewById(R.id.card_footer_1);
            mCardFooter.setVisibility(View.VISIBLE);
            tvFriendNum = (TextView) mRootView.findViewById(R.id.friend_num_1);
            tvFriendNum.setText("" + mCard.getFriendNum());
            tvFollowedNum = (TextView) mRootView.findViewById(R.id.followed_num_1);
            tvFollowedNum.setText("" + mCard.getFollowedNum());
            tvContactNum = (TextView) mRootView.findViewById(R.id.tv_contact_num_1);
            // Counts above 9999 are capped for display: 12000 shows as "9999+", while 9999 itself
            // shows as "9999".
            tvContactNum.setText(mCard.getConnections() > 9999 ? "9999+" : ("" + mCard.getConnections()));
            tvHonorNum = (TextView) mRootView.findViewById(R.id.tv_honor_num_1);
            tvHonorNum.setText(mCard.getGloryValue() > 9999 ? "9999+" : ("" + mCard.getGloryValue()));
            ivAvator = (RoundImageView) mRootView.findViewById(R.id.ivavatar_1);
            mQrCodeImageView = (ImageView) mRootView.findViewById(R.id.ivQrCode);
            // Tapping the own avatar opens the full-size head image using the card's URL and image
            // name.
            ivAvator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mview) {

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), HeadImageDetailActivity.class);
                    intent.putExtra("src_url",mCard.getHeadImgUrl());
                    intent.putExtra("image_name",mCard.getCardHeadImgName());
                    getActivity().startActivity(intent);
                }
            });
        } else if (SHOW_TYPE_OTHERS == mShowType) {
            // 当显示名片类型为2，表示显示的是朋友或者他人的名片，数据可能为空，需要动态填充
            mCardFooter = (LinearLayout) mRootView.findViewById(R.id.card_footer_2);
            mCardFooter.setVisibility(View.VISIBLE);
            tvFriendNum = (TextView) mRootView.findViewById(R.id.tvFriendNum);
            tvFriendNum.setText("" + mCard.getFriendNum());
            tvFollowedNum = (TextView) mRootView.findViewById(R.id.tvFollowedNum);
            tvFollowedNum.setText("" + mCard.getFollowedNum());
            tvContactNum = (TextView) mRootView.findViewById(R.id.tvContactNum);
            tvContactNum.setText(mCard.getConnections() > 9999 ? "9999+" : ("" + mCard.getConnections()));
            tvHonorNum = (TextView) mRootView.findViewById(R.id.tvHonorNum);
            tvHonorNum.setText(mCard.getGloryValue() > 9999 ? "9999+" : ("" + mCard.getGloryValue()));
            // An owner of 0 hides all four counts and their labels with INVISIBLE, keeping the
            // footer layout in place, and drops the friend and follower view references.
            if (0 == mCard.getHeadCardItem().owner) {
                tvFriendNum.setVisibility(View.INVISIBLE);
                tvFollowedNum.setVisibility(View.INVISIBLE);
                tvHonorNum.setVisibility(View.INVISIBLE);
                tvContactNum.setVisibility(View.INVISIBLE);
                mRootView.findViewById(R.id.tvFriendNumLable).setVisibility(View.INVISIBLE);
                mRootView.findViewById(R.id.tvFollowedNumLabel).setVisibility(View.INVISIBLE);
                mRootView.findViewById(R.id.tvContactNumLable).setVisibility(View.INVISIBLE);
                mRootView.findViewById(R.id.tvHonorNumLable).setVisibility(View.INVISIBLE);
                tvFriendNum =  null;
                tvFollowedNum =  null;
            }
            ivAvator = (RoundImageView) mRootView.findViewById(R.id.ivAvator_2);
            // Tapping another person's avatar opens that card owner's activity feed, passing the
            // owner id as uid.
            ivAvator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mview) {

                    int userId = mCard.getOwner();
                    Intent intent = new Intent(getActivity(), FriendDynamicActivity.class);
                    intent.putExtra("uid", userId);
                    startActivity(intent);
                }
            });

        }

        // When the card is held by someone other than a non-zero owner, Picasso's cached copy of
        // the avatar URL is dropped first so the image is fetched again rather than served from
        // memory.
        if (ivAvator != null) {
            String head_img_url = mCard.getHeadImgUrl();
            if (mCard.getHolder() != mCard.getOwner() && mCard.getOwner() != 0) {
                Picasso.with(YunPianApplication.getApplication()).invalidate(head_img_url);
            }
            CommonUtil.loadImage(ivAvator,
                    head_img_url, mCard.getCardHeadImgName());
        }

        // Only the own-card branch finds the QR view; the QR code encodes a share URL built from
        // the card id and is generated anew on every bind.
        if (mQrCodeImageView != null) {
            String url = "http://www.cardshare.example/card/?i=" + mCard.getCardId() + "&t=q";
            // The bitmap is final so the click listener can hand this exact image to the QR
            // listener.
            final Bitmap bitmap = BitmapUtil.generateQRCode(url);
            mQrCodeImageView.setImageBitmap(bitmap);

            mQrCodeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no QR listener set the tap does nothing; otherwise it toggles between
                    // showing and hiding the code.
                    if(mOnQrCodeListener != null) {
                        if(mOnQrCodeListener.isQrCodeShow()){
                            mOnQrCodeListener.onHideQrCode();
                        } else {
                            mOnQrCodeListener.onShowQrCode(bitmap);
                        }
                    }

                }
            });
        }
    }


    /**
     * Looks up each text view, applies the template colour and fills it from the card; the mobile
     * and address rows also pass their containers to ViewUtil.
     */
    private void setBasicCardInfo(int colorRes) {
        tvCardName = (TextView) mRootView.findViewById(R.id.tvCardName);
        // The name colour is also set directly after the ViewUtil call, so the template colour
        // applies to the name whatever the helper does with it.
        ViewUtil.setDataToTextView(tvCardName, mCard.getName(), null, colorRes, getActivity());
        tvCardName.setTextColor(getActivity().getResources().getColor(colorRes));
        tvCardJob = (TextView) mRootView.findViewById(R.id.tvCardJob);
        // A non-empty position is wrapped in parentheses, so "Manager" shows as "(Manager)"; null
        // or empty gives an empty string.
        String position = "";
        if (mCard.getPosition() != null && !"".equals(mCard.getPosition()))
            position = "(" + mCard.getPosition() + ")";
        ViewUtil.setDataToTextView(tvCardJob, position, null, colorRes, getActivity());


        tvCardCompany = (TextView) mRootView.findViewById(R.id.tvCardCompany);
        ViewUtil.setDataToTextView(tvCardCompany, mCard.getCompany(), null, colorRes, getActivity());
        tvCardMobileLable = (TextView) mRootView.findViewById(R.id.tvCardMobileLable);
        // The labels do not go through ViewUtil, so they are coloured here to match the template.
        tvCardMobileLable.setTextColor(getActivity().getResources().getColor(colorRes));
        tvCardMobile = (TextView) mRootView.findViewById(R.id.tvCardMobile);
        llCardMobileContainer = (LinearLayout) mRootView.findViewById(R.id.llCardMobileContainer);
        // The contact flag from setData hides the whole mobile row with GONE, removing its space,
        // instead of filling it.
        if(isShowContactInfo) {
            ViewUtil.setDataToTextView(tvCardMobile, mCard.getMobile(), llCardMobileContainer, colorRes, getActivity());
        }else {
            llCardMobileContainer.setVisibility(View.GONE);
        }
        tvCardAddressLable = (TextView) mRootView.findViewById(R.id.tvCardAddressLable);
        tvCardAddressLable.setTextColor(getActivity().getResources().getColor(colorRes));
        tvCardAddress = (TextView) mRootView.findViewById(R.id.tvCardAddress);
        llCardAddressContainer = (LinearLayout) mRootView.findViewById(R.id.llCardAddressContainer);
        ViewUtil.setDataToTextView(tvCardAddress, mCard.getVisibleValue(34), llCardAddressContainer, colorRes, getActivity());

    }

}
