/*
 * Shows one device's camera, either live or from a recorded file, and sends pan-tilt commands to
 * it. In live mode, yuntaiReadThread fetches the user id and current pan-tilt state over HTTP, and
 * handler then starts thread. That thread pulls an H.264 stream from the media server and cuts it
 * at 00 00 00 01 start codes with MergeBuffer. It decodes each NAL into the shared array mPixel
 * and can record the raw bytes to a file that ends with a 24-byte trailer. In playback mode,
 * thread2 reads such a file and paces frames by timestamps stored at the end of each NAL. Worker
 * threads report mostly through numbered handler messages and stop once threadFlag becomes
 * nonzero.
 */
package h264.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.renmelin.app.devicemanage.remoteMonitorActivity;
import com.renmelin.app.utility.PrefSaver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 视频监控界面
 */
public class H264Android extends Activity {
	/**
	 * Server settings loaded in onCreate: the media server host and port go into the stream URL,
	 * and the device server host and port form DNS_URL for both HTTP endpoints.
	 */
	private LocalAddress address;
	public static Canvas canvas;
	/**
	 * RGB_565 frame buffer of width*height*2 bytes, two bytes per pixel, so 320*240*2 = 153600.
	 * The decoding threads fill it and handler copies it into VideoBit on the main thread.
	 */
	public static byte[] mPixel;
	public static String refresh;

	public static Button up = null;
	public static Button down = null;
	public static Button left = null;
	public static Button right = null;
	public static Button middle = null;
	private LinearLayout checkBoxLayout,upButtonLayout,downButtonLayout,ctrlButtonLayout;
	private RadioButton fastRadio, normalRadio, slowRadio;
	private RadioButton landFastRadio, landNormalRadio, landSlowRadio;
	private Button replay, landReplay;
	private Button back;
	private RadioGroup speedGroup, landSpeedGroup;
	private double speedCount;
	private TextView speedView, landSpeedView;
	/**
	 * Holds "slow", "normal" or "fast", so a layout rebuilt after rotation can re-check the
	 * matching speed radio button.
	 */
	private static String speedSting;
	/**
	 * "1" while the replay button should be enabled after playback has ended, otherwise "0".
	 * onConfigurationChanged reads it to restore the button state in the new layout.
	 */
	private static String replayFlag;

	/**
	 * Recorded file played by thread2, taken from the intent extra monitorPlayPath before thread2
	 * starts.
	 */
	public static String PathFileName = null;
	/**
	 * Read from the preference device_nowid. It is sent in every HTTP request, forms part of the
	 * stream URL, and prefixes the history keys in saveArray.
	 */
	public static String device_ID = "";

	/**
	 * Horizontal pan position sent by yuntaiWrite. When flag is 1, its parity also picks the view:
	 * even means far view with the pan-tilt buttons hidden, odd means near view. Left and right
	 * steps of 2 keep the parity, and the checkbox's +1 flips it.
	 */
	public static int overspeed = 0;
	/**
	 * Vertical tilt position sent by yuntaiWrite. myClickListener keeps it within 0..18 when flag
	 * is 1 and within 0..6 otherwise.
	 */
	public static int overspeedTime = 0;
	/**
	 * Parsed from the read response and padded into the stream URL by thread.
	 */
	public static int userId = 0;

	/**
	 * Frame size handed to InitDecoder and used to size mPixel. onCreate and
	 * onConfigurationChanged recompute it from mode and the intent's "flag" extra.
	 */
	public static int width = 320;
	public static int height = 240;
	/**
	 * The last four bytes copied by MergeBuffer, packed big-endian. It equals 1 exactly when those
	 * bytes were 00 00 00 01. It starts at a value other than 1, so no start code is reported
	 * before data arrives, and both decoding threads share this static field.
	 */
	public static int mTrans = 0x0F0F0F0F;

	public static InputStream inputstream = null;
	BufferedInputStream bi = null;
	public TextView deviceName = null;
	public ImageView imageview = null;

	private String DNS_URL;

	/**
	 * Near/far toggle label, shown only when flag is 1.
	 */
	public static TextView checkbox = null;

	/**
	 * Frame format selector: 0 for 320x240, 1 for 176x144 (lowercase modes), 2 for 352x288 when
	 * the intent extra "flag" is 2. It also chooses the pan-tilt ranges and the bitmap size in
	 * handler.
	 */
	public static int flag = 0;

	/**
	 * Stop signal polled by every read and decode loop; any nonzero value ends streaming or
	 * playback. onCreate resets it to 0 because the field is static and outlives earlier
	 * instances.
	 */
	public static int threadFlag = 0;
	/**
	 * Set to 1 when the first live frame is displayed.
	 */
	public int threadFlag2 = 0;
	/**
	 * Set to 1 when the user leaves or the stream fails. While it is 1, thread2 stops posting
	 * frames and onPause leaves threadFlag untouched.
	 */
	public int threadFlag3 = 0;

	public VView vv;

	/**
	 * One letter picked in onCreate from the preference SetPick_5. It is embedded in the stream
	 * file name, and the lowercase letters select the 176x144 frame size.
	 */
	String mode = "H";
	int i = 0, k = 0;
	/**
	 * path and date are set by thread when streaming begins. The recording is written to
	 * path/date.264, where path is the external storage directory plus /sjba/remonitor/ and the
	 * timestamp.
	 */
	String path = "";
	String date = "";
	/**
	 * Recording is enabled only when this preference value equals "isChecked".
	 */
	private String saveMonitor;
	private String speedFlag;

	ProgressDialog progressDialog = null;

	PowerManager.WakeLock mWakeLock;

	LinearLayout imageviewLinearLayout = null;
	LinearLayout layoutForLand = null;

	/**
	 * Created at most once, by thread when recording starts, to watch the recording file;
	 * onDestroy stops it.
	 */
	private FileObserver mFileObserver;

