/*
 * Shows a user's multimedia cover image and lets the viewer open that user's multimedia page, or
 * lets the owner change the cover. newInstance stores a mode in the arguments, and onCreate reads
 * it back. setData and onActivityCreated both call setDataToView, which runs only once a user is
 * set and the view exists; it loads the cover and asks the server for the page URL in the
 * background. In EDIT mode, taps open a chooser dialog. From there the camera or gallery image
 * goes through onActivityResult to a crop screen, is uploaded on a background executor, and
 * finally updates the cover view and the saved user on the UI thread.
 */
package com.valnetec.yunpian.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.MultimediaLoginActivity;
import com.valnetec.yunpian.app.activity.MultimediaShowActivity;
import com.valnetec.yunpian.app.activity.cardexchange.QrScanActivity;
import com.valnetec.yunpian.app.constant.AppConstant;
import com.valnetec.yunpian.app.database.User;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.editor.CropBackImageActivity;
import com.valnetec.yunpian.app.information.YYNewsService;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.RequestBuilder;
import com.valnetec.yunpian.app.network2.RequestCallBack;
import com.valnetec.yunpian.app.network2.RequestInterface;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.FileUtil;
import com.valnetec.yunpian.app.util.PhotoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class MultimediaInfoFragment extends Fragment{

    private static final String TAG = MultimediaInfoFragment.class.getSimpleName();

    /**
     * Set in onActivityCreated so that setDataToView and getMoXiuUrl do nothing until the views
     * exist.
     */
    private boolean mIsViewCreated = false;
    /**
     * Mode values passed to newInstance; EDIT is also the request code for the QR scan screen.
     */
    public static final int SCAN = 1;
    public static final int EDIT = 2;
    public static final int AD = 3;
    /**
     * Marker searched for in a scanned QR result; the text after it is the login code, for example
     * "...login&random=AB12CD34" yields "AB12CD34".
     */
    public static final String BaseUrl = "login&random=";
    /**
     * Intent extra key used to hand that 8-character code to MultimediaLoginActivity.
     */
    public static final String RANDOM_TAG = "random_tag";
    private RelativeLayout rlHead;

    private User mUser;
    private ImageView coverImg;
    private ImageView coverPlayImg;
    /**
     * Stays empty until the URL request succeeds with result_code 0, and an empty value blocks
     * opening the page in non-edit mode.
     */
    private String mxUrl = "";
    private String coverImgUrl = "";
    private TextView ivAddCardBackBtn;
    private LayoutInflater mInflater;
    private int mHeight;
    private int mScanType;
    private int mxUserId;
    private int imgWidth, imgHeight;

    /**
     * Shared by the camera, gallery and crop steps: takePicture or the gallery copy sets it,
     * startCrop passes its path on, and the crop result deletes it.
     */
    private File tempImgFile;
    /**
     * Relative file name chosen by startCrop; the crop result and uploadImage both resolve it
     * under AppConstant.APP_ROOT_DIR.
     */
    private String temlCropImgPath;
    private final static  String TEMP_IMAGE_NAME = "temp_cover.jpg";


    /**
     * The mode travels in the arguments bundle, so it is restored with the fragment; onCreate
     * reads it, and 0 means no mode was given.
     */
    public static MultimediaInfoFragment newInstance(int scantype) {
        MultimediaInfoFragment multimediaFragment = new MultimediaInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("scantype", scantype);
        multimediaFragment.setArguments(bundle);
        return multimediaFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only populated when the fragment comes from newInstance, which this
        // line depends on.
        mScanType = getArguments().getInt("scantype", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);

        imgWidth = metric.widthPixels;
        // For example, a 1080-pixel-wide screen gives 1080 * 0.616 = 665.28, truncated to 665.
        imgHeight = (int) (imgWidth * 0.616f);

        View rootView = inflater.inflate(R.layout.fragment_multimedia_info, container, false);
        rlHead = (RelativeLayout) rootView.findViewById(R.id.rlHead);
        if(mScanType == EDIT) {
            rlHead.setVisibility(View.VISIBLE);
        }
        ivAddCardBackBtn = (TextView) rootView.findViewById(R.id.ivAddCardBackBtn);
        coverImg = (ImageView) rootView.findViewById(R.id.mx_cover_img);
        coverPlayImg = (ImageView) rootView.findViewById(R.id.mx_cover_play);
        // The play icon keeps fading in until onDestroy clears the animation.
        startPlayAnimation();
        mInflater = LayoutInflater.from(getActivity());
        Point p = DisplayUtil.getScreenMetrics(getActivity());
        // The cover is two thirds of the screen width tall, for example 1080 gives 720; getHeight
        // reports this value to callers.
        mHeight = (p.x * 2) / 3;
        coverImg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mHeight));
        setListener();
        return rootView;
    }

    /**
     * Fades from fully transparent to opaque over 2 seconds, then restarts, with no end of its
     * own.
     */
    private void startPlayAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        coverPlayImg.startAnimation(animation);
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mIsViewCreated = true;
        setDataToView();
    }

    /**
     * Either setData or onActivityCreated may run first; whichever runs second finds both
     * conditions true and does the work. Running it again refreshes the cover and re-requests the
     * URL.
     */
    private void setDataToView() {
        if (mUser != null && mIsViewCreated) {
            coverImgUrl = mUser.getCover();
            if (!TextUtils.isEmpty(coverImgUrl)) {
                ImageLoader.getInstance().displayImage(coverImgUrl, coverImg);
            } else {
                coverImg.setImageResource(R.drawable.mx_cover_banner);
            }

            // The owner's own account id is used when editing, and the shown user's uid otherwise.
            // mxUserId must be set before getMoXiuUrl, which sends it.
            if (mScanType == EDIT) {
                mxUserId = YunPianApplication.getApplication().getAccount().getUserId();
            } else {
                coverPlayImg.setVisibility(View.VISIBLE);
                mxUserId = mUser.getUid();
            }
            getMoXiuUrl();
        }
    }

    public void setData(User user) {
        mUser = user;
        setDataToView();
    }

    private void setListener() {
        ivAddCardBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogEdit();
            }
        });

        // In non-edit mode the tap needs mxUrl, so a tap before the request returns, or after it
        // fails, only shows the "no multimedia" toast.
        coverImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mScanType == EDIT) {
                    showDialogEdit();
                } else {
                    if (TextUtils.isEmpty(mxUrl)) {
                        ToastUtil.showToast(getActivity(), getString(R.string.multimedia_no_tips));
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MultimediaShowActivity.class);
                        intent.putExtra("mxUserId", mxUserId);
                        intent.putExtra("scan_type", mScanType);
                        intent.putExtra("urltag", mxUrl);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Bottom-anchored, full-width dialog. Each option dismisses it first and then starts the
     * camera or gallery flow.
     */
    private void showDialogCover() {
        final Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_multimediainfo_edit_cover_layout);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialogWindow.setAttributes(lp);

        View takePhoto = dialog.findViewById(R.id.multi_edit_cover_photo);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                takePicture();
            }
        });

        View gallery = dialog.findViewById(R.id.multi_edit_cover_gallery);
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openGallery();
            }
        });

        View cancel = dialog.findViewById(R.id.multi_edit_cover_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same bottom-sheet setup as the cover dialog. Its options are scanning a QR code (result
     * arrives as request EDIT), opening the show page with the current mxUrl, or opening the cover
     * dialog.
     */
    private void showDialogEdit(){
        final Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_multimediainfo_layout);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialogWindow.setAttributes(lp);

        View pcLayout = dialog.findViewById(R.id.multi_btn_pc);
        pcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(getActivity(), QrScanActivity.class);
                // The "makeMx" request string is passed to QrScanActivity with the intent.
                intent.putExtra("request_str", "makeMx");
                startActivityForResult(intent, EDIT);
            }
        });
        View showMxView = dialog.findViewById(R.id.multi_btn_app);
        showMxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(getActivity(), MultimediaShowActivity.class);
                intent.putExtra("mxUserId", mxUserId);
                intent.putExtra("scan_type", mScanType);
                intent.putExtra("urltag", mxUrl);
                startActivity(intent);
            }
        });

        View coverEditView = dialog.findViewById(R.id.multi_btn_cover_edit);
        coverEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showDialogCover();
            }
        });


        final View cancel = dialog.findViewById(R.id.multi_btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts the user id as a request body built by RequestBuilder; the response arrives
     * asynchronously through the callback.
     */
    private void getMoXiuUrl() {
        if (mUser != null && mIsViewCreated) {
            RequestCallBack<ResponseBean.MoXiuResult> cb = new RequestCallBack<ResponseBean.MoXiuResult>() {
                @Override
                public void onSuccess(Call<ResponseBean.MoXiuResult> call, Response<ResponseBean.MoXiuResult> response) {
                    ResponseBean.MoXiuResult result = response.body();
                    // Cleared before the check, so a response that is empty or has a non-zero
                    // result_code removes any earlier URL instead of keeping it.
                    mxUrl = "";
                    if (result != null && result.result_code == 0) {
                        mxUrl = result.url;
                    }
                }
            };
            RequestInterface.MoXiuLoginInterface myMxRequest = RequestBuilder.getInstance().build(RequestInterface.MoXiuLoginInterface.class);
            HashMap<String, Object> paraMap = new HashMap<>();
            paraMap.put("user_id", mxUserId);
            Call<ResponseBean.MoXiuResult> call = myMxRequest.mxGetUrl(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }

    /**
     * Creates the icon folder if needed and records the target file in tempImgFile before
     * launching the camera, so a later crop can find the photo.
     */
    private void takePicture() {
        File rootDir = new File(AppConstant.CARD_COM_ICON_DIR);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        tempImgFile = new File(rootDir, PhotoUtil.generate_card_temp_img_name());
        PhotoUtil.takePhoto(MultimediaInfoFragment.this, tempImgFile);
    }

    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // Request code 1 routes the picked image to the gallery branch of onActivityResult.
        startActivityForResult(photoPickerIntent, 1);
    }

    private void startCrop() {
        // Prefixing the current milliseconds gives each crop output a new name, unlike the fixed
        // name of the gallery copy.
        temlCropImgPath = System.currentTimeMillis() + TEMP_IMAGE_NAME;
        Intent intent = new Intent();
        intent.putExtra("tmp_img_path", tempImgFile.getPath());
        intent.putExtra("img_path", temlCropImgPath);
        intent.setClass(getActivity(), CropBackImageActivity.class);
        // Request code 3 routes the finished crop to the upload branch of onActivityResult.
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // -1 is Activity.RESULT_OK. An OK EDIT result with data is a QR scan result, and the login
        // screen opens only for an 8-character code after the last marker.
        if (resultCode == -1 && requestCode == EDIT && data != null) {
            String url = data.getStringExtra("result_url");
            if (!TextUtils.isEmpty(url)) {
                int baseUrlIndex = url.lastIndexOf(BaseUrl);
                // The check requires the marker to be found (not -1), and an index of 0 is also
                // rejected.
                if (baseUrlIndex > 0) {
                    String random = url.substring(baseUrlIndex + BaseUrl.length(), url.length());
                    if (!TextUtils.isEmpty(random) && random.length() == 8) {
                        Intent intent = new Intent(getActivity(), MultimediaLoginActivity.class);
                        intent.putExtra(RANDOM_TAG, random);
                        startActivity(intent);
                    }
                }
            }
        }else if(resultCode == -1 && requestCode == EDIT) {
            startCrop();
        }else if (resultCode == -1 && requestCode == 1) {
            if (data == null) {
                return;
            }
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = getActivity().getContentResolver().openInputStream(data.getData());
                // reject images larger than 10 MB
                if (FileUtil.getContentSize(getActivity(), data.getData(), is) > 10485760) {
                    CommonUtil.showToast(R.string.tip_upload_too_big_image,Toast.LENGTH_LONG);
                    is.close();
                    return;
                }
                File rootDir = new File(AppConstant.CARD_COM_ICON_DIR);
                if (!rootDir.exists()) {
                    rootDir.mkdirs();
                }
                tempImgFile = new File(rootDir, TEMP_IMAGE_NAME);
                if(tempImgFile.exists()){
                    tempImgFile.createNewFile();
                }
                fos = new FileOutputStream(tempImgFile);
                FileUtil.copy(is, fos);
                // The crop screen is started only after the copy has finished writing. If any step
                // throws, the finally block still closes both streams.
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
        } else if (resultCode == -1 && requestCode == 3) {
            if (tempImgFile != null && tempImgFile.exists()) {
                tempImgFile.delete();
            }
            final File tempCropFile = new File(AppConstant.APP_ROOT_DIR, temlCropImgPath);
            if (tempCropFile.exists()) {
                uploadImage(tempCropFile.getAbsolutePath());
            }

        }
        super.onActivityResult(requestCode, resultCode,data);
    }
    /**
     * The upload runs on YYNewsService.executor, off the UI thread. A null result or "error_path"
     * means failure and only shows a toast; anything else is taken as the new cover URL.
     */
    private void uploadImage(final String path){
        YYNewsService.executor.execute(new Runnable() {
            @Override
            public void run() {
                coverImgUrl = PhotoUtil.uploadImage(path);
                if (coverImgUrl == null) {
                    ToastUtil.showToast(getActivity(), "上传图片失败，保存信息无效！");
                } else if (coverImgUrl == "error_path") {
                    ToastUtil.showToast(getActivity(), "上传图片失败，保存信息无效！");
                } else {
                    final FragmentActivity activity = getActivity();
                    // The fragment may have been detached while the upload ran; without an
                    // activity there is no UI thread to post to, so the result is dropped.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The cropped file is deleted only after a successful upload. The new
                            // URL is then shown and stored on mUser, which is saved so the cover
                            // persists.
                            File file = new File(AppConstant.APP_ROOT_DIR, temlCropImgPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            ImageLoader.getInstance().displayImage(coverImgUrl, coverImg);
                            mUser.setCover(coverImgUrl);
                            mUser.save("");
                        }
                    });
                }
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the repeating fade started in onCreateView.
        coverPlayImg.clearAnimation();
    }
}
