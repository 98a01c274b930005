/*
 * Decodes barcodes from live camera preview frames with a ZBar ImageScanner, run on every frame
 * while the previewing flag is true. In QR mode the decoded text must contain a fixed prefix. The
 * 32 characters after it go to the server, and a successful reply opens CardDetailActivity for the
 * returned user. In the other mode the raw text is returned to the caller as RESULT_URL through
 * setResult. stopScanQrcode releases the camera and clears previewing, which ends frame
 * processing. The loading dialog created for the request is dismissed in the callbacks or
 * cancelled in onDestroy.
 */
package com.valnetec.yunpian.app.activity.cardexchange;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.dialog.LoadingDialog;
import com.valnetec.yunpian.app.fragment.CameraPreview;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.RequestBuilder;
import com.valnetec.yunpian.app.network2.RequestCallBack;
import com.valnetec.yunpian.app.network2.RequestInterface;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.HashMap;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import retrofit2.Call;
import retrofit2.Response;

public class QrScanActivity extends BaseActivity {
    private static final String TAG = QrScanActivity.class.getSimpleName();

    /**
     * May be null after getStringExtra. The value "makeMx" switches the prompt and title and shows
     * the edit dialog.
     */
    private String requestStr = "";

    private static final int INFO_PREVIEWIGNG = 1;
    private static final int INFO_SCAN_SUSS = 2;

    public static final String ARG_IS_QR = "ARG_IS_QR";
    public static final String ARG_REQUEST_STR = "request_str";
    public static final String RESULT_URL = "result_url";

    private ImageView ivQrcode_scan_line;

    private CameraPreview mCameraPreview;

    private FrameLayout flCameraPreview;

    private ImageScanner scanner;

    /**
     * Gates onPictureTaken. Frames that arrive while it is false are dropped without scanning.
     */
    private boolean previewing = false;

    /**
     * Starts true so the block in onCreate runs once, clearing it and turning previewing on.
     */
    private boolean barcodeScanned = true;

    private boolean isQr;

    private TextView tvPrompt;

    private int mUserId;

