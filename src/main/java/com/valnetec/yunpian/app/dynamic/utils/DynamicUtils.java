/*
 * Opens the detail screen for a feed item: type 8 goes to ActivityDetailActivity and any other
 * type to NewDynamicDetailActivity, with the item's fedid passed as the "fedid" extra.
 */
package com.valnetec.yunpian.app.dynamic.utils;

import android.app.Activity;
import android.content.Intent;

import com.valnetec.yunpian.app.dynamic.ActivityDetailActivity;
import com.valnetec.yunpian.app.dynamic.NewDynamicDetailActivity;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicBean;

public class DynamicUtils {
	public static void startActivityToDetail(Activity activity,DynamicBean bean){
		Intent intent;
		if (bean.type==8){
			intent = new Intent(activity,ActivityDetailActivity.class);
		}else {
			intent = new Intent(activity, NewDynamicDetailActivity.class);
		}
		intent.putExtra("fedid", bean.fedid);
		activity.startActivity(intent);
	}

	/**
	 * Same screen choice and extra as startActivityToDetail; the result comes back to the caller's
	 * onActivityResult under requestCode.
	 */
	public static void startActivityForResultToDetail(Activity activity,DynamicBean bean,int requestCode){
		Intent intent;
		if (bean.type==8){
			intent = new Intent(activity,ActivityDetailActivity.class);
		}else {
			intent = new Intent(activity, NewDynamicDetailActivity.class);
		}
		intent.putExtra("fedid", bean.fedid);
		activity.startActivityForResult(intent,requestCode);
	}

}
