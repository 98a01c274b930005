/*
 * Reads a whole file into a list of FilePiece objects of at most FileTransferConstant.BYTE_LEN
 * bytes each, all tagged with the caller's request id, and records the file's size and name
 * suffix. readFile must run before the getters, which return null or 0 until then. Each call
 * replaces the earlier list.
 */
package com.file.transfer.client.handle;

import com.file.transfer.client.FileTransferConstant;
import com.file.transfer.client.potocol.FilePiece;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * @filename:FileReadHandler.java
 * @function:文件读取
 */
public class FileReadHandler  {

	
	private List<FilePiece> filePieces;
	
	private long fileSize;
	
	private String fileType;
	
	private final int FILE_DATA_TYPE = 2;

	/**
	 * @throws IOException 
	 * @title:init 
	 * @param:@param fc
	 * @return:void
	 * @Function:初始化信息
	 */
	private void init(FileChannel fc,File file) throws IOException {
		//初始化数据
		filePieces = new ArrayList<FilePiece>();
		fileSize = fc.size();
		fileType = getSuffix(file.getName());
	}

	public void readFile(File file,long requestId) throws IOException{
		@SuppressWarnings("resource")
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
		FileChannel fc = raf.getChannel();
		//初始化变量
		init(fc,file);
		ByteBuffer byteBuffer = ByteBuffer.allocate(FileTransferConstant.BYTE_LEN);
		int readSize = -1;  
		// Reading stops at -1, the end of file: a file two and a half buffers long is read as two
		// full pieces and a half one, and an empty file yields an empty list.
		while((readSize = fc.read(byteBuffer)) != -1){
			// flip limits the buffer to the bytes just read before it is handed to FilePiece, and
			// clear afterwards reopens the whole buffer for the next read.
			byteBuffer.flip();
			filePieces.add(new FilePiece(requestId,readSize,FILE_DATA_TYPE,byteBuffer));
			byteBuffer.clear();
        }
		fc.close();
		} finally {
			raf.close();
		}
	}

	public  List<FilePiece> getFilePieces(){
		return this.filePieces;
	}
	public long getFileSize(){
		return this.fileSize;
	}
	public String getFileType(){
		return this.fileType;
	}
	
	private String getSuffix(String fileName){
		// The suffix keeps the dot, e.g. "a.tar.gz" gives ".gz"; a name with no dot gives "".
		String fileType = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."),fileName.length());
		return fileType;
	}
	public long getCompressSize(){
		return this.fileSize;
	}
}
