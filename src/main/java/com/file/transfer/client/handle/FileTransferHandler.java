/*
 * Drives the upload protocol on each pooled session and reports events to the listener. When a
 * request implementing IFileTransferPotocol has been written, messageSent stores its piece list
 * under its request id. Each JSON reply from the server then sends the next piece, drops the
 * emptied list, or, at progress 100, returns the session to the pool as idle. The listener gets
 * each parsed reply. Errors, closes and 120 seconds without a write all end with the session
 * dropped from the pool.
 */
package com.file.transfer.client.handle;

import com.file.transfer.client.FileTransferListenter;
import com.file.transfer.client.conn.ConnectionPool;
import com.file.transfer.client.potocol.FilePiece;
import com.file.transfer.client.potocol.FileTransferResponse;
import com.file.transfer.client.potocol.IFileTransferPotocol;
import com.google.gson.Gson;

import java.util.List;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * @filename:FileTransferHandler.java
 * @function:文件传输处理器
 */
public class FileTransferHandler extends IoHandlerAdapter {

	private FileTransferListenter listenter;
	
	private ConnectionPool connectionPool;
	
	public FileTransferHandler(FileTransferListenter listenter,ConnectionPool connectionPool){
		this.listenter = listenter;
		this.connectionPool = connectionPool;
	}
	
	/* (non-Javadoc)   
	 * @see org.apache.mina.core.service.IoHandlerAdapter#exceptionCaught(org.apache.mina.core.session.IoSession, java.lang.Throwable)  
	 */
	@Override
	public void exceptionCaught(IoSession session, Throwable e) throws Exception {
		if(listenter.getFileTransferLog() != null){
			listenter.getFileTransferLog().error("[exceptionCaught]:file transfer exception",e);
		}
		Long requestId = null;
		if(session != null){
			// The request id comes from a session attribute; it is null when the session carries
			// no such attribute, and the listener then receives null.
			requestId = (Long)session.getAttribute("request_id");
			connectionPool.close(session, true);
		}
	 	e.printStackTrace();
		listenter.exceptionCaught(requestId, e);
	}
	/* (non-Javadoc)   
	 * @see org.apache.mina.core.service.IoHandlerAdapter#messageReceived(org.apache.mina.core.session.IoSession, java.lang.Object)  
	 */
	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		if(message instanceof String){
			FileTransferResponse response = new FileTransferResponse();
			String json = message.toString();
			response = new Gson().fromJson(json,FileTransferResponse.class);
			// Each reply below 100 releases exactly one piece. With three pieces stored, the first
			// three replies send them in order and the fourth removes the entry.
			if(response.getProcess() != 100){
				List<FilePiece> filePieceList = FilePieceHandle.getFilePieceData(response.getRequestId());
				if(!filePieceList.isEmpty()){
					session.write(filePieceList.remove(0));
				}else{
					FilePieceHandle.removeFilePieces(response.getRequestId());
				}
			}else{
				// Progress 100 ends the transfer, so the session stays open and goes back to the
				// idle queue for the next request.
				connectionPool.close(session, false);
			}
			listenter.messageReceived(response);
		}
	} 
	/* (non-Javadoc)   
	 * @see org.apache.mina.core.service.IoHandlerAdapter#messageSent(org.apache.mina.core.session.IoSession, java.lang.Object)  
	 */
	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		if(message instanceof IFileTransferPotocol ){
			IFileTransferPotocol request = (IFileTransferPotocol)message;
			// The list is stored only after the write completes, so pieces go out only in answer
			// to server replies, never straight after the request.
			FilePieceHandle.addFilePieceData(request.getRequestId(),request.getFilePiece());
		}
	}
	/* (non-Javadoc)   
	 * @see org.apache.mina.core.service.IoHandlerAdapter#sessionClosed(org.apache.mina.core.session.IoSession)  
	 */
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		if(listenter.getFileTransferLog() != null){
			listenter.getFileTransferLog().info("=" + session);
		}
		// Also reached after exceptionCaught or sessionIdle has closed the session; the pool's
		// removal tolerates a session that is already gone.
		connectionPool.close(session, true);
	}
	/* (non-Javadoc)   
	 * @see org.apache.mina.core.service.IoHandlerAdapter#sessionCreated(org.apache.mina.core.session.IoSession)  
	 */
	@Override
	public void sessionCreated(IoSession session) throws Exception {
	}
	/* (non-Javadoc)   
	 * @see org.apache.mina.core.service.IoHandlerAdapter#sessionIdle(org.apache.mina.core.session.IoSession, org.apache.mina.core.session.IdleStatus)  
	 */
	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		if(status == IdleStatus.WRITER_IDLE){
			if(listenter.getFileTransferLog() != null){
				listenter.getFileTransferLog().warn("[sessionIdle]:session is writer_idle,will is close. session=" + session);
			}
			session.close(true);
		}
	}
	/* (non-Javadoc)   
	 * @see org.apache.mina.core.service.IoHandlerAdapter#sessionOpened(org.apache.mina.core.session.IoSession)  
	 */
	@Override
	public void sessionOpened(IoSession session) throws Exception {
		// Reapplies, per session, the same 120-second writer idle time as the connector default;
		// sessionIdle closes the session when it runs out.
		session.getConfig().setWriterIdleTime(120);
	}
}
