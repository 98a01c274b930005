/*
 * Renders each card in a SparseArray as a template view scaled from the screen width, placed
 * inside an edit wrapper with edit and set-primary buttons. Rows follow the array's key order.
 * Each getView inflates new views, choosing the template layout by name or, for a ".jpg" name, an
 * image layout. Star views are kept per position in mIsPrimarySet. The set-primary button turns
 * the clicked card's star red, greys the others directly, clears every other card's flag and then
 * asks for a redraw. Editing and tapping the template both report the card through
 * OnCardsDetailListener.
 */
package com.valnetec.yunpian.app.mine;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;

public class MyCardsAdapter extends BaseAdapter {

    private static final String TAG = MyCardsAdapter.class.getSimpleName();

    private Context mContext;
    private SparseArray<Card> mMyCards;
    private int mScreenWidth;
    private float mDensity;
    private DisplayMetrics mMetric;
    private OnCardsDetailListener mOnCardDetailListener;
    /**
     * Holds the star ImageView most recently bound at each position; entries may be null until
     * that position has been drawn.
     */
    private ArrayList<ImageView>  mIsPrimarySet;

    public MyCardsAdapter(Context context, SparseArray<Card> data,DisplayMetrics metric,
                          OnCardsDetailListener onCardDetailListener) {
        mContext = context;
        mMyCards = data;
        mMetric = metric;
        mScreenWidth = metric.widthPixels;
        mDensity = metric.density;
        mOnCardDetailListener = onCardDetailListener;
        mIsPrimarySet = new ArrayList<ImageView>();
        mIsPrimarySet.clear();
        if (null != mMyCards) {
            Log.d(TAG, "mMyCards size:"+mMyCards.size());
        }
    }

    @Override
    public int getCount() {
        // A null map yields zero rows, so getView never runs against a null map.
        return mMyCards == null ? 0 : mMyCards.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Card, so callers must map it through keyAt themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // keyAt turns the dense position into a sparse key, so keys 3 and 7 become positions 0 and
        // 1.
        final Card card = mMyCards.get(mMyCards.keyAt(position));

        String templateName = card.getTemplateName();
        if (templateName == null || templateName.equals("")) {
            // A null or empty name falls back to the template_100_001 layout.
            templateName = "template_100_001";
        }
        // A name containing ".jpg" is treated as an image address: the template_useless layout is
        // used, and the original name is later passed to setNameCardImg.
        if(-1 != templateName.lastIndexOf(".jpg")) {
           templateName = "template_useless";
        }
        Log.d(TAG, "templateName:"+templateName+"; position: "+position);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The template name must match a layout resource name in the app's own package.
        int templateLayoutId = mContext.getResources().getIdentifier(templateName, "layout", mContext.getPackageName());
        Log.d(TAG, "templateLayoutId:"+templateLayoutId);

        // convertView is never reused; every call inflates a fresh wrapper and template.
        LinearLayout templateWrapper = (LinearLayout) inflater.inflate(R.layout.layout_card_edit, parent, false);
        RelativeLayout templateView = (RelativeLayout) inflater.inflate(templateLayoutId, parent, false);
        ViewGroup.LayoutParams layoutParams = templateView.getLayoutParams();

        /**
         * new card layout
         */
        float  new_width = (mScreenWidth-30)/2;
        // The width is half of (screen width minus 30) px, computed in integer arithmetic, and the
        // height is the width divided by 0.618. For a 1080 px screen: (1080-30)/2 = 525, and
        // 525/0.618 ≈ 849.5, which truncates to 849.
        float  new_height = (float) (new_width/0.618);
        layoutParams.width = (int)new_width;
        layoutParams.height = (int)new_height;
        //set new height and width to template view
        templateView.setLayoutParams(layoutParams);
        if (templateName.equals("template_useless")) {
            setNameCardImg(templateView,card.getTemplateName());
        }  else {
            CardDetailUtil.getAllChildrenBFS(templateView);
        }

        final ImageView isPrimary = (ImageView)templateView.findViewById(R.id.icon_primary);
        // The set-primary handler indexes this list by position, so it keeps the latest star view
        // stored at each position.
        while(mIsPrimarySet.size() <= position){
            mIsPrimarySet.add(null);
        }
        mIsPrimarySet.set(position,isPrimary);
        isPrimary.setVisibility(View.VISIBLE);
        // Only a flag of 1 shows the red star; any other value shows grey.
        if(1 == card.getPrimaryFlag()){
            isPrimary.setImageDrawable(mContext.getResources().getDrawable(R.drawable.redstar));
        }else {
            isPrimary.setImageDrawable(mContext.getResources().getDrawable(R.drawable.greystar));
        }

        FlatButton cardEditBtn = (FlatButton) templateWrapper.findViewById(R.id.oper_edit);
        cardEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnCardDetailListener.onShowCardDetail(card);
            }
        });

        FlatButton setPrimaryBtn = (FlatButton) templateWrapper.findViewById(R.id.oper_set_primary);
        setPrimaryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "mIsPrimarySet size:"+mIsPrimarySet.size()+" pisition:"+position);
                // Walks every card by position. The clicked card gets flag 1 and a red star. Every
                // other card gets flag 0, and its stored star turns grey when one is recorded.
                // notifyDataSetChanged then rebinds all rows from the updated flags.
                for(int i=0;i<mMyCards.size();i++){
                    Card cad = mMyCards.get(mMyCards.keyAt(i));
                    if(i==position) {
                        isPrimary.setImageDrawable(mContext.getResources().getDrawable(R.drawable.redstar));
                        cad.setPrimaryFlag(1);
                    }else {
                        cad.setPrimaryFlag(0);
                        if(i < mIsPrimarySet.size() && null != mIsPrimarySet.get(i)) {
                            mIsPrimarySet.get(i).setImageDrawable(mContext.getResources().getDrawable(R.drawable.greystar));
                        }
                    }
                }
                notifyDataSetChanged();
            }
        });

        templateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnCardDetailListener.onShowCardDetail(card);
            }
        });

        // The template is inserted as the wrapper's first child, ahead of the buttons the wrapper
        // layout already holds.
        templateWrapper.addView(templateView, 0);
        return templateWrapper;
    }
    private void setNameCardImg(RelativeLayout nameCardImgLayout,
             String templateUrl){
        ImageView showCard = (ImageView)nameCardImgLayout.findViewById(R.id.show_card_image);
        Log.e(TAG, "setCardView: templateUrl " + templateUrl);
        CommonUtil.setCardImage(showCard, templateUrl, 90.0F);
    }

    /**
     * Callback for the hosting screen; this adapter calls only onShowCardDetail.
     */
    public interface OnCardsDetailListener {
        void onShowCardDetail(Card card);
        void onSetCardPrimer(int position);
    }
}
