/*
 * Runs a camera preview for capturing a business card and hands the picture to the card SDK's
 * recognition screen; a gallery pick and a flash toggle are the other paths. The SurfaceHolder
 * callback opens the back camera once the surface exists and sizes the preview and picture to the
 * screen. It releases the camera when the surface goes away, and onDestroy releases the camera too
 * if it is still held. The shutter runs autofocus and then takePicture, and the JPEG bytes go into
 * DataTruck before CardDealActivity starts. onActivityResult reads the recognition status from
 * DataTruck: on success it closes the screen or opens the card editor, depending on the tag extra,
 * and on failure it shows a retry dialog. A gallery pick is first copied to a local file and sent
 * to OCR by path.
 */
package com.valnetec.yunpian.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.loginandregist.FillMyInfoActivity;
import com.valnetec.yunpian.app.annotation.InjectUtility;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.constant.AppConstant;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.editor.CardEditorActivity;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.FileUtil;
import com.valnetec.yunpian.app.util.OcrUtil;
import com.valnetec.yunpian.app.util.PhotoUtil;
import com.rayin.common.DataTruck;
import com.rayin.common.carddeal.CardDealActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * 预览用 容联SDK相机功能
 */

public class NewPreViewActivity extends BaseActivity implements View.OnClickListener {

    /** The request code and tag of fragment/YyCubeFragment, which opens this screen and stays out of the build. */
    private static final class YyCubeFragment {
        static final int REQUESTCODE_RYSDK = 111;
        static final String TAG = "YyCubeFragment";
    }

