/*
 * Describes how each editable profile column is presented and checked: its title, inclusive length
 * bounds, character class and flags read by the edit screens. getAttr maps a column name to a
 * newly built instance. EditActivity and EditNameActivity pass that instance's char_type and
 * bounds to the static checks is_char_valid and is_num_valid before storing a value.
 */
package com.valnetec.yunpian.app.activity.userprofile;

import android.content.Context;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.database.User;
import com.valnetec.yunpian.app.util.CommonUtil;

public class EditAttr {

	/**
	 * char_type codes that select which CommonUtil predicate is_char_valid runs. DEFAULT accepts
	 * any text.
	 */
	public static final int CHAR_TYPE_DEFAULT = 0, CHAR_TYPE_LC = 1, CHAR_TYPE_NUMBER = 2, CHAR_TYPE_URL = 3,
		CHAR_TYPE_EMAIL = 4, CHAR_TYPE_USERNAME = 5;// 默认，字母或中文，数字，网址，邮箱，用户名

	/**
	 * Reloaded with the current user on each getAttr call.
	 */
	private static User mUser;

	String title = "";
	/**
	 * Bounds are inclusive and counted in Java chars. Equal bounds, as in the 11-digit mobile
	 * columns, demand an exact length.
	 */
	int minLen = 0, maxLen = 0, char_type = CHAR_TYPE_DEFAULT;
	/**
	 * In EditActivity, is_mobile enables area-code handling and is_delete lets an empty value be
	 * saved unchecked. The last three flags choose the limit hint text.
	 */
	boolean is_mobile, is_delete, is_multi_line, is_name_and_school, is_company, is_supply_address;

	/**
	 * The booleans are positional and easy to swap. After the bounds the order is multi_line,
	 * char_type, mobile, delete, name_and_school, supply_address, company.
	 */
	public EditAttr(String title, int minLen, int maxLen, boolean is_multi_line, int char_type, boolean is_mobile,
		boolean is_delete, boolean is_name_and_school, boolean is_supply_address, boolean is_company) {
		this.title = title;
		this.minLen = minLen;
		this.maxLen = maxLen;
		this.is_multi_line = is_multi_line;
		this.char_type = char_type;
		this.is_mobile = is_mobile;
		this.is_delete = is_delete;
		this.is_name_and_school = is_name_and_school;
		this.is_supply_address = is_supply_address;
		this.is_company = is_company;
	}

	/**
	 * b starts as true, so DEFAULT and any unlisted code pass. Otherwise the result is whatever
	 * the matching CommonUtil predicate returns.
	 */
	public static boolean is_char_valid(String str, int char_type) {
		boolean b = true;
		switch (char_type) {
		case EditAttr.CHAR_TYPE_LC:
			b = CommonUtil.isLetterOrChinese(str);
			break;
		case EditAttr.CHAR_TYPE_NUMBER:
			b = CommonUtil.isNumber(str);
			break;
		case EditAttr.CHAR_TYPE_URL:
			b = CommonUtil.isUrl(str);
			break;
		case EditAttr.CHAR_TYPE_EMAIL:
			b = CommonUtil.isEmail(str);
			break;
		case EditAttr.CHAR_TYPE_USERNAME:
			b = CommonUtil.isUsername(str);
			break;
		case EditAttr.CHAR_TYPE_DEFAULT:
			break;
		}
		return b;
	}

	/**
	 * Checks the inclusive range on String.length(). "phone" with 7-12 accepts "1234567" and
	 * rejects "123456", and an empty string passes only where minLen is 0, as for email, qq,
	 * weixin, web and position.
	 */
	public static boolean is_num_valid(String str, int minLen, int maxLen) {
		int len = str.length();
		return len >= minLen && len <= maxLen;
	}

