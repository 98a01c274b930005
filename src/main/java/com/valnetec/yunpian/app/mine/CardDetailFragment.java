/*
 * Renders one card inside a container of a given height and picks the layout from the card's
 * template name. setData only stores the card and height. If they are stored before the view
 * exists, onCreateView renders them once the root view, inflater and screen metrics are ready;
 * otherwise a caller invokes setCardView afterwards. Template names holding ".jpg" are treated as
 * a head-image URL and swapped for the default template. A tap on the card is forwarded to the
 * OnQrCodeListener, but only if the listener and data were both set before rendering.
 */
package com.valnetec.yunpian.app.mine;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.util.CommonUtil;

public class CardDetailFragment extends Fragment {
    private static final String TAG = CardDetailFragment.class.getSimpleName();
    private LayoutInflater mInflater;
    private ViewGroup mRootView;
    private RelativeLayout mCardView;
    private DisplayMetrics mMetric;
    /**
     * Zero doubles as "no height given yet" in the onCreateView check.
     */
    private float mContianerHeight = 0;
    private Card mCardData = null;
    private OnQrCodeListener mQrCodeListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        mRootView = (ViewGroup)inflater.inflate(
                R.layout.fragment_card_detail, container, false);
        mInflater=inflater;
        mMetric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetric);
        // 如果调试次序，导致在调用getView之间调用了setData函数
        if( 0 != mContianerHeight && null != mCardData ) {
            setCardView(mContianerHeight, mCardData);
        }
        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void setData(Card data, float contianerHeight) {
        mCardData = data;
        mContianerHeight = contianerHeight;
        Log.i(TAG, "contianerHeight" + contianerHeight);
    }

    private void initCardView(String temlateLayoutName) {
        // Null names or names shorter than 13 characters fall back to the default template. The
        // default itself is 16 characters long.
        if ( temlateLayoutName == null || temlateLayoutName.length() < 13) {
            temlateLayoutName = "template_100_001";
        }
        Log.i(TAG, "initCardView temlateLayoutName"+temlateLayoutName);
        // The layout resource is resolved by name at runtime, so the template name must match a
        // layout file in this package.
        int temlateLayoutId =  getResources().getIdentifier(temlateLayoutName
                , "layout", getActivity().getPackageName());
        mCardView = (RelativeLayout)mInflater.inflate(temlateLayoutId, mRootView, false);
        mRootView.addView(mCardView);
        // Sizes the card from the full screen width and the stored container height.
        CardDetailUtil.setHorizontalLayoutParams(mCardView, mMetric.widthPixels ,mContianerHeight);
    }

    public View getCardView() {
        return mCardView;
    }

    public void setCardView(float contianerHeight, Card card) {
        String temlateLayoutName;
        mContianerHeight = contianerHeight;
        temlateLayoutName = card.getTemplateName();
        // Sets the card's head image to the template name and writes the default template back
        // into the card itself.
        if (null != temlateLayoutName && -1 != temlateLayoutName.lastIndexOf(".jpg")) {
            card.setHeadImgUrl(temlateLayoutName);
            temlateLayoutName = "template_100_001";
            card.setTemplate(temlateLayoutName);
        }
        // This template shows the card as a single image, sized with the screen density as well as
        // the width.
        if ("template_useless".equals(temlateLayoutName)) {
            Log.i(TAG, "temlateLayoutName is template_useless");
            setNameCardImg(card);
            mRootView.addView(mCardView);
            CardDetailUtil.setLayoutParams(mCardView, mContianerHeight,
                    mMetric.widthPixels, mMetric.density);
            addCardViewListen();
        }else {
            initCardView(temlateLayoutName);
            addCardViewListen();
        }
    }

    private void addCardViewListen() {
        // The click handler is attached only if the listener and data are already set at render
        // time; setting the listener later attaches nothing. The handler reads mCardData when
        // clicked, so it reports whatever card was last stored.
        if( null !=  mQrCodeListener && null != mCardData ) {
            mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mQrCodeListener.onShowQrCode(mCardData);
                }
            });
        }
    }

    public void setCardViewListener(OnQrCodeListener mListener) {
        mQrCodeListener = mListener;
    }

    private void setNameCardImg(Card card) {
        String cardImgUrl = card.getTemplateName();
        mCardView = (RelativeLayout)mInflater.inflate(R.layout.template_useless, mRootView, false);
        ImageView showCard = (ImageView)mCardView.findViewById(R.id.show_card_image);
        // Owner and holder are compared with ==. When they match, the extra 90.0F argument is
        // passed to setCardImage.
        if (card.getOwner() == card.getHolder()) {
            CommonUtil.setCardImage(showCard, cardImgUrl, 90.0F);
        } else {
            CommonUtil.setCardImage(showCard, cardImgUrl);
        }
    }

    public void bindData(Card data, boolean synchronous) {
        // Only replaces the stored card, and the synchronous flag is ignored; nothing is
        // re-rendered.
        mCardData = data;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnQrCodeListener {
        public void onShowQrCode(Card card);
    }
}
