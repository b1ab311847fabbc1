/*
 * Static checks on scanned code strings: a format test and a checksum test on a trailing
 * fixed-width block, extraction of a six-character code, handling of star-prefixed codes, and
 * full-width to half-width conversion; crcSuccess relies on Crc8 for its check value.
 */
package com.sybenia.util;

public class CheckFormat {
	public static boolean isFormat(String urlString) {
		boolean retValue = false;
		urlString = urlString.trim();

		int index = urlString.indexOf("cddt.zytx");
		String str = "";
		// The three-character marker sits 31 to 28 characters from the end; shorter strings keep
		// str empty and fail.
		if (urlString.length() >= 31) {
			str = urlString.substring(urlString.length() - 31,
					urlString.length() - 28);
		}
		if (str.equals("ZYT") && index != -1) {
			retValue = true;
		} else {
			retValue = false;
		}
		return retValue;
	}

	public static boolean crcSuccess(String urlString) {
		urlString = urlString.trim();
		boolean ret = false;
		if (urlString.length() >= 26) {
			// The two characters just before the final 24 must equal the hex check value that Crc8
			// gives for those 24, ignoring case; strings under 26 characters return false.
			String crc_code = urlString.substring(urlString.length() - 26, urlString.length() - 24);
			if (Crc8.calcCrc8(urlString.substring(urlString.length() - 24, urlString.length())).equalsIgnoreCase(crc_code)) {
				ret = true;
			}
			if (!ret) {
				if (urlString.contains("http://lift.example/twoCodemobileweb/info.jsp?Id=ZYT00BE")) {// 该前缀的码不做crc校验
					ret = true;
				}
			}
		}
		return ret;
	}

	public static String getCode(String url) {
		url = url.trim();
		String code = "";
		if (url != null) {
			// Under 24 characters: lengths 7 to 10 give the first six, 11 to 23 the last six, and
			// up to 6 the whole string; otherwise the six start 24 from the end, e.g. length 30
			// gives substring(6, 12).
			if (url.length() < 24) {
				if (url.length() > 6 && url.length() <= 10) {
					code = url.substring(0, 6);
				} else if (url.length() > 10) {
					code = url.substring(url.length() - 6);
				} else if (url.length() <= 6) {
					code = url;
				}
			} else {
				code = url.substring(url.length() - 24, url.length() - 18);
			}
		}
		return code;
	}

	// 二维码是否在九涟二码之内
	public static boolean isTwoCode(String url) {
		boolean isCode = false;
		String twoCode = getCode(url);
		if (twoCode != null) {
			// compareTo is lexicographic, so for six digits this means 900000 or above.
			if (twoCode.length() == 6 && twoCode.compareTo("900000") >= 0) {
				isCode = true;
			}
		}
		return isCode;
	}

	// 防伪码是否是星号码
	public static boolean isSecret(String url) {
		boolean isSecret = false;
		if (url != null && url.substring(0, 1).equals("*")) {
			isSecret = true;
		}
		return isSecret;
	}

	// 生成星号防伪码 传入6位防伪码，返回星号码
	public static String setSecretCode(String url) {
		return "*" + url;
	}

	// 获取星号码对应的6位防伪码
	public static String getSecretCode(String url) {
		String code = "";
		if (url != null && isSecret(url)) {
			// Needs at least seven characters: the star plus the six code characters.
			code = url.substring(1, 7);
		}
		return code;
	}

	// 全角转半角
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		// Conversion runs only when the default-charset bytes outnumber the chars; U+3000 becomes
		// a space and 65281 to 65374 drop by 65248, e.g. 65281 becomes '!' (33).
		if (input.getBytes().length > input.length()) {
			for (int i = 0; i < c.length; i++) {
				if (c[i] == 12288) {
					c[i] = (char) 32;
					continue;
				}
				if (c[i] > 65280 && c[i] < 65375)
					c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
}
