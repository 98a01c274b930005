/*
 * Pager adapter that turns a SparseArray of cards into one VisualCardFragment per card, in
 * ascending key order, passing each page the show type and the two listeners. Only the
 * six-argument constructor sets the listeners; the four-argument one leaves them null.
 */
package com.valnetec.yunpian.app.mine;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.valnetec.yunpian.app.cardholder.Card;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;

public class MyCardAdapter extends FragmentStatePagerAdapter {

	private SparseArray<Card> mRcvCards;
	private JazzyViewPager mJazzyViewPager;
    private int mShowType;
    private static final String TAG = MyCardAdapter.class.getSimpleName();

    private VisualCardFragment.OnQrCodeShowListener mOnQrCodeShow = null;

    private VisualCardFragment.OnShowCardListener mOnShowCard= null;

    public MyCardAdapter(FragmentManager fm, SparseArray<Card> data, JazzyViewPager jazzyViewPager, int showType) {
        super(fm);
        mRcvCards = data;
        mJazzyViewPager = jazzyViewPager;
        mShowType = showType;
    }
	
	public MyCardAdapter(FragmentManager fm, SparseArray<Card> data, JazzyViewPager jazzyViewPager, int showType, 
	        VisualCardFragment.OnQrCodeShowListener onQrCodeShow, VisualCardFragment.OnShowCardListener onShowCardListener) {
		super(fm);
		mRcvCards = data;
		mJazzyViewPager = jazzyViewPager;
		mShowType = showType;
		mOnQrCodeShow = onQrCodeShow;
		mOnShowCard = onShowCardListener;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	    
        // Registers each page object with the JazzyViewPager so its transition effect can look the
        // page up by position.
        Object obj = super.instantiateItem(container, position);
        mJazzyViewPager.setObjectForPosition(obj, position);
        return obj;
	}
	
	@Override
	public Fragment getItem(int position) {
		
        // Position is an index into the sorted keys: with keys 3, 7 and 9, position 1 shows the
        // card under key 7.
        int key = mRcvCards.keyAt(position);
        android.util.Log.i(TAG, "getItem " + position + "key" + key + mRcvCards.get(key).getName());

        Card card = mRcvCards.get(key);

        VisualCardFragment visualCardFragment = VisualCardFragment.newInstance(mShowType, mOnQrCodeShow, mOnShowCard);
        visualCardFragment.setData(card,true);
    
        return visualCardFragment;
    }
	
	@Override
    public int getCount() {
	    // A null or empty array gives 0 pages.
	    return (null == mRcvCards || 0 == mRcvCards.size()) ? 0 : mRcvCards.size();
    }
	
	
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged drop and rebuild all pages, so removeCard
        // never shows a stale card.
        return PagerAdapter.POSITION_NONE;
    }
    
    /**
     * Removes the card at the given pager position and refreshes the pager, returning the removed
     * card.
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
        return mRcvCards.get(key);
    }
    
    /**
     * Ignores the saved pager state, so after a restore each page is built afresh through getItem.
     */
    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

}
