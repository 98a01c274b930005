/*
 * Collects app-usage statistics and uploads them. Startup counts and foreground or background
 * minutes are kept by UserBehaviorRecordUtil, and recordAppInForeTime uploads a daily summary when
 * the calendar day has changed since the last record. Per-event records go through
 * UserBehaviorCountDao, are sent as "usage_detail" entries and are deleted once the upload
 * callback reports result code 0. A single shared instance is obtained through getInstance.
 */
package com.valnetec.yunpian.app.controller;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.dao.UserBehaviorCountDao;
import com.valnetec.yunpian.app.entity.UserBehaviorEntity;
import com.valnetec.yunpian.app.network.UserBehaviorRequest;
import com.valnetec.yunpian.app.util.DeviceUtil;
import com.valnetec.yunpian.app.util.UserBehaviorRecordUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserBehaviorCountManagerCtrl {

	private UserBehaviorCountDao behaviorCountDao = new UserBehaviorCountDao();

	/**
	 * Set from the last record of the most recent upload batch.
	 */
	long maxUploadTime;
	int maxUploadId;

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile UserBehaviorCountManagerCtrl instance;

	public static UserBehaviorCountManagerCtrl getInstance() {
		if (instance == null) {
			synchronized (UserBehaviorCountManagerCtrl.class) {
				if (instance == null) {
					instance = new UserBehaviorCountManagerCtrl();
				}
			}
		}
		return instance;
	}

	/**
	 * 记录app启动次数
	 */
	public void recordStarupCount() {
		UserBehaviorRecordUtil.addStartupCount();
	}

	/**
	 * 记录app在后台停留时间
	 */
	public void recordAppInBackTime(int minutes) {
		UserBehaviorRecordUtil.addAppInBackTime(minutes);
	}

	/**
	 * 记录app在前台停留时间
	 */
	public void recordAppInForeTime(int minutes) {

		long lastRecordTime = UserBehaviorRecordUtil.getRecordAppInForeTime();
		// A stored time of 0 means nothing has been recorded yet, so there is no earlier day to
		// upload.
		if (0 != lastRecordTime) {

			Date lastDate = new Date(lastRecordTime);
			Date nowDate = new Date();
			// The full calendar dates are compared. The upload runs before today's minutes are
			// added, so the totals sent belong to the earlier day.
			SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
			if (!dayFormat.format(lastDate).equals(dayFormat.format(nowDate))) {
				uploadStartupCount();
			}
		}
		UserBehaviorRecordUtil.addAppInForeTime(minutes);
	}

	private void uploadStartupCount() {
		int userId = YunPianApplication.getApplication().getUser_2().getUserId();
		String appVersion = YunPianApplication.getApplication()
				.getVersionMame();
		String phoneModel = DeviceUtil.getDeviceName();

		long lastStartuptime = UserBehaviorRecordUtil.getLastStartupTime();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// SimpleDateFormat uses the device's default time zone, so the day reported follows local
		// time.
		String lastTimeStr = sdf.format(new Date(lastStartuptime));
		int starupCount = UserBehaviorRecordUtil.getStartupCount();

		List<Map<String, Map>> params = new ArrayList<Map<String, Map>>();
		Map<String, Map> paramMap1 = new HashMap<String, Map>();
		Map param1 = new HashMap();
		// Entry type 1 sends the startup count for the day of the last startup.
		param1.put("type", 1);
		param1.put("data0", starupCount);
		param1.put("day", lastTimeStr);
		paramMap1.put("usage_brief", param1);

		params.add(paramMap1);

		long lastRecordAppInForeTime = UserBehaviorRecordUtil
				.getRecordAppInForeTime();
		int appInForeTime = UserBehaviorRecordUtil.getAppInForeTime();
		int appInBackTime = UserBehaviorRecordUtil.getAppInBackTime();

		Map<String, Map> paramMap2 = new HashMap<String, Map>();
		Map param2 = new HashMap();
		// Entry type 2 sends foreground minutes as data0 and background minutes as data1, dated by
		// the last foreground record.
		param2.put("type", 2);
		param2.put("data0", appInForeTime);
		param2.put("day", sdf.format(new Date(lastRecordAppInForeTime)));
		param2.put("data1", appInBackTime);
		paramMap2.put("usage_brief", param2);

		params.add(paramMap2);

		UserBehaviorRequest.startupCount(userId, appVersion, phoneModel, params);
	}

	public void recordUserBehavior(int currentUserId, int type) {
		UserBehaviorEntity entity = new UserBehaviorEntity();
		entity.setUserId(currentUserId);
		entity.setType(type);
		behaviorCountDao.addUserBehavior(entity);
	}

	public void uploadUserBehaviorRecords(int currenUserId) {
		List<UserBehaviorEntity> entities = behaviorCountDao
				.getNeedUploadedUserBehaviors(currenUserId);
		if (null != entities && !entities.isEmpty()) {

			List<Map<String, Map>> params = new ArrayList<Map<String, Map>>();
			for (int i = 0; i < entities.size(); i++) {
				UserBehaviorEntity entity = entities.get(i);

				Map<String, Map> paramMap = new HashMap<String, Map>();
				Map param = new HashMap();

				param.put("type", entity.getType());
				param.put("count", entity.getCount());
				String createTimeStr = entity.getCreateTime();
				// Keeps the text before the first space, so a time in the form "yyyy-MM-dd
				// HH:mm:ss" yields just its date part.
				String createDateStr = createTimeStr.split(" ")[0];
				param.put("day", createDateStr);
				paramMap.put("usage_detail", param);

				params.add(paramMap);

				// Only the last record of the batch sets maxUploadId and maxUploadTime; if its
				// time fails to parse, maxUploadTime keeps its previous value.
				if (i == entities.size() - 1) {
					maxUploadId = entity.get_id();

					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					try {
						Date createTime = sdf.parse(entity.getCreateTime());
						maxUploadTime = createTime.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}

			String appVersion = YunPianApplication.getApplication()
					.getVersionMame();
			String phoneModel = DeviceUtil.getDeviceName();
			MyUploadBehavior listener = new MyUploadBehavior();
			// The user id is stored on the listener so the deletion after a successful upload
			// targets the same user as the upload.
			listener.uploadUserId = currenUserId;
			UserBehaviorRequest.uploadUserBehavoirCount(currenUserId,
					appVersion, phoneModel, params, listener);
		}
	}

	/**
	 * Callback for uploadUserBehaviorRecords; one instance is created per upload.
	 */
	class MyUploadBehavior implements UserBehaviorRequest.OnUploadBehaviorListener {
		int uploadUserId;

		@Override
		public void onUploadFinish(int resultCode) {
			// Rows are deleted only when resultCode is 0, and for the id passed to the upload.
			if (0 == resultCode) {
				behaviorCountDao.deleteUploadedBehaviors(uploadUserId);
			}
		}
	}
}
