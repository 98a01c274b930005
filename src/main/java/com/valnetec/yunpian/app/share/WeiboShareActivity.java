/*
 * Shares a text, optionally with a bitmap, to the Weibo client and closes once a result comes
 * back. onCreate checks that the client is installed and then builds and sends a multi-message
 * request from the text and bitmap fields. The result comes back through onNewIntent, or through
 * the launch intent after the activity is recreated, into onResponse, which shows a toast and
 * finishes. onResume finishes the screen on any resume after the first, which covers returning
 * from the client without a result.
 */
package com.valnetec.yunpian.app.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.annotation.InjectUtility;
import com.valnetec.yunpian.app.annotation.Extra;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.controller.UserBehaviorCountManager;
import com.valnetec.yunpian.app.util.AppUtil;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareActivity extends BaseActivity implements IWeiboHandler.Response {

    @Extra(name = "text")
    private String text;

    @Extra(name = "bitmap")
    private Bitmap bitmap;

    // 微博分享接口实例
    private IWeiboShareAPI mWeiboShareAPI ;

    /**
     * False until the first onResume; any later resume, such as coming back from the Weibo client,
     * finishes the activity.
     */
    private boolean isSupposedToFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before startWeiboShare below, which reads the Extra-annotated text and bitmap
        // fields.
        InjectUtility.initAnnotation(this);

        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();

        if (!mWeiboShareAPI.isWeiboAppInstalled()) {
            // 未安装微博客户端
            CommonUtil.showToast(R.string.tip_no_weibo_client, Toast.LENGTH_LONG);
            // Without the client nothing can be sent, so the screen closes right after the toast.
            finish();
        } else {
            /**
             * 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），
             * 需要调用 {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客户端返回的数据。
             * 执行成功，返回 true，并调用 {@link IWeiboHandler.Response#onResponse}；
             * 失败返回 false，不调用上述回调
             */
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
            startWeiboShare(text, bitmap);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isSupposedToFinish) {
            finish();
        }
        // Set after the check, so the first resume, right after onCreate, does not close the
        // screen.
        isSupposedToFinish = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
        // {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    public void startWeiboShare(String text, Bitmap imageBitmap) {
        // A null or empty text sends nothing, even when a bitmap is given; the image is only ever
        // attached alongside text.
        if(!TextUtils.isEmpty(text)) {
            TextObject textObject = new TextObject();
            textObject.text = text;

            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.textObject = textObject;

            if(imageBitmap != null) {
                ImageObject imgObj = new ImageObject();
                imgObj.setImageObject(imageBitmap);
                weiboMessage.imageObject = imgObj;
            }

            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;

            mWeiboShareAPI.sendRequest(this, request);
        }
    }

    // 接收微博客户端返回的分享结果。
    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Any error code other than these three shows no toast, but the activity still finishes
        // below.
        switch (baseResponse.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this, "分享成功！", Toast.LENGTH_LONG).show();
                int userId = YunPianApplication.getApplication().getAccount().getUserId();
                // Only a successful share reports this event, under the logged-in account's user
                // id.
                new UserBehaviorCountManager().reportOperEvent(userId, AppUtil.OPER_TYPE_FIRST_SHARE_SAME_DAY);
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, "你取消了分享", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(this, "分享失败，错误信息: " + baseResponse.errMsg, Toast.LENGTH_LONG).show();
                break;
        }
        finish();
    }
}
