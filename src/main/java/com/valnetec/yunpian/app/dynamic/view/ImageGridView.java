package com.valnetec.yunpian.app.dynamic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView that does not scroll: it is as tall as all its rows, for use inside lists. */
public class ImageGridView extends GridView {

	public ImageGridView(Context context) {
		super(context);
	}

	public ImageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Cells colWidth pixels wide, margin pixels apart, as many per row as fit. */
	public void setCWidth(int colWidth, int margin) {
		setColumnWidth(colWidth);
		setHorizontalSpacing(margin);
		setVerticalSpacing(margin);
		setNumColumns(AUTO_FIT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
