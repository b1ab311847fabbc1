/*
 * Preallocates a 6-byte header and a 65536-byte body, enough for any 16-bit length.
 */
package com.renmelin.app.devicecom;

/**
 * 点对点通信中解出的一个数据包：6字节包头加包体（包体长度字段为16位）。
 */
public class P2pBuffer {
	public byte[] head = new byte[6];
	public byte[] buffer = new byte[65536];
	public int buf_len = 0;
}
