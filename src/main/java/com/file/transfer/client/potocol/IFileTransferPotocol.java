/*
 * Contract for an upload request: its id and the list of data pieces to send.
 */
package com.file.transfer.client.potocol;

import java.util.List;

/**
 * @function:一次文件上传请求：请求id及文件的数据片
 */
public interface IFileTransferPotocol {

	public Long getRequestId();

	public List<FilePiece> getFilePiece();
}
