/*
 * Builds and publishes a feed post made of text, up to nine images, a visibility range and award
 * settings, and keeps an unfinished post as a per-user draft in obscured shared preferences.
 * mImageList is the shared state: the image paths come first and one placeholder entry always sits
 * last, which the grid adapter shows as the add tile. Text is typed in ReleaseDynamicEditActivity,
 * and this screen reads it back from that class's static textStr. Publishing runs as a chain: the
 * click handler checks the input, a worker thread compresses and joins the images, and mHandler
 * then calls either the content request alone or the image upload first and the content request
 * with the returned names. finish() either leaves at once or asks whether to keep the draft.
 */
package com.valnetec.yunpian.app.dynamic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.iInterface.ItemSelectCallBack;
import com.valnetec.yunpian.app.dynamic.adapter.ReleaseDynamicGridViewAdapter;
import com.valnetec.yunpian.app.dynamic.http.bean.ReleaseDynamicStatusBean;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.dynamic.http.utils.DeviceUtil;
import com.valnetec.yunpian.app.dynamic.http.log.LongLog;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.dynamic.http.web.ErrorEnum;
import com.valnetec.yunpian.app.dynamic.http.web.OnReceiveListener;
import com.valnetec.yunpian.app.dynamic.http.web.YunMoFangServiceApi;
import com.valnetec.yunpian.app.dynamic.utils.ByteUtils;
import com.valnetec.yunpian.app.dynamic.utils.ExpressionsUtils;
import com.valnetec.yunpian.app.dynamic.utils.PictureCompressUtils;
import com.valnetec.yunpian.app.dynamic.view.ImageGridView;
import com.valnetec.yunpian.app.information.YYNewSManager;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ItemSelectCallBack so the grid adapter can call onItemSelect, which moves the image
 * counter label.
 */
public class ReleaseDynamicActivity extends BaseActivity implements ItemSelectCallBack {
    /**
     * 图片采集的请求code
     */
    public static final int IMAGE_REQUEST_CODE = 0;
    /**
     * 照相的请求code
     */
    public static final int CAMERA_REQUEST_CODE = 1;
    /**
     * 查看已选图片的请求code
     */
    public static final int IMAGE_BROWSE_REQUEST_CODE = 2;
    public static final int IMAGE_BROWSE_REQUEST_CODE_MAIN = 200;
    /**
     * 魔豆奖赏的请求code
     */
    public static final int MAGIC_BEAN_REQUEST_CODE = 3;

    /**
     * 选择好友的请求code
     */
    public static final int SELECT_FRIEND_REQUEST_CODE = 4;

    /**
     * Id of the radio button that now carries the check-mark drawable. The checked-change listener
     * reads it before updating it, so it can clear the mark from the old button. It starts at
     * open_rb to match the default selection.
     */
    private int mCurrentVisibilitySetRbId = R.id.open_rb;

    /**
     * Typed as TextView and never edited in place. A tap opens the editor, and the text is shown
     * as a spannable built by ExpressionsUtils.
     */
    private TextView mContentEt;
    private TextView mContentNumTv;
    /**
     * Real image paths followed by exactly one placeholder entry, so size 1 means no images and
     * size 10 means nine images. New paths are inserted at size() - 1 to keep the placeholder
     * last, and the upload loop skips that last index.
     */
    private ArrayList<String> mImageList = new ArrayList<>();
    private String mImageFileName;
    /**
     * Visibility code sent as the range parameter: 0 for open_rb, 4 for privacy_rb, 2 for bis_rb,
     * 1 for once_rb and 5 for custom_rb. When it is 5, mUids must be non-empty before release is
     * allowed.
     */
    private int mRange = 0;
    private int mIsComment = 1;
    /**
     * Award settings start as mIsaward 2 with zero unit, amount and range. A
     * MAGIC_BEAN_REQUEST_CODE result overwrites all four, and any missing extra becomes 0.
     */
    private int mIsaward = 2;
    private int mAwardunit = 0;
    private int mAwardnum = 0;
    private int mAwardrange = 0;
    /**
     * Friend ids picked in SelectFriendActivity. They are sent back to that screen to preselect
     * them and joined with commas as rangeData. The field stays null until the first result
     * arrives.
     */
    private ArrayList<Integer> mUids;
    /**
     * String list that is returned together with mUids and handed back to SelectFriendActivity. It
     * is not part of the publish request.
     */
    private ArrayList<String> mImages;


