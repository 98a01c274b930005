/*
 * Pairs a request id with its protocol request; both are set only in the constructor and read
 * through getters.
 */
package com.file.transfer.client;

import com.file.transfer.client.potocol.IFileTransferPotocol;

public class FileTransfer {

	private IFileTransferPotocol request;
	
	private Long requestId;
	
	public FileTransfer(Long requestId, IFileTransferPotocol request) {
		super();
		this.request = request;
		this.requestId = requestId;
	}

	public Long getRequestId() {
		return requestId;
	}

	public IFileTransferPotocol getRequest() {
		return request;
	}
	
	
}
