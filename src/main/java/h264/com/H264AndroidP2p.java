/*
 * Shows H.264 video from a remote device, either live over a socket or replayed from a recorded
 * .264 file. Each NAL unit is decoded through VView into the shared RGB_565 array mPixel, and a
 * message to handler copies that array into a Bitmap on the UI thread. In live mode, a background
 * connect started in onCreate posts message 2, which starts receiver (socket reads into
 * dataqueue), ParseThread (dataqueue through devicecom, which was handed queue as its monitor
 * cache) and thread (queue into the decoder and, when enabled, into a recording file). In playback
 * mode, thread2 runs the playback Runnable, which paces frames by timestamps packed into each unit
 * and scales each wait by the chosen speed. Every worker loop runs only while the static
 * threadFlag is 0; the back button, the back key, onPause and the live thread's error path set it
 * to 1 to stop them.
 */
package h264.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.renmelin.app.devicecom.MyQueue;
import com.renmelin.app.devicecom.P2pBuffer;
import com.renmelin.app.devicecom.P2pCom;
import com.renmelin.app.devicecom.WifiUtil;
import com.renmelin.app.devicemanage.remoteMonitorActivity;
import com.renmelin.app.utility.PrefSaver;
import com.renmelin.app.utility.SocketClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class H264AndroidP2p extends Activity
{

    public static Canvas canvas;
    Bitmap bm;
    /**
     * Decoder used by both decode loops: InitDecoder before a loop, DecoderNal once per complete
     * unit (writing the frame into mPixel), UninitDecoder at the end of each loop and again in
     * onDestroy.
     */
    public VView vv;
    BufferedInputStream bi = null;
    public TextView deviceName = null;
    public ImageView imageview = null;
    public Button back = null;
    /**
     * Bitmap rebuilt from mPixel for every decoded frame by handler messages 0 and 5; onDestroy
     * recycles the last one.
     */
    Bitmap VideoBit = null;
    /**
     * Snapshot of the image view taken at end of playback (message 7); a rebuilt layout shows it
     * again after rotation.
     */
    Bitmap lastBitmap = null;
    /**
     * Reassigned every time a layout is inflated (onCreate and onConfigurationChanged), so they
     * always point at the current layout's views.
     */
    public static Button up = null;
    public static Button down = null;
    public static Button left = null;
    public static Button right = null;
    public static Button middle = null;
    private LinearLayout checkBoxLayout = null;
    private RadioButton slowRadio = null;
    private RadioButton normalRadio = null;
    private RadioButton fastRadio = null;
    private RadioButton landSlowRadio = null;
    private RadioButton landNormalRadio = null;
    private RadioButton landFastRadio = null;
    private RadioGroup speedGroup = null;
    private RadioGroup landSpeedGroup = null;
    private TextView speedView = null;
    private TextView landSpeedView = null;
    private Button replay = null;
    private Button landReplay = null;
    /**
     * Playback progress bar, 0 to 100. Message 8 updates it during reading and message 7 sets it
     * to 100 at end of file.
     */
    ProgressBar psb = null;
    /**
     * Percentage of the file read so far. The playback thread computes it and message 8 shows it
     * on the UI thread.
     */
    int progress = 0;
    int offset = 0;
    public static String refresh;
    /**
     * Set to 1 by the first live frame handled in message 0.
     */
    public int threadFlag2 = 0;
    /**
     * Set to 1 when the user leaves with the back button or back key, or when the live thread
     * fails. Once it is set, onPause no longer stops the monitor and playback stops posting
     * frames.
     */
    public int threadFlag3 = 0;
    /**
     * Image size code taken from the SetPick_5 preference. Upper-case H, M and L give 320x240 with
     * flag 0; lower-case h, m and l give 176x144 with flag 1.
     */
    String mode = "H";
    /**
     * Preference value; the live stream is recorded to a file only when it equals "isChecked".
     */
    private String saveMonitor;
    /**
     * Path of the recording to replay, read from the intent extra monitorPlayPath in playback
     * mode.
     */
    public static String PathFileName = null;

    /**
     * Multiplier applied to every playback wait: 2 for slow, 1 for normal, 0.5 for fast. If the
     * saved speed name matches none of these, it stays 0.0 and frames are not delayed at all.
     */
    private double speedCount;
    private String speedFlag;
    /**
     * Current speed name. onConfigurationChanged uses it to check the matching radio button in the
     * freshly inflated layout.
     */
    private static String speedSting;
    /**
     * "1" once playback has reached end of file and a replay is allowed; "0" while playing.
     * Rebuilt layouts read it to decide whether the replay button is enabled.
     */
    private static String replayFlag;

    /**
     * Prefix for per-device preference keys: home and remote address, port, SSID, Wi-Fi mode and
     * the history list.
     */
    public static String device_ID = "";
    /**
     * Horizontal position counter for the direction buttons: 0..22 in steps of 2 when flag is 1,
     * and 0..4 in steps of 1 otherwise. The checkbox handler also increments it and reads its
     * parity.
     */
    public static int overspeed = 0;
    /**
     * Vertical counterpart of overspeed: 0..18 in steps of 2 when flag is 1, and 0..6 in steps of
     * 1 otherwise.
     */
    public static int overspeedTime = 0;
    public static int userId = 0;
    int i = 0;
    int k = 0;
    /**
     * Decoder frame size, set from mode. mPixel holds width*height*2 bytes because frames are
     * copied into RGB_565 bitmaps, which use two bytes per pixel.
     */
    public static int width = 320;
    public static int height = 240;
    /**
     * Decoder output shared by the decode threads and handler; for example, 320x240 needs 153600
     * bytes.
     */
    public static byte[] mPixel;
    /**
     * Holds the last four bytes scanned by MergeBuffer packed into an int; it becomes 1 when they
     * are the H.264 start code 00 00 00 01. It is static, so the live and playback loops share it,
     * and both reset it to all ones after each match.
     */
    public static int mTrans = 0xf0f0f0f;
    int writeBufferSize = 0x200000;
    String path = "";
    String date = "";
    public static InputStream inputstream = null;
    public static TextView checkbox = null;
    /**
     * 1 for the small 176x144 modes and 0 for 320x240. It selects the bitmap size and the step and
     * range of the direction buttons.
     */
    public static int flag = 0;
    /**
     * Every worker loop re-checks this; any stop path sets it to 1.
     */
    public static int threadFlag = 0; // 控制标志
    /**
     * Spinner shown while the live connection is being made. The first frame (message 0) cancels
     * it; failure, back or onDestroy dismiss it.
     */
    ProgressDialog progressDialog = null;
    /**
     * Command side of the device link. onCreate hands it queue as its monitor cache, receiver
     * calls startMonitor, and stopMonitor calls its stop.
     */
    private P2pCom devicecom;
    /**
     * dataqueue holds raw socket reads pushed by receiver; queue is the monitor cache that the
     * live decode thread pulls video blocks from.
     */
    private MyQueue queue, dataqueue;

    private LinearLayout ctrlButtonLayout = null;
    private LinearLayout downButtonLayout = null;
    private LinearLayout upButtonLayout = null;
    /**
     * Reused by ParseThread for every packet; a buf_len of 0 means the last decode produced
     * nothing.
     */
    private P2pBuffer p2pBuffer;
    private SocketClient socketClient;
    PowerManager.WakeLock mWakeLock;
    /**
     * Watches the recording file; the live thread creates it once and onDestroy stops it.
     */
    private FileObserver mFileObserver;

    LinearLayout imageviewLinearLayout = null;
    LinearLayout layoutForLand = null;

    /**
     * Handles the five direction buttons. Left and right move overspeed, up and down move
     * overspeedTime, by 2 when flag is 1 and by 1 otherwise. A value pushed outside its range is
     * clamped to the edge with a toast, and the write Runnable is then not run. Example with flag
     * 1: overspeed 22, pressing right gives 24, which is clamped to 22 with a toast and no write.
     */
    public void myClickListener(View v) {
        switch (v.getId()) {
            case R.id.up:
                if (flag == 1) {
                    overspeedTime = overspeedTime - 2;
                    if (overspeedTime < 0) {
                        Toast.makeText(H264AndroidP2p.this, "已经到最上边了", Toast.LENGTH_SHORT).show();
                        overspeedTime = 0;
                    } else if (overspeedTime > 18) {
                        Toast.makeText(H264AndroidP2p.this, "已经到最下边了", Toast.LENGTH_SHORT).show();
                        overspeedTime = 18;
                    } else {
                        // Calling run() instead of start() executes the Runnable synchronously on
                        // the UI thread; a Thread object can be run() any number of times, unlike
                        // start().
                        yuntaiWriteThread.run();
                    }
                } else {
                    overspeedTime--;
                    if (overspeedTime < 0) {
                        overspeedTime = 0;
                        Toast.makeText(H264AndroidP2p.this, "已经到最上边了", Toast.LENGTH_SHORT).show();
                    } else if (overspeedTime > 6) {
                        overspeedTime = 6;
                        Toast.makeText(H264AndroidP2p.this, "已经到最下边了", Toast.LENGTH_SHORT).show();
                    } else {
                        yuntaiWriteThread.run();
                    }
                }
                break;
            // Middle recentres both counters at half their ranges: 11 and 9 when flag is 1 (ranges
            // 0..22 and 0..18), and 2 and 3 otherwise (ranges 0..4 and 0..6).
            case R.id.middle:
                if (flag == 1) {
                    overspeedTime = 9;
                    overspeed = 11;
                    yuntaiWriteThread.run();
                } else {
                    overspeedTime = 3;
                    overspeed = 2;
                    yuntaiWriteThread.run();
                }
                break;
            // Left lowers overspeed. Example with flag 0: overspeed 0 becomes -1, which is clamped
            // back to 0 with a toast.
            case R.id.left:
                if (flag == 1) {
                    overspeed = overspeed - 2;
                    if (overspeed < 0) {
                        overspeed = 0;
                        Toast.makeText(H264AndroidP2p.this, "已经到最左边了", Toast.LENGTH_SHORT).show();
                    } else if (overspeed > 22) {
                        overspeed = 22;
                        Toast.makeText(H264AndroidP2p.this, "已经到最右边了", Toast.LENGTH_SHORT).show();
                    } else {
                        yuntaiWriteThread.run();
                    }
                } else {
                    overspeed--;
                    if (overspeed < 0) {
                        overspeed = 0;
                        Toast.makeText(H264AndroidP2p.this, "已经到最左边了", Toast.LENGTH_SHORT).show();
                    } else if (overspeed > 4) {
                        overspeed = 4;
                        Toast.makeText(H264AndroidP2p.this, "已经到最右边了", Toast.LENGTH_SHORT).show();
                    } else {
                        yuntaiWriteThread.run();
                    }
                }
                break;
            // Right raises overspeed. Example with flag 0: overspeed 4 becomes 5, which is clamped
            // to 4 with a toast.
            case R.id.right:
                if (flag == 1) {
                    overspeed = overspeed + 2;
                    if (overspeed < 0) {
                        overspeed = 0;
                        Toast.makeText(H264AndroidP2p.this, "已经到最左边了", Toast.LENGTH_SHORT).show();
                    } else if (overspeed > 22) {
                        overspeed = 22;
                        Toast.makeText(H264AndroidP2p.this, "已经到最右边了", Toast.LENGTH_SHORT).show();
                    } else {
                        yuntaiWriteThread.run();
                    }
                } else {
                    overspeed++;
                    if (overspeed < 0) {
                        overspeed = 0;
                        Toast.makeText(H264AndroidP2p.this, "已经到最左边了", Toast.LENGTH_SHORT).show();
                    } else if (overspeed > 4) {
                        overspeed = 4;
                        Toast.makeText(H264AndroidP2p.this, "已经到最右边了", Toast.LENGTH_SHORT).show();
                    } else {
                        yuntaiWriteThread.run();
                    }
                }
                break;
            // Down raises overspeedTime. Example with flag 1: 17 becomes 19, which is clamped to
            // 18 with a toast.
            case R.id.down:
                if (flag == 1) {
                    overspeedTime = overspeedTime + 2;
                    if (overspeedTime > 18) {
                        overspeedTime = 18;
                        Toast.makeText(H264AndroidP2p.this, "已经到最下边了", Toast.LENGTH_SHORT).show();
                    } else if (overspeedTime < 0) {
                        overspeedTime = 0;
                        Toast.makeText(H264AndroidP2p.this, "已经到最上边了", Toast.LENGTH_SHORT).show();
                    } else {
                        yuntaiWriteThread.run();
                    }
                } else {
                    overspeedTime++;
                    if (overspeedTime > 6) {
                        overspeedTime = 6;
                        Toast.makeText(H264AndroidP2p.this, "已经到最下边了", Toast.LENGTH_SHORT).show();
                    } else if (overspeedTime < 0) {
                        overspeedTime = 0;
                        Toast.makeText(H264AndroidP2p.this, "已经到最上边了", Toast.LENGTH_SHORT).show();
                    } else {
                        yuntaiWriteThread.run();
                    }
                }
                break;
        }
    }

    /**
     * Built in onCreate with a Runnable that only logs while threadFlag is 0. Message 2 starts it
     * once on its own thread, and the button and checkbox handlers also call run() on the UI
     * thread.
     */
    public Thread yuntaiWriteThread;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the screen for the new orientation. setContentView discards the old views, so every
     * view field and listener is bound again here; afterwards width, height, flag and mPixel are
     * recomputed from mode.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape uses h264_land. The direction controls start hidden, and in playback mode only
        // the speed group and the replay button are shown.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            setContentView(R.layout.h264_land);
            deviceName = (TextView) findViewById(R.id.deviceName1);
            deviceName.setVisibility(View.INVISIBLE);
            imageview = (ImageView) findViewById(R.id.imageview);
            landReplay = (Button) findViewById(R.id.landReplay);
            landReplay.setVisibility(View.GONE);

            // Tapping the picture switches the requested orientation between landscape and
            // portrait.
            imageview.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {

                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                }
            });
            back = (Button) findViewById(R.id.back);

            // Stops every loop, asks the device to stop streaming, stops both queues and closes
            // the screen. threadFlag3 is set first, so the onPause that follows finish() does not
            // call stopMonitor again.
            back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {

                    threadFlag = 1;
                    threadFlag3 = 1;
                    stopMonitor();
                    queue.setStop(true);
                    dataqueue.setStop(true);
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

            checkbox.setVisibility(View.INVISIBLE);
            up.setVisibility(View.INVISIBLE);
            down.setVisibility(View.INVISIBLE);
            left.setVisibility(View.INVISIBLE);
            right.setVisibility(View.INVISIBLE);
            middle.setVisibility(View.INVISIBLE);

            landSpeedView = (TextView) findViewById(R.id.landSpeedText);
            landSpeedGroup = (RadioGroup) findViewById(R.id.landSpeedControl);
            landSlowRadio = (RadioButton) findViewById(R.id.landSlow);
            landNormalRadio = (RadioButton) findViewById(R.id.landNormal);
            landFastRadio = (RadioButton) findViewById(R.id.landFast);

            checkBoxLayout = (LinearLayout)findViewById(R.id.checkBoxLayout);
            upButtonLayout = (LinearLayout) findViewById(R.id.upButtonLayout);
            ctrlButtonLayout = (LinearLayout) findViewById(R.id.ctrlButtonLayout);
            downButtonLayout = (LinearLayout) findViewById(R.id.downButtonLayout);

            landSpeedView.setVisibility(View.INVISIBLE);
            landSpeedGroup.setVisibility(View.INVISIBLE);

            // Restores the frame captured at end of playback, because the new ImageView starts
            // empty.
            if (remoteMonitorActivity.remoteMonitorFlag == 1) // 是历史回放视频
            {
                imageview.setImageBitmap(lastBitmap);
                checkBoxLayout.setVisibility(View.GONE);
                upButtonLayout.setVisibility(View.GONE);
                ctrlButtonLayout.setVisibility(View.GONE);
                downButtonLayout.setVisibility(View.GONE);
                landSpeedView.setVisibility(View.GONE);
                landSpeedGroup.setVisibility(View.VISIBLE);

                landReplay.setVisibility(View.VISIBLE);
                // replayFlag is "1" only after playback has reached end of file (message 7), so
                // the replay button is enabled only then.
                if (replayFlag.equals("1")) {
                    landReplay.setEnabled(true);
                    landReplay.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            landReplay.setEnabled(false);
                            replayFlag = "0";
                            // Runs playback again from the start of the file on a fresh thread.
                            // Its locals reset on each run, but the static mTrans and the field
                            // speedCount carry over.
                            new Thread(playback).start();
                        }
                    });
                } else {
                    landReplay.setEnabled(false);
                }

            }

            // Checks the radio button for the current speed so the new layout shows it; an unknown
            // name leaves none checked. This happens before the listener is attached, so it does
            // not change speedCount.
            if (speedSting.equals("slow")) {
                landSpeedGroup.check(R.id.landSlow);
            } else if (speedSting.equals("normal")) {
                landSpeedGroup.check(R.id.landNormal);
            } else if (speedSting.equals("fast")) {
                landSpeedGroup.check(R.id.landFast);
            }
            // Slow doubles each wait, normal keeps it and fast halves it; the value is read by the
            // playback thread on its next sleep.
            landSpeedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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

            // The checkbox toggles only in the small modes (flag 1). It increments overspeed and
            // uses its parity: even shows "远景" and hides the direction buttons, odd shows "近景" and
            // shows them. In other modes a tap just hides the checkbox.
            checkbox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {

                    if (flag == 1) {
                        overspeed++;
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
                        yuntaiWriteThread.run();
                    } else {
                        checkbox.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else {
            // Portrait uses h264 again, with the same bindings as onCreate.
            setContentView(R.layout.h264);

            // The progress bar is visible only in playback mode.
            if (remoteMonitorActivity.remoteMonitorFlag == 1) // 是历史回放视频
            {
                psb = (ProgressBar) findViewById(R.id.psb);
                psb.setVisibility(View.VISIBLE);
                psb.setProgress(0);
            }
            imageview = (ImageView) findViewById(R.id.imageview);
            replay = (Button) findViewById(R.id.replay);
            replay.setVisibility(View.INVISIBLE);
            imageview.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {

                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                }
            });
            back = (Button) findViewById(R.id.back);

            back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {

                    threadFlag = 1;
                    threadFlag3 = 1;
                    stopMonitor();
                    queue.setStop(true);
                    dataqueue.setStop(true);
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
            speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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

            // All direction controls start hidden; in the shown code, only the checkbox handler
            // makes the buttons visible again.
            checkbox.setVisibility(View.INVISIBLE);
            up.setVisibility(View.INVISIBLE);
            down.setVisibility(View.INVISIBLE);
            left.setVisibility(View.INVISIBLE);
            right.setVisibility(View.INVISIBLE);
            middle.setVisibility(View.INVISIBLE);

            if (remoteMonitorActivity.remoteMonitorFlag == 1) // 是历史回放视频
            {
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
                // Same rule as in landscape: replay is enabled only after end of file.
                if (replayFlag.equals("1")) {
                    replay.setEnabled(true);
                    replay.setOnClickListener(new View.OnClickListener() {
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

            checkbox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {

                    if (flag == 1) {
                        overspeed++;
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
                        yuntaiWriteThread.run();
                    } else {
                        checkbox.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        // Recomputes the frame size from mode. Lower-case modes give 176x144 with flag 1, so
        // mPixel becomes 176*144*2 = 50688 bytes; upper-case modes give 320x240 and 153600 bytes.
        if ((mode.equals("h")) || (mode.equals("m")) || (mode.equals("l"))) {
            height = 144;
            width = 176;
            flag = 1;
        } else {
            height = 240;
            width = 320;
            flag = 0;
        }
        mPixel = new byte[width * height * 2];
        int len = mPixel.length;

        for (int i = 0; i < mPixel.length; i++) {
            mPixel[i] = 0;
        }
    }

    /**
     * Accepts four dot-separated octets, each 0–255 without leading zeros, or a literal * in place
     * of any octet. Any other text fails, including text with surrounding spaces, which is why
     * callers trim first.
     */
    private boolean checkIP(String ip) {
        Pattern pattern = Pattern
                .compile("^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$");
        return pattern.matcher(ip).matches();
    }

    /**
     * Packs both dotted addresses into 32-bit ints, first octet in the top byte, and compares them
     * under mask. Example: two addresses differing only in the last octet match with mask
     * 0xFFFFFF00 but not with 0xFFFFFFFF. A first octet above 127 makes the int negative, which
     * does not affect the bitwise comparison.
     */
    private boolean isInRange(String ips, String ipd, int mask) {
        String[] ipsA = ips.split("\\.");
        int ipsAddr = (Integer.parseInt(ipsA[0]) << 24) | (Integer.parseInt(ipsA[1]) << 16)
                | (Integer.parseInt(ipsA[2]) << 8) | Integer.parseInt(ipsA[3]);
        String[] ipdA = ipd.split("\\.");
        int ipdAddr = (Integer.parseInt(ipdA[0]) << 24) | (Integer.parseInt(ipdA[1]) << 16)
                | (Integer.parseInt(ipdA[2]) << 8) | Integer.parseInt(ipdA[3]);
        return (ipsAddr & mask) == (ipdAddr & mask);
    }

    /**
     * Chooses between the device's saved home and remote addresses using per-device preferences.
     * AP mode always uses home. Otherwise home is used only when Wi-Fi is on, home passes checkIP,
     * the phone's address is in the same subnet under the Wi-Fi mask and the current SSID equals
     * the saved one; every other case uses remote. The port comes from the same preferences, and
     * the client is connected later, off the UI thread, in onCreate.
     */
    private SocketClient initSocket(PrefSaver prefSaver) {
        String adress;
        String home_adress = (String) prefSaver.read(device_ID + "_home_addr", "StringIp");
        home_adress = home_adress.trim();
        String remote_adress = (String) prefSaver.read(device_ID + "_remote_addr", "StringIp");
        remote_adress = remote_adress.trim();
        String ssid = (String) prefSaver.read(device_ID + "_ssid", "String");
        ssid = ssid.trim();

        int port = Integer.parseInt((String) prefSaver.read(device_ID + "_port_addr", "StringPort"));
        String ap_wifi_mode = (String) prefSaver.read(device_ID + "_wifi_mode", "StringMode");

        if (ap_wifi_mode.equals("AP")) {
            adress = home_adress;
        } else {
            WifiUtil wifiUtil = new WifiUtil(this);
            if (wifiUtil.isOpenWifi()) {
                int mask = wifiUtil.getMask();
                if (!(home_adress.equals("")) && checkIP(home_adress)) {
                    // Android's getSSID wraps the network name in double quotes, so they are
                    // stripped before comparing with the saved SSID.
                    String wifiid = wifiUtil.getSSID().replace("\"", "");
                    if (isInRange(home_adress, wifiUtil.getIP(), mask) && wifiid.equals(ssid)) {
                        adress = home_adress;
                    } else {
                        adress = remote_adress;
                    }
                } else {
                    adress = remote_adress;
                }
            } else {
                adress = remote_adress;
            }

        }
        Log.e("adress port", adress + " " + port);
        return new SocketClient(adress, port);
    }

    /**
     * Reads the current device, builds the socket client, P2pCom and both queues, picks mode from
     * SetPick_5 and the playback speed from preferences, and takes a screen wake lock. It then
     * either starts thread2 for file playback or connects in the background, posting message 2 on
     * success or 1 on failure. yuntaiWriteThread is assigned after the connect thread starts, but
     * message 2 is handled on the UI thread only after onCreate returns, so the field is set by
     * then.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("Oncreate");
        setContentView(R.layout.h264);

        PrefSaver prefSaver = new PrefSaver(H264AndroidP2p.this);

        deviceName = (TextView)findViewById(R.id.deviceName1);
        String device = (String) prefSaver.read("device_nowaddress", "String");
        device_ID = (String) prefSaver.read("device_nowid", "String");
        // The device name is shown only when landscape has not been requested.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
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
        // initialize output queue that consist data read from server
        queue = new MyQueue(10240 * 2);

        // Raw socket reads land here from receiver before ParseThread splits them into packets.
        dataqueue = new MyQueue(10240 * 2);

        // Chooses the home or remote address; nothing is connected yet.
        socketClient = initSocket(prefSaver);

        // prepare command
        devicecom = new P2pCom(socketClient, device_ID);

        // initialize socket, classify monitor data and command response data
        devicecom.setMonitorCache(queue);
        p2pBuffer = new P2pBuffer();
        vv = new VView();
        threadFlag = 0;

        psb = (ProgressBar) findViewById(R.id.psb);
        psb.setMax(100);

        // Shown only in live mode while connecting; setCancelable(true) lets the user dismiss it
        // with back.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("请耐心等候。。。");
        progressDialog.setTitle("温馨提示，正在加载");
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setCancelable(true);

        // judge the image size
        monitor = 0;
        // An empty SetPick_5 keeps monitor at 0, which means mode H. receiver also sends this
        // value with startMonitor.
        if (!"".equals((String) prefSaver.read("SetPick_5", "String"))) {
            monitor = Integer.parseInt((String) prefSaver.read("SetPick_5", "String"));
        }
        Log.e("SetPick_Activity_arg5", "set " + monitor);
        // Values outside 0..5 leave mode at its default "H".
        switch (monitor) {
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
        // Must run before mPixel is allocated and before either decode loop calls InitDecoder,
        // since both read width and height.
        if ((mode.equals("h")) || (mode.equals("m")) || (mode.equals("l"))) {
            height = 144;
            width = 176;
            flag = 1;
        }
        else {
            height = 240;
            width = 320;
            flag = 0;
        }

        imageview = (ImageView) findViewById(R.id.imageview);
        imageview.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

            }
        });

        speedView.setVisibility(View.GONE);
        speedGroup.setVisibility(View.GONE);

        replay.setVisibility(View.INVISIBLE);

        // No replay until this run has reached the end of the file.
        replayFlag = "0";

        // saveMonitor turns recording on or off; speedFlag restores the last chosen playback
        // speed.
        PrefSaver pSaver = new PrefSaver(this);
        saveMonitor = pSaver.read("isChecked", "String").toString();
        speedFlag = pSaver.read("checkedRadioId", "String").toString();
        speedSting = speedFlag;

        // Example: a saved "fast" gives speedCount 0.5, so a 120 ms gap between frames is slept as
        // 60 ms.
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
        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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

        // Stops everything like the other back paths, but closes the screen through handler
        // message 6, which dismisses the dialog and then finishes.
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                threadFlag = 1;
                threadFlag3 = 1;
                stopMonitor();
                queue.setStop(true);
                dataqueue.setStop(true);
                handler.sendEmptyMessage(6);

            }
        });

        // Allocated only after width and height are final for this mode.
        mPixel = new byte[width * height * 2];

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on while video shows; released in onDestroy.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getCanonicalName());
        mWakeLock.acquire();

        // Playback mode makes no socket connection; thread2 reads the file named by the
        // monitorPlayPath extra.
        if (remoteMonitorActivity.remoteMonitorFlag == 1) // 是历史回放视频
        {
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
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                deviceName.setVisibility(View.INVISIBLE);
            }
            PathFileName = getIntent().getStringExtra("monitorPlayPath");
            // 开启读取文件线程

            thread2.start();
        } else {
            // connect() runs off the UI thread; its result comes back to handler as message 2 or
            // 1.
            progressDialog.show();
            new Thread(new Runnable() {
                public void run() {
                    // connect is later read by stopMonitor, so the stop command is sent only after
                    // a successful connect.
                    connect = socketClient.connect();
                    if (connect) {
                        handler.sendEmptyMessage(2);
                    } else {
                        // On failure the client is closed before the UI is told.
                        socketClient.close();
                        handler.sendEmptyMessage(1);
                    }
                }
            }).start();
        }

        checkbox.setVisibility(View.INVISIBLE);
        up.setVisibility(View.INVISIBLE);
        down.setVisibility(View.INVISIBLE);
        left.setVisibility(View.INVISIBLE);
        right.setVisibility(View.INVISIBLE);
        middle.setVisibility(View.INVISIBLE);

        yuntaiWriteThread = new Thread(new Runnable() {

            public void run() {

                // Only logs; nothing is sent to the device from this Runnable.
                if (threadFlag == 0) {
                    Log.e("yuntaiWriteThread", "写线程运行");
                }
            }

        });

        // Same toggle as the checkbox handlers set in onConfigurationChanged; overspeed's parity
        // decides which state is shown.
        checkbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (flag == 1) {
                    overspeed++;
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
                    yuntaiWriteThread.run();
                } else {
                    checkbox.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * True only after socketClient.connect() has succeeded. It is written by the connect thread
     * and read on the UI thread by stopMonitor.
     */
    private boolean connect = false;

    /**
     * Leaving the screen by any route other than back stops every loop and the device stream. When
     * back has already done this, threadFlag3 is 1 and the stop is skipped.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if ((remoteMonitorActivity.remoteMonitorFlag != 1) && (progressDialog.isShowing() != true)) {
        }

        if (threadFlag3 == 0) {
            threadFlag = 1;
            stopMonitor();
        }

    }

    /**
     * Clears remoteMonitorActivity.remoteMonitorFlag, which onCreate and onConfigurationChanged
     * read to choose playback mode. It is cleared when in playback, while the connect spinner is
     * still showing, or when k is not positive.
     */
    @Override
    protected void onStop() {

        super.onStop();
        Log.i("flag", "OnStop()");

        if ((remoteMonitorActivity.remoteMonitorFlag == 1) || (progressDialog.isShowing() == true) || (k <= 0)) {
            remoteMonitorActivity.remoteMonitorFlag = 0;
        }
    }

    /**
     * Releases what onCreate acquired: dismisses the dialog, stops the file observer, releases the
     * wake lock, recycles the last frame bitmap, shuts the decoder and closes the socket.
     */
    protected void onDestroy() {
        super.onDestroy();
        Log.i("flag", "OnDestroy()");

        if (progressDialog.isShowing() == true) {
            progressDialog.dismiss();
        }

        if (mFileObserver != null)
            mFileObserver.stopWatching();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        if (VideoBit == null) {
            System.gc();
        } else if ((VideoBit != null) || (!VideoBit.isRecycled())) {
            VideoBit.recycle();
            VideoBit = null;
        }
        System.gc();

        vv.UninitDecoder();
        socketClient.close();
    }

    // 返回键点击事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs the same stop sequence as the back button, then still passes the event to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            threadFlag = 1;
            threadFlag3 = 1;
            stopMonitor();

            progressDialog.dismiss();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the stop command only when the socket connected. In playback mode connect stays false,
     * so this does nothing.
     */
    private void stopMonitor() {
        if (connect) {
            devicecom.stopMonitor();
        }
    }

    /**
     * Scales bgimage to exactly newWidth x newHeight with a filtered matrix, so aspect ratio is
     * not kept. Example: 320x240 to 640x360 uses scales 2.0 and 1.5.
     */
    public static Bitmap zoomImage(Bitmap bgimage, int newWidth, int newHeight) {
        // 获取这个图片的宽和高
        int width = bgimage.getWidth();
        int height = bgimage.getHeight();
        System.out.println("afagfasas" + width + "      " + height);
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        System.out.println("afagf" + newWidth + "      " + newHeight);
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, width, height, matrix, true);
        return bitmap;
    }

    /**
     * Copies bytes from SockBuf, starting at SockBufUsed, into NalBuf, starting at NalBufUsed,
     * feeding each byte into mTrans, and stops right after the byte that completes a 00 00 00 01
     * start code. Returns the number of bytes copied, which both callers add to both offsets. It
     * copies at most SockRemain bytes and never more than NalBuf's free room. Example: NalBufUsed
     * 40978 in a 40980-byte buffer allows only 2 bytes, and a full buffer returns 0.
     */
    public static int MergeBuffer(byte[] NalBuf, int NalBufUsed, byte[] SockBuf, int SockBufUsed, int SockRemain) {
        int i = 0;
        byte Temp;

        int room = NalBuf.length - NalBufUsed;
        if (room < 0) {
            room = 0;
        }
        if (SockRemain > room) {
            SockRemain = room;
        }

        for (i = 0; i < SockRemain; i++) {
            Temp = SockBuf[i + SockBufUsed];
            NalBuf[i + NalBufUsed] = Temp;

            // A negative byte's sign extension sets the upper bits, but these are shifted out
            // within four more bytes, so only the last four bytes decide whether mTrans equals 1.
            mTrans <<= 8;
            mTrans |= Temp;
            if (mTrans == 1) {
                // i++ counts the final 01 byte itself, so the start code ends up as the last four
                // bytes of NalBuf.
                i++;
                break;
            }
        }

        return i;
    }

    /*
     * 存list数组到SharedPreferences下
     */
    public boolean saveArray(List<String> list) {
        // Stores the list in the "settings" preferences: the size under
        // device_ID+"historyNumber_", and each entry under that key plus its index
        // (…historyNumber_0, …historyNumber_1 for two items). Entries left from a longer earlier
        // list, with an index at or beyond the new size, stay as they were. Returns commit()'s
        // result.
        SharedPreferences sp = getSharedPreferences("settings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor mEdit1 = sp.edit();
        mEdit1.putInt(device_ID + "historyNumber_", list.size());

        Log.e("historyList", "更新List");
        Log.e("historyList", "更新List大小" + list.size());
        for (int i = 0; i < list.size(); i++) {
            mEdit1.remove(device_ID + "historyNumber_" + i);
            mEdit1.putString(device_ID + "historyNumber_" + i, list.get(i).toString());
        }

        return mEdit1.commit();
    }

    // 读取文件回放线程
    Runnable playback; // kept for the replays, each on a new Thread
    /**
     * thread2 and every replay share this Runnable, because the assignment inside the constructor
     * call also stores it in playback. Playback mode starts thread2 once from onCreate.
     */
    Thread thread2 = new Thread(playback = new Runnable() {

        // Reads the file in 1024-byte chunks and splits it into NAL units with MergeBuffer,
        // skipping units until the first one of type 7. Each complete unit is decoded into mPixel
        // and posted as message 5, with a sleep between units based on their embedded timestamps.
        // After every read it posts 8 with the progress, at end of file it posts 7, and it then
        // closes the file and shuts the decoder.
        public void run() {

            int TIME = 0;
            InputStream fd = null;
            boolean bFirst = true;
            boolean bFindPPS = true;
            int bytesRead = 0;
            int NalBufUsed = 0;
            int SockBufUsed = 0;
            int nalLen;
            int kk = 0;
            int count = 0;

            long iTime;
            long allMinSec;
            int iYear = 0;
            int iMonth = 0;
            int iDay = 0;
            int iHour = 0;
            int iMin = 0;
            int iSec = 0;
            int iMinS = 0;
            long lTime = 0;
            int iFlag = 0;
            long iDelayTime = 0;
            long lMinSec = 0;

            // NalBuf holds one unit plus the start code that ends it. SockBuf is larger than the
            // 1024 bytes read each time.
            byte[] NalBuf = new byte[40980];
            byte[] SockBuf = new byte[0x800];

            FileInputStream fileIS;
            try {
                // If the file is missing, the thread ends before the decoder is initialised and no
                // message is posted.
                fileIS = new FileInputStream(PathFileName);
            } catch (FileNotFoundException e1) {
                return;
            }

            int sum = 0;
            try {
                // available() is used as the file size for the progress percentage.
                sum = fileIS.available();
                Log.i("sum:", sum + "");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // Uses the width and height of the current mode, so mode must already be set.
            vv.InitDecoder(width, height);
            Log.i("flag", "  :" + threadFlag);

            while (!Thread.currentThread().isInterrupted() && threadFlag == 0) {

                try {
                    bytesRead = fileIS.read(SockBuf, 0, 1024);
                    kk += bytesRead;

                    // Example: 51200 of 204800 bytes read gives 25.
                    progress = (kk * 100) / sum;
                    handler.sendEmptyMessage(8);

                } catch (IOException e) {

                }
                System.out.println("byteRead:" + bytesRead);
                Log.i("byteRead:", bytesRead + "");
                // At end of file, message 7 captures the last frame and enables replay; the else
                // below then leaves the loop.
                if (bytesRead == -1) {
                    handler.sendEmptyMessage(7);
                }

                if (bytesRead > 0) {
                    SockBufUsed = 0;
                    // Consumes the chunk one MergeBuffer call at a time. Each call stops at a
                    // start code, so a completed unit is handled before more bytes are copied
                    // behind it.
                    while ((bytesRead - SockBufUsed) > 0 && threadFlag == 0) {
                        nalLen = MergeBuffer(NalBuf, NalBufUsed, SockBuf, SockBufUsed, bytesRead - SockBufUsed);
                        System.out.println("nalLen：" + nalLen);
                        NalBufUsed += nalLen;
                        SockBufUsed += nalLen;

                        // Without this reset, a full NalBuf leaves MergeBuffer no room, it returns
                        // 0, and this loop would never advance.
                        if (NalBufUsed >= NalBuf.length && mTrans != 1) {
                            // NAL unit larger than the buffer: drop it
                            mTrans = 0xFFFFFFFF;
                            NalBuf[0] = 0;
                            NalBuf[1] = 0;
                            NalBuf[2] = 0;
                            NalBuf[3] = 1;
                            NalBufUsed = 4;
                        }

                        // mTrans is 1 right after a start code has been copied; it is reset first
                        // so the same four bytes are not matched again.
                        while (mTrans == 1 && threadFlag == 0) {
                            mTrans = 0xFFFFFFFF;

                            if (bFirst == true) // the first start flag
                            {
                                // Bytes before the first start code are not a unit; the reset at
                                // the end of this loop discards them.
                                bFirst = false;
                            } else // a complete NAL data, include 0x00000001
                                // trail.
                            {

                                // Until a unit of type 7 arrives (low five bits of the header byte
                                // that follows the start code; in H.264 a sequence parameter set),
                                // units are dropped and the decoder receives nothing.
                                if (bFindPPS == true)
                                {
                                    if ((NalBuf[4] & 0x1F) != 7) {
                                        NalBuf[0] = 0;
                                        NalBuf[1] = 0;
                                        NalBuf[2] = 0;
                                        NalBuf[3] = 1;
                                        NalBufUsed = 4;
                                        // break leaves the start-code loop with NalBuf already
                                        // reset to just the start code.
                                        break;
                                    } else {
                                        bFindPPS = false;
                                    }
                                }

                                // frame timestamp is packed into the last bytes before the next start code
                                if (NalBuf[4] != (103) && NalBuf[4] != (104)) {
                                    // Reached only for units whose header byte is neither 103 nor
                                    // 104 (the usual H.264 SPS and PPS header values); units with
                                    // those header bytes keep the previous iDelayTime.
                                    Date date = new Date();
                                    // Year and month are fixed here; only day, hour, minute,
                                    // second and milliseconds come from the unit.
                                    iYear = 2013;
                                    iMonth = 8;
                                    // The four bytes before the trailing start code pack day (5
                                    // bits), hour (5), minute (6), second (6) and milliseconds
                                    // (10). Example: bytes 0x7A 0x9E 0xB5 0x10 give day 15; hour
                                    // is the low three bits of 0x7A (010, shifted to 01000)
                                    // combined with the top two bits of 0x9E (10), which is 10;
                                    // minute 30; second 45; milliseconds 1*256 + 16 = 272.
                                    iDay = (NalBuf[NalBufUsed - 8] >> 3) & 0x1f;

                                    iHour = ((NalBuf[NalBufUsed - 8] << 2) & 0x1f);

                                    iHour = (iHour | (((NalBuf[NalBufUsed - 7] >> 6) & 0x3))) & 0x1f;

                                    iMin = NalBuf[NalBufUsed - 7] & 0x3f;
                                    iSec = (NalBuf[NalBufUsed - 6] >> 2) & 0x3f;
                                    // Ten bits, so iMinS ranges from 0 to 1023.
                                    iMinS = (NalBuf[NalBufUsed - 6] & 0x3) * 256 + (NalBuf[NalBufUsed - 5] & 0xff);

                                    String strTime = iYear + ":" + iMonth + ":" + iDay + " " + iHour + ":" + iMin + ":"
                                            + iSec + " " + iMinS;

                                    // Parsed with the pattern yyyyMMddHHmmss. On ParseException
                                    // the calendar keeps the current time it got from getInstance.
                                    String timesString = iYear + "" + iMonth + "" + iDay + "" + iHour + "" + iMin + ""
                                            + iSec + "";
                                    Calendar calendar = Calendar.getInstance();
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                    try {
                                        calendar.setTime(sdf.parse(timesString));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    } // 设置当前日期
                                    allMinSec = calendar.getTimeInMillis();

                                    Log.e("lh", "当前时间：" + strTime + "毫秒：" + allMinSec);

                                    // The first timed unit plays at once; later ones wait by the
                                    // time elapsed since the previous unit.
                                    if (iFlag == 0) {
                                        iDelayTime = 0;
                                        iFlag = 1;
                                    } else {
                                        // Example: previous 46.900 s, now 47.020 s. lSec is 1 and
                                        // iMinS 20 is less than 900, so the delay is 1000 - 900 +
                                        // 20 = 120 ms. Within one second, .950 after .900 gives 50
                                        // ms. A negative result, possible when lSec is 0, gets
                                        // 1000 added.
                                        if (allMinSec >= lTime) {
                                            long lSec = (allMinSec - lTime) / 1000;
                                            if (iMinS >= lMinSec) {
                                                iDelayTime = lSec * 1000 + iMinS - lMinSec;
                                            } else {
                                                iDelayTime = lSec * 1000 - lMinSec + iMinS;
                                                if (iDelayTime < 0) {
                                                    iDelayTime += 1000;
                                                }
                                            }

                                            Log.e("lh", "lSec:" + iDelayTime + " lMinSec:" + lMinSec + " iMinS:" + iMinS);

                                        } else {
                                            // If the timestamp went backwards, the wait is a fixed
                                            // 50 ms.
                                            iDelayTime = 50;
                                        }
                                    }
                                    lTime = allMinSec;
                                    lMinSec = iMinS;
                                }
                                long currMinS = System.currentTimeMillis();

                                count++;
                                // Decodes the unit without its trailing four-byte start code; a
                                // positive result means a frame is now in mPixel.
                                int iTemp = vv.DecoderNal(NalBuf, NalBufUsed - 4, mPixel);

                                long lDecDelay = System.currentTimeMillis() - currMinS;
                                Log.e("lh", "解码时间：" + lDecDelay);

                                System.out.println("iTemp:" + iTemp);
                                Log.e("lh", "延迟时间：" + iDelayTime);

                                // Clamps the delay to 0..500 ms, then subtracts the decode time so
                                // the total time per unit follows the timestamps. Example: a 120
                                // ms delay with 30 ms of decoding leaves 90 ms, slept as 180 ms at
                                // slow (x2) or 45 ms at fast (x0.5).
                                if (iDelayTime > 500) {
                                    iDelayTime = 500;
                                }
                                if (iDelayTime < 0) {
                                    iDelayTime = 0;
                                }
                                if (iDelayTime > lDecDelay) {
                                    iDelayTime -= lDecDelay;
                                } else {
                                    iDelayTime = 0;
                                }

                                try {
                                    Thread.sleep((long) (iDelayTime * speedCount));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                if (iTemp > 0) {
                                    // Frames are no longer posted once back has set threadFlag3.
                                    if (threadFlag3 == 0) {

                                        handler.sendEmptyMessage(5);

                                    }
                                }
                            }

                            // Starts the next unit with the start code that ended this one, so
                            // every unit is decoded with its leading start code.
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
            try {
                if (fileIS != null) {
                    fileIS.close();
                    if (fd != null) {
                        fd.close();
                    }
                } else if (fd != null) {
                    fd.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The decoder is shut at the end of every run; a replay initialises it again.
            vv.UninitDecoder();
        }
    });

    // 刷新界面消息队列
    public Handler handler = new Handler() {
        // Runs on the UI thread, because the Handler is created with the activity on the main
        // thread, and applies results from the workers: 0 live frame, 1 connect failed, 2
        // connected, 3 and 4 hide or show the direction buttons, 5 playback frame, 6 finish, 7 end
        // of playback, 8 progress, 9 history refresh, 10 network error, 11 streaming server
        // failure.
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    if (threadFlag2 == 0) {
                        threadFlag2 = 1;
                    }

                    // The first live frame closes the connect spinner.
                    progressDialog.cancel();
                    // mPixel is wrapped, so the bitmap receives whatever the decoder wrote last.
                    ByteBuffer buffers = ByteBuffer.wrap(mPixel);

                    if (flag == 0) {
                        Log.i("bitmap", "h bitmap with capacity " + buffers.capacity());
                        try {
                            // The bitmap size is fixed per flag and must match width and height,
                            // since copyPixelsFromBuffer reads two bytes per RGB_565 pixel from
                            // mPixel (320*240*2 = 153600).
                            VideoBit = Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            Log.e("内存溢出错误", "内存溢出拉...1");
                            if ((VideoBit != null) && (!VideoBit.isRecycled())) {
                                VideoBit.recycle();
                                VideoBit = null;
                                Log.e("内存回收", "内存回收啦...1");
                            }
                            System.gc();
                        }
                    } else {
                        Log.i("bitmap", "flag is " + flag);
                        Log.i("bitmap", "l bitmap with capacity " + buffers.capacity());
                        try {
                            VideoBit = Bitmap.createBitmap(176, 144, Bitmap.Config.RGB_565);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            Log.e("内存溢出错误", "内存溢出拉...2");
                            if ((VideoBit != null) && (!VideoBit.isRecycled())) {
                                VideoBit.recycle();
                                VideoBit = null;
                                Log.e("内存回收", "内存回收啦...2");
                                VideoBit = Bitmap.createBitmap(176, 144, Bitmap.Config.RGB_565);
                            }
                            System.gc();
                        }

                    }
                    VideoBit.copyPixelsFromBuffer(buffers);

                    // Looked up again because a rotation may have replaced the view.
                    imageview = (ImageView) findViewById(R.id.imageview);
                    System.out.println(" imageview.getWidth(),imageview.getHeight()" + imageview.getWidth()
                            + imageview.getHeight());

                    imageview.setImageBitmap(VideoBit);
                    imageview.setScaleType(ImageView.ScaleType.FIT_XY);
                    buffers = null;

                    break;
                case 1:
                    progressDialog.dismiss();
                    Toast.makeText(H264AndroidP2p.this, "与设备建立连接失败", Toast.LENGTH_SHORT).show();
                    break;

                case 2:
                    // Starts the live pipeline: receiver fills dataqueue, ParseThread drains it
                    // through devicecom, thread decodes from queue, and yuntaiWriteThread logs
                    // once. Each Thread can be started only once, and this message is posted once
                    // per onCreate.
                    receiver t1 = new receiver();
                    t1.start();

                    ParseThread t2 = new ParseThread();
                    t2.start();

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
                case 5:
                    // Same conversion as message 0 for playback frames, but the dialog is left
                    // alone and the current imageview field is used as it is.
                    ByteBuffer buffer3 = ByteBuffer.wrap(mPixel);

                    if (flag == 0) {
                        Log.i("bitmap", "h bitmap with capacity " + buffer3.capacity());
                        try {
                            VideoBit = Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            Log.e("内存溢出错误", "内存溢出拉...3");
                            if ((VideoBit != null) && (!VideoBit.isRecycled())) {
                                VideoBit.recycle();
                                VideoBit = null;
                                Log.e("内存回收", "内存回收啦...3");
                            }
                            System.gc();
                        }
                        VideoBit = Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565);
                    } else {
                        Log.i("bitmap", "flag is " + flag);
                        Log.i("bitmap", "l bitmap with capacity " + buffer3.capacity());
                        try {
                            VideoBit = Bitmap.createBitmap(176, 144, Bitmap.Config.RGB_565);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            Log.e("内存溢出错误", "内存溢出拉...4");
                            if ((VideoBit != null) && (!VideoBit.isRecycled())) {
                                VideoBit.recycle();
                                VideoBit = null;
                                Log.e("内存回收", "内存回收啦...4");
                                VideoBit = Bitmap.createBitmap(176, 144, Bitmap.Config.RGB_565);
                            }
                            System.gc();
                        }
                    }
                    VideoBit.copyPixelsFromBuffer(buffer3);
                    Log.e("replay", "copyPixelsFromBuffer");
                    imageview.setImageBitmap(VideoBit);


                    Log.e("replay", "setImageBitmap");
                    imageview.setScaleType(ImageView.ScaleType.FIT_XY);
                    break;

                // Posted by the portrait back button after the stop sequence.
                case 6:
                    progressDialog.dismiss();
                    finish();
                    break;
                case 7:
                    // 读到结尾处理

                    imageview.setDrawingCacheEnabled(true);
                    // The drawing-cache snapshot becomes lastBitmap, which a later rotation
                    // restores into the new layout.
                    lastBitmap = Bitmap.createBitmap(imageview.getDrawingCache());
                    imageview.setDrawingCacheEnabled(false);

                    // Forces the bar full even if the last computed percentage fell short.
                    psb.setProgress(100);

                    // Enables the replay button of the current orientation and sets replayFlag, so
                    // a later rotation enables the other layout's button too.
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        replay.setEnabled(true);
                        replayFlag = "1";
                        replay.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                replay.setEnabled(false);
                                replayFlag = "0";
                                // a finished Thread can't be restarted: replay runs its body on a new one
                                new Thread(playback).start();
                            }
                        });
                    } else {
                        landReplay.setEnabled(true);
                        replayFlag = "1";

                        landReplay.setOnClickListener(new View.OnClickListener() {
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
                // Refreshes the history list after the live thread has added a new recording.
                case 9:
                    remoteMonitorActivity.updateFlagString = false;
                    remoteMonitorActivity.upDatList(remoteMonitorActivity.historyPictureItems);
                    break;
                case 10:
                    Toast.makeText(H264AndroidP2p.this, "网络异常中断", Toast.LENGTH_LONG).show();
                    break;
                case 11:
                    Toast.makeText(H264AndroidP2p.this, "与流媒体服务器建立连接失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    // 本地实况视频接收线程
    Thread thread = new Thread(new Runnable() {

        // Live decode and recording loop. Every 5 ms it pulls a 2048-byte block from queue,
        // optionally appends it to a .264 file under external storage, splits the stream into NAL
        // units, decodes each one and posts message 0 per frame. A null or empty block ends the
        // loop normally; an exception posts message 10 and ends it too. Either way the file is
        // closed afterwards and, if it is at least 8 KB, added to the history list.
        public void run() {

            boolean bFirst = true;
            boolean bFindPPS = true;
            int NalBufUsed = 0;
            int SockBufUsed = 0;
            // iSockBufLen is the size of each pulled block, and the code treats every block as
            // exactly that long. iBufSize is the 64 KB recording buffer.
            int nalLen, iSockBufLen = 0x800;
            int iBufSize = 0x10000;
            int iBufferLen = 0;
            int iFrameCnt = 0;
            int iFileLen = 0;
            byte[] szBeginTime = new byte[30];
            byte[] szEndTime = new byte[30];

            // 256*160 = 40960 bytes: one unit plus its trailing start code.
            byte[] NalBuf = new byte[256 * 160];
            byte[] SockBuf;
            byte[] szBuffer = new byte[iBufSize];

            vv.InitDecoder(width, height);// 解码
            SimpleDateFormat df;

            // date names both the folder and the file: <external
            // storage>/dtba/remonitor/<date>/<date>.264.
            df = new SimpleDateFormat("yyyy-MM-ddHH-mm-ss", Locale.CHINA);
            date = df.format(new Date());
            Date ddd = new Date();

            // 设置文件开始时间
            szBeginTime[0] = (byte) (ddd.getYear() - 100);
            szBeginTime[1] = (byte) (ddd.getMonth() + 1);
            szBeginTime[2] = (byte) ddd.getDay();
            szBeginTime[3] = (byte) ddd.getHours();
            szBeginTime[4] = (byte) ddd.getMinutes();
            szBeginTime[5] = (byte) ddd.getSeconds();
            // Bytes 0–5 come from the Date getters, with the year counted from 2000 and the month
            // from 1; bytes 6 and 7 stay 0.
            szBeginTime[6] = (byte) (0);
            szBeginTime[7] = (byte) (0);

            path = Environment.getExternalStorageDirectory().getPath() + "/dtba/remonitor/" + date;

            // Recording only when the saved preference equals "isChecked".
            boolean bVideo = saveMonitor.equals("isChecked");
            OutputStream os = null;

            if (bVideo) {
                File file = new File(path);

                // 创建文件夹
                if (!file.exists()) {

                    file.mkdirs();
                }

                try {
                    // 创建文件
                    os = new FileOutputStream(path + "/" + date + ".264");

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // If the file cannot be opened, the thread returns before decoding anything.
                if (os == null) {
                    return;
                }
                // Created once per activity and stopped in onDestroy.
                if (mFileObserver == null) {
                    mFileObserver = new SDCardFileObserver(path + "/" + date + ".264");
                    mFileObserver.startWatching();
                }
            }

            Log.i("none11", "threadFlag:" + threadFlag + "interrupt:" + !Thread.currentThread().isInterrupted());
            while (!Thread.currentThread().isInterrupted() && threadFlag == 0) {

                try {

                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }

                    SockBuf = queue.pull(iSockBufLen);

                    // An empty pull ends the loop normally; buffered recording data is then
                    // written below.
                    if (SockBuf == null || SockBuf.length == 0) {
                        break;
                    }

                    if (bVideo == true) {
                        // Appended before parsing, so the file holds the raw stream as received.
                        System.arraycopy(SockBuf, 0, szBuffer, iBufferLen, iSockBufLen);

                        // iBufferLen is at most 49152 before each append, so the next 2048 bytes
                        // always fit in 65536. Example: after 25 blocks it reaches 51200, which
                        // exceeds 49152, so 49152 bytes are written and 2048 are moved to the
                        // front.
                        iBufferLen += iSockBufLen;

                        // flush 48K once the buffer holds more than that
                        if (iBufferLen > iBufSize * 3 / 4) {
                            Log.e("File", "写入48K 当前iBufferLen =" + iBufferLen);
                            long allMinSec = System.currentTimeMillis();
                            os.write(szBuffer, 0, iBufSize * 3 / 4);
                            os.flush();
                            long iTime = System.currentTimeMillis() - allMinSec;
                            Log.e("Time", "写48K时间：" + iTime);

                            iFileLen += (iBufSize * 3 / 4);

                            // Moves the unwritten tail to the front; System.arraycopy handles the
                            // overlap within one array.
                            System.arraycopy(szBuffer, iBufSize * 3 / 4, szBuffer, 0, iBufferLen
                                    - (iBufSize * 3 / 4));
                            iBufferLen -= (iBufSize * 3 / 4);
                        }
                    }

                    SockBufUsed = 0;

                    // Same unit splitting as the playback loop.
                    while ((iSockBufLen - SockBufUsed) > 0 && threadFlag == 0) {

                        nalLen = MergeBuffer(NalBuf, NalBufUsed, SockBuf, SockBufUsed, iSockBufLen - SockBufUsed);
                        NalBufUsed += nalLen;
                        SockBufUsed += nalLen;

                        // Same reason as in playback: with no room left, MergeBuffer returns 0 and
                        // the loop would spin.
                        if (NalBufUsed >= NalBuf.length && mTrans != 1) {
                            // NAL unit larger than the buffer: drop it
                            mTrans = 0xFFFFFFFF;
                            NalBuf[0] = 0;
                            NalBuf[1] = 0;
                            NalBuf[2] = 0;
                            NalBuf[3] = 1;
                            NalBufUsed = 4;
                        }

                        Log.i("test", "NalBufUsed=" + NalBufUsed + "--" + "SockBufUsed=" + SockBufUsed);

                        while (mTrans == 1 && threadFlag == 0) {

                            mTrans = 0xFFFFFFFF;
                            if (bFirst == true) // the first start flag
                            {
                                bFirst = false;
                            }

                            else // a complete NAL data, include 0x00000001
                            // trail.
                            {
                                if (bFindPPS == true)
                                {
                                    // Units are dropped until one of type 7 arrives.
                                    if ((NalBuf[4] & 0x1F) != 7) {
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

                                Log.i("NalBufUsed ", "NalBufUsed  " + NalBufUsed);
                                // Decodes without the trailing start code; a positive iTemp means
                                // mPixel holds a new frame.
                                int iTemp = vv.DecoderNal(NalBuf, NalBufUsed - 4, mPixel);
                                Log.e("test", "iTemp=" + iTemp + "---" + "iFrameCnt=" + iFrameCnt);

                                if (iTemp > 0) {
                                    if (bVideo == true) {
                                        iFrameCnt++;

                                        // On every odd-numbered decoded frame, more than 16384
                                        // buffered bytes trigger a 16 KB write, spreading the file
                                        // writes between the larger 48 KB ones.
                                        if (iFrameCnt % 2 == 1 && iBufferLen > iBufSize / 4)
                                        {
                                            Log.e("File", "写入16K 当前iBufferLen =" + iBufferLen);
                                            long allMinSec = System.currentTimeMillis();
                                            os.write(szBuffer, 0, iBufSize / 4);
                                            os.flush();
                                            long iTime = System.currentTimeMillis() - allMinSec;
                                            Log.e("Time", "写16K时间：" + iTime);

                                            iFileLen += (iBufSize / 4);

                                            System.arraycopy(szBuffer, iBufSize / 4, szBuffer, 0, iBufferLen
                                                    - (iBufSize / 4));
                                            iBufferLen -= iBufSize / 4;
                                        }
                                    }

                                    // One message per decoded frame; the UI thread copies mPixel
                                    // into a bitmap.
                                    handler.sendEmptyMessage(0);
                                    Log.i("test", "iTemp:" + iTemp);
                                }
                            }
                            NalBuf[0] = 0;
                            NalBuf[1] = 0;
                            NalBuf[2] = 0;
                            NalBuf[3] = 1;
                            NalBufUsed = 4;
                        }
                    }
                } catch (Exception e) {

                    // Any failure in the block, such as a write error, ends live viewing.
                    Log.e("ex", "连接异常：：" + e.getMessage());

                    Message msg = handler.obtainMessage();
                    msg.what = 10;
                    handler.sendMessage(msg);

                    // Stops this loop and the other worker loops; the continue below re-tests the
                    // loop condition, which now fails.
                    threadFlag = 1;
                    threadFlag3 = 1;

                    Date ddd2 = new Date();

                    // 设置文件结束时间
                    szEndTime[0] = (byte) (ddd2.getYear() - 100);
                    szEndTime[1] = (byte) (ddd2.getMonth() + 1);
                    szEndTime[2] = (byte) ddd2.getDay();
                    szEndTime[3] = (byte) ddd2.getHours();
                    szEndTime[4] = (byte) ddd2.getMinutes();
                    szEndTime[5] = (byte) ddd2.getSeconds();
                    szEndTime[6] = (byte) (0);
                    szEndTime[7] = (byte) (0);

                    try {
                        Log.e("rMonitor", "进入try ");
                        if (os == null) {
                            Log.e("rMonitor", "os为空");
                            Log.e("rMonitor", "此时：" + szBuffer.toString());
                        } else {
                            Log.e("rMonitor", os.toString());
                            Log.e("rMonitor", szBuffer.toString());
                        }
                        if (bVideo == true) {
                            // Writes whatever is still buffered before the record.
                            os.write(szBuffer, 0, iBufferLen);
                            os.flush();
                        }

                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } catch (NullPointerException e2) {
                        e2.printStackTrace();
                    }

                    // 结束之前，写入文件头
                    byte[] szFileHead = new byte[24];

                    // 24-byte record: "ZYT" and a zero byte, then the frame count big-endian in
                    // bytes 4–7 (300 frames give 00 00 01 2C), the begin time in bytes 8–15 and
                    // the end time in bytes 16–23. It is written after the stream data, at the end
                    // of the file.
                    szFileHead[0] = 'Z';
                    szFileHead[1] = 'Y';
                    szFileHead[2] = 'T';
                    szFileHead[3] = 0;
                    szFileHead[4] = (byte) (iFrameCnt >> 24);
                    szFileHead[5] = (byte) (iFrameCnt >> 16);
                    szFileHead[6] = (byte) (iFrameCnt >> 8);
                    szFileHead[7] = (byte) (iFrameCnt);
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

                    if (bVideo == true) {
                        try {
                            os.write(szFileHead, 0, 24);
                            os.flush();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } catch (NullPointerException e1) {
                            e1.printStackTrace();
                        }
                    }
                    continue;
                }
            }

            Log.i("none", "first loop end");
            Log.e("ex", "跳出循环");

            Log.i("none", "third loop end");

            // Also reached after the exception path, since that path leaves the loop too. Here the
            // buffered tail and the record are written only when 0 < iBufferLen < 65536.
            if (bVideo == true) {
                try {

                    Date ddd2 = new Date();
                    // 设置文件结束时间
                    szEndTime[0] = (byte) (ddd2.getYear() - 100);
                    szEndTime[1] = (byte) (ddd2.getMonth() + 1);
                    szEndTime[2] = (byte) ddd2.getDay();
                    szEndTime[3] = (byte) ddd2.getHours();
                    szEndTime[4] = (byte) ddd2.getMinutes();
                    szEndTime[5] = (byte) ddd2.getSeconds();
                    szEndTime[6] = (byte) (0);
                    szEndTime[7] = (byte) (0);
                    // 关闭文件之前，先写入剩下的数据
                    Log.e("iBufferLen", iBufferLen + "");
                    if (iBufferLen > 0 && iBufferLen < iBufSize) {

                        Log.e("File", "结束 当前iBufferLen =" + iBufferLen);
                        os.write(szBuffer, 0, iBufferLen);
                        os.flush();
                        iFileLen += iBufferLen;

                        byte[] szFileHead = new byte[24];

                        szFileHead[0] = 'Z';
                        szFileHead[1] = 'Y';
                        szFileHead[2] = 'T';
                        szFileHead[3] = 0;
                        szFileHead[4] = (byte) (iFrameCnt >> 24);
                        szFileHead[5] = (byte) (iFrameCnt >> 16);
                        szFileHead[6] = (byte) (iFrameCnt >> 8);
                        szFileHead[7] = (byte) (iFrameCnt);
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
                        os.write(szFileHead, 0, 24);
                        os.flush();

                        iFileLen += 24;
                    }
                    // Closed even when nothing remained to write.
                    os.close();

                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                File file = new File(path + "/" + date + ".264"); // 如果文件的大小小于8k，删除该文件
                if (file.exists() && file.length() < 8 * 1024) {
                    Log.e("test", "删除文件");
                    file.delete();
                } else {
                    // Kept files are appended to historyPictureItems, put first in
                    // historyPictureItems2 and saved to preferences; message 9 then refreshes the
                    // list on the UI thread.
                    Log.e("list", "add historyPictureItems before---" + remoteMonitorActivity.historyPictureItems.size());
                    remoteMonitorActivity.historyPictureItems.add(path + "/" + date + ".264");
                    remoteMonitorActivity.historyPictureItems2.add(0, path + "/" + date + ".264");
                    Log.e("list", "add historyPictureItems after---" + remoteMonitorActivity.historyPictureItems.size());

                    saveArray(remoteMonitorActivity.historyPictureItems);

                    handler.sendEmptyMessage(9);
                }
            }

        }
    });

    // 数据读取线程
    private class receiver extends Thread {
        /**
         * Sends the start command with the SetPick_5 value, then pushes every non-null socket read
         * into dataqueue until threadFlag is no longer 0. Read errors are logged and the loop
         * tries again.
         */
        public void run() {

            devicecom.startMonitor(monitor);
            while (threadFlag == 0) {
                try {
                    byte[] buf = socketClient.readBytes();
                    if (buf != null) {
                        dataqueue.push(buf);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 数据头分析线程
    private class ParseThread extends Thread {
        /**
         * Repeatedly lets devicecom decode one packet from dataqueue into p2pBuffer and passes any
         * non-empty result to analyseRecvData. buf_len is zeroed before each call, so a call that
         * produces nothing is ignored.
         */
        public void run() {
            while (threadFlag == 0) {
                try {
                    p2pBuffer.buf_len = 0;
                    devicecom.DecoderP2pBuffer(dataqueue, p2pBuffer);
                    if (p2pBuffer.buf_len > 0) {
                        devicecom.analyseRecvData(p2pBuffer.head, p2pBuffer.buffer, p2pBuffer.buf_len);
                        p2pBuffer.buf_len = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * SetPick_5 value, where 0..5 map to modes H, M, L, h, m and l; receiver sends it to the
     * device with startMonitor.
     */
    private int monitor = 0;

}
