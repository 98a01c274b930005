/*
 * Collects app usage statistics and sends them to a server through UserBehaviorRequest. Startup
 * count and foreground and background durations are kept by UserBehaviorRecordUtil. When
 * recordAppInForeTime runs on a new calendar day, it first uploads those counters as two
 * usage_brief entries and then adds the new time. Per-user behavior events are stored through
 * UserBehaviorCountDao and uploaded as usage_detail entries; when the server replies with code 0,
 * the stored rows are deleted. reportOperEvent parks the user and type in the fields tempUserId
 * and tempType, and MyReportOperType reads them when the reply arrives.
 */
package com.valnetec.yunpian.app.controller;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.dao.UserBehaviorCountDao;
import com.valnetec.yunpian.app.entity.UserBehaviorEntity;
import com.valnetec.yunpian.app.network2.UserBehaviorRequest;
import com.valnetec.yunpian.app.util.AppUtil;
import com.valnetec.yunpian.app.util.DeviceUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.UserBehaviorRecordUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserBehaviorCountManager {
	private static UserBehaviorCountManager instance;
	private UserBehaviorCountDao behaviorCountDao = new UserBehaviorCountDao();
	/**
	 * Set from the last entity of each upload batch in uploadUserBehaviorRecords: its _id and its
	 * create time parsed to milliseconds.
	 */
	int maxUploadId;
	long maxUploadTime;

	/**
	 * Lazily creates the single shared instance under the class lock and returns it on every call.
	 */
	public static UserBehaviorCountManager getInstance(){
		if(instance==null){
			synchronized (UserBehaviorCountManager.class) {
				instance = new UserBehaviorCountManager();
			}
		}
		return instance;
	}
	//记录启动次数
	public void recordStarupCount(){
		UserBehaviorRecordUtil.addStartupCount();
	}
	//记录后台滞留时间
	public void recordAppInBackTime(int time){
		UserBehaviorRecordUtil.addAppInBackTime(time);
	}
	//记录前台滞留时间，并作相应的上传
	public void recordAppInForeTime(int time){
		// The stored value is the timestamp of the last foreground record, or 0 when none exists,
		// in which case no upload is tried.
		long lastTimeRecord = UserBehaviorRecordUtil.getRecordAppInForeTime();
		if(lastTimeRecord != 0){
			Date lastDate = new Date(lastTimeRecord);
			Date nowDate = new Date();
			// Day of month, month and year are compared, so a record at 23:50 followed by a call
			// at 00:10 counts as a new day. The upload reads the counters before this call adds
			// the new time to them.
			if ( lastDate.getDate() != nowDate.getDate() || lastDate.getMonth() != nowDate.getMonth() || lastDate.getYear() != nowDate.getYear()){//新的一天
				uploadStartupCount();
			}
		}
		UserBehaviorRecordUtil.addAppInForeTime(time);
	}
	//上传启动次数及前后台滞留时间
	private void uploadStartupCount() {
		// The user id comes from the current account rather than from a parameter.
		int userId = YunPianApplication.getApplication().getAccount().getUserId();
		String version = YunPianApplication.getApplication().getVersionMame();
		String device = DeviceUtil.getDeviceName();
		// The request body is a list of two maps, each keyed "usage_brief": type 1 carries the
		// startup count, and type 2 carries foreground time in data0 and background time in data1.
		List<Map<String, Map>> params = new ArrayList<Map<String,Map>>();
		long lastStartupTimeLong = UserBehaviorRecordUtil.getLastStartupTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The startup entry is dated by the last startup timestamp, formatted as day only.
		String lastStartupTime = sdf.format(new Date(lastStartupTimeLong));
		int startupTimes = UserBehaviorRecordUtil.getStartupCount();
		Map<String, Map> param = new HashMap<String, Map>();
		Map<String, Object> value = new HashMap<String, Object>();
		value.put("type", 1);
		value.put("data0", startupTimes);
		value.put("day", lastStartupTime);
		param.put("usage_brief", value);
		params.add(param);
		
		long appInForeLong = UserBehaviorRecordUtil.getRecordAppInForeTime();
		int appInforeTime = UserBehaviorRecordUtil.getAppInForeTime();
		int appInBackTime = UserBehaviorRecordUtil.getAppInBackTime();
		Map<String, Map> paramForeBack = new HashMap<String, Map>();
		Map<String, Object> valueForeBack = new HashMap<String, Object>();
		valueForeBack.put("type", 2);
		valueForeBack.put("data0", appInforeTime);
		// The foreground/background entry is dated by the last foreground record, which is the
		// previous day when called from recordAppInForeTime.
		valueForeBack.put("day", sdf.format(new Date(appInForeLong)));
		valueForeBack.put("data1", appInBackTime);
		paramForeBack.put("usage_brief", valueForeBack);
		params.add(paramForeBack);
		
		UserBehaviorRequest.startupCount(userId, version, device, params);
	}
	
	//记录用户行为
	public void recordUserBehavior(int userId,int type){
		UserBehaviorEntity entity = new UserBehaviorEntity();
		entity.setUserId(userId);
		entity.setType(type);
		behaviorCountDao.addUserBehavior(entity);
	}
	
	//上传使用统计记录
	public void uploadUserBehaviorRecords(int userId) {
		// With no stored rows the method returns before building a request, so no listener is
		// created and nothing is deleted.
		List<UserBehaviorEntity> entities = behaviorCountDao.getNeedUploadedUserBehaviors(userId);
		if(entities == null || entities.isEmpty())return;
		List<Map<String, Map>> params = new ArrayList<Map<String,Map>>();
			for(int i=0; i < entities.size();i++){
				Map<String, Map> param = new HashMap<String, Map>();
				UserBehaviorEntity entity = entities.get(i);
				Map<String, Object> value = new HashMap<String, Object>();
				value.put("type", entity.getType());
				value.put("count", entity.getCount());
				// Only the text before the first space of the create time is sent, so a value of
				// the form "day time" yields just the day.
				value.put("day", entity.getCreateTime().split(" ")[0]);
				param.put("usage_detail", value);
				params.add(param);
				// The last entity in the list sets maxUploadId and maxUploadTime. The "yyyy-MM-dd"
				// parser reads the leading day and ignores the rest; on a parse failure
				// maxUploadTime keeps its earlier value.
				if (i==entities.size()-1) {
					maxUploadId = entity.get_id();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					try {
						maxUploadTime = sdf.parse(entity.getCreateTime()).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
			String version = YunPianApplication.getApplication().getVersionMame();
			String device = DeviceUtil.getDeviceName();
			UserBehaviorRequest.uploadUserBehavoirCount(userId, version, device, params,new MyUploadBehavior());
	}
	
	/**
	 * Upload callback: only reply code 0 deletes rows.
	 */
	class MyUploadBehavior implements UserBehaviorRequest.OnUploadBehaviorListener{
		@Override
		public void onUploadFinish(int code) {
			if (code == 0) {
				// The deletion uses the account's user id at reply time, not the userId that was
				// passed to uploadUserBehaviorRecords.
				int userId = YunPianApplication.getApplication().getAccount().getUserId();
				behaviorCountDao.deleteUploadedBehaviors(userId);
			}
		}
	}
	
	/**
	 * <p>
	 * 上报操作事件。类型8每次调用都上报，类型14、15每天只上报一次，其他类型不上报。
	 * </p>
	 * 
	 * @param userId
	 *            用户id，必须大于0
	 * @param type
	 *            操作事件类型
	 */
	public void reportOperEvent(int userId, int type) {
		if (userId <= 0) {
			throw new IllegalArgumentException("userId is not right, userId is:" + userId);
		}

		// Any type other than 8 and the two AppUtil constants matches no case and is silently
		// ignored.
		switch (type) {
		case 8:// 每次调用上报一次
			// Type 8 sets only tempType; tempUserId keeps its earlier value, which the callback
			// does not use for type 8.
			tempType = type;
			UserBehaviorRequest.reportOperEvent(type, new MyReportOperType());
			break;
		case AppUtil.OPER_TYPE_FIRST_LOGIN_SAME_DAY:// 每天只上报一次
		case AppUtil.OPER_TYPE_FIRST_SHARE_SAME_DAY:
			// Holds the time of the last successful report for this user and type, saved by
			// MyReportOperType.
			long timeValue = AppUtil.getValueByUIdAndType(userId, type);
			if (timeValue == 0) {// 表示从没有上报过
				tempUserId = userId;
				tempType = type;
				UserBehaviorRequest.reportOperEvent(type, new MyReportOperType());
			}else {
				Date recordDate = new Date(timeValue);
				int recordDay = recordDate.getDate();
				Date nowDate = new Date();
				long nowDay = nowDate.getDate();
				// A report is skipped only when day, month and year all match the saved time; a
				// saved time from yesterday or earlier lets it through.
				if (nowDay == recordDay && nowDate.getMonth() == recordDate.getMonth() && nowDate.getYear() == recordDate.getYear()) {
					LogUtil.i("当前记录已经上报，无需再次上报");
				}else {
					tempUserId = userId;
					tempType = type;
					UserBehaviorRequest.reportOperEvent(type, new MyReportOperType());
				}
			}
			break;
		}
	}
	
	/**
	 * On reply code 0 it saves the current time for types other than 8, which suppresses further
	 * reports of that type for the rest of the day. It reads tempUserId and tempType at reply
	 * time, so a report started before the reply arrives changes which pair gets saved.
	 */
	class MyReportOperType implements UserBehaviorRequest.OnReportOperTypeListener{
		@Override
		public void onReportOperTypeFinish(int code) {
			if (code == 0) {
				if (tempType !=8) {
					long nowTime = System.currentTimeMillis();
					AppUtil.saveValueByUIdAndType(tempUserId, tempType, nowTime);
				}
			}
		}
	}
	
	private int tempUserId;
	private int tempType;
}
