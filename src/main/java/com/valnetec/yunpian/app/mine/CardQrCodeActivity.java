/*
 * Shows a card's head image, name, position and company together with a QR code of a link built
 * from the card id. The card comes from the static mCardData, which the caller must set before
 * starting the activity; when it is null, onCreate finishes immediately without setting up the
 * view. The scan button switches to QrScanActivity and closes this screen. Leaving by the home
 * button or back starts a RemoteSyncService sync first. Lifecycle methods forward to CommonUtil
 * page and pause/resume tracking.
 */
package com.valnetec.yunpian.app.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.cardexchange.QrScanActivity;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.sync.RemoteSyncService;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.OperStatis;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class CardQrCodeActivity extends ActionBarActivity {
    private static final String TAG = "CardQrCodeActivity";
    private static int TIMER_LEN = 2 * 60;
    public static Card mCardData = null;
    private ImageView mQrCodeView = null;
    private ActionBar mActionBar = null;
    private ImageView mHeadImag = null;
    private TextView mCardName = null;
    private TextView mPosition = null;
    private FlatButton mScanQrBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_qr_code);
        mQrCodeView = (ImageView) findViewById(R.id.card_qr_code);
        mActionBar = getSupportActionBar();
        if (null != mActionBar) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                            | ActionBar.DISPLAY_SHOW_TITLE,
                    ActionBar.DISPLAY_HOME_AS_UP
                            | ActionBar.DISPLAY_SHOW_HOME
                            | ActionBar.DISPLAY_SHOW_TITLE);
        }

        mHeadImag = (ImageView)findViewById(R.id.card_head);
        mCardName = (TextView)findViewById(R.id.card_name);
        mPosition = (TextView)findViewById(R.id.card_position);
        TextView company = (TextView)findViewById(R.id.card_company);

        // finish() only schedules closing. The onPause and onDestroy tracking calls still run,
        // although tcOnpageStart below is reached only when card data exists.
        if (null == mCardData) {
            finish();
        } else {
            CommonUtil.setHeadImage(mHeadImag, mCardData.getHeadImgUrl(),
                    mCardData.getCardHeadImgName());
            mCardName.setText(mCardData.getName());
            mPosition.setText(mCardData.getPosition());
            company.setText(mCardData.getCompany());

            mScanQrBtn = (FlatButton) findViewById(R.id.oper_scan_qr);
            mScanQrBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "CodeScanActivity: cardid " + mCardData.getCardId());
                    Intent intent = new Intent(CardQrCodeActivity.this, QrScanActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            // The QR payload is a link whose query carries the card id and a t=q marker.
            String url = "http://qrcard.example/card/?i=" + mCardData.getCardId() + "&t=q";
            Bitmap bitmap = generateQRCode(url);
            mQrCodeView.setImageBitmap(bitmap);

            // Each time this screen is created with card data, one QRSCAN operation is counted.
            OperStatis operStatis = new OperStatis(OperStatis.QRSCAN);
            operStatis.addOperStatis();

            CommonUtil.tcOnpageStart(this, TAG);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (android.R.id.home == id) {
            RemoteSyncService.startActionSync(this);
            finish();
        }
        // Home triggers a sync and finish, and the item is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the default back handling rather than calling super, so the sync is started before
     * the activity finishes.
     */
    public void onBackPressed(){
        RemoteSyncService.startActionSync(this);
        finish();
    }

    /**
     * Converts the matrix to an RGB_565 bitmap with set modules black and all others white. i is
     * the column and j the row, stored row-major at j * w + i. Example: with w = 500, module (3,
     * 2) lands at index 1003.
     */
    public static Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] rawData = new int[w * h];
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int color = Color.WHITE;
                if (matrix.get(i, j)) {
                    color = Color.BLACK;
                }
                rawData[j * w + i] = color;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
        return bitmap;
    }

    public static Bitmap generateQRCode(final String content) {
        Bitmap bitmap;

        try {
            QRCodeWriter writer = new QRCodeWriter();
            // Requests a 500 x 500 matrix. On WriterException the method returns null, and
            // setImageBitmap(null) then leaves the image view empty.
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, 500, 500);
            bitmap = bitMatrix2Bitmap(matrix);
        } catch (WriterException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        CommonUtil.tcOnpageEnd(this, TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        CommonUtil.tcOnPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtil.tcOnResume(this);
    }
}
