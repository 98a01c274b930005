package com.valnetec.yunpian.app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valnetec.yunpian.app.R;

import org.simple.eventbus.EventBus;

import java.util.Calendar;

/**
 * The app's wheel date picker (DatePickDialog, years 1900 to this year) as a DialogFragment. The
 * date chosen, as the picker writes it (e.g. "1990年1月1日"), is posted to the EventBus under the
 * given tag.
 */
public class DatePickerDialogFragemnt extends DialogFragment {

	private static final String ARG_TAG = "tag";

	/** date is the value being edited; the picker opens on today. */
	public static DatePickerDialogFragemnt newInstance(String date, String tag) {
		DatePickerDialogFragemnt fragment = new DatePickerDialogFragemnt();
		Bundle args = new Bundle();
		args.putString(ARG_TAG, tag);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final String tag = getArguments().getString(ARG_TAG);
		return DatePickDialog.makeDialog(getActivity(), 1900, Calendar.getInstance().get(Calendar.YEAR),
				new DatePickDialog.DatePickCallback() {
					@Override
					public void pickCallback(String date) {
						EventBus.getDefault().post(date, tag);
					}
				}, false, getString(R.string.date_picker_title));
	}
}
