/*
 * Popup menu offering three ways to add a friend. A static factory inflates the menu layout,
 * builds a focusable wrap-content window and attaches the caller's listener, and the constructor
 * wires each of the three rows to one callback of that listener. showPopupWindow and
 * dismissPopupWindow check isShowing first, so repeated calls do nothing.
 */
package com.valnetec.yunpian.app.view.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valnetec.yunpian.app.R;

public class AddFriendPopupWidow extends PopupWindow {

	private Context mContext;
	private View mView;
	private OnClickListener mListener;

	/**
	 * Implemented by the caller; each method receives the row view that was clicked.
	 */
	public interface OnClickListener {
		public void onAddByOcrClick(View v);

		public void onAddByRadarClick(View v);

		public void onAddByQrCodeClick(View v);
	}

	public static AddFriendPopupWidow getPopupWindow(Context mContext, OnClickListener listener) {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_add_friends, null, false);
		AddFriendPopupWidow popupWidow = new AddFriendPopupWidow(mContext, contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWidow.setOnClickListener(listener);
		return popupWidow;
	}

	public void setOnClickListener(OnClickListener listener) {
		mListener = listener;
	}

	public AddFriendPopupWidow(Context context, View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		this.mContext = context;
		this.mView = contentView;
		init(mView);
		// A transparent background together with outside touches enabled lets the window react to
		// taps beyond its content, and it opens and closes with the dialog animation.
		setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
		setTouchable(true);
		setOutsideTouchable(true);
		setAnimationStyle(android.R.style.Animation_Dialog);
	}

	private void init(View v) {
		// Each handler reads mListener when clicked rather than when wired, so a listener set
		// after construction, as the factory does, still gets the events.
		v.findViewById(R.id.llAddByOcr).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onAddByOcrClick(v);
			}
		});
		v.findViewById(R.id.llAddByRadar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onAddByRadarClick(v);
			}
		});
		v.findViewById(R.id.llAddByQrCode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onAddByQrCodeClick(v);
			}
		});
	}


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
