/*
 * Shows the live camera image on a SurfaceView and ties the camera to the surface's lifecycle: the
 * camera is opened in the constructor, the preview starts when the surface exists and restarts
 * when it changes, and all is released when it is destroyed. Focusing runs as a loop: each
 * autofocus result goes to the caller's callback and schedules the next attempt on a Handler one
 * interval later, until releaseCamera cancels it.
 */
package com.valnetec.yunpian.app.fragment;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the back camera's preview. Each preview frame goes to the given PreviewCallback; the
 * camera refocuses every second, each result going to the given AutoFocusCallback.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static final long FOCUS_INTERVAL_MS = 1000;

	private Camera mCamera;
	private final Camera.PreviewCallback mPreviewCallback;
	private final Camera.AutoFocusCallback mAutoFocusCallback;
	private final Handler mHandler = new Handler();
	/**
	 * Forwards the result first, then reposts mDoAutoFocus, so the loop goes on whether focusing
	 * succeeded or not.
	 */
	private final Camera.AutoFocusCallback mFocusLoop = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			mAutoFocusCallback.onAutoFocus(success, camera);
			mHandler.postDelayed(mDoAutoFocus, FOCUS_INTERVAL_MS);
		}
	};
	private final Runnable mDoAutoFocus = new Runnable() {
		@Override
		public void run() {
			// The camera may have been released between posting and running; the null check ends
			// the loop then.
			if (mCamera != null) {
				mCamera.autoFocus(mFocusLoop);
			}
		}
	};

	public CameraPreview(Context context, Camera.PreviewCallback previewCallback, Camera.AutoFocusCallback autoFocusCallback) {
		super(context);
		mPreviewCallback = previewCallback;
		mAutoFocusCallback = autoFocusCallback;
		// Camera.open() returns null on a device with no back-facing camera; every method here
		// checks mCamera for null, so the view then shows no preview.
		mCamera = Camera.open();
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera == null) {
			// Reopens the camera when the surface is created again after surfaceDestroyed released
			// it.
			mCamera = Camera.open();
		}
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null && holder.getSurface() != null) {
			// The preview is stopped before the display is set up again for the new surface.
			mCamera.stopPreview();
			startPreview(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	private void startPreview(SurfaceHolder holder) {
		if (mCamera == null) {
			return;
		}
		try {
			// Rotates only the displayed preview by 90 degrees; frames handed to the preview
			// callback are not rotated by this.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(mPreviewCallback);
			mCamera.startPreview();
			mCamera.autoFocus(mFocusLoop);
		} catch (IOException e) {
			// If the surface cannot be attached, the camera is freed rather than left open.
			releaseCamera();
		}
	}

	/** Sets the flash mode (Camera.Parameters.FLASH_MODE_*) of the open camera. */
	public void setCameraFlashMode(String mode) {
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setFlashMode(mode);
			mCamera.setParameters(parameters);
		}
	}

	/** Stops the preview and frees the camera; no more frames or focus results arrive. */
	public void releaseCamera() {
		// Cancels any pending focus first so no autoFocus call reaches a released Camera.
		mHandler.removeCallbacks(mDoAutoFocus);
		if (mCamera != null) {
			// Clears the frame callback before stopping so no frame is delivered during teardown.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
