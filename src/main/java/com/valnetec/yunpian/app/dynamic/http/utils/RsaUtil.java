/*
 * Encrypts bytes with an RSA public key built from a hex modulus, using PKCS#1 v1.5 padding.
 */
package com.valnetec.yunpian.app.dynamic.http.utils;

import android.content.Context;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
	/**
	 * @param hexKey 公钥模数（十六进制），公钥指数 65537
	 */
	public static byte[] encryptByRsa(Context context, byte[] data, String hexKey) throws Exception {
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(new BigInteger(hexKey, 16), BigInteger.valueOf(65537)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS#1 padding takes 11 bytes, so data may be at most the modulus length in bytes minus
		// 11; longer input throws.
		return cipher.doFinal(data);
	}
}
