/*
 * Backs the contact search result list: setCardHolderItems replaces the list and search string and
 * triggers a redraw, and getView binds each row from that list. Rows get a letter header when
 * their sort_key initial differs from the previous row's. The search string is wrapped in a font
 * tag in the name and phone before Html.fromHtml parses them. A contact without a usable avatar
 * URL gets a generated bitmap of one name character, and getItemId reports each row's position as
 * its id.
 */
package com.valnetec.yunpian.app.cardholder.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.cardholder.CardHolderItem;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchContactAdapter extends BaseAdapter {
	private static final String TAG = SearchContactAdapter.class.getSimpleName();
	private static final int VIEW_HEADER = 1;
	private static int VIEW_ITEM = 2;

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference from setCardHolderItems; getCount and getItem read it directly.
	 */
	private List<CardHolderItem> mCardHolderItems = new ArrayList<CardHolderItem>();
	private String mSearchStr;

	public SearchContactAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setCardHolderItems(List<CardHolderItem> items, String searchStr) {
		mCardHolderItems = items;
		mSearchStr = searchStr;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Recycled rows keep their ViewHolder in the tag, so view lookups happen only on first
		// inflation.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_item_search_contact, parent, false);
			viewHolder.tvCardItemHeader = (TextView) convertView.findViewById(R.id.tvCardItemHeader);
			viewHolder.ivUserPhoto      = (ImageView)convertView.findViewById(R.id.ivUserPhoto);
			viewHolder.tvUserName       = (TextView) convertView.findViewById(R.id.tvUserName);
			viewHolder.tvCompanyName    = (TextView) convertView.findViewById(R.id.tvCompanyName);
			viewHolder.tvUserPhone      = (TextView) convertView.findViewById(R.id.tvUserPhone);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		CardHolderItem item = mCardHolderItems.get(position);
		int viewType = getViewType(item, position);
		
		String initial = "";
		// Only a sort_key of two or more chars yields an initial, matching getViewType.
		if (item.sort_key.length() > 1) {
			initial = item.sort_key.substring(0, 1);
		}
		
		String head_img_url = item.headImgUrl;
		// A null URL or one shorter than 5 chars counts as missing; the placeholder is a 100 by
		// 100 bitmap of the name's last char, e.g. "Wang" gives "g", and an empty name keeps the
		// fixed fallback text.
		if (head_img_url == null || head_img_url.length() < 5) {
			/** 没有头像的情况 **/
			String lastName = "无";
			int nameLen = item.name.length();
			if (nameLen > 0) {
				lastName = item.name.substring(nameLen - 1);
			}
			Bitmap nameBitmap = CommonUtil.convertText2Bitmap(100, 100, CommonUtil.COLOR_HEAD_BACKGROUND, lastName);
			viewHolder.ivUserPhoto.setImageBitmap(nameBitmap);
		} else {
			CommonUtil.setHeadImage(viewHolder.ivUserPhoto, head_img_url, null);
		}
		
		int nameP = getMatchPosition(item.name);
		String name = item.name;
		if (nameP >= 0 && (!"".equals(mSearchStr))) {
			// String.replace wraps every literal occurrence; "Wangwang" searched with "wang" wraps
			// only the second, since matching is case-sensitive.
			name = item.name.replace(mSearchStr, "<font color='#17a1e6'>" + mSearchStr + "</font>");
			Log.i(TAG, "name :" + name);
		}
		viewHolder.tvUserName.setText(Html.fromHtml(name));
		
		int matchPosition = getMatchPosition(item.name);
		Log.i("matchPosition:", matchPosition + "");
		
		viewHolder.tvCompanyName.setText((item.companyName == null) ? "" : item.companyName);
		
		String phone = item.userPhone;
		if (item.userPhone != null) {
			int phoneP = getMatchPosition(item.userPhone);
			if (phoneP >= 0 && (!"".equals(mSearchStr))) {
				phone = item.userPhone.replace(mSearchStr, "<font color='#17a1e6'>" + mSearchStr + "</font>");
			}
		} else {
			// A null phone becomes an empty string so a recycled row shows no stale number.
			phone = "";
		}
		viewHolder.tvUserPhone.setText(Html.fromHtml(phone));
		
		// Visibility is set in both branches because recycled views may still show an earlier
		// header.
		if (viewType == VIEW_HEADER) {
			viewHolder.tvCardItemHeader.setText(initial);
			viewHolder.tvCardItemHeader.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvCardItemHeader.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	
	private int getMatchPosition(String str) {
		// the search text is matched literally, not as a regular expression
		Pattern pattern = Pattern.compile(Pattern.quote(mSearchStr));
		Matcher matcher = pattern.matcher(str);
		if (matcher.find()) {
			return str.indexOf(mSearchStr);
		}
		return -1;
	}
	
	
	/**
	 * A row is a header when its initial differs from the previous row's, and row 0 is compared
	 * with an empty string; sort keys "zhao", "zhou" give header, item.
	 */
	private int getViewType(CardHolderItem item, int position) {
		String sortKey = item.sort_key;
		String initial = "";
		if (sortKey.length() > 1) {
			initial = sortKey.substring(0, 1);
		}
		
		String p_initial = "";
		if (position != 0) {
			String p_sortKey = mCardHolderItems.get(position-1).sort_key;
			if (p_sortKey.length() > 1) {
				p_initial = p_sortKey.substring(0, 1);
			}
		}
		return (initial.compareTo(p_initial) != 0) ? VIEW_HEADER : VIEW_ITEM;
	}
	
	public final class ViewHolder {
		public TextView  tvCardItemHeader;
		public ImageView ivUserPhoto;
		public TextView  tvUserName;
		public TextView  tvCompanyName;
		public TextView  tvUserPhone;
	}
	
    
	@Override
	public int getCount() {
		return mCardHolderItems.size();
	}

	@Override
	public CardHolderItem getItem(int position) {
		return mCardHolderItems.get(position);
	}

	/**
	 * Ids follow the current list order, so they change when the list is replaced.
	 */
	@Override
	public long getItemId(int i) { 
		return i;
	}
}
