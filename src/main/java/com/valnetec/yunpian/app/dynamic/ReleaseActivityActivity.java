/*
 * Android screen that composes and publishes an activity post: one main image, up to nine content
 * images, company names, title, a start/end time, address, highlight tags, cost, headcount and
 * detail text. Chosen images are merged into one of two path lists, and each list keeps a
 * placeholder entry at its end. The release button runs field checks, then compresses the images
 * on a background executor and uploads them. The upload result arrives through an EventBus
 * subscriber tagged TAG, which builds the publish request; the publish result then arrives on
 * TAG_PUBLISH. The detail text is shared with the editor screen through a static field that is
 * read in onResume and cleared in onDestroy.
 */
package com.valnetec.yunpian.app.dynamic;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.iInterface.ItemSelectCallBack;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.dialog.DatePickDialog;
import com.valnetec.yunpian.app.dynamic.adapter.ReleaseDynamicGridViewAdapter;
import com.valnetec.yunpian.app.dynamic.utils.ExpressionsUtils;
import com.valnetec.yunpian.app.dynamic.view.ImageGridView;
import com.valnetec.yunpian.app.information.YYNewsService;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.DynamicRequest;
import com.valnetec.yunpian.app.share.Constants;
import com.valnetec.yunpian.app.util.BitmapUtil;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.valnetec.yunpian.app.view.TagFlowLayout.FlowLayout;
import com.valnetec.yunpian.app.view.TagFlowLayout.TagAdapter;
import com.valnetec.yunpian.app.view.TagFlowLayout.TagFlowLayout;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Description: 发表活动<br>
 */
