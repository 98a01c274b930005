/*
 * Shows a head image and lets the user replace it by camera or gallery, then crops it through
 * CropImageActivity and reports the result to the hosting activity. onCreateView loads the current
 * image and picks where mFileTemp lives: under APP_ROOT_DIR when that directory is usable and
 * external storage is mounted, otherwise in the app's internal files directory. The camera and
 * gallery paths both fill mFileTemp. startCrop passes it to the crop activity, which writes
 * TEMP_HEAD_IMAGE_NAME, and that file is decoded, shown and passed to onHeadImageEditFinish.
 * onAttach requires the activity to implement OnHeadImageEditListener.
 */
package com.valnetec.yunpian.app.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.constant.AppConstant;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HeadImageFragment extends Fragment {

	private static final String TAG = HeadImageFragment.class.getSimpleName();

	public static final String ARG_HEAD_IMAGE_URL = "ARG_HEAD_IMAGE_URL";
	public static final String ARG_HEAD_IMAGE_NAME = "ARG_HEAD_IMAGE_NAME";
	/**
	 * Every crop writes to this same name, so a new crop replaces the previous result. The
	 * listener receives this name, not a full path.
	 */
	private static final String TEMP_HEAD_IMAGE_NAME = "temp_head_image.jpg";
	private String mCardHeadImgUrl = null;
	private String mCardHeadImgName = null;

	private OnHeadImageEditListener mListener;

	private ImageView mImageView;

	/**
	 * Three distinct codes let onActivityResult tell the camera, crop and gallery results apart.
	 */
	public static final int REQUEST_CODE_TAKE_PICTURE = 2;
	public static final int REQUEST_CODE_CROP_IMAGE = 3;
	public static final int REQUEST_CODE_GALLERY = 1;

	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	/**
	 * Assigned in onCreateView and then used by takePicture, startCrop and onActivityResult, so
	 * those calls rely on the view having been created.
	 */
	private File mFileTemp;

	public static HeadImageFragment newInstance(String param1, String param2) {
		LogUtil.d("newInstance " + param1 + param2);
		HeadImageFragment fragment = new HeadImageFragment();
		Bundle args = new Bundle();
		args.putString(ARG_HEAD_IMAGE_URL, param1);
		args.putString(ARG_HEAD_IMAGE_NAME, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public HeadImageFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mCardHeadImgUrl = getArguments().getString(ARG_HEAD_IMAGE_URL);
			mCardHeadImgName = getArguments().getString(ARG_HEAD_IMAGE_NAME);
			LogUtil.d("onCreate " + mCardHeadImgUrl + mCardHeadImgName);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_head_image, container,
				false);
		final Resources res = getResources();
		// The order of these items matters: index 0 starts the camera and index 1 opens the
		// gallery in the dialog handler below.
		final String[] selectImgItems = { res.getString(R.string.capture_photo),
				res.getString(R.string.select_img_from_gallery) };
		mImageView = (ImageView) root.findViewById(R.id.my_head_img);
		setImage();
		// The whole root view, not just the image, opens the source chooser.
		root.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View mview) {
				new AlertDialog.Builder(getActivity())
						.setTitle(res.getString(R.string.select_img_title))
						.setItems(selectImgItems,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {
											takePicture();
										} else if (1 == which) {
											openGallery();
										}
										dialog.dismiss();
									}

								}).setNegativeButton("取消", null).show();
			}
		});
		// If the base directory cannot be created, the temp photo goes into the app's internal
		// files directory.
		File myDir = new File(AppConstant.APP_ROOT_DIR);
		// When creating the directory fails, the method returns early with the internal fallback
		// and skips the storage-state check below.
		if (!myDir.exists()) {

			if (myDir.mkdirs()) {
				Log.e(TAG, "successfully create base dir");
			} else {
				Log.e(TAG, "cannot create base dir on sdcard");
				mFileTemp = new File(getActivity().getFilesDir(),
						TEMP_PHOTO_FILE_NAME);
				return root;
			}
		}

		// Even when the directory exists, an unmounted external storage sends the temp photo to
		// internal storage.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(myDir, TEMP_PHOTO_FILE_NAME);
			Log.d(TAG, "external" + Environment.getExternalStorageDirectory()
					+ "internal" + getActivity().getFilesDir());
		} else {
			mFileTemp = new File(getActivity().getFilesDir(),
					TEMP_PHOTO_FILE_NAME);

			Log.d(TAG, "internal");
		}
		Log.d(TAG, "onCreateView");
		return root;
	}

	private void setImage() {
		if (mCardHeadImgUrl != null && mImageView != null) {
			Log.d(TAG, mCardHeadImgUrl + mImageView);
			CommonUtil.loadAvatar(mImageView, mCardHeadImgUrl, mCardHeadImgName);
		}
	}

	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		try {
			Uri mImageCaptureUri = null;
			String state = Environment.getExternalStorageState();
			// With storage mounted, the camera writes straight to mFileTemp. Otherwise it is given
			// InternalStorageContentProvider.CONTENT_URI instead of a file URI.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				Log.d(TAG, "mFileTemp");
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			} else {

				Log.d(TAG, "InternalStorageContentProvider");
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {

			Log.d(TAG, "cannot take picture", e);
		}
	}

	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	private void startCrop() {
		Intent intent = new Intent();
		intent.putExtra("tmp_img_path", mFileTemp.getPath());
		// Relative name only. The crop branch of onActivityResult reads it back from APP_ROOT_DIR.
		intent.putExtra("img_path", TEMP_HEAD_IMAGE_NAME);
		intent.setClass(getActivity(), CropImageActivity.class);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera and crop branches require RESULT_OK. Each branch also guards with its own
		// test: null data, an existing temp file, or a decodable bitmap.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// A cancelled pick arrives with null data and does nothing. The nested finally blocks
		// close the output and then the input even if copying throws, and the crop starts only
		// after both are closed.
		case REQUEST_CODE_GALLERY:

			try {
				if (data != null) {
					InputStream inputStream = getActivity()
							.getContentResolver().openInputStream(
									data.getData());
					try {
						FileOutputStream fileOutputStream = new FileOutputStream(
								mFileTemp);
						try {
							copyStream(inputStream, fileOutputStream);
						} finally {
							fileOutputStream.close();
						}
					} finally {
						inputStream.close();
					}
					startCrop();
				}
			} catch (Exception e) {

				Log.e(TAG, "Error while creating temp file", e);
			}

			break;
		case REQUEST_CODE_TAKE_PICTURE:
			if (resultCode == Activity.RESULT_OK && mFileTemp.exists()) {
				startCrop();
			}
			break;
		case REQUEST_CODE_CROP_IMAGE:
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			// The path is built by plain concatenation, so it resolves under APP_ROOT_DIR only if
			// that constant ends with a separator.
			String cardHeadImgName = TEMP_HEAD_IMAGE_NAME;
			Bitmap bitmap = BitmapFactory.decodeFile(AppConstant.APP_ROOT_DIR
					+ cardHeadImgName);
			if (bitmap == null) {
				Log.e(TAG, "bitmap: null");
				break;
			}
			mImageView.setImageBitmap(bitmap);
			// mListener is set in onAttach. The temp source is deleted only after a successful
			// decode and notification.
			mListener.onHeadImageEditFinish(cardHeadImgName);
			if (mFileTemp.exists()) {
				mFileTemp.delete();
			}
			break;
		}
	}

	/**
	 * Can be called before the view exists: setImage skips while mImageView is null, and because
	 * the fields are stored, onCreateView loads the image later.
	 */
	public void setData(String headImgUrl, String headImgName) {
		mCardHeadImgUrl = headImgUrl;
		mCardHeadImgName = headImgName;
		setImage();
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; a 2500-byte stream is written as 1024,
	 * 1024 and 452 bytes. Neither stream is closed here, so the caller owns closing them.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// An activity that does not implement the interface fails right at attach time, with a
			// message naming that activity.
			mListener = (OnHeadImageEditListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadImageEditListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnHeadImageEditListener {

		public void onHeadImageEditFinish(String headImageName);
	}

}
