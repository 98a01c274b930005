/*
 * Turns outgoing messages into bytes. A request becomes one frame of three ints (length, type 1,
 * header byte length) followed by the charset-encoded header, and its file piece is then
 * registered with FilePieceHandle under the request id. A FilePiece is written as its own buffer.
 * Output is flushed in either case, and failures are printed and rethrown.
 */
package com.file.transfer.client.codec;

import com.file.transfer.client.handle.FilePieceHandle;
import com.file.transfer.client.potocol.FilePiece;
import com.file.transfer.client.potocol.FileTransferRequest;
import com.file.transfer.client.potocol.IFileTransferPotocol;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class FileTransferClientEncoder extends ProtocolEncoderAdapter {

	private final int FILE_PROPERTIES_TYPE = 1;
	
	private CharsetEncoder charsetEncoder;
	
	public FileTransferClientEncoder(String chatset)
	{
		charsetEncoder = Charset.forName(chatset).newEncoder();
	}
	
	public void encode(IoSession session, Object message,
			ProtocolEncoderOutput out) throws Exception {
		try {
			if(message instanceof IFileTransferPotocol){
				FileTransferRequest fileTransferProperties = (FileTransferRequest)message;
				// Size is the header's encoded byte count plus two ints, e.g. a 10-byte header gives 18;
				// auto-expand covers the third int.
				byte[] headerBytes = fileTransferProperties.getHeader().getBytes(charsetEncoder.charset());
				int requestDataLen = headerBytes.length + 4 + 4;  
				IoBuffer filePropertiesBuffer = IoBuffer.allocate(requestDataLen).setAutoExpand(true);
				// The length value equals the bytes that follow it (type, header length and
				// header), e.g. 18 for a 10-byte header.
				filePropertiesBuffer.putInt(requestDataLen);
				filePropertiesBuffer.putInt(FILE_PROPERTIES_TYPE);
				filePropertiesBuffer.putInt(headerBytes.length);
				filePropertiesBuffer.putString(fileTransferProperties.getHeader(), charsetEncoder);
				// Flip switches the buffer from writing to reading, so the frame is sent from its
				// start.
				filePropertiesBuffer.flip();
				out.write(filePropertiesBuffer);
				FilePieceHandle.addFilePieceData(fileTransferProperties.getRequestId(),fileTransferProperties.getFilePiece());
			} else if(message instanceof FilePiece) {
				out.write(((FilePiece) message).getIoBuffer());
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

}
