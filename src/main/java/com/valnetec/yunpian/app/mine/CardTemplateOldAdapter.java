/*
 * Works like the drawable-based template adapter but from layout names: each name is resolved to a
 * layout id, inflated into a wrapper, sized to about half the screen width and cached per
 * position. The select button reports the name, while tapping the template itself asks the
 * listener to show its detail by numeric layout id.
 */
package com.valnetec.yunpian.app.mine;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valnetec.yunpian.app.R;

import java.util.ArrayList;

public class CardTemplateOldAdapter extends BaseAdapter {
	private OnCardTemplateListener mOnCardTemplateListener; 
	public static interface OnCardTemplateListener {
		public void onSelectTemplate(String templateLayoutId);
		public void onShowTemplateDetail(int templateLayoutId);
	} 
	
	private static final String TAG = CardTemplateOldAdapter.class
			.getSimpleName();
	private Context mContext;
	private DisplayMetrics mMetric;
	private int mScreenWidth;
	private float mDensity;
	private ArrayList<LinearLayout> templateViewArray = new ArrayList<LinearLayout>();
	/**
	 * Resolved at runtime with getIdentifier as layout resources, so each name must match a layout
	 * file; getIdentifier yields 0 for an unknown name.
	 */
	private String[] mTemplateLayoutIds = { "template_100_001",
			"template_100_002", "template_100_003", "template_100_004",
			"template_100_005" };
	

	public CardTemplateOldAdapter(Context c, DisplayMetrics metric,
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

	public int getCount() {
		return mTemplateLayoutIds.length;
	}

	public Object getItem(int position) {
		return mTemplateLayoutIds[position];
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout templateWarpper;
		// Each position is built once and reused afterwards; convertView is ignored.
		if (templateViewArray.get(position) == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			final String templateLayoutName = mTemplateLayoutIds[position];
			final int templateLayoutId = mContext.getResources()
					.getIdentifier(templateLayoutName, "layout",
							mContext.getPackageName());

			templateWarpper = (LinearLayout) inflater.inflate(
					R.layout.layout_template_wrapper, parent, false);
			RelativeLayout templateView = (RelativeLayout) inflater.inflate(
					templateLayoutId, templateWarpper, false);
			ViewGroup.LayoutParams layoutParams = templateView
					.getLayoutParams();
			// The division runs on ints first: on a 1080 px screen (1080 - 30) / 2 = 525, and 525
			// / 0.618 gives a height of 849, so the previews are taller than they are wide.
			float new_width = (mScreenWidth - 30) / 2;
			float new_height = (float) (new_width / 0.618);
			layoutParams.width =  (int) new_width;
			layoutParams.height = (int) new_height;
			templateView.setLayoutParams(layoutParams);

			final Button selectTemplateBtn = (Button) templateWarpper
					.findViewById(R.id.oper_select_template);
			selectTemplateBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View mview) {
					Log.d(TAG, "templateLayoutName:" + templateLayoutName);
					mOnCardTemplateListener.onSelectTemplate(templateLayoutName);
				}
			});
			// Tapping the template rather than the button sends the numeric layout id instead of
			// the name.
			templateView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View mview) {
					mOnCardTemplateListener.onShowTemplateDetail(templateLayoutId);
				}
			});
			
			templateWarpper.addView(templateView, 0);
			templateViewArray.set(position, templateWarpper);
		} else {
			templateWarpper = templateViewArray.get(position);
		}

		return templateWarpper;
	}
}
