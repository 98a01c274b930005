/*
 * Scans QR codes in the camera preview, takes the card id that follows a fixed prefix, and asks
 * the exchange service for card data. The request sends the user's mobile, the own card id from
 * the starting intent, and the scanned id. Each returned card that is already stored locally opens
 * in CardDetailActivity. Otherwise it is saved with Card.receive and shown in
 * QrScanResultActivity. The camera starts in onCreate, stops in onPause, and restarts in onResume
 * only after a pause, as tracked by mCameraPaused.
 */
package com.valnetec.yunpian.app.cardexchange;

import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.camview.CAMView;
import com.valnetec.yunpian.app.camview.scanner.zxing.ZXDecoder;
import com.valnetec.yunpian.app.cardholder.Card;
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

import retrofit.RetrofitError;
import retrofit.client.Response;

public class QrScanActivity extends ActionBarActivity implements  CAMView.CAMViewListener  {
    /**
     * Intent extra key used both to read the own card id here and to pass a local card id to
     * CardDetailActivity.
     */
    private static final String CARD_ID = "card_id";
    private static final String TAG = QrScanActivity.class.getSimpleName();
    private CAMView cameraView;
    private ZXDecoder decoder;
    private ImageView ivQrcode_scan_line;
    private String mCardId;
    /**
     * Set in onPause so that onResume restarts the camera only after a pause. The first onResume
     * after onCreate skips the restart because onCreate already started the camera.
     */
    private boolean mCameraPaused;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Within the mask of show-home, home-as-up and show-title, this turns home-as-up and
            // title on and the home icon off.
            actionBar.setDisplayOptions (ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }

        setContentView(R.layout.activity_qr_scan);

