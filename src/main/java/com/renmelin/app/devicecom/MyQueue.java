/*
 * Bounded byte FIFO backed by an ArrayBlockingQueue of boxed bytes, shared between a producer that
 * pushes arrays and a consumer that pulls fixed-size blocks, single bytes or a framed header. The
 * volatile stop flag lets one side end the other's wait: the one-argument push gives up on a full
 * queue and pull returns early. The offset pushes, pull_byte and getNextFtpHead block on the queue
 * regardless of stop.
 */
package com.renmelin.app.devicecom;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.ByteArrayBuffer;

public class MyQueue {
	ArrayBlockingQueue<Byte> queue;
	public int capacity;
	/**
	 * Read and written across threads, hence volatile; pull clears it on entry.
	 */
	private volatile boolean stop = false;

	public MyQueue(int capacity) {
		this.capacity = capacity;
		queue = new ArrayBlockingQueue<Byte>(this.capacity);
	}

	public int getCapacity() {
		return this.capacity;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public boolean getStop() {
		return this.stop;
	}

	public int getRemainCapacity() {
		return this.capacity - queue.size();
	}

	public int getCount() {
		return queue.size();
	}

	public boolean isEmpty() {
		return queue.isEmpty();
	}

	/**
	 * Polls every 10 ms until at least len bytes are queued, then takes exactly len. Because stop
	 * is cleared on entry, a stop set before the call has no effect; one set during the wait
	 * returns whatever was appended, which is usually an empty array.
	 */
	public byte[] pull(int len) {
		ByteArrayBuffer byab = new ByteArrayBuffer(len);
		try {
			stop = false;
			while (true) {
				if (stop)
					break;
				if (queue.size() >= len) {
					for (int i = 0; i < len; i++) {
						Byte tempByte = queue.take();
						byab.append(tempByte.byteValue());
					}
					break;
				} else {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			Log.e("MyQueue:pull", e.toString());
		}
		return byab.toByteArray();
	}

	/**
	 * Blocks until a byte is available; an interrupt yields 0, which cannot be told apart from a
	 * real zero byte.
	 */
	public final byte pull_byte() {
		byte ret = 0;
		try {
			Byte bt = queue.take();
			ret = bt.byteValue();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Waits while the queue is full; once setStop(true) says that nothing takes from it any more,
	 * the bytes that do not fit are dropped.
	 */
	public void push(byte[] buffer) {
		for (int i = 0; i < buffer.length; i++) {
			try {
				while (!queue.offer(buffer[i], 10, TimeUnit.MILLISECONDS) && !stop) {
				}
			} catch (Exception e) {
				Log.e("MyQueue:push", e.toString());
			}
		}
	}

	/**
	 * Uses put, so each byte waits for space indefinitely and the stop flag is ignored.
	 */
	public void push(byte[] buffer, int offset) {
		for (int i = offset; i < buffer.length; i++) {
			try {
				queue.put(buffer[i]);
			} catch (Exception e) {
				Log.e("MyQueue:push", e.toString());
			}
		}
	}

	public void push(byte[] buffer, int offset, int count) {
		for (int i = offset; i < offset + count; i++) {
			try {
				queue.put(buffer[i]);
			} catch (Exception e) {
				Log.e("MyQueue:push", e.toString());
			}
		}
	}

	// 获得文件信息头

	public byte[] getNextFtpHead() {
		// Takes six bytes, then slides the window one byte at a time until its first four bytes
		// equal ff 0b f7 80, discarding the bytes before the match. It blocks until such a header
		// arrives.
		byte[] ret = new byte[6];
		for (int i = 0; i < 6; i++) {
			try {
				ret[i] = queue.take().byteValue();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		while (ret[0] != (byte) 0xff || ret[1] != (byte) 0x0b
				|| ret[2] != (byte) 0xf7 || ret[3] != (byte) 0x80) {
			ret[0] = ret[1];
			ret[1] = ret[2];
			ret[2] = ret[3];
			ret[3] = ret[4];
			ret[4] = ret[5];
			try {
				ret[5] = queue.take().byteValue();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	public void clear() {
		queue.clear();
	}

}