    /**
     * INFO_SCAN_SUSS clears previewing on the main thread. The code that sends it also calls
     * stopScanQrcode, which clears the flag directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == INFO_PREVIEWIGNG) {
                tvPrompt.setText("扫描中，请稍候");
            }

            if (msg.what == INFO_SCAN_SUSS) {
                previewing = false;
            }
        }
    };

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        ToolBarUtil.setToolBar(this);

        ivQrcode_scan_line = (ImageView) findViewById(R.id.ivQrcode_scan_line);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_qrcode_scanline);
        ivQrcode_scan_line.setAnimation(animation);

        tvPrompt = (TextView) findViewById(R.id.tvPrompt);
        scanner = new ImageScanner();
        // With symbology 0 the setting applies to all symbol types. A density of 3 scans every
        // third column and row, which is faster than scanning every line.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
        if (barcodeScanned) {
            barcodeScanned = false;
            previewing = true;
        }

        flCameraPreview = (FrameLayout) findViewById(R.id.flCameraPreview);
        // previewCb sends each preview frame to onPictureTaken. autoFocusCB only logs the focus
        // result.
        mCameraPreview = new CameraPreview(this, previewCb, autoFocusCB);
        flCameraPreview.addView(mCameraPreview);

        mUserId = YunPianApplication.getApplication().getAccount().getUserId();

        Intent intent = getIntent();
        if(null != intent){
            requestStr = intent.getStringExtra(ARG_REQUEST_STR);
            isQr = intent.getBooleanExtra(ARG_IS_QR,false);
        }

        // TextUtils.isEmpty covers both a null and an empty extra.
        if(!TextUtils.isEmpty(requestStr)) {
            if (requestStr.equals("makeMx")) {
                tvPrompt.setText(getString(R.string.qr_multi_media_info_url));
                ((TextView)findViewById(R.id.tvTitle)).setText(getString(R.string.multi_media_info_edit_title));
                showDialog();
            }
        }
    }

    private void showDialog() {
        final Dialog dialog = new Dialog(this,R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_edit_multimediainfo_layout);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        Point p = DisplayUtil.getScreenMetrics(YunPianApplication.getApplication());
        // Screens wider than 1280 px get a dialog half as wide, so 1440 gives 720. Narrower
        // screens get four fifths, so 1080 gives 864.
        if (p.x > 1280) {
            lp.width = p.x /2;
        } else {
            lp.width = p.x * 4 / 5; // 宽度
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.findViewById(R.id.edit_multimedia_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The camera is released before finishing, so preview frames stop being scanned.
        stopScanQrcode();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes through onBackPressed, so it also releases the camera.
        if(android.R.id.home == item.getItemId()){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // 当QR扫码成功后，先通过接口向服务器获取该二维码所代表的用户的基本信息，
    // 然后跳转到该用户的名片
    private void get_qr_scan_result(String eid) {
        // A nonzero result_code finishes without dismissing the dialog, and onDestroy cancels it.
        // On success the scanned user's uid and source type 1 are passed to the card screen.
        RequestCallBack<ResponseBean.DiscoverItem> cb = new RequestCallBack<ResponseBean.DiscoverItem>() {
            @Override
            public void onSuccess(Call<ResponseBean.DiscoverItem> call, Response<ResponseBean.DiscoverItem> response) {
                ResponseBean.DiscoverItem discoverItem = response.body();
                Log.d(TAG, "get_qr_scan_result result_code:" + discoverItem.result_code);
                if (discoverItem.result_code != 0) {
                    finish();
                } else {
                    loadingDialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("user_id", discoverItem.user_info.getUid());
                    intent.putExtra(AddFriendRequestActivity.ARG_SOURCE_TYPE, 1);
                    if(1 == discoverItem.category){
                    }else if(2 == discoverItem.category){
                    }
                    intent.setClass(QrScanActivity.this, CardDetailActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFail(Call<ResponseBean.DiscoverItem> call, Throwable t) {
                Log.e(TAG, "get_qr_scan_result retrofitError:" + t);
                CommonUtil.showToast(R.string.qr_scan_network_error, Toast.LENGTH_LONG);
                loadingDialog.dismiss();
                finish();
            }
        };

        // The dialog is created before the call is enqueued, because both callbacks dismiss it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setTipInfo(getResources().getString(R.string.qr_scan_load_ing));

        Log.d(TAG, "get_qr_scan_result uid:" + mUserId + " scanned_uid:" + eid);
        HashMap<String, Object> paraMap = new HashMap<>();
        // The request body carries only the 32-character id under the key "eid".
        paraMap.put("eid", eid);
        RequestInterface.ExchangeInterface exchangeInterface = RequestBuilder.getInstance().build(RequestInterface.ExchangeInterface.class);
        Call<ResponseBean.DiscoverItem> call = exchangeInterface.get_qr_scan_result(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            Log.i(TAG, "onPreviewFrame");
            onPictureTaken(data, camera);
        }
    };

    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            Log.d(TAG,"onAutoFocus"+success);
        }
    };

    private void onPictureTaken(byte[] bytes, Camera camera) {
        if (previewing) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            // "Y800" makes ZBar read the buffer as 8-bit luminance of width×height bytes, for
            // example 307200 bytes for a 640×480 preview.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(bytes);

            // scanImage returns the number of symbols found. Zero means nothing was decoded, and
            // the next frame is tried.
            int result = scanner.scanImage(barcode);
            Log.d(TAG, "onPictureTaken result:" + result);

            if (result != 0) {
                String barCode = getBarCode(scanner.getResults());
                // A null code, whether unreadable or missing the prefix, leaves previewing true,
                // so scanning goes on with later frames.
                if (barCode != null) {
                    if (isQr) {
                        // When offline, the camera is stopped and the screen closes without
                        // sending any request.
                        if(!CommonUtil.isOnline()){
                            handler.sendEmptyMessage(INFO_SCAN_SUSS);
                            tvPrompt.setText(R.string.scan_qrcode_no_network);
                            stopScanQrcode();
                            Log.d(TAG, "onPictureTaken offline barCode:" + barCode);
                            finish();
                        }else {
                            handler.sendEmptyMessage(INFO_SCAN_SUSS);
                            Log.d(TAG, "onPictureTaken qr barCode:" + barCode);
                            stopScanQrcode();
                            get_qr_scan_result(barCode);
                        }
                    } else {
                        // In non-QR mode the decoded text goes back unchanged to the activity that
                        // started this one.
                        stopScanQrcode();
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_URL, barCode);
                        setResult(RESULT_OK, intent);
                        Log.d(TAG, "onPictureTaken raw barCode:" + barCode);
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Concatenates the data of all decoded symbols, so two symbols "AB" and "CD" give "ABCD". An
     * empty result sets the unsupported prompt and returns null.
     */
    private String getBarCode(SymbolSet syms) {
        String barCode = "";
        for (Symbol sym : syms) {
            barCode = barCode + sym.getData();
        }

        if (barCode.length() == 0) {
            tvPrompt.setText(R.string.qrcode_unsupport);
            barCode = null;
        } else {
            Log.d(TAG, "getBarCode barCode:" + barCode);
            if (isQr) {
                // The prefix is 34 characters, so the text needs at least 66 and the 32 characters
                // right after the prefix are kept. A missing prefix or shorter text gives null,
                // and scanning continues.
                String baseUrl = "http://www.qrcard.example/card/?i=";
                // indexOf finds the first occurrence anywhere in the text, so leading text is
                // allowed. With the prefix at index 5 the text needs at least 71 characters, and
                // characters 39 to 70 are kept.
                int i = barCode.indexOf(baseUrl);

                // 截取前缀之后的32位标识
                barCode = (-1 != i && i + baseUrl.length() + 32 <= barCode.length())
                        ? barCode.substring(i + baseUrl.length(), i + baseUrl.length() + 32)
                        : null;
            }
        }

        return barCode;
    }

    /**
     * Any exception is swallowed. If releaseCamera throws, previewing stays as it was and the scan
     * line keeps animating.
     */
    private void stopScanQrcode() {
        try {
            Log.d(TAG, "stopScanQrcode");
            mCameraPreview.releaseCamera();
            previewing = false;
            ivQrcode_scan_line.clearAnimation();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        // Cancels a dialog that is still showing, for example after a nonzero result_code finished
        // the activity without dismissing it.
        super.onDestroy();
        if (null != loadingDialog) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    static {
        // Loads the native iconv library when the class initialises, before the ZBar scanner is
        // created in onCreate.
        System.loadLibrary("iconv");
    }
}
