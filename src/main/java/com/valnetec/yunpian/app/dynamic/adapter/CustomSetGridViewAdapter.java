/*
 * Binds a list of image urls to grid cells. The last entry is drawn as a fixed add icon, and every
 * other entry as a loaded image with a delete badge. The list is the caller's own object, so the
 * caller's changes show on the next redraw; setData only swaps the reference and does not notify
 * the grid. Delete badge taps go to a listener set through setOnClickListener, which works out the
 * position and removes the entry.
 */
package com.valnetec.yunpian.app.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valnetec.yunpian.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CustomSetGridViewAdapter extends BaseAdapter {

	private List<String> mList;

	private Context mContext;

	private View.OnClickListener onClickListener;

	public CustomSetGridViewAdapter(Context context, List<String> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	public void setData(List<String> list) {
		mList = list;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Ids are not used; every row reports 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomSetIconViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_set_gridview_item, parent, false);
			holder = new CustomSetIconViewHolder();
			holder.iconImageView = (ImageView) convertView.findViewById(R.id.icon_iv);
			holder.iconDelete = (ImageView) convertView.findViewById(R.id.delete_icon);
			convertView.setTag(holder);
		} else {
			holder = (CustomSetIconViewHolder) convertView.getTag();
		}
		// Recycled cells can carry an earlier state, so visibility is set again on each bind.
		holder.iconImageView.setVisibility(View.VISIBLE);
		
		// the last item is the "add friend" icon and cannot be deleted
		if (position == mList.size() - 1) {
			holder.iconImageView.setImageResource(R.drawable.dt_adfri_icon);
			holder.iconDelete.setVisibility(View.GONE);
		}else{
			ImageLoader.getInstance().displayImage(mList.get(position), holder.iconImageView);
			holder.iconDelete.setVisibility(View.VISIBLE);
		}

		// The badge is tagged with its url, and the view passed to the outer listener is this
		// badge.
		holder.iconDelete.setTag(mList.get(position));
		holder.iconDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is read when the tap happens, so one set after binding still gets
				// taps, and with none set a tap is ignored.
				if (onClickListener != null) {
					onClickListener.onClick(v);
				}
			}
		});

		return convertView;
	}

	public void setOnClickListener(View.OnClickListener l) {
		onClickListener = l;
	}

	static class CustomSetIconViewHolder {
		ImageView iconImageView;
		ImageView iconDelete;
	}

}
