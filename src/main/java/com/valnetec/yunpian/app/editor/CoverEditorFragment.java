/*
 * Lets the user replace the current user's cover image. Tapping the cover opens a bottom-anchored
 * dialog offering the camera or the gallery, and either path leaves a source image in tempImgFile.
 * startCrop then hands that file to CropBackImageActivity, and the cropped file is uploaded on
 * YYNewsService.executor. onActivityResult moves the flow from one step to the next by request
 * code, and tempImgFile and temlCropImgPath carry state between these steps. On a successful
 * upload the returned URL is displayed, stored on the User and saved.
 */
package com.valnetec.yunpian.app.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.constant.AppConstant;
import com.valnetec.yunpian.app.database.User;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.information.YYNewsService;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.FileUtil;
import com.valnetec.yunpian.app.util.PhotoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CoverEditorFragment extends Fragment {
	/**
	 * Read into coverUrl and coverName in onCreate, but the cover shown is taken from the current
	 * user's getCover(), not from these arguments.
	 */
	public static final String ARG_COVER_IMAGE_URL = "ARG_COVER_IMAGE_URL";
	public static final String ARG_COVER_IMAGE_NAME = "ARG_COVER_IMAGE_NAME";

	private static final String TAG = CoverEditorFragment.class.getSimpleName();

	/**
	 * Used both as the fixed name of the gallery copy in CARD_COM_ICON_DIR and as the suffix of
	 * each crop output name.
	 */
	private static final String TEMP_COVER_IMAGE_NAME = "temp_cover_image.jpg";
	private String coverUrl = null;
	private String coverName = null;

	private ImageView ivEditCover;
	private ImageView ivShowEditCover;
	private TextView tvShowEditCover;
	private User mUser;
	/**
	 * setDataToView returns early until onActivityCreated sets this flag, so the first image load
	 * happens only after onCreateView has found the views.
	 */
	private boolean mIsViewCreated = false;
	private String coverImgUrl = "";

	private OnFragmentInteractionListener mListener;
	/**
	 * Source image for the crop step. Camera shots get a name generated by PhotoUtil, while
	 * gallery picks always overwrite TEMP_COVER_IMAGE_NAME. The file is deleted once the crop
	 * activity returns OK.
	 */
	private File tempImgFile;
	/**
	 * File name relative to AppConstant.APP_ROOT_DIR where the crop activity is asked to write. It
	 * is set anew by each startCrop call and read back when the crop result arrives.
	 */
	private String temlCropImgPath;

	public static CoverEditorFragment newInstance(String param1, String param2) {
		CoverEditorFragment fragment = new CoverEditorFragment();
		Bundle args = new Bundle();
		args.putString(ARG_COVER_IMAGE_URL, param1);
		args.putString(ARG_COVER_IMAGE_NAME, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public CoverEditorFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			coverUrl = getArguments().getString(ARG_COVER_IMAGE_URL);
			coverName = getArguments().getString(ARG_COVER_IMAGE_NAME);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_cover_editor,
				container, false);
		// The user fetched here is kept in mUser, which setDataToView reads and the upload
		// callback updates and saves.
		mUser = YunPianApplication.getApplication().getAccount()
				.getCurrentUser(getActivity());
		coverImgUrl = mUser.getCover();
		ivEditCover = (ImageView) view.findViewById(R.id.ivEditCover);
		ivShowEditCover = (ImageView) view.findViewById(R.id.ivShowEditCover);
		tvShowEditCover = (TextView) view.findViewById(R.id.tvShowEditCover);
		// Only null hides the cover view, which also removes the only way to open the edit dialog.
		// An empty string keeps it visible, and setDataToView then shows the default banner. The
		// gray MULTIPLY filter darkens every pixel of the shown image.
		if (coverImgUrl == null) {
			ivEditCover.setVisibility(View.GONE);
		} else {
			ivEditCover.setVisibility(View.VISIBLE);
			ivEditCover.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		}
		ivShowEditCover.setVisibility(View.VISIBLE);
		tvShowEditCover.setVisibility(View.VISIBLE);
		this.setListener();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mIsViewCreated = true;
		setDataToView();
	}

	private void setDataToView() {
		if (mUser == null || !mIsViewCreated)
			return;
		coverImgUrl = mUser.getCover();

		// TextUtils.isEmpty treats both null and "" as empty, so both fall back to
		// R.drawable.mx_cover_banner.
		if (!TextUtils.isEmpty(coverImgUrl)) {

			ImageLoader.getInstance().displayImage(coverImgUrl, ivEditCover);
		} else {

			ivEditCover.setImageResource(R.drawable.mx_cover_banner);
		}
	}

	private void setListener() {
		ivEditCover.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogCover();
			}
		});
	}

	/**
	 * A full-width dialog pinned to the bottom of the window. Each option dismisses it before
	 * starting its action, and cancel only dismisses it.
	 */
	private void showDialogCover() {
		final Dialog dialog = new Dialog(getActivity(),
				R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_multimediainfo_edit_cover_layout);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.width = LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		View takePhoto = dialog.findViewById(R.id.multi_edit_cover_photo);
		takePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				takePicture();
			}
		});

		View gallery = dialog.findViewById(R.id.multi_edit_cover_gallery);
		gallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openGallery();
			}
		});

		dialog.findViewById(R.id.multi_edit_cover_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private void takePicture() {
		// mkdirs' result is not checked here; the photo target is simply placed in this directory.
		File rootDir = new File(AppConstant.CARD_COM_ICON_DIR);
		if (!rootDir.exists()) {
			rootDir.mkdirs();
		}
		tempImgFile = new File(rootDir,
				PhotoUtil.generate_card_temp_img_name());
		// The result comes back to onActivityResult as REQUEST_CODE_TAKE_PICTURE, which starts the
		// crop from tempImgFile, so tempImgFile must be assigned before this call.
		PhotoUtil.takePhoto(this, tempImgFile);

	}

	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, PhotoUtil.REQUEST_CODE_GALLERY);
	}

	private void startCrop() {
		// The millisecond prefix gives each crop a fresh name, e.g. "12345temp_cover_image.jpg",
		// so an earlier upload's file is not reused.
		temlCropImgPath = System.currentTimeMillis() + TEMP_COVER_IMAGE_NAME;
		Intent intent = new Intent();
		intent.putExtra("tmp_img_path", tempImgFile.getPath());
		intent.putExtra("img_path", temlCropImgPath);
		intent.setClass(getActivity(), CropBackImageActivity.class);
		startActivityForResult(intent, PhotoUtil.REQUEST_CODE_CROP_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is dropped entirely, including the super call at the
		// end.
		if (resultCode == Activity.RESULT_OK) {
			// 2: photo taken, 1: picked from gallery, 3: crop finished
			if (requestCode == PhotoUtil.REQUEST_CODE_TAKE_PICTURE) {
				startCrop();
			} else if (requestCode == PhotoUtil.REQUEST_CODE_GALLERY) {
				if (data == null) {
					return;
				}
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					is = getActivity().getContentResolver()
							.openInputStream(data.getData());
					// The limit is 10 * 1024 * 1024 = 10485760 bytes. A larger image shows a toast
					// and returns before any file is written or a crop is started.
					long size = FileUtil.getContentSize(getActivity(), data.getData(), is);
					if (size > 10 * 1024 * 1024) {
						CommonUtil.showToast(R.string.tip_upload_too_big_image,
								Toast.LENGTH_LONG);
						is.close();
						return;
					}
					File rootDir = new File(AppConstant.CARD_COM_ICON_DIR);
					if (!rootDir.exists()) {
						rootDir.mkdirs();
					}
					tempImgFile = new File(rootDir, TEMP_COVER_IMAGE_NAME);

					if (tempImgFile.exists()) {
						tempImgFile.createNewFile();
					}
					fos = new FileOutputStream(tempImgFile);
					FileUtil.copy(is, fos);
					// The crop activity is launched before the streams are closed here. The
					// finally block closes them again through closeQuietly.
					startCrop();
					is.close();
					fos.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				} finally {
					FileUtil.closeQuietly(is);
					FileUtil.closeQuietly(fos);
				}

			} else if (requestCode == PhotoUtil.REQUEST_CODE_CROP_IMAGE) {
				// The source image is no longer needed once the crop has returned. The crop output
				// is looked up under APP_ROOT_DIR, and nothing is uploaded if it is missing.
				if (tempImgFile != null && tempImgFile.exists()) {
					tempImgFile.delete();
				}
				final File tempCropFile = new File(AppConstant.APP_ROOT_DIR,
						temlCropImgPath);
				if (tempCropFile.exists()) {
					uploadImage(tempCropFile.getAbsolutePath());
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The upload runs on the shared executor. A null result or "error_path" shows a failure toast
	 * and stops. Otherwise the display and save steps are posted to the UI thread.
	 */
	private void uploadImage(final String path) {
		YYNewsService.executor.execute(new Runnable() {

			@Override
			public void run() {
				coverImgUrl = PhotoUtil.uploadImage(path);
				if (coverImgUrl == null) {
					ToastUtil.showToast(getActivity(),
							"\u4e0a\u4f20\u56fe\u7247\u5931\u8d25\uff0c\u4fdd\u5b58\u4fe1\u606f\u65e0\u6548\uff01");
					return;
				} else if (coverImgUrl == "error_path") {
					ToastUtil.showToast(getActivity(),
							"\u4e0a\u4f20\u56fe\u7247\u5931\u8d25\uff0c\u4fdd\u5b58\u4fe1\u606f\u65e0\u6548\uff01");
					return;
				}
				// getActivity() is null once the fragment has been detached during the upload. The
				// UI step is then skipped, and the cropped file is left on disk.
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The local cropped file is deleted only after a successful upload, before
						// the new URL is shown and stored on the user.
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
						ImageLoader.getInstance().displayImage(coverImgUrl,
								ivEditCover);
                        mUser.setCover(coverImgUrl);
                        mUser.save("");
					}
				});

			}
		});

	}

	/**
	 * Does nothing while mListener is null.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

}
