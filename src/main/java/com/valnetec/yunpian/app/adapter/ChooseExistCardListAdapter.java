/*
 * Lists the user's existing cards, each with a checkbox, keeping at most one checked. setCards
 * replaces the data, clears check state, preselects the first card and sets the selected index to
 * 0. getView renders each card's background and text colors from its template looked up by name,
 * and the checkbox click handler clears all stored states, stores the clicked one, updates the
 * selected index (-1 when the box ends unchecked), posts that index on EventBus under the tag
 * "msg_not_selected_one", and refreshes the list.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.util.CardTemplateUtil;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ViewUtil;
import com.valnetec.yunpian.app.view.RoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

/**
 * 选择已有名片的列表适配器
 *
 */
public class ChooseExistCardListAdapter extends BaseAdapter {

	private Context mContext;

	private List<Card> mExistCards;

	private LayoutInflater mInflater;

	/**
	 * Checked state by position; entries are added lazily as rows are bound, and a missing
	 * position is treated as unchecked.
	 */
	private Map<Integer, Boolean> ckStateMap;

	/**
	 * Index of the checked card, or -1 after the checked box has been clicked off.
	 */
	private int selecedIndex;

	public ChooseExistCardListAdapter(Context context) {

		mContext = context;

		mInflater = LayoutInflater.from(context);

		ckStateMap = new HashMap<Integer, Boolean>();
	}

	public void setCards(List<Card> existCards) {

		mExistCards = existCards;

		ckStateMap.clear();
		// With an empty list nothing is preselected, yet the selected index is still set to 0
		// below.
		if (!existCards.isEmpty()) {
			ckStateMap.put(0, true);
		}


		selecedIndex = 0;
		notifyDataSetChanged();
	}

	/**
	 * 获取当前用户选中的卡片在列表中所属索引
	 */
	public int getSelectedIndex() {
		return selecedIndex;
	}

	@Override
	public int getCount() {
		// Reports zero rows until setCards has been called.
		return mExistCards == null ? 0 : mExistCards.size();
	}

	@Override
	public Object getItem(int position) {
		return mExistCards == null ? null : mExistCards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listview_item_choose_exist_card, parent, false);
			holder = new ViewHolder();
			holder.ivCardBackground = (ImageView) convertView
					.findViewById(R.id.ivCardBackground);
			holder.ivUserPhoto = (RoundImageView) convertView
					.findViewById(R.id.ivUserPhoto);
			holder.tvCardName = (TextView) convertView
					.findViewById(R.id.tvCardName);
			holder.tvCardJob = (TextView) convertView
					.findViewById(R.id.tvCardJob);
			holder.tvCardCompany = (TextView) convertView
					.findViewById(R.id.tvCardCompany);
			holder.llCardMobileContainer = (LinearLayout) convertView
					.findViewById(R.id.llCardMobileContainer);
			holder.tvCardMobile = (TextView) convertView
					.findViewById(R.id.tvCardMobile);
			holder.llCardAddressContainer = (LinearLayout) convertView
					.findViewById(R.id.llCardAddressContainer);
			holder.tvCardAddress = (TextView) convertView
					.findViewById(R.id.tvCardAddress);
			holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cbCheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Guards against binding a position beyond the current list, leaving such a row's views
		// untouched.
		if (mExistCards != null && position < mExistCards.size()) {

			final Card card = mExistCards.get(position);
			final String templateName = card.getTemplateName();
			final CardTemplateUtil.CardTemplateAttr cardTemplateAttr = CardTemplateUtil.getCardTemplateByName(templateName);

			holder.ivCardBackground.setImageResource(cardTemplateAttr.backGroundResId);

			CommonUtil.loadImage(holder.ivUserPhoto,card.getHeadImgUrl(),null);

			final int textColorId = cardTemplateAttr.textColorResId;
			final String cardName = card.getName();
			ViewUtil.setDataToTextView(holder.tvCardName, cardName, null, textColorId, mContext);
			ViewUtil.setDataToTextView(holder.tvCardJob, card.getPosition(), null, textColorId, mContext);
			ViewUtil.setDataToTextView(holder.tvCardCompany, card.getCompany(), null, textColorId, mContext);
			ViewUtil.setDataToTextView(holder.tvCardMobile, card.getMobile(), holder.llCardMobileContainer, textColorId, mContext);
			// 34: 地址字段
			ViewUtil.setDataToTextView(holder.tvCardAddress, card.getVisibleValue(34), holder.llCardAddressContainer, textColorId, mContext);

			if (!ckStateMap.containsKey(position)) {
				ckStateMap.put(position, false);
			}
			// Set on every bind because a recycled row still shows the checkbox state of the card
			// it held before.
			holder.cbCheck.setChecked(ckStateMap.get(position));

			// The listener is replaced on each bind so it captures this row's position; by the
			// time onClick runs the checkbox has already toggled, so isChecked reads the new
			// state.
			final ViewHolder holderFinal = holder;
			holder.cbCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 单选：先清除所有选中状态
					selecedIndex = -1;
					// Clearing every stored key before writing the clicked one keeps at most one
					// true entry. Example: rows 0 and 2 stored with 0 checked; clicking 2 leaves 0
					// false, 2 true and the index 2; clicking 2 again leaves all false and the
					// index -1.
					for (Integer key : ckStateMap.keySet()) {
						ckStateMap.put(key, false);
					}
					ckStateMap.put(position, holderFinal.cbCheck.isChecked());
					if (holderFinal.cbCheck.isChecked()) {
						selecedIndex = position;
					}

					Integer selIndex = new Integer(selecedIndex);
					EventBus.getDefault().post(selIndex,
							"msg_not_selected_one");

					// Rebinding the visible rows makes their checkboxes reflect the cleared states
					// from the map.
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	final class ViewHolder {
		public RoundImageView ivUserPhoto;
		public ImageView ivCardBackground;
		public TextView tvCardName;
		public TextView tvCardJob;
		public TextView tvCardCompany;
		public LinearLayout llCardMobileContainer;
		public TextView tvCardMobile;
		public LinearLayout llCardAddressContainer;
		public TextView tvCardAddress;
		public CheckBox cbCheck;
	}
}
