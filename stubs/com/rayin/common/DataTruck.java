/*
 * Stand-in for the Rayin business-card OCR SDK (com.rayin.common), written from the app's callers:
 * the shared hand-over between the app and the SDK's screens. The app puts the captured picture
 * in, the SDK's screens record the recognition outcome, and the app reads it back. There is no
 * recognition engine here, so a capture always ends with status fail and no result.
 */
package com.rayin.common;

import com.rayin.common.util.ContactData;

public class DataTruck {
	public enum RecogStatus {
		succ, fail
	}

	private static final DataTruck sInstance = new DataTruck();

	private byte[] mCapImgData;
	private RecogStatus mRecogStatus = RecogStatus.fail;
	private ContactData mResult;
	private String mEnhancedCardPath;

	public static DataTruck get() {
		return sInstance;
	}

	public synchronized void setCapImgData(byte[] data) {
		mCapImgData = data;
	}

	public synchronized RecogStatus getRecogStatus() {
		return mRecogStatus;
	}

	public synchronized ContactData getrResult() {
		return mResult;
	}

	public synchronized String getEnhancedCardPath() {
		return mEnhancedCardPath;
	}

	public synchronized void cleanrResult() {
		mCapImgData = null;
		mResult = null;
		mEnhancedCardPath = null;
		mRecogStatus = RecogStatus.fail;
	}
}
