/*
 * Plain int constants with no behavior; REQUEST_SUCCESS equals ResponseBean.BaseResult.SUCCESS, so
 * either one matches a reply whose result_code is 0.
 */
package com.valnetec.yunpian.app.network;

/**
 * 请求返回码
 * 从服务器返回的结果码
 * 客户端对返回码有个约定:
 * 0:处理成功
 * 1:处理失败
 */
public class ResponseCode {
    
    public static final int REQUEST_SUCCESS = 0; //成功
    public static final int REQUEST_PROC_FAIL = 1; //处理失败
    public static final int REQUEST_FAILED = 404; //连接服务器失败
    public static final int STATE_EXCEPTION= 400;
    public static final int DUPLICATE_LOGIN= 401;
    public static final int NERWORK_NOT_AVAILABLE = 205;
    
    
    public static final int REQUEST_TIMEOUT = 100; //连接服务器超时
}
