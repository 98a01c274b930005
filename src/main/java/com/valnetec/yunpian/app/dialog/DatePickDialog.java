/*
 * Bottom-docked wheel picker for a date, with hour and minute when needHour is set. The chosen
 * wheel labels are joined into one string, handed to a DatePickCallback, and the dialog is then
 * dismissed. A makeDialog factory sets the year range, from-now mode or a limit timestamp before
 * show(); onCreate then sizes the window and runs initView and initDate. In from-now mode the
 * wheels cascade through updateYear, updateMonthLimit, updateDayLimit, updateHourLimit and
 * updateMinuteLimit. Each step rebuilds the next wheel so that only values at or after the
 * reference moment can be picked.
 */
package com.valnetec.yunpian.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.share.Constants;
import com.valnetec.yunpian.app.view.wheel.widget.OnWheelChangedListener;
import com.valnetec.yunpian.app.view.wheel.widget.WheelView;
import com.valnetec.yunpian.app.view.wheel.widget.adapters.DateArrayAdapter;
import com.valnetec.yunpian.app.view.wheel.widget.adapters.DateNumericAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class DatePickDialog extends AlertDialog implements View.OnClickListener {
	private Context context;

	private WheelView wheel_Year;
	private WheelView wheel_Month;
	private WheelView wheel_Day;
	private WheelView wheel_Hour;
	private WheelView wheel_Minute;
	private DatePickCallback callback;

	/**
	 * Default year bounds; setYearRang, setFromYear and setToYear adjust them, and from-now mode
	 * replaces fromYear with the reference year.
	 */
	private int fromYear = 1900;
	private int toYear = 2100;

	private boolean needHour = false;
	private boolean fromNow = false;
	private String titleStr = "";

	public static final String[] MONTH_ARRAY = { "1月", "2月", "3月", "4月", "5月",
			"6月", "7月", "8月", "9月", "10月", "11月", "12月" };
	/**
	 * Month labels currently on the month wheel. This is either MONTH_ARRAY itself or, in the
	 * reference year of from-now mode, a tail copy starting at the reference month; code compares
	 * by reference to tell which.
	 */
	private String[] curMonthArray = MONTH_ARRAY;

	/**
	 * Reference moment, taken from the clock or from limitDate; curMonth is zero-based as in
	 * Calendar.
	 */
	private int curYear;
	private int curMonth, curDay;
	private int curHour;
	private int curMinute;

	/**
	 * Reference timestamp in milliseconds; any positive value turns on from-now mode in initDate.
	 */
	private long limitDate;

	public void setCallback(DatePickCallback callback) {
		this.callback = callback;
	}

	public void setNeedHour(boolean needHour) {
		this.needHour = needHour;
	}

	public void setFromNow(boolean fromNow) {
		this.fromNow = fromNow;
	}

	/**
	 * Each year setter ignores a value that would put fromYear above toYear.
	 */
	public void setFromYear(int fromYear) {
		if (toYear >= fromYear) {
			this.fromYear = fromYear;
		}
	}

	public void setToYear(int toYear) {
		if (toYear >= fromYear) {
			this.toYear = toYear;
		}
	}

	protected DatePickDialog(Context context) {
		super(context, R.style.FullHeightDialog);
		this.context = context;
	}

	public void setLimitArray(long limitDate){
		this.limitDate = limitDate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_pick_layout);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		initView();
	}

	public static DatePickDialog makeDialog(Context context,
			@NonNull DatePickCallback callback, boolean needHour, String title,long limitDate) {
		DatePickDialog tipDialog = new DatePickDialog(context);
		tipDialog.setLimitArray(limitDate);
		tipDialog.setCallback(callback);
		tipDialog.setNeedHour(needHour);
		tipDialog.setTitleStr(title);
		return tipDialog;
	}

	public static DatePickDialog makeDialog(Context context, int fromYear,
			int toYear, @NonNull DatePickCallback callback, boolean needHour,
			String title) {
		DatePickDialog tipDialog = new DatePickDialog(context);
		tipDialog.setYearRang(fromYear, toYear);
		tipDialog.setCallback(callback);
		tipDialog.setNeedHour(needHour);
		tipDialog.setTitleStr(title);
		return tipDialog;
	}

	public static DatePickDialog makeDialog(Context context, boolean fromNow,
			@NonNull DatePickCallback callback, boolean needHour, String title) {
		DatePickDialog tipDialog = new DatePickDialog(context);
		tipDialog.setCallback(callback);
		tipDialog.setFromNow(fromNow);
		tipDialog.setNeedHour(needHour);
		tipDialog.setTitleStr(title);
		return tipDialog;
	}

	public void setTitleStr(String titleStr) {
		this.titleStr = titleStr;
	}

	/**
	 * A zero argument keeps the existing bound, and reversed bounds are swapped: (2030, 2020)
	 * gives fromYear 2020 and toYear 2030.
	 */
	private void setYearRang(int fYear, int tYear) {
		if (fYear != 0) {
			fromYear = fYear;
		}
		if (tYear != 0) {
			toYear = tYear;
		}
		if (fromYear > toYear) {
			int tempYear = fromYear;
			fromYear = toYear;
			toYear = tempYear;
		}
	}

	private void initView() {
		wheel_Year = (WheelView) findViewById(R.id.wheel_year);
		wheel_Month = (WheelView) findViewById(R.id.wheel_month);
		wheel_Day = (WheelView) findViewById(R.id.wheel_day);
		wheel_Hour = (WheelView) findViewById(R.id.wheel_hour);
		wheel_Minute = (WheelView) findViewById(R.id.wheel_second);
		TextView wheel_title = (TextView) findViewById(R.id.wheel_title);
		TextView wheel_btn = (TextView) findViewById(R.id.wheel_btn);
		wheel_btn.setOnClickListener(this);
		initDate();
		wheel_title.setText(titleStr);
	}

	private void initDate() {

		Calendar calendar = Calendar.getInstance();
		// A positive limitDate replaces the current time as the reference and forces from-now
		// mode.
		if (limitDate > 0) {
			fromNow = true;
			calendar.setTimeInMillis(limitDate);
		}
		curYear = calendar.get(Calendar.YEAR);
		curMonth = calendar.get(Calendar.MONTH);
		curDay = calendar.get(Calendar.DAY_OF_MONTH);
		curHour = calendar.get(Calendar.HOUR_OF_DAY);
		curMinute = calendar.get(Calendar.MINUTE);

		if (fromNow) {
			fromYear = curYear;
		}

		wheel_Year.setViewAdapter(new DateNumericAdapter(context, fromYear,
				toYear, curYear, DateNumericAdapter.TYPE.YEAR));
		// The year wheel index is the offset from fromYear, so 2025 in a 2000–2100 range is index
		// 25. A reference year outside the range leaves the wheel's item unchanged.
		if(curYear <= toYear && curYear >= fromYear) {
			wheel_Year.setCurrentItem(curYear - fromYear);
		}else{
			calendar.set(Calendar.YEAR, fromYear);
		}
		wheel_Year.addChangingListener(listener);

		wheel_Month.setViewAdapter(new DateArrayAdapter(context, curMonthArray,
				curMonth));
		wheel_Month.setCurrentItem(curMonth);
		wheel_Month.addChangingListener(listener);

		if (needHour) {
			wheel_Hour.setVisibility(View.VISIBLE);
			wheel_Minute.setVisibility(View.VISIBLE);
		}

		// updateYear builds the day, hour and minute wheels. The day is moved to the reference day
		// only outside from-now mode, because in from-now mode the day wheel already starts at it.
		updateYear();
		if (!fromNow) {
			wheel_Day.setCurrentItem(curDay - 1);
		}
	}

	/**
	 * Shared by each wheel in the cascade; it identifies the source wheel and rebuilds only the
	 * wheels below it. The day and hour wheels have it attached only while they sit on the
	 * reference day or hour.
	 */
	OnWheelChangedListener listener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (wheel == wheel_Month) {
				updateDayLimit();
			} else if (wheel == wheel_Day) {
				updateHourLimit();
			} else if (wheel == wheel_Hour) {
				updateMinuteLimit();
			} else {
				updateYear();
			}
		}

	};

	@Override
	public void onClick(View v) {
		// Without a callback the tap only dismisses. Labels are appended with no separator: year,
		// month, day, then hour and minute when needHour is set; parseDate can reformat the
		// result.
		if (callback != null) {
			StringBuilder sBuilder = new StringBuilder();
			CharSequence year = ((DateNumericAdapter) wheel_Year
					.getViewAdapter()).getItemText(wheel_Year.getCurrentItem());
			CharSequence month = ((DateArrayAdapter) wheel_Month
					.getViewAdapter()).getItemText(wheel_Month
					.getCurrentItem());
			CharSequence day = ((DateNumericAdapter) wheel_Day.getViewAdapter())
					.getItemText(wheel_Day.getCurrentItem());
			sBuilder.append(year).append(month).append(day);
			if (needHour) {
				CharSequence hour = ((DateNumericAdapter) wheel_Hour
						.getViewAdapter()).getItemText(wheel_Hour
						.getCurrentItem());
				CharSequence minute = ((DateNumericAdapter) wheel_Minute
						.getViewAdapter()).getItemText(wheel_Minute
						.getCurrentItem());
				sBuilder.append(hour).append(minute);
			}
			callback.pickCallback(sBuilder.toString());
		}

		dismiss();
	}

	private void updateTimeNormal() {
		Calendar calendar = Calendar.getInstance();
		// Day is set to 1 before year and month so that a day such as the 31st cannot make the
		// lenient Calendar roll into the next month.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, fromYear + wheel_Year.getCurrentItem());
		calendar.set(Calendar.MONTH, wheel_Month.getCurrentItem());
		int curMonth = calendar.get(Calendar.MONTH);
		wheel_Month.setCurrentItem(curMonth);

		// The day wheel is rebuilt for the month's length and its index clamped: the 31st (index
		// 30) moved to February 2024 becomes index 28, the 29th.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		wheel_Day.setViewAdapter(new DateNumericAdapter(context, 1, maxDays,
				Calendar.getInstance().get(Calendar.DATE) - 1, DateNumericAdapter.TYPE.DAY));
		int curDay = wheel_Day.getCurrentItem();
		wheel_Day.setCurrentItem(Math.min(maxDays - 1, curDay));

		// 小时
		if (needHour) {
			// Outside the limited cascade the hour and minute wheels span the full 0–23 and 0–59
			// and are reset to the reference hour and minute.
			wheel_Hour.setViewAdapter(new DateNumericAdapter(context, 0, 23,
					curHour, DateNumericAdapter.TYPE.HOUR));
			wheel_Hour.setCurrentItem(curHour);
			wheel_Minute.setViewAdapter(new DateNumericAdapter(context, 0, 59,
					curMinute, DateNumericAdapter.TYPE.MINUTE));
			wheel_Minute.setCurrentItem(curMinute);
		}
	}

	private void updateYear() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, fromYear + wheel_Year.getCurrentItem());

		// In from-now mode fromYear is the reference year, so this test is true only when wheel
		// index 0 is selected.
		if (fromNow) {
			if (fromYear == calendar.get(Calendar.YEAR)) { // 当前年，小于当前月的月份不显示
				updateMonthLimit();
			} else {
				if (curMonthArray != MONTH_ARRAY) { // 如果curMonthArray == MONTH_ARRAY说明已经不在当前年了
					curMonthArray = MONTH_ARRAY;
					wheel_Month.setViewAdapter(new DateArrayAdapter(context,
							curMonthArray, curMonth));
				}
				updateTimeNormal();
			}
		} else {
			updateTimeNormal();
		}

	}

	private void updateMonthLimit() {
		// The month list is trimmed once. With curMonth 8 the copy holds the four labels 9月 to
		// 12月, and the wheel returns to its first entry, the reference month.
		if (curMonthArray == MONTH_ARRAY) {
			curMonthArray = Arrays.copyOfRange(MONTH_ARRAY, curMonth,
					MONTH_ARRAY.length);
			wheel_Month.setViewAdapter(new DateArrayAdapter(context,
					curMonthArray, curMonth));
			wheel_Month.setCurrentItem(0);
		}
		updateDayLimit();
	}

	private void updateDayLimit() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, fromYear + wheel_Year.getCurrentItem());
		// Month labels are turned back into numbers by stripping the 月 suffix, so positions in a
		// trimmed array still map to the right month; 9月 gives Calendar month 8.
		int curSelectMonth = Integer.parseInt(curMonthArray[wheel_Month
				.getCurrentItem()].replace("月", ""));
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, curSelectMonth - 1);

		int curDay = 1;
		// In the reference month the day wheel starts at the reference day and listens, so day
		// changes can narrow the hours. In any other month it starts at 1 and stops listening.
		if (fromNow && fromYear == calendar.get(Calendar.YEAR)
				&& curMonth == (curSelectMonth - 1)) {
			curDay = this.curDay;
			wheel_Day.addChangingListener(listener);
		} else {
			wheel_Day.removeChangingListener(listener);
		}

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Example: reference day 15 in a 30-day month gives sixteen entries, 15 to 30, with index
		// 0 being the 15th.
		wheel_Day.setViewAdapter(new DateNumericAdapter(context, curDay,
				maxDays, Calendar.getInstance().get(Calendar.DATE) - 1,
				DateNumericAdapter.TYPE.DAY));
		if (curDay != 1) {
			wheel_Day.setCurrentItem(0); // 1月和month的第一项不是同一天，必然要重制到0
		} else {
			wheel_Day.setCurrentItem(Math.min(maxDays - 1,
					wheel_Day.getCurrentItem()));
		}

		updateHourLimit();
	}

	private void updateHourLimit() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, fromYear + wheel_Year.getCurrentItem());
		// The selected day is read back from the wheel label with 日 removed, because in a trimmed
		// list the index is not the day number.
		int curSelectDay = Integer
				.parseInt(((DateNumericAdapter) wheel_Day.getViewAdapter())
						.getItemText(wheel_Day.getCurrentItem()).toString()
						.replace("日", ""));
		int curSelectMonth = Integer.parseInt(curMonthArray[wheel_Month
				.getCurrentItem()].replace("月", ""));
		if (needHour) {
			int curHour = 0;
			// Hours start at the reference hour only when year, month and day all match the
			// reference. In that case the hour wheel also listens, so hour changes reach
			// updateMinuteLimit.
			if (fromNow && fromYear == calendar.get(Calendar.YEAR)
					&& curMonth == (curSelectMonth - 1) && curDay == curSelectDay) {
				curHour = this.curHour;
				wheel_Hour.addChangingListener(listener);
			} else {
				wheel_Hour.removeChangingListener(listener);
			}
			wheel_Hour.setViewAdapter(new DateNumericAdapter(context, curHour, 23,
					curHour, DateNumericAdapter.TYPE.HOUR));
			if (curHour != 0) {
				wheel_Hour.setCurrentItem(0);
			} else {
				wheel_Hour.setCurrentItem(wheel_Hour.getCurrentItem());
			}
			updateMinuteLimit();
		}
	}

	private void updateMinuteLimit() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, fromYear + wheel_Year.getCurrentItem());
		int curSelectDay = Integer
				.parseInt(((DateNumericAdapter) wheel_Day.getViewAdapter())
						.getItemText(wheel_Day.getCurrentItem()).toString()
						.replace("日", ""));
		int curSelectMonth = Integer.parseInt(curMonthArray[wheel_Month
				.getCurrentItem()].replace("月", ""));
		int curSelectHour = Integer
				.parseInt(((DateNumericAdapter) wheel_Hour.getViewAdapter())
						.getItemText(wheel_Hour.getCurrentItem()).toString()
						.replace("时", ""));

		int curMinute = 0;
		// Minutes are limited only when year, month, day and hour all equal the reference moment;
		// otherwise the wheel spans 0–59 and keeps its index.
		if (fromNow && fromYear == calendar.get(Calendar.YEAR)
				&& curMonth == (curSelectMonth - 1) && curDay == curSelectDay
				&& curHour == curSelectHour) {
			curMinute = this.curMinute;
		}

		wheel_Minute.setViewAdapter(new DateNumericAdapter(context, curMinute,
				59, curMinute, DateNumericAdapter.TYPE.MINUTE));
		if (curMinute != 0) {
			wheel_Minute.setCurrentItem(0);
		} else {
			wheel_Minute.setCurrentItem(wheel_Minute.getCurrentItem());
		}
	}

	public interface DatePickCallback {
		public void pickCallback(String date);
	}

	/**
	 * Reparses the joined pick with Constants.yMdHmParse or yMdParse, chosen by needHour, and
	 * formats it with sdf. On a ParseException the input string is returned unchanged.
	 */
	public String parseDate(String date, SimpleDateFormat sdf) {
		String dateStr = date;
		try {
			if (needHour) {
				dateStr = sdf.format(Constants.yMdHmParse.parse(date));
			} else {
				dateStr = sdf.format(Constants.yMdParse.parse(date));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateStr;
	}
}
