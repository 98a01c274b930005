package com.file.transfer.client.config;

import java.util.concurrent.TimeUnit;

/**
 * @desc 连接池配置
 */
public interface FileTransferConfig {

	/**
	 * 获取连接超时时间
	 * @return 连接超时时间
	 */
	long getConnectionTimeOut();
	
	/**
	 * 设置连接超时时间
	 * @param connectionTimeOut 连接超时时间
	 * @param unit 时间单位
	 */
	void setConnectionTimeOut(long connectionTimeOut,TimeUnit unit);
	
	/**
	 * 获取重连次数
	 * @return 重连次数
	 */
	int getReconnectionCount();
	
	/**
	 * 设置重连次数
	 * @param reconnectionCount 重连次数
	 */
	void setReconnectionCount(int reconnectionCount);
	
	/**
	 * 获取重连间隔时间
	 * @return 重连间隔时间
	 */
	long getReconnectionIntervalTime();
	
	/**
	 * 设置重连间隔时间
	 * @param time 间隔时间
	 * @param unit 时间单位
	 */
	void setReconnectionIntervalTime(long time,TimeUnit unit);
}