    /**
     * Preference keys made of "text" or "img", the user id and the simple class name. For example,
     * user id 42 gives "text42ReleaseDynamicActivity", so each account keeps its own draft.
     */
    private String keyText;
    private String keyImg;

    private TextView selectImgNum;
    private TextView releaseTv;
    private ImageGridView mGridView;
    /**
     * 发布动态GridView适配器
     */
    private ReleaseDynamicGridViewAdapter mReleaseDynamicGridViewAdapter;
    private RadioGroup mVisibilitySetRg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_releasedynamic);
        // init must run before initListener, because the listeners are attached to views that init
        // looks up.
        init();
        initListener();
        ToolBarUtil.addSwipeBack(this);
    }

    private void init() {
        // The keys are built before getSaveData runs below, since that method reads the draft
        // under them.
        keyText = "text" + YunPianApplication.getApplication().getAccount().getUserId() + ReleaseDynamicActivity.class.getSimpleName();
        keyImg = "img" + YunPianApplication.getApplication().getAccount().getUserId() + ReleaseDynamicActivity.class.getSimpleName();
        setTitle("发布动态");
        mContentNumTv = (TextView) findViewById(R.id.content_num_tv);
        mContentEt = (TextView) findViewById(R.id.content_et);
        selectImgNum = (TextView) findViewById(R.id.img_num_tv);
        releaseTv = (TextView) findViewById(R.id.btn_release);
        mGridView = (ImageGridView) findViewById(R.id.image_gv);
        mVisibilitySetRg = (RadioGroup) findViewById(R.id.visibility_set_rg);
        customBtn = (RadioButton) findViewById(R.id.custom_rb);
        // Restores the draft and appends the placeholder before the adapter is created, so the
        // grid starts with the restored images and the add tile.
        getSaveData();
        // The adapter gets the same list object. When mImageList is later replaced, setData passes
        // it the new list.
        mReleaseDynamicGridViewAdapter = new ReleaseDynamicGridViewAdapter(this, mImageList);
        mReleaseDynamicGridViewAdapter.setCallBack(this);
        mGridView.setAdapter(mReleaseDynamicGridViewAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The editor stores its text in a static field instead of returning a result, so the text
        // is re-read every time this screen becomes visible. Only null is skipped, so an empty
        // string clears the shown text.
        if (ReleaseDynamicEditActivity.textStr != null) {
            mContentEt.setText(ExpressionsUtils.convertNormalStringToSpannableString(this, ReleaseDynamicEditActivity.textStr, true));
        }
    }

    private void initListener() {
        releaseTv.setOnClickListener(mOnClickListener);

        mGridView.setOnItemClickListener(mOnItemClickListener);
        mContentEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent editIntent = new Intent(ReleaseDynamicActivity.this, ReleaseDynamicEditActivity.class);
                startActivity(editIntent);
            }
        });
        mVisibilitySetRg.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // When custom_rb becomes checked, the checked-change callback runs before this click
        // callback. That callback has already opened friend selection and set mCustomJustChecked,
        // so here the flag is only reset. Tapping custom_rb again while it is already checked
        // reopens the friend list.
        customBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomJustChecked) {
                    mCustomJustChecked = false;
                } else if(customBtn.isChecked()){
                    Intent intent = new Intent(ReleaseDynamicActivity.this, SelectFriendActivity.class);
                    intent.putIntegerArrayListExtra("uids", mUids);
                    intent.putStringArrayListExtra("images",mImages);
                    startActivityForResult(intent, SELECT_FRIEND_REQUEST_CODE);//选择好友
                    mRange = 5;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child leaves all state unchanged. super is still called afterwards in both
        // branches.
        if (resultCode == Activity.RESULT_CANCELED) {
        } else {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // For this request code, data is read without a null check.
                    ArrayList<String> imageList = data.getStringArrayListExtra("imagelist");
                    if (imageList != null && imageList.size() > 0) {
                        for (int i = 0; i < imageList.size(); i++) {
                            // Each pick goes just before the placeholder. For example, [a,
                            // placeholder] plus picks [b, c] becomes [a, b, c, placeholder].
                            mImageList.add(mImageList.size() - 1, imageList.get(i));
                        }
                        mReleaseDynamicGridViewAdapter.setData(mImageList);
                        // Setting the adapter again makes the grid rebuild all of its children
                        // from the new list.
                        mGridView.setAdapter(mReleaseDynamicGridViewAdapter);
                    }
                    break;
                case CAMERA_REQUEST_CODE:
                    // The photo path is rebuilt from the storage root and the name stored when the
                    // camera was launched. The image was written to EXTRA_OUTPUT, so data is not
                    // read.
                    mImageList.add(mImageList.size() - 1, Environment.getExternalStorageDirectory() + "/" + mImageFileName);
                    mReleaseDynamicGridViewAdapter.setData(mImageList);
                    mGridView.setAdapter(mReleaseDynamicGridViewAdapter);
                    break;
                case IMAGE_BROWSE_REQUEST_CODE:
                    if (data != null) {
                        // The browser returns only the remaining real paths. The placeholder is
                        // appended again, and mImageList now refers to the returned list object.
                        mImageList = data.getStringArrayListExtra("imagelist");
                        mImageList.add("添加图标");
                        mReleaseDynamicGridViewAdapter.setData(mImageList);
                        mGridView.setAdapter(mReleaseDynamicGridViewAdapter);
                    }
                    break;
                case MAGIC_BEAN_REQUEST_CODE:
                    if (data != null) {
                        mIsaward = data.getIntExtra("isaward", 0);
                        mAwardunit = data.getIntExtra("awardunit", 0);
                        mAwardnum = data.getIntExtra("awardnum", 0);
                        mAwardrange = data.getIntExtra("awardrange", 0);
                    }
                    break;
                case SELECT_FRIEND_REQUEST_CODE:
                    if (data != null) {
                        // Both lists are replaced as a whole. mRange stays 5 here, so an empty
                        // selection is rejected when release is tapped.
                        mUids = data.getIntegerArrayListExtra("uids");
                        mImages = data.getStringArrayListExtra("images");
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Places the counter label just to the right of the add tile inside its FrameLayout and sets
     * its text. The offsets come from the first child's measured size.
     */
    private void resetImgNumLayoutParams() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) selectImgNum.getLayoutParams();
        if (mImageList.size() > 1) {
            View v = mGridView.getChildAt(0);
            // There is no first child before the grid has laid out, so the label is simply
            // centred.
            if (v == null) {
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 0;
            } else {
                // yu is how many tiles, counted from the left, sit at or before the add tile in
                // its row. For example, with four columns and size 6 it is 2; size 8 gives 0,
                // which is raised to 4. Size 10 forces 1.
                int yu = mImageList.size() % mGridView.getNumColumns();
                if (mImageList.size() == 10) {
                    yu = 1;
                } else if (yu == 0) {
                    yu = mGridView.getNumColumns();
                }


                // Each tile step is the child width plus 4dp of spacing, so yu steps put the label
                // right after the add tile.
                int leftMargin = yu * (v.getMeasuredWidth() + DisplayUtil.dip2px(this, 4));

                // c is the row of the last entry. Rows 0, 1 and 2 or more use one half, three
                // halves and five halves of a tile height as the label's vertical centre.
                int c = (mImageList.size() - 1) / mGridView.getNumColumns();
                // The advance width of "x" is used as the text offset that is subtracted from the
                // top margin.
                float height = selectImgNum.getPaint().measureText("x");
                layoutParams.gravity = Gravity.LEFT;
                layoutParams.leftMargin = leftMargin;
                if (c == 0) {
                    layoutParams.topMargin = (int) (v.getMeasuredHeight() / 2 - height);
                } else if (c == 1) {
                    layoutParams.topMargin = (int) (v.getMeasuredHeight() * 3 / 2 - height / 2);
                } else {
                    layoutParams.topMargin = (int) (v.getMeasuredHeight() * 5 / 2 - height / 2);
                }
            }
            // Arithmetic runs before string concatenation, so size 4 shows "3/9".
            selectImgNum.setText(mImageList.size() - 1 + "/9");
        } else {
            // With no images the label sits 80dp from the start, centred vertically, and shows the
            // add_pic_9 string.
            layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            layoutParams.leftMargin = DisplayUtil.dip2px(this, 80);
            layoutParams.topMargin = 0;
            selectImgNum.setText(R.string.add_pic_9);
        }
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_release:
                    // A post needs trimmed text or at least one image, and a size of 1 means only
                    // the placeholder is present.
                    if (TextUtils.isEmpty(mContentEt.getText().toString().trim()) && mImageList.size() == 1) {
                        CommonUtil.showToast("内容不能为空", Toast.LENGTH_LONG);
                    } else if (mRange == 5 && (mUids == null || mUids.size() == 0)) {
                        CommonUtil.showToast("请选择允许查看的好友", Toast.LENGTH_LONG);
                    } else {
                        // The button stays disabled until one of the network callbacks enables it
                        // again, which blocks a second submission while one is running.
                        releaseTv.setEnabled(false);
                        showProgressDialog();
                        // Image compression runs off the main thread. Its result goes back to the
                        // UI thread through mHandler.
                        new Thread() {
                            @Override
                            public void run() {
                                if (mImageList.size() == 1) {
                                    Message message = new Message();
                                    message.arg1 = 0;
                                    mHandler.sendMessage(message);
                                } else {
                                    byte[] pics = null;
                                    // There is one length slot per real image, and the loop skips
                                    // the placeholder index. pics collects each compressed image
                                    // through ByteUtils.getMergeBytes, and imageLength keeps each
                                    // image's byte count in list order. For example, images of
                                    // 3000 and 5000 bytes give {3000, 5000}.
                                    int[] imageLength = new int[mImageList.size() - 1];
                                    for (int i = 0; i < mImageList.size(); i++) {
                                        if (i != mImageList.size() - 1) {
                                            byte[] pic = PictureCompressUtils.getimage(mImageList.get(i));
                                            imageLength[i] = pic.length;
                                            //开始合成
                                            if (i != 0) {
                                                pics = ByteUtils.getMergeBytes(pics, pic);
                                            } else {
                                                pics = pic;
                                            }
                                        }
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putByteArray("pics", pics);
                                    bundle.putIntArray("imageLength", imageLength);
                                    Message message = new Message();
                                    message.arg1 = 1;
                                    message.setData(bundle);
                                    mHandler.sendMessage(message);
                                }
                            }
                        }.start();
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Built on the thread that creates the activity, so handleMessage runs on the UI thread. arg1
     * 0 means text only, and any other value means the message bundle holds the image bytes and
     * their lengths.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 0) {
                // With null pics, images stays empty, so the post is sent as type 1.
                requestReleaseDynamicContent(null);
            } else {
                Bundle bundle = msg.getData();
                requestReleaseDynamicPics(bundle.getByteArray("pics"), bundle.getIntArray("imageLength"));
            }
        }
    };

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any tile except the last one opens the image browser at that position. The last tile
            // opens the source picker, except when the count is 10, where it is also treated as an
            // image.
            if (position != mReleaseDynamicGridViewAdapter.getCount() - 1 || mReleaseDynamicGridViewAdapter.getCount() == 10) {
                Intent intent = new Intent(ReleaseDynamicActivity.this, ReleaseImageBrowseActivity.class);
                intent.putStringArrayListExtra("imagelist", mImageList);
                intent.putExtra("position", position);
                startActivityForResult(intent, IMAGE_BROWSE_REQUEST_CODE);
            } else {
                showDialogSelectPic();
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The old button is looked up before the id is overwritten, so its mark can be removed
            // below.
            RadioButton oldButton = (RadioButton) findViewById(mCurrentVisibilitySetRbId);
            mCurrentVisibilitySetRbId = checkedId;
            switch (checkedId) {
                case R.id.open_rb:
                    mRange = 0;
                    break;
                case R.id.privacy_rb:
                    mRange = 4;
                    break;
                case R.id.bis_rb:
                    mRange = 2;
                    break;
                case R.id.once_rb:
                    mRange = 1;
                    break;
                case R.id.custom_rb:
                        // Set here so that the click callback that follows does not open friend
                        // selection a second time.
                        mCustomJustChecked = true;
                        Intent intent = new Intent(ReleaseDynamicActivity.this, SelectFriendActivity.class);
                        intent.putIntegerArrayListExtra("uids", mUids);
                        intent.putStringArrayListExtra("images",mImages);
                        startActivityForResult(intent, SELECT_FRIEND_REQUEST_CODE);//选择好友
                        mRange = 5;
                    break;
                default:
                    break;
            }
            // setCompoundDrawables uses the drawable's bounds as they are, so the bounds are set
            // to the drawable's minimum size first. The mark is moved to the right side of the
            // newly checked button.
            oldButton.setCompoundDrawables(null, null, null, null);
            RadioButton button = (RadioButton) findViewById(checkedId);
            Drawable drawable = getResources().getDrawable(R.drawable.dt_option_on);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            button.setCompoundDrawables(null, null, drawable, null);
        }
    };
    private RadioButton customBtn;
    private boolean mCustomJustChecked = false;

    private void showDialogSelectPic() {
        // Bottom-anchored dialog at full width offering camera, gallery or cancel.
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_select_pic);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        View takePhoto = dialog.findViewById(R.id.take_photo);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 判断存储卡是否可以用，可用进行存储
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // The name is kept in a field so that onActivityResult can rebuild the same
                    // path.
                    mImageFileName = System.currentTimeMillis() + "jpg";
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment
                                    .getExternalStorageDirectory(), mImageFileName)));
                }
                startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
            }
        });

        View gallery = dialog.findViewById(R.id.select_img_from_gallery);
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(ReleaseDynamicActivity.this, PhotoSelectActivity.class);
                // The size includes the placeholder, so three images (size 4) leave 6 of the nine
                // slots.
                intent.putExtra("remainImageCount", 10 - mImageList.size());
                startActivityForResult(intent, IMAGE_REQUEST_CODE);
            }
        });

        View cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * First step of an image post: uploads the joined bytes with their lengths. On flag 1 it
     * passes the returned names to the content request and leaves the progress dialog open. Every
     * other outcome closes the dialog and shows a toast.
     */
    private void requestReleaseDynamicPics(final byte[] pics, final int[] imageLength) {

        YunMoFangServiceApi.requestDynamicUploadImages(this, pics, imageLength,

                new OnReceiveListener<ReleaseDynamicStatusBean>() {
                    @Override
                    public void onSucceed(ReleaseDynamicStatusBean releaseDynamicStatusBean) {
                        // The button is enabled again on any reply, including replies that go on
                        // to the content request.
                        releaseTv.setEnabled(true);
                        if (releaseDynamicStatusBean != null) {
                            if (releaseDynamicStatusBean.flag == 1) {
                                requestReleaseDynamicContent(releaseDynamicStatusBean.pics);
                            } else {
                                dismissProgressDialog();
                                ToastUtil.showToast(ReleaseDynamicActivity.this, "发布失败");
                            }
                        } else {
                            dismissProgressDialog();
                            ToastUtil.showToast(ReleaseDynamicActivity.this, "发布失败");
                        }
                    }

                    @Override
                    public void onError(ErrorEnum errorEnum) {
                        releaseTv.setEnabled(true);
                        dismissProgressDialog();
                        ToastUtil.showToast(ReleaseDynamicActivity.this, errorEnum.message);
                        LongLog.v("onError", errorEnum.message);
                    }
                }
        );
    }

    /**
     * Second step: sends the post itself. The image names are joined with commas, so ["a", "b"]
     * becomes "a,b". Type is 2 when there are images and 1 otherwise.
     */
    private void requestReleaseDynamicContent(List<String> pics) {
        String images = "";
        if (pics != null) {
            for (int i = 0; i < pics.size(); i++) {
                if (i == 0) {
                    images = pics.get(i);
                } else {
                    images += "," + pics.get(i);
                }
            }
        }
        String rangeData = "";
        // Friend ids are sent only for the custom range. For example, [7, 9] becomes "7,9", and
        // every other range sends an empty string.
        if (mRange == 5 && mUids != null && mUids.size() > 0) {
            for (int i = 0; i < mUids.size(); i++) {
                if (i == 0) {
                    rangeData = rangeData + String.valueOf(mUids.get(i));
                } else {
                    rangeData = rangeData + "," + String.valueOf(mUids.get(i));
                }
            }
        }
        int type = 1;
        if (!TextUtils.isEmpty(images)) {
            type = 2;
        }
        ProviderFactory.getYunMoFangServiceProvider().requestReleaseDynamic(this, mContentEt.getText().toString().trim(),

                images,
                mRange,
                rangeData,
                mIsComment,
                mIsaward,
                mAwardunit,
                mAwardnum,
                mAwardrange,
                type,
                new OnReceiveListener<ReleaseDynamicStatusBean>() {
                    @Override
                    public void onSucceed(ReleaseDynamicStatusBean releaseDynamicStatusBean) {
                        releaseTv.setEnabled(true);
                        if (releaseDynamicStatusBean != null) {
                            if (releaseDynamicStatusBean.flag == 1) {
                                // Set before finish so the override skips the save prompt. Both
                                // stored draft values are then cleared.
                                finishDirect = true;
                                YYNewSManager.getObscuredSf().edit().putString(keyText, "").commit();
                                YYNewSManager.getObscuredSf().edit().putString(keyImg, "").commit();
                                ToastUtil.showToast(ReleaseDynamicActivity.this, "发布成功");
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                dismissProgressDialog();
                                // Server flags 4, 5 and 6 each map to their own message. Any other
                                // flag is shown by its number.
                                if (releaseDynamicStatusBean.flag == 4) {
                                    ToastUtil.showToast(ReleaseDynamicActivity.this, "魔豆不足");
                                } else if (releaseDynamicStatusBean.flag == 5) {
                                    ToastUtil.showToast(ReleaseDynamicActivity.this, "内容不能包含敏感信息");
                                } else if (releaseDynamicStatusBean.flag == 6) {
                                    ToastUtil.showToast(ReleaseDynamicActivity.this, "该用户已被锁定");
                                } else {
                                    ToastUtil.showToast(ReleaseDynamicActivity.this, "发布失败Flag=" + releaseDynamicStatusBean.flag);
                                }
                            }
                        } else {
                            dismissProgressDialog();
                            ToastUtil.showToast(ReleaseDynamicActivity.this, "发布失败");
                        }
                    }

                    @Override
                    public void onError(ErrorEnum errorEnum) {
                        releaseTv.setEnabled(true);
                        dismissProgressDialog();
                        ToastUtil.showToast(ReleaseDynamicActivity.this, errorEnum.message);
                        LongLog.v("onError", errorEnum.message);
                    }
                }
        );
    }

    @Override
    public void onItemSelect() {
        resetImgNumLayoutParams();
    }

    @Override
    public void finish() {
        String textStr = mContentEt.getText().toString().trim();
        if (finishDirect || (TextUtils.isEmpty(textStr) && mImageList.size() <= 1)) {
            // The stored draft is cleared here only when nothing was entered. After a save
            // choice the stored values are kept as they are.
            if (TextUtils.isEmpty(textStr) && mImageList.size() == 1) {
                YYNewSManager.getObscuredSf().edit().putString(keyText, "").commit();
                YYNewSManager.getObscuredSf().edit().putString(keyImg, "").commit();
            }
            // The static editor text is emptied so the next screen opening this editor does not
            // start with this post's text.
            ReleaseDynamicEditActivity.textStr = "";
            super.finish();
        } else {
            showSaveDialog();
        }

    }

    /**
     * Created once on first use and shown again on later calls.
     */
    AlertDialog saveDialog;

    private void showSaveDialog() {
        if (saveDialog == null) {
            saveDialog = new AlertDialog.Builder(this).create();
            saveDialog.setCanceledOnTouchOutside(true);
            // Shown before its window is configured, so the custom layout set below replaces the
            // content the dialog installs when it is shown.
            saveDialog.show();
            Window window = saveDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Three quarters of the screen width; for example, 1080 pixels gives 810.
            lp.width = DeviceUtil.getScreenSize(this)[0] * 3 / 4;
            window.setAttributes(lp);
            window.setContentView(R.layout.dialog_save_dynamic);
            View v_cancel = saveDialog.findViewById(R.id.cancel);
            v_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDialog.dismiss();
                    // Discards the draft, then closes without asking again.
                    YYNewSManager.getObscuredSf().edit().putString(keyText, "").commit();
                    YYNewSManager.getObscuredSf().edit().putString(keyImg, "").commit();
                    finishDirect = true;
                    finish();
                }
            });
            View v_confirm = saveDialog.findViewById(R.id.confirm);
            v_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YYNewSManager.getObscuredSf().edit().putString(keyText, mContentEt.getText().toString().trim()).commit();
                    //clone防止出现地址共享内存的问题
                    if (mImageList.size() > 1) {
                        // The placeholder is removed from a copy so mImageList keeps it. toString
                        // writes a form like "[/a.jpg, /b.jpg]", which getSaveData reads back.
                        ArrayList<String> list = (ArrayList<String>) mImageList.clone();
                        list.remove(list.size() - 1);
                        YYNewSManager.getObscuredSf().edit().putString(keyImg, list.toString()).commit();
                    } else {
                        YYNewSManager.getObscuredSf().edit().putString(keyImg, "").commit();
                    }
                    saveDialog.dismiss();
                    finishDirect = true;
                    finish();
                }
            });
        }
        saveDialog.show();
    }

    private boolean finishDirect = false;

    /**
     * Restores the stored draft text and image paths, then always appends the placeholder.
     * Brackets are stripped and the rest is split on commas and trimmed. For example, "[/a.jpg,
     * /b.jpg]" becomes /a.jpg and /b.jpg.
     */
    private void getSaveData() {
        String textStr = YYNewSManager.getObscuredSf().getString(keyText, "");
        String imgListStr = YYNewSManager.getObscuredSf().getString(keyImg, "").replace("[", "").replace("]", "");
        if (!TextUtils.isEmpty(textStr)) {
            // Stored in the editor's static field as well, so the editor and onResume show the
            // restored text.
            ReleaseDynamicEditActivity.textStr = textStr;
            mContentEt.setText(ExpressionsUtils.convertNormalStringToSpannableString(this, textStr, true));
        }
        if (!TextUtils.isEmpty(imgListStr)) {
            String[] strArray = imgListStr.split(",");
            for (String str : strArray) {
                mImageList.add(str.trim());
            }
        }
        mImageList.add("添加图标");
    }
}
