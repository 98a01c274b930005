/*
 * Wraps a ConnectionImpl and retries its openConnection, using a DefaultFileTransferConfig unless
 * another config is set; a config that is set is passed to the wrapped connection too.
 */
package com.file.transfer.client.conn;

import com.file.transfer.client.config.DefaultFileTransferConfig;
import com.file.transfer.client.config.FileTransferConfig;

import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IoSession;

/**
 * @filename:ConnectionProxy.java
 * @function:连接的代理类,实现代理连接
 */
public class ConnectionProxy implements Connection{

	private FileTransferConfig config = new DefaultFileTransferConfig();
	
	private Connection connection;
	
	public ConnectionProxy(String host,int port,IoHandler handler){
		connection = new ConnectionImpl(host,port,handler,config);
	}
	
	/* (non-Javadoc)
	 * @see com.file.transfer.client.conn.Connection#openConnection()
	 */
	@Override
	public IoSession openConnection() throws Exception {
		// With a count of 3 and an interval of 1000 ms, up to three connects are tried, with a
		// sleep after each failure (the last one included) before the exception. A count of zero
		// or less throws at once.
		for(int i = 1; i <= config.getReconnectionCount(); i++){
			IoSession session = connection.openConnection();
			if(session != null && session.isConnected()){
				return session;
			}
			Thread.sleep(config.getReconnectionIntervalTime());
		}
		throw new Exception("获取文件连接失败");
	}

	/* (non-Javadoc)
	 * @see com.file.transfer.client.conn.Connection#setFileTransferConfig(com.file.transfer.client.config.FileTransferConfig)
	 */
	@Override
	public void setFileTransferConfig(FileTransferConfig config) {
		this.config = config;
		connection.setFileTransferConfig(config);
	}

}
