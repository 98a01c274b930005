/*
 * Lets the user add or edit the back side of a card: an optional image from the camera or gallery,
 * cropped before use, plus a title of at most 15 and a detail text of at most 500 characters.
 * onCreate reads the card id and an optional existing CardItem, fills the views from it and then
 * wires the listeners. Choosing an image runs takePhoto or openGallery, then onActivityResult,
 * then cropImage, then onActivityResult again, which sets cardBackPhotoUrl and isNeedUploadImg.
 * Saving runs on a worker thread that uploads the image when needed, persists a new or updated
 * CardItem and starts a sync. The worker reports to the main-thread handler, which closes the
 * screen on success.
 */
package com.valnetec.yunpian.app.editor;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.constant.AppConstant;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.CardHead;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.dialog.LoadingDialog;
import com.valnetec.yunpian.app.dialog.YunDialog;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.sync.RemoteSyncService;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.FileUtil;
import com.valnetec.yunpian.app.util.PhotoUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.valnetec.yunpian.app.view.MyScrollView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EditCardBackActivity extends BaseActivity {

    private static final String TAG = EditCardBackActivity.class.getSimpleName();

    /**
     * Message codes the save thread sends to handler; each one decides whether the screen stays
     * open or closes.
     */
    private static final int SAVE_DATA_FAILED = 1001;
    private static final int SAVE_DATA_SUCCESS = 1002;
    /**
     * Length limits enforced by the text watchers, which cut off any excess, and shown in the
     * counters as "used/limit".
     */
    private static final int MAX_TITLE_LENGTH = 15;
    private static final int MAX_CONTENT_LENGTH = 500;
    private static final String SCAN_TYPE = "scan_type";

    /**
     * Static, so one value is shared by all instances of this activity; onTextChanged sets it and
     * afterTextChanged reads it. For an 18-character title it becomes 15 - 18 = -3, which triggers
     * truncation.
     */
    private static int restTitleLength = MAX_TITLE_LENGTH;
    private static int restContentLength = MAX_CONTENT_LENGTH;
    private EditText etInputBackTitle;
    private EditText etInputBackDetail;
    private MyScrollView scScroll;
    private ImageView ivCardBackPhoto;
    private ImageView ivUploadPhoto;
    private TextView btnSave;
    private ImageView ivReturn;
    private TextView tvTitleRemainTip;
    private TextView tvDetailRemainTip;

    /**
     * Source image for cropping: either the camera's output file or the gallery image copied to
     * disk.
     */
    private File tempImgFile;
    /**
     * Where the cropped image is expected; onActivityResult decodes it when the crop returns.
     */
    private File imgCropedFile;
    /**
     * Image reference saved as data0: the existing URL when editing, a local cropped path after
     * cropping, and the returned URL after a successful upload.
     */
    private String cardBackPhotoUrl;

    /**
     * Non-null only when the intent carried a "carditem" extra; saveData then updates this item
     * instead of creating one.
     */
    private CardItem mCardBackItem;

    private LoadingDialog loadingDialog;
    //更改上传图片后的保护取消操作
    public boolean isNeedUploadImg = false;


    private YunDialog mYunDialog;
    private ProgressBar pbLoading;
    private int imgWidth;
    private int imgHeight;

    private String mCardId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mCardId = intent.getStringExtra("cardid");
        if (mCardId == null || "".equals(mCardId)) {
            finish();
        }
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Display size for the existing image. For example, if 15 dp converts to 45 px on a 1080
        // px wide screen, the width is 1035 and the height is 1035 / 2 = 517 by integer division.
        imgWidth = metric.widthPixels - DisplayUtil.dip2px(this, 15.0F);
        imgHeight = imgWidth / 2;

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mCardBackItem = (CardItem) bundle.getSerializable("carditem");//有这个键值对时表示此处是修改操作
        }
        // initView must run before autoFillData and setListener, because both use the views.
        // Filling the text before the watchers are attached means autoFillData sets the counters
        // itself.
        setContentView(R.layout.activity_edit_card_back_);
        ToolBarUtil.setToolBar(this);
        initView();
        autoFillData();
        setListener();
        // Turns off the swipe gesture, so apart from a save the ways out are the return icon, the
        // back key and the home item, each routed through cancelSaveData.
        getSwipeBack().setEnableGesture(false);
    }

    private void initView() {
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        scScroll = (MyScrollView) findViewById(R.id.scScroll);
        ivCardBackPhoto = (ImageView) findViewById(R.id.ivCardBackPhoto);
        ivUploadPhoto = (ImageView) findViewById(R.id.ivUploadPhoto);
        etInputBackTitle = (EditText) findViewById(R.id.etInputBackTitle);
        tvTitleRemainTip = (TextView) findViewById(R.id.tvTitleRemainTip);
        etInputBackDetail = (EditText) findViewById(R.id.etInputBackDetail);
        tvDetailRemainTip = (TextView) findViewById(R.id.tvDetailRemainTip);
        btnSave = (TextView) findViewById(R.id.btnSave);
        ivReturn = (ImageView) findViewById(R.id.ivReturn);
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setListener() {

        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelSaveData();
            }
        });

        // Both the upload icon and the image itself open the same camera-or-gallery chooser.
        ivUploadPhoto.setOnClickListener(addPhotoListener);
        ivCardBackPhoto.setOnClickListener(addPhotoListener);
        etInputBackTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Remaining count is taken from the whole new text, not from the change, so pasted
                // text is counted in full.
                restTitleLength = MAX_TITLE_LENGTH - charSequence.length();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Deletes everything past index 15. The delete fires the watcher again, where the
                // remainder is now 0, so no second delete follows. Example: pasting 18 characters
                // removes the last 3.
                if (restTitleLength < 0) {
                    editable.delete(MAX_TITLE_LENGTH, etInputBackTitle.getText().length());
                }
                int inputLength = etInputBackTitle.getText().length();
                // Counter reads from the field after any truncation, so it never shows more than
                // 15 used.
                tvTitleRemainTip.setText(inputLength + "/" + MAX_TITLE_LENGTH);
            }
        });
        etInputBackDetail.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.i(TAG, "layout changed");
                // Only reacts while the detail field has focus. Posting to handler defers the
                // scroll until the current layout pass has finished.
                if (etInputBackDetail.hasFocus()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //将ScrollView调整到底部
                            scScroll.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            }
        });
        etInputBackDetail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Passes false to scScroll.setScrollable while the detail field has focus, and
                // true once focus leaves it.
                if (hasFocus) {
                    scScroll.setScrollable(false);
                } else {
                    scScroll.setScrollable(true);
                }
            }
        });
        etInputBackDetail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                restContentLength = MAX_CONTENT_LENGTH - charSequence.length();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (restContentLength < 0) {
                    editable.delete(MAX_CONTENT_LENGTH, etInputBackDetail.getText().length());
                }
                int inputLength = etInputBackDetail.getText().length();
                tvDetailRemainTip.setText(inputLength + "/" + MAX_CONTENT_LENGTH);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before saving so a second tap cannot start another save thread.
                // saveData re-enables it on an empty title, and the handler re-enables it on
                // failure.
                btnSave.setEnabled(false);
                saveData();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_cardback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // The menu save calls saveData directly without disabling btnSave.
        if (item.getItemId() == R.id.menu_save) {
            saveData();
        } else if (item.getItemId() == android.R.id.home) {
            cancelSaveData();
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The camera result goes straight to cropping whatever the resultCode; cropImage
            // itself checks that the temp file exists.
            case PhotoUtil.REQUEST_CODE_TAKE_PICTURE:  //拍照后回调
                Log.i(TAG, "takephoto");
                cropImage();
                break;

            case PhotoUtil.REQUEST_CODE_GALLERY://从相册选择后回调
                // A null intent means the gallery returned without a pick.
                if (data == null) {
                    Log.i(TAG, "no data");
                    break;
                }
                try {
                    //get a InputStream that point to the file.
                    final InputStream is = getContentResolver().openInputStream(data.getData());
                    // The provider's size, or available() when it gives none. The cap is
                    // 10 * 1024 * 1024 = 10,485,760 bytes.
                    long size = FileUtil.getContentSize(this, data.getData(), is);
                    if (size > 1024 * 1024 * 10) { //限制相册图像的最大大小为10M
                        CommonUtil.showToast(R.string.tip_upload_too_big_image, Toast.LENGTH_LONG);
                        is.close();
                        break;
                    }
                    // A fixed name under CARD_COM_ICON_DIR is used only when no temp file exists
                    // yet. Otherwise the current temp file, possibly the last camera file, is
                    // overwritten with the gallery image.
                    if (tempImgFile == null) {
                        File rootDir = new File(AppConstant.CARD_COM_ICON_DIR);
                        if (!rootDir.exists()) {
                            rootDir.mkdirs();
                        }
                        tempImgFile = new File(rootDir, "tempImage.jpg");
                    }
                    //将相册图像复制到临时文件后再裁剪
                    final FileOutputStream fos = new FileOutputStream(tempImgFile);
                    // Cropping reads from tempImgFile, so the gallery image is first copied there.
                    FileUtil.copyAndClose(is, fos);
                    cropImage();
                } catch (FileNotFoundException ex) { // if the file pointed by the Uri doesn't exist.

                    Log.i(TAG, "error:data is null");
                    ex.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                break;

            //裁剪后回调
            case PhotoUtil.REQUEST_CODE_CROP_IMAGE:
                // imgCropedFile was set to the crop target in cropImage. A null bitmap means no
                // cropped file was written (e.g. the crop was cancelled): the current image, its
                // path and the upload flag stay as they were.
                if (imgCropedFile == null) {
                    break;
                }
                Bitmap bm = BitmapFactory.decodeFile(imgCropedFile.getPath());
                if (bm == null) {
                    Log.i(TAG, "bitmap is null");
                    break;
                }
                // Setting the path and flag marks the image for upload on the next save and makes
                // cancelSaveData ask before leaving.
                cardBackPhotoUrl = imgCropedFile.getPath();
                ivCardBackPhoto.setImageBitmap(bm);
                isNeedUploadImg = true;
                break;
        }
    }

    private void takePhoto() {
        // Each camera shot gets a freshly generated file name under CARD_COM_ICON_DIR, and that
        // file becomes the crop source.
        File rootDir = new File(AppConstant.CARD_COM_ICON_DIR);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        tempImgFile = new File(rootDir, PhotoUtil.generate_card_temp_img_name());
        PhotoUtil.takePhoto(this, tempImgFile);
    }

    private void openGallery() {
        // Results come back to onActivityResult under REQUEST_CODE_GALLERY.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, PhotoUtil.REQUEST_CODE_GALLERY);
    }

    private void cropImage() {
        // Needs a source file on disk; otherwise only a log line is written and nothing is
        // cropped.
        if (tempImgFile != null && tempImgFile.exists()) {
            try {
                String oldPath = tempImgFile.getPath();
                File rootDir = new File(AppConstant.APP_ROOT_DIR);
                // The crop is given only a bare file name, while imgCropedFile is built as
                // APP_ROOT_DIR plus that name; this is where the crop result is later read from.
                String newPath = Card.generate_card_img_name() + ".jpg";
                PhotoUtil.cropImage(this, oldPath, newPath);
                imgCropedFile = new File(rootDir, newPath);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        } else {
            Log.i(TAG, "error:待剪切图片不存在！");
        }
    }


    @Override
    public void onBackPressed() {
        cancelSaveData();
    }

    //====================================================以下代码为自动填充界面值的代码================================
    private void autoFillData() {
        // Runs only in edit mode; a new back item starts with empty fields.
        if (mCardBackItem != null) {
            String imgUrl = mCardBackItem.data0;
            String backTitle = mCardBackItem.data1;
            String backContent = mCardBackItem.data2;

            // An empty or null data0 means the item has no image. Keeping the existing URL in
            // cardBackPhotoUrl means a save with no new image writes the same URL back.
            if (imgUrl != null && !"".equals(imgUrl)) {
                CommonUtil.setComIcon(ivCardBackPhoto, imgUrl, imgWidth, imgHeight);
                cardBackPhotoUrl = imgUrl;
            }

            // Counters are set here because the text watchers are not attached yet when this runs.
            if (backTitle != null) {
                etInputBackTitle.setText(backTitle);
                tvTitleRemainTip.setText(backTitle.length() + "/" + MAX_TITLE_LENGTH);
            }

            if (backContent != null) {
                etInputBackDetail.setText(backContent);
                tvDetailRemainTip.setText(backContent.length() + "/" + MAX_CONTENT_LENGTH);
            }

        }

    }



    //选择拍照或打开图库
    View.OnClickListener addPhotoListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Index 0 is the camera and index 1 the gallery; any other index also opens the
            // gallery.
            String[] items = {
                    "拍照上传",
                    "打开图库"
            };

            new AlertDialog.Builder(EditCardBackActivity.this)
                    .setTitle("选择多媒体图片")
                    .setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (which == 0) {
                                takePhoto();
                            } else {
                                openGallery();
                            }
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton("取消", null).show();
        }
    };

    private void cancelSaveData() {
        // Leaves without asking when there is no new image and both fields are empty, in either
        // create or edit mode.
        if (isNeedUploadImg == false && "".equals(etInputBackTitle.getText().toString()) && "".equals(etInputBackDetail.getText().toString())) {
            finish();
        } else if (mCardBackItem != null && isNeedUploadImg == false && etInputBackTitle.getText().toString().equals(mCardBackItem.data1) && etInputBackDetail.getText().toString().equals(mCardBackItem.data2)) {
            finish();
        } else {
            String tipInfo = getResources().getString(R.string.multimedia_save);
            // The confirm dialog is built once and reused. Its cancel discards the changes and
            // finishes; its commit runs the same saveData as the save button.
            if (mYunDialog == null) {
                mYunDialog = new YunDialog(this, R.string.card_edit_back_title, R.string.card_edit_back_save, R.string.cancel, new YunDialog.OnClickListener() {
                    @Override
                    public void cancelClick() {
                        mYunDialog.dismiss();
                        //退出编辑界面
                        finish();
                    }

                    @Override
                    public void commitClick(String content) {
                        saveData();
                    }
                });
            }
            mYunDialog.show();
            mYunDialog.setTipInfo(tipInfo);
        }
    }

    private void saveData() {

        // A title made only of spaces counts as empty and blocks the save. The value written later
        // is the untrimmed field text.
        String title = etInputBackTitle.getEditableText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.showToast(this, getString(R.string.card_back_need_title));
            btnSave.setEnabled(true);
            return;
        }
        // The dialog cannot be dismissed by tapping outside it, so the user waits for the worker
        // thread to report back.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setTipInfo("信息保存中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The image is uploaded before anything is persisted, so a failed upload stores
                // nothing.
                if (uploadImage() == "failed") {
                    handler.sendEmptyMessage(SAVE_DATA_FAILED);
                } else {
                    // The card must exist for mCardId; if not, the save is reported as failed.
                    Card card = Card.getCardInfo(mCardId);
                    if (card == null) {
                        handler.sendEmptyMessage(SAVE_DATA_FAILED);
                        return;
                    }

                    CardHead cardHead = card.getHead();
                    // 63 is both the item type passed to assemble_card_item and the index of its
                    // label, so mime_labels must hold at least 64 entries.
                    int type = 63;
                    String[] mime_labels = getResources().getStringArray(R.array.mime_labels);
                    // By this point data0 is the uploaded URL if an upload happened.
                    String data0 = cardBackPhotoUrl;
                    String data1 = etInputBackTitle.getText().toString();
                    String data2 = etInputBackDetail.getText().toString();
                    if (mCardBackItem == null) {
                        // New back item attached to the card's head, persisted, then pushed by a
                        // remote sync.
                        CardItem cardBackItem = CardItem.assemble_card_item(cardHead, type, mime_labels[type], data0, data1, data2, 1);

                        cardBackItem.persist();

                        RemoteSyncService.startActionSync(EditCardBackActivity.this);
                    } else {
                        // Edit mode updates the passed item in place and persists that same
                        // object.
                        mCardBackItem.data0 = data0;
                        mCardBackItem.data1 = data1;
                        mCardBackItem.data2 = data2;

                        mCardBackItem.persist();

                        RemoteSyncService.startActionSync(EditCardBackActivity.this);
                    }
                    handler.sendEmptyMessage(SAVE_DATA_SUCCESS);
                }

            }
        }).start();
    }


    /**
     * Created when the activity is constructed, so it handles messages on the main thread, where
     * dialogs, toasts and finish must run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == SAVE_DATA_FAILED) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Re-enabled so the user can retry. Upload failures and a missing card both show
                // this network-error toast.
                btnSave.setEnabled(true);
                Toast.makeText(EditCardBackActivity.this, "网络错误，请检查网络连接", Toast.LENGTH_SHORT).show();
            }

            if (msg.what == SAVE_DATA_SUCCESS) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "恭喜你，保存信息成功", Toast.LENGTH_SHORT).show();
                // Closes the editor only after the item has been persisted and the sync started.
                finish();
            }

        }
    };

    //上传背面图片，成功后将cardBackPhotoUrl替换为返回的url
    private String uploadImage() {
        // Returns "success" without uploading when no new image was chosen, or when there is no
        // image path at all.
        String result = "success";
        //如果标识没有更改图片则不用再次上传
        if (!isNeedUploadImg) {
            return result;
        }
        if (cardBackPhotoUrl == null || "".equals(cardBackPhotoUrl)) {//没有图片路径时无需上传
            return result;
        }
        String returnUrl = PhotoUtil.uploadImage(cardBackPhotoUrl);
        // A null return from PhotoUtil.uploadImage is the only case that aborts the save.
        if (returnUrl == null) {
            result = "failed";
            Log.i(TAG, "上传图片失败，保存信息无效！");
        } else {
            // Comparing with "error_path" still counts as success, and cardBackPhotoUrl keeps its
            // local path.
            if (returnUrl == "error_path") { //传入的路径有误
                result = "success";
            } else { //上传图片成功
                // From here data0 stores the server URL instead of the local cropped path.
                cardBackPhotoUrl = returnUrl;
            }
        }

        return result;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清理
        tempImgFile = null;
        imgCropedFile = null;
        mCardBackItem = null;
        // Closes any dialog still showing when the activity is destroyed, whether it is the
        // loading dialog or the confirm dialog.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        if (mYunDialog != null) {
            mYunDialog.cancel();
            mYunDialog = null;
        }
    }

}
