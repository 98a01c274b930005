/*
 * Scans a card QR code with the camera and exchanges cards with its holder through the server.
 * onCreate needs a card_id extra naming the user's own card, and without it returns before the
 * camera is started. While previewing is true each preview frame is decoded with ZBar. The first
 * code that yields a 32-character card id stops the camera, then either closes the screen when
 * offline or sends fetch_card_info with the user, the own card id and the scanned id. The response
 * either opens an existing friend card in CardDetailActivity or stores the received card with
 * Card.receive, and every response path ends by closing the screen.
 */
package com.valnetec.yunpian.app.cardexchange;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.fragment.CameraPreview;
import com.valnetec.yunpian.app.cardholder.CardHolderItem;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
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

public class QrCodeScanActivity extends ActionBarActivity {
    private static final String CARD_ID = "card_id";
    static {
        // Loaded once when the class is initialized, which happens before onCreate creates the
        // ImageScanner.
        System.loadLibrary("iconv");
    }
    private static final String TAG = QrCodeScanActivity.class.getSimpleName();

    private Button btnSwitch;
    private FrameLayout flCameraPreview;
    private ActionBar mActionBar;
    private TextView tvPrompt;
    private CameraPreview mPreview;
    private ImageScanner scanner;
    private ImageView ivQrcode_scan_line;
    private TextView tvFlashMode;
    private ImageView ivReturn;

    /**
     * Both flags start true and onCreate resets barcodeScanned to false. previewing gates
     * onPictureTaken, so frames that arrive after stopScanQrcode are not decoded.
     */
    private boolean barcodeScanned = true;
    private boolean previewing = true;

    private static final int INFO_PREVIEWIGNG = 1001;
    private static final int INFO_SCAN_SUSS = 0x0001;

