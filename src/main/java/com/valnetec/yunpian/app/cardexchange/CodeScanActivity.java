/*
 * Scans a QR code through the camera preview, then asks the exchange service for the card it names
 * and stores or shows that card. onCreate needs a card_id extra for the user's own card. It opens
 * the camera, starts the scan-line animation, configures the zbar scanner and starts the preview
 * with a frame callback and an autofocus loop. Each frame is scanned as greyscale. The first frame
 * that yields a valid share id stops the preview and calls fetchCardInfo, whose callback finishes
 * the activity on every path. onDestroy releases the camera.
 */
package com.valnetec.yunpian.app.cardexchange;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.cardholder.CardHolderItem;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.fragment.CameraPreview;
import com.valnetec.yunpian.app.network.BaseApiService;
import com.valnetec.yunpian.app.network.RemoteApiService;
import com.valnetec.yunpian.app.network.RequestCallBack;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CodeScanActivity extends ActionBarActivity {
    private static final String TAG = "CodeScanActivity";
    private static final String CARD_ID = "card_id";
    private ActionBar mActionBar;
    private Camera mCamera;
    private CameraPreview mPreview;
    private Handler autoFocusHandler;

    private String mCardId;

    /**
     * Starts true so onCreate's one-time preview start runs; it is set false as soon as the
     * preview starts and again in stopScanQrcode.
     */
    private boolean barcodeScanned = true;
    /**
     * Gates the autofocus loop: doAutoFocus only refocuses while this is true, so stopScanQrcode
     * and releaseCamera clear it to end the loop.
     */
    private boolean previewing = true;

    private ImageScanner scanner;

    static {
        // Loaded in the static initializer, so the native iconv library is present before onCreate
        // creates the ImageScanner.
        System.loadLibrary("iconv");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_code_scan);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mActionBar = getSupportActionBar();
        if (null != mActionBar) {
            // The value turns on home-as-up and the title. The mask also covers show-home, so
            // show-home is switched off.
            mActionBar.setDisplayOptions(
                    ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE,
                    ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        }

        Intent intent = getIntent();
        if (null != intent) {
            mCardId = intent.getStringExtra(CARD_ID);
            // Without the user's own card id there is nothing to exchange, so onCreate returns
            // before opening the camera.
            if (null == mCardId) {
                return;
            }
        }

        // Create an instance of Camera
        mCamera = getCameraInstance();
        // getCameraInstance returns null when Camera.open throws, for example when another app
        // holds the camera.
        if (null == mCamera) {
            CommonUtil.showToast(R.string.camera_service_fault, Toast.LENGTH_LONG);
            finish();
        } else {
            startScanAnimate();

            autoFocusHandler = new Handler();

            /* Instance barcode scanner */
            scanner = new ImageScanner();
            // A density of 3 on both axes makes zbar sample every third row and column, trading
            // some detection for speed.
            scanner.setConfig(0, Config.X_DENSITY, 3);
            scanner.setConfig(0, Config.Y_DENSITY, 3);

            // Add the preview view to the layout.

            RelativeLayout preview = (RelativeLayout) findViewById(R.id.cameraPreview);
            preview.addView(mPreview);

            if (barcodeScanned) {
                barcodeScanned = false;
                if (null == mCamera) {
                    CommonUtil.showToast("相机权限被关闭，请到安全中心打开！", Toast.LENGTH_SHORT);
                    finish();
                    return;
                }
                // The frame callback is registered before startPreview so early frames already
                // reach previewCb; autoFocus then starts the focus loop.
                mCamera.setPreviewCallback(previewCb);
                mCamera.startPreview();
                previewing = true;
                mCamera.autoFocus(autoFocusCB);
            }

            initView();
        }
    }

    private void initView() {
        ImageView imageTop = (ImageView) findViewById(R.id.imageTop);
        // An alpha of 130 out of 255 leaves each of the four masks around the scan window about
        // half opaque.
        imageTop.getBackground().setAlpha(130);

        ImageView imageBottom = (ImageView) findViewById(R.id.imageBottom);
        imageBottom.getBackground().setAlpha(130);

        ImageView imageLeft = (ImageView) findViewById(R.id.imageLeft);
        imageLeft.getBackground().setAlpha(130);

        ImageView imageRight = (ImageView) findViewById(R.id.imageRight);
        imageRight.getBackground().setAlpha(130);
    }

    private void startScanAnimate() {
        ImageView line_image = (ImageView) findViewById(R.id.qrcode_scan_line);
        // The line stays fixed horizontally and moves from the top (0) to 0.99 of the parent
        // height.
        TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE,
                0f, TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.99f);
        mAnimation.setDuration(8000);
        // A repeat count of -1 repeats forever; RESTART jumps back to the top after each 8-second
        // sweep.
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(Animation.RESTART);
        mAnimation.setInterpolator(new LinearInterpolator());
        line_image.setAnimation(mAnimation);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (android.R.id.home == id) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Stops the preview callbacks and releases the camera for other
     * applications to use.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            // previewing is cleared first so a pending doAutoFocus skips autoFocus. The frame
            // callback is removed before release so no frame arrives for a freed camera.
            previewing = false;
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            Log.d(TAG, "doAutoFocus: previewing " + previewing);
            // Stops the loop once scanning has stopped, because autoFocus would otherwise be
            // called on a stopped or released camera.
            if (previewing) {
                mCamera.autoFocus(autoFocusCB);
            }
        }
    };

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The preview size is read for each frame. Y800 treats the first width × height bytes
            // as greyscale, which matches the luminance plane at the start of the camera's default
            // NV21 frame; 640×480 reads 307200 bytes.
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            int result = scanner.scanImage(barcode);

            // scanImage returns the number of symbols found, so 0 means this frame had no code.
            if (result != 0) {
                String barCode = getBarCode(scanner.getResults());
                // getBarCode returns null after a toast when the content is empty or unrecognised,
                // and scanning goes on with the next frame.
                if (null != barCode) {
                    Log.d(TAG, "barCode:" + barCode);

                    /*
                     * Determine if the network is off
                     */
                    if (!CommonUtil.isOnline()) {
                        CommonUtil.showToast(R.string.scan_qrcode_no_network, Toast.LENGTH_LONG);
                        // Stopping the preview before the request means no later frame can start a
                        // second fetch.
                        stopScanQrcode();
                        CodeScanActivity.this.finish();
                    } else {
                        stopScanQrcode();
                        fetchCardInfo(barCode);
                    }
                }
            }
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            Log.d(TAG, "onAutoFocus");
            // Each focus completion posts doAutoFocus after 1000 ms, and that refocus ends here
            // again, forming a loop until previewing is false.
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    /**
     * Joins the data of every symbol in the frame before checking it. With the 34-character prefix
     * the text needs at least 66 characters. The id is the 32 characters right after the first
     * occurrence of the prefix, and anything after that is ignored.
     */
    private String getBarCode(SymbolSet syms) {
        String barCode = "";
        for (Symbol sym : syms) {
            // Symbol data is concatenated in the order the scanner reports it, so several codes in
            // one frame are joined before the prefix search.
            barCode += sym.getData();
        }

        // An empty barcode is not supported.
        if (0 == barCode.length()) {
            CommonUtil.showToast(R.string.qrcode_unsupport, Toast.LENGTH_LONG);
            return null;
        } else {
            // If it does not contain the card share URL followed by a 32 character id,
            // return directly
            String front = "http://www.cards.example/share/?i=";
            int idx = barCode.indexOf(front);
            // The prefix start plus 34 plus 32 must not exceed the length. For example, a prefix
            // found at index 5 in 70 characters needs 71, so that text is rejected.
            if (-1 == idx || idx + front.length() + 32 > barCode.length()) {
                CommonUtil.showToast(R.string.qrcode_invalid, Toast.LENGTH_LONG);
                return null;
            } else {
                String barcodeId = barCode.substring(idx + front.length(), idx + front.length() + 32);
                return barcodeId;
            }
        }
    }

    private void stopScanQrcode() {
        Log.d(TAG, "stopScanQrcode");
        // This only stops the preview; the camera stays open until releaseCamera runs in
        // onDestroy.
        barcodeScanned = false;
        previewing = false;
        // Clearing the callback first stops further onPreviewFrame calls on the stopped preview.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
    }

    /**
     * Opens the detail screen for a card already stored locally, identified by its local id.
     */
    private void startShowRcvOldCard(String cardid) {
        Intent intent = new Intent();
        intent.putExtra(CARD_ID, cardid);
        intent.setClass(this, CardDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Fetches the card behind the scanned code and stores it locally.
     *
     * @param exCardId id of the scanned card to exchange with
     */
    private void fetchCardInfo(final String exCardId) {
        Callback<BaseApiService.ExchangeInfo> callback = new Callback<BaseApiService.ExchangeInfo>() {
            @Override
            public void success(BaseApiService.ExchangeInfo exchangeResult, Response response) {
                Log.d(TAG, "fetchCardInfo result_code:" + exchangeResult.result_code);
                // No card to exchange.
                if (0 == exchangeResult.result_code) {
                    CodeScanActivity.this.finish();
                } else {
                    // The returned cards are grouped by their server-side (mirror) card id, each
                    // with its rows of content values.
                    HashMap<String, ArrayList<ContentValues>> allCards = CardHolderItem.extract_card_values(exchangeResult.allCards);
                    Iterator it = allCards.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry cardValuesSet = (Map.Entry) it.next();
                        String mirror_card_id = (String) cardValuesSet.getKey();
                        // Maps the mirror id to a local card id, or null when the card is not
                        // stored yet.
                        String local_card_id = Card.is_card_exist(mirror_card_id);

                        // The card is already stored locally: show it; otherwise store it as a received card.
                        if (null != local_card_id) {
                            Log.i(TAG, "is_card_exist " + mirror_card_id);
                            // A detail screen is started for each stored card, so a response with
                            // several stored cards opens several screens.
                            startShowRcvOldCard(local_card_id);

                        } else {
                            ArrayList<ContentValues> allCardValues = (ArrayList<ContentValues>) cardValuesSet.getValue();
                            local_card_id = Card.receive(mirror_card_id, allCardValues);
                            if (null != local_card_id) {
                                // Finishing does not end the loop; the remaining entries are still
                                // handled, and the activity is finished again after the loop.
                                CodeScanActivity.this.finish();
                            }
                        }
                    }
                    CodeScanActivity.this.finish();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                CodeScanActivity.this.finish();
            }
        };

        RequestCallBack<BaseApiService.ExchangeInfo> cb = new RequestCallBack<BaseApiService.ExchangeInfo>(callback);
        // A LinkedHashMap keeps the query in insertion order: user_mobile, myself_cardid,
        // ex_cardid.
        Map<String, String> query = new LinkedHashMap<String, String>();
        // The user's getName value is what goes out as user_mobile.
        String mobile = YunPianApplication.getApplication().getUser_2().getName();
        Log.d(TAG, "fetchCardInfo user_mobile:" + mobile + " ex_cardid:" + exCardId + " myself_cardid:" + mCardId);
        query.put("user_mobile", mobile);
        query.put("myself_cardid", mCardId);
        query.put("ex_cardid", exCardId);

        BaseApiService.ExchangeInterface exchangeInterface = RemoteApiService.getExchangeInterface();
        // The request runs asynchronously, and its callback later finishes this activity.
        exchangeInterface.fetch_card_info(query, cb);
    }
}
