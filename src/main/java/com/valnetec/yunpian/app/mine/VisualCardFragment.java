/*
 * Renders a business card inside a fragment: a frame with a fixed aspect ratio, a template
 * background and text color, up to seven contact rows and, depending on the show type given to
 * newInstance, a footer with friend and follower counts, an avatar and a QR code. Binding needs
 * both the inflated view and a Card. onCreateView and setData each call bindData, which returns
 * early until both exist, so whichever runs last draws the card. setData also starts a remote
 * fetch of the owner's counts, which later refreshes whichever footer text views are still held.
 * QR display goes through static listeners shared by every instance and set by the three-argument
 * newInstance.
 */
package com.valnetec.yunpian.app.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.cardholder.Entry;
import com.valnetec.yunpian.app.activity.detail.HeadImageDetailActivity;
import com.valnetec.yunpian.app.network.BaseApiService;
import com.valnetec.yunpian.app.network.RemoteApiService;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VisualCardFragment extends Fragment {
    private static final String TAG = VisualCardFragment.class.getSimpleName();
    private static final String ARG_SHOW_TYPE = "show_type";
    public static final int SHOW_TYPE_SHARE = 1;  // 为二维码分享时用的卡片类型(share)
    public static final int SHOW_TYPE_INFO = 2;   // 和友人交换信息用的卡片框(exchange info)
    public static final int SHOW_TYPE_DEFAULT = 3; // 根据card的ID下载卡片时，用的卡片框，不需要显示交换卡的好友信息（默认）

    /**
     * Maps template names, as returned by Card.getTemplateName, to a background drawable and a
     * text color. LinkedHashMap keeps insertion order, and bindData falls back to the first key
     * when a card's template name is missing or not listed.
     */
    public static final Map<String, CardTemplateAttr> mCardTemplateAttrs = new LinkedHashMap<>();
    static {
        mCardTemplateAttrs.put("template_100_001", new CardTemplateAttr(R.drawable.template_100_001, R.color.white));
        mCardTemplateAttrs.put("template_100_002", new CardTemplateAttr(R.drawable.template_100_002, R.color.black));
        mCardTemplateAttrs.put("template_100_003", new CardTemplateAttr(R.drawable.template_100_003, R.color.black));
        mCardTemplateAttrs.put("template_100_004", new CardTemplateAttr(R.drawable.template_100_004, R.color.white));
        mCardTemplateAttrs.put("template_100_005", new CardTemplateAttr(R.drawable.template_100_005, R.color.white));
    }

    /**
     * Matches on the background drawable resource id, not the template name. It scans entries in
     * insertion order and returns the text color of the first whose backGroundResId equals
     * templateId, or white when none matches. For example, R.drawable.template_100_002 yields
     * R.color.black.
     */
    public static int getTemplateTextColor(int templateId) {
        int textColorResId = R.color.white;
        for (Iterator<Map.Entry<String, CardTemplateAttr>> iter = mCardTemplateAttrs.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<String, CardTemplateAttr> entry = iter.next();
            CardTemplateAttr val = entry.getValue();
            if (val.backGroundResId == templateId) {
                textColorResId = val.textColorResId;
                break;
            }
        }
        return textColorResId;
    }

    /**
     * Holds resource ids only; the caller resolves the actual color value, as bindData does with
     * getResources().getColor.
     */
    public static class CardTemplateAttr {
        public int backGroundResId;
        public int textColorResId;

        public CardTemplateAttr(int backGroundResId, int textColorResId) {
            this.backGroundResId = backGroundResId;
            this.textColorResId = textColorResId;
        }
    }

    private OnFragmentInteractionListener mListener;

    /**
     * Stays null until setData receives a non-null card, and bindData does nothing while it is
     * null.
     */
    private Card mCard = null;
    private LayoutInflater mInflater;

    /**
     * Read from the arguments in onCreate. It stays 0 when there are no arguments, which matches
     * neither footer branch, but setData still fetches counts because 0 differs from
     * SHOW_TYPE_DEFAULT.
     */
    private int mShowType;

    /**
     * 用来自定义卡片属性的View（有颜色，大小等等）
     */
    private FrameLayout mCardView;
    private LinearLayout mCardFooter;
    private View mRootView;
    private DisplayMetrics mMetric;

    /**
     * Counts live in fields so that a footer bound after setFriendData starts still shows the
     * latest known values.
     */
    private int mFriendNum = 0;
    private int mFollowedNum = 0;
    /**
     * Null until bindDataToFooter runs for a share or info footer. They are reset to null for info
     * cards whose owner is 0, so later count updates skip them.
     */
    private TextView mFriendNumTextView = null;
    private TextView mFollowedNumTextView = null;
    private RoundImageView mHeadImgView = null;
    private ImageView mShareImageView = null;
    private ImageView mQrCodeImageView = null;

    private boolean mIsClickable = false;
    private int mCardTextColor = R.color.white;

    /**
     * These are static, so every instance shares the last pair passed to the three-argument
     * newInstance; the one-argument factory leaves them unchanged.
     */
    private static OnQrCodeShowListener mOnQrCodeListener = null;
    private static OnShowCardListener mOnShareCardListener = null;

    public interface OnShowCardListener {
        void onShowCard();
    }

    public interface OnQrCodeShowListener {
        boolean isQrCodeShow();
        void onHideQrCode();
        void onShowQrCode(Bitmap bitmap);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment VisualCardFragment.
     */
    public static VisualCardFragment newInstance(int showType) {
        VisualCardFragment fragment = new VisualCardFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SHOW_TYPE, showType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Works like the one-argument factory but also replaces the shared static listeners.
     */
    public static VisualCardFragment newInstance(int showType, OnQrCodeShowListener onQrCodeShow,
            OnShowCardListener onShareCard) {
        VisualCardFragment fragment = new VisualCardFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SHOW_TYPE, showType);
        fragment.setArguments(args);
        mOnQrCodeListener = onQrCodeShow;
        mOnShareCardListener = onShareCard;
        return fragment;
    }

    public VisualCardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the key is missing, getInt returns 0.
        if (getArguments() != null) {
            mShowType = getArguments().getInt(ARG_SHOW_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        mRootView = inflater.inflate(R.layout.fragment_visual_card, container, false);
        mCardView = (FrameLayout) mRootView.findViewById(R.id.card_view);

        // Kept hidden so an unbound frame never shows; bindData makes it visible when it finishes.
        mCardView.setVisibility(View.INVISIBLE);
        mMetric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetric);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mCardView.getLayoutParams();
        layoutParams.width = mMetric.widthPixels;
        // The height is 0.616 of the screen width. On a 1080-pixel-wide screen the card is 1080 by
        // 665 pixels (1080 × 0.616 = 665.28, truncated).
        layoutParams.height = (int)(mMetric.widthPixels * 0.616);
        mCardView.setLayoutParams(layoutParams);

        Log.i(TAG, "bindData from onCreateView");
        // Returns early if setData has not run yet; if setData ran first, this call draws the
        // card.
        bindData();
        return mRootView;
    }

    /**
     * Called from setData before bindData. On the first bind the text views are still null, so
     * only the fields change, and bindDataToFooter then displays them.
     */
    private void setFriendData(int owner) {
        int user_id = YunPianApplication.getApplication().getUser_2().getUserId();
        // For the signed-in user's own card, the cached counts appear at once while the remote
        // request is pending.
        if (owner == user_id) {
            // 我自己的卡片:  根据user_stat_data数据设定
            this.mFriendNum = YunPianApplication.getApplication().getUser_2().getFriendNum();
            this.mFollowedNum = YunPianApplication.getApplication().getUser_2().getFollowedNum();
            if (this.mFriendNumTextView != null) {
                this.mFriendNumTextView.setText(""+this.mFriendNum);
            }
            if (this.mFollowedNumTextView != null) {
                this.mFollowedNumTextView.setText(""+this.mFollowedNum);
            }
        }

        // The request is asynchronous, and its callback may arrive after bindData. That is why it
        // writes through the current text view fields instead of views captured here.
        RemoteApiService.getStatisticInterface().get_user_stat_data(owner, new Callback<BaseApiService.UserStatData>() {
            @Override
            public void success(final BaseApiService.UserStatData result, final Response response) {
                // Only result_code 0 updates anything; other codes and failures keep the values
                // already shown.
                if (result.result_code == 0) {
                    Log.i(TAG, "friend_num"+result.friend_num+"followed_num"+result.followed_num);
                    VisualCardFragment.this.mFriendNum = result.friend_num;
                    VisualCardFragment.this.mFollowedNum = result.followed_num;

                    // Caching the counts in the application object lets the next display of the
                    // user's own card start from these numbers.
                    if (owner == user_id) {
                        // 我自己的卡片: user_stat_data数据保存到YunPianApplication中去
                        YunPianApplication.getApplication().getUser_2().setFriendNum(VisualCardFragment.this.mFriendNum);
                        YunPianApplication.getApplication().getUser_2().setFollowedNum(VisualCardFragment.this.mFollowedNum);
                    }

                    if (VisualCardFragment.this.mFriendNumTextView != null) {
                        VisualCardFragment.this.mFriendNumTextView.setText(""+VisualCardFragment.this.mFriendNum);
                    }
                    if (VisualCardFragment.this.mFollowedNumTextView != null) {
                        VisualCardFragment.this.mFollowedNumTextView.setText(""+VisualCardFragment.this.mFollowedNum);
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
            }
        });
    }

    /**
     * A null card is ignored entirely, leaving any earlier card and clickability in place. Counts
     * are fetched for every show type except SHOW_TYPE_DEFAULT.
     */
    public void setData(Card data, boolean isClickable) {
        if (data != null) {
            mIsClickable = isClickable;
            mCard = data;
            Log.i(TAG, "bindData from setData");
            if (SHOW_TYPE_DEFAULT != this.mShowType) {
                setFriendData(mCard.getOwner());
            }
            bindData();
        }
    }

    /**
     * Picks the footer layout for the show type and caches its views in fields; SHOW_TYPE_DEFAULT
     * shows neither footer. It is only called from bindData, which has already checked that the
     * view and the card are non-null.
     */
    public void bindDataToFooter() {
        if (SHOW_TYPE_SHARE == mShowType) {
            mCardFooter = (LinearLayout) mRootView.findViewById(R.id.card_footer_1);
            mCardFooter.setVisibility(View.VISIBLE);

            mFriendNumTextView = (TextView)mRootView.findViewById(R.id.friend_num_1);
            mFriendNumTextView.setText(""+mFriendNum);
            mFollowedNumTextView = (TextView)mRootView.findViewById(R.id.followed_num_1);
            mFollowedNumTextView.setText(""+mFollowedNum);

            mHeadImgView = (RoundImageView)mRootView.findViewById(R.id.ivavatar_1);
            // Tapping the share area only shows a toast with the card_share_not_suport string.
            LinearLayout shareImageViewContainer = (LinearLayout)mRootView.findViewById(R.id.ivShareContainer);
            shareImageViewContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CommonUtil.showToast(R.string.card_share_not_suport, Toast.LENGTH_LONG);
                }
            });

            mQrCodeImageView = (ImageView) mRootView.findViewById(R.id.ivQrCode);
        } else if(SHOW_TYPE_INFO == mShowType) {
            mCardFooter = (LinearLayout) mRootView.findViewById(R.id.card_footer_2);
            mCardFooter.setVisibility(View.VISIBLE);

            mFriendNumTextView = (TextView)mRootView.findViewById(R.id.friend_num_2);
            mFriendNumTextView.setText(""+mFriendNum);
            mFollowedNumTextView = (TextView)mRootView.findViewById(R.id.followed_num_2);
            mFollowedNumTextView.setText(""+mFollowedNum);

            /**
             * 如果是官方的卡片，则不用显示友人数和被关注数
             */
            if(mCard.getHeadCardItem().owner == 0) {
                mFriendNumTextView.setVisibility(View.INVISIBLE);
                mFollowedNumTextView.setVisibility(View.INVISIBLE);
                mRootView.findViewById(R.id.friend_num_label_2).setVisibility(View.INVISIBLE);
                mRootView.findViewById(R.id.followed_num_label_2).setVisibility(View.INVISIBLE);
                // Nulling these fields stops setFriendData and its callback from writing into the
                // hidden views.
                mFriendNumTextView = null;
                mFollowedNumTextView = null;
            }

            mHeadImgView = (RoundImageView)mRootView.findViewById(R.id.ivavatar_2);
        }

        final String head_img_url;
        // Null for SHOW_TYPE_DEFAULT unless an earlier bind in this instance set it.
        if (null != mHeadImgView) {
            head_img_url = mCard.getHeadImgUrl();
            CommonUtil.setHeadImage(mHeadImgView, head_img_url, mCard.getCardHeadImgName());
            mHeadImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View mview) {
                    // 二维码显示中时，点击只隐藏二维码
                    if (mOnQrCodeListener != null && mOnQrCodeListener.isQrCodeShow()) {
                        mOnQrCodeListener.onHideQrCode();
                        return;
                    }
                    Intent intent = new Intent();

                    intent.setClass(getActivity(),
                            HeadImageDetailActivity.class);
                    intent.putExtra("src_url", head_img_url);
                    intent.putExtra("image_name", mCard.getCardHeadImgName());
                    getActivity().startActivity(intent);
                }
            });
        }

        // Only the share footer sets this view.
        if (null != mQrCodeImageView) {
            String url = "http://www.cards.example/share/?i="+mCard.getCardId()+"&t=q";
            // The QR code is regenerated from the card id on every bind. The click listener
            // captures the bitmap and passes it to onShowQrCode.
            final Bitmap bitmap = CardQrCodeActivity.generateQRCode(url);
            mQrCodeImageView.setImageBitmap(bitmap);

            mQrCodeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 切换二维码的显示和隐藏
                    if (mOnQrCodeListener != null) {
                        if (mOnQrCodeListener.isQrCodeShow()) {
                            mOnQrCodeListener.onHideQrCode();
                        } else {
                            mOnQrCodeListener.onShowQrCode(bitmap);
                        }
                    }
                    return;
                }
            });
        }
    }

    /**
     * Needs both the view frame and the card. It is called from onCreateView and setData so the
     * later of the two does the bind, and it may run more than once, rebuilding the content each
     * time.
     */
    public void bindData() {
        if (mCardView == null || mCard == null) {
            Log.e(TAG, "bindData return");
            return;
        }

        bindDataToFooter();

        // 名片背景色 和 文本颜色等属性获取
        String temlateLayoutName = mCard.getTemplateName();
        // A missing or unknown template name falls back to template_100_001. The fallback is
        // written back to the card so later readers see the same template.
        if (temlateLayoutName == null || !mCardTemplateAttrs.containsKey(temlateLayoutName)) {
            temlateLayoutName = "template_100_001";
            mCard.setTemplate(temlateLayoutName);
        }
        CardTemplateAttr cardTemplateAttr = mCardTemplateAttrs.get(temlateLayoutName);
        ImageView cardBackground = (ImageView)mCardView.findViewById(R.id.card_background);
        Picasso.with(YunPianApplication.getApplication()).load(cardTemplateAttr.backGroundResId)
                .fit().centerCrop().into(cardBackground);

        // 文本颜色
        mCardTextColor = getResources().getColor(cardTemplateAttr.textColorResId);
        Log.i(TAG, "color value"+mCardTextColor);

        // Only clickable cards get this listener.
        if (mIsClickable) {
            mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View mview) {
                    // 二维码显示中时，点击只隐藏二维码
                    if (mOnQrCodeListener != null && mOnQrCodeListener.isQrCodeShow()) {
                        mOnQrCodeListener.onHideQrCode();
                        return;
                    }
                    Intent intent = new Intent();

                    // The card reaches the detail screen through a static field, not through
                    // intent extras.
                    CardShowDetailActivity.mCard = mCard;
                    intent.setClass(getActivity(),
                            CardShowDetailActivity.class );
                    startActivity(intent);
                }
            });
        }

        // 名字
        String name = mCard.getName();
        CardDetailUtil.bindDataToTextView(mCardView, R.id.card_name, -1, name, mCardTextColor);
        View target = mCardView.findViewById(R.id.card_name);
        // A tap on the name is wired as CLICK_TYPE_SEARCH with the name as its value.
        CardDetailUtil.addOnClickListener(getActivity(), mCard, target, CardDetailUtil.CLICK_TYPE_SEARCH, name);

        // 职位
        String position = mCard.getPosition();
        CardDetailUtil.bindDataToTextView(mCardView, R.id.card_position, -1, position, mCardTextColor);

        // 公司
        String company = mCard.getCompany();
        CardDetailUtil.bindDataToTextView(mCardView, R.id.card_company, -1, company, mCardTextColor);

        // 详细信息
        ArrayList<String> mobileArray = mCard.getPureMobileEntries();
        ArrayList<String> phoneArray = mCard.getPurePhoneEntries();
        // Only the first two mobile numbers are shown, joined by one space. Entries ["a","b","c"]
        // give "a b", a single entry gives itself, and an empty list leaves the string empty.
        // Phones follow the same rule below.
        String mobile = "";
        if (mobileArray.size() >= 2) {
            mobile = mobileArray.get(0) + " "+mobileArray.get(1);
        } else if (mobileArray.size() == 1) {
            mobile = mobileArray.get(0);
        }

        String phones = "";
        if (phoneArray.size() >= 2) {
            phones = phoneArray.get(0) + " "+phoneArray.get(1);
        } else if (phoneArray.size() == 1) {
            phones = phoneArray.get(0);
        }

        // Local holder for one contact row: the display value, the mime type used to look up its
        // label, and the click behavior.
        class Item {
            private String value;
            private int mimeType;
            private int clickType;
            Item(String value, int mimeType, int clickType) {
                this.value =  value;
                this.mimeType = mimeType;
                this.clickType = clickType;
            }
        }

        // The order of this list is the display order; empty entries are dropped in the loop
        // below.
        ArrayList<Item> items = new ArrayList<>();
        items.add(new Item(mobile.trim(), 30, CardDetailUtil.CLICK_TYPE_CALL));
        items.add(new Item(phones.trim(), 31, CardDetailUtil.CLICK_TYPE_CALL));

        // qq
        String qq = mCard.getVisibleValue(36);
        items.add(new Item(qq, 36, CardDetailUtil.CLICK_TYPE_NULL));

        // fax
        String fax = mCard.getVisibleValue(35);
        items.add(new Item(fax, 35, CardDetailUtil.CLICK_TYPE_NULL));

        // email
        String email = mCard.getVisibleValue(33);
        items.add(new Item(email, 33, CardDetailUtil.CLICK_TYPE_MAIL));

        // website
        String website = mCard.getVisibleValue(32);
        items.add(new Item(website, 32, CardDetailUtil.CLICK_TYPE_WEBSITE));

        // address
        String address = mCard.getVisibleValue(34);
        items.add(new Item(address, 34, CardDetailUtil.CLICK_TYPE_MAP));

        // postcode
        String postcode = mCard.getVisibleValue(37);
        items.add(new Item(postcode, 37, CardDetailUtil.CLICK_TYPE_NULL));

        LinearLayout contentLayout = (LinearLayout) mCardView.findViewById(R.id.card_content);
        // Clearing first keeps repeated binds from stacking duplicate rows.
        contentLayout.removeAllViews();
        // Counts rows actually added, not items visited.
        int i = 0;
        for(Item itemData : items) {
            // Null and blank values are skipped before the limit check, so they do not use up a
            // slot.
            if (itemData.value == null || itemData.value.trim().length() == 0) continue;
            // At most seven rows are shown. With all eight items non-empty, the postcode item is
            // the one left out.
            if (7 <= i) break;

            // Inflated with no parent, so the row has no layout params until addView assigns
            // LinearLayout defaults. That is why the margin is set after adding.
            final View itemView = mInflater.inflate(R.layout.card_detail_item, null);
            TextView labelTextView = (TextView)itemView.findViewById(R.id.item_label);
            labelTextView.setText(Entry.MimeTypeToLabel(itemData.mimeType));
            labelTextView.setTextColor(mCardTextColor);
            TextView valueTextView = (TextView)itemView.findViewById(R.id.item_value);
            valueTextView.setText(itemData.value.trim());
            valueTextView.setTextColor(mCardTextColor);

            // CLICK_TYPE_NULL rows get no listener; the others act on the trimmed value.
            if (itemData.clickType != CardDetailUtil.CLICK_TYPE_NULL) {
                CardDetailUtil.addOnClickListener(getActivity(), mCard, valueTextView, itemData.clickType, itemData.value.trim());
            }
            contentLayout.addView(itemView);
            // 每行之间加一点空白
            LinearLayout.LayoutParams tempParams = (LinearLayout.LayoutParams)itemView.getLayoutParams();
            // The value 4 is in raw pixels, not density-independent units.
            tempParams.bottomMargin = 4;
            itemView.setLayoutParams(tempParams);
            i++;
        }

        Log.i(TAG, "mCardView.setVisibility");
        mCardView.setVisibility(View.VISIBLE);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // The static listeners are cleared only when the hosting activity is finishing. A detach
        // while the activity lives keeps them for other instances.
        if (getActivity() != null && getActivity().isFinishing()) {
            mOnQrCodeListener = null;
            mOnShareCardListener = null;
        }
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
