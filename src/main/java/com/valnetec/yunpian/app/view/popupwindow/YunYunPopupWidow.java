/*
 * Popup menu with four entries (QR code, radar exchange, group chat, group meeting), built the
 * same way as the add-friend popup. A static factory inflates the layout, creates a focusable
 * wrap-content window and sets the listener, and the constructor binds each row to its callback.
 * Unlike that popup, no animation style is set.
 */
package com.valnetec.yunpian.app.view.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valnetec.yunpian.app.R;

public class YunYunPopupWidow extends PopupWindow {
	private Context mContext;
	private View mView;
	private OnClickListener mListener;

	/**
	 * Implemented by the caller; each callback receives the row view that was clicked.
	 */
	public interface OnClickListener {
		public void onQrCodeClick(View v);

		public void onRadarExchangeClick(View v);

		public void onGroupChatClick(View v);

		public void onGroupMeetingClick(View v);
	}

	public static YunYunPopupWidow getPopupWindow(Context mContext, OnClickListener listener) {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_yunyun_add_more, null, false);
		YunYunPopupWidow popupWidow = new YunYunPopupWidow(mContext, contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWidow.setOnClickListener(listener);
		return popupWidow;
	}

	public void setOnClickListener(OnClickListener listener) {
		mListener = listener;
	}

	public YunYunPopupWidow(Context context, View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		this.mContext = context;
		this.mView = contentView;
		init(mView);
		// A transparent background with touchable and outside-touchable on lets the window receive
		// taps both inside and outside its content.
		setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
		setTouchable(true);
		setOutsideTouchable(true);
	}

	private void init(View v) {
		// The listener field is read at click time, so it only needs to be set before the user
		// taps, not before init runs.
		v.findViewById(R.id.llQrCodeOthers).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onQrCodeClick(v);
			}
		});
		v.findViewById(R.id.llRadarExchange).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onRadarExchangeClick(v);
			}
		});
		v.findViewById(R.id.llGroupChat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onGroupChatClick(v);
			}
		});
		v.findViewById(R.id.llGroupMeeting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onGroupMeetingClick(v);
			}
		});
	}

	/**
	 * Showing an already visible window is skipped rather than re-shown at the new location.
	 */
	public void showPopupWindow(View v, int gravity, int xOffset, int yOffset) {
		if (!isShowing()) {
			showAtLocation(v, gravity, xOffset, yOffset);
		}
	}

	public void dismissPopupWindow() {
		if (isShowing()) {
			dismiss();
		}
	}
}
