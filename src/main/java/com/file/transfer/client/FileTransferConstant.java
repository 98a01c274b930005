/*
 * Constants shared by the client, including the session key for request ids.
 */
package com.file.transfer.client;

public class FileTransferConstant {

	public final static String  REQUEST_ID ="request_id" ;
	
	public final static int BYTE_LEN  = 8096;
}
