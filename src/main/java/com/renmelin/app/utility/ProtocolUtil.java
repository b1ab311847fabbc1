/*
 * Static big-endian conversions for device packets: hex text to bytes, short and int to and from
 * bytes, an additive checksum, and two strings for logging. Every read masks bytes with 0xFF, so
 * negative Java bytes are handled as unsigned values.
 */
package com.renmelin.app.utility;

/**
 * 设备通信协议的字节转换工具，多字节数值一律高位在前（大端）。
 */
public class ProtocolUtil {

	/**
	 * 十六进制字符串转字节数组，如"0102ABCD"得到4个字节；空串、奇数长度或非法字符返回null
	 */
	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.equals("") || hexString.length() % 2 != 0) {
			return null;
		}
		byte[] d = new byte[hexString.length() / 2];
		for (int i = 0; i < d.length; i++) {
			// Character.digit returns -1 for a non-hex character and accepts upper and lower case.
			int high = Character.digit(hexString.charAt(2 * i), 16);
			int low = Character.digit(hexString.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				return null;
			}
			// For "AB", high is 10 and low is 11, so the byte is 0xAB, which Java stores as -85.
			d[i] = (byte) ((high << 4) | low);
		}
		return d;
	}

	/**
	 * 校验和：整个数据包各字节之和的低8位（调用前校验字节置0）
	 */
	public static byte checkSum(byte[] data) {
		int sum = 0;
		for (int i = 0; i < data.length; i++) {
			// Masking keeps bytes unsigned. Bytes 0xFF and 0x02 sum to 257, and the cast keeps
			// 0x01.
			sum += data[i] & 0xFF;
		}
		return (byte) sum;
	}

	public static byte[] shortToByte(short number) {
		byte[] b = new byte[2];
		b[0] = (byte) (number >> 8);
		b[1] = (byte) number;
		return b;
	}

	public static short byteToShort(byte[] b) {
		// Masks both bytes so a sign bit in b[1] cannot spread into the high byte.
		return (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
	}

	/**
	 * 1到4个字节按无符号大端数解析，如{0x01,0x00}得到256
	 */
	public static int byteToInt(byte[] b) {
		int value = 0;
		for (int i = 0; i < b.length; i++) {
			// With more than 4 bytes, the earliest bytes are shifted out and only the last 4
			// remain.
			value = (value << 8) | (b[i] & 0xFF);
		}
		return value;
	}

	public static byte[] intToBytes(int number) {
		byte[] b = new byte[4];
		b[0] = (byte) (number >> 24);
		b[1] = (byte) (number >> 16);
		b[2] = (byte) (number >> 8);
		b[3] = (byte) number;
		return b;
	}

	/**
	 * 打印用：每个字节两位十六进制，以空格分隔
	 */
	public static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * 打印用：按字符解释字节
	 */
	public static String toString(byte[] b) {
		// Uses the platform default charset.
		return new String(b);
	}
}
