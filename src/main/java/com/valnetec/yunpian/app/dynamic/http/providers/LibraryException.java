package com.valnetec.yunpian.app.dynamic.http.providers;

/**
 * 很少触发，需要特别关注的异常，如3des的异常
 * 
 */
public class LibraryException extends Exception {
}
