/*
 * Mutable FileTransferConfig that stores every time in milliseconds; setters take a value with its
 * unit and convert it, and getters return the stored values.
 */
package com.file.transfer.client.config;

import java.util.concurrent.TimeUnit;

public class DefaultFileTransferConfig implements FileTransferConfig {

	/**
	 * 连接超时时间(单位：毫秒), 默认10秒.
	 */
	private long connectionTimeOut = TimeUnit.SECONDS.toMillis(10);
	
	/**
	 * 重连次数, 默认4次.
	 */
	private int reconnectionCount = 4;
	
	/**
	 * 重连间隔(单位：毫秒), 默认10秒 
	 */
	private long reconnectionIntervalTime = TimeUnit.SECONDS.toMillis(10); 
	
	public void setConnectionTimeOut(long connectionTimeOut,TimeUnit unit) {
		// Converted with TimeUnit.toMillis, e.g. 3 SECONDS is stored as 3000; values too large
		// saturate at Long.MAX_VALUE.
		this.connectionTimeOut = unit.toMillis(connectionTimeOut);
	}

	public long getConnectionTimeOut() {
		return connectionTimeOut;
	}

	public void setReconnectionCount(int reconnectionCount) {
		// Not checked, so zero or negative counts are stored as given.
		this.reconnectionCount = reconnectionCount;
	}

	public int getReconnectionCount() {
		return reconnectionCount;
	}

	public void setReconnectionIntervalTime(long reconnectionIntervalTime,TimeUnit unit) {
		this.reconnectionIntervalTime = unit.toMillis(reconnectionIntervalTime);
	}

	public long getReconnectionIntervalTime() {
		return reconnectionIntervalTime;
	}

}
