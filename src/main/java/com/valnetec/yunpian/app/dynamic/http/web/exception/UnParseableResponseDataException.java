/*
 * Checked exception holding just a detail message, passed unchanged to Exception.
 */
package com.valnetec.yunpian.app.dynamic.http.web.exception;

public class UnParseableResponseDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnParseableResponseDataException(String detailMessage) {
			super(detailMessage);
	}

}
