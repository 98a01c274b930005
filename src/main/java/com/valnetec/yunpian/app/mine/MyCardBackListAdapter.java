/*
 * Binds a list of card-back records to rows showing an image, a title and text, and lets each row
 * delete its record after the user confirms. New rows are inflated once and keep their child views
 * in a holder stored as the view tag, which recycled rows reuse. The adapter keeps the list
 * reference it is given, so a deletion also removes the item from the caller's list.
 */
package com.valnetec.yunpian.app.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.sync.RemoteSyncService;
import com.valnetec.yunpian.app.util.AlertDialogUtil;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.List;

public class MyCardBackListAdapter extends BaseAdapter {

	private Context mContext;
	private List<CardItem> mCardBackItems;
	private LayoutInflater mInflater;

	public MyCardBackListAdapter(Context context, List<CardItem> cardBackItems) {
		this.mContext = context;
		this.mCardBackItems = cardBackItems;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mCardBackItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mCardBackItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift after a row is deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a row that is not being recycled is inflated and searched for its children; a
		// recycled row takes its holder from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_item_my_card_back,
					parent, false);
			holder = new ViewHolder();
			holder.ivUserPhoto = (ImageView) convertView
					.findViewById(R.id.ivUserPhoto);
			holder.tvCardBackTitle = (TextView) convertView
					.findViewById(R.id.tvCardBackTitle);
			holder.tvCardBackContent = (TextView) convertView
					.findViewById(R.id.tvCardBackContent);
			holder.ivDelete = (ImageView) convertView
					.findViewById(R.id.ivDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CardItem cardBackItem = mCardBackItems.get(position);

		String imgUrl = cardBackItem.data0;
		CommonUtil.setComIcon(holder.ivUserPhoto,imgUrl);

		String title = cardBackItem.data1;
		// Null fields are set to empty text so that a recycled row does not keep the previous
		// row's title or content.
		if (title != null) {
			holder.tvCardBackTitle.setText(title);
		} else {
			holder.tvCardBackTitle.setText("");
		}
		String content = cardBackItem.data2;
		if (content != null) {
			holder.tvCardBackContent.setText(content);
		} else {
			holder.tvCardBackContent.setText("");
		}

		// The handler is replaced on every bind, so it always acts on the item captured for the
		// row's current position.
		holder.ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialogUtil.showConfirmDialog(mContext, "是否删除这张名片背面？",
						new AlertDialogUtil.onBtnClickListener() {
							@Override
							public void onPositiveBtnClick() {
								// The record is deleted first, then a sync starts, then the item
								// is removed from the list and the view is told to redraw. Removal
								// is by object, not by index, so the right item goes even if
								// positions have shifted since this row was bound.
								cardBackItem.delete();
								RemoteSyncService.startActionSync(mContext);
								mCardBackItems.remove(cardBackItem);
								notifyDataSetChanged();
							}

							@Override
							public void onNegativeBtnClick() {

							}
						});
			}
		});
		return convertView;
	}

	/**
	 * Caches the four child views of a row so binding avoids repeated findViewById calls.
	 */
	public final class ViewHolder {
		public ImageView ivUserPhoto;
		public TextView tvCardBackTitle;
		public TextView tvCardBackContent;
		public ImageView ivDelete;
	}
}