    /**
     * Screen size in pixels; setCameraParameters compares camera sizes against these with width
     * and height swapped.
     */
    private int screenWidth;
    private int screenHeight;
    private Camera camera;
    /**
     * Shared by ocFlashLight, setCameraParameters and onDestroy, each of which refetches it from
     * the camera before changing it.
     */
    private Camera.Parameters parameters = null;
    private SurfaceView surfaceView;
    private Button takePicBtn;
    private TextView btnGalley;
    //系统相册选择图片返回的路径
    private String fromGalleryImgPath;
    /**
     * Created on the first gallery pick and then reused, so every later pick overwrites the same
     * tempImage.jpg.
     */
    private File tempImgFile;
    /**
     * Time of the last accepted shutter press, used for the 500 ms guard in onClick.
     */
    private long takePhoteTime;
    /**
     * True after a gallery pick and false after a shutter press; showFailedDialog uses it to
     * choose the retry text and whether retrying reopens the gallery.
     */
    private boolean isPick;
    /**
     * 标记从哪个界面进入预览
     */
    private String tag;
    private LinearLayout ivtitleLayout;
    private TextView titleText;
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_new);
        setToolBar();
        initView();
    }

    private void setToolBar() {
        ImageView ivReturn = (ImageView) findViewById(R.id.ivReturn);
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 和点击返回键调用一样的方法
                onBackPressed();
            }
        });
        InjectUtility.initAnnotation(this);
    }

    private void initView() {
        tag = getIntent().getStringExtra("tag");
        screenWidth = DisplayUtil.getScreenMetrics(this).x;
        screenHeight = DisplayUtil.getScreenMetrics(this).y;
        surfaceView = (SurfaceView) findViewById(R.id.preview_surfaceView);
        takePicBtn = (Button) findViewById(R.id.btn_take_picture);
        btnGalley = (TextView) findViewById(R.id.btnGalley);
        ivtitleLayout = (LinearLayout) findViewById(R.id.ivtitleLayout);
        titleText= (TextView) findViewById(R.id.tvTitle);
        holder = surfaceView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.setKeepScreenOn(true);
        // The camera is opened only in SurfaceCallback, once the surface exists, because
        // setPreviewDisplay needs a created surface.
        holder.addCallback(new SurfaceCallback());
        takePicBtn.setOnClickListener(this);
        btnGalley.setOnClickListener(this);
        ivtitleLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_picture:
                isPick = false;
                long mills = System.currentTimeMillis();
                // A refused press does not update takePhoteTime. For example, a press at t=1000 is
                // accepted, a press at t=1300 is refused, and a press at t=1600 is accepted
                // because 600 > 500.
                if (mills - takePhoteTime > 500) {
                    takePhoteTime = mills;
                    // The picture is taken from the autofocus callback rather than directly here.
                    camera.autoFocus(autoFocus);
                } else {
                    ToastUtil.showToast(this, "按得太快了");
                }
                break;
            case R.id.ivtitleLayout:
                ocFlashLight();
                break;
            case R.id.btnGalley:
                isPick = true;
                //查图
                PhotoUtil.openGallery(this, PhotoUtil.REQUEST_CODE_GALLERY);
                break;

            default:
                break;
        }
    }

    /**
     * 开/关 闪光灯
     */
    private void ocFlashLight() {
        if (camera != null) {
            parameters = camera.getParameters();
            // Any mode other than off, such as auto, is treated as on and switched off.
            if (Camera.Parameters.FLASH_MODE_OFF.equals(parameters.getFlashMode())) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                titleText.setText("已开启");
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                titleText.setText("已关闭");
            }
            camera.setParameters(parameters);
        }
    }

    /**
     * Writes the bytes to tem.jpg under CARD_IMG_DIR, deleting any old file first and creating the
     * directory if needed; any I/O error is only printed.
     */
    private void save(byte[] data) {
        try {
            File file = new File(AppConstant.CARD_IMG_DIR, "tem.jpg");
            if (file.exists()) {
                file.delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            if (fos != null) {
                fos.write(data, 0, data.length);
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ignores the success flag, so a failed focus still shoots; the null check is on the camera
     * passed into the callback.
     */
    Camera.AutoFocusCallback autoFocus = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (camera != null) {
                camera.takePicture(null, null, new MyPictureCallback());
            }
        }
    };

    private final class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,
                                   int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            try {
                // If opening or setup throws, the exception is printed and the finally block
                // decides: while camera is still null, the user gets a toast and the screen
                // closes.
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                camera.setPreviewDisplay(holder);
                //让摄像头图片放置方向顺着手机屏幕放置。如果不加这行代码，图片预览框的窗口方向和手机屏幕方向不一致
                //原理：给图像一个90度的旋转
                camera.setDisplayOrientation(90);
                // Parameters are applied before startPreview so the preview starts at the chosen
                // size.
                setCameraParameters();
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (camera == null) {
                    ToastUtil.showToast(NewPreViewActivity.this, getString(R.string.camera_service_fault));
                    finish();
                }
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releasing and nulling here lets onDestroy skip the camera when the surface is
            // already gone.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }

    }

    private final class MyPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                //拍照得到的数据交给容联SDK
                DataTruck.get().setCapImgData(data);
                //交给容联sdk，调用名片识别界面
                Intent intent = new Intent(NewPreViewActivity.this, CardDealActivity.class);
                // The image bytes reach the SDK through the DataTruck singleton set above, not
                // through the intent.
                intent.removeExtra("card_path");
                // 打开容联的名片识别
                startActivityForResult(intent, YyCubeFragment.REQUESTCODE_RYSDK);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // takePicture stops the preview, so it is restarted here even if the hand-off to
                // the SDK failed.
                camera.cancelAutoFocus();
                camera.startPreview();
            }
        }
    }

    //<editor-fold desc="名片识别 前置动作方法">

    /**
     * 分辨率设置
     */
    private void setCameraParameters() {
        // Preview and picture sizes are chosen the same way: the supported size with the smallest
        // |width - screenHeight| + |height - screenWidth|, because camera sizes are landscape and
        // the screen is portrait. On a 1080x1920 screen, 1920x1080 scores 0 and ends the search at
        // once, while 1280x720 scores 640 + 360 = 1000.
        parameters = camera.getParameters();
        parameters.getSupportedPictureFormats();
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        //设置图片格式及预览大小
        parameters.setPictureFormat(ImageFormat.JPEG);
        //获取相机可以设置的分辨率
        List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();
        int preWidth = 0;
        int preHeigth = 0;
        int minDefaultValue = Integer.MAX_VALUE;
        for (int i = 0; i < previewSizeList.size(); i++) {
            int widthValue = previewSizeList.get(i).width;
            int heightValue = previewSizeList.get(i).height;
            int temMinValue = Math.abs(widthValue - screenHeight) + Math.abs(heightValue - screenWidth);

            if(temMinValue == 0){
                preWidth = widthValue;
                preHeigth = heightValue;
                break;
            } else if(temMinValue < minDefaultValue){
                preWidth = widthValue;
                preHeigth = heightValue;
                minDefaultValue = temMinValue;
            }
        }
        // The preview size stays at the camera default when no size was listed.
        if (preWidth > 0 && preHeigth > 0) {
            //宽度和高度调换 屏幕是竖屏 而数据是横屏
            parameters.setPreviewSize(preWidth, preHeigth);
        }
        minDefaultValue = Integer.MAX_VALUE;
        preWidth = 0;
        preHeigth = 0;
        List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
        for (int i = 0; i < sizeList.size(); i++) {
            int widthValue = sizeList.get(i).width;
            int heightValue = sizeList.get(i).height;
            int temMinValue = Math.abs(widthValue - screenHeight) + Math.abs(heightValue - screenWidth);
            if(temMinValue == 0){
                preWidth = widthValue;
                preHeigth = heightValue;
                break;
            } else if(temMinValue < minDefaultValue){
                preWidth = widthValue;
                preHeigth = heightValue;
                minDefaultValue = temMinValue;
            }
        }
        Camera.Size pictureSize = parameters.getPictureSize();
        // The chosen picture size replaces the default only when the default width is below both
        // the chosen width and the chosen height. A 640x480 default with 1920x1080 chosen is
        // replaced; a 2560-wide default is kept.
        if (preWidth > 0 && preHeigth > 0 && pictureSize.width < preWidth && pictureSize.width < preHeigth) {
            parameters.setPictureSize(preWidth, preHeigth);
        }
        try {
            // A failure here is only printed, and surfaceCreated still goes on to start the
            // preview.
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //</editor-fold>

    //<editor-fold desc="容联SDK相关配置">

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the case where surfaceDestroyed has not already released the camera.
        if (camera != null) {
            parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 处理名片识别、图库选图和名片编辑的返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (YyCubeFragment.REQUESTCODE_RYSDK == requestCode) {
            // The recognition outcome is read from the DataTruck singleton, not from resultCode or
            // data.
            DataTruck.RecogStatus recog_status = DataTruck.get().getRecogStatus();
            switch (recog_status) {
                case succ:
                    if (OcrUtil.is_ocr_succ()) {
                        // Needs both the succ status and OcrUtil.is_ocr_succ. A YyCubeFragment tag
                        // closes this screen, and a FillMyInfoActivity tag opens the card editor
                        // to create the user's own card from OCR under request code 3. Any other
                        // tag leaves the preview open.
                        if (YyCubeFragment.TAG.equals(tag)) {
                            finish();
                        } else if (FillMyInfoActivity.TAG.equals(tag)) {
                            Intent intent = new Intent();
                            intent.putExtra("edit_type", CardEditorActivity.EDIT_TYPE_OCR_CREATE);
                            intent.putExtra("edit_target", CardEditorActivity.EDIT_SELF);
                            intent.setClass(this, CardEditorActivity.class);
                            startActivityForResult(intent, 3);
                        }
                    }
                    break;
                case fail:
                    showFailedDialog();
                    break;
                default:
                    break;
            }
        } else if (requestCode == PhotoUtil.REQUEST_CODE_GALLERY) {
            //查图图库接口
            if (data != null) {
                // A pick that returns no data does nothing.
                try {
                    // The gallery pick: the image is copied into a local file because
                    // OCR is started from a path.
                    InputStream is = getContentResolver().openInputStream(data.getData());
                    //缓存识别出来的内容
                    if (tempImgFile == null) {
                        File rootDir = new File(AppConstant.CARD_IMG_DIR);
                        if (!rootDir.exists()) {
                            rootDir.mkdirs();
                        }
                        tempImgFile = new File(rootDir, "tempImage.jpg");
                    }
                    FileOutputStream fos = new FileOutputStream(tempImgFile);
                    FileUtil.copyAndClose(is, fos);
                    // Request code 12 brings this OCR result back into the branch below.
                    fromGalleryImgPath = tempImgFile.getPath();
                    if (!TextUtils.isEmpty(fromGalleryImgPath)) {

                        PhotoUtil.startOcrFromGallery(this, fromGalleryImgPath, 12);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (requestCode == 12) {
            // Unlike the camera branch, a gallery OCR success closes the screen whatever the tag
            // is.
            DataTruck.RecogStatus recog_status = DataTruck.get().getRecogStatus();
            switch (recog_status) {
                case succ:
                    if (OcrUtil.is_ocr_succ()) {
                        finish();
                    }
                    break;
                case fail:
                    showFailedDialog();
                    break;
                default:
                    break;
            }
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // After RESULT_OK from the card editor, the app restarts from the splash.
            CommonUtil.redirectToSplash(true, this);
        }
    }

    private void showFailedDialog() {
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_preview_layout);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        Point p = DisplayUtil.getScreenMetrics(YunPianApplication.getApplication());

        // The dialog is half the screen width above 1000 px and three fifths otherwise: 1080 px
        // gives 540, and 720 gives 432.
        if (p.x > 1000) {
            lp.width = p.x / 2;
        } else {
            lp.width = p.x * 3 / 5;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        TextView rerap = (TextView) dialog.findViewById(R.id.preview_btn_rerap);
        if (isPick) {
            rerap.setText(getString(R.string.ry_card_resel));
        } else {
            rerap.setText(getString(R.string.ry_card_deal_buttext_recap));
        }
        rerap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a camera failure, retry only dismisses the dialog and leaves the live
                // preview for another shot; after a gallery failure, it reopens the gallery
                // through the button's own click handler.
                if (isPick) {
                    btnGalley.performClick();
                }
                dialog.dismiss();
            }
        });
        View tips = dialog.findViewById(R.id.preview_btn_tips);
        tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The dialog is closed before the tips screen opens, and this screen stays
                // underneath.
                Intent intent = new Intent(NewPreViewActivity.this, NewPreViewTipsActivity.class);
                startActivity(intent);
            }
        });
        dialog.findViewById(R.id.preview_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Cancel closes both the dialog and this screen.
                finish();
            }
        });
        // Not cancelable, so back or an outside touch cannot dismiss it and one of the three
        // buttons must be used.
        dialog.setCancelable(false);
        dialog.show();
    }
    //</editor-fold>


}
