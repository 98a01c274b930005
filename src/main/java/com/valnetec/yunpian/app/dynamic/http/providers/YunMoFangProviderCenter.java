/*
 * Keeps the per-device state the dynamic module's requests need: a user ID, a public key and a
 * 3DES key. Each is held in a field and backed by shared preferences, and device information for
 * requests is built here too. The getters load lazily from preferences, and the save and delete
 * methods update the field and preferences together. The 3DES key is generated and stored on first
 * use if none is saved.
 */
package com.valnetec.yunpian.app.dynamic.http.providers;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valnetec.yunpian.app.DeviceId;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.dynamic.http.bean.DeviceInfo;
import com.valnetec.yunpian.app.dynamic.http.utils.Des3Util;
import com.valnetec.yunpian.app.dynamic.http.utils.DeviceUtil;
import com.valnetec.yunpian.app.dynamic.http.utils.NetworkUtil;
import com.valnetec.yunpian.app.dynamic.http.utils.SharedPrefenceUtil;
import com.valnetec.yunpian.app.dynamic.http.web.ErrorEnum;
import com.valnetec.yunpian.app.dynamic.http.web.OnReceiveListener;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * 对外统一接口
 * 
 */
public class YunMoFangProviderCenter extends BaseProvider {

	/**
	 * 0 means not yet known, so getUid reloads it from preferences, and saveUid never stores 0.
	 */
	private int mUid;// 用户ID
	private String mPublicKey;// 公钥
	private String m3DesKey;// 私钥，请求参数的个别部分，需要先经过3Des加密

	/**
	 * Caches the device values that don't change between calls. It is filled on the first
	 * getDeviceInfo call and copied into each returned object.
	 */
	private DeviceInfo mDeviceInfo;

	YunMoFangProviderCenter() {

	}

	/**
	 * @param context
	 * @param appId
	 *            应用ID
	 * @param appSecrete
	 *            应用秘钥
	 * @param dianjinChannel
	 *            点金渠道号
	 */
	public void init(final Context context, final int appId,
			final String appSecrete, final int dianjinChannel) {
		// 请求一次新会话ID，并初始化
		ProviderFactory.getYunMoFangSessionProvider().getSessionAsync(context,
				new OnReceiveListener<String>() {

					@Override
					public void onSucceed(String session) {

					}

					@Override
					public void onError(ErrorEnum errorEnum) {

					}
				});
	}

	/***
	 * 设备信息：设备标识号、MAC地址、平台、设备型号、系统版本、国家、语言、网络类型，
	 * 以及每次调用重新生成的时间戳、随机数和签名
	 * 
	 * @param context
	 * @return
	 */
	public DeviceInfo getDeviceInfo(final Context context) {
		if (mDeviceInfo == null) {
			// 首次调用时缓存不变的设备信息
			mDeviceInfo = new DeviceInfo();
			mDeviceInfo.imei = DeviceUtil.getIMEI(context);
			mDeviceInfo.mac = DeviceUtil.getLocalMacAddress(context);
			mDeviceInfo.platform = 3;// 0：Android;1：ios;2;RT;3 android pad
			mDeviceInfo.model = android.os.Build.MODEL;
			mDeviceInfo.version = android.os.Build.VERSION.RELEASE;
			mDeviceInfo.country = Locale.getDefault().getCountry();
			mDeviceInfo.language = Locale.getDefault().getLanguage();
			mDeviceInfo.network = String.valueOf(NetworkUtil
					.getNetworkType(context));
		}
		// A fresh object per call, so each caller gets its own timestamp, random value and
		// signature. The network type is read again instead of copied from the cache.
		DeviceInfo info = new DeviceInfo();
		info.imei = mDeviceInfo.imei;
		info.mac = mDeviceInfo.mac;
		info.platform = mDeviceInfo.platform;
		info.model = mDeviceInfo.model;
		info.version = mDeviceInfo.version;
		info.country = mDeviceInfo.country;
		info.language = mDeviceInfo.language;
		info.network = String.valueOf(NetworkUtil.getNetworkType(context));

		info.device_id = DeviceId.id(YunPianApplication.getApplication());
		info.app_version = YunPianApplication.getApplication().getVersionMame();
		info.timestamp = "" + new Date().getTime();
		final SecureRandom rand = new SecureRandom();
		// Zero-padded six digits from 0 to 999999; for example, 42 gives "000042".
		info.random = String.format("%06d", rand.nextInt(1000000));
		info.signature = "";
		info.eid = "";
		String token = YunPianApplication.getApplication().getAccount().getToken();
		// Signature and eid stay empty for a logged-out user. When logged in, the signature is the
		// 32-character MD5 of random, token and timestamp joined in that order.
		if (YunPianApplication.getApplication().getAccount().isLoggedIn()) {
			info.signature = CommonUtil.md5(info.random
					+ token
					+ info.timestamp,32);
			info.eid = YunPianApplication.getApplication().getAccount().getExternalUserId();
		}
		return info;
	}

