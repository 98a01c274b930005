/*
 * Checked exception that carries a numeric error code, usually one of the negative constants below
 * though any int is accepted, together with a message that callers read through the getters.
 */
package com.valnetec.yunpian.app.dynamic.http.web.exception;

public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;
    public static final int ERROR_UNKOWN = -1;
    public static final int ERROR_NETWORK_DISCONNECTED = -2;
    public static final int ERROR_RESPONSE_DATA = -3;
    public static final int ERROR_NET_IO = -4;
    public static final int ERROR_CONNECTION_TIME_OUT = -5;
    public static final int ERROR_SERVER_STATUS_CODE = -6;

    private int mErrorCode;
    private String mErrorMsg;


    /**
     * Calls the no-argument super constructor, so getMessage() stays null and the text lives only
     * in mErrorMsg; toString then gives, for example, ErrorCode=-5,ErrorMsg=timeout.
     */
    public HttpException(int errorCode, String errorMsg) {
        super();
        mErrorCode = errorCode;
        this.mErrorMsg = errorMsg;
    }





    @Override
    public String toString() {
        return "ErrorCode=" + mErrorCode + ",ErrorMsg=" + mErrorMsg;
    }

    /**
     * 获取错误提示
     *
     * @return ;
     */
    public String getErrorMsg() {
        return mErrorMsg;
    }

    /**
     * 获取错误码
     *
     * @return 错误码 ,返回码可以参考{@link #ERROR_CONNECTION_TIME_OUT},
     * {@link #ERROR_NETWORK_DISCONNECTED},{@link #ERROR_RESPONSE_DATA}
     * ,{@link #ERROR_NET_IO},{@link #ERROR_UNKOWN}
     */
    public int getErrorCode() {
        return mErrorCode;
    }

}