        ivQrcode_scan_line = (ImageView) findViewById(R.id.ivQrcode_scan_line);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_qrcode_scanline);
        ivQrcode_scan_line.setAnimation(animation);

        cameraView = (CAMView) findViewById(R.id.camview);

        // A RuntimeException from opening the camera, for example with no camera permission, is
        // shown as a toast and the activity stays open.
        try {
            cameraView.start();
        } catch (RuntimeException e) {
            CommonUtil. showToast("无法打开相机，请查看是否分配权限！", Toast.LENGTH_SHORT);
        }

        decoder = new ZXDecoder();

        cameraView.setCamViewListener(this);

        Intent intent = this.getIntent();

        if (null != intent) {
          // Stays null when the extra is absent; it is later sent as myself_cardid as it stands.
          mCardId =  intent.getStringExtra(CARD_ID);
          if(null == mCardId) {}

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.stop();
        mCameraPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCameraPaused) {
            mCameraPaused = false;
            try {
                cameraView.start();
            } catch (RuntimeException e) {
                CommonUtil. showToast("无法打开相机，请查看是否分配权限！", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this stop-and-finish replaces the default back handling and also
        // ends the scan-line animation.
        cameraView.stop();
        ivQrcode_scan_line.clearAnimation();
        finish();
    }

    @Override
    public void onCameraReady(Camera camera) {
    }

    @Override
    public void onCameraError(int err, Camera camera) {
    }

    @Override
    public void onPreviewData(byte[] bytes, int i, Camera.Size size) {
        // Runs for every preview frame and decodes using the frame's width and height. An empty or
        // null result means no code was found, so scanning continues.
        String data = decoder.decode(bytes, size.width, size.height);
        if (!TextUtils.isEmpty(data)) {
            // The camera is stopped before any result handling. It is restarted below only when
            // the code is invalid.
            cameraView.stop();
            // When offline, the screen closes without sending a request.
            if (!CommonUtil.isOnline()) {
                finish();
            } else {
                String cardId = extractCardId(data);

                if (null == cardId) {
                    //提示二维码无效！
                    CommonUtil.showToast(R.string.qrcode_invalid, Toast.LENGTH_LONG);
                    // Restarts the preview so that another code can be scanned after an invalid
                    // one.
                    cameraView.start();
                } else {
                    fetchCardInfo(cardId);

                    Log.i(TAG,  "Data scanned: " + cardId);
                }
            }
        }
    }

    /**
     * Returns exactly the 32 characters that follow the prefix, or null. They are read from just
     * after the prefix, wherever it appears in the text. With the 42-character prefix at the start,
     * a 74-character text yields characters 42..73, and a 73-character text is rejected.
     */
    private String extractCardId(String qrCode) {
        String idkey = "http://www.scancard.example/yunyuncard/?i=";
        String cardId = null;
        final int idx = qrCode.indexOf(idkey);
        if(-1 != idx && idx + idkey.length() + 32 <= qrCode.length()) {
            cardId = qrCode.substring(idx + idkey.length(), idx + idkey.length() + 32);
        }
        return cardId;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow stops the camera and finishes the activity like back does, then still hands
        // the item to super.
        if (item.getItemId() == android.R.id.home) {
            cameraView.stop();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Passes the mirror card id, which QrScanResultActivity looks up as mirror_card_id with flag
     * 2.
     */
    private void startShowRcvCard(String cardid) {
        Log.i(TAG, "startShow into");

        Intent intent = new Intent();
        intent.setClass(this, QrScanResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(QrScanResultActivity.SHOW_CARD_ID, cardid);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * Passes the local card id returned by Card.is_friend under CARD_ID.
     */
    private void startShowRcvOldCard(String cardid) {
        Log.i(TAG, "startShow into");

        Intent intent = new Intent();
        intent.putExtra(CARD_ID, cardid);
        intent.setClass(this, CardDetailActivity.class);
        startActivity(intent);
    }


    /**
     * The request is sent asynchronously through RequestCallBack, which wraps api_callback. Every
     * outcome, whether success or failure, ends by finishing this activity.
     */
    private void fetchCardInfo(String exCardId){
        retrofit.Callback<BaseApiService.ExchangeInfo> api_callback = new retrofit.Callback<BaseApiService.ExchangeInfo>() {

            @Override
            public void success(BaseApiService.ExchangeInfo exchangeResult, Response response) {
                Log.d(TAG, "fetchCardInfo result_code:"+exchangeResult.result_code);
                // A result_code of 0 closes the scanner without showing any card. Any other code
                // leads to parsing allCards.
                if (exchangeResult.result_code == 0) {
                    QrScanActivity.this.finish();
                } else {
                    // Keys are mirror card ids; each value holds the ContentValues rows of that
                    // card.
                    HashMap<String, ArrayList<ContentValues>> allcardvalues = CardHolderItem.extract_card_values(exchangeResult.allCards);
                    Iterator iter = allcardvalues.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry <String, ArrayList<ContentValues>> cardvaluesset = (Map.Entry) iter.next();
                        String mirror_card_id = cardvaluesset.getKey();
                        // Returns the local id when the card already exists, or null when it does
                        // not.
                        String local_card_id = Card.is_friend(mirror_card_id);

                        if (local_card_id != null) {
                            Log.i(TAG,  "is_card_exist " + mirror_card_id);
                            startShowRcvOldCard(local_card_id);
                        } else {
                            // The result screen opens only when Card.receive returns non-null. A
                            // card that fails to be stored is skipped silently.
                            if (null != Card.receive(mirror_card_id, cardvaluesset.getValue())) {
                                startShowRcvCard(mirror_card_id);
                                QrScanActivity.this.finish();
                            }
                        }
                    }
                    // Reached after the loop whatever the loop did, so the scanner closes even
                    // when allCards yields no entries.
                    QrScanActivity.this.finish();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On a network or parse failure the scanner closes without a message.
                QrScanActivity.this.finish();
            }
        };
        // A LinkedHashMap keeps the parameters in insertion order.
        Map<String,String> params = new LinkedHashMap<String,String>();

        // The mobile sent with the request is the name of the current user from the application
        // object.
        final String user_mobile = YunPianApplication.getApplication().getUser_2().getName();
        Log.d(TAG, "fetchCardInfo user_mobile:"+user_mobile+" ex_cardid:"+exCardId+" myself_cardid:"+mCardId);
        params.put("user_mobile", user_mobile);
        params.put("myself_cardid", mCardId);
        params.put("ex_cardid", exCardId);
        BaseApiService.ExchangeInterface exchangeInterface = RemoteApiService.getExchangeInterface();
        RequestCallBack<BaseApiService.ExchangeInfo> cb = new RequestCallBack<BaseApiService.ExchangeInfo>(api_callback);
        exchangeInterface.fetch_card_info(params, cb);
     }
}
