// Stand-in for the XEP-0199 pong that smackx 3.2.1 lacks (org.jivesoftware.smackx.ping.packet.Pong):
// the empty IQ result answering a Ping, with the same packet id.
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

public class Pong extends IQ {

	public Pong(Ping ping) {
		setType(Type.RESULT);
		setFrom(ping.getTo());
		setTo(ping.getFrom());
		setPacketID(ping.getPacketID());
	}

	@Override
	public String getChildElementXML() {
		return null;
	}
}
