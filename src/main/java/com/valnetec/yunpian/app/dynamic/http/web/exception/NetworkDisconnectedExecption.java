/*
 * Checked exception whose only state is the detail message handed straight to the Exception
 * constructor.
 */
package com.valnetec.yunpian.app.dynamic.http.web.exception;

/**
 * @ClassName: NetworkDisconnectedExecption
 * @Description: 用于表征网络无连接的异常,此类继承自{@link Exception}
 * 
 *               实现了{@link Exception#Exception(String)}
 */
public class NetworkDisconnectedExecption extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkDisconnectedExecption(String detailMessage) {
		super(detailMessage);
	}

}
