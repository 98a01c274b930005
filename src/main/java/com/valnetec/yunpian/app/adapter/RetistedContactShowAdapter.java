/*
 * Fills a grid with each contact's head image and name from a SparseArray. Both getItem and
 * getView pass the position to get() as a key, so the keys must run from 0 to size()-1 for every
 * cell to find a contact.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ContactInfo;

/**
 * 联系人适配器
 */
public class RetistedContactShowAdapter extends BaseAdapter {
	
	private SparseArray<ContactInfo> mExchangeContactsInfo;
	private Context mContext;
	
	public RetistedContactShowAdapter(SparseArray<ContactInfo> exchangeContactsInf, Context context) {
		mExchangeContactsInfo = exchangeContactsInf;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mExchangeContactsInfo.size();
	}

	@Override
	public Object getItem(int i) {
		return mExchangeContactsInfo.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup arg2) {
		HolderView holderView;
		// Inflates and caches the child views only when there is no recycled cell to reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gridlayout_contact_item, arg2, false);
			
			holderView = new HolderView();
			holderView.ivCardIcon = (ImageView) convertView.findViewById(R.id.ivCardIcon);
			holderView.tvCardName = (TextView) convertView.findViewById(R.id.tvCardName);
			holderView.btnChangeCard = (Button)convertView.findViewById(R.id.btnChangeCard);
			
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// A null photo URI is turned into "" before it is passed to setHeadImage.
		String photoUri = mExchangeContactsInfo.get(i).photoUri;
		if(photoUri == null){
			photoUri = "";
		}
		CommonUtil.setHeadImage(holderView.ivCardIcon, photoUri, null);
		holderView.tvCardName.setText(mExchangeContactsInfo.get(i).getName());
		
		return convertView;
	}

	public class HolderView {
		public ImageView ivCardIcon; // 头像
		public TextView tvCardName; // 名称
		public Button btnChangeCard;
	}
	
}
