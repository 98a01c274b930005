/*
 * Logging callbacks through which the file-transfer client reports errors, information and
 * warnings.
 */
package com.file.transfer.client;

/**
 * 文件传输日志
 */
public interface FileTransferLog {

	public void error(String msg, Throwable e);

	public void info(String msg);

	public void warn(String msg);
}
