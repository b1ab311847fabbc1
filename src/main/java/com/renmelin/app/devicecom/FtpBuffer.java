/*
 * Holds a relay-server reply's header and data bytes; both arrays start null and buf_len starts at
 * 0.
 */
package com.renmelin.app.devicecom;

/**
 * 文件中转服务器的一条回复：文本包头（以\r\n结束）加数据。
 */
public class FtpBuffer {
	public byte[] head;
	public byte[] buffer;
	public int buf_len = 0;
}
