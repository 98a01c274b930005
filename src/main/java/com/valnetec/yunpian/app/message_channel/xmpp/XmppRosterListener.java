/*
 * Roster listener that only writes each roster and presence change to the debug log, with no other
 * effect.
 */
package com.valnetec.yunpian.app.message_channel.xmpp;

import android.util.Log;

import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;

import java.util.Collection;

public class XmppRosterListener implements RosterListener {
	private String TAG = XmppRosterListener.class.getName();

	@Override
	public void entriesAdded(Collection<String> addresses) {
		Log.d(TAG, "entriesAdded " + addresses);
	}

	@Override
	public void entriesUpdated(Collection<String> addresses) {
		Log.d(TAG, "entriesUpdated " + addresses);
	}

	@Override
	public void entriesDeleted(Collection<String> addresses) {
		Log.d(TAG, "entriesDeleted " + addresses);
	}

	@Override
	public void presenceChanged(Presence presence) {
		// Logs only the sender and presence type, not the status text or mode.
		Log.d(TAG, "presenceChanged " + presence.getFrom() + " " + presence.getType());
	}
}
