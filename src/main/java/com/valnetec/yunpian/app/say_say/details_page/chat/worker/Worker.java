/*
 * Base lifecycle for workers: startWork begins loading and layoff stops it.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.worker;

public abstract class Worker
{
	public abstract void startWork();
	
	public abstract void layoff();
}
