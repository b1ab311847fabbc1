/*
 * Decrypts hex strings with DES in ECB mode and PKCS5 padding, using a cipher built once in the
 * constructor from the given key string.
 */
package com.sybenia.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES解密：密钥取key的前8个字节(不足补0)，密文为十六进制字符串
 */
public class DESPlus {
	private Cipher decryptCipher;

	public DESPlus(String key) throws Exception {
		byte[] keyBytes = new byte[8];
		byte[] src = key.getBytes("UTF-8");
		// Copies at most 8 UTF-8 bytes: key "abc" becomes a, b, c and five zero bytes, and any
		// bytes past the eighth are dropped.
		for (int i = 0; i < src.length && i < keyBytes.length; i++) {
			keyBytes[i] = src[i];
		}
		decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
	}

	public String decrypt(String strIn) throws Exception {
		// Reads two hex digits per byte, so "0A1B" gives 0x0A and 0x1B. An odd trailing digit is
		// dropped, and a non-hex pair throws NumberFormatException.
		byte[] in = new byte[strIn.length() / 2];
		for (int i = 0; i < in.length; i++) {
			in[i] = (byte) Integer.parseInt(strIn.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(decryptCipher.doFinal(in), "UTF-8");
	}
}
