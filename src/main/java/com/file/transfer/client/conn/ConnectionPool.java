/*
 * Keeps up to four MINA sessions to one server, split into an idle queue and a busy list, and
 * hands them out to callers sending files. getIoSession opens a new session through a retrying
 * ConnectionProxy only when no session is idle and fewer than four exist in total. It then takes
 * one from the idle queue and marks it busy. The pool builds its own FileTransferHandler with
 * itself as argument, and that handler calls close(session,false) to return a finished session and
 * close(session,true) to drop a broken or closed one.
 */
package com.file.transfer.client.conn;

import com.file.transfer.client.FileTransferListenter;
import com.file.transfer.client.handle.FileTransferHandler;

import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IoSession;

/**
 * @filename:ConnectionPool.java
 * @function:连接池
 */
public class ConnectionPool{

	private BlockingQueue<IoSession> queues = null;
	
	/**
	 * Holds sessions handed out and not yet returned; its size, added to the idle queue's, counts
	 * toward the limit of four.
	 */
	private ConcurrentLinkedQueue<IoSession> busys = null;
	
	private final int maxConnection = 4;
	
	private IoHandler fileTransferHandler;
	
	private Connection connection;
	
	public ConnectionPool(String host,int port,FileTransferListenter listenter){
		queues = new ArrayBlockingQueue<IoSession>(maxConnection);
		busys = new ConcurrentLinkedQueue<IoSession>();
		fileTransferHandler = new FileTransferHandler(listenter,this);
		connection = new ConnectionProxy(host,port,fileTransferHandler);
	}
	public IoHandler getIoHandler(){
		return fileTransferHandler;
	}
	/**
	 * @title:isExistConnection 
	 * @return:boolean
	 * @Function:判断当前队列中是否存在连接
	 */
	public boolean isExistConnection(){
		return !queues.isEmpty() || !busys.isEmpty(); 
	}
	/**
	 * @throws Exception 
	 * @throws InterruptedException 
	 * @title:getIoSession 
	 * @return:IoSession
	 * @Function:获取一个连接
	 */
	public IoSession getIoSession() throws Exception{
		if(queues.isEmpty() && isAddConnection()){
			// The new session goes into the shared idle queue and is then taken by the poll below,
			// which may hand it to another waiting caller first.
			queues.put(connection.openConnection());
		}
		try {
			// Waits up to 60 seconds for an idle session; on timeout null is returned and the
			// caller parks the request in the error queue.
			IoSession session = queues.poll(60,TimeUnit.SECONDS);
			if(session != null){
				busys.add(session);
			}
			return session;
		} catch (InterruptedException e) {
			throw new InterruptedException( "获取文件传输连接超时");
		}
	}
	/**
	 * @title:isAddConnection 
	 * @return:boolean
	 * @Function:判断是否可以新加一个连接
	 */
	private boolean isAddConnection(){
		// For example, one idle and three busy sessions give 4, so no session is opened and the
		// caller waits for one to be returned.
		if(queues.size() + busys.size() < maxConnection){
			return true;
		}
		return false;
	}
	/**
	 * @throws Exception  
	 * @title:close 
	 * @param:@param session
	 * @return:void
	 * @Function:归还一个连接到空闲队列
	 */
	private void close(IoSession session) throws Exception{
		busys.remove(session);
		queues.put(session);
	}
	/**
	 * @title:closeAll 
	 * @return:void
	 * @Function:关闭所有
	 */
	public void closeAll(){
		Iterator<IoSession> it = queues.iterator();
		while(it.hasNext()){
			IoSession session = it.next();
			session.close(true);
			it.remove();
		}
		it = busys.iterator();
		while(it.hasNext()){
			IoSession session = it.next();
			session.close(true);
			it.remove();
		}
	}
	/**
	 * @throws Exception 
	 * @title:close 
	 * @param:@param session
	 * @param:@param isClose
	 * @return:void
	 * @Function:关闭会话
	 */
	public void close(IoSession session,boolean isClose) throws Exception{
		if(isClose){
			if(session != null && session.isConnected()){
				session.close(true);
			}
			// Removing from both collections is harmless when the session is in neither, as when
			// exceptionCaught has dropped it and sessionClosed then runs for it.
			queues.remove(session);
			busys.remove(session);
		}else{
			this.close(session);
		}
	}
}
