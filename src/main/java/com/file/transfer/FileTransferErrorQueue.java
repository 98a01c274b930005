/*
 * Keeps a process-wide synchronized map from request id to transfers that could not be sent;
 * removing an id also drops the file pieces recorded for it in FilePieceHandle.
 */
package com.file.transfer;

import com.file.transfer.client.handle.FilePieceHandle;
import com.file.transfer.client.potocol.IFileTransferPotocol;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FileTransferErrorQueue {

	private static Map<Long, IFileTransferPotocol>  errorMap = Collections.synchronizedMap(new HashMap<Long, IFileTransferPotocol>());
	
	public static void addErrorFileTransfer(IFileTransferPotocol fileTransfer)
	{
		// Keyed by getRequestId(), so a second transfer with the same id replaces the first.
		errorMap.put(fileTransfer.getRequestId(),fileTransfer);
	}
	
	public static void revmoeErrorFileTransfer(Long requestId)
	{
		errorMap.remove(requestId);
		FilePieceHandle.removeFilePieces(requestId);
	}
	
	public static Map<Long, IFileTransferPotocol> getErrorFileTransfer()
	{
		return errorMap;
	}
}
