/*
 * Builds and shows a two-button confirm dialog that routes each button press to one of the two
 * methods of a listener the caller supplies.
 */
package com.valnetec.yunpian.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valnetec.yunpian.app.R;

public class AlertDialogUtil {

	/**
	 * The dialog calls one of these methods when the matching button is pressed.
	 */
	public interface onBtnClickListener {
		void onPositiveBtnClick();

		void onNegativeBtnClick();
	}

	/** A confirm / cancel dialog asking message. */
	public static void showConfirmDialog(Context context, CharSequence message, final onBtnClickListener listener) {
		// The dialog is shown right away. The listener is called without a null check, so it must
		// not be null.
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(R.string.btn_confim, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onPositiveBtnClick();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onNegativeBtnClick();
					}
				}).show();
	}
}
