package com.valnetec.yunpian.app.dialog.city;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valnetec.yunpian.app.R;

import org.simple.eventbus.EventBus;

/**
 * Province and city picker opened on the given value. On confirm a SelectedResult with the value
 * "province city" is posted to the EventBus under the given tag.
 */
public class CityPickerDialogFragemnt extends DialogFragment {

	private static final String ARG_CITY = "city";
	private static final String ARG_TAG = "tag";

	public static class SelectedResult {
		public final String city;

		SelectedResult(String city) {
			this.city = city;
		}
	}

	public static CityPickerDialogFragemnt newInstance(String city, String tag) {
		CityPickerDialogFragemnt fragment = new CityPickerDialogFragemnt();
		Bundle args = new Bundle();
		args.putString(ARG_CITY, city);
		args.putString(ARG_TAG, tag);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The text shown for a stored value: "" for none, one name where province and city are the
	 * same (the municipalities), else "province city".
	 */
	public static String parseCityName(String value) {
		if (value == null || value.trim().length() == 0) {
			return "";
		}
		String[] parts = value.trim().split("\\s+");
		if (parts.length == 2 && parts[0].equals(parts[1])) {
			return parts[0];
		}
		return value.trim();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final CityPicker picker = new CityPicker(getActivity());
		picker.setCity(getArguments().getString(ARG_CITY));
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.city_picker_title)
				.setView(picker)
				.setNegativeButton(R.string.city_picker_cancel, null)
				.setPositiveButton(R.string.city_picker_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EventBus.getDefault().post(new SelectedResult(picker.getCity()), getArguments().getString(ARG_TAG));
					}
				}).create();
	}
}
