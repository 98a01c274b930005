/*
 * Shows and edits the current user's profile: name, native place, school, supply and demand text
 * and birthday, plus child fragments for the avatar and the cover image. Name, supply and school
 * open EditActivity with a column key, while birthday and native place open picker dialogs that
 * are given TAG. The fragment is registered with EventBus for its whole lifetime and listens on
 * TAG for picked dates, picked cities and save results. A pick updates mUser and saves it, and the
 * labels are redrawn only when the save reports result code 0. mUser is reloaded on every resume,
 * so values edited in EditActivity appear on return.
 */
package com.valnetec.yunpian.app.fragment.userprofile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.userprofile.EditActivity;
import com.valnetec.yunpian.app.database.User;
import com.valnetec.yunpian.app.dialog.DatePickerDialogFragemnt;
import com.valnetec.yunpian.app.dialog.city.CityPickerDialogFragemnt;
import com.valnetec.yunpian.app.editor.CoverEditorFragment;
import com.valnetec.yunpian.app.editor.HeadImageFragment;
import com.valnetec.yunpian.app.fragment.BaseFragment;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.util.CommonUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PersonalInfoFragment extends BaseFragment {

	private static final String TAG = "PersonalInfoFragment";


	/**
	 * Current user, reloaded in onCreateView and onResume. The click handlers and event
	 * subscribers read this field when they run, so they always see the latest reload.
	 */
	private User mUser;

	private View view;
	private TextView tvEmptyName;
	private TextView tvNativePlace;
	private TextView tvEmptyCollege;
	private TextView tvEmptySupplyAndDemand;
	private TextView tvEmptyBirthday;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must be undone in onDestroy. Between the two calls, events posted with TAG reach the
		// subscriber methods below.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	
	
	@Override
	public void onResume() {

		super.onResume();
		
		// Reloading here picks up values saved by EditActivity, since returning from the activity
		// started in onEditClick passes through onResume.
		mUser = YunPianApplication.getApplication().getAccount().getCurrentUser(getActivity());
		refreshUi();
	}

	/**
	 * Fills the five labels from mUser. The name gets its own placeholder text, and the other
	 * fields go through showStr. The blank checks use trim, so a value made only of spaces counts
	 * as empty.
	 */
	private void refreshUi(){
		if(mUser.getName().trim().length() == 0){
			tvEmptyName.setText("必填");
			tvEmptyName.setGravity(Gravity.RIGHT);
			tvEmptyName.setTextColor(getResources().getColor(R.color.gray));
		}else{
			tvEmptyName.setText(mUser.getName());
			tvEmptyName.setGravity(Gravity.LEFT);
			tvEmptyName.setTextColor(getResources().getColor(R.color.app_font_black_1));
		}
		
		
		// The stored native place goes through the city picker's parseCityName before display, so
		// the label shows the parsed name and not the raw stored value.
		String nativePlace = CityPickerDialogFragemnt.parseCityName(mUser.getNative_place());
		showStr(nativePlace,tvNativePlace);
		
		showStr(mUser.getSchool(),tvEmptyCollege);
		showStr(mUser.getSupply(),tvEmptySupplyAndDemand);
		showStr(mUser.getBirth(),tvEmptyBirthday);

	}
	
	/**
	 * Empty or whitespace-only text shows a placeholder, right-aligned in gray. Any other text is
	 * shown as it is, left-aligned in the dark font colour. Both branches set gravity and colour
	 * because the same label can switch between the two states on later refreshes.
	 */
	public void showStr(String str,TextView textView){
		if(str.trim().length() == 0){
			textView.setText("未填写");
			textView.setGravity(Gravity.RIGHT);
			textView.setTextColor(getResources().getColor(R.color.gray));
		}else{
			textView.setText(str);
			textView.setGravity(Gravity.LEFT);
			textView.setTextColor(getResources().getColor(R.color.app_font_black_1));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_personal_info,
				container, false);
		
		// Loaded here as well as in onResume because initHead and initCover need the avatar and
		// cover URLs before onResume runs.
		mUser = YunPianApplication.getApplication().getAccount().getCurrentUser(getActivity());
		
		
		tvEmptyName = (TextView) view.findViewById(R.id.tvEmptyName);
		tvNativePlace = (TextView) view.findViewById(R.id.tvEmptyNativePlace);
		tvEmptyCollege = (TextView) view.findViewById(R.id.tvEmptyCollege);
		tvEmptySupplyAndDemand = (TextView) view.findViewById(R.id.tvEmptySupplyAndDemand);
		tvEmptyBirthday = (TextView) view.findViewById(R.id.tvEmptyBirthday);
		
		
		
		initHead();
		initCover();
		
		
		LinearLayout llName = (LinearLayout)view.findViewById(R.id.llName);
		llName.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onEditClick("name",mUser.getName());
			
			}
			
		});

		LinearLayout llSupplyAndDemand = (LinearLayout)view.findViewById(R.id.llSupplyAndDemand);
		llSupplyAndDemand.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onEditClick("supply",mUser.getSupply());
			
			}
			
		});

		LinearLayout llCollege = (LinearLayout)view.findViewById(R.id.llCollege);
		llCollege.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onEditClick("school",mUser.getSchool());
			
			}
			
		});
		
		LinearLayout llBirthday = (LinearLayout)view.findViewById(R.id.llBirthday);
		llBirthday.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The picker is seeded with the current birthday and given TAG, the same tag that
				// onDateSelected listens on.
				DialogFragment newFragment = DatePickerDialogFragemnt.newInstance(mUser.getBirth(),TAG);
			    newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
			
			}
			
		});
		
		
		LinearLayout llNativePlace = (LinearLayout)view.findViewById(R.id.llNativePlace);
		llNativePlace.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View v) {
				CityPickerDialogFragemnt newFragment = CityPickerDialogFragemnt.newInstance(mUser.getNative_place(),TAG);
			    newFragment.show(getActivity().getSupportFragmentManager(), "cityPicker");

				
			}
		});
		
		return view;
	}
	
	private void initHead(){
		Log.d(TAG, "initHead ");
		
		HeadImageFragment headImageFragment = 
				HeadImageFragment.newInstance(mUser.getAvatar(),CommonUtil.generateTempAvatarName());
		FragmentManager headfm = getChildFragmentManager();
		FragmentTransaction headft = headfm.beginTransaction();
		// replace is used rather than add, so recreating the view swaps the avatar fragment in the
		// container instead of stacking a second one.
		headft.replace(R.id.llUserPhotoContainer, headImageFragment);
		headft.commit();
		
	}
	
	private void initCover(){
		Log.d(TAG, "initCover url=" + mUser.getCover());
		CoverEditorFragment coverEditorFragment = 
				CoverEditorFragment.newInstance(mUser.getCover(),CommonUtil.generateTempAvatarName());
		FragmentManager coverfm = getChildFragmentManager();
		FragmentTransaction coverft = coverfm.beginTransaction();
		coverft.replace(R.id.llEditCover, coverEditorFragment);
		coverft.commit();
	}
	
	
	/** event bus
	 * 
	 */
	
	@Subscriber(tag = TAG)
	public void onCitySelected(CityPickerDialogFragemnt.SelectedResult result){
		// Only the stored value changes here. The label is redrawn in onUserSaveFinish, after the
		// save tagged with TAG reports back.
		Log.d(TAG, "onCitySelected city=" + result.city);
		mUser.setNative_place(result.city);
		mUser.save(TAG);
		
	}
	
	@Subscriber(tag = TAG)
	private void onUserSaveFinish(ResponseBean.UpdateResult result){
		Log.d(TAG, "onUserSaveFinish result_code=" + result.result_code);

		// Any non-zero result code leaves the labels as they were and shows no message.
		if(result.result_code == 0){
			refreshUi();
			CommonUtil.showToast("保存成功！", Toast.LENGTH_LONG);
		}
	}
	
	@Subscriber(tag = TAG)
	public void onDateSelected(String date){
		// Subscribes to String events on TAG, so any String posted with this tag is treated as the
		// birthday and saved.
		Log.d(TAG, "birthday=" + date);
		mUser.setBirth(date);
		mUser.save(TAG);
		
	}
	


	/**
	 * Passes the column name ("name", "supply" or "school") and its current value to EditActivity.
	 * The edited value shows up when onResume reloads mUser.
	 */
	public void onEditClick(String column,String value){
		Intent intent = new Intent();
		intent.setClass(getActivity(), EditActivity.class);
		intent.putExtra("ARG_EDIT_COLUMN", column);
		intent.putExtra("ARG_EDIT_VALUE", value);
		startActivity(intent);
	}
}
