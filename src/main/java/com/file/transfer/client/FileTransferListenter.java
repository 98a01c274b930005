/*
 * Callbacks for received messages and per-request failures, plus access to a transfer log.
 */
package com.file.transfer.client;

public interface FileTransferListenter {

	public void messageReceived(Object message) throws Exception;
	
	public void exceptionCaught(Long requestId,Throwable cause);
	
	public FileTransferLog getFileTransferLog();
}
