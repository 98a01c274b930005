/*
 * Lists a contact's entries, each as a label derived from its item type plus a value, and makes
 * certain item types tappable. A tap opens a web page, an email composer, a map, a call-or-SMS
 * choice, or a web search page, depending on the type. Email, SMS and call taps also record an
 * interaction for the entry's uid through an InteractionManager created on first use. Email,
 * address and phone taps also log a user-behavior count.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.detail.GeoMapActivity;
import com.valnetec.yunpian.app.common.WebViewActivity;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.controller.InteractionManager;
import com.valnetec.yunpian.app.database.Entry;
import com.valnetec.yunpian.app.dialog.YunDialog;
import com.valnetec.yunpian.app.entity.ContactWayEntity;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;

import java.util.List;

public class ContactWaysAdapter extends BaseAdapter {

	private Context mContext;
	private InteractionManager mInteractionCon;

	/**
	 * This is the caller's list itself, set by setEntities, and it is read directly in getView.
	 */
	private List<ContactWayEntity> mContactWayEntities;

	private LayoutInflater mInflater;
	private YunDialog mYunDialog;

	public ContactWaysAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setEntities(List<ContactWayEntity> contactWayEntities) {
		mContactWayEntities = contactWayEntities;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mContactWayEntities != null ? mContactWayEntities.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so entries must be read from the list passed to
		// setEntities.
		if (mContactWayEntities != null) {
			mContactWayEntities.size();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_item_contact_ways,
					parent, false);

			viewHolder = new ViewHolder();
			viewHolder.tvContactWayType = (TextView) convertView
					.findViewById(R.id.tvContactWayType);
			viewHolder.tvValue = (TextView) convertView
					.findViewById(R.id.tvValue);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Indexed without a bounds check; positions come from the list within getCount.
		final ContactWayEntity entity = mContactWayEntities.get(position);

		viewHolder.tvContactWayType.setText(Entry.MimeTypeToLabel(entity
				.getItemType()));
		viewHolder.tvValue.setText(entity.getItemValue());

		// Only these item types are clickable
		if ((36 == entity.getItemType())
				|| (33 == entity.getItemType())
				|| (13 == entity.getItemType())
				|| (40 == entity.getItemType())
				|| (32 == entity.getItemType())
				|| (30 == entity.getItemType())
				|| (10 == entity.getItemType())
				|| (11 == entity.getItemType())
				|| (31 == entity.getItemType())
				|| (34 == entity.getItemType())
				|| (35 == entity.getItemType())
				|| (12 == entity.getItemType())) {

			// Tappable values are drawn in the primary color and get a listener.
			viewHolder.tvValue.setTextColor(mContext.getResources().getColor(
					R.color.app_primary_color));

			final String value = entity.getItemValue();

			viewHolder.tvValue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 36 opens a web page, 33 sends email, 11, 13 and 40 open a map, 32 and
					// 30 offer a call or SMS, and 10 and 12 open a search page.
					if (36 == entity.getItemType()) {
						// 打开浏览器
						exploreWeb(value);
					} else if (33 == entity.getItemType()) {
						// 打开邮件应用
						UserBehaviorCountService.recordUserBehavior(mContext,
								UserBehaviorTypeConstant.C_DETAIL_CONTACT_INFO);
						sendEmail(value, entity.getUid());
					} else if ((11 == entity.getItemType())
							|| (13 == entity.getItemType())
							|| (40 == entity.getItemType())) {
						// 打开地图
						UserBehaviorCountService.recordUserBehavior(mContext,
								UserBehaviorTypeConstant.C_DETAIL_ADDR_INFO);
						// The address text is passed to the map screen under
						// GeoMapActivity.ADDR_INFO.
						Intent mapIntent = new Intent();
						mapIntent.setClass(mContext, GeoMapActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString(GeoMapActivity.ADDR_INFO, value);
						mapIntent.putExtras(bundle);
						mContext.startActivity(mapIntent);

					} else if ((32 == entity.getItemType())
							|| (30 == entity.getItemType())) {
						String tipInfo = mContext.getResources().getString(
								R.string.mobile_click_message);
						UserBehaviorCountService.recordUserBehavior(mContext,
								UserBehaviorTypeConstant.C_DETAIL_CONTACT_INFO);
						// The dialog is kept in a field so its callbacks can dismiss it. Commit
						// calls the number and cancel sends an SMS; both dismiss first and do
						// nothing for an empty value.
						mYunDialog = new YunDialog(mContext,
								R.string.please_select,
								R.string.mobile_click_type_call,
								R.string.mobile_click_type_sms,
								new YunDialog.OnClickListener() {

									@Override
									public void cancelClick() {
										mYunDialog.dismiss();
										if (!TextUtils.isEmpty(value)) {
											sendSMSByOs(value, entity.getUid());
										}
									}

									@Override
									public void commitClick(String content) {
										mYunDialog.dismiss();
										if (!TextUtils.isEmpty(value)) {
											callPhone(value, entity.getUid());
										}
									}
								});
						mYunDialog.show();
						mYunDialog.setTipInfo(tipInfo);

					} else if ((10 == entity.getItemType())
							|| (12 == entity.getItemType())) {
						
						// The value is URI-encoded before it is appended as the query, so spaces
						// and non-ASCII text reach the search page intact.
						Intent intent = new Intent(mContext, WebViewActivity.class);
						intent.putExtra("show_title", "搜索");
						intent.putExtra("url", 
								"http://www.baidu.com/s?wd=" + Uri.encode(entity.getItemValue()));
						mContext.startActivity(intent);
					}
				}
			});
		} else {
			// Non-tappable rows reset the color and clear the listener, since a recycled row may
			// still carry both from a tappable entry.
			viewHolder.tvValue.setTextColor(mContext.getResources().getColor(
					R.color.app_font_black_2));
			viewHolder.tvValue.setOnClickListener(null);
		}
		return convertView;
	}

	public void exploreWeb(String webAddr) {
		if (webAddr != null) {
			String http = "http://";
			if (webAddr.length() >= 7) {
				if (webAddr.substring(0, 7).equals(http)) {
					http = "";
				}
			}
			if (webAddr.startsWith("https://")) {
				http = "";
			}
			String url = http + webAddr;
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public void sendEmail(String emailAddr, int uid) {
		if (emailAddr != null) {
			// With the message/rfc822 type, the chooser offers apps that handle email, and the
			// address goes in EXTRA_EMAIL as a one-element array.
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("message/rfc822");
			String[] tos = { emailAddr };
			i.putExtra(Intent.EXTRA_EMAIL, tos);
			mContext.startActivity(Intent.createChooser(i, "请选择邮件发送软件"));

			// Created on first use, here and in the other two contact methods, because the
			// constructor does not create it.
			if (null == mInteractionCon) {
				mInteractionCon = new InteractionManager(mContext);
			}
			mInteractionCon.adddInteractionByType(uid, 4);
		}
	}

	public void sendSMSByOs(String MobileNum, int uid) {
		if (MobileNum != null) {
			// ACTION_SENDTO with an smsto: URI opens a messaging app with the number filled in;
			// interaction type 2 is then recorded.
			Uri uri = Uri.parse("smsto:" + MobileNum);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			mContext.startActivity(intent);

			if (null == mInteractionCon) {
				mInteractionCon = new InteractionManager(mContext);
			}
			mInteractionCon.adddInteractionByType(uid, 2);
		}
	}

	public void callPhone(String MobileNum, int uid) {

		if (MobileNum != null) {
			// ACTION_CALL places the call directly, which requires the CALL_PHONE permission;
			// interaction type 3 is recorded afterwards.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ MobileNum));
			mContext.startActivity(intent);

			if (null == mInteractionCon) {
				mInteractionCon = new InteractionManager(mContext);
			}
			mInteractionCon.adddInteractionByType(uid, 3);
		}
	}

	static class ViewHolder {
		public TextView tvContactWayType;
		public TextView tvValue;
	}
}
