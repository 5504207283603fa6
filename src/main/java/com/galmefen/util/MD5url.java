/*
 * Hashes a string with MD5 and writes the 16-byte digest as 32 lowercase hex characters.
 */
package com.galmefen.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5 工具
 *
 */
public class MD5url {

	/**
	 * 返回字符串加密后的长度为32位的数据
	 */
	public static String md5(String plainText) {
		String retStr = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// A null plainText throws NullPointerException here, and null is returned if MD5 is
			// unavailable.
			md5.update(plainText.getBytes());
			byte b[] = md5.digest();
			retStr = bytes2HexString(b);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			System.out.println("MD5类中的md5方法报错");
		}
		return retStr;
	}

	/**
	 * 把已经转化为byte的转化位16进制的字符串
	 */
	private static String bytes2HexString(byte[] bytes) {
		StringBuffer sd = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			String s = Integer.toHexString(0xFF & bytes[i]);
			// toHexString drops leading zeros, so byte 0x0A gives "a", which is padded to "0a";
			// the 0xFF mask makes byte -1 read as 255, giving "ff".
			if (s.length() == 1) {
				sd.append('0');
				sd.append(s);

			} else {
				sd.append(s);

			}
		}
		return sd.toString();
	}

}
