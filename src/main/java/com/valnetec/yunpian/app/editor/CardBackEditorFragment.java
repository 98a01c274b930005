/*
 * Edits the back of a card: a company icon image and a brief text of at most 1500 characters. When
 * the view is created, both are filled from the card held by CardEditorFragment's editor. If
 * editing is allowed, a focus listener and a text watcher then keep restLength and its tip in step
 * with the text. Tapping the icon offers camera or gallery; either result lands in tempImgFile and
 * goes through PhotoUtil's crop request, and the cropped file's path becomes comIconUrl and sets
 * isNeedUploadImg. savaCardBackData later turns comIconUrl and the trimmed brief into CardItems on
 * that same editor.
 */
package com.valnetec.yunpian.app.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.cardholder.Entry;
import com.valnetec.yunpian.app.database.CardHead;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.detail.Constants;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.FileUtil;
import com.valnetec.yunpian.app.util.PhotoUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CardBackEditorFragment extends Fragment{

    private final static String TAG = CardBackEditorFragment.class.getSimpleName();
    private static final String TEMP_COM_ICON_FILE_NAME = "temp_com_icon.jpg";
    /**
     * Upper bound on the brief's length; restLength is measured against it and the text watcher
     * trims anything past it.
     */
    private static final int MAX_LENGTH = 1500;

    /**
     * Static, so these are set only by the getInstance call that finds instance null; later calls
     * with other arguments keep the earlier values.
     */
    private static int mEditType;
    private static int mEditTarget;
    /**
     * Cleared in initView when the edit target is CardEditorActivity.EDIT_OTHER. The brief input
     * is then disabled, the return button is not clickable, and the text listeners are never
     * added.
     */
    private boolean isAllowedEdit = true;
    /**
     * Becomes true only after a cropped icon decodes and is shown; nothing in this class sets it
     * back to false.
     */
    public boolean isNeedUploadImg = false;

    private ImageView ivComIcon;
    private TextView tvRestTip;
    private EditText etComBriefInput;
    private Button btnReturnToFront;
    /**
     * Holds the camera output or the copied gallery image; cropImage uses it as the crop source.
     */
    private File tempImgFile;
    /**
     * Crop target under Constants.ROOT_DIR; its decoded bitmap becomes the new icon.
     */
    private File imgCropedFile;

    /**
     * Icon path to save: either data2 of the stored icon item after autoFillData, or the cropped
     * file's path after a successful crop.
     */
    private String comIconUrl;
    private CardItem comIconItem;
    private CardItem comBriefItem;

    /**
     * Set by the constructor and onResume and cleared in onDestroy, so getInstance and the return
     * button reach the live fragment.
     */
    private static CardBackEditorFragment instance;
    /**
     * Static, so the remaining count is shared across instances; it is recomputed on each focus
     * change and each text change.
     */
    private static int restLength = MAX_LENGTH;
    private int selectionStart;
    private int selectionEnd;

    /**
     * Creates the fragment only when no instance exists; otherwise it returns the existing one
     * unchanged.
     */
    public static final CardBackEditorFragment getInstance(int editType, int editTarget) {
        if (instance == null) {
            mEditType = editType;
            mEditTarget = editTarget;
            instance = new CardBackEditorFragment();
        }
        return instance;
    }

    /**
     * Registering here means a fragment the system recreates also becomes the shared instance.
     */
    public CardBackEditorFragment() {
        instance = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected below are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_back_editor, container, false);
        initView(view);
        // initView must run first, because initData uses the views it finds and the isAllowedEdit
        // flag it may clear.
        initData();
        return  view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Points the shared instance back at this fragment in case another one was registered
        // after construction.
        instance = this;
    }

    private void initView(View view) {
        ivComIcon = (ImageView) view.findViewById(R.id.ivComIcon);
        tvRestTip = (TextView) view.findViewById(R.id.tvRestTip);
        etComBriefInput = (EditText) view.findViewById(R.id.etComInput);
        btnReturnToFront = (Button) view.findViewById(R.id.btnReturnToFront);
        if (mEditTarget == CardEditorActivity.EDIT_OTHER) {
            isAllowedEdit = false;
        }
    }

    private void initData() {
        // Runs before any listener is attached, so putting the saved brief into the input does not
        // pass through the text watcher.
        autoFillData(CardEditorFragment.getInstance());
        btnReturnToFront.setClickable(isAllowedEdit);
        etComBriefInput.setEnabled(isAllowedEdit);
        if (isAllowedEdit) {
            /*
             * when the editText gains the focus, show the tip of restlength.
             */
            etComBriefInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Recomputed on both gaining and losing focus. Example: with 200 characters
                    // typed, the tip shows 1300.
                    restLength = MAX_LENGTH - etComBriefInput.getText().length();
                    tvRestTip.setText("你还能输入" + restLength + "个字");
                    tvRestTip.setVisibility(View.VISIBLE);
                }
            });

            /*
             * listen for any changes to the text and respond appropriately
             */
            etComBriefInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    selectionStart = start;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Counts the whole new text, so a paste that brings it to 1520 characters
                    // makes restLength -20.
                    restLength = MAX_LENGTH - s.length();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Only when over the limit, characters from index MAX_LENGTH to the end are
                    // deleted. Example: 1520 characters lose the last 20, the caret moves to 1500,
                    // and the tip shows 0.
                    if (restLength < 0) {

                        // delete any input that make length exceeds the max length
                        editable.delete(MAX_LENGTH, etComBriefInput.getText().length());
                        etComBriefInput.setSelection(MAX_LENGTH);
                        restLength = 0;
                    }
                    tvRestTip.setText("你还能输入" + restLength + "个字");
                }
            });

        }
        /*
         * Return to the Card Front Editor Fragment
         */
        btnReturnToFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // In one transaction, hides the shared back instance and shows the front editor
                // fragment; the activity's head image container is made visible again as well.
                transaction.hide(CardBackEditorFragment.getInstance(mEditType, mEditTarget));
                ((LinearLayout)(getActivity().findViewById(R.id.head_img_container)))
                        .setVisibility(View.VISIBLE);
                transaction.show(CardEditorFragment.getInstance());
                transaction.commit();
            }
        });

        /*
         * let the user pick a company icon from the camera or the gallery
         */
        ivComIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] items = {"拍照上传", "打开图库"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("亲，请添加一张你公司的标识吧").setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the first item and opens the camera; any other choice opens
                        // the gallery.
                        if (which == 0) {
                            takePhoto();
                        } else {
                            openGallery();
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null);
                builder.show();
            }
        });
    }

    /*
    * take photo with camera
     */
    private void takePhoto() {
        // Creates the icon directory if it is missing. Each capture reuses the fixed name
        // tempImage.jpg, so it overwrites the previous one.
        File rootDir = new File(Constants.CARD_COM_ICON_DIR);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        tempImgFile = new File(rootDir, "tempImage.jpg");
        PhotoUtil.takePhoto(instance, tempImgFile);
    }

    /*
     * open Gallery
     */
    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // The picked image comes back to onActivityResult under REQUEST_CODE_GALLERY.
        startActivityForResult(photoPickerIntent, PhotoUtil.REQUEST_CODE_GALLERY);
    }

    /**
     * Starts a crop of tempImgFile into a freshly generated name and records that name under
     * Constants.ROOT_DIR in imgCropedFile. The bitmap is read back only when the crop request
     * returns; a missing source is just logged.
     */
    private void cropImage() {
        if (tempImgFile.exists()) {
            String oldPath = tempImgFile.getPath();
            File rootDir = new File(Constants.ROOT_DIR);
            String newPath = Card.generate_card_img_name() + ".jpg";
            PhotoUtil.cropImage(instance, oldPath, newPath);
            imgCropedFile = new File(rootDir, newPath);
        }
        else {
            Log.i(TAG, "error:待剪切图片不存在！");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // image picked from the gallery
            case PhotoUtil.REQUEST_CODE_GALLERY:
                // A cancelled pick returns no data and changes nothing.
                if (data == null || data.getData() == null) {
                    Log.i(TAG, "error:data is null");
                    break;
                }
                try {
                    InputStream is = getActivity().getContentResolver()
                            .openInputStream(data.getData());
                    // A gallery pick can happen before any camera capture, so the temp file is
                    // created here the same way takePhoto creates it.
                    if (tempImgFile == null) {
                        File rootDir = new File(Constants.CARD_COM_ICON_DIR);
                        if (!rootDir.exists()) {
                            rootDir.mkdirs();
                        }
                        tempImgFile = new File(rootDir, "tempImage.jpg");
                    }
                    FileOutputStream fos = new FileOutputStream(tempImgFile);
                    // The picked content is copied into the temp file first, so both sources reach
                    // the crop step as the same local file.
                    FileUtil.copyAndClose(is, fos);
                    cropImage();
                } catch (FileNotFoundException e) {
                    Log.i(TAG, "error:picked image could not be opened");
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "图片读取失败", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Log.i(TAG, "error:picked image could not be copied");
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "图片读取失败", Toast.LENGTH_SHORT).show();
                }
                break;
            // photo taken with the camera
            case PhotoUtil.REQUEST_CODE_TAKE_PICTURE:
                Log.i(TAG, "takephoto");
                // No data is read here; on success the crop runs on the tempImgFile that takePhoto
                // set.
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                cropImage();
                break;

            // cropped image is ready
            case PhotoUtil.REQUEST_CODE_CROP_IMAGE:
                // A failed crop or a missing target leaves the old icon and comIconUrl in place; a
                // file that fails to decode below is ignored the same way.
                if (resultCode != Activity.RESULT_OK || imgCropedFile == null) {
                    break;
                }
                Bitmap bm = BitmapFactory.decodeFile(imgCropedFile.getPath());
                if (bm == null) {
                    Log.i(TAG, "bitmap is null");
                    break;
                }
                comIconUrl = imgCropedFile.getPath();
                ivComIcon.setImageBitmap(bm);
                isNeedUploadImg = true;
                break;
            default:break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.card_editor, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions are delegated to the front editor fragment, so both sides act through one
        // handler.
        CardEditorFragment frontInstance = CardEditorFragment.getInstance();
        return frontInstance.onOptionsItemSelected(item);
    }

    /**
     * Builds a back-side CardHead from the front head's holder, owner, card id and mirror id, with
     * a final argument of 1. Each item is handed to the editor only when its value is non-empty,
     * so an emptied field here never replaces an item the editor already holds.
     */
    public void savaCardBackData() {
        CardEditorFragment instance = CardEditorFragment.getInstance();
        Card oldCard = instance.getmCardEditor().getmCard();
        CardHead cardHead = oldCard.getHead();
        CardHead cardBackHead = new CardHead(cardHead.mHolder, cardHead.mOwner,
                cardHead.mCardId, cardHead.mMirrorCardId, 1);

        // save com_icon data
        if (comIconUrl != null && !"".equals(comIconUrl)) {
            comIconItem = new CardItem(cardBackHead, 60,
                    Entry.MimeTypeToLabel(60),
                    "", "", comIconUrl, 1);
            instance.getmCardEditor().setComIconItem(comIconItem);
        }

        // save com_brief data
        String briefText = "";
        // Guards against a call before onCreateView has created the views; in that case the brief
        // stays empty and is not saved.
        if (etComBriefInput != null) {
            briefText = etComBriefInput.getText().toString().trim();
        }
        if (briefText != null && !"".equals(briefText)) {
            comBriefItem = new CardItem(cardBackHead, 61,
                    Entry.MimeTypeToLabel(61),
                    "", "", briefText, 1);
            instance.getmCardEditor().setComBriefItem(comBriefItem);
        }
    }

    /**
     * Reads data2 of the card's icon item and brief item. A missing icon item sets an empty icon,
     * while an item with empty data2 leaves the image view as it is. A non-empty brief goes into
     * the input with the caret at its end.
     */
    public void autoFillData(CardEditorFragment instance) {
        CardItem comIconItem = instance.getmCardEditor().getmCard().getComIconItem();
        if (comIconItem != null) {
            comIconUrl = comIconItem.data2;
            if (comIconUrl != null && !"".equals(comIconUrl)) {
                CommonUtil.setComIcon(ivComIcon, comIconUrl);
            }
        }
        else {
            CommonUtil.setComIcon(ivComIcon, "");
        }

        CardItem comBriefItem = instance.getmCardEditor().getmCard().getComBriefItem();
        if (comBriefItem != null) {
            String comBrief = comBriefItem.data2;
            if (comBrief != null && !"".equals(comBrief)) {
                etComBriefInput.setText(comBrief);
                etComBriefInput.setSelection(comBrief.length());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared reference, so the next getInstance builds a new fragment and stores
        // its type and target again.
        instance = null;
    }
}
