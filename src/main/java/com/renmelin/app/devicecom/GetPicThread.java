/*
 * Fetches a picture from a device on its own thread: run connects the SocketClient, performs a
 * three-stage handshake, then reads packets into a bounded byte queue that a nested parser thread
 * decodes through P2pCom. The reader and the parser share the queue and the flags stopReceiveData,
 * startParse and iSuccess. The parser sets these flags when analyseRecvData reports completion or
 * throws, and that ends the reading loop. A failed connection is broadcast as Net_DISCONNECT. A
 * connected run that ends with iSuccess false calls deletePutpic and broadcasts Pic_Fail.
 */
package com.renmelin.app.devicecom;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renmelin.app.utility.ProtocolUtil;
import com.renmelin.app.utility.SocketClient;

public class GetPicThread extends Thread {
	private SocketClient socketClient;
	private P2pCom devicecom;
	private P2pBuffer p2pBuffer;
	/**
	 * Holds 10 * 1024 bytes; the reader pushes into it and the parser drains it through
	 * DecoderP2pBuffer.
	 */
	public MyQueue myQueue;
	public String savePath = null;
	/**
	 * Set true only by the parser when analyseRecvData returns -1; run reads it after receiveData
	 * returns to decide whether to report failure.
	 */
	public boolean iSuccess = false;
	/**
	 * Ends the loop in receiveData; the parser sets it on success and on any exception.
	 */
	public boolean stopReceiveData = false;
	public boolean startParse = false;
	private Context context;

	/**
	 * Loops while startParse is set, decoding one buffer per pass. buf_len is zeroed before each
	 * decode so that a pass that yields nothing leaves it at 0 and is skipped.
	 */
	class ParseThread extends Thread {
		public void run() {
			while (startParse) {
				try {
					p2pBuffer.buf_len = 0;
					devicecom.DecoderP2pBuffer(myQueue, p2pBuffer);
					if (p2pBuffer.buf_len > 0) {
						int ret = devicecom.analyseRecvData(p2pBuffer.head,
								p2pBuffer.buffer, p2pBuffer.buf_len);
						p2pBuffer.buf_len = 0;
						if (ret == -1) {// 成功了
							iSuccess = true;
							stopReceiveData = true;
							startParse = false;
							savePath = devicecom.getPicpath();
							break;
						}
					}
				} catch (Exception e) {
					iSuccess = false;
					stopReceiveData = true;
					startParse = false;
					continue;
				}
			}
			myQueue.setStop(true);
		}
	}

	/**
	 * Everything the run needs is wired here: a 10 KB queue, a P2pCom bound to this socket and
	 * device id, the target picture path and a callback built from the context.
	 */
	public GetPicThread(Context context,String picpath,String Deviceid, SocketClient socketClient) {
		this.context=context;
		this.socketClient = socketClient;
		myQueue = new MyQueue(10 * 1024);
		devicecom = new P2pCom(this.socketClient, Deviceid);
		p2pBuffer = new P2pBuffer();
		devicecom.setSavePic(picpath);
		GetPicCallBack psi=new GetPicCallBack(this.context);
		devicecom.setGetPicCallBack(psi);
	}

	@Override
	public void run() {
		int n = 0;
		boolean Connected = false;
		// A null socket leaves Connected false, so the run goes straight to the Net_DISCONNECT
		// broadcast.
		if (socketClient != null)
			Connected = socketClient.connect();
		Log.e("isconnect", String.valueOf(Connected));
				
		if (Connected) {
			// receiveData runs only when all three handshake stages succeed (n == 1). Otherwise
			// iSuccess stays false and failure is reported.
			n = handShake();
			if (n == 1) {
				receiveData();
			}
			if (iSuccess == false) {
				devicecom.deletePutpic();
				Intent mIntent = new Intent();
				mIntent.setAction("Pic_Fail");
				context.sendBroadcast(mIntent);
			}
			// Stops the queue even when the parser never started, for example when the handshake
			// failed.
			myQueue.setStop(true);
		}else{
			Intent mIntent = new Intent();
			mIntent.setAction("Net_DISCONNECT");
			context.sendBroadcast(mIntent);
		}
	}

