/*
 * Encrypts byte arrays with triple DES in CBC mode with PKCS7 padding, and produces random hex key
 * strings. encryptByDes3 zero-pads the caller's key to 24 bytes through updateKey for the key
 * spec, and takes the first 8 bytes of the unpadded key as the IV through IvGenerator, so the key
 * must be at least 8 bytes long. generateKey renders 12 bytes of a freshly generated DESede key as
 * 24 lowercase hex characters using HEX_DIGITS, which getChars builds when the class loads.
 */
package com.valnetec.yunpian.app.dynamic.http.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Des3Util {

	/**
	 * Lookup table indexed by a nibble value from 0 to 15, giving its lowercase hex digit; e.g.
	 * nibble 10 maps to 'a'.
	 */
	private static char[] HEX_DIGITS = getChars("0123456789abcdef".getBytes());//将它们转化成char数组,作用：生成密码，byte -> char

	/**
	 * 使用 DES3 加密
	 * 
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeySpecException
	 */
	public static byte[] encryptByDes3(byte[] data, byte[] deskey) throws NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException,
			InvalidKeySpecException, NoSuchAlgorithmException {
		// The "PKCS7Padding" name must be supported by an installed provider, otherwise
		// getInstance throws one of the declared exceptions.
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS7Padding");
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		// DESedeKeySpec reads only the first 24 bytes, so bytes beyond that in a longer key have
		// no effect.
		DESedeKeySpec keySpec = new DESedeKeySpec(updateKey(deskey));//将密码复制到DESede算法专用秘密密钥规范
		SecretKey secretKey = keyFactory.generateSecret(keySpec);
		// The IV comes from the original key rather than the padded one, and a key shorter than 8
		// bytes makes the array copy in IvGenerator throw ArrayIndexOutOfBoundsException.
		IvParameterSpec IVSpec = IvGenerator(deskey);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, IVSpec);
		return cipher.doFinal(data);//加密处理结果
	}

	/**
	 * 将不足24位的密码用0补足到24位
	 * 
	 * @param keyByte
	 * @return
	 */
	private static byte[] updateKey(byte[] keyByte) {
		// Keys of 24 bytes or more are returned as the same array; e.g. a 16-byte key becomes
		// those 16 bytes followed by 8 zero bytes.
		int length = keyByte.length;
		if (keyByte.length < 24) {
			byte[] newKey = new byte[24];
			byte[] temp = new byte[24 - length];
			for (int i = 0; i < 24 - length; i++) {
				temp[i] = 0x00;
			}
			System.arraycopy(keyByte, 0, newKey, 0, length);// 数组拷贝
			System.arraycopy(temp, 0, newKey, length, 24 - length);// 数组拷贝
			keyByte = newKey;
		}
		return keyByte;
	}

	/**
	 * 获取初始向量
	 * 
	 * @param keyBytes
	 * @return
	 */
	private static IvParameterSpec IvGenerator(byte[] keyBytes) {
		byte[] defaultIV = new byte[8];
		System.arraycopy(keyBytes, 0, defaultIV, 0, 8);
		return new IvParameterSpec(defaultIV);
	}

	/**
	 * 生成des3的密钥
	 * 
	 * @return
	 */
	public static String generateKey() {
		String key = null;
		try {
			KeyGenerator keygen = KeyGenerator.getInstance("DESede");
			byte[] rawKey = keygen.generateKey().getEncoded();
			StringBuilder keyStringBuilder = new StringBuilder(24);
			// Only the first 12 of the key's encoded bytes are used, each giving two hex
			// characters with the high nibble first; e.g. byte 0x3F gives "3f". Masking before the
			// shift keeps negative bytes from producing a negative index.
			for (int i = 0; i < 12; i++) {
				keyStringBuilder.append(HEX_DIGITS[(rawKey[i] & 0xf0) >>> 4]);
				keyStringBuilder.append(HEX_DIGITS[rawKey[i] & 0xf]);
			}
			key = keyStringBuilder.toString();
		} catch (NoSuchAlgorithmException e) {
			// On failure key stays null, so callers get null rather than an exception.
			e.printStackTrace();
		}
		return key;
	}

	/**
	 * byte -> char
	 * 
	 * @param bytes
	 * @return
	 */
	private static char[] getChars(byte[] bytes) {
		Charset cs = Charset.forName("UTF-8");
		ByteBuffer bb = ByteBuffer.allocate(bytes.length);
		bb.put(bytes);
		((Buffer) bb).flip();
		CharBuffer cb = cs.decode(bb);
		return cb.array();
	}
}
