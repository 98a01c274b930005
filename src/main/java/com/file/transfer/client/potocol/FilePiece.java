package com.file.transfer.client.potocol;

import java.nio.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * @function:文件数据片，帧格式：int 之后的字节数 | int 类型(2) | long 请求id | int 数据长度 | 数据
 */
public class FilePiece {

	private long requestId;

	private int type;

	private byte[] data;

	/** 复制 data 中的 readLen 个字节（读取方会复用同一个 ByteBuffer） */
	public FilePiece(long requestId, int readLen, int type, ByteBuffer data) {
		this.requestId = requestId;
		this.type = type;
		this.data = new byte[readLen];
		data.duplicate().get(this.data);
	}

	public IoBuffer getIoBuffer() {
		IoBuffer buffer = IoBuffer.allocate(4 + 4 + 8 + 4 + data.length);
		buffer.putInt(4 + 8 + 4 + data.length);
		buffer.putInt(type);
		buffer.putLong(requestId);
		buffer.putInt(data.length);
		buffer.put(data);
		buffer.flip();
		return buffer;
	}
}
