/*
 * Supplies MINA's keep-alive filter with one-byte heartbeat messages: a request byte of -1, which
 * it sends and recognizes, and a response byte of -2, which it recognizes in incoming buffers. It
 * never builds a response, so heartbeat requests from the peer get no reply from this side.
 */
package com.file.transfer.client.filter;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

/**
 * @filename:ClientKeepAlive.java  
 * @function:客户端心跳消息工厂
 */
public class ClientKeepAlive implements KeepAliveMessageFactory{

	private static final byte HEARTBEAT_REQUEST = -1;
	private static final byte HEARTBEAT_RESPONSE = -2;
	
	private static final IoBuffer KAMSG_REQ = IoBuffer.wrap(new byte[]{HEARTBEAT_REQUEST});
	
	/* (non-Javadoc)   
	 * @see org.apache.mina.filter.keepalive.KeepAliveMessageFactory#getRequest(org.apache.mina.core.session.IoSession)  
	 */
	@Override
	public Object getRequest(IoSession session) {
		// A duplicate gives each send its own position and limit over the shared byte, so one
		// write does not consume the static buffer for later heartbeats.
		return KAMSG_REQ.duplicate();
	}

	/* (non-Javadoc)   
	 * @see org.apache.mina.filter.keepalive.KeepAliveMessageFactory#getResponse(org.apache.mina.core.session.IoSession, java.lang.Object)  
	 */
	@Override
	public Object getResponse(IoSession session, Object request) {
		return null;
	}

	/* (non-Javadoc)   
	 * @see org.apache.mina.filter.keepalive.KeepAliveMessageFactory#isRequest(org.apache.mina.core.session.IoSession, java.lang.Object)  
	 */
	@Override
	public boolean isRequest(IoSession session, Object message) {
		if (message instanceof IoBuffer) {
            IoBuffer msg = (IoBuffer) message;
            if (msg.limit() == 1) {
                // get() advances the position, and rewind puts it back so that a buffer which is
                // not a heartbeat reaches later filters unread.
                boolean isHeartbeat = msg.get() == HEARTBEAT_REQUEST;
                msg.rewind();
                return isHeartbeat;
            }
        }

        return false;
	}

	/* (non-Javadoc)   
	 * @see org.apache.mina.filter.keepalive.KeepAliveMessageFactory#isResponse(org.apache.mina.core.session.IoSession, java.lang.Object)  
	 */
	@Override
	public boolean isResponse(IoSession session, Object message) {
		if(message instanceof IoBuffer){
			IoBuffer msg = (IoBuffer)message;
			if(msg.limit() == 1){
				boolean isHeartbeat = msg.get() == HEARTBEAT_RESPONSE;
				msg.rewind();
				return isHeartbeat;
			}
		}
		return false;
	}

}
