// Stand-in for the XEP-0199 ping packet that smackx 3.2.1 lacks (org.jivesoftware.smackx.ping.packet.Ping):
// an IQ get carrying <ping xmlns='urn:xmpp:ping'/>.
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

public class Ping extends IQ {
	public static final String ELEMENT = "ping";
	public static final String NAMESPACE = "urn:xmpp:ping";

	/** Used by Smack's IQ provider when a ping arrives. */
	public Ping() {
		setType(Type.GET);
	}

	public Ping(String from, String to) {
		this();
		setFrom(from);
		setTo(to);
	}

	@Override
	public String getChildElementXML() {
		return "<" + ELEMENT + " xmlns='" + NAMESPACE + "'/>";
	}
}
