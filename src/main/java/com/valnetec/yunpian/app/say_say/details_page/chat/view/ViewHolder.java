/*
 * Holds the row direction and message type shared by subclass holders.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.view;

public class ViewHolder {
	protected boolean dir;
	protected int type;
}
