/*
 * Receives incoming file transfer requests from Smack and takes no action on any of them.
 */
package com.valnetec.yunpian.app.message_channel.xmpp;

import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;

public class XmppFileTransferListener implements FileTransferListener {

	@Override
	public void fileTransferRequest(FileTransferRequest fileTransferRequest) {
	}

}
