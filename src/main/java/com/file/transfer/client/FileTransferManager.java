/*
 * Sets up a connection pool and one background thread that drains a FileTransferQueue;
 * startTransfer only enqueues, so sending happens on that thread.
 */
package com.file.transfer.client;

import com.file.transfer.client.conn.ConnectionPool;
import com.file.transfer.client.potocol.IFileTransferPotocol;

public class FileTransferManager {

	private FileTransferQueue fileTransferQueue;
	
	public FileTransferManager(String host, int port,FileTransferListenter listenter)
	{
		ConnectionPool connectionPool =  new ConnectionPool(host, port,listenter);
		fileTransferQueue = new FileTransferQueue(connectionPool);
		Thread thread = new Thread(fileTransferQueue);
		thread.start();
	}
	
	public void startTransfer(IFileTransferPotocol request) throws Exception
	{
		// Blocks while the bounded queue is full.
		fileTransferQueue.put(request);
	}
}
