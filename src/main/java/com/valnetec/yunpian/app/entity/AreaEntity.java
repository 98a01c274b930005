/*
 * Loads the area entries once, when the class is first used, by parsing the assets file
 * country_code.json with Gson into a shared static list, and orders entries by sort_key.
 */
package com.valnetec.yunpian.app.entity;

import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.util.FileUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AreaEntity implements Comparable<AreaEntity>{
	
	private static final String TAG = "AreaEntity";
	
	private static List<AreaEntity> areaList;


    public boolean mIsChecked = false;
    public int uid = 0;
    public String remark = "";
    public String title = "";
    public String sort_key;
    public String subTitle = "";
    public String icon = "";
	static {
	  String area_str = FileUtil.readAssets(YunPianApplication.getApplication(), "country_code.json");
      Gson gson = new Gson();
      AreaEntity[] temp = gson.fromJson(area_str, AreaEntity[].class);
      if(temp!=null) {
         Log.d(TAG, "areaList = ");
    	 areaList = new ArrayList<AreaEntity>( Arrays.asList(temp));
      }
    }

	public static List<AreaEntity> getAreaList() {
		return areaList;
	}

    @Override
    public int compareTo(AreaEntity another) {
        // Collapses String.compareTo to -1, 0 or 1; sort_key has no default, so both entries need
        // a non-null key.
        return sort_key.compareTo(another.sort_key)<0?-1:(sort_key.compareTo(another.sort_key) == 0 ? 0 : 1);
    }
}
