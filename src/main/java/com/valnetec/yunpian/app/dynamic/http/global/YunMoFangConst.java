/*
 * Holds fixed settings for the dynamic module's network layer: the preferences file name, an SDK
 * version number, the service base address, the application version and the status codes the
 * server puts in a response header.
 */
package com.valnetec.yunpian.app.dynamic.http.global;

/**
 * 
 * 项目常量
 * 
 */
public class YunMoFangConst {
	public static final String SHAREDPREFENCE_FILE = "com_ymf_sp";
	public static final int SDK_VERSION_ID = 1;
	private final static boolean isQA = true;
	public final static String SERVER_URL = "http://dyn.service-host.example/service/index";

	/**
	 * Status codes read from a response header. 0 means success, and each of 1 to 9 names one
	 * failure, from header and session problems to failed key decryption.
	 */
	public static final class HeadCode {
		// Success
		public final static int SUCCESS = 0;
		// Header error
		public final static int HEADER_ERROR = 1;
		// Invalid act
		public final static int INVALID_ACT = 2;
		// Session expire
		public final static int SESSION_EXPIRE = 3;
		// Parameter Overlength
		public final static int PARAMETER_OVERLENGCH = 4;
		// Invalid publickKey
		public final static int INVALID_PUBLICKEY = 5;
		// Invalidencryption
		public final static int INVALID_ENCRYPTION = 6;
		// Parameter error
		public final static int PARAMETER_ERROR = 7;
		// 解密取module的key失败
		public final static int DECODEFAILURE_RSA = 8;
		// 解密各个module部分用des失败
		public final static int DECODEFAILURE_3DES = 9;
	}

	/**
	 * 应用版本
	 */
	public final static String APP_VERSION = "1.0";
}
