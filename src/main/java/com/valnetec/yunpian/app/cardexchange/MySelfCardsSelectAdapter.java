/*
 * Pages card-detail fragments for a SparseArray of cards, mapping each pager position to the
 * array's entry at that index. Each created page is registered with the JazzyViewPager by
 * position. Each fragment receives its card, the container height and the QR-code listener.
 * getItemPosition always returns POSITION_NONE, so notifyDataSetChanged after removeCard rebuilds
 * every page from the changed array.
 */
package com.valnetec.yunpian.app.cardexchange;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.mine.CardDetailFragment;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;

public class MySelfCardsSelectAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = RcvCardAdapter.class.getSimpleName();

    private float mContianerHeight;

    private SparseArray<Card> mRcvCards;
    private JazzyViewPager mJazzyViewPager;
    private CardDetailFragment.OnQrCodeListener mQrCodeListener = null;

    public MySelfCardsSelectAdapter(FragmentManager fm,
                                    SparseArray<Card> data,
                                    float contianerHeight,
                                    JazzyViewPager jazzViewPager,
                                    CardDetailFragment.OnQrCodeListener listener) {
        super(fm);
        mRcvCards = data;
        mContianerHeight = contianerHeight;
        mJazzyViewPager = jazzViewPager;
        mQrCodeListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = super.instantiateItem(container, position);
        // Registers the page object under its position with the pager, which uses this mapping for
        // its transition effects.
        mJazzyViewPager.setObjectForPosition(obj, position);

        return obj;
    }

    @Override
    public Fragment getItem(int position) {
        // A null or empty array also gives getCount 0, so the pager has no position to request
        // here.
        if (null == mRcvCards || 0 == mRcvCards.size()) {
            return null;
        }

        // Positions index the keys in ascending order. For example, keys {3, 7} put the card under
        // key 7 on page 1.
        int key = mRcvCards.keyAt(position);

        CardDetailFragment detailFragment  = new CardDetailFragment();
        detailFragment.setData(mRcvCards.get(key), mContianerHeight);
        detailFragment.setCardViewListener(mQrCodeListener);
        return detailFragment;
    }

    @Override
    public int getCount() {
        return null == mRcvCards ? 0 : mRcvCards.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Removes the card at the given pager position and returns its getId. The position must be in
     * 0 to size-1 and the array non-null.
     */
    public int removeCard(int position) {
        int key = mRcvCards.keyAt(position);
        int _id = mRcvCards.get(key).getId();
        mRcvCards.remove(key);
        notifyDataSetChanged();
        return _id;
    }

    public Card getCard(int position) {
        if (null == mRcvCards) {
            return null;
        } else {
            // Uses the same position-to-key mapping as getItem; an empty array has no valid
            // position.
            int key = mRcvCards.keyAt(position);
            return  mRcvCards.get(key);
        }
    }
}
