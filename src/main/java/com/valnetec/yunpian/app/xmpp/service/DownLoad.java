/*
 * Downloads a received file from a URL on its own thread into the folder given by
 * Storage.filePath(). Once the stream has been read to its end, it calls
 * DownLoadOverProc.addRcvMsgDb so the caller can record the message. A save name that resolves
 * outside that folder is refused, and the callback is never run for it. The sender, message text,
 * packet id and timestamp are kept in fields but are not used by the download itself.
 */
package com.valnetec.yunpian.app.xmpp.service;

import android.util.Log;

import com.valnetec.yunpian.app.util.storage.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *处理程序在线时消息的下载，存储，拆入数据库
 *
 */
public class DownLoad {

	private String mFileUrl = null; //url下载路径
	private String mSaveFileName = null; //下载文件保存名
	private String mFromJID = null;
	private String mChatMsg = null;
	private String mPacketID = null;
	private long mTs = 0;
	private DownLoadOverProc mDownLoadFunc ;
	
	/**
	 * 传输文件
	 * @param url 接收到的url
	 * @param saveFileName 下载文件保存名
	 * @param fromJID  
	 * @param chatMsg 接收到的
	 * @param packetID
	 * @param ts 时间戳
	 * @param func
	 */
	public DownLoad(String url, String saveFileName,
			String fromJID, String chatMsg,String packetID,long ts,DownLoadOverProc func)
	{
		mFileUrl = url ;
		mSaveFileName = saveFileName ;
		mFromJID = fromJID ;
		mChatMsg = chatMsg ;
		mPacketID = packetID ;
		mTs = ts;
		mDownLoadFunc = func ;
	}
	/**
	 * Invoked on the download thread, only after the whole stream has been read.
	 */
	public interface DownLoadOverProc {
		 void addRcvMsgDb() ;
	 }

	/**
	 * Compares canonical paths, so ".." and links are resolved first. A separator is added to the
	 * base so that "/data/files" does not also match "/data/filesX/a"; a name of "../x" resolves
	 * to "/data/x" and fails the check.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String base = folder.getCanonicalPath();
		if(!base.endsWith(File.separator))
		{
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	public void startDownLoad()
	{
		// Each call starts a new thread, and all such threads share this object's fields.
		Thread downLoadThread = new Thread(mDownLoadFileRunnable);
		downLoadThread.start() ;
	}
	private Runnable mDownLoadFileRunnable = new Runnable() {

		@Override
		public void run() {
			// A null URL or save name ends the run quietly, without the callback.
			if(null == mFileUrl || null == mSaveFileName)
			{
				return ;
			}
			try{
				Log.d("download", mFileUrl+",,"+mSaveFileName) ;
				Log.d("download","mDownLoadFileRunnable begin run");
				URL url = new URL(mFileUrl) ;
				HttpURLConnection conn = (HttpURLConnection)url.openConnection() ;
				conn.connect() ;
				// This is the declared size, which HttpURLConnection gives as -1 when it is
				// unknown. It is used only to work out the percentage.
				int length = conn.getContentLength() ;
				Log.d("download","length: "+length) ;
				InputStream is = conn.getInputStream() ;
				
				Storage storage = new Storage();
				String basePath = storage.filePath();
				String savePath = basePath + "/" + mSaveFileName;
				File saveFile = new File(savePath);
				// A rejected path closes the input and returns without writing or calling back.
				if(!isInsideFolder(new File(basePath + "/"), saveFile))
				{
					is.close() ;
					return ;
				}
				FileOutputStream fos = null;
				try {
				fos = new FileOutputStream(saveFile);
				int count = 0 ;
				byte buf[] = new byte[1024];
				int process = 0;
				do
				{
					int numread = is.read(buf);

					// read returns -1 at the end of the stream. That -1 is added to count before
					// the check below, but count only feeds process.
					count += numread;
 					// A percentage of the declared length: 512 bytes read of 1024 gives 50.
 					process = (int)(((float)count / length) * 100);
					if(numread <= 0)
					{
 						// The callback runs inside the loop, before the streams are closed by the
 						// finally block.
 						mDownLoadFunc.addRcvMsgDb() ;
						break;
					}
					fos.write(buf, 0, numread);
					// Reading stops without the callback once the data reaches twice the declared
					// length. For example, 2000 bytes against a declared 1000 gives 200.
					if(process >= 200)
					{
						break ;
					}
				} while(true);	
				} finally {
					// The nested finally closes the input stream even if closing the file throws.
					try {
						if (fos != null) fos.close() ;
					} finally {
						is.close() ;
					}
				}
				
				
			}catch(MalformedURLException e)
	    	{
	    		// URL and I/O errors are only printed, and the callback is not called.
	    		e.printStackTrace() ;
	    	}catch(IOException e)
	    	{
	    		e.printStackTrace() ;
	    	}
			
			
		}
	};
}
