/*
 * Static wrappers for the account and feedback endpoints that report results through listener
 * interfaces instead of the EventBus. Each method builds its interface through the RequestBuilder
 * singleton, fills a parameter map, and enqueues the call with no connectivity check. On success
 * the callback passes the body, or fields taken from it, to the listener. On failure it calls the
 * listener with a fixed fallback: 4 for the verification-code and old-password calls, null for
 * registration and verify-code password change, and 10 for feedback. Every password is sent as
 * CommonUtil.md5(value, 32), never as the raw string.
 */
package com.valnetec.yunpian.app.network2;

import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class RemoteRequestClient {

    private static final String TAG = RemoteRequestClient.class.getSimpleName();

    /**
     * Asks the server to send a verification code to mobile for password recovery; the listener
     * receives the server's result_code and result_msg, or 4 and an empty message when the request
     * fails.
     */
    public static void preRetrivePwd(String mobile, final OnSendVerifyCodeListener listener) {
        RequestCallBack<ResponseBean.BaseResult> cb = new RequestCallBack<ResponseBean.BaseResult>() {
            @Override
            public void onSuccess(Call<ResponseBean.BaseResult> call, Response<ResponseBean.BaseResult> response) {
                ResponseBean.BaseResult baseResult = response.body();
                // Fields are read straight from the body, so the listener sees exactly the
                // server's code and message, including non-zero codes.
                listener.onSendVerifyCodeFinish(baseResult.result_code, baseResult.result_msg);
            }

            @Override
            public void onFail(Call<ResponseBean.BaseResult> call, Throwable t) {
                listener.onSendVerifyCodeFinish(4, "");
            }
        };
        RequestInterface.AuthInterface authInterface = RequestBuilder.getInstance().build(RequestInterface.AuthInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("mobile", mobile);
        Call<ResponseBean.BaseResult> call = authInterface.pre_retrieve_password(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * 发出验证码，发送成功会在回调里返回。
     *
     * @param mobile
     * @param listener
     */
    public static void preRegister(String mobile, final OnSendVerifyCodeListener listener) {
        // Same callback shape and failure fallback as preRetrivePwd; only the endpoint differs, so
        // both can share one OnSendVerifyCodeListener implementation.
        RequestCallBack<ResponseBean.BaseResult> cb = new RequestCallBack<ResponseBean.BaseResult>() {
            @Override
            public void onSuccess(Call<ResponseBean.BaseResult> call, Response<ResponseBean.BaseResult> response) {
                ResponseBean.BaseResult baseResult = response.body();
                listener.onSendVerifyCodeFinish(baseResult.result_code, baseResult.result_msg);
            }

            @Override
            public void onFail(Call<ResponseBean.BaseResult> call, Throwable t) {
                listener.onSendVerifyCodeFinish(4, "");
            }
        };
        RequestInterface.AuthInterface authInterface = RequestBuilder.getInstance().build(RequestInterface.AuthInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("mobile", mobile);
        Call<ResponseBean.BaseResult> call = authInterface.pre_register(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * 用户注册
     *
     * @param username
     * @param password
     * @param verifyCode
     * @param listener
     */
    public static void regist(String username, String password, String verifyCode, String mName, String mId, final OnRegistListener listener) {
        // Forwards both the whole result and its user_id, so a listener can read the id without
        // unpacking the result.
        RequestCallBack<ResponseBean.RegistResult> cb = new RequestCallBack<ResponseBean.RegistResult>() {
            @Override
            public void onSuccess(Call<ResponseBean.RegistResult> call, Response<ResponseBean.RegistResult> response) {
                ResponseBean.RegistResult registResult = response.body();
                listener.onRegistFinish(registResult, registResult.user_id);
            }

            @Override
            public void onFail(Call<ResponseBean.RegistResult> call, Throwable t) {
                // Failure is signalled by a null result with user id 0, so listeners must
                // null-check before using the result.
                listener.onRegistFinish(null, 0);
            }
        };
        RequestInterface.AuthInterface authInterface = RequestBuilder.getInstance().build(RequestInterface.AuthInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("username", username);
        // Registration sends the hash under "password", while both password-change calls use the
        // key "passwd".
        paraMap.put("password", CommonUtil.md5(password, 32));
        paraMap.put("verify_code", verifyCode);
        paraMap.put("m_name", mName);
        paraMap.put("m_id", mId);
        Call<ResponseBean.RegistResult> call = authInterface.register(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * 修改密码(通过验证码)
     *
     * @param username
     * @param password
     * @param verifyCode
     * @param listener
     */
    public static void changePwdWithVerifyCode(String username, String password, String verifyCode, final OnChangePwdWithCodeListener listener) {
        // Hands the whole body to the listener on success and null on failure, so a null argument
        // is the only sign of a transport failure.
        RequestCallBack<ResponseBean.BaseResult> cb = new RequestCallBack<ResponseBean.BaseResult>() {
            @Override
            public void onSuccess(Call<ResponseBean.BaseResult> call, Response<ResponseBean.BaseResult> response) {
                listener.onChangePwdFinish(response.body());
            }

            @Override
            public void onFail(Call<ResponseBean.BaseResult> call, Throwable t) {
                listener.onChangePwdFinish(null);
            }
        };
        RequestInterface.AuthInterface authInterface = RequestBuilder.getInstance().build(RequestInterface.AuthInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("username", username);
        paraMap.put("passwd", CommonUtil.md5(password, 32));
        paraMap.put("verify_code", verifyCode);
        Call<ResponseBean.BaseResult> call = authInterface.change_passwd_with_verify(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * 修改密码(通过旧密码)
     *
     * @param newPwd
     * @param userId
     * @param oldPwd
     * @param listener
     */
    public static void changePwd(String newPwd, String userId, String oldPwd, final OnChangePwdListener listener) {
        // Reports only result_code; a failed request reports 4, the same fallback used by the
        // verification-code calls.
        RequestCallBack<ResponseBean.BaseResult> cb = new RequestCallBack<ResponseBean.BaseResult>() {
            @Override
            public void onSuccess(Call<ResponseBean.BaseResult> call, Response<ResponseBean.BaseResult> response) {
                listener.onChangePwdFinish(response.body().result_code);
            }

            @Override
            public void onFail(Call<ResponseBean.BaseResult> call, Throwable t) {
                listener.onChangePwdFinish(4);
            }
        };
        RequestInterface.AuthInterface authInterface = RequestBuilder.getInstance().build(RequestInterface.AuthInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        // Both the new and the old password are hashed the same way before sending, so the server
        // compares hashes, not plain text.
        paraMap.put("passwd", CommonUtil.md5(newPwd, 32));
        paraMap.put("old_passwd", CommonUtil.md5(oldPwd, 32));
        Call<ResponseBean.BaseResult> call = authInterface.change_passwd(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * 问题反馈
     *
     * @param userId
     * @param contact
     * @param content
     * @param listener
     */
    public static void feedbackProblem(int userId, String contact, String content, String deviceName, String deviceModel, String systemVersion, final OnFeedBackListener listener) {
        // Sends the contact, the message and three device fields; a failed request reports 10,
        // unlike the 4 used elsewhere in this class.
        RequestCallBack<ResponseBean.BaseResult> cb = new RequestCallBack<ResponseBean.BaseResult>() {
            @Override
            public void onSuccess(Call<ResponseBean.BaseResult> call, Response<ResponseBean.BaseResult> response) {
                listener.onFeedBackFinish(response.body().result_code);
            }

            @Override
            public void onFail(Call<ResponseBean.BaseResult> call, Throwable t) {
                listener.onFeedBackFinish(10);
            }
        };
        RequestInterface.FeedbackInterface feedbackInterface = RequestBuilder.getInstance().build(RequestInterface.FeedbackInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("contact", contact);
        paraMap.put("content", content);
        paraMap.put("device_name", deviceName);
        paraMap.put("device_model", deviceModel);
        paraMap.put("system_version", systemVersion);
        Call<ResponseBean.BaseResult> call = feedbackInterface.feedback(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Receives the server's code and message, or 4 and an empty string when the request fails.
     */
    public interface OnSendVerifyCodeListener {
        public void onSendVerifyCodeFinish(int resultCode, String resultMsg);
    }

    /**
     * registResult is null and userId is 0 when the request fails.
     */
    public interface OnRegistListener {
        public void onRegistFinish(ResponseBean.RegistResult registResult, int userId);
    }

    /**
     * resultCode is the server's code, or 10 when the feedback request fails.
     */
    public interface OnFeedBackListener {
        public void onFeedBackFinish(int resultCode);
    }

    /**
     * resultCode is the server's code, or 4 when the password-change request fails.
     */
    public interface OnChangePwdListener {
        public void onChangePwdFinish(int resultCode);
    }

    /**
     * baseResult is the full server body, or null when the request fails.
     */
    public interface OnChangePwdWithCodeListener {
        public void onChangePwdFinish(ResponseBean.BaseResult baseResult);
    }
}
