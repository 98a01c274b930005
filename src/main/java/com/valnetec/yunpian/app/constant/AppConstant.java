/*
 * Holds app-wide constants that are fixed when the class is first loaded: the account-sync type
 * strings and storage directory paths built from the external storage root. Each directory string
 * ends with a slash so that a file name can be appended directly.
 */
package com.valnetec.yunpian.app.constant;

import android.os.Environment;

import com.valnetec.yunpian.app.util.SDCardUtil;

/**
 * 常量
 * 
 */
public class AppConstant {
	/**
	 * 黄金分割比（近似值）
	 */
	public static final float GOLDEN_RATIO = 0.616F;
	
	public static final String XMPP_REGISTER_PASSWD = "<xmpp-register-password>";
	/**
	 * 账户同步使用的账户类型
	 */
	public static final String ACCOUNT_TYPE = "com.valnetec.yunpian.accountsync";
	public static final String AUTHTOKEN_TYPE = ACCOUNT_TYPE;
	public static final String SD_ROOT_PATH = SDCardUtil.getSDCardRootPath();
	/**
	 * Read from Environment at class load, so the path does not change if storage is mounted
	 * later.
	 */
	public static final String APP_ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yuncard/";
	public static final String CARD_IMG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yuncard/card/";
	public static final String CARD_COM_ICON_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yuncard/card/comicon/";
	public static final String CARD_IMG_CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yuncard/images/";

	/**
	 * Stays null when the SD root is null; otherwise it appends the log subfolder to that root.
	 */
	public static final String ERROR_LOG_PATH = SD_ROOT_PATH == null ? null : SD_ROOT_PATH + "/yunyun/log/";

}
