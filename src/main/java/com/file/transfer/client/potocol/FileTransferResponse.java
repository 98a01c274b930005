/*
 * Read-only server reply; nothing in the class sets its fields, so the getters return null, 0 and
 * null until the fields are filled from outside.
 */
package com.file.transfer.client.potocol;

/**
 * @function:服务器应答（JSON）：请求id、进度(0-100)、完成后的下载地址
 */
public class FileTransferResponse {

	private Long requestId;

	private int process;

	private String fileDownloadUrl;

	public Long getRequestId() {
		return requestId;
	}

	public int getProcess() {
		return process;
	}

	public String getFileDownloadUrl() {
		return fileDownloadUrl;
	}
}