	/**
	 * A switch on a String throws NullPointerException for a null column, and an unknown name
	 * returns null. Each call builds a new instance with its title read from string resources.
	 */
	public static EditAttr getAttr(String column) {
		Context context = YunPianApplication.getApplication();
		mUser = YunPianApplication.getApplication().getAccount().getCurrentUser(context);

		EditAttr ret = null;
		switch (column) {
		// mobile and mobile1 differ only in title and is_delete, so only mobile1 may be cleared.
		case "mobile":
			ret = new EditAttr(context.getResources().getString(R.string.edit_mobile1), 11, 11, false,
					EditAttr.CHAR_TYPE_NUMBER, true, false, false, false, false);
			break;

		case "mobile1":
			ret = new EditAttr(context.getResources().getString(R.string.edit_mobile2), 11, 11, false,
					EditAttr.CHAR_TYPE_NUMBER, true, true, false, false, false);
			break;

		case "phone":
			ret = new EditAttr(context.getResources().getString(R.string.edit_phone), 7, 12, false,
					EditAttr.CHAR_TYPE_NUMBER, false, true, false, false, false);
			break;

		case "email":
			ret = new EditAttr(context.getResources().getString(R.string.edit_email), 0, 20, false,
					EditAttr.CHAR_TYPE_EMAIL, false, true, false, false, false);
			break;

		case "qq":
			ret = new EditAttr(context.getResources().getString(R.string.edit_qq), 0, 15, false,
					EditAttr.CHAR_TYPE_NUMBER, false, true, false, false, false);
			break;

		case "weixin":
			ret = new EditAttr(context.getResources().getString(R.string.edit_weixin), 0, 15, false,
					EditAttr.CHAR_TYPE_USERNAME, false, true, false, false, false);
			break;

		case "web":
			ret = new EditAttr(context.getResources().getString(R.string.edit_url), 0, 25, false,
					EditAttr.CHAR_TYPE_URL, false, true, false, false, false);
			break;

		case "name":
			ret = new EditAttr(context.getResources().getString(R.string.edit_name), 2, 10, false,
					EditAttr.CHAR_TYPE_LC, false, false, true, false, false);
			break;

		case "school":
			ret = new EditAttr(context.getResources().getString(R.string.edit_college), 4, 20, false,
					EditAttr.CHAR_TYPE_LC, false, true, true, false, false);
			break;

		// supply and address share bounds 4-50 and the DEFAULT rule, but only supply is
		// multi_line.
		case "supply":
			ret = new EditAttr(context.getResources().getString(R.string.edit_supply), 4, 50, true,
					EditAttr.CHAR_TYPE_DEFAULT, false, true, false, true, false);
			break;

		case "company":
			ret = new EditAttr(context.getResources().getString(R.string.edit_company_name), 4, 20, false,
					EditAttr.CHAR_TYPE_LC, false, false, false, false, true);
			break;

		// No hint flag is set for position, so EditActivity hides tvLimit even though the 0-25
		// bound still applies. position1 differs only in allowing an empty value.
		case "position":
			ret = new EditAttr(context.getResources().getString(R.string.edit_position), 0, 25, false,
					EditAttr.CHAR_TYPE_LC, false, false, false, false, false);
			break;

		case "address":
			ret = new EditAttr(context.getResources().getString(R.string.edit_address), 4, 50, false,
					EditAttr.CHAR_TYPE_DEFAULT, false, true, false, true, false);
			break;

		// Same as company apart from is_delete, so this variant may be cleared.
		case "company1":
			ret = new EditAttr(context.getResources().getString(R.string.edit_company_name), 4, 20, false,
					EditAttr.CHAR_TYPE_LC, false, true, false, false, true);
			break;

		case "position1":
			ret = new EditAttr(context.getResources().getString(R.string.edit_position), 0, 25, false,
					EditAttr.CHAR_TYPE_LC, false, true, false, false, false);
			break;

		case "address1":
			ret = new EditAttr(context.getResources().getString(R.string.edit_address), 4, 50, false,
					EditAttr.CHAR_TYPE_DEFAULT, false, true, false, true, false);
			break;
		}

		return ret;
	}
}
