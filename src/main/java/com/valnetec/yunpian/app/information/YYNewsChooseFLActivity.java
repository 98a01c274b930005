/*
 * Lets the user move news categories between a subscribed grid and an unsubscribed list, then
 * saves the subscribed set when leaving. On create it registers on the event bus, binds both
 * adapters to empty lists and asks YYNewSManager for all categories; the answer comes back on the
 * subscribers whose tags start with this class's TAG. Each accepted click moves one entity between
 * choosedData and remainData, flips its is_sub and marks the screen modified. Back with changes
 * sends the subscribed ids and waits for the save result before finishing; back without changes
 * just closes.
 */
package com.valnetec.yunpian.app.information;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.dynamic.view.ImageGridView;
import com.valnetec.yunpian.app.dynamic.view.MyListView;
import com.valnetec.yunpian.app.entity.NewsCategoryEntity;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;


/**
 * 新闻选择分类
 */
public class YYNewsChooseFLActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "YYNewsChooseFLActivity";

    private ImageGridView choosedGrid;
    private MyListView remainListView;

    /**
     * These are the same list objects the two adapters were built with; the click handlers move
     * entities from one list to the other and pass the lists back through setData.
     */
    private ArrayList<NewsCategoryEntity> choosedData, remainData;
    private YYNewsChooseAdapter myChooseAdapter;
    private YYNewsRemainAdapter myRemainAdapter;
    /**
     * Set by either click branch once it passes its checks, even if the entity was not in the
     * expected list; onBackPressed uses it to decide between saving and plain closing.
     */
    private boolean isModify = false;

    /**
     * Time of the last accepted click; only accepted clicks update it.
     */
    private long clickMill;
    /**
     * 15sp in pixels, used as the per-character width basis when sizing the subscribed grid's
     * cells.
     */
    private int sp_15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yychoose_fl);
        ToolBarUtil.setToolBar(this);

        initView();
        loadData();
    }

    private void initView() {
        // Registering before loadData sends the request makes sure the subscribers exist when the
        // reply is posted; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // COMPLEX_UNIT_SP scales by screen density and by the user's font size setting.
        sp_15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());

        choosedGrid = (ImageGridView) findViewById(R.id.yy_choose_choosed);
        remainListView = (MyListView) findViewById(R.id.yy_choose_remain);

        ImageView ivReturn = (ImageView) findViewById(R.id.ivReturn);
        // The toolbar's return icon is swapped for a delete image with 15dp padding on every side.
        ivReturn.setImageResource(R.drawable.yy_choose_delete);
        int dip_15 = DisplayUtil.dip2px(this, 15);
        ivReturn.setPadding(dip_15, dip_15, dip_15, dip_15);
    }

    private void loadData() {
        choosedData = new ArrayList<>();
        remainData = new ArrayList<>();

        // The adapters start on the empty lists; onSuccess fills the lists and then calls setData
        // on both.
        myChooseAdapter = new YYNewsChooseAdapter(choosedData, YYNewsChooseFLActivity.this);
        myRemainAdapter = new YYNewsRemainAdapter(remainData, YYNewsChooseFLActivity.this);
        choosedGrid.setAdapter(myChooseAdapter);
        remainListView.setAdapter(myRemainAdapter);

        // 获取所有类别
        showLoadingProgress();
        // The loading indicator stays up until onSuccess or onFailed hides it.
        YYNewSManager.getAllCategory(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks closer than 1000 ms to the last accepted one are dropped: clicks at 0, 800 and
        // 1200 ms give accepted, ignored, accepted.
        if (System.currentTimeMillis() - clickMill < 1000) {
            return;
        }
        clickMill = System.currentTimeMillis();

        switch (v.getId()) {
            case R.id.yy_news_choose_delete:
                // Removal is refused while 5 or fewer categories are subscribed: with 6, one
                // removal leaves 5 and the next is refused.
                if (myChooseAdapter.getCount() <= 5) {
                    ToastUtil.showToast(YYNewsChooseFLActivity.this, getString(R.string.yy_toast_at_least_5));
                    return;
                }
                isModify = true;
                // The clicked view carries its category as its tag; the move happens only while
                // the entity is still in choosedData.
                NewsCategoryEntity entity = (NewsCategoryEntity) v.getTag();
                if (choosedData.contains(entity)) {
                    entity.is_sub = 0;
                    remainData.add(entity);
                    choosedData.remove(entity);

                    myChooseAdapter.setData(choosedData);
                    myRemainAdapter.setData(remainData);
                }
                break;
            // Adding has no upper limit, unlike removal.
            case R.id.yy_news_remain_sub:
                isModify = true;
                entity = (NewsCategoryEntity) v.getTag();
                if (remainData.contains(entity)) {
                    entity.is_sub = 1;
                    remainData.remove(entity);
                    choosedData.add(entity);

                    myChooseAdapter.setData(choosedData);
                    myRemainAdapter.setData(remainData);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With changes, back does not close the screen; it closes later in onSubSuccess, and a
        // failed save leaves it open.
        if (isModify) {
            // Each id is wrapped in a one-entry map under key "id": subscribed ids 3 and 7 become
            // [{id=3}, {id=7}].
            ArrayList<Map<String, Integer>> idList = new ArrayList<>();
            for (NewsCategoryEntity entity : choosedData) {
                Map<String, Integer> map = new HashMap<>();
                map.put("id", entity.id);
                idList.add(map);
            }
            showLoadingProgress();
            YYNewSManager.setSubscribeCategory(idList, TAG);

        } else {
            // Without changes no result is set, so the caller gets RESULT_CANCELED.
            super.onBackPressed();
            overridePendingTransition(0, R.anim.slide_out_to_bottom);
        }
    }

    @Subscriber(tag = TAG + "success_tag")
    private void onSuccess(ArrayList<NewsCategoryEntity> categoryData) {
        hideLoadingProgress();
        if (categoryData != null) {
            for (NewsCategoryEntity entity : categoryData) {
                if (1 == entity.is_sub) {
                    choosedData.add(entity);
                } else {
                    remainData.add(entity);
                }
            }

            // 获取到数据在setData前
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 计算已选分类中title最长字符的长度
                    int length = 0;
                    int curLength;

                    for (NewsCategoryEntity info : choosedData) {
                        // Half of DisplayUtil.getStringLength is taken as the title's length in
                        // characters, with integer division, so a value of 9 counts as 4.
                        curLength = DisplayUtil.getStringLength(info.title) / 2;
                        if (curLength > length) {
                            length = curLength;
                        }
                    }
                    // Each character is allowed sp_15 + 3 pixels: with sp_15 = 45 and a longest
                    // title of 4, the text needs 192 px.
                    int wantText = (sp_15 + 3) * length;

                    int wantPadding = DisplayUtil.dip2px(YunPianApplication.getApplication(), 25);
                    int wantMargin = DisplayUtil.dip2px(YunPianApplication.getApplication(), 10);

                    // The cell width is the text width plus 25dp of padding on each side, passed
                    // with a 10dp margin.
                    choosedGrid.setCWidth(wantText + 2 * wantPadding, wantMargin);

                    myChooseAdapter.setData(choosedData);
                    myRemainAdapter.setData(remainData);
                }
            });
        }
    }

    @Subscriber(tag = TAG + "failureTag_tag")
    private void onFailed(Throwable error) {
        hideLoadingProgress();
        ToastUtil.showToast(YYNewsChooseFLActivity.this, getString(R.string.yy_toast_get_data_failed));
    }

    @Subscriber(tag = TAG + "sub_success_tag")
    private void onSubSuccess(ResponseBean.BaseResult result) {
        hideLoadingProgress();
        // On code 0 the subscribed categories are fetched again with a null tag, and the screen
        // then closes.
        if (result.result_code == 0) {
            YYNewSManager.getSubscribeCategory(null);
        } else {
            // A nonzero code keeps the screen open with isModify still set, so pressing back again
            // resends the ids.
            ToastUtil.showToast(YYNewsChooseFLActivity.this, getString(R.string.yy_toast_get_data_failed));
            return;
        }
        // Closes with RESULT_OK only when result_code is 0. The home page reloads its tabs on
        // RESULT_OK.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    @Subscriber(tag = TAG + "sub_failureTag_tag")
    private void onSubFailed(Throwable error) {
        hideLoadingProgress();
        // A failed save request also keeps the screen open for another try.
        ToastUtil.showToast(YYNewsChooseFLActivity.this, getString(R.string.yy_toast_get_data_failed));
    }

}
