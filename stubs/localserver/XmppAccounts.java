/*
 * Part of the server replacement: creates a user's XMPP account on the XMPP server (prosody, started by
 * .ci/prosody.sh) when the back end creates the user, by in-band registration (XEP-0077): name = user id, password =
 * the shared one the app's login sends (escaped: Smack 3.2.1 writes the registration fields unescaped). The customer-service account (user 2) is created with the first user.
 */
package localserver;

import com.valnetec.yunpian.app.message_channel.MsgChannel;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;

class XmppAccounts {
	private static boolean sService;

	static synchronized void create(int uid) {
		String domain = System.getProperty("yunpian.xmpp_domain", "@localhost").replace("@", "");
		ConnectionConfiguration config = new ConnectionConfiguration(System.getProperty("yunpian.xmpp_server", "127.0.0.1"), 5222, domain);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(config);
		try {
			c.connect();
			for (int id : sService ? new int[] {uid} : new int[] {2, uid}) {
				try {
					c.getAccountManager().createAccount(String.valueOf(id), StringUtils.escapeForXML(MsgChannel.REGISTER_PASSWD));
				} catch (Exception e) {
					System.out.println("xmpp account " + id + ": " + e.getMessage());
				}
			}
			sService = true;
		} catch (Exception e) {
			System.out.println("xmpp server not reached: " + e.getMessage());
		} finally {
			// apart: Smack 3.2.1's writer can miss the wake-up of the shutdown, which then waits on the reader for ever
			Thread end = new Thread(c::disconnect);
			end.setDaemon(true);
			end.start();
		}
	}
}