	/**
	 * Posts device_ID to queryGpsMobile.do and parses userId, overspeed and overspeedTime from the
	 * reply. It sends message 2 only after all three parse, so the live stream starts only on a
	 * 200 reply of the expected shape. Exceptions are printed and the thread simply ends.
	 */
	Thread yuntaiReadThread = new Thread(new Runnable() {

		@Override
		public void run() {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();

			postParams.add(new BasicNameValuePair("device_ID", device_ID));

			System.out.println("deviceID:" + device_ID + "-----");
			HttpClient httpClient = new DefaultHttpClient();
			Log.e("URL", "云台读取请求开始");
			HttpPost httppost = new HttpPost("http://" + DNS_URL
					+ "/czbamobileweb/sjba/queryGpsMobile.do");
			Log.e("URL", "云台读取请求URL：" + DNS_URL);
			try {
				httppost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));

				// Each request uses a new client with a 30000 ms connection timeout.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);

				// 毫秒
				HttpResponse response = httpClient.execute(httppost);

				if (response.getStatusLine().getStatusCode() == 200) {
					String retSrc = EntityUtils.toString(response.getEntity());
					Log.e("读取结果：", retSrc);
					Log.e("URL", retSrc);

					// Parsing example: the body "{x:12,y:3,z:5}" splits on commas into "{x:12",
					// "y:3" and "z:5}". The text after the colon gives userId 12, overspeed 3, and
					// overspeedTime 5 once "}" is removed. A missing field throws
					// ArrayIndexOutOfBoundsException and a non-number throws
					// NumberFormatException; neither is caught here.
					String s = retSrc.split(",")[1].split(":")[1];

					overspeed = Integer.parseInt(s);
					// Only the 176x144 format has a near/far view: an even overspeed posts 3 (far
					// view, pan-tilt buttons hidden) and anything else posts 4 (near view, buttons
					// shown).
					if (overspeed % 2 == 0 && flag == 1) {
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(4);
					}

					String s1 = retSrc.split(",")[2].split(":")[1].replace("}",
							"");

					overspeedTime = Integer.parseInt(s1);

					String s2 = retSrc.split(",")[0].split(":")[1].replace("}",
							"");

					userId = Integer.parseInt(s2);

					// This must follow the userId assignment, because message 2 starts thread,
					// which reads userId to build its URL.
					handler.sendEmptyMessage(2);

					Log.i("result", "userId:" + userId + "overspeed:"
							+ overspeed + "overtime:" + overspeedTime);

				} else {
					Log.e("我了个去", "!!!!!!!!!!!!");

				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			} catch (ClientProtocolException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();

			}

		}
	});

	/**
	 * Created in onCreate and started once by message 2. Later presses run the same yuntaiWrite
	 * body on new Threads, because a Java Thread can be started only once.
	 */
	public Thread yuntaiWriteThread = null;
	Runnable yuntaiWrite; // each pan/tilt press sends on a new Thread

	/**
	 * Live streaming: opens the media URL, splits the byte stream into NALs, decodes each one and
	 * posts message 0 per decoded frame, recording the raw stream when enabled. Each outer pass is
	 * one HTTP connection. The loop ends on threadFlag, a failed connect or an I/O error, and a
	 * file that is kept afterwards is added to the shared history lists.
	 */
	Thread thread = new Thread(new Runnable() {// 实时视频线程，边读边写
		@Override
		public void run() {
			Log.e("URL", "进入到写文件线程");
			// 用户号补足5位，前面再加两位随机数
			String tempString;
			// Pads userId to five digits. For example, 42 gives 42/1000 = 0, 42/100 = 0 and 42/10
			// = 4, so "000" is prepended to make "00042". 12345 gives 12345/1000 = 12, which is at
			// least 10, so no padding is added.
			if ((userId / 1000) >= 10) {
				tempString = "" + userId;
			} else if ((userId / 1000) != 0) {
				tempString = "0" + userId;
			} else if ((userId / 100) != 0) {
				tempString = "00" + userId;
			} else if ((userId / 10) != 0) {
				tempString = "000" + userId;
			} else {
				tempString = "0000" + userId;
			}
			Random r = new Random();
			// nextInt(89)+10 yields 10..98, so the prefix is always two digits; for example "57" +
			// "00042" gives the seven characters "5700042".
			tempString = (r.nextInt(89) + 10) + tempString;
			String connectURL = "http://" + address.getMediaServer() + ":"
					+ address.getMediaPort() + "/K" + tempString + "/"
					+ mode + device_ID + ".264";
			Log.i("none", "进入run");
			Log.i("userId:", tempString);

			InputStream is = null;
			BufferedInputStream bis;
			boolean bVideo;
			boolean bFirst = true, bFindPPS = true;
			// SockBuf takes one 1 KB network read, NalBuf holds one NAL plus its trailing start
			// code (40 KB), and szBuffer stages up to 64 KB of bytes waiting to be recorded.
			int i = 0, j = 0, NalBufUsed = 0, SockBufUsed = 0, iSockBufLen = 1024;
			int iTemp, iBufSize = 1024 * 64, iBufferLen = 0, iFrameCnt = 0, iFileLen = 0;
			OutputStream os = null;
			byte[] szBeginTime = new byte[30], szEndTime = new byte[30];

			byte[] NalBuf = new byte[40 * 1024];
			byte[] SockBuf = new byte[iSockBufLen];
			byte[] szBuffer = new byte[iBufSize];

			// The decoder is initialised once, before the loop, with the width and height in
			// effect when the thread starts.
			vv.InitDecoder(width, height);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss",
					Locale.CHINA);
			date = df.format(new Date());
			Date curDate = new Date();
			// Begin-time bytes taken from the Date getters (year minus 100, month plus 1, then the
			// day, hour, minute and second values), with bytes 6 and 7 zero. They are copied
			// verbatim into the file trailer.
			szBeginTime[0] = (byte) (curDate.getYear() - 100);
			szBeginTime[1] = (byte) (curDate.getMonth() + 1);
			szBeginTime[2] = (byte) (curDate.getDay());
			szBeginTime[3] = (byte) (curDate.getHours());
			szBeginTime[4] = (byte) (curDate.getMinutes());
			szBeginTime[5] = (byte) (curDate.getSeconds());
			szBeginTime[6] = 0;
			szBeginTime[7] = 0;
			path = android.os.Environment.getExternalStorageDirectory()
					.getPath()
					+ "/sjba/remonitor/" + date;

			Log.i("none", "threadFlag:" + threadFlag + "interrupt:"
					+ !Thread.currentThread().isInterrupted());

			// The assignment records whether recording is on. If the output file cannot be opened,
			// os stays null and the thread returns before any streaming starts.
			if (bVideo = saveMonitor.equals("isChecked")) {
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
				try {
					os = new FileOutputStream(path + "/" + date + ".264");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (os == null) {
					return;
				}
				if (mFileObserver == null) {
					mFileObserver = new SDCardFileObserver(path + "/" + date
							+ ".264");
					mFileObserver.startWatching();// 监听那个视频

				}
			}



			// Each pass opens a fresh connection. A pass that ends at end of stream loops again
			// while threadFlag is still 0.
			while (!Thread.currentThread().isInterrupted() && threadFlag == 0) {
				Log.i("mode", "mode is " + mode);
				Log.e("ex", "一直循环");

				URL myURL;
				Date curDate1;
				try {
					myURL = new URL(connectURL);

					HttpURLConnection ucon;
					int code;
					try {
						Log.e("ex", "连接之前");
						// getResponseCode performs the request. Any IOException here ends the
						// thread through the branch below, without a retry.
						ucon = (HttpURLConnection) myURL.openConnection();
						code = ucon.getResponseCode();
						Log.e("ex", "连接之后");
					} catch (IOException e4) {
						// 连不上流媒体服务器：提示后关闭界面，不再重试
						Log.e("ex", "未连接");
						Log.e("ex", "发送了消息 11");
						threadFlag = 1;
						threadFlag3 = 1;
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e7) {
							e7.printStackTrace();
						}
						handler.sendEmptyMessage(11);
						progressDialog.dismiss();
						finish();
						break;
					}
					Log.e("ex", "返回码：" + code);

					// Only a 200 response is read. Any other code skips straight to the finally
					// block, UninitDecoder and the next pass.
					if (code == 200) {

						is = ucon.getInputStream();
						bis = new BufferedInputStream(is);
						bi = new BufferedInputStream(is);
						// Reading ends at end of stream (-1) or when threadFlag is set, and each
						// read returns at most iSockBufLen = 1024 bytes.
						while ((i = bis.read(SockBuf, 0, iSockBufLen)) != -1
								&& threadFlag == 0) {
							if (bVideo) {
								Log.i("File", "缓冲current=" + i + "---"
										+ "iBufferLen=" + iBufferLen);
								// Every received byte is staged in szBuffer first. Disk writes
								// happen in 48 KB or 16 KB blocks, not once per network read.
								System.arraycopy(SockBuf, 0, szBuffer,
										iBufferLen, i);
								iBufferLen += i;
								// Example: with 49052 bytes staged, a 1024-byte read makes 50076,
								// which exceeds 49152. The first 49152 bytes are written and the
								// remaining 924 move to the front. The staging level peaks at 48
								// KB plus one read, which stays under the 64 KB buffer.
								if (iBufferLen > 48 * 1024) {
									Log.e("File", "写入48K 当前iBufferLen ="
											+ iBufferLen);
									long allMinSec = System.currentTimeMillis();
									os.write(szBuffer, 0, 48 * 1024);
									os.flush();
									long iTime = System.currentTimeMillis() - allMinSec;
									Log.e("Time", "写48K时间：" + iTime);
									iFileLen += 48 * 1024;
									System.arraycopy(szBuffer, 48 * 1024,
											szBuffer, 0, iBufferLen
													- 48 * 1024);
									iBufferLen -= 48 * 1024;
								}
							}

							// A zero-byte read leaves the reading loop.
							if (i > 0) {
								SockBufUsed = 0;
								while ((i - SockBufUsed > 0)
										&& threadFlag == 0) {
									// MergeBuffer copies up to and including the next start code
									// and returns how many bytes it consumed. The loop therefore
									// walks the whole chunk, and one 1 KB chunk can complete
									// several NALs.
									j = MergeBuffer(NalBuf, NalBufUsed,
											SockBuf, SockBufUsed, i
													- SockBufUsed);
									NalBufUsed += j;
									SockBufUsed += j;
									// When NalBuf is full and no start code has been found, its
									// contents are discarded and the buffer restarts with a bare
									// start code. Without this, MergeBuffer would have no room,
									// would return 0, and this loop would spin forever.
									if (NalBufUsed >= NalBuf.length && mTrans != 1) {
										NalBuf[0] = 0;
										NalBuf[1] = 0;
										NalBuf[2] = 0;
										NalBuf[3] = 1;
										NalBufUsed = 4;
									}
									Log.i("test", "NalBufUsed=" + NalBufUsed + "--"
											+ "SockBufUsed=" + SockBufUsed);
									// Runs at most once per start code: mTrans is set to all ones
									// first, so the condition fails on the next check. The break
									// is the path that drops a NAL while no SPS has yet been seen.
									while (mTrans == 1 && threadFlag == 0) {
										mTrans = 0xFFFFFFFF;
										if (bFirst == true) // the first
															// start flag
										{
											// The first start code in the stream only marks where
											// data begins; nothing before it is decoded.
											bFirst = false;
										} else // a complete NAL data, include
												// 0x00000001 trail.
										{
											// Until a NAL whose header type (byte 4 & 0x1F) is 7,
											// the H.264 SPS type, appears, each NAL is discarded.
											// Decoding therefore begins at a sequence header.
											if (bFindPPS)
											{
												if ((NalBuf[4] & 0x1F) != 7)
												// 0x67,SPS
												{
													NalBuf[0] = 0;
													NalBuf[1] = 0;
													NalBuf[2] = 0;
													NalBuf[3] = 1;
													NalBufUsed = 4;
													break;
												} else {
													bFindPPS = false;
													Log.i("test", "找到I帧");
												}

											}
											long allMinSec = System.currentTimeMillis();
											
											// NalBufUsed - 4 drops the trailing start code, so the
											// decoder receives the leading 00 00 00 01 plus the
											// NAL bytes. For example, 10 bytes used means 6 are
											// decoded. A positive result is treated as a decoded
											// frame in mPixel.
											iTemp = vv
													.DecoderNal(NalBuf,
															NalBufUsed - 4,
															mPixel);
											long iTime=System.currentTimeMillis() - allMinSec;
											Log.e("Time", "解码时间："+iTime);
											Log.e("test", "iTemp=" + iTemp + "---"
													+ "iFrameCnt=" + iFrameCnt);
											if (iTemp > 0) {
												if (bVideo) {

													iFrameCnt++;
													// On odd-numbered decoded frames, 16 KB are written
													// whenever more than 16 KB are staged, draining the
													// buffer between the 48 KB writes. For example,
													// 20480 staged bytes become a 16384-byte write with
													// 4096 bytes moved to the front.
													if (iFrameCnt % 2 == 1
															&& iBufferLen > 16 * 1024) {
														Log.e("File", "写入16K 当前iBufferLen ="
																+ iBufferLen);
														
														allMinSec = System.currentTimeMillis();
														os.write(
																szBuffer,
																0,
																16 * 1024);
														os.flush();
														iTime=System.currentTimeMillis() - allMinSec;
														Log.e("Time", "写16K时间："+iTime);
														iFileLen += 16 * 1024;
														System.arraycopy(
																szBuffer,
																16 * 1024,
																szBuffer,
																0,
																iBufferLen
																		- 16
																		* 1024);
														iBufferLen -= 16 * 1024;
													}

												}
												// The bitmap is built on the main thread from
												// mPixel. Decoding of the next NAL may already be
												// under way when the message is handled.
												handler.sendEmptyMessage(0);// 显示视频
												
												Log.i("test", "iTemp:"
														+ iTemp);
											}
										}

										// The start code that ended the NAL just handled becomes
										// the prefix of the next one. Its header byte therefore
										// lands at index 4, where the SPS checks look.
										NalBuf[0] = 0;
										NalBuf[1] = 0;
										NalBuf[2] = 0;
										NalBuf[3] = 1;
										NalBufUsed = 4;
									}
									Log.i("none", "forth loop end");
								}
							} else
								break;
						}
						curDate1 = new Date();
						// End-time bytes use the same layout as szBeginTime.
						szEndTime[0] = (byte) (curDate1.getYear() - 100);
						szEndTime[1] = (byte) (curDate1.getMonth() + 1);
						szEndTime[2] = (byte) (curDate1.getDay());
						szEndTime[3] = (byte) (curDate1.getHours());
						szEndTime[4] = (byte) (curDate1.getMinutes());
						szEndTime[5] = (byte) (curDate1.getSeconds());
						szEndTime[6] = 0;
						szEndTime[7] = 0;
						Log.i("none", "third loop end");
						if (bVideo) {
							// At end of stream the staged remainder is written, then a 24-byte
							// trailer follows: bytes 0..2 are letters, byte 3 is zero, bytes 4..7
							// are the frame count big-endian (300 becomes 00 00 01 2C), bytes
							// 8..15 the begin time and bytes 16..23 the end time. Although named a
							// head, it is appended at the end of the file.
							if (iBufferLen > 0 && iBufferLen < iBufSize) {
								Log.e("File", "结束 当前iBufferLen ="
										+ iBufferLen);
								os.write(szBuffer, 0, iBufferLen);
								os.flush();
								iFileLen += iBufferLen;
								iBufferLen = 0;
								byte[] szFileHead = new byte[24];
								szFileHead[0] = 'Z';
								szFileHead[1] = 'Y';
								szFileHead[2] = 'T';
								szFileHead[3] = 0;
								szFileHead[4] = (byte) (iFrameCnt >> 24);
								szFileHead[5] = (byte) (iFrameCnt >> 16);
								szFileHead[6] = (byte) (iFrameCnt >> 8);
								szFileHead[7] = (byte) iFrameCnt;
								szFileHead[8] = szBeginTime[0];
								szFileHead[9] = szBeginTime[1];
								szFileHead[10] = szBeginTime[2];
								szFileHead[11] = szBeginTime[3];
								szFileHead[12] = szBeginTime[4];
								szFileHead[13] = szBeginTime[5];
								szFileHead[14] = szBeginTime[6];
								szFileHead[15] = szBeginTime[7];
								szFileHead[16] = szEndTime[0];
								szFileHead[17] = szEndTime[1];
								szFileHead[18] = szEndTime[2];
								szFileHead[19] = szEndTime[3];
								szFileHead[20] = szEndTime[4];
								szFileHead[21] = szEndTime[5];
								szFileHead[22] = szEndTime[6];
								szFileHead[23] = szEndTime[7];
								os.write(szFileHead, 0, 24); // 将文件头写入文件
								os.flush();
								iFileLen += 24;
								// The frame counter restarts, so a later pass counts its own
								// frames for its own trailer.
								iFrameCnt = 0;
							}
						}
					}

				} catch (IOException e2) {
					// A read or connection error stops both loops and posts 10 for the toast. It
					// then writes out whatever is staged and appends a trailer, so the partial
					// recording still ends with the 24-byte block.
					Log.e("ex", "连接异常：：" + e2.getMessage());
					handler.sendEmptyMessage(10);
					threadFlag = 1;
					threadFlag3= 1;

					Log.e("rMonitor", "发送失败消息后");
					Log.e("rMonitor", "threadFlag = " + threadFlag);
					curDate1 = new Date();
					szEndTime[0] = (byte) (curDate1.getYear() - 100);
					szEndTime[1] = (byte) (curDate1.getMonth() + 1);
					szEndTime[2] = (byte) (curDate1.getDay());
					szEndTime[3] = (byte) (curDate1.getHours());
					szEndTime[4] = (byte) (curDate1.getMinutes());
					szEndTime[5] = (byte) (curDate1.getSeconds());
					szEndTime[6] = 0;
					szEndTime[7] = 0;

					Log.e("rMonitor", "try开始 ");

					try {
						Log.e("rMonitor", "进入try ");
						if (os == null) {
							Log.e("rMonitor", "os为空");
							Log.e("rMonitor", "此时：" + szBuffer.toString());
						} else {
							Log.e("rMonitor", os.toString());
							Log.e("rMonitor", szBuffer.toString());
						}
						if (bVideo) {
							os.write(szBuffer, 0, iBufferLen);
							os.flush();
						}

					} catch (IOException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

					byte[] szFileHead = new byte[24];
					szFileHead[0] = 'Z';
					szFileHead[1] = 'Y';
					szFileHead[2] = 'T';
					szFileHead[3] = 0;
					szFileHead[4] = (byte) (iFrameCnt >> 24);
					szFileHead[5] = (byte) (iFrameCnt >> 16);
					szFileHead[6] = (byte) (iFrameCnt >> 8);
					szFileHead[7] = (byte) iFrameCnt;
					szFileHead[8] = szBeginTime[0];
					szFileHead[9] = szBeginTime[1];
					szFileHead[10] = szBeginTime[2];
					szFileHead[11] = szBeginTime[3];
					szFileHead[12] = szBeginTime[4];
					szFileHead[13] = szBeginTime[5];
					szFileHead[14] = szBeginTime[6];
					szFileHead[15] = szBeginTime[7];
					szFileHead[16] = szEndTime[0];
					szFileHead[17] = szEndTime[1];
					szFileHead[18] = szEndTime[2];
					szFileHead[19] = szEndTime[3];
					szFileHead[20] = szEndTime[4];
					szFileHead[21] = szEndTime[5];
					szFileHead[22] = szEndTime[6];
					szFileHead[23] = szEndTime[7];
					try {
						if (bVideo) {
							os.write(szFileHead, 0, 24); // 将文件头写入文件
							os.flush();
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}finally{
					// The connection's input stream is closed after every pass, whether it ended
					// normally or with an error.
					if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				}

				// The decoder is released at the end of each outer pass.
				vv.UninitDecoder();
				
			}//end while
			
			Log.i("none", "first loop end");
			Log.e("ex", "跳出循环");
			// After the loop, the recording is closed. Files under 8*1024 = 8192 bytes are
			// deleted. Any other file is appended to historyPictureItems and inserted at the front
			// of historyPictureItems2, the first list is persisted with saveArray, and message 9
			// refreshes the list screen.
			if (bVideo) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				File montiorFile = new File(path + "/" + date + ".264");
				if (montiorFile.exists() && montiorFile.length() < 8 * 1024) {
					Log.e("test", "删除文件");
					montiorFile.delete();
				} else {
					Log.e("list", "add historyPictureItems before---"
							+ remoteMonitorActivity.historyPictureItems.size());
					remoteMonitorActivity.historyPictureItems.add(path + "/"
							+ date + ".264");
					remoteMonitorActivity.historyPictureItems2.add(0,
							path + "/" + date + ".264");
					Log.e("list", "add historyPictureItems after---"
							+ remoteMonitorActivity.historyPictureItems.size());
					saveArray(remoteMonitorActivity.historyPictureItems);
					handler.sendEmptyMessage(9);
				}
			}

		}
	});

	/**
	 * Holds the playback body so the replay buttons can run it again on a new Thread.
	 */
	Runnable playback; // kept for the replays, each on a new Thread
	/**
	 * Plays a recorded file: reads 1 KB at a time, splits NALs with MergeBuffer as the live thread
	 * does, decodes each one, sleeps according to the timestamp gap between NALs scaled by
	 * speedCount, and posts message 5 per frame and message 8 for progress. It posts 7 at end of
	 * file.
	 */
	Thread thread2 = new Thread(playback = new Runnable() {// 历史视频回放
		@Override
		public void run() {
			Log.e("thread2", "thread2 start");
			FileInputStream fileIS = null;
			int i = 0, j = 0, NalBufUsed = 0, SockBufUsed = 0, kk = 0, sum;
			boolean bFirst = true, bFindPPS = true;
			byte[] NalBuf = new byte[40 * 1024 + 20];
			byte[] SockBuf = new byte[2048];
			int count = 0;
			long lTime = 0, iDelayTime = 0, lSec, lMinSec = 0;
			int iFlag = 0, iYear, iMonth, iDay, iHour, iMin, iSec, iMinS;
			String timesString;
			long allMinSec;

			try {
				Log.e("PathFileName", PathFileName);
				// If the file cannot be opened, the thread returns before initialising the
				// decoder.
				fileIS = new FileInputStream(PathFileName);
				sum = 0;
				try {
					// available() is taken as the file size for the progress calculation.
					sum = fileIS.available();
					Log.i("sum:", sum + "");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return;
			}

			vv.InitDecoder(width, height);
			Log.i("flag", "  :" + width + " " + height);
			while (!Thread.currentThread().isInterrupted() && threadFlag == 0) {

				try {
					// Progress example: after 51200 bytes of a 102400-byte file,
					// (51200*100)/102400 = 50, and message 8 shows 50 percent.
					i = fileIS.read(SockBuf, 0, 1024);
					kk += i;
					progress = (kk * 100) / sum;
					handler.sendEmptyMessage(8);// 更新播放进度
				} catch (IOException e) {

				}
				System.out.println("byteRead:" + i);
				Log.i("byteRead:", i + "");
				// End of file posts 7, which captures the last frame and enables replay. The else
				// branch below then leaves the loop.
				if (i == -1) {
					handler.sendEmptyMessage(7);
				}

				if (i > 0) {
					SockBufUsed = 0;
					while ((i - SockBufUsed > 0) && threadFlag == 0) {
						j = MergeBuffer(NalBuf, NalBufUsed, SockBuf,
								SockBufUsed, i - SockBufUsed);
						System.out.println("nalLen：" + j);
						NalBufUsed += j;
						SockBufUsed += j;
						// Same overflow reset as the live thread: a full buffer with no start code
						// restarts from a bare 00 00 00 01.
						if (NalBufUsed >= NalBuf.length && mTrans != 1) {
							NalBuf[0] = 0;
							NalBuf[1] = 0;
							NalBuf[2] = 0;
							NalBuf[3] = 1;
							NalBufUsed = 4;
						}
						while (mTrans == 1 && threadFlag == 0)// 00 00 00 01
						{
							mTrans = 0xFFFFFFFF;
							if (bFirst == true) // the first start flag
							{
								bFirst = false;
							} else // a complete NAL data, include 0x00000001
									// trail.
							{
								// As in the live thread, playback starts only at the first NAL
								// whose type is 7.
								if (bFindPPS)
								{
									if ((NalBuf[4] & 0x1F) != 7) // 0x67,SPS
									{
										NalBuf[0] = 0;
										NalBuf[1] = 0;
										NalBuf[2] = 0;
										NalBuf[3] = 1;
										NalBufUsed = 4;
										break;
									} else {
										bFindPPS = false;
									}

								}
								// 00 00 00 01 xx...
								// NalBufUsed-4==NAL Length
								
								if ((NalBuf[4] != 0x67) && (NalBuf[4] != 0x68)) // 非SPS/PPS帧，取帧尾时间戳
								{
									// The timestamp sits in the four bytes just before the
									// trailing start code. With A = 0x4A, B = 0x9E, C = 0x5D, D =
									// 0x2C: day = A>>3 = 9; hour = (A's low 3 bits << 2) | B>>6 =
									// 8|2 = 10; minute = B & 0x3F = 30; second = C>>2 = 23; millis
									// = (C & 3)*256 + D = 300. Year and month are constants, not
									// read from the data.
									iYear = 2013;// 年
									iMonth = 8;// 月
									iDay = (NalBuf[NalBufUsed - 8] >> 3) & 0x1F;// 日
									iHour = ((NalBuf[NalBufUsed - 8] << 2) & 0x1f)
											| ((NalBuf[NalBufUsed - 7] >> 6) & 0x03);// 时
									iHour = iHour & 0x1F;
									iMin = NalBuf[NalBufUsed - 7] & 0x3f;// 分
									iSec = (NalBuf[NalBufUsed - 6] >> 2) & 0x3f;// 秒
									iMinS = (NalBuf[NalBufUsed - 6] & 0x03)
											* 256
											+ (NalBuf[NalBufUsed - 5] & 0xff);

									String strTime = iYear + ":" + iMonth
											+ ":" + iDay + " " + iHour + ":"
											+ iMin + ":" + iSec + " " + iMinS;
									// The fields are joined without zero padding and parsed with
									// yyyyMMddHHmmss. If parsing fails, calendar keeps the current
									// time from getInstance.
									timesString = iYear + "" + iMonth + ""
											+ iDay + "" + iHour + "" + iMin
											+ "" + iSec + "";
									 Calendar
									 calendar=Calendar.getInstance();
									 try {
									 SimpleDateFormat sdf=new
									 SimpleDateFormat("yyyyMMddHHmmss");
									 calendar.setTime(sdf.parse(timesString));
									 } catch (ParseException e1) {
									 e1.printStackTrace();
									 }
									 allMinSec = calendar.getTimeInMillis();
									Log.e("lh", "当前时间：" + strTime + "毫秒："
											+ allMinSec);
									// The first timestamped NAL gets no delay. After that, whole
									// seconds between timestamps plus the millisecond difference
									// give the gap. For example, 10:30:23 with 300 followed by
									// 10:30:23 with 340 gives 0*1000 + 40 = 40 ms; 300 followed by
									// 100 a second later gives 1000 - 300 + 100 = 800.
									if (iFlag == 0) {
										iDelayTime = 0;
										iFlag = 1;
									} else {
										if (allMinSec >= lTime) {
											lSec = (allMinSec - lTime) / 1000;
											if (iMinS >= lMinSec) {
												iDelayTime = lSec * 1000
														+ (iMinS - lMinSec);
											} else {
												iDelayTime = lSec * 1000
														- lMinSec + iMinS;
												if (iDelayTime < 0) {
													iDelayTime = iDelayTime + 1000;
												}
											}
											Log.e("lh", "lSec:" + iDelayTime
													+ " lMinSec:" + lMinSec
													+ " iMinS:" + iMinS);
										} else {
											// A timestamp earlier than the previous one gets a
											// fixed 50 ms gap.
											iDelayTime = 50;
										}
									}

									lTime = allMinSec;
									lMinSec = iMinS;
								}
								
								long currMinS=System.currentTimeMillis();
								Log.e("currMinS", currMinS+"");
								
								count++;
								int iTemp = vv.DecoderNal(NalBuf,NalBufUsed - 4,mPixel);
								long lDecDelay = System.currentTimeMillis() - currMinS;
								Log.e("lh", "解码时间：" + lDecDelay);
								System.out.println("iTemp:" + iTemp);

								Log.e("lh", "延迟时间：" + iDelayTime);
								// The gap is clamped to 0..500 ms, reduced by the decode time,
								// then multiplied by speedCount (2 slow, 1 normal, 0.5 fast). For
								// example, a 40 ms gap with 10 ms decoding sleeps 30 ms at normal
								// speed and 60 ms at slow.
								if (iDelayTime > 500) {
									iDelayTime = 500;
								}
								if (iDelayTime < 0) {
									iDelayTime = 0;
								}
								if (iDelayTime > lDecDelay) {
									iDelayTime = iDelayTime - lDecDelay;
								} else {
									iDelayTime = 0;
								}

								try {
									Thread.sleep((long) (iDelayTime * speedCount));
								} catch (Exception e) {
									e.printStackTrace();
								}

								if (iTemp > 0) {
									// Frames are posted only while threadFlag3 is 0, so nothing is
									// drawn after the user has left.
									if (threadFlag3 == 0) {
										handler.sendEmptyMessage(5);
									}

								}

							}

							NalBuf[0] = 0;
							NalBuf[1] = 0;
							NalBuf[2] = 0;
							NalBuf[3] = 1;
							NalBufUsed = 4;
						}
					}
				} else {
					break;
				}
			}
			// The file is closed and the decoder released once reading stops, for any reason.
			if (fileIS != null) {
				try {
					fileIS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			vv.UninitDecoder();
		}
	});
	int progress = 0;
	int offset = 0;
	Bitmap bm, VideoBit = null, lastBitmap = null;
	ProgressBar psb = null;

	/**
	 * Pan-tilt buttons step overspeed (left/right) and overspeedTime (up/down). With flag 1 the
	 * step is 2 within 0..22 and 0..18; otherwise it is 1 within 0..4 and 0..6. A step that leaves
	 * the range is clamped with a toast and sends nothing. For example, flag 1 with overspeedTime
	 * 1 and up gives -1, which is clamped to 0 with no request.
	 */
	public void myClickListener(View v) {
		switch (v.getId()) {
		case R.id.up:
			if (flag == 1) {
				overspeedTime -= 2;
				if (overspeedTime < 0) {
					Toast.makeText(H264Android.this, "已经到最上边了",
							Toast.LENGTH_SHORT).show();
					overspeedTime = 0;
				} else if (overspeedTime > 18) {
					Toast.makeText(H264Android.this, "已经到最下边了",
							Toast.LENGTH_SHORT).show();
					overspeedTime = 18;
				} else {
					new Thread(yuntaiWrite).start();
				}

			} else {
				overspeedTime -= 1;
				if (overspeedTime < 0) {
					overspeedTime = 0;
					Toast.makeText(H264Android.this, "已经到最上边了",
							Toast.LENGTH_SHORT).show();
				} else if (overspeedTime > 6) {
					overspeedTime = 6;
					Toast.makeText(H264Android.this, "已经到最下边了",
							Toast.LENGTH_SHORT).show();
				} else {
					new Thread(yuntaiWrite).start();
				}
			}

			break;
		case R.id.middle:
			// Centering sets 11 and 9 when flag is 1, or 2 and 3 otherwise. Because 11 is odd, the
			// near view stays selected.
			if (flag == 1) {
				overspeedTime = 9;
				overspeed = 11;
				new Thread(yuntaiWrite).start();
			} else {
				overspeedTime = 3;
				overspeed = 2;
				new Thread(yuntaiWrite).start();
			}

			break;
		case R.id.left:
			if (flag == 1) {
				overspeed -= 2;
				if (overspeed < 0) {
					Toast.makeText(H264Android.this, "已经到最左边了",
							Toast.LENGTH_SHORT).show();
					overspeed = 0;
				} else if (overspeed > 22) {
					overspeed = 22;
					Toast.makeText(H264Android.this, "已经到最右边了",
							Toast.LENGTH_SHORT).show();
				} else {
					new Thread(yuntaiWrite).start();
				}
			} else {
				overspeed -= 1;
				if (overspeed < 0) {
					overspeed = 0;
					Toast.makeText(H264Android.this, "已经到最左边了",
							Toast.LENGTH_SHORT).show();
				} else if (overspeed > 4) {
					overspeed = 4;
					Toast.makeText(H264Android.this, "已经到最右边了",
							Toast.LENGTH_SHORT).show();
				} else {
					new Thread(yuntaiWrite).start();
				}
			}
			break;
		case R.id.right:
			if (flag == 1) {
				overspeed += 2;
				if (overspeed < 0) {
					Toast.makeText(H264Android.this, "已经到最左边了",
							Toast.LENGTH_SHORT).show();
					overspeed = 0;
				} else if (overspeed > 22) {
					overspeed = 22;
					Toast.makeText(H264Android.this, "已经到最右边了",
							Toast.LENGTH_SHORT).show();
				} else {
					new Thread(yuntaiWrite).start();
				}
			} else {
				overspeed += 1;
				if (overspeed < 0) {
					Toast.makeText(H264Android.this, "已经到最左边了",
							Toast.LENGTH_SHORT).show();
					overspeed = 0;
				} else if (overspeed > 4) {
					overspeed = 4;
					Toast.makeText(H264Android.this, "已经到最右边了",
							Toast.LENGTH_SHORT).show();
				} else {
					new Thread(yuntaiWrite).start();
				}
			}
			break;
		case R.id.down:
			if (flag == 1) {
				overspeedTime += 2;
				if (overspeedTime > 18) {
					overspeedTime = 18;
					Toast.makeText(H264Android.this, "已经到最下边了",
							Toast.LENGTH_SHORT).show();
				} else if (overspeedTime < 0) {
					overspeedTime = 0;
					Toast.makeText(H264Android.this, "已经到最上边了",
							Toast.LENGTH_SHORT).show();
				} else {
					new Thread(yuntaiWrite).start();
				}
			} else {
				overspeedTime += 1;
				if (overspeedTime > 6) {
					overspeedTime = 6;
					Toast.makeText(H264Android.this, "已经到最下边了",
							Toast.LENGTH_SHORT).show();
				} else if (overspeedTime < 0) {
					overspeedTime = 0;
					Toast.makeText(H264Android.this, "已经到最上边了",
							Toast.LENGTH_SHORT).show();
				} else {
					new Thread(yuntaiWrite).start();
				}
			}
			break;
		default:
			break;
		}
	};

	/**
	 * Runs on the main thread, since it is built while the activity is constructed. Codes: 0 live
	 * frame, 2 start streaming, 3/4 far/near view, 5 playback frame, 6 close, 7 playback ended, 8
	 * progress, 9 refresh history, 10 network error toast, 11 connect failure toast.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 显示视频

				if (threadFlag2 == 0) {
					threadFlag2 = 1;
				}
				// The first frame dismisses the loading dialog.
				progressDialog.cancel();
				ByteBuffer buffer = ByteBuffer.wrap(mPixel);
				if (flag == 0) {
					Log.i("bitmap", "h bitmap with capacity " + buffer.capacity());
					try {  
						// A new bitmap is created for each frame. copyPixelsFromBuffer needs
						// mPixel to hold at least the bitmap's byte count, e.g. 320*240*2 =
						// 153600.
						VideoBit = Bitmap.createBitmap(320, 240, Config.RGB_565);
					} catch (OutOfMemoryError e) {  
						e.printStackTrace(); 
						Log.e("内存溢出错误", "内存溢出拉...1");
						if (VideoBit != null && !VideoBit.isRecycled()) {  
							VideoBit.recycle();  
							VideoBit = null;
							Log.e("内存回收", "内存回收啦...1");
						}
						System.gc();
					}  
				} else {
					Log.i("bitmap", "flag is " + flag);
					Log.i("bitmap", "l bitmap with capacity " + buffer.capacity());
					try {  
						VideoBit = Bitmap.createBitmap(176, 144, Config.RGB_565);
					} catch (OutOfMemoryError e) {  
						e.printStackTrace(); 
						Log.e("内存溢出错误", "内存溢出拉...2");
						if (VideoBit != null && !VideoBit.isRecycled()) {  
							VideoBit.recycle();  
							VideoBit = null;
							Log.e("内存回收", "内存回收啦...2");
							VideoBit = Bitmap.createBitmap(176, 144, Config.RGB_565);
						}
						System.gc();
					}  
				}

				VideoBit.copyPixelsFromBuffer(buffer);

				imageview = (ImageView) findViewById(R.id.imageview);
				System.out.println(" imageview.getWidth(),imageview.getHeight()"
						+ imageview.getWidth() + imageview.getHeight());
				imageview.setImageBitmap(VideoBit);
				imageview.setScaleType(ScaleType.FIT_XY);
				break;
			case 2:// 启动实时视频线程和云台写线程
				// Both threads are started here on the main thread. This handler runs only after
				// onCreate has returned, so yuntaiWriteThread has already been assigned.
				thread.start();
				yuntaiWriteThread.start();
				break;
			case 3:
				checkbox.setText("远景");
				up.setVisibility(View.GONE);
				down.setVisibility(View.GONE);
				left.setVisibility(View.GONE);
				right.setVisibility(View.GONE);
				middle.setVisibility(View.GONE);
				break;
			case 4:
				checkbox.setText("近景");
				up.setVisibility(View.VISIBLE);
				down.setVisibility(View.VISIBLE);
				left.setVisibility(View.VISIBLE);
				right.setVisibility(View.VISIBLE);
				middle.setVisibility(View.VISIBLE);
				break;
			case 5:// 本地回放视频 显示
				ByteBuffer buffer2 = ByteBuffer.wrap(mPixel);
				if (flag == 0) {
					Log.i("bitmap", "h bitmap with capacity " + buffer2.capacity());
					try {  
						VideoBit = Bitmap.createBitmap(320, 240, Config.RGB_565);
					} catch (OutOfMemoryError e) {  
						e.printStackTrace(); 
						Log.e("内存溢出错误", "内存溢出拉...3");
						if (VideoBit != null && !VideoBit.isRecycled()) {  
							VideoBit.recycle();  
							VideoBit = null;
							Log.e("内存回收", "内存回收啦...3");
						}
						System.gc();
					}  
				} else if (flag == 1) {// QCIF 176*144
					Log.i("bitmap", "flag is " + flag);
					Log.i("bitmap", "l bitmap with capacity " + buffer2.capacity());
					try {  
						VideoBit = Bitmap.createBitmap(176, 144, Config.RGB_565);
					} catch (OutOfMemoryError e) {  
						e.printStackTrace(); 
						Log.e("内存溢出错误", "内存溢出拉...4");
						if (VideoBit != null && !VideoBit.isRecycled()) {  
							VideoBit.recycle();  
							VideoBit = null;
							Log.e("内存回收", "内存回收啦...4");
							VideoBit = Bitmap.createBitmap(176, 144, Config.RGB_565);
						}
						System.gc();
					}  
				} else {// CIF 352*288
					try {  
						VideoBit = Bitmap.createBitmap(352, 288, Config.RGB_565);
					} catch (OutOfMemoryError e) {  
						e.printStackTrace(); 
						Log.e("内存溢出错误", "内存溢出拉...4");
						if (VideoBit != null && !VideoBit.isRecycled()) {  
							VideoBit.recycle();  
							VideoBit = null;
							Log.e("内存回收", "内存回收啦...4");
							VideoBit = Bitmap.createBitmap(176, 144, Config.RGB_565);
						}
						System.gc();
					}  
				}
				Log.e("replay1", "replay1");
				VideoBit.copyPixelsFromBuffer(buffer2);
				Log.e("replay", "copyPixelsFromBuffer");

				imageview.setImageBitmap(VideoBit);
				Log.e("replay", "setImageBitmap");
				imageview.setScaleType(ScaleType.FIT_XY);

				break;
			case 6:// 退出对话框

				progressDialog.dismiss();
				finish();
				break;
			case 7:// 结束视频
				imageview.setDrawingCacheEnabled(true);
				// The final frame is copied out of the drawing cache into lastBitmap, so a layout
				// rebuilt on rotation can show it. The progress bar is forced to 100.
				lastBitmap = Bitmap.createBitmap(imageview.getDrawingCache());
				imageview.setDrawingCacheEnabled(false);
				psb.setProgress(100);

				// Replay is wired to whichever button belongs to the current requested
				// orientation. The body runs on a new Thread because thread2 has already finished.
				if (H264Android.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					replay.setEnabled(true);
					replayFlag = "1";
					replay.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							replay.setEnabled(false);
							replayFlag = "0";
							// a finished Thread can't be restarted: replay runs its body on a new one
							new Thread(playback).start();
						}
					});
				} else {// 横屏
					landReplay.setEnabled(true);
					replayFlag = "1";
					landReplay.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							landReplay.setEnabled(false);
							replayFlag = "0";
							new Thread(playback).start();
						}
					});
				}

				break;
			case 8:
				psb.setProgress(progress);
				Log.i("progress:", progress + "");
				break;
			case 9:
				// Asks remoteMonitorActivity to redraw from historyPictureItems, which thread has
				// just updated and saved.
				remoteMonitorActivity.updateFlagString = false;
				remoteMonitorActivity
						.upDatList(remoteMonitorActivity.historyPictureItems);
				break;
			case 10:
				Toast.makeText(H264Android.this, "网络异常中断", Toast.LENGTH_LONG)
						.show();
				break;
			case 11:
				Toast.makeText(H264Android.this, "与流媒体服务器建立连接失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Unknown codes fall through to the default Handler behaviour.
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("zhen", "执行了onResume");

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// 2 is Configuration.ORIENTATION_LANDSCAPE, so this branch inflates h264_land.
		if (this.getResources().getConfiguration().orientation == 2) {
			Log.i("landFlag:", flag + "");

			setContentView(R.layout.h264_land);

			deviceName = (TextView) findViewById(R.id.deviceName1);
			deviceName.setVisibility(View.INVISIBLE);
			imageview = (ImageView) findViewById(R.id.imageview);
			landReplay = (Button) findViewById(R.id.landReplay);
			landReplay.setVisibility(View.GONE);

			imageview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Log.e("land", replayFlag);
					if (H264Android.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						H264Android.this
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						Log.e("land", replayFlag);
					} else {
						H264Android.this
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}

				}
			});

			back = (Button) findViewById(R.id.back);

			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					threadFlag = 1;
					threadFlag3 = 1;
					progressDialog.dismiss();
					finish();
				}
			});
			checkbox = (TextView) findViewById(R.id.checkbox);
			up = (Button) findViewById(R.id.up);
			down = (Button) findViewById(R.id.down);
			left = (Button) findViewById(R.id.left);
			right = (Button) findViewById(R.id.right);
			middle = (Button) findViewById(R.id.middle);

			landSpeedView = (TextView) findViewById(R.id.landSpeedText);
			landSpeedGroup = (RadioGroup) findViewById(R.id.landSpeedControl);
			landSlowRadio = (RadioButton) findViewById(R.id.landSlow);
			landNormalRadio = (RadioButton) findViewById(R.id.landNormal);
			landFastRadio = (RadioButton) findViewById(R.id.landFast);

			checkBoxLayout = (LinearLayout) findViewById(R.id.checkBoxLayout);
			upButtonLayout = (LinearLayout) findViewById(R.id.upButtonLayout);
			ctrlButtonLayout = (LinearLayout) findViewById(R.id.ctrlButtonLayout);
			downButtonLayout = (LinearLayout) findViewById(R.id.downButtonLayout);


			landSpeedView.setVisibility(View.INVISIBLE);
			landSpeedGroup.setVisibility(View.INVISIBLE);

			// Same near/far rules as in onCreate, applied to the freshly inflated views.
			if (flag == 0) {
				checkbox.setVisibility(View.GONE);
			}

			if (flag == 1) {
				if (overspeed % 2 == 0) {
					checkbox.setVisibility(View.VISIBLE);
					checkbox.setText("远景");
					up.setVisibility(View.GONE);
					down.setVisibility(View.GONE);
					left.setVisibility(View.GONE);
					right.setVisibility(View.GONE);
					middle.setVisibility(View.GONE);
				} else {
					checkbox.setText("近景");
				}
			}

			// Playback mode: the pan-tilt controls are hidden, the speed controls shown, the last
			// frame restored, and the replay button set according to replayFlag.
			if (remoteMonitorActivity.remoteMonitorFlag == 1) {
				imageview.setImageBitmap(lastBitmap);
				checkBoxLayout.setVisibility(View.GONE);
				upButtonLayout.setVisibility(View.GONE);
				ctrlButtonLayout.setVisibility(View.GONE);
				downButtonLayout.setVisibility(View.GONE);
				landSpeedView.setVisibility(View.GONE);
				landSpeedGroup.setVisibility(View.VISIBLE);
				landReplay.setVisibility(View.VISIBLE);
				if (replayFlag.equals("1")) {
					landReplay.setEnabled(true);
					landReplay.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							landReplay.setEnabled(false);
							replayFlag = "0";
							new Thread(playback).start();
						}
					});
				} else {
					landReplay.setEnabled(false);
				}
			}

			// Restores the speed selection from speedSting, because the new RadioGroup starts
			// unchecked.
			if (speedSting.equals("slow")) {

				landSpeedGroup.check(R.id.landSlow);
			} else if (speedSting.equals("normal")) {

				landSpeedGroup.check(R.id.landNormal);
			} else if (speedSting.equals("fast")) {

				landSpeedGroup.check(R.id.landFast);
			}
			landSpeedGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.landSlow) {
						speedCount = 2;
						speedSting = "slow";
					} else if (checkedId == R.id.landNormal) {
						speedCount = 1;
						speedSting = "normal";
					} else if (checkedId == R.id.landFast) {
						speedCount = 0.5;
						speedSting = "fast";
					}
				}
			});
			checkbox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (flag == 1) {
						overspeed += 1;
						if (overspeed % 2 == 0) {
							checkbox.setText("远景");
							up.setVisibility(View.GONE);
							down.setVisibility(View.GONE);
							left.setVisibility(View.GONE);
							right.setVisibility(View.GONE);
							middle.setVisibility(View.GONE);
						} else {
							checkbox.setText("近景");
							up.setVisibility(View.VISIBLE);
							down.setVisibility(View.VISIBLE);
							left.setVisibility(View.VISIBLE);
							right.setVisibility(View.VISIBLE);
							middle.setVisibility(View.VISIBLE);
						}
						new Thread(yuntaiWrite).start();

					} else {
						checkbox.setVisibility(View.INVISIBLE);
					}
				}
			});

		} else {
			// Portrait branch: the same rebuild against h264, plus the progress bar in playback
			// mode.
			setContentView(R.layout.h264);
			if (remoteMonitorActivity.remoteMonitorFlag == 1) {
				psb = (ProgressBar) findViewById(R.id.psb);
				psb.setVisibility(View.VISIBLE);
				psb.setProgress(0);
			}
			imageview = (ImageView) findViewById(R.id.imageview);
			replay = (Button) findViewById(R.id.replay);
			replay.setVisibility(View.INVISIBLE);

			imageview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Log.e("land", replayFlag + "竖屏");
					if (H264Android.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						H264Android.this
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						H264Android.this
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
			});

			back = (Button) findViewById(R.id.back);

			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					threadFlag = 1;
					threadFlag3 = 1;
					progressDialog.dismiss();
					finish();
				}
			});
			checkbox = (TextView) findViewById(R.id.checkbox);
			up = (Button) findViewById(R.id.up);
			down = (Button) findViewById(R.id.down);
			left = (Button) findViewById(R.id.left);
			right = (Button) findViewById(R.id.right);
			middle = (Button) findViewById(R.id.middle);

			speedView = (TextView) findViewById(R.id.speedText);
			speedGroup = (RadioGroup) findViewById(R.id.speedControl);
			slowRadio = (RadioButton) findViewById(R.id.slowSpeed);
			normalRadio = (RadioButton) findViewById(R.id.normalSpeed);
			fastRadio = (RadioButton) findViewById(R.id.fastSpeed);

			speedView.setVisibility(View.GONE);
			speedGroup.setVisibility(View.GONE);

			if (speedSting.equals("slow")) {

				speedGroup.check(R.id.slowSpeed);
			} else if (speedSting.equals("normal")) {

				speedGroup.check(R.id.normalSpeed);
			} else if (speedSting.equals("fast")) {

				speedGroup.check(R.id.fastSpeed);
			}
			speedGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.slowSpeed) {
						speedCount = 2;
						speedSting = "slow";
					} else if (checkedId == R.id.normalSpeed) {
						speedCount = 1;
						speedSting = "normal";
					} else if (checkedId == R.id.fastSpeed) {
						speedCount = 0.5;
						speedSting = "fast";
					}
				}
			});

			if (flag == 0) {
				checkbox.setVisibility(View.INVISIBLE);
			}

			if (flag == 1) {
				if (overspeed % 2 == 0) {
					checkbox.setText("远景");
					up.setVisibility(View.GONE);
					down.setVisibility(View.GONE);
					left.setVisibility(View.GONE);
					right.setVisibility(View.GONE);
					middle.setVisibility(View.GONE);
				} else {
					checkbox.setText("近景");
				}
			}

			if (remoteMonitorActivity.remoteMonitorFlag == 1) {
				imageview.setImageBitmap(lastBitmap);
				checkbox.setVisibility(View.INVISIBLE);
				up.setVisibility(View.INVISIBLE);
				down.setVisibility(View.INVISIBLE);
				left.setVisibility(View.INVISIBLE);
				right.setVisibility(View.INVISIBLE);
				middle.setVisibility(View.INVISIBLE);
				speedView.setVisibility(View.VISIBLE);
				speedGroup.setVisibility(View.VISIBLE);
				slowRadio.setVisibility(View.VISIBLE);
				normalRadio.setVisibility(View.VISIBLE);
				fastRadio.setVisibility(View.VISIBLE);
				replay.setVisibility(View.VISIBLE);
				if (replayFlag.equals("1")) {
					replay.setEnabled(true);
					replay.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							replay.setEnabled(false);
							replayFlag = "0";
							new Thread(playback).start();
						}
					});
				} else {
					replay.setEnabled(false);
				}
			}

			checkbox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (flag == 1) {
						overspeed += 1;
						if (overspeed % 2 == 0) {
							checkbox.setText("远景");
							up.setVisibility(View.GONE);
							down.setVisibility(View.GONE);
							left.setVisibility(View.GONE);
							right.setVisibility(View.GONE);
							middle.setVisibility(View.GONE);
						} else {
							checkbox.setText("近景");
							up.setVisibility(View.VISIBLE);
							down.setVisibility(View.VISIBLE);
							left.setVisibility(View.VISIBLE);
							right.setVisibility(View.VISIBLE);
							middle.setVisibility(View.VISIBLE);
						}
						new Thread(yuntaiWrite).start();

					} else {
						checkbox.setVisibility(View.INVISIBLE);
					}
				}
			});

		}
		// Same size mapping as in onCreate. mPixel is replaced by a new zeroed array of
		// width*height*2 bytes.
		if (mode.equals("h") || mode.equals("m") || mode.equals("l")) {
			height = 144;
			width = 176;
			flag = 1;
		} else {
			height = 240;
			width = 320;
			flag = 0;
		}
		int flag_sd = getIntent().getIntExtra("flag", -1);
		if (flag_sd == 2) {
			height = 288;
			width = 352;
			flag = 2;
		}

		mPixel = new byte[width * height * 2];
		int length = mPixel.length;
		for (int i = 0; i < mPixel.length; i++) {
			mPixel[i] = 0;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("Oncreate");
		Log.e("zhen", "执行了onCreate");
		address = AppLocalData.getLocalAddress(this);
		DNS_URL = address.getDeviceServer() + ":" + address.getDevicePort();
		vv = new VView();
		setContentView(R.layout.h264);

		// threadFlag is static, so a value left by a previous instance would stop the new threads
		// at once.
		threadFlag = 0;// 清零

		psb = (ProgressBar) findViewById(R.id.psb);
		psb.setMax(100);

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("请耐心等候。。。");
		progressDialog.setTitle("温馨提示，正在加载");
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
		progressDialog.setCancelable(true);

		PrefSaver prefSaver = new PrefSaver(this);

		int SetPick_Activity_arg5 = 0;
		// An empty SetPick_5 leaves the index at 0, which selects "H".
		if (!"".equals((String) prefSaver.read("SetPick_5", "String"))) {
			SetPick_Activity_arg5 = Integer.parseInt((String) prefSaver.read(
					"SetPick_5", "String"));
		}
		Log.e("SetPick_Activity_arg5", "set " + SetPick_Activity_arg5);

		// Index 0..5 maps to H, M, L, h, m, l; any other value keeps the default "H".
		switch (SetPick_Activity_arg5) {

		case 0:
			mode = "H";

			break;
		case 1:
			mode = "M";

			break;
		case 2:
			mode = "L";

			break;
		case 3:
			mode = "h";

			break;
		case 4:
			mode = "m";

			break;
		case 5:
			mode = "l";

			break;
		}

		// Lowercase modes select 176x144 with flag 1, everything else 320x240 with flag 0. An
		// intent extra "flag" equal to 2 overrides both with 352x288 and flag 2.
		if (mode.equals("h") || mode.equals("m") || mode.equals("l")) {
			height = 144;
			width = 176;
			flag = 1;
		} else {
			height = 240;
			width = 320;
			flag = 0;
		}
		int flag_sd = getIntent().getIntExtra("flag", -1);
		if (flag_sd == 2) {
			height = 288;
			width = 352;
			flag = 2;
		}

		imageview = (ImageView) findViewById(R.id.imageview);

		imageview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (H264Android.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					H264Android.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					H264Android.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		});

		deviceName = (TextView) findViewById(R.id.deviceName1);

		String device = (String) prefSaver.read("device_nowaddress", "String");
		device_ID = (String) prefSaver.read("device_nowid", "String");

		// The device name is shown only when landscape has not been requested.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			deviceName.setText(device);
		}

		checkbox = (TextView) findViewById(R.id.checkbox);
		up = (Button) findViewById(R.id.up);
		down = (Button) findViewById(R.id.down);
		left = (Button) findViewById(R.id.left);
		right = (Button) findViewById(R.id.right);
		middle = (Button) findViewById(R.id.middle);
		back = (Button) findViewById(R.id.back);
		speedView = (TextView) findViewById(R.id.speedText);
		speedGroup = (RadioGroup) findViewById(R.id.speedControl);
		slowRadio = (RadioButton) findViewById(R.id.slowSpeed);
		normalRadio = (RadioButton) findViewById(R.id.normalSpeed);
		fastRadio = (RadioButton) findViewById(R.id.fastSpeed);
		replay = (Button) findViewById(R.id.replay);

		speedView.setVisibility(View.GONE);
		speedGroup.setVisibility(View.GONE);
		replay.setVisibility(View.INVISIBLE);
		replayFlag = "0";

		PrefSaver pSaver = new PrefSaver(this);
		saveMonitor = pSaver.read("isChecked", "String").toString();
		speedFlag = pSaver.read("checkedRadioId", "String").toString();
		speedSting = speedFlag;

		// Speed multiplier for playback delays: slow doubles each wait, fast halves it.
		if (speedFlag.equals("slow")) {
			speedCount = 2;
			speedGroup.check(R.id.slowSpeed);
		} else if (speedFlag.equals("normal")) {
			speedCount = 1;
			speedGroup.check(R.id.normalSpeed);
		} else if (speedFlag.equals("fast")) {
			speedCount = 0.5;
			speedGroup.check(R.id.fastSpeed);
		}
		speedGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.slowSpeed) {
					speedCount = 2;
					speedSting = "slow";
				} else if (checkedId == R.id.normalSpeed) {
					speedCount = 1;
					speedSting = "normal";
				} else if (checkedId == R.id.fastSpeed) {
					speedCount = 0.5;
					speedSting = "fast";
				}
			}
		});

		// The back button stops both loops and posts 6, so the dialog is dismissed and the
		// activity finished from the handler.
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				threadFlag = 1;
				threadFlag3 = 1;
				Log.e("historyList", "返回");
				handler.sendEmptyMessage(6);
			}
		});

		// remoteMonitorFlag 1 means playback of the file named by monitorPlayPath; any other value
		// means live view behind the loading dialog.
		if (remoteMonitorActivity.remoteMonitorFlag == 1) {
			psb.setVisibility(View.VISIBLE);
			psb.setProgress(0);
			checkbox.setVisibility(View.INVISIBLE);
			up.setVisibility(View.INVISIBLE);
			down.setVisibility(View.INVISIBLE);
			left.setVisibility(View.INVISIBLE);
			right.setVisibility(View.INVISIBLE);
			middle.setVisibility(View.INVISIBLE);
			speedView.setVisibility(View.VISIBLE);
			speedGroup.setVisibility(View.VISIBLE);
			slowRadio.setVisibility(View.VISIBLE);
			normalRadio.setVisibility(View.VISIBLE);
			fastRadio.setVisibility(View.VISIBLE);
			replay.setVisibility(View.VISIBLE);
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				deviceName.setVisibility(View.INVISIBLE);
			}
			PathFileName = getIntent().getStringExtra("monitorPlayPath");
			thread2.start();
		} else {
			Log.i("none", "我了个去");
			progressDialog.show();
			yuntaiReadThread.start();
		}

		if (flag == 0) {
			checkbox.setVisibility(View.INVISIBLE);
		}

		if (flag == 1) {
			if (overspeed % 2 == 0) {
				checkbox.setText("远景");
				up.setVisibility(View.GONE);
				down.setVisibility(View.GONE);
				left.setVisibility(View.GONE);
				right.setVisibility(View.GONE);
				middle.setVisibility(View.GONE);
			} else {
				checkbox.setText("近景");
			}
		}

		// Sends device_ID, overspeed and overspeedTime to updateGpsinfoControlMobile.do, using the
		// field values at send time. A body of "1" is logged as success. Nothing is sent once
		// threadFlag is nonzero.
		yuntaiWriteThread = new Thread(yuntaiWrite = new Runnable() {

			@Override
			public void run() {
				if (threadFlag == 0) {
					List<NameValuePair> postParams = new ArrayList<NameValuePair>();

					postParams.add(new BasicNameValuePair("device_ID",
							device_ID));

					System.out.println("deviceID:" + device_ID + "-----");

					postParams.add(new BasicNameValuePair("overspeed", ""
							+ overspeed));

					postParams.add(new BasicNameValuePair("overspeedTime", ""
							+ overspeedTime));

					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost("http://" + DNS_URL
							+ "/czbamobileweb/sjba/updateGpsinfoControlMobile.do");

					try {
						httppost.setEntity(new UrlEncodedFormEntity(postParams,
								"UTF-8"));

						httpClient
								.getParams()
								.setParameter(
										CoreConnectionPNames.CONNECTION_TIMEOUT,
										30000);

						// 毫秒
						HttpResponse response = httpClient.execute(httppost);

						if (response.getStatusLine().getStatusCode() == 200) {
							String retSrc = EntityUtils.toString(response
									.getEntity());
							if (retSrc.equals("1")) {
								Log.e("云台写成功", "successdata!!!!!!!!!!!!!");
							} else {
								Log.e("云台写失败", "faildata!!!!!!!!!!!!!");
							}
						} else {
							Log.e("我了个去", "!!!!!!!!!!!!");

						}

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();

					} catch (ClientProtocolException e) {
						e.printStackTrace();

					} catch (IOException e) {
						e.printStackTrace();

					}

				}

			}
		});

		// Toggling adds 1 to overspeed, flipping its parity between far (even, buttons hidden) and
		// near (odd), then sends the new value.
		checkbox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (flag == 1) {
					overspeed += 1;
					if (overspeed % 2 == 0) {
						checkbox.setText("远景");
						up.setVisibility(View.GONE);
						down.setVisibility(View.GONE);
						left.setVisibility(View.GONE);
						right.setVisibility(View.GONE);
						middle.setVisibility(View.GONE);
					} else {
						checkbox.setText("近景");
						up.setVisibility(View.VISIBLE);
						down.setVisibility(View.VISIBLE);
						left.setVisibility(View.VISIBLE);
						right.setVisibility(View.VISIBLE);
						middle.setVisibility(View.VISIBLE);
					}
					new Thread(yuntaiWrite).start();

				} else {
					checkbox.setVisibility(View.INVISIBLE);
				}
			}
		});

		// Sized after width and height are final, e.g. 176*144*2 = 50688 bytes for the lowercase
		// modes.
		mPixel = new byte[width * height * 2];
		int length = mPixel.length;
		for (int i = 0; i < mPixel.length; i++) {
			mPixel[i] = 0;
		}
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);  
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while the video is shown.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getCanonicalName());  
		// Keeps the screen on while viewing; released in onDestroy.
		mWakeLock.acquire();  
	}

	@Override
	protected void onPause() {
		Log.i("flag", "Onpause()");
		super.onPause();
		if (remoteMonitorActivity.remoteMonitorFlag == 1) {
		} else {
			if (progressDialog.isShowing()) {
			} else {
			}
		}
		if (threadFlag3 == 0) {
			threadFlag = 1;
		}
	}

	@Override
	protected void onStop() {
		// Resets the shared remoteMonitorFlag when any of these conditions holds, so the next
		// opening starts in live mode.
		super.onStop();

		Log.i("flag", "OnStop()");
		if (remoteMonitorActivity.remoteMonitorFlag == 1
				|| progressDialog.isShowing() || k <= 0) {
			remoteMonitorActivity.remoteMonitorFlag = 0;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases what onCreate and thread acquired: the dialog, the file observer, the wake lock
		// and the last frame bitmap.
		super.onDestroy();

		Log.i("flag", "OnDestroy()");

		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (mFileObserver != null) {
			mFileObserver.stopWatching();
		}
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}

	    if (VideoBit == null) {  
	    	System.gc();  
	    } else if (VideoBit != null || !VideoBit.isRecycled()) {
			 VideoBit.recycle();//回收图片所占的内存  
			 VideoBit = null;
		 }
	    System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops both loops and finishes the activity before the key is passed on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			threadFlag = 1;
			threadFlag3 = 1;
			progressDialog.dismiss();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Scales by newWidth/width and newHeight/height; for example, 320x240 to 640x480 uses factors
	 * 2.0 and 2.0, with filtering enabled.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, int newWidth, int newHeight) {
		// 获取这个图片的宽和高
		int width = bgimage.getWidth();
		int height = bgimage.getHeight();
		System.out.println("afagfasas" + width + "      " + height);
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();

		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		System.out.println("afagf" + newWidth + "      " + newHeight);
		// 设置缩放比例
		matrix.postScale(scaleWidth, scaleHeight);
		// 建立新的bitmap，其内容是对原bitmap的缩放后的图
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, width, height,
				matrix, true);
		return bitmap;
	}

	/**
	 * Copies bytes from SockBuf at SockBufUsed into NalBuf at NalBufUsed, stopping right after a
	 * byte that makes mTrans equal 1, and returns the number copied. For example, with 65 AA 00 00
	 * 00 01 41 it copies six bytes and returns 6. A negative byte sign-extends into mTrans, but
	 * three more shifts push those bits out.
	 */
	public static int MergeBuffer(byte[] NalBuf, int NalBufUsed, byte[] SockBuf,
			int SockBufUsed, int SockRemain) {
		int i = 0;
		byte Temp;
		// Copying is capped at the free space left in NalBuf. When NalBufUsed equals NalBuf.length
		// it returns 0, which the callers handle by resetting the buffer.
		int room = NalBuf.length - NalBufUsed;
		if (SockRemain > room) {
			SockRemain = room;
		}
		for (i = 0; i < SockRemain; i++) {
			Temp = SockBuf[i + SockBufUsed];
			NalBuf[i + NalBufUsed] = Temp;
			mTrans <<= 8;
			mTrans |= Temp;
			if (mTrans == 1) {
				i++;
				break;
			}
		}
		return i;
	}

	/**
	 * Stores the list under keys prefixed with device_ID: the count under "historyNumber_" and
	 * each entry under "historyNumber_" plus its index. It returns whether commit succeeded.
	 */
	public boolean saveArray(List<String> list) {

		SharedPreferences sp = H264Android.this.getSharedPreferences(
				"settings", MODE_PRIVATE);
		SharedPreferences.Editor mEdit1 = sp.edit();
		mEdit1.putInt(device_ID + "historyNumber_", list.size());
		Log.e("historyList", "更新List");
		Log.e("historyList", "更新List大小" + list.size());
		for (int i = 0; i < list.size(); i++) {
			mEdit1.remove(device_ID + "historyNumber_" + i);
			mEdit1.putString(device_ID + "historyNumber_" + i, list.get(i)
					.toString());
		}

		return mEdit1.commit();
	}	
}
