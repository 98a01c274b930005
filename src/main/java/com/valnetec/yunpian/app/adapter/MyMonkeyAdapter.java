/*
 * List of value records that grows through addMyMoneyEntities, which appends and refreshes; each
 * row shows a description, a creation time and a signed value, and the value is hidden when the
 * adapter was built with showValue false.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.entity.MyMoneyEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 月币、荣耀值、模豆记录适配器; showValue says whether each row shows its value (the connections screen passes false).
 */
public class MyMonkeyAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private boolean mShowValue;
	/**
	 * Only appended to, never cleared here, so each add lengthens the list, and adding the same
	 * page twice shows its rows twice.
	 */
	private List<MyMoneyEntity> mMyMoneyEntities = new ArrayList<MyMoneyEntity>();

	public MyMonkeyAdapter(Context context, boolean showValue) {
		mInflater = LayoutInflater.from(context);
		mShowValue = showValue;
	}

	/**
	 * addAll copies the rows into this adapter's own list, so later changes to the caller's list
	 * do not show up here.
	 */
	public void addMyMoneyEntities(List<MyMoneyEntity> myMoneyEntities) {
		mMyMoneyEntities.addAll(myMoneyEntities);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMyMoneyEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mMyMoneyEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_item_my_money, parent, false);
		}
		MyMoneyEntity entity = mMyMoneyEntities.get(position);
		((TextView) convertView.findViewById(R.id.tvDesp)).setText(entity.getDesp());
		((TextView) convertView.findViewById(R.id.tvCreateTime)).setText(entity.getCreateTime());
		TextView tvValue = (TextView) convertView.findViewById(R.id.tvValue);
		// Hidden or not, the value's text is still set on the line below.
		tvValue.setVisibility(mShowValue ? View.VISIBLE : View.GONE);
		// Positive values get a plus sign, negatives already carry their minus, and zero stays
		// bare; for integer values 5 gives "+5", -3 gives "-3" and 0 gives "0".
		tvValue.setText((entity.getValue() > 0 ? "+" : "") + entity.getValue());
		return convertView;
	}
}
