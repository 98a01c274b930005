package com.valnetec.yunpian.app.dynamic.http.providers;

/**
 * 
 * Provider基类
 * 
 */
public abstract class BaseProvider {

}