public class ReleaseActivityActivity extends BaseActivity implements ItemSelectCallBack,
        DatePickDialog.DatePickCallback {
    private static final String TAG = "ReleaseActivityActivity";
    /**
     * A separate EventBus tag so the publish response reaches onPublicActivity and not
     * onUpdateImg, which listens on TAG.
     */
    private static final String TAG_PUBLISH = TAG + "Publish";

    /**
     * 选择照片Grid
     */
    private ArrayList<String> mImages;
    /**
     * Content image paths followed by the placeholder entry added in setGridAdapter, so size() - 1
     * is the number of real images and size() == 1 means none were chosen.
     */
    private ArrayList<String> mImageList = new ArrayList<>();
    /**
     * Main image path list with the same trailing placeholder; its adapter is capped at one image.
     */
    private ArrayList<String> mMainImageList = new ArrayList<>();
    /**
     * Points at whichever list (mMainImageList or mImageList) a pick is filling, and
     * onActivityResult compares it by reference to know which grid to refresh. During publishing,
     * updateImg and then compressFile replace it with the lists of paths to upload.
     */
    private ArrayList<String> mTempList;
    private ImageGridView mGridView;
    private ImageGridView mMainGridView;
    /**
     * 选择照片
     */
    private String mImageFileName;
    /**
     * 公司
     */
    private ImageView addCompanyImgView;
    private LinearLayout companyLayout;
    private String companyStr;
    /**
     * 活动标题
     */
    private EditText titleEd;
    /**
     * 活动地址
     */
    private EditText addressEd;
    /**
     * 活动亮点
     */
    private TagFlowLayout mTagFlowLayout;
    private TextView mTagTextView;
    private static final String[] TAG_ARRAY = {"户外", "美食", "投资", "运动", "休闲", "金融", "文化", "旅行", "商业模式",
            "娱乐", "生活", "艺术", "智慧分享", "发烧友"};
    /**
     * 费用
     */
    private EditText costEd;
    /**
     * 人数限制
     */
    private EditText numTv;
    /**
     * 活动时间
     */
    private TextView timeTv;
    /**
     * Both are formatted with Constants.yMdHmFormat in pickCallback; endTimeStr is reset to null
     * on each new start pick, so tryVerify rejects the form until the end dialog has also
     * returned.
     */
    private String startTimeStr;
    private String endTimeStr;
    /**
     * 活动内容
     */
    private TextView mContentTv;
    /**
     * 选择的图片
     */
    private TextView selectImgNum;

    private ReleaseDynamicGridViewAdapter mMainGridAdapter;
    private ReleaseDynamicGridViewAdapter mContentGridAdapter;
    private TextView mMainImgDes;

    /**
     * 发表
     */
    private TextView releaseTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_release_activity);
        ToolBarUtil.setToolBar(this);
        // Registration is required for the @Subscriber methods onUpdateImg and onPublicActivity to
        // receive results; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // init must run first, because setGridAdapter and initListener use the views it looks up.
        init();
        setGridAdapter();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The editor screen leaves its text in a static field, so reading it here picks up the
        // edited content when returning from the editor opened by tapping the content view.
        if (ReleaseDynamicEditActivity.textStr != null) {
            mContentTv.setText(ExpressionsUtils.convertNormalStringToSpannableString(this,
                    ReleaseDynamicEditActivity.textStr, true));
        }
    }

    private void init() {
        mMainImgDes = (TextView) findViewById(R.id.img_main_des);
        mMainGridView = (ImageGridView) findViewById(R.id.img_main_gv);
        titleEd = (EditText) findViewById(R.id.activity_title);
        addressEd = (EditText) findViewById(R.id.activity_address);
        costEd = (EditText) findViewById(R.id.activity_cost);
        numTv = (EditText) findViewById(R.id.activity_num_limit);
        timeTv = (TextView) findViewById(R.id.activity_time);
        mTagTextView = (TextView) findViewById(R.id.activity_bright);
        mTagFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        mContentTv = (TextView) findViewById(R.id.content_et);
        selectImgNum = (TextView) findViewById(R.id.img_num_tv);
        mGridView = (ImageGridView) findViewById(R.id.image_gv);
        releaseTv = (TextView) findViewById(R.id.btn_release);
        companyLayout = (LinearLayout) findViewById(R.id.activity_company_layout);

        // Both helpers use views that init has just looked up.
        initCompanyLayout();
        initTagFlowLayout();
    }

    /**
     * 公司布局
     */
    private void initCompanyLayout() {
        addCompanyImgView = (ImageView) findViewById(R.id.company_add);
        addCompanyImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCompany();
                // After the add, reaching three or more company rows hides the add button, which
                // caps the number of rows.
                if (companyLayout.getChildCount() >= 3) {
                    addCompanyImgView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 添加公司
     */
    private void addCompany() {
        // Each row reuses the add-company layout, and its button image is swapped to a delete
        // icon.
        View child = LayoutInflater.from(this).inflate(R.layout.release_activity_add_company, null);
        ImageView delImageView = (ImageView) child.findViewById(R.id.company_add);
        delImageView.setImageResource(R.drawable.delete_company);
        // The row root holds its own index as a tag, so the delete listener knows which child to
        // remove.
        child.setTag(companyLayout.getChildCount());
        delImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the index tag from the delete button's parent, which is the inflated row.
                int index = (int) ((View) v.getParent()).getTag();
                companyLayout.removeViewAt(index);
                int count = companyLayout.getChildCount();
                // With two or fewer rows left, the add button is shown again.
                if (count <= 2) {
                    addCompanyImgView.setVisibility(View.VISIBLE);
                }
                // Renumbers the tags so they match the new positions. For example, removing row 0
                // of three leaves rows tagged 1 and 2, which become 0 and 1.
                for (int i = 0; i < count; i++) {
                    companyLayout.getChildAt(i).setTag(i);
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        params.topMargin = DisplayUtil.dip2px(this, 1);
        child.setLayoutParams(params);
        companyLayout.addView(child);
    }

    /**
     * 活动亮点
     */
    private void initTagFlowLayout() {
        // Each entry of TAG_ARRAY becomes one selectable tag view inflated from
        // tag_item_activity_tag.
        mTagFlowLayout.setAdapter(new TagAdapter<String>(TAG_ARRAY) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tag_item_activity_tag, null);
                tv.setText(s);
                return tv;
            }
        });
        mTagFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // Builds a comma-joined label in array order. For example, selected positions {5,
                // 1} sort to [1, 5] and give "美食,金融". An empty selection leaves the text empty,
                // and tryVerify then reports missing highlights.
                StringBuilder builder = new StringBuilder();
                Object[] selectArray = selectPosSet.toArray();
                if (selectArray.length != 0) {
                    // Sorting the Object[] works because every element is an Integer.
                    Arrays.sort(selectArray);
                    for (Object i : selectArray) {
                        builder.append(TAG_ARRAY[Integer.parseInt(i.toString())]).append(",");
                    }
                    // Removes the trailing comma left by the loop.
                    builder.deleteCharAt(builder.lastIndexOf(","));
                }
                mTagTextView.setText(builder.toString());
            }
        });
    }

    /**
     * 设置宫格视图Adapter
     */
    private void setGridAdapter() {
        // The placeholder string is the grid's add cell, and it stays as the last entry of the
        // list.
        mMainImageList.add("添加图标");
        mMainGridAdapter = new ReleaseDynamicGridViewAdapter(this, mMainImageList);
        mMainGridAdapter.setMaxCount(1);
        mMainGridAdapter.setCallBack(this);
        mMainGridView.setAdapter(mMainGridAdapter);

        mImageList.add("添加图标");
        mContentGridAdapter = new ReleaseDynamicGridViewAdapter(this, mImageList);
        // No max count is set on this adapter; the nine-image limit comes from the item-click
        // check and the remaining count passed to the picker.
        mContentGridAdapter.setCallBack(this);
        mGridView.setAdapter(mContentGridAdapter);
    }

    private void initListener() {
        mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.content_et:
                        Intent editIntent = new Intent(ReleaseActivityActivity.this,
                                ReleaseDynamicEditActivity.class);
                        // The editor is told to accept at most 2000 characters.
                        editIntent.putExtra("maxLength", 2000);
                        startActivity(editIntent);
                        break;
                    case R.id.activity_time:
                        //开始时间选择器
                        if (startDpDialog == null) {
                            startDpDialog = DatePickDialog.makeDialog(ReleaseActivityActivity.this, true,
                                    ReleaseActivityActivity.this, true, "开始时间");
                        }
                        startDpDialog.show();
                        break;
                    case R.id.btn_release:
                        tryVerify();
                        break;
                    default:
                        break;
                }
            }
        };
        releaseTv.setOnClickListener(mOnClickListener);
        timeTv.setOnClickListener(mOnClickListener);
        //内容
        mContentTv.setOnClickListener(mOnClickListener);
        mMainGridView.setOnItemClickListener(mMainOnItemClickListener);
        mGridView.setOnItemClickListener(mContentOnItemClickListener);
    }

    private DatePickDialog startDpDialog;
    private DatePickDialog endDpDialog;

    private View.OnClickListener mOnClickListener;

    private AdapterView.OnItemClickListener mMainOnItemClickListener = new
            AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The last cell is the add cell unless the count is 2 (one main image plus the
                    // placeholder), when the main list is full. Other taps open the image browser
                    // with request code 200.
                    if (i == mMainGridAdapter.getCount() - 1 && mMainGridAdapter.getCount() !=
                            (2)) {
                        mTempList = mMainImageList;
                        showDialogSelectPic(1);
                    } else {
                        Intent intent = new Intent(ReleaseActivityActivity.this,
                                ReleaseImageBrowseActivity.class);
                        intent.putStringArrayListExtra("imagelist", mMainImageList);
                        intent.putExtra("position", i);
                        startActivityForResult(intent, 200);
                    }
                }
            };

    private AdapterView.OnItemClickListener mContentOnItemClickListener = new
            AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // A count of 10 means nine images plus the placeholder, so the last cell no
                    // longer opens the picker. Other taps open the browser with request code 2.
                    if (i == mContentGridAdapter.getCount() - 1 && mContentGridAdapter.getCount() !=
                            (10)) {
                        mTempList = mImageList;
                        showDialogSelectPic(9);
                    } else {
                        Intent intent = new Intent(ReleaseActivityActivity.this,
                                ReleaseImageBrowseActivity.class);
                        intent.putStringArrayListExtra("imagelist", mImageList);
                        intent.putExtra("position", i);
                        startActivityForResult(intent, 2);
                    }
                }
            };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results return before any list is touched, so a cancelled camera capture adds
        // no path.
        if (resultCode == RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 0:
                // Request 0 comes from PhotoSelectActivity. Inserting each path at size() - 1
                // keeps the placeholder last: [ph] plus picks a and b becomes [a, b, ph].
                ArrayList<String> imageList = data.getStringArrayListExtra("imagelist");
                if (imageList != null && imageList.size() > 0) {
                    for (int i = 0; i < imageList.size(); i++) {
                        mTempList.add(mTempList.size() - 1, imageList.get(i));
                    }
                    if (mTempList == mMainImageList) {
                        // The adapter is set again after setData so the grid rebinds its cells.
                        mMainGridAdapter.setData(mMainImageList);
                        mMainGridView.setAdapter(mMainGridAdapter);
                    } else {
                        mContentGridAdapter.setData(mImageList);
                        mGridView.setAdapter(mContentGridAdapter);
                    }
                }
                resetImgNumLayoutParams();
                break;
            case 1:
                // Request 1 comes from the camera. The path is rebuilt from the external storage
                // directory and the mImageFileName that was set when the camera was launched.
                mTempList.add(mTempList.size() - 1, Environment.getExternalStorageDirectory() + "/"
                        + mImageFileName);
                if (mTempList == mMainImageList) {
                    mMainGridAdapter.setData(mMainImageList);
                    mMainGridView.setAdapter(mMainGridAdapter);
                } else {
                    mContentGridAdapter.setData(mImageList);
                    mGridView.setAdapter(mContentGridAdapter);
                }
                resetImgNumLayoutParams();
                break;
            case 2:
                if (data != null) {
                    // Request 2 returns the content list edited in the browser without the
                    // placeholder, so the placeholder is appended again before rebinding.
                    mImageList = data.getStringArrayListExtra("imagelist");
                    mImageList.add("添加图标");
                    mContentGridAdapter.setData(mImageList);
                    mGridView.setAdapter(mContentGridAdapter);
                }
                resetImgNumLayoutParams();
                break;
            case 200:
                if (data != null) {
                    // Request 200 does the same for the main image list.
                    mMainImageList = data.getStringArrayListExtra("imagelist");
                    mMainImageList.add("添加图标");
                    mMainGridAdapter.setData(mMainImageList);
                    mMainGridView.setAdapter(mMainGridAdapter);
                }
                resetImgNumLayoutParams();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 重置图片数量显示坐标x、y
     */
    private void resetImgNumLayoutParams() {
        // Moves the "n/9" counter label so it sits beside the content grid's add cell.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) selectImgNum.getLayoutParams();
        if (mImageList.size() > 1) {
            View v = mGridView.getChildAt(0);
            if (v != null) {
                // yu is the column just after the add cell. With 4 columns and 2 images (size 3),
                // yu = 3, so the label starts three cell widths, each plus 4dp, from the left. A
                // full list (size 10) forces column 1, and a remainder of 0 maps to the last
                // column count.
                int yu = mImageList.size() % mGridView.getNumColumns();
                if (mImageList.size() == 10) {
                    yu = 1;
                } else if (yu == 0) {
                    yu = mGridView.getNumColumns();
                }
                int leftMargin = yu * (v.getMeasuredWidth() + DisplayUtil.dip2px(this, 4));
                // c is the grid row of the add cell. The top margin centers the label in row 0,
                // row 1, or row 2 for anything later, using the width of "x" as the label height.
                int c = (mImageList.size() - 1) / mGridView.getNumColumns();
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
            } else {
                // If the grid has no laid-out child yet, the label is simply centered.
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 0;
            }
            // Shows the number of real images, excluding the placeholder, out of nine.
            selectImgNum.setText((mImageList.size() - 1) + "/9");
        } else {
            // With no content images, the label sits 80dp from the start edge, vertically
            // centered, and shows the default add hint.
            layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            layoutParams.leftMargin = DisplayUtil.dip2px(this, 80);
            layoutParams.topMargin = 0;
            selectImgNum.setText(R.string.add_pic_9);
        }

        // The main-image description shows only while the main list holds just its placeholder.
        if (mMainImageList.size() > 1) {
            mMainImgDes.setVisibility(View.GONE);
        } else {
            mMainImgDes.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 校验数据
     */
    private void tryVerify() {
        // A size of 1 means the list holds only the placeholder.
        if (mMainImageList.size() == 1) {
            CommonUtil.showToast("请插入一张主图片", Toast.LENGTH_SHORT);
            return;
        }
        if (mImageList.size() == 1) {
            CommonUtil.showToast("请添加活动图片", Toast.LENGTH_SHORT);
            return;
        }
        //添加图片之后才能上传数据....

        //公司
        int companyCount = companyLayout.getChildCount();
        // At least one non-empty company row is needed; the loop stops at the first one found.
        // With no rows, company stays empty and the check fails.
        String company = "";
        for (int i = 0; i < companyCount; i++) {
            View child = companyLayout.getChildAt(i);
            EditText companyEt = (EditText) child.findViewById(R.id.company_et);
            company = companyEt.getText().toString().trim();
            if (!TextUtils.isEmpty(company)) {
                break;
            }
        }
        if (TextUtils.isEmpty(company)) {
            CommonUtil.showToast(getString(R.string.activity_company), Toast.LENGTH_SHORT);
            return;
        }
        //标题
        String titleStr = titleEd.getText().toString().trim();
        if (TextUtils.isEmpty(titleStr)) {
            // Each field's hint text doubles as the error toast for that field.
            CommonUtil.showToast(titleEd.getHint().toString(), Toast.LENGTH_SHORT);
            return;
        }
        //活动时间
        if (TextUtils.isEmpty(startTimeStr) || TextUtils.isEmpty(endTimeStr)) {
            CommonUtil.showToast(timeTv.getHint().toString(), Toast.LENGTH_SHORT);
            return;
        }
        //活动地址
        String addressStr = addressEd.getText().toString().trim();
        if (TextUtils.isEmpty(addressStr)) {
            CommonUtil.showToast(addressEd.getHint().toString(), Toast.LENGTH_SHORT);
            return;
        }
        //亮点
        String pointStr = mTagTextView.getText().toString().trim();
        if (TextUtils.isEmpty(pointStr)) {
            CommonUtil.showToast(mTagTextView.getHint().toString(), Toast.LENGTH_SHORT);
            return;
        }
        //费用
        String costStr = costEd.getText().toString().trim();
        if (TextUtils.isEmpty(costStr)) {
            CommonUtil.showToast(costEd.getHint().toString(), Toast.LENGTH_SHORT);
            return;
        }
        //限制人数
        String limitStr = numTv.getText().toString().trim();
        if (TextUtils.isEmpty(limitStr)) {
            CommonUtil.showToast(numTv.getHint().toString(), Toast.LENGTH_SHORT);
            return;
        }
        //活动详情
        String detailStr = mContentTv.getText().toString().trim();
        if (TextUtils.isEmpty(detailStr)) {
            CommonUtil.showToast(mContentTv.getHint().toString(), Toast.LENGTH_SHORT);
            return;
        }
        // Every check passed, so the upload starts.
        updateImg();
    }

    //上传数据中...
    private void updateImg() {
        // The button stays disabled while the upload and publish run. It is re-enabled in
        // onUpdateImg's failure branch and in onPublicActivity.
        releaseTv.setEnabled(false);
        showLoadingDialog("发布中...");
        mTempList = new ArrayList<>();
        // Upload order is the main image first, then the content images without the placeholder:
        // main [m, ph] and content [a, b, ph] give [m, a, b].
        mTempList.addAll(mMainImageList.subList(0, 1));
        mTempList.addAll(mImageList.subList(0, mImageList.size() - 1));
        compressFile();
    }

    private void compressFile() {
        // Compression and the upload call run on YYNewsService's shared executor, off the UI
        // thread.
        YYNewsService.executor.execute(new Runnable() {

            @Override
            public void run() {
                // Copies the paths first, then refills mTempList with one compressed path per
                // input, in the same order.
                List<String> compressList = new ArrayList<>();
                compressList.addAll(mTempList);
                mTempList = new ArrayList<>();
                for (String s : compressList) {
                    String compressPath = BitmapUtil.compressFile(s, 1024000L);
                    mTempList.add(compressPath);

                }
                // The upload result is delivered through EventBus with tag TAG to onUpdateImg.
                DynamicRequest.updateImg(mTempList, TAG);
            }
        });
    }

    @Subscriber(tag = TAG)
    private void onUpdateImg(ResponseBean.ActivityUpdateImgsResult auiResult) {
        // Only a zero result code with non-null pics goes on to publish. The loading dialog stays
        // up until onPublicActivity.
        if (auiResult.result_code == 0 && auiResult.pics != null) {
            publicActivity(auiResult);
            BitmapUtil.clearCacheDir();
        } else {
            CommonUtil.showToast("图片上传失败", Toast.LENGTH_SHORT);
            hideLoadingDialog();
            releaseTv.setEnabled(true);
        }
    }

    /**
     * 发表活动
     */
    private void publicActivity(ResponseBean.ActivityUpdateImgsResult auiResult) {
        //公司
        int companyCount = companyLayout.getChildCount();
        // Joins every non-empty company name with commas and skips empty rows: rows "A", "" and
        // "B" give "A,B".
        StringBuilder companyBuilder = new StringBuilder();
        for (int i = 0; i < companyCount; i++) {
            View child = companyLayout.getChildAt(i);
            EditText companyEt = (EditText) child.findViewById(R.id.company_et);
            String curCompany = companyEt.getText().toString().trim();
            if (!TextUtils.isEmpty(curCompany)) {
                if (companyBuilder.length() > 0) {
                    companyBuilder.append(",");
                }
                companyBuilder.append(curCompany);
            }
        }
        //标题
        String titleStr = titleEd.getText().toString().trim();
        //地址
        String addressStr = addressEd.getText().toString().trim();
        //亮点
        String pointStr = mTagTextView.getText().toString().trim();
        //费用
        String costStr = costEd.getText().toString().trim();
        //限制人数
        String limitStr = numTv.getText().toString().trim();
        //活动详情
        String detailStr = mContentTv.getText().toString().trim();

        Map<String, Object> map = new HashMap<>();
        map.put("company", companyBuilder.toString());
        map.put("title", titleStr);
        map.put("content", detailStr);
        map.put("highlights", pointStr);
        map.put("headcount", limitStr);
        map.put("location", addressStr);
        //纬度
        map.put("latitude", 0);
        //经度
        map.put("longitude", 0);
        //费用
        map.put("cost", costStr);
        //开始时间---结束时间
        map.put("start_time", startTimeStr);
        map.put("end_time", endTimeStr);
        //主图片及宽高...
        if (auiResult.pics.primary_width_and_length != null) {
            // The size data is sent, in its toString form, only when the upload response includes
            // it.
            map.put("primary_width_and_length", auiResult.pics.primary_width_and_length.toString());
        }
        if (auiResult.pics.extra_width_and_length != null) {
            map.put("extra_width_and_length", auiResult.pics.extra_width_and_length.toString());
        }
        map.put("primary_image", auiResult.pics.primary_image);
        // The image URLs are joined with single spaces and the trailing space is trimmed: [u1, u2]
        // gives "u1 u2".
        StringBuilder builder = new StringBuilder();
        for (String url : auiResult.pics.images) {
            builder.append(url).append(" ");
        }
        map.put("images", builder.toString().trim());

        if (TextUtils.isEmpty(mContentTv.getText().toString().trim())) {
            CommonUtil.showToast("内容不能为空", Toast.LENGTH_LONG);
            return;
        }
        // The response reaches onPublicActivity through the TAG_PUBLISH tag.
        DynamicRequest.publicActivity(map, TAG_PUBLISH);
    }

    @Subscriber(tag = TAG_PUBLISH)
    private void onPublicActivity(ResponseBean.BaseResult auiResult) {
        // The loading dialog is hidden and the button re-enabled on either outcome. On success,
        // DynamicFragment is flagged to reload its data and this screen closes.
        hideLoadingDialog();
        releaseTv.setEnabled(true);
        if (auiResult.result_code == 0) {
            DynamicFragment.setNeedReloadData();
            CommonUtil.showToast("活动发布成功", Toast.LENGTH_SHORT);
            finish();
        } else {
            CommonUtil.showToast("活动发布失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * count is the capacity of the target list: 1 for the main image, 9 for the content images.
     */
    private void showDialogSelectPic(final int count) {
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_select_pic);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 设置显示位置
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
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // The time-based file name is stored so that case 1 of onActivityResult can
                    // rebuild the same path.
                    mImageFileName = System.currentTimeMillis() + ".jpg";
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                            .fromFile(new File(Environment.getExternalStorageDirectory(),
                                    mImageFileName)));
                }
                startActivityForResult(intentFromCapture, 1);

            }
        });
        View gallery = dialog.findViewById(R.id.select_img_from_gallery);
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(ReleaseActivityActivity.this, PhotoSelectActivity.class);
                // The remaining slots are count minus the real images, with the placeholder taking
                // one entry. For example, three content images (size 4) give 9 - 4 + 1 = 6.
                intent.putExtra("remainImageCount", count - mTempList.size() + 1);
                startActivityForResult(intent, 0);
            }
        });
        View cancle = dialog.findViewById(R.id.cancel);
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made in onCreate.
        EventBus.getDefault().unregister(this);
        // Resets the shared editor text so the next post does not start with this content.
        ReleaseDynamicEditActivity.textStr = "";
        super.onDestroy();
    }

    /**
     * Called back by both grid adapters (see setCallBack) so the counter label can be
     * repositioned.
     */
    @Override
    public void onItemSelect() {
        //重置选择图片指示TV显示x，y坐标
        resetImgNumLayoutParams();
    }

    @Override
    public void pickCallback(String date) {
        // Formats the chosen start time and clears any end time picked earlier.
        startTimeStr = startDpDialog.parseDate(date, Constants.yMdHmFormat);
        endTimeStr = null;
        long timeMill = System.currentTimeMillis();
        // The parsed start time seeds the end-time dialog; if parsing fails, the current time is
        // used instead.
        try {
            timeMill = Constants.yMdHmFormat.parse(startTimeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        timeTv.setText(startTimeStr);
        // A new end dialog is built for each start pick so it is seeded with that start time.
        endDpDialog = DatePickDialog.makeDialog(this, new DatePickDialog.DatePickCallback() {
            @Override
            public void pickCallback(String date) {
                // Stores the formatted end time and appends "至" and that time after the start text
                // in the same expression.
                timeTv.append("至" + (endTimeStr = endDpDialog.parseDate(date, Constants.yMdHmFormat)));
            }
        }, true, "截至时间", timeMill);
        endDpDialog.show();
    }
}
