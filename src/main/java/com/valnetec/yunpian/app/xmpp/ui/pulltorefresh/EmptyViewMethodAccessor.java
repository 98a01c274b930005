/*
 * Lets a parent view pass an empty view to any child view that implements these two setters.
 */
package com.valnetec.yunpian.app.xmpp.ui.pulltorefresh;

import android.view.View;

/**
 * 当出现异常时，子视图只要实现该接口和实现相应方法，就能让父视图调用方法了。
 */
public interface EmptyViewMethodAccessor
{
	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);
}
