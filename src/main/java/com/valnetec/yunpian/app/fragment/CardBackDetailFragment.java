/*
 * Shows the back side of a card from a CardItem that onCreate reads from the arguments under
 * "cardbackitem". The item's data1 and data2 become the title and content texts. onCreateView
 * finds the views, sizes the image to the screen width at a fixed ratio, and then calls setData,
 * so the item must already be loaded by onCreate.
 */
package com.valnetec.yunpian.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.database.CardItem;

/**
 * 展示名片第二面
 */
public class CardBackDetailFragment extends Fragment {

    private static final String TAG = CardBackDetailFragment.class.getSimpleName();

	private ImageView ivCardBackPhoto;
	private TextView tvCardBackTitle;
	private TextView tvCardBackContent;
	private CardItem mCardBackItem;
	
	private int imgHeight;
	
	private int imgWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // getArguments() must be non-null. If no CardItem is stored under this key, mCardBackItem
	    // stays null and setData shows nothing.
	    mCardBackItem = (CardItem) getArguments().getSerializable("cardbackitem");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_card_back_detail, 
				container, false);
		ivCardBackPhoto = (ImageView) view.findViewById(R.id.ivCardBackPhoto);
		tvCardBackTitle = (TextView) view.findViewById(R.id.tvCardBackTitle);
		tvCardBackContent = (TextView) view.findViewById(R.id.tvCardBackContent);
		
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		imgWidth = metric.widthPixels;
		// The height is 0.616 of the width. On a 1080-pixel-wide screen the image is 1080 by 665
		// pixels (665.28 truncated by the int cast).
		imgHeight = (int) (imgWidth * 0.616f);
		setImageFixedHeight(ivCardBackPhoto, imgWidth, imgHeight);
		
		setData();
		
		return view;
	}

	private void setImageFixedHeight(ImageView iv, int imgWidth, int imgHeight) {
		// The cast requires the image's parent in the layout to be a FrameLayout. Any other parent
		// type throws ClassCastException.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		lp.width = imgWidth;
		lp.height = imgHeight;
		
		iv.setLayoutParams(lp);
	}
	
	/**
	 * setData only sets text and makes views visible, so it never hides a view that an earlier
	 * call showed.
	 */
	public void setData() {
		if (mCardBackItem != null) {
		    String imgUrl = mCardBackItem.data0;
			if (imgUrl != null && !"".equals(imgUrl)) {
				
			}

			String backTitle = mCardBackItem.data1;
			// The title is shown only when non-empty, unlike the content below, which is shown for
			// any non-null string, including an empty one.
			if (backTitle != null && !"".equals(backTitle)) {
				tvCardBackTitle.setText(backTitle);
				tvCardBackTitle.setVisibility(View.VISIBLE);
			}

            String backContent = mCardBackItem.data2;
			if (backContent != null) {
				tvCardBackContent.setText(backContent);
				tvCardBackContent.setVisibility(View.VISIBLE);
			}
		}
	}
}
