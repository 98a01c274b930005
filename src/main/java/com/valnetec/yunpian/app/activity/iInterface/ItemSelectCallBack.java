/*
 * Callback interface with a single no-argument notification that an item was selected.
 */
package com.valnetec.yunpian.app.activity.iInterface;

public interface ItemSelectCallBack{
	public void onItemSelect();
}
