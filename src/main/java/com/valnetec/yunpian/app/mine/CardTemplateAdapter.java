/*
 * Supplies one preview view per template drawable, each showing the template background with its
 * text tinted in that template's colour and a select button. A view is built the first time its
 * position is requested and then cached in templateViewArray, so later calls return the same
 * instance; convertView is never used. Pressing select reports the drawable's resource entry name
 * to the listener passed to the constructor.
 */
package com.valnetec.yunpian.app.mine;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CardTemplateAdapter extends BaseAdapter {
	private OnCardTemplateListener mOnCardTemplateListener;

	/**
	 * Callbacks to the hosting screen; this adapter only ever calls onSelectTemplate.
	 */
	public static interface OnCardTemplateListener {
		public void onSelectTemplate(String templateLayoutId);

		public void onShowTemplateDetail(int templateLayoutId);
	}

	private static final String TAG = CardTemplateAdapter.class.getSimpleName();

	private Context mContext;

	private DisplayMetrics mMetric;

	private int mScreenWidth;

	@SuppressWarnings("unused")
	private float mDensity;

	/**
	 * One slot per template, pre-filled with null in the constructor so get and set by position
	 * work before any view exists.
	 */
	private ArrayList<RelativeLayout> templateViewArray = new ArrayList<RelativeLayout>();
	
	/**
	 * Drawable ids whose order fixes the list positions; their entry names are what
	 * onSelectTemplate reports.
	 */
	public static int[] mTemplateLayoutIds = {
		R.drawable.template_100_001,
		R.drawable.template_100_002,
		R.drawable.template_100_003,
		R.drawable.template_100_004,
		R.drawable.template_100_005
	};

	public CardTemplateAdapter(Context c, DisplayMetrics metric,
			OnCardTemplateListener onCardTemplateListener) {
		mContext = c;
		mMetric = metric;
		mScreenWidth = metric.widthPixels;
		mDensity = metric.density;
		mOnCardTemplateListener = onCardTemplateListener;

		for (int index = 0; index < mTemplateLayoutIds.length; ++index) {
			templateViewArray.add(index, null);
		}
	}

	@Override
	public int getCount() {
		return mTemplateLayoutIds.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the drawable id boxed as an Integer; getItemId gives 0 for every row.
		return mTemplateLayoutIds[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout templateWrapper;
		if (templateViewArray.get(position) == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			final int templateLayoutId = mTemplateLayoutIds[position];
			
			templateWrapper = (RelativeLayout) inflater.inflate(
					R.layout.layout_template_wrapper, parent, false);
			RelativeLayout templateView = (RelativeLayout) inflater.inflate(
					R.layout.fragment_visual_card, templateWrapper, false);
			
			FrameLayout cardView = (FrameLayout) templateView
					.findViewById(R.id.card_view);
			ImageView cardBackground = (ImageView) cardView
					.findViewById(R.id.card_background);
			Picasso.with(YunPianApplication.getApplication())
				.load(templateLayoutId)
				.fit()
				.centerCrop()
				.into(cardBackground);
			cardView.setVisibility(View.VISIBLE);

			// The text colour is looked up per template and applied to every TextView found in a
			// breadth-first walk of the card view.
			int colorResId = VisualCardFragment
					.getTemplateTextColor(templateLayoutId);
			int color = mContext.getResources().getColor(colorResId);
			ArrayList<View> allChildViews = CardDetailUtil
					.getAllChildrenBFS(cardView);
			for (View child : allChildViews) {
				if (child instanceof TextView) {
					((TextView) child).setTextColor(color);
				}
			}
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) templateView
					.getLayoutParams();
			// The card spans the screen width minus 40 px and keeps a 0.616 height ratio: on a
			// 1080 px screen it becomes 1040 by 640 px after truncation.
			float new_width = mScreenWidth - 40;
			float new_height = (float) (new_width * 0.616);
			layoutParams.width = (int) new_width;
			layoutParams.height = (int) new_height;
			layoutParams.topMargin = 10;
			layoutParams.leftMargin = 20;
			layoutParams.rightMargin = 30;
			layoutParams.bottomMargin = 15;
			templateView.setLayoutParams(layoutParams);

			final Button selectTemplateBtn = (Button) templateWrapper
					.findViewById(R.id.oper_select_template);
			selectTemplateBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View mview) {
					// Turns the id back into its entry name, so R.drawable.template_100_001 is
					// reported as template_100_001.
					String templateLayoutName = mContext.getResources()
						.getResourceEntryName(templateLayoutId);
					mOnCardTemplateListener.onSelectTemplate(templateLayoutName);

				}
			});
			// Index 0 puts the card first among the wrapper's children, so it is drawn beneath the
			// select button.
			templateWrapper.addView(templateView, 0);
			templateViewArray.set(position, templateWrapper);
		} else {
			templateWrapper = templateViewArray.get(position);
		}

		return templateWrapper;
	}
}
