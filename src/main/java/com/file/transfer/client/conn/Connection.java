package com.file.transfer.client.conn;

import com.file.transfer.client.config.FileTransferConfig;

import org.apache.mina.core.session.IoSession;

/**
 * @filename:Connection.java
 * @function:连接接口
 */
public interface Connection {

	/**
	 * @throws Exception  
	 * @return:IoSession
	 * @Function:打开一个连接
	 */
	public IoSession openConnection() throws Exception;
	
	/**
	 * @title:setFileTransferConfig
	 * @param:@param config
	 * @return:void
	 * @Function:设置配置文件
	 */
	public void setFileTransferConfig(FileTransferConfig config);
}