	/**
	 * 废弃3DES密钥
	 * 
	 * @param context
	 */
	public void deprecateDeskey(final Context context) {
		// Clearing both the field and the stored value makes the next get3DesKey call read an
		// empty value and generate a new key.
		m3DesKey = null;
		SharedPrefenceUtil.writeConfig(context, "dianjin_3Deskey", "");
	}

	/**
	 * 保存公钥
	 * 
	 * @param context
	 * @param publickey
	 */
	public void saveKeyAndToken(final Context context, final String publickey) {
		// An empty key is ignored, and the previous one stays in place.
		if (!TextUtils.isEmpty(publickey)) {
			mPublicKey = publickey;
			SharedPrefenceUtil.writeConfig(context, "dianjin_publickey",
					publickey);
		}
	}

	/**
	 * 删除公钥
	 * 
	 * @param context
	 */
	public void deleteKeyAndToken(final Context context) {
		mPublicKey = null;
		// Writes an empty value instead of removing the entry; getPublickKey treats an empty field
		// as unset and reads preferences again.
		SharedPrefenceUtil.writeConfig(context, "dianjin_publickey", "");
	}

	public void saveUid(final Context context, final int uid) {
		if (uid != 0) {
			mUid = uid;
			SharedPrefenceUtil.write(context, "dianjin_uid", uid);
		}
	}

	public int getUid(final Context context) {
		if (mUid == 0) {
			mUid = SharedPrefenceUtil.read(context, "dianjin_uid", 0);
		}
		return mUid;
	}

	public String getPublickKey(final Context context) {
		if (TextUtils.isEmpty(mPublicKey)) {
			// Reads the stored key, with a built-in key string as the default.
			mPublicKey = SharedPrefenceUtil.readConfig(context,
					"dianjin_publickey",
					"B38B9F5D42DEF0BDEF067D3009B1E92475E130399C9DC7CC31F0361D6581D0245CB3AE5664D9337D9370C5CC842D9362F4F51A259DDF928080457A40E682A2BB");
		}
		return mPublicKey;
	}

	public String get3DesKey(final Context context) throws LibraryException {
		// Only null triggers a load. After deprecateDeskey the field is null, so preferences are
		// read and, when the value is empty, a new key is made.
		if (null == m3DesKey) {
			m3DesKey = SharedPrefenceUtil.readConfig(context,
					"dianjin_3Deskey", null);
			if (TextUtils.isEmpty(m3DesKey)) {
				// Any failure while generating or storing the key, including errors, is reported
				// only as a LibraryException without its cause.
				try {
					final String key = Des3Util.generateKey();
					SharedPrefenceUtil.writeConfig(context,
							"dianjin_3Deskey", key);
					m3DesKey = key;
				} catch (final Throwable e) {
					throw new LibraryException();
				}
			}
		}
		return m3DesKey;
	}
}
