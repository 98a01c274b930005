/*
 * Builds a dialog from its own layout and exposes setters for its four text views.
 */
package com.valnetec.yunpian.app.dynamic.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;

/** A confirm dialog: title, message and two buttons side by side (negative left, positive right). */
public class BandButtonAlertDialog extends Dialog {

	private final TextView mTitle;
	private final TextView mMessage;
	private final TextView mNegative;
	private final TextView mPositive;

	public BandButtonAlertDialog(Context context) {
		super(context);
		// Must come before setContentView, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_band_button);
		mTitle = (TextView) findViewById(R.id.band_dialog_title);
		mMessage = (TextView) findViewById(R.id.band_dialog_message);
		mNegative = (TextView) findViewById(R.id.band_dialog_negative);
		mPositive = (TextView) findViewById(R.id.band_dialog_positive);
	}

	/**
	 * Takes a String, so it overloads Dialog.setTitle(CharSequence) and fills the layout's own
	 * title; a non-String CharSequence still goes to the window title.
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}

	/**
	 * The listener is only attached; nothing here dismisses the dialog on a click.
	 */
	public void setNegativeButton(String text, View.OnClickListener listener) {
		mNegative.setText(text);
		mNegative.setOnClickListener(listener);
	}

	/**
	 * Changes the label and keeps any listener set before.
	 */
	public void setNegativeButtonText(String text) {
		mNegative.setText(text);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		mPositive.setText(text);
		mPositive.setOnClickListener(listener);
	}
}
