/*
 * Pairs a packet number with its bytes. setBuffer keeps the caller's array itself, while
 * setCloneBuffer copies it, either whole or its first buffer_len bytes, so later changes to the
 * source do not reach the pack.
 */
package com.renmelin.app.devicecom;

public class TcpPack {
	private int packnum;
	private byte[] buffer;

	public int getPacknum() {
		return packnum;
	}

	public void setPacknum(int packnum) {
		this.packnum = packnum;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public void setBuffer(byte[] buffer) {
		this.buffer = buffer;
	}

	public void setCloneBuffer(byte[] buffer) {
		byte[] bytes = new byte[buffer.length];
		System.arraycopy(buffer, 0, bytes, 0, buffer.length);
		this.buffer = bytes;
	}

	/**
	 * A buffer_len greater than buffer.length makes arraycopy throw IndexOutOfBoundsException.
	 */
	public void setCloneBuffer(byte[] buffer, int buffer_len) {
		byte[] bytes = new byte[buffer_len];
		System.arraycopy(buffer, 0, bytes, 0, buffer_len);
		this.buffer = bytes;
	}

}
