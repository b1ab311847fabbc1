/*
 * Checks that a label built with its own CRC-8 passes the format and CRC checks and yields its
 * six-digit code, and that a wrong CRC fails.
 */
package com.sybenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckFormatTest {

	static String label(String body, String crc) {
		return "http://127.0.0.1/cddt.zytx/info.jsp?Id=ZYT00" + crc + body;
	}

	/** A lift label passes the format and CRC checks the scanner routes by; a wrong CRC fails. */
	@Test
	public void labelFormatAndCrc() {
		String body = "900001ABCDEF0123456789AB";
		String good = label(body, Crc8.calcCrc8(body));
		assertTrue(CheckFormat.isFormat(good));
		assertTrue(CheckFormat.crcSuccess(good));
		assertEquals("900001", CheckFormat.getCode(good));
		assertTrue(CheckFormat.isTwoCode(good));
		// Picks whichever of "00" and "01" differs from the real CRC, so the label is always
		// wrong.
		String bad = label(body, Crc8.calcCrc8(body).equals("00") ? "01" : "00");
		assertTrue(CheckFormat.isFormat(bad));
		assertFalse(CheckFormat.crcSuccess(bad));
		assertFalse(CheckFormat.isFormat("http://127.0.0.1/other"));
	}
}
