/*
 * Builds an upload request in one step: the constructor reads the whole file into pieces through
 * FileReadHandler, then puts the reader's file size, type and compressed size next to the request
 * id in a JSON header string that getHeader returns.
 */
package com.file.transfer.client.potocol;

import com.file.transfer.client.handle.FileReadHandler;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * @function:文件上传请求，头部为JSON：requestId、fileSize、fileType、compressSize
 */
public class FileTransferRequest implements IFileTransferPotocol {

	private Long requestId;

	private String header;

	private List<FilePiece> filePieces;

	public FileTransferRequest(File file, Long requestId) throws IOException {
		this.requestId = requestId;
		FileReadHandler reader = new FileReadHandler();
		// readFile has to run before the reader's getters below, because the header's sizes come
		// from what it read; if reading throws IOException, no request object is made.
		reader.readFile(file, requestId);
		filePieces = reader.getFilePieces();
		JsonObject json = new JsonObject();
		json.addProperty("requestId", requestId);
		json.addProperty("fileSize", reader.getFileSize());
		json.addProperty("fileType", reader.getFileType());
		json.addProperty("compressSize", reader.getCompressSize());
		header = json.toString();
	}

	public String getHeader() {
		return header;
	}

	@Override
	public Long getRequestId() {
		return requestId;
	}

	@Override
	public List<FilePiece> getFilePiece() {
		return filePieces;
	}
}
