/*
 * Supplies JazzyViewPager pages for the cards in a SparseArray, one CardDetailFragment per card. A
 * page position is an index into the array, whose entries are ordered by key, rather than the key
 * itself. Each instantiated page is registered with the pager under its position. Because
 * getItemPosition returns POSITION_NONE, every notifyDataSetChanged, such as the one in
 * removeCard, rebuilds all pages, and later cards move down one position.
 */
package com.valnetec.yunpian.app.cardexchange;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.mine.CardDetailFragment;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;

public class RcvCardAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = RcvCardAdapter.class.getSimpleName();

    private SparseArray<Card> mRcvCards;
    private JazzyViewPager mJazzyViewPager;
    private float mContianerHeight;

    public RcvCardAdapter(FragmentManager fm, SparseArray<Card> data, float contianerHeight, JazzyViewPager jazzyViewPager) {
        super(fm);
        this.mRcvCards = data;
        this.mContianerHeight = contianerHeight;
        this.mJazzyViewPager = jazzyViewPager;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The pager keeps its own position-to-object map, filled here for every page the state
        // adapter creates or restores.
        Object obj = super.instantiateItem(container, position);
        mJazzyViewPager.setObjectForPosition(obj, position);
        return obj;
    }

    @Override
    public Fragment getItem(int position) {
        // keyAt turns the page position into the card's key, so index 0 is the card with the
        // smallest key.
        int key = mRcvCards.keyAt(position);
        Log.i(TAG, "getItem " + position + "key" + key + mRcvCards.get(key).getName());
        CardDetailFragment cardDetailFragment = new CardDetailFragment();
        cardDetailFragment.setData(mRcvCards.get(key), mContianerHeight);
        return cardDetailFragment;
    }

    @Override
    public int getCount() {
        // A null array counts as empty.
        if ((mRcvCards == null) || (mRcvCards.size() == 0))
            return 0;
        else
            return mRcvCards.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Removes the card at that page position, rebuilds the pages and returns the removed card to
     * the caller.
     */
    public Card removeCard(int position) {
        int key = mRcvCards.keyAt(position);
        Card card = mRcvCards.get(key);
        mRcvCards.remove(key);
        notifyDataSetChanged();
        return card;
    }

    public Card getCard(int position) {
        int key = mRcvCards.keyAt(position);
        Card card = mRcvCards.get(key);
        return card;
    }
}
