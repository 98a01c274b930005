/*
 * Callbacks the chat database layer uses to deliver loaded message rows; onLoadFinish can receive
 * null.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.worker;

import java.util.List;

public interface ChangeListener 
{
	public void onLoadFinish( List<ChatDBInfo> list );
	public void onChange(boolean isSelfChanged);
}
