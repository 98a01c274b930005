/*
 * Checked exception that adds no fields or behaviour of its own; its detail message goes directly
 * to the Exception constructor.
 */
package com.valnetec.yunpian.app.dynamic.http.web.exception;

/**
 * 
 * @ClassName: UnReadableResponseDataException
 * @Description: 用于表征不可由输入流中读取出来的数据,实现了{@link Exception#Exception(String)}
 */
public class UnReadableResponseDataException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnReadableResponseDataException(String detailMessage) {
        super(detailMessage);
    }

}