    private String mCardId ;

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there
     * and may update tvPrompt.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == INFO_PREVIEWIGNG) {
                tvPrompt.setText("扫描中，请稍候");
            }
            if (msg.what == INFO_SCAN_SUSS) {
                previewing = false;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_scan);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mActionBar = getSupportActionBar();
        if(mActionBar!=null){
            mActionBar.hide();
        }
        Intent intent = getIntent();
        if(intent != null) {
            mCardId = intent.getStringExtra(CARD_ID);
            // Without a card_id extra the method returns before the camera, scanner, views and
            // listeners are set up, leaving only the layout.
            if(mCardId == null) {
                return;
            }
        }
        ivQrcode_scan_line = (ImageView) findViewById(R.id.ivQrcode_scan_line);
        Animation animation=AnimationUtils.loadAnimation(this,R.anim.animation_qrcode_scanline);
        ivQrcode_scan_line.setAnimation(animation);

        flCameraPreview = (FrameLayout) findViewById(R.id.flCameraPreview);
        scanner = new ImageScanner();
        // Symbol 0 applies the setting to all symbologies; a density of 3 makes ZBar scan only
        // every third pixel row and column.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
        mPreview = new CameraPreview(this, previewCb, autoFocusCB);
        flCameraPreview.addView(mPreview);
        if (barcodeScanned) {
            barcodeScanned = false;
            previewing = true;
        }
        initView();
        setListener();
    }

    private void initView() {
        tvPrompt = (TextView) findViewById(R.id.tvPrompt);
        tvFlashMode = (TextView) findViewById(R.id.tvFlashMode);
        ivReturn = (ImageView) findViewById(R.id.ivReturn);

    }

    private void setListener() {
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvFlashMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text itself records the flash state: only the exact text for off
                // switches the torch on, and any other text switches it off.
                if (tvFlashMode.getText().toString().equals("已关闭")) {
                    mPreview.setCameraFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    tvFlashMode.setText("已打开");
                } else {
                    mPreview.setCameraFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    tvFlashMode.setText("已关闭");
                }
            }
        });
    }

    //二维码图片处理的回调
    private void onPictureTaken(byte[] data,Camera camera) {
        // The raw frame bytes are wrapped as a Y800 image using the camera's current preview size.
        if (previewing) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            int result = scanner.scanImage(barcode);
            Log.i(TAG, "result:"+result);
            // A non-zero result means ZBar reported symbols. getBarCode returns null and sets a
            // prompt when the text is empty or holds no valid card id, and scanning then goes on
            // with the next frame.
            if (result != 0) {
                String barCode = getBarCode(scanner.getResults());
                if (barCode != null) {
                    Log.d(TAG, "barCode:" + barCode);
                    if (!CommonUtil.isOnline()) {
                        handler.sendEmptyMessage(INFO_SCAN_SUSS);
                        tvPrompt.setText(R.string.scan_qrcode_no_network);
                        //停止扫描
                        stopScanQrcode(camera);
                        finish();
                    } else {
                        // stopScanQrcode clears previewing right away, and the queued
                        // INFO_SCAN_SUSS message clears it again when the handler runs.
                        handler.sendEmptyMessage(INFO_SCAN_SUSS);
                        //停止扫描
                        stopScanQrcode(camera);
                        fetchCardInfo(barCode);
                    }
                }
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
     * 处理二维码图片数据
     */
    private String getBarCode(SymbolSet syms) {
        String barCode = "";
        // Joins the text of every decoded symbol into one string, so the prefix search below can
        // find the link inside any of them.
        for (Symbol sym : syms) {
            barCode += sym.getData();
        }

        if(barCode.length() == 0) {
            tvPrompt.setText(R.string.qrcode_unsupport);
            return null;
        }

        String url_prefix = "http://www.cardshare.example/card/?i=";
        int i = barCode.indexOf(url_prefix);
        // The prefix is 37 characters long, and the card id is the next 32. So a code with fewer
        // than 32 characters after the prefix is rejected, and the id is taken from those 32.
        if(-1 == i || (i + url_prefix.length() + 32) > barCode.length()) {
            tvPrompt.setText(R.string.qrcode_invalid);
            return null;
        }

        // Example: with the prefix at index 0 the text must be at least 69 characters long, and
        // the id is characters 37 to 68; anything after them is ignored.
        barCode = barCode.substring(i + url_prefix.length(), i + url_prefix.length() + 32);
        return barCode;
    }

    /**
     * Each frame is decoded, then the handler posts the "scanning" prompt after 1000 ms.
     */
    Camera.PreviewCallback previewCb = new Camera.PreviewCallback(){
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            onPictureTaken(data, camera);

            //一秒后显示扫描中的提示
            //发送消息
            handler.sendEmptyMessageDelayed(INFO_PREVIEWIGNG, 1000);
        }
    };
    /**
     * After a successful focus the preview is restarted and the focus cycle cancelled; a failed
     * focus is only logged.
     */
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            Log.d(TAG, "onAutoFocus"+success);
            if (success) {
                camera.startPreview();
                camera.cancelAutoFocus();
            }
        }
    };

    /**
     * Releases the camera through the preview and clears both flags so later frames are ignored;
     * stopping the scan-line animation shows that scanning has ended.
     */
    private void stopScanQrcode(Camera camera) {
        mPreview.releaseCamera();
        Log.d(TAG, "stopScanQrcode");
        barcodeScanned = false;
        previewing = false;
        ivQrcode_scan_line.clearAnimation();
    }

    private void startShowRcvCard(final String cardid) {
    }

    /**
     * 跳转到名片详情
     * @param cardid 名片id
     */
    private void startShowRcvOldCard(final String cardid) {
        Log.i(TAG, "startShow into");
        Intent intent = new Intent();
        // The local card id goes under the same card_id key that this activity reads from its own
        // intent.
        intent.putExtra(CARD_ID, cardid);
        intent.setClass(this, CardDetailActivity.class);
        startActivity(intent);
    }

    /**
     * 向服务器获取名片信息
     * @param exCardId  交换名片Id
     */
    private void fetchCardInfo(final String exCardId) {
        RequestCallBack<BaseApiService.ExchangeInfo> cb =
                new RequestCallBack<BaseApiService.ExchangeInfo>(new Callback<BaseApiService.ExchangeInfo>() {
                    @Override
                    public void success(BaseApiService.ExchangeInfo exchangeResult, Response response) {
                        Log.d(TAG, "fetchCardInfo result_code:" + exchangeResult.result_code);
                        // A result_code of 0 closes the screen without storing anything; any other
                        // code leads to the cards in allCards being split per mirror card id and
                        // processed.
                        if (0 == exchangeResult.result_code) {
                            finish();
                        } else {
                            // 分解名片信息
                            HashMap<String, ArrayList<ContentValues>> allCardValues = CardHolderItem
                                    .extract_card_values(exchangeResult.allCards);

                            Iterator<Map.Entry<String, ArrayList<ContentValues>>> iter =
                                    allCardValues
                                            .entrySet()
                                            .iterator();

                            while (iter.hasNext()) {
                                Map.Entry<String, ArrayList<ContentValues>> cardValuesSet = iter
                                        .next();
                                String mirror_card_id = cardValuesSet.getKey();
                                // 是否已经是好友名片
                                String local_card_id = Card.is_friend(mirror_card_id);
                                // A non-null local id means the card is already held, so its local
                                // copy is opened instead of being stored again; otherwise
                                // Card.receive stores it, and a non-null return closes the screen.
                                if (local_card_id != null) {
                                    Log.i(TAG, "is_card_exist "
                                            + mirror_card_id);
                                    startShowRcvOldCard(local_card_id);
                                } else {
                                    String mirror_card = Card.receive(mirror_card_id,
                                            cardValuesSet.getValue());
                                    if(mirror_card != null){
                                        startShowRcvCard(mirror_card_id);
                                        finish();
                                    }
                                }
                            }
                            finish();
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // Any request failure simply closes the screen, with no prompt shown.
                        finish();
                    }
                });
        //构造查询参数
        Map<String, String> query = new LinkedHashMap<String, String>();
        // user_mobile is filled from the current user's getName(), and the LinkedHashMap keeps the
        // three parameters in insertion order when it is iterated.
        String mobile = YunPianApplication.getApplication().getUser_2().getName();
        Log.d(TAG, "fetchCardInfo user_mobile:" + mobile
                + " ex_cardid:" + exCardId + " myself_cardid:" + mCardId);
        query.put("user_mobile", mobile);
        query.put("myself_cardid", mCardId);
        query.put("ex_cardid", exCardId);

        BaseApiService.ExchangeInterface exchangeInterface = RemoteApiService
                .getExchangeInterface();
        exchangeInterface.fetch_card_info(query, cb);
    }
}
