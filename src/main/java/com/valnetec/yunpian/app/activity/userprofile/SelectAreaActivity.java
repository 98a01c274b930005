/*
 * Lists areas sorted by the pinyin of their subTitle and offers a letter side bar for jumping. It
 * returns the tapped area's remark to the caller under ARG_EDIT_AREA with RESULT_OK. init wires up
 * the adapter and side bar, then loads AreaEntity.getAreaList. upDateAdapter fills the sort keys,
 * sorts the list and hands it to the adapter.
 */
package com.valnetec.yunpian.app.activity.userprofile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.adapter.SelectAreaAdapter;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.entity.AreaEntity;
import com.valnetec.yunpian.app.pinyin.ChineseToPinyinHelper;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.valnetec.yunpian.app.view.SideBar;

import java.util.Collections;
import java.util.List;

/**
 * The activity itself is the adapter's item click listener, passed as the second constructor
 * argument.
 */
public class SelectAreaActivity extends BaseActivity implements SelectAreaAdapter.OnItemClickListener {

	private static final String TAG = "SelectAreaActivity";

	private SelectAreaAdapter mAdapter;
	private List<AreaEntity> areaList;

	@Id(R.id.sb_abc) private SideBar mSideBar;
	@Id private ListView lvArea;
	@Id private TextView tvSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_area);
		ToolBarUtil.setToolBar(this, true, 0, 1);
		ToolBarUtil.setTitle(this, R.string.select_area);
		init();
	}

	private void init() {
		mAdapter = new SelectAreaAdapter(this, this);
		lvArea.setAdapter(mAdapter);

		// Runs before areaList is loaded below, so it logs null on a first start.
		Log.d(TAG, "areaList=" + areaList);

		float mDensity = getResources().getDisplayMetrics().density;
		float mScaledDensity = getResources().getDisplayMetrics().scaledDensity;

		// Sets the side bar width to 25 dp in pixels, so density 2.0 gives 50 px.
		mSideBar.getLayoutParams().width = (int) (25 * mDensity);
		mSideBar.setTextView(tvSelected, mDensity, mScaledDensity);
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps to the first row of the section for the touched letter's first char. -1
				// means no row starts with it, so the list stays where it is.
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1)
					lvArea.setSelection(position);
			}
		});

		areaList = AreaEntity.getAreaList();

		upDateAdapter();
	}

	/**
	 * sort_key must be filled before Collections.sort, which uses AreaEntity's own ordering. The
	 * adapter then receives the sorted list.
	 */
	private void upDateAdapter() {
		// 这里要利用汉字转拼音
		for (AreaEntity entity : areaList) {
			// 汉字转换成拼音
			entity.sort_key = ChineseToPinyinHelper.getPinyin(entity.subTitle);
		}

		// 排序
		Collections.sort(areaList);

		mAdapter.setAreaData(areaList);
	}

	@Override
	public void onItemClick(int position) {
		// remark becomes EditActivity's mArea, which is written before the number on save.
		AreaEntity ae = (AreaEntity) mAdapter.getItem(position);
		Log.d(TAG, "onItemClick=" + ae.remark);

		Intent intent = new Intent();
		intent.putExtra(EditActivity.ARG_EDIT_AREA, ae.remark);
		setResult(RESULT_OK, intent);
		finish();
	}
}
