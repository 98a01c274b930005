/*
 * Collects a suggestion, capped at MAX_LENGTH characters with a live "n/100" counter, and an
 * optional contact entry. The commit menu action records a behavior event, and checkInput copies
 * the trimmed texts into the fields that feedback() sends along with device model, name and OS
 * version. The server result comes back through onFeedBackFinish, which dismisses the loading
 * dialog opened by feedback() and reports success or network failure.
 */
package com.valnetec.yunpian.app.activity.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.dialog.LoadingDialog;
import com.valnetec.yunpian.app.network2.RemoteRequestClient;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.DeviceUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

public class FeedBackActivity extends BaseActivity implements RemoteRequestClient.OnFeedBackListener {
    private static final String TAG = FeedBackActivity.class.getSimpleName();
    private static final int MAX_LENGTH = 100;  //最大的输入字数

    private EditText etInputSuggest, etInputContactWay;
    private TextView tvRemainTip;
    /**
     * restTitleLength is written in onTextChanged and read in afterTextChanged; a negative value
     * means the text is over the limit.
     */
    private int restTitleLength = MAX_LENGTH, inputLength;

    private LoadingDialog mDialog;

    private String mSuggestionStr = "", mContactWayStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        ToolBarUtil.setToolBar(FeedBackActivity.this);
        etInputSuggest = (EditText) findViewById(R.id.etInputSuggest);
        tvRemainTip = (TextView) findViewById(R.id.tvRemainTip);
        etInputContactWay = (EditText) findViewById(R.id.etInputContactWay);
        setListener();
    }

    private void setListener() {
        etInputSuggest.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Pasting text that makes the field 105 characters long gives -5 here.
                restTitleLength = MAX_LENGTH - s.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (restTitleLength < 0) {
                    // Cuts everything from index 100 on, so 105 characters become 100. The edit
                    // fires the watcher again with 0 remaining, so no further deletion happens.
                    s.delete(MAX_LENGTH, etInputSuggest.getText().length());
                }
                inputLength = etInputSuggest.getText().length();
                // Shows e.g. "37/100".
                tvRemainTip.setText(inputLength + "/" + MAX_LENGTH);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feed_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean result = true;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_commit) {
            UserBehaviorCountService.recordUserBehavior(this, UserBehaviorTypeConstant.MINE_FEEDBACK_COMMIT);

            // An empty or whitespace-only suggestion closes the screen without sending anything.
            if (!checkInput()) {
                finish();
            } else {
                feedback();
            }
        } else if (id == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Returns false when the trimmed suggestion is empty, for example "   ". The contact text is
     * only picked up when the suggestion is non-empty, so both stored fields keep their earlier
     * values on a failed check.
     */
    private boolean checkInput() {
        boolean flag = true;
        String suggestionStr = etInputSuggest.getText().toString().trim();
        if (!TextUtils.isEmpty(etInputSuggest.getText().toString().trim())) {
            mContactWayStr = etInputContactWay.getText().toString().trim();
        }

        if (TextUtils.isEmpty(suggestionStr)) {
            flag = false;
        } else {
            mSuggestionStr = suggestionStr;
        }
        return flag;
    }

    private void feedback() {
        // A new loading dialog is created for each submission; onFeedBackFinish dismisses the
        // latest one.
        mDialog = new LoadingDialog(this);
        mDialog.show();
        mDialog.setTipInfo("正在提交信息");
        int userId = YunPianApplication.getApplication().getAccount().getUserId();
        Log.i(TAG, "model " + DeviceUtil.getDeviceModel() + ", version :" + DeviceUtil.getDeviceVersion());
        // Passes this activity as the listener, so the outcome arrives in onFeedBackFinish.
        RemoteRequestClient.feedbackProblem(userId, mContactWayStr, mSuggestionStr, DeviceUtil.getDeviceModel(),
                DeviceUtil.getDeviceName(), DeviceUtil.getDeviceVersion(), FeedBackActivity.this);
    }

    @Override
    public void onFeedBackFinish(int result_code) {
        mDialog.dismiss();
        // A code of 0 thanks the user and closes the screen, and 10 shows a network-error toast
        // and keeps the input. Any other code only dismisses the dialog.
        if (result_code == 0) {
            Toast.makeText(FeedBackActivity.this, "感谢你的宝贵建议", Toast.LENGTH_SHORT).show();
            finish();
        } else if (result_code == 10) {
            Toast.makeText(FeedBackActivity.this, "网络错误，提交信息失败", Toast.LENGTH_SHORT).show();
        }
    }
}
