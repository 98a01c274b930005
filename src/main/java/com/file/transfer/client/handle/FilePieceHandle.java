/*
 * Holds, in one static map shared by every session and thread, the file pieces still to be sent
 * for each request id. FileTransferHandler stores a request's list when the request is sent and
 * takes pieces from it as the server replies.
 */
package com.file.transfer.client.handle;

import com.file.transfer.client.potocol.FilePiece;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @filename:FilePieceHandle.java
 * @function:上传文件数据处理类
 */
public class FilePieceHandle {

	private static Map<Long,List<FilePiece>> filePieceDataMap = new ConcurrentHashMap<Long, List<FilePiece>>(10);

	/**
	 * @title:addFilePieceData 
	 * @param:@param requestId
	 * @param:@param buffer
	 * @return:void
	 * @Function:添加数据
	 */
	public static void addFilePieceData(Long requestId,List<FilePiece> buffer){
		filePieceDataMap.put(requestId, buffer);
	}
	/**
	 * @title:getFilePieceData 
	 * @param:@param requestId
	 * @return:List<FilePiece>
	 * @Function:获取数据
	 */
	public static List<FilePiece> getFilePieceData(Long requestId){
		return filePieceDataMap.get(requestId);
	}
	/**
	 * @title:removeFilePieces 
	 * @param:@param requestId
	 * @return:void
	 * @Function:删除文件信息
	 */
	public static void removeFilePieces(long requestId){
		// Called once a request's list is empty, so finished requests do not stay in the map.
		filePieceDataMap.remove(requestId);
	}
}
