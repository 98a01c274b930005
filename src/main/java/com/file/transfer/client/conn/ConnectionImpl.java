/*
 * Builds one MINA NIO socket connector per instance and uses it to open TCP sessions to a fixed
 * host and port. The constructor stores the address, handler and config and then configures the
 * connector, so the config must be non-null at construction. openConnection then connects and
 * waits a bounded time for the session. Every session it opens shares the same handler and the
 * same "codec" filter, so messages reaching the handler are what that filter has decoded.
 */
package com.file.transfer.client.conn;

import com.file.transfer.client.codec.FileTransferClientDecoder;
import com.file.transfer.client.codec.FileTransferClientEncoder;
import com.file.transfer.client.codec.InfoCodecFactory;
import com.file.transfer.client.config.FileTransferConfig;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * @filename:ConnectionImpl.java
 * @function:具体实现类
 */
public class ConnectionImpl implements Connection {

	private NioSocketConnector connector;
	
	private String host;
	
	private int port;
	
	private IoHandler handler;
	
	private FileTransferConfig config;
	
	public ConnectionImpl(String host,int port,IoHandler handler,FileTransferConfig config){
		this.host = host;
		this.port = port;
		this.handler = handler;
		this.config = config;
		this.buildNioSocketConnector();
	}
	
	/**
	 * @title:buildNioSocketConnector
	 * @return:void
	 * @Function:生产连接对象
	 */
	public void buildNioSocketConnector(){
		connector = new NioSocketConnector();
		// The connect timeout is copied into the connector once, here. A config set later through
		// setFileTransferConfig changes only the wait in openConnection, not this value.
		connector.setConnectTimeoutMillis(config.getConnectionTimeOut());
		connector.getSessionConfig().setTcpNoDelay(false);
		connector.getSessionConfig().setOobInline(false);
		// Idle time is in seconds: after 120 seconds with no write, the handler's sessionIdle
		// closes the session.
		connector.getSessionConfig().setWriterIdleTime(120);
		connector.getSessionConfig().setKeepAlive(false); //关闭TCP keepalive
		connector.setHandler(handler);
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(
				new InfoCodecFactory(new FileTransferClientDecoder("utf-8"), new FileTransferClientEncoder("utf-8"))));
	}
	/* (non-Javadoc)
	 * @see com.file.transfer.client.conn.Connection#openConnection()
	 */
	@Override
	public IoSession openConnection() throws  Exception {
		InetSocketAddress address = new InetSocketAddress(host, port);
		ConnectFuture future = connector.connect(address);
		// Waits at most twice the configured timeout in milliseconds, e.g. 5000 gives 10 seconds.
		future.awaitUninterruptibly(config.getConnectionTimeOut()*2L, TimeUnit.MILLISECONDS);
		// This is null when the connect has not completed within the wait, and ConnectionProxy
		// counts that as a failed attempt.
		return future.getSession();
	}

	/* (non-Javadoc)
	 * @see com.file.transfer.client.conn.Connection#setFileTransferConfig(com.file.transfer.client.config.FileTransferConfig)
	 */
	@Override
	public void setFileTransferConfig(FileTransferConfig config) {
		this.config = config;
	}
}
