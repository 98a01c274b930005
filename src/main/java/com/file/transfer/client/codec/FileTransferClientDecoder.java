package com.file.transfer.client.codec;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class FileTransferClientDecoder extends CumulativeProtocolDecoder {

	private CharsetDecoder charsetDecoder ;
	
	public FileTransferClientDecoder (String chatsetStr)
	{
		charsetDecoder = Charset.forName(chatsetStr).newDecoder();
	}
	
	@Override
	protected boolean doDecode(IoSession session, IoBuffer buf,
			ProtocolDecoderOutput out) throws Exception {
		// A frame is a 4-byte length followed by that many bytes of text; more than 4 bytes are
		// required, so an empty frame is never decoded.
		if(buf.remaining() > 4){
			buf.mark();
			int len = buf.getInt();
			// Decode once the whole frame is buffered; otherwise rewind to the mark and wait for
			// more data. Bytes after the frame stay for the next call.
			if(len <= buf.remaining()){
				String s = buf.getString(len, charsetDecoder.charset().newDecoder());
				out.write(s);
				return true; 
			}else{
				buf.reset();
				return false;
			}
		}
		return false;
	}

}
