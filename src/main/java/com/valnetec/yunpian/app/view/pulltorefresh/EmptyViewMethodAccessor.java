/*
 * Two setters, each taking the view to use as the empty view.
 */
package com.valnetec.yunpian.app.view.pulltorefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
