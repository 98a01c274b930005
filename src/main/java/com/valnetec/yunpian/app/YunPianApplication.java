package com.valnetec.yunpian.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tendcloud.tenddata.TCAgent;
import com.valnetec.yunpian.app.account.Account;
import com.valnetec.yunpian.app.controller.UserBehaviorCountManager;
import com.valnetec.yunpian.app.tim.ImManager;
import com.valnetec.yunpian.app.version_manage.Version;

import cn.jpush.android.api.JPushInterface;

/**
 * The application: holds the session (Account) and does the start-up work of the libraries.
 */
public class YunPianApplication extends Application {

	private static YunPianApplication sApplication;

	private Account mAccount;

	public static YunPianApplication getApplication() {
		return sApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sApplication = this;
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true).build())
				.build());
		JPushInterface.init(this);
		TCAgent.init(this);
		ImManager.init(this);
		UserBehaviorCountManager.getInstance().recordStarupCount();
	}

	/** The one session object; login, logout and the token checks all write through it. */
	public synchronized Account getAccount() {
		if (mAccount == null) {
			mAccount = new Account(this);
		}
		return mAccount;
	}

	/**
	 * The session as User sees it. User reads the shared preferences when made, and Account writes
	 * them, so each call makes a fresh one: it always matches what was last stored.
	 */
	public User getUser_2() {
		return new User(this);
	}

	public String getVersionMame() {
		return Version.getAppVersion().getVersionName(this);
	}

	public int getVersionCode() {
		return Version.getAppVersion().getVersionCode(this);
	}
}
