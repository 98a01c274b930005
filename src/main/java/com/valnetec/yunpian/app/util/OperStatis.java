/*
 * Reports one user operation to the statistics endpoint, sending the type and optional content
 * given at construction plus the current time stamp. addOperStatis does nothing when
 * CommonUtil.isOnline is false. Otherwise it starts a background thread that makes a blocking
 * Retrofit call, and the caller gets no result back.
 */
package com.valnetec.yunpian.app.util;

import android.util.Log;

import com.valnetec.yunpian.app.account.AccountManager;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.RequestBuilder;
import com.valnetec.yunpian.app.network2.RequestInterface;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Call;

public class OperStatis {
	public static String RADAR = "radar";
	public static String QRSCAN = "qr_scan";
	public static String EXCHANGE = "exchange";
	public static String OCR_SCAN = "ocr_scan";
	public static String INVITE_SMS = "invite_sms";
	public static String INVITE_WX = "invite_wx";
	public static String CHAT = "chat";
	public static String CARDBOX = "cardbox";
	public static String MYSELF = "myself";
	public static String DISCOVERY = "discovery";
	public static String MESSAGE = "message";
	public static String INFORMATION = "information";
	public static String CARDHOLDER_FRAGMENT = "cardholder_fragment";
	public static String YY_CUBE_FRAGMENT = "yy_cube_fragment";
	public static String INFO_CATEGORY = "info_category";

	private String TAG = OperStatis.class.getName();
	private String mType;
	private String mContent;

	/**
	 * With this constructor mContent stays null and is sent as the "content" value.
	 */
	public OperStatis(String type) {
		mType = type;
	}

	public OperStatis(String type, String content) {
		mType = type;
		mContent = content;
	}

	public void addOperStatis() {
		if (CommonUtil.isOnline()) {
			Log.d(TAG, "addOperStatis: "+mType);

			// Each call starts its own thread running the same Runnable, so repeated calls send
			// repeated reports, each with its own create_time.
			Thread sendStatistic = new Thread(mSendStatistic);
			sendStatistic.start();
		}
	}

	private Runnable mSendStatistic = new Runnable() {
		@Override
		public void run() {
			RequestInterface.StatisticInterface statisticInterface = RequestBuilder.getInstance()
					.build(RequestInterface.StatisticInterface.class);
			ResponseBean.BaseResult result = null;
			try {
				String createTime = CommonUtil.getCurrentTimeStamp();
				Log.d(TAG, "mSendStatistic: createTime " + createTime);
				HashMap<String, Object> paraMap = new HashMap<String, Object>();
				paraMap.put("content", mContent);
				paraMap.put("type", mType);
				paraMap.put("create_time", createTime);
				Call<ResponseBean.BaseResult> call = statisticInterface.send_statistic(RequestBuilder
						.getInstance().buildBody(paraMap));
				// execute blocks this worker thread. On IOException, result stays null and is
				// still passed to AccountManager.checkToken.
				result = call.execute().body();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!AccountManager.checkToken(result)) {
				Log.d(TAG, "mSendStatistic: baseResultProc failed");
				return;
			}
			// A non-zero result_code is only logged, and nothing is retried.
			if (result.result_code != 0) {
				Log.e(TAG, "mSendStatistic: result_code = " + result.result_code);
				return;
			}
		}
	};
}
