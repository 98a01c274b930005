/*
 * Numeric wheel adapter for date and time wheels that appends a unit character chosen by its TYPE
 * to each number and shows items in a sans-serif face at text size 20.
 */
package com.valnetec.yunpian.app.view.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Numeric Wheel adapter.
 */
public class DateNumericAdapter extends NumericWheelAdapter
{
	int currentValue;
	/**
	 * Index most recently passed to getItem; configureTextView compares it with currentValue.
	 */
	int currentItem;
	TYPE flag;

	/**
	 * 日期类型年月日
	 */
	public enum TYPE
	{
		YEAR, MONTH, DAY, HOUR, MINUTE;
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 */
	public DateNumericAdapter(Context context, int minValue, int maxValue, int current, TYPE flag)
	{
		super(context, minValue, maxValue);
		this.currentValue = current;
		this.flag = flag;
		setTextSize(20);
	}

	@Override
	protected void configureTextView(TextView view)
	{
		super.configureTextView(view);
		if (currentItem == currentValue)
		{
		}
		view.setTypeface(Typeface.SANS_SERIF);
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent)
	{
		currentItem = index;
		return super.getItem(index, convertView, parent);
	}

	@Override
	public CharSequence getItemText(int index)
	{
		String unit = "";
		if (flag == TYPE.YEAR)
		{
			unit = "年";
		} else if (flag == TYPE.MONTH)
		{
			unit = "月";
		} else if (flag == TYPE.DAY)
		{
			unit = "日";
		} else if (flag == TYPE.HOUR)
		{
			unit = "时";
		} else if (flag == TYPE.MINUTE)
		{
			unit = "分";
		}
		// The unit follows the number, e.g. text "5" with DAY becomes "5日"; a flag matching no
		// branch, such as null, adds nothing.
		return super.getItemText(index) + unit;
	}
}
