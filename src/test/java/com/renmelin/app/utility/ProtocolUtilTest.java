/*
 * Pins ProtocolUtil's byte and hex conversions to fixed values.
 */
package com.renmelin.app.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The P2P packets carry big-endian numbers; lengths are unsigned and device ids are hex strings. */
public class ProtocolUtilTest {

	@Test
	public void numbersAreBigEndian() {
		// 32 is 0x0020, so the high byte comes first.
		assertArrayEquals(new byte[] { 0x00, 0x20 }, ProtocolUtil.shortToByte((short) 32));
		assertEquals(65535, ProtocolUtil.byteToInt(new byte[] { (byte) 0xFF, (byte) 0xFF }));
		// The same 0xFF 0xFF/0xFE pattern reads as unsigned 65535 through byteToInt but as signed
		// -2 through byteToShort.
		assertEquals(-2, ProtocolUtil.byteToShort(new byte[] { (byte) 0xFF, (byte) 0xFE }));
		assertEquals(0x01020304, ProtocolUtil.byteToInt(ProtocolUtil.intToBytes(0x01020304)));
		assertArrayEquals(new byte[] { 1, 2, (byte) 0xAB, (byte) 0xCD }, ProtocolUtil.hexStringToBytes("0102abCD"));
		// A non-hex character and an empty string both yield null rather than an empty or partial
		// array.
		assertNull(ProtocolUtil.hexStringToBytes("01G2"));
		assertNull(ProtocolUtil.hexStringToBytes(""));
		// 0xFF + 0x02 is 0x101, and the expected 0x01 is the low byte of that sum.
		assertEquals((byte) 0x01, ProtocolUtil.checkSum(new byte[] { (byte) 0xFF, 0x02 }));
	}
}
