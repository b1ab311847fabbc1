/*
 * Holder for picture data under assembly: a byte buffer with its used length, plus two BitSets,
 * one for the packets expected and one for the packets received. MAX_PIC_COUNT and MAX_PACK_COUNT
 * are fixed at 12 and 128.
 */
package com.renmelin.app.devicecom;

import java.util.BitSet;

public class PicDataBuffer {
	public static final int MAX_PIC_COUNT = 12;
	public static final int MAX_PACK_COUNT = 128;
	public byte[] buffer;
	/**
	 * The number of bytes in use, tracked separately from buffer.length.
	 */
	public int buf_len = 0;
	public BitSet btTotalPack;
	public BitSet btRecivePack;

	public byte[] getBuffer() {
		return buffer;
	}

	public void setBuffer(byte[] buffer) {
		this.buffer = buffer;
	}

	public int getBuf_len() {
		return buf_len;
	}

	public void setBuf_len(int buf_len) {
		this.buf_len = buf_len;
	}

	public BitSet getBtTotalPack() {
		return btTotalPack;
	}

	public void setBtTotalPack(BitSet btTotalPack) {
		this.btTotalPack = btTotalPack;
	}

	public BitSet getBtRecivePack() {
		return btRecivePack;
	}

	public void setBtRecivePack(BitSet btRecivePack) {
		this.btRecivePack = btRecivePack;
	}

}
