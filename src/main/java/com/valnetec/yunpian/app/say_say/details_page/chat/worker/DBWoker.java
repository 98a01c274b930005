/*
 * Adds the database operations a chat worker exposes: observer registration, peer selection, read
 * marking, paging and soft deletion.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.worker;

public abstract class DBWoker extends Worker
{
	public abstract void regObserver();
	
	public abstract void setPeerJid( String peerUserId );
	
	public abstract void unRegObserver();
	
	public abstract void markAsRead( int id );
	
	public abstract int getShowPos();
	
	public abstract boolean setQueryIndex( int pageIndex );
	
	public abstract void delete( int id );
	
}
