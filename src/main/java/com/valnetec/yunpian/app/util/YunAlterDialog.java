/*
 * Wraps an internal AlertDialog.Builder: items passed to setItems are stored on that builder, and
 * show() displays a new dialog built from it rather than this instance, so setItems must come
 * before show. copy puts text on the system clipboard and shows a short confirmation toast.
 */
package com.valnetec.yunpian.app.util;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;

public class YunAlterDialog  extends AlertDialog {
	
	private Context mCtx;
	private AlertDialog.Builder mBuilder;
	
	public YunAlterDialog(Context context) {
		super(context);
		mCtx = context;
		mBuilder = new AlertDialog.Builder(mCtx);	
	}
	
	/**
	 * 复制content到剪贴板并提示
	 * */
	public void copy(String content){
		     
		    ClipboardManager copy = (ClipboardManager) mCtx
		                     .getSystemService(Context.CLIPBOARD_SERVICE); 
		    copy.setText(content);
		    CommonUtil.showToast(R.string.copy_success, Toast.LENGTH_SHORT);
	}
	
	@Override
	public void show() {
		mBuilder.show();
	}
	
	public void setItems(String[] items, DialogInterface.OnClickListener listener) { 
		// A null listener or empty array leaves the builder untouched, so show() then displays a
		// dialog without items.
		if (listener == null || items.length == 0) { 
			return;
		}
		mBuilder.setItems(items, listener);
	}
	
}
