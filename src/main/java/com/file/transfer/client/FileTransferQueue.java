/*
 * Buffers transfer requests in a bounded queue and sends them from one endless loop in run(). Each
 * taken request is written to a pooled session tagged with its request id. Without a connected
 * session, the request is recorded in FileTransferErrorQueue instead. Failures while sending go to
 * the pool's handler and never end the loop.
 */
package com.file.transfer.client;

import com.file.transfer.FileTransferErrorQueue;
import com.file.transfer.client.conn.ConnectionPool;
import com.file.transfer.client.potocol.IFileTransferPotocol;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.mina.core.session.IoSession;

public class FileTransferQueue implements Runnable{

	private BlockingQueue<IFileTransferPotocol> queues; 
	
	private ConnectionPool connectionPool;
	
	public FileTransferQueue(ConnectionPool connectionPool)
	{
		// Capacity 50: put blocks once 50 requests are waiting.
		queues= new ArrayBlockingQueue<IFileTransferPotocol>(50); 
		this.connectionPool = connectionPool;
	}
	
	public void put(IFileTransferPotocol request) throws InterruptedException
	{
		try {
			// Interruption is passed on to the caller; other failures are printed.
			queues.put(request);
		} catch (InterruptedException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void run() {
		while(true)
		{
			try {
				try {
					IFileTransferPotocol request = queues.take();
					IoSession session = connectionPool.getIoSession();
					if (session != null && session.isConnected()) {
						session.setAttribute(FileTransferConstant.REQUEST_ID, request.getRequestId());
						session.write(request);
					} else {
						// A null or disconnected session is closed before the request is parked in
						// the error map.
						connectionPool.close(session, true);
						FileTransferErrorQueue.addErrorFileTransfer(request);
					}
				} catch (Exception e) {
					connectionPool.getIoHandler().exceptionCaught(null, e);
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
