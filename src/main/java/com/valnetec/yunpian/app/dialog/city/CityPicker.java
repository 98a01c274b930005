/*
 * Builds a two-wheel province and city selector from a text asset, which is read once in the
 * constructor. Each province maps to its list of cities in file order, and moving the province
 * wheel reloads the city wheel at its first entry. setCity and getCity convert between the wheels'
 * positions and a space-separated "province city" string.
 */
package com.valnetec.yunpian.app.dialog.city;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valnetec.yunpian.app.view.wheel.widget.OnWheelChangedListener;
import com.valnetec.yunpian.app.view.wheel.widget.WheelView;
import com.valnetec.yunpian.app.view.wheel.widget.adapters.ListArrayWheelAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Two wheels, province and city, filled from assets/cities.txt (one province a line:
 * "province:city,city,..."). The choice reads "province city".
 */
public class CityPicker extends LinearLayout {

	/**
	 * LinkedHashMap keeps provinces in file order. A province repeated on a later line replaces
	 * its city list but keeps its first position.
	 */
	private final Map<String, List<String>> mCities = new LinkedHashMap<String, List<String>>();
	private final List<String> mProvinces;
	private final WheelView mProvinceWheel;
	private final WheelView mCityWheel;

	public CityPicker(Context context) {
		this(context, null);
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("cities.txt"), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					// colon > 0 skips lines with no colon or with an empty province. A line such
					// as "P:" still yields a list with one empty city, because splitting "" gives
					// [""].
					mCities.put(line.substring(0, colon), Arrays.asList(line.substring(colon + 1).split(",")));
				}
			}
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("assets/cities.txt unreadable", e);
		}
		// Index i of the province wheel is mProvinces.get(i); the wheel, getCity and setCity all
		// depend on that order.
		mProvinces = new ArrayList<String>(mCities.keySet());
		mProvinceWheel = new WheelView(context);
		mCityWheel = new WheelView(context);
		addView(mProvinceWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(mCityWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mProvinceWheel.setViewAdapter(new TextAdapter(context, mProvinces));
		mProvinceWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The city index goes back to 0 because the old position may be past the end of
				// the new province's list.
				showCities(0);
			}
		});
		showCities(0);
	}

	private void showCities(int cityIndex) {
		// A new adapter is built from the province the wheel currently shows, so this must run
		// after the province wheel moves.
		mCityWheel.setViewAdapter(new TextAdapter(getContext(), mCities.get(mProvinces.get(mProvinceWheel.getCurrentItem()))));
		mCityWheel.setCurrentItem(cityIndex);
	}

	/** Turns the wheels to a value read as "province city"; unknown parts leave them as they are. */
	public void setCity(String value) {
		// A null value gives no parts. Splitting on runs of whitespace accepts "Hubei  Wuhan" with
		// extra spaces.
		String[] parts = value == null ? new String[0] : value.trim().split("\\s+");
		int province = parts.length > 0 ? mProvinces.indexOf(parts[0]) : -1;
		if (province < 0) {
			return;
		}
		// The province wheel moves first so that showCities loads that province's cities before
		// the city index is applied.
		mProvinceWheel.setCurrentItem(province);
		// A single token is used as the city too. For example, "Beijing" looks for Beijing in
		// Beijing's own list, and a missing city falls back to index 0.
		String city = parts.length > 1 ? parts[1] : parts[0];
		showCities(Math.max(0, mCities.get(parts[0]).indexOf(city)));
	}

	public String getCity() {
		String province = mProvinces.get(mProvinceWheel.getCurrentItem());
		// For example, province wheel at Hubei and city wheel at index 2 of [Wuhan, Yichang,
		// Xiangyang] gives "Hubei Xiangyang".
		return province + " " + mCities.get(province).get(mCityWheel.getCurrentItem());
	}

	private static class TextAdapter extends ListArrayWheelAdapter<String> {
		TextAdapter(Context context, List<String> items) {
			super(context, items);
		}

		@Override
		protected String getItemText(String item) {
			return item;
		}
	}
}
