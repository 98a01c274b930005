/*
 * Shows and edits the company part of the current user's profile: a required primary company and
 * an optional second one. onResume reloads the User, and refreshUi fills the views. Text fields
 * open EditActivity. Region rows open a city picker whose result comes back over EventBus under
 * REGION or REGION1, is stored on the User and saved with TAG. The save result then arrives in
 * onUserSaveFinish, which redraws the views. Registration happens in onCreate and is undone in
 * onDestroy, so these events only reach a live fragment.
 */
package com.valnetec.yunpian.app.fragment.userprofile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.userprofile.EditActivity;
import com.valnetec.yunpian.app.database.User;
import com.valnetec.yunpian.app.dialog.city.CityPickerDialogFragemnt;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.util.CommonUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CompanyIntroductionFragment extends Fragment {

	private static final String TAG = "CompanyIntroductionFragment";

	/**
	 * Passed to the city picker as its tag and used as subscriber tags, so a choice made for the
	 * first or second region reaches the matching handler.
	 */
	private static final String REGION = "Region"; 
	private static final String REGION1 = "Region1";
	/**
	 * Keys for the arguments bundle written in newInstance and read back in onCreate.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private View view;
	private String mParam1;
	private String mParam2;

	private TextView tvEmptyCompanyName;
	private TextView tvEmptyPosition;
	private TextView tvEmptyRegion;
	private TextView tvAddress;

	private TextView tvEmptyCompanyName1;
	private TextView tvEmptyPosition1;
	private TextView tvEmptyRegion1;
	private TextView tvAddress1;
	private LinearLayout llSecondCompany;
	private LinearLayout llAdd;

	private OnFragmentInteractionListener mListener;
	/**
	 * Re-read on every onResume, so values saved by EditActivity show up on return. Every click
	 * handler reads current values from it.
	 */
	private User mUser;

	public static CompanyIntroductionFragment newInstance(String param1,
			String param2) {
		CompanyIntroductionFragment fragment = new CompanyIntroductionFragment();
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
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mUser = YunPianApplication.getApplication().getAccount()
				.getCurrentUser(getActivity());
		refreshUi();
		// The second company block is shown when any one of the four secondary fields holds
		// non-whitespace text. For example, company1 = "  " with the other three empty still
		// counts as blank, so only the add row is visible.
		if (mUser.getCompany1().trim().length() == 0
				&& mUser.getRegion1().trim().length() == 0
				&& mUser.getPosition1().trim().length() == 0
				&& mUser.getAddress1().trim().length() == 0) {
			llAdd.setVisibility(View.VISIBLE);
			llSecondCompany.setVisibility(View.GONE);
		} else {
			llAdd.setVisibility(View.GONE);
			llSecondCompany.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Each field type gets its own placeholder when blank. The primary company and position show
	 * "必填" (required), the secondary ones show "未填写" (not filled in), and addresses show "详细地址"
	 * (detailed address). Both regions go through parseCityName with no placeholder.
	 */
	private void refreshUi() {
		tvEmptyRegion.setText(CityPickerDialogFragemnt.parseCityName(mUser.getRegion()));
		tvEmptyRegion1.setText(CityPickerDialogFragemnt.parseCityName(mUser.getRegion1()));
		showStrNotEmpty(mUser.getCompany(), tvEmptyCompanyName);
		showStrNotEmpty(mUser.getPosition(), tvEmptyPosition);
		
		showStr(mUser.getCompany1(), tvEmptyCompanyName1);
		showStr(mUser.getPosition1(), tvEmptyPosition1);
		showStrAddress(mUser.getAddress(), tvAddress);
		showStrAddress(mUser.getAddress1(), tvAddress1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_company_introduction,
				container, false);

		tvEmptyCompanyName = (TextView) view
				.findViewById(R.id.tvEmptyCompanyName);
		tvEmptyPosition = (TextView) view.findViewById(R.id.tvEmptyPosition);
		tvEmptyRegion = (TextView) view.findViewById(R.id.tvEmptyRegion);
		tvAddress = (TextView) view.findViewById(R.id.tvAddress);

		tvEmptyCompanyName1 = (TextView) view
				.findViewById(R.id.tvEmptyCompanyName1);
		tvEmptyPosition1 = (TextView) view.findViewById(R.id.tvEmptyPosition1);
		tvEmptyRegion1 = (TextView) view.findViewById(R.id.tvEmptyRegion1);
		tvAddress1 = (TextView) view.findViewById(R.id.tvAddress1);

		LinearLayout llCompanyName = (LinearLayout) view
				.findViewById(R.id.llCompanyName);
		// Each text row passes its column name and current value to EditActivity. The edited value
		// is picked up by the next onResume.
		llCompanyName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onEditClick("company", mUser.getCompany());
			}
		});
		LinearLayout llPosition = (LinearLayout) view
				.findViewById(R.id.llPosition);
		llPosition.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onEditClick("position", mUser.getPosition());
			}
		});

		LinearLayout llRegion = (LinearLayout) view
				.findViewById(R.id.llRegion);
		llRegion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker gets the current region and the REGION tag, so the chosen city is
				// delivered to onCitySelected.
				CityPickerDialogFragemnt newFragment = CityPickerDialogFragemnt
						.newInstance(mUser.getRegion(), REGION);
				newFragment.show(getActivity().getSupportFragmentManager(),
						"cityPicker");
			}
		});
		// This finds the same view already held in the tvAddress field.
		TextView tvAddress = (TextView) view.findViewById(R.id.tvAddress);
		tvAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onEditClick("address", mUser.getAddress());
			}
		});

		LinearLayout llCompanyName1 = (LinearLayout) view
				.findViewById(R.id.llCompanyName1);
		llCompanyName1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onEditClick("company1", mUser.getCompany1());
			}
		});
		LinearLayout llPosition1 = (LinearLayout) view
				.findViewById(R.id.llPosition1);
		llPosition1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onEditClick("position1", mUser.getPosition1());
			}
		});

		LinearLayout llRegion1 = (LinearLayout) view
				.findViewById(R.id.llRegion1);
		llRegion1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The REGION1 tag sends this picker's result to onCitySelected1 instead, so it
				// updates the second region.
				CityPickerDialogFragemnt newFragment = CityPickerDialogFragemnt
						.newInstance(mUser.getRegion1(), REGION1);
				newFragment.show(getActivity().getSupportFragmentManager(),
						"cityPicker");
			}
		});
		tvAddress1 = (TextView) view.findViewById(R.id.tvAddress1);
		tvAddress1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onEditClick("address1", mUser.getAddress1());
			}
		});

		llSecondCompany = (LinearLayout) view
				.findViewById(R.id.llSecondCompany);
		llAdd = (LinearLayout) view.findViewById(R.id.llAdd);
		LinearLayout llAddCompany = (LinearLayout) view
				.findViewById(R.id.llAddCompany);
		// Only reveals the empty second block; nothing is saved. If the fields stay blank, the
		// next onResume hides the block again and shows the add row.
		llAddCompany.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llAdd.setVisibility(View.GONE);
				llSecondCompany.setVisibility(View.VISIBLE);
			}
		});

		Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
		// Clears the second block on screen and in the User, then saves with TAG. A successful
		// save then triggers onUserSaveFinish to redraw and show a toast.
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llSecondCompany.setVisibility(View.GONE);
				llAdd.setVisibility(View.VISIBLE);
				tvEmptyCompanyName1.setText("");
				tvEmptyPosition1.setText("");
				tvEmptyRegion1.setText("");
				tvAddress1.setText("");
				mUser.setCompany1("");
				mUser.setPosition1("");
				mUser.setRegion1("");
				mUser.setAddress1("");
				mUser.save(TAG);
			}
		});
		return view;
	}

	/**
	 * Stores the chosen city and saves. The on-screen region updates only once the save result
	 * reaches onUserSaveFinish.
	 */
	@Subscriber(tag = REGION)
	public void onCitySelected(CityPickerDialogFragemnt.SelectedResult result) {
		mUser.setRegion(result.city);
		mUser.save(TAG);
	}

	@Subscriber(tag = REGION1)
	public void onCitySelected1(CityPickerDialogFragemnt.SelectedResult result) {
		mUser.setRegion1(result.city);
		mUser.save(TAG);
	}
	
	/**
	 * On result_code 0 the views are redrawn from the in-memory User and "保存成功！" (saved
	 * successfully) is shown. Any other code changes nothing on screen.
	 */
	@Subscriber(tag = TAG)
	private void onUserSaveFinish(ResponseBean.UpdateResult result) {
		if (result.result_code == 0) {
			refreshUi();
			CommonUtil.showToast("保存成功！", Toast.LENGTH_LONG);
		}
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
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Builds an explicit intent carrying the column name and its current value under
	 * ARG_EDIT_COLUMN and ARG_EDIT_VALUE. No result is awaited; the new value is read back in
	 * onResume.
	 */
	public void onEditClick(String column, String value) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), EditActivity.class);
		intent.putExtra("ARG_EDIT_COLUMN", column);
		intent.putExtra("ARG_EDIT_VALUE", value);
		startActivity(intent);
	}

	/**
	 * A value that is empty after trimming is treated as blank: the placeholder is right-aligned
	 * in gray. A filled value is left-aligned in app_font_black_1.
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
	 * Same layout rules as showStr, with the address placeholder.
	 */
	public void showStrAddress(String str, TextView textView) {
		if (str.trim().length() == 0) {
			textView.setText("详细地址");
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
	 * Same layout rules as showStr, with the required-field placeholder.
	 */
	public void showStrNotEmpty(String str, TextView textView) {
		if (str.trim().length() == 0) {
			textView.setText("必填");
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
