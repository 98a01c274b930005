/*
 * Shows a centred dialog without a title, about 70% of the screen width, that offers picking
 * photos or taking photos. Each option calls the matching listener method, if a listener is set,
 * and then closes the dialog.
 */
package com.valnetec.yunpian.app.dynamic.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.dynamic.http.utils.DeviceUtil;

public class SelectImageDialog extends Dialog {
	private ISelectImageDialogListener mListener;

	public SelectImageDialog(Context context) {
		super(context);
		init();
	}

	private void init() {
		Window dialogWindow = getWindow();
		// The window feature must be requested before setContentView. Requesting it after content
		// has been added throws an exception.
		dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dynamic_selectimage_dialog);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// The width is 70% of the first value from DeviceUtil.getScreenSize, truncated to int; for
		// example, 1080 gives 756. The height wraps the content.
		lp.width = (int) (DeviceUtil.getScreenSize(getContext())[0] * 0.7);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		findViewById(R.id.selectPhotos_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes whether or not a listener is set.
				if (mListener != null) {
					mListener.toSelectPhoto();
				}
				dismiss();
			}
		});
		findViewById(R.id.takePhotos_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.toTakePhotos();
				}
				dismiss();
			}
		});
	}

	public void setISelectImageDialogListener(ISelectImageDialogListener listener) {
		mListener = listener;
	}

	public interface ISelectImageDialogListener {
		public void toSelectPhoto();
		public void toTakePhotos();
	}
}
