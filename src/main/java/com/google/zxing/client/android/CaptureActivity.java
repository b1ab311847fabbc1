/*
 * Scans QR codes from the camera preview. The camera opens in `onResume`, and each preview frame
 * is decoded with zxing's `QRCodeReader`. The first successful decode sets `handled` and goes to
 * `handleDecode`, which routes on the "index" extra. Barcode modes hand the raw text back as the
 * activity result. A plain scan saves history and opens a result, CRC or details screen. All other
 * modes first require a label passing both format and CRC checks. The newest NV21 frame is kept so
 * `savePhoto` can write it as a JPEG.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.activity.InputCodeActivity;
import com.sybenia.activity.InstallActivity;
import com.sybenia.activity.InstallCheckActivity;
import com.sybenia.activity.OperationActivity;
import com.sybenia.activity.OperationCaptureActivity;
import com.sybenia.activity.ScanCrcActivity;
import com.sybenia.activity.ScanDetailsActivity;
import com.sybenia.activity.ScanResultActivity;
import com.sybenia.activity.VerificationRecordNewActivity;
import com.sybenia.appliction.AppContext;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.OperaRecord;
import com.sybenia.entity.ScanRecord;
import com.sybenia.util.CheckFormat;
import com.sybenia.util.PicHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import ZennoRen.SWImageProcess;

/**
 * 二维码扫描：相机预览的每一帧用zxing解码，按index把结果交给下一个界面
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	private TextView statusView;
	private String index;
	private String needNotify;
	private String version;
	/**
	 * Blocks decoding while a result is being routed; preview callbacks keep arriving until
	 * `onPause`.
	 */
	private boolean handled = false;
	/**
	 * Newest preview frame in NV21, shared by `savePhoto` and `process3d`; while it is null,
	 * `savePhoto` returns null.
	 */
	private byte[] lastFrame;
	private int frameWidth;
	private int frameHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		// Without an "index" extra the screen behaves as a plain scan.
		index = getIntent().getStringExtra("index");
		if (index == null) {
			index = "scan";
		}
		// Null for a plain scan; when set, scan mode follows the operation path instead.
		needNotify = getIntent().getStringExtra("needNotify");
		SharedPreferences sp = getSharedPreferences("androidpn_client", MODE_PRIVATE);
		// Passed to `CheckTask`; "main" when nothing is stored.
		version = sp.getString("version", "main");
		statusView = (TextView) findViewById(R.id.status_view);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);

		findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button input = (Button) findViewById(R.id.capture_input);
		// 扫不出的标签：查询手动输入编号，运维和巡检手动采集
		if ("scan".equals(index) || "check".equals(index) || "opera".equals(index)) {
			// The fallback follows the mode: a plain scan opens manual code entry, and the other
			// modes open manual capture with the current frame as photo. Check mode sends
			// needNotify "checked" instead of the incoming value.
			input.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					if ("scan".equals(index) && needNotify == null) {
						intent.setClass(CaptureActivity.this, InputCodeActivity.class);
					} else {
						intent.setClass(CaptureActivity.this, OperationCaptureActivity.class);
						intent.putExtra("flag", "check".equals(index) ? "check" : "scan");
						intent.putExtra("needNotify", "check".equals(index) ? "checked" : needNotify);
						// May be null when no frame has arrived yet.
						intent.putExtra("imgPath", savePhoto());
					}
					startActivity(intent);
					finish();
				}
			});
		} else {
			input.setVisibility(View.GONE);
		}
		// 确认标签时，码无法识别就拍一张标签近景
		if ("barcode_confirm".equals(index)) {
			Button photo = (Button) findViewById(R.id.capture_photo);
			photo.setVisibility(View.VISIBLE);
			photo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String path = savePhoto();
					if (path == null) {
						Toast.makeText(CaptureActivity.this, "拍照失败", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent data = new Intent();
					data.putExtra("imgPath", path);
					// The caller receives a photo path instead of a decoded code, under the same
					// `RESULT_OK`.
					setResult(RESULT_OK, data);
					finish();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset so decoding resumes when this screen is shown again, including after the CRC
		// screen closes.
		handled = false;
		try {
			// Any failure only shows a toast. `onPause` still releases the camera if `Camera.open`
			// succeeded.
			camera = Camera.open();
			// The surface may not exist yet here; `surfaceCreated` binds the display again once it
			// does.
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before stopping so no frame arrives after release. Releasing
			// frees the camera for other apps.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	public void surfaceCreated(SurfaceHolder h) {
		try {
			if (camera != null) {
				camera.setPreviewDisplay(h);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder h) {
	}

	/**
	 * 每一帧（NV21）解码二维码
	 */
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (handled || data == null) {
			return;
		}
		// The preview size is read on every frame, and the frame is assumed to match it.
		Camera.Size size = cam.getParameters().getPreviewSize();
		lastFrame = data;
		frameWidth = size.width;
		frameHeight = size.height;
		Result result;
		try {
			// The full frame is used; the first width×height bytes of NV21 are the luminance
			// plane.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, frameWidth, frameHeight, 0, 0,
					frameWidth, frameHeight, false);
			result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (Exception e) {
			return;// 本帧没有二维码
		}
		// Set before routing so frames arriving during the hand-off are ignored.
		handled = true;
		handleDecode(result);
	}

	private void handleDecode(Result result) {
		String text = result.getText().trim();
		// Barcode modes accept any text and return it under an extra whose key equals the index.
		if ("barcode".equals(index) || "barcode_confirm".equals(index)) {
			Intent data = new Intent();
			data.putExtra(index, text);
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		// A label must pass both the format check and the CRC check.
		boolean label = CheckFormat.isFormat(text) && CheckFormat.crcSuccess(text);
		// A plain scan records every decode in history before routing.
		if ("scan".equals(index) && needNotify == null) {
			saveScan(text);
			Intent intent = new Intent();
			if (!CheckFormat.isFormat(text)) {
				intent.setClass(this, ScanResultActivity.class);
				intent.putExtra("result", text);
			} else if (!label) {
				// 重新扫描只关闭该界面，扫描界面留在栈中
				intent.setClass(this, ScanCrcActivity.class);
				intent.putExtra("result", text);
				intent.putExtra("scanResultEnable", true);
				startActivity(intent);
				// No `finish()` here: closing the CRC screen returns to this one, and `onResume`
				// clears `handled` so scanning continues.
				return;
			} else {
				intent.setClass(this, ScanDetailsActivity.class);
				intent.putExtra("urlString", text);
				intent.putExtra("title", CheckFormat.getCode(text));
				intent.putExtra("containsAlarm", AppLocalData.getLocalCheck(this).isAlarm());
			}
			startActivity(intent);
			finish();
			return;
		}
		// In the remaining modes a non-label code is rejected. `handled` is cleared so the next
		// frame is tried.
		if (!label) {
			Toast.makeText(this, "该二维码不属于电梯编号！", Toast.LENGTH_SHORT).show();
			handled = false;
			return;
		}
		statusView.setText(text);
		if ("check".equals(index)) {
			saveCheck(text);
			Toast.makeText(this, "巡检成功", Toast.LENGTH_SHORT).show();
			// `CheckTask` runs 500 ms later on a Timer thread; this activity is not finished here.
			new Timer().schedule(new CheckTask(this, this, version), 500);
		} else if ("opera".equals(index)) {
			// Runs on `lastFrame`, the frame that has just been decoded.
			process3d(result);
			Intent intent = new Intent(this, OperationActivity.class);
			intent.putExtra("urlString", text);
			intent.putExtra("endUrlString", text);
			intent.putExtra("imgPath", savePhoto());
			intent.putExtra("threedscanning", "1");
			startActivity(intent);
			finish();
		} else if ("scan".equals(index)) {// needNotify "operation"
			// Scan mode with needNotify set: `MyTask` runs 500 ms later with the decoded text and
			// a photo of this frame.
			new Timer().schedule(new MyTask(this, OperationActivity.class, text, savePhoto(), this), 500);
		} else {
			Intent intent = new Intent();
			intent.putExtra("urlString", text);
			if ("install".equals(index)) {
				intent.setClass(this, InstallActivity.class);
				// Forwards install_id, which is 0 when the caller sent none.
				intent.putExtra("install_id", getIntent().getIntExtra("install_id", 0));
			} else if ("installcheck".equals(index)) {
				intent.setClass(this, InstallCheckActivity.class);
			} else {// "verifi"
				intent.setClass(this, VerificationRecordNewActivity.class);
				intent.putExtra("imgPath", savePhoto());
			}
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 扫描记录存入历史，同一编号只更新时间
	 */
	private void saveScan(String text) {
		DBManager dbManager = new DBManager(this);
		ScanRecord scanRecord = new ScanRecord();
		scanRecord.time = getTime();
		scanRecord.urlString = text;
		scanRecord.title = CheckFormat.isFormat(text) ? CheckFormat.getCode(text) : text;
		// A result of -1 means no stored record, so a new one is inserted; otherwise only the
		// existing record's time is updated.
		int id = dbManager.queryScanRecordsByUrl(CheckFormat.getCode(text));
		if (id != -1) {
			scanRecord.id = id;
			dbManager.modifyScanRecordTime(scanRecord);
		} else {
			dbManager.insertScanRecord(scanRecord);
		}
	}

	/**
	 * 巡检记录（kind 1）存入本地
	 */
	private void saveCheck(String text) {
		int i = text.indexOf("ZYT");
		OperaRecord record = new OperaRecord();
		// Takes the 24 characters that start 7 past "ZYT"; for "ZYT" at index 10 that is text[17,
		// 41). Callers only reach this after the label format check.
		record.codeID = text.substring(i + 7, i + 31);
		// Kind "1" marks a check record; start and end share one timestamp because the check is
		// instantaneous.
		record.kind = "1";
		record.startTime = getTime();
		record.endTime = record.startTime;
		record.isFinished = "已完成";
		record.statu = "未上传";
		record.imgPath = savePhoto();
		new DBManager(this).insertOperaRecord(record);
	}

	/**
	 * 三维扫描：在标签图像上检测直线，结果记在AppContext
	 */
	private void process3d(Result result) {
		AppContext app = (AppContext) getApplication();
		int[] pix = new int[frameWidth * frameHeight];
		for (int i = 0; i < pix.length; i++) {
			int y = lastFrame[i] & 0xff;
			// Each luminance byte becomes an opaque grey ARGB pixel; for example y=0x80 gives
			// 0xff808080.
			pix[i] = 0xff000000 | (y << 16) | (y << 8) | y;
		}
		ArrayList<Point> points = new ArrayList<Point>();
		for (ResultPoint p : result.getResultPoints()) {
			// Result points are truncated to integer pixel positions.
			points.add(new Point((int) p.getX(), (int) p.getY()));
		}
		try {
			SWImageProcess process = new SWImageProcess(pix, frameWidth, frameHeight, points);
			// `firstSuccess` counts only runs where `wholeProcess(0)` is positive. `initCount`
			// below counts every run, including ones that threw.
			if (process.wholeProcess(0) > 0) {
				app.setFirstSuccess(app.getFirstSuccess() + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		app.initCount++;
	}

	/**
	 * 当前帧存为标签近景照片，返回路径
	 */
	private String savePhoto() {
		File dir = PicHelper.getPicBaseFile();
		// Returns null when there is no picture directory or no frame yet; callers pass that null
		// on.
		if (lastFrame == null || dir == null) {
			return null;
		}
		try {
			File file = new File(dir, PicHelper.gePicName() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			// Compresses the whole frame at JPEG quality 80.
			new YuvImage(lastFrame, ImageFormat.NV21, frameWidth, frameHeight, null).compressToJpeg(
					new Rect(0, 0, frameWidth, frameHeight), 80, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String getTime() {
		// Minute precision, so records saved within the same minute share a time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		return formatter.format(new Date());
	}
}
