/*
 * Confirms a login identified by the random code that MultimediaShowActivity extracts from a
 * scanned QR link. When a network is available, the login button posts that code as the "random"
 * field through Retrofit. A response whose result_code is 0 returns RESULT_OK and closes the
 * screen; any other response shows a failure toast and keeps the screen open. Cancel simply
 * closes.
 */
package com.valnetec.yunpian.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.RequestBuilder;
import com.valnetec.yunpian.app.network2.RequestCallBack;
import com.valnetec.yunpian.app.network2.RequestInterface;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class MultimediaLoginActivity extends BaseActivity implements View.OnClickListener {

    private String randomTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multimedia_login);

        // The key must match the one MultimediaShowActivity uses when it starts this screen.
        randomTag = getIntent().getStringExtra("random_tag");

        findViewById(R.id.multimedia_login_login).setOnClickListener(this);
        findViewById(R.id.multimedia_login_cancel).setOnClickListener(this);

        // finish() only schedules closing, so the listeners set above remain attached until the
        // activity is gone.
        if(TextUtils.isEmpty(randomTag)){
            finish();
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.multimedia_login_login:
                if (!CommonUtil.isNetworkAvailable()) {
                    ToastUtil.showToast(MultimediaLoginActivity.this,getString(R.string.network_not_available));
                    return;
                }
                login();
                break;
            case R.id.multimedia_login_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    private void login() {

        RequestCallBack<ResponseBean.BaseResult> cb = new RequestCallBack<ResponseBean.BaseResult>() {
            @Override
            public void onSuccess(Call<ResponseBean.BaseResult> call, Response<ResponseBean.BaseResult> response) {
                // A missing body is treated the same as a non-zero result_code: a failure.
                if(response.body() != null && response.body().result_code == 0){
                    ToastUtil.showToast(MultimediaLoginActivity.this,"登陆成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToast(MultimediaLoginActivity.this,"登陆失败");
                }
            }
        };

        RequestInterface.MoXiuLoginInterface myMxRequest = RequestBuilder.getInstance().build(RequestInterface.MoXiuLoginInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("random", randomTag);
        // enqueue sends the request asynchronously and delivers the response to cb.
        Call<ResponseBean.BaseResult> call = myMxRequest.mxlogin(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }
}
