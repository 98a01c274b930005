/*
 * Shows the current user's contact details and opens EditActivity for any tapped row. onResume
 * reloads the User from the application account and redraws every field. Each row sends its column
 * name and current value to the editor. The edited value appears when this fragment resumes again,
 * and nothing here saves directly. The views are looked up in onCreateView, which the fragment
 * lifecycle runs before onResume, so refreshUi always finds them set.
 */
package com.valnetec.yunpian.app.fragment.userprofile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.userprofile.EditActivity;
import com.valnetec.yunpian.app.database.User;

public class ContactWayFragment extends Fragment {

	private static final String TAG = "ContactWayFragment";

	/**
	 * Keys for the arguments bundle written in newInstance and read back in onCreate.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private View view;
	private String mParam1;
	private String mParam2;

	private OnFragmentInteractionListener mListener;

	/**
	 * Shows the User's mobile1 value, and its row edits the "mobile1" column. tvEmptyMobile1 shows
	 * the primary mobile.
	 */
	private TextView tvEmptyMobile2;
	private TextView tvEmptyPhone;
	private TextView tvEmptyEmail;
	private TextView tvEmptyQq;
	private TextView tvEmptyWeixin;
	private TextView tvEmptyUrl;
	private TextView tvEmptyMobile1;
	/**
	 * Re-read on every onResume; the click handlers read current values from it.
	 */
	private User mUser;

	public static ContactWayFragment newInstance(String param1, String param2) {
		ContactWayFragment fragment = new ContactWayFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here rather than in onCreateView means values changed in EditActivity appear
		// as soon as this screen returns.
		mUser = YunPianApplication.getApplication().getAccount()
				.getCurrentUser(getActivity());
		refreshUi();
	}
	
	/**
	 * All optional fields use showStr with the "未填写" (not filled in) placeholder. The primary
	 * mobile is handled inline because it is the one required field and shows "必填" (required)
	 * instead.
	 */
	private void refreshUi() {
		showStr(mUser.getMobile1(), tvEmptyMobile2);
		showStr(mUser.getPhone(), tvEmptyPhone);
		showStr(mUser.getEmail(), tvEmptyEmail);
		showStr(mUser.getQq(), tvEmptyQq);
		// Logs the WeChat id read from the User before it is shown.
		Log.d(TAG, "WEIXIN=" + mUser.getWeixin());
		showStr(mUser.getWeixin(), tvEmptyWeixin);
		showStr(mUser.getWeb(), tvEmptyUrl);
		// Whitespace-only input counts as blank: for example, "  " shows the gray right-aligned
		// "必填".
		if (mUser.getMobile().trim().length() == 0) {
			tvEmptyMobile1.setText("必填");
			tvEmptyMobile1.setGravity(Gravity.RIGHT);
			tvEmptyMobile1.setTextColor(getResources().getColor(R.color.gray));
		} else {
			tvEmptyMobile1.setText(mUser.getMobile());
			tvEmptyMobile1.setGravity(Gravity.LEFT);
			tvEmptyMobile1.setTextColor(getResources().getColor(
					R.color.app_font_black_1));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_contact_way, container, false);
		tvEmptyMobile1 = (TextView) view.findViewById(R.id.tvEmptyMobile1);
		tvEmptyMobile2 = (TextView) view.findViewById(R.id.tvEmptyMobile2);
		tvEmptyPhone = (TextView) view.findViewById(R.id.tvEmptyPhone);
		tvEmptyEmail = (TextView) view.findViewById(R.id.tvEmptyEmail);
		tvEmptyQq = (TextView) view.findViewById(R.id.tvEmptyQq);
		tvEmptyWeixin = (TextView) view.findViewById(R.id.tvEmptyWeixin);
		tvEmptyUrl = (TextView) view.findViewById(R.id.tvEmptyUrl);

		LinearLayout llMobile1 = (LinearLayout) view
				.findViewById(R.id.llMobile1);
		// The first mobile row edits the "mobile" column; the second row below edits "mobile1".
		llMobile1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onEditClick("mobile", mUser.getMobile());
			}
		});

		LinearLayout llMobile2 = (LinearLayout) view
				.findViewById(R.id.llMobile2);
		llMobile2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onEditClick("mobile1", mUser.getMobile1());
			}
		});

		LinearLayout llPhone = (LinearLayout) view.findViewById(R.id.llPhone);
		llPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onEditClick("phone", mUser.getPhone());
			}
		});

		LinearLayout llEmail = (LinearLayout) view.findViewById(R.id.llEmail);
		llEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onEditClick("email", mUser.getEmail());
			}
		});

		LinearLayout llQq = (LinearLayout) view.findViewById(R.id.llQq);
		llQq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onEditClick("qq", mUser.getQq());
			}
		});

		LinearLayout llWeixin = (LinearLayout) view
				.findViewById(R.id.llWeixin);
		llWeixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onEditClick("weixin", mUser.getWeixin());
			}
		});

		LinearLayout llUrl = (LinearLayout) view.findViewById(R.id.llUrl);
		llUrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The website row uses the column name "web", matching getWeb.
				onEditClick("web", mUser.getWeb());
			}
		});
		return view;
	}

	/**
	 * Forwards the uri only when a listener is set; onDetach clears it.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Builds an explicit intent with the column name and current value under ARG_EDIT_COLUMN and
	 * ARG_EDIT_VALUE. No result is awaited; the saved value is read again in onResume.
	 */
	public void onEditClick(String column, String value) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), EditActivity.class);
		intent.putExtra("ARG_EDIT_COLUMN", column);
		intent.putExtra("ARG_EDIT_VALUE", value);
		startActivity(intent);
	}

	/**
	 * A value that is empty after trimming shows a gray right-aligned placeholder. Anything else
	 * is shown as is, left-aligned in app_font_black_1.
	 */
	public void showStr(String str, TextView textView) {
		if (str.trim().length() == 0) {
			textView.setText("未填写");
			textView.setGravity(Gravity.RIGHT);
			textView.setTextColor(getResources().getColor(R.color.gray));
		} else {
			textView.setText(str);
			textView.setGravity(Gravity.LEFT);
			textView.setTextColor(getResources().getColor(
					R.color.app_font_black_1));
		}
	}

	/**
	 * Callback the host can implement to receive uris from onButtonPressed.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

}