	/**
	 * Three stages, each polling readBytes for up to 10 s from its own start time. The stages are:
	 * a reply to send88Msg with bytes [3]=0, [6]=0 and [19]=15, which triggers sendRequestPic; a
	 * reply with [3]=0, [6]=-1 and [19]=16; and a reply with [19]=11, which triggers
	 * sendRequestPic_2 and makes the result 1. Any timeout or exception returns 0.
	 */
	public int handShake() {
		try {
			int flag = 0;
			long start, stop;
			byte[] ack_88ok = null;
			byte[] request_ack1 = null;
			byte[] request_ack2 = null;
			boolean recv = false;

			
			start = System.currentTimeMillis();
			devicecom.send88Msg();

			while (true) {
				stop = System.currentTimeMillis();
				if (stop - start >= 10000L) {
					break;
				}
				ack_88ok = socketClient.readBytes();

				if (ack_88ok != null)
					Log.v("ack_88ok", ProtocolUtil.toHex(ack_88ok));
				// A non-null reply shorter than 20 bytes throws here, and the generic catch turns
				// it into a 0 result.
				if (ack_88ok != null && ack_88ok[3] == 0 && ack_88ok[6] == 0
						&& ack_88ok[19] == 15) {
					Log.v("picThread", "\u93ba\u30e6\u6579\u9352\u766eck_88ok");
					recv = true;
					devicecom.sendRequestPic();
					break;
				}
			}

			if (recv == false)
				return 0;
			// recv is reused as the flag for the second stage, so it must be cleared first.
			recv = false;
			start = System.currentTimeMillis();
			while (true) {
				stop = System.currentTimeMillis();
				if (stop - start >= 10000L) {
					break;
				}
				request_ack1 = socketClient.readBytes();
				if (request_ack1 != null && request_ack1[3] == 0
						&& request_ack1[6] == -1
						&& request_ack1[19] == 16) {
					Log.e("ack", ProtocolUtil.toHex(request_ack1));
					recv = true;
					break;
				}
			}
			if (recv == false)
				return 0;
			// 发送确认信号

			start = System.currentTimeMillis();
			while (true) {
				stop = System.currentTimeMillis();
				if (stop - start >= 10000L) {
					break;
				}
				request_ack2 = socketClient.readBytes();

				if (request_ack2 != null && request_ack2[3] == 0
						&& request_ack2[6] == -1
						&& request_ack2[19] == 11) {
					Log.e("ack", ProtocolUtil.toHex(request_ack2));
					devicecom.sendRequestPic_2();
					flag = 1;
					break;
				}
			}
			Thread.sleep(10);
			return flag;
		} catch (InterruptedException e1) {
			// Restores the interrupt status so that the caller can still see it.
			Thread.currentThread().interrupt();
			return 0;
		} catch (Exception e2) {
			e2.printStackTrace();
			this.iSuccess = false;
			return 0;
		}
	}

	/**
	 * Reads packets until the parser sets stopReceiveData or the thread is interrupted. The parser
	 * is started lazily on the first non-null packet, with startParse raised first so that its
	 * loop does not exit at once.
	 */
	public void receiveData() {

		ParseThread parseThread = null;
		while (stopReceiveData == false) {
			try {
				byte[] picpack = socketClient.readBytes();
				if (picpack != null) {
					// push waits while the 10 KB queue is full, which throttles reading to the
					// parser's pace; once the parser has ended, push stops waiting.
					myQueue.push(picpack);
					if (parseThread == null) {
						this.startParse = true;
						// 启动分析线程
						parseThread = new ParseThread();
						parseThread.start();
					}
				}
				// A 10 ms pause between reads keeps the loop from spinning when readBytes returns
				// null.
				Thread.sleep(10);
			} catch (InterruptedException e1) {
				Thread.currentThread().interrupt();
				break;
			}

		}
	}

}
