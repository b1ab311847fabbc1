/*
 * Downloads an update APK from a given URL into a folder on external storage while a dialog shows
 * percent progress, then records the download date and opens the package installer. The
 * constructor picks the target folder and file name from a package name and version pair.
 * onPreExecute shows the dialog, doInBackground streams the file and returns a status string, and
 * onProgressUpdate feeds the dialog. onPostExecute turns the status into an install or a toast.
 * The dialog's cancel button sets interceptFlag, which both the download loop and onPostExecute
 * read.
 */
package com.renmelin.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateAsyncTask extends AsyncTask<Void, Integer, String> {
	private ProgressBar progressView;// 进度条
	private TextView textView; // 显示文字
	/**
	 * Static, so the subdirectory the constructor appends stays in it for every later instance in
	 * the same process.
	 */
	private static String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	private static final String DtbaSaveDir = "Dtba/download/";// 定保下载路径
	private static final String qrccodeSaveDir = "qrccode/download/";
	private Context mContext;
	private String apkDownloadUrl;
	private String fileName;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private static final String SETTING_UPDATE_APK_INFO = "setting_updateapkinfo";
	private static final String UPDATE_DATE = "updatedate";
	private AlertDialog downloadDialog;
	private boolean interceptFlag = false;

	/**
	 * Only six package and version pairs set a target; for any other pair, or a null apkName,
	 * fileName stays null, and with storage mounted doInBackground ends with "netfail" because
	 * creating the File throws inside its try.
	 */
	public UpdateAsyncTask(Context context, String apkName, String version, String downloadUrl) {
		this.mContext = context;
		this.apkDownloadUrl = downloadUrl;
		if (apkName != null) {
			if (("com.pelvitra.app".equals(apkName)) && ("main3".equals(version))) {
				savePath += DtbaSaveDir;
				fileName = savePath + "Dtbayw.apk";
			} else if ("com.pelvitra.app".equals(apkName) && "main5".equals(version)) {
				savePath += DtbaSaveDir;
				fileName = savePath + "Dtbabq.apk";
			} else if ("com.pelvitra.app".equals(apkName) && "main6".equals(version)) {
				savePath += DtbaSaveDir;
				fileName = savePath + "Dtbajy.apk";
			} else if ("com.pelvitra.app".equals(apkName) && "main2".equals(version)) {
				savePath += DtbaSaveDir;
				fileName = savePath + "DtbaProperty.apk";
			}else if ("com.pelvitra.app".equals(apkName) && "main1".equals(version)) {
				savePath += DtbaSaveDir;
				fileName = savePath + "DtbaQuality.apk";
			} else if ("com.sybenia".equals(apkName) && "main0".equals(version)) {
				savePath += qrccodeSaveDir;
				fileName = savePath + "DtbaUser.apk";
			}
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		// Ends as one of "no_sdcard", "success", "netfail" or "fail"; onPostExecute has no branch
		// for "fail", so that case shows nothing.
		String result = null;
		if (!checkSoftInstall()) {
			result = "no_sdcard";
		} else {
			InputStream is = null;
			FileOutputStream os = null;
			File fileFolder = new File(savePath);
			if (!fileFolder.exists()) { // 判断文件夹是否存在，不存在则创建文件夹
				fileFolder.mkdirs();
			}
			try {
				URL url = new URL(apkDownloadUrl);
				URLConnection connection = url.openConnection();
				is = connection.getInputStream();
				int length = connection.getContentLength();
				File file = new File(fileName); // 创建文件
				os = new FileOutputStream(file);
				int count = 0;// 累计下载量
				byte[] buffer = new byte[1024];// 每次存放的数据内容
				// The loop also stops when the dialog's cancel button sets interceptFlag, and
				// result still becomes "success" after that.
				while (!interceptFlag) {
					int reader = is.read(buffer);// 分次将数据读到byte[]内，reader为读到的数据实际长度
					if (reader == -1) {// 判断是否已全部读完
						break;// 读完跳出循环
					}
					count += reader;
					// Percent of the reported content length received so far, e.g. 256000 of
					// 1024000 bytes gives 25.
					int progressCount = (int) (((float) count / length) * 100);
					// 在进度条中显示百分比
					publishProgress(progressCount);
					os.write(buffer, 0, reader);// 将读到的数据写进硬盘
				}
				os.flush();// 关闭流前，先缓冲
				result = "success";
			} catch (Exception e) {
				e.printStackTrace();
				// 连接服务器异常
				result = "netfail";
			} finally {
				// A failure while closing either stream replaces any earlier status with "fail".
				try {
					if (os != null) {
						os.close();// 关闭输出流
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					result = "fail";
				}
			}
		}
		return result;
	}

	@Override
	protected void onPreExecute() {
		if (apkDownloadUrl != null && checkSoftInstall()) {
			// 显示下载进度提示框
			showDownloadDialog();
		}
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// progressView and textView are set only in showDownloadDialog, so progress updates need
		// the dialog to have been built.
		int count = values[0];
		progressView.setProgress(count);
		textView.setText("进度：" + count + "%");
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		if (downloadDialog != null) {
			downloadDialog.dismiss();
		}
		// Checking interceptFlag here keeps a cancelled download, which still reports "success",
		// from being recorded and installed.
		if (!interceptFlag && "success".equals(result)) {
			// 记录安装文件的下载时间
			alearyUpdateSuccess();
			installApk();
		} else if ("netfail".equals(result)) {
			Toast.makeText(mContext, "连接服务器失败，请稍后重试。", Toast.LENGTH_LONG).show();
		} else if ("no_sdcard".equals(result)) {
			Toast.makeText(mContext, "检测到手机没有存储卡,请安装了内存卡后再升级。", Toast.LENGTH_LONG).show();
		}
		super.onPostExecute(result);
	}

	/** 安装应用 */
	private void installApk() {
		File file = new File(fileName);
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(file);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			mContext.startActivity(intent);
		}
	}

	/**
	 * True only when external storage is mounted; as a side effect it creates the savePath
	 * folders, and the mkdirs result is not checked.
	 */
	private boolean checkSoftInstall() {
		boolean canDownLoad = true;
		// 判断SDcard是否存在并且拥有读写权限
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 创建文件夹，判断是否存放路径存在
			File file = new File(savePath);
			if (!file.exists()) {
				file.mkdirs(); // 文件夹不存在，创建文件夹
			}
			canDownLoad = true;
		} else {
			// 无SDCard或没有读写权限
			canDownLoad = false;
		}
		return canDownLoad;
	}

	private void showDownloadDialog() {
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新版本");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.updateprogressbar, null);
		textView = (TextView) v.findViewById(R.id.progressCount_text);
		textView.setText("进度：0");
		progressView = (ProgressBar) v.findViewById(R.id.progressbar);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 设置取消状态
				interceptFlag = true;
			}
		});
		downloadDialog = builder.create();
		// Touches outside the dialog do not close it, so the download keeps running unless cancel
		// is pressed.
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.show();
	}

	/**
	 * 记录更新文件下载时间
	 */
	private void alearyUpdateSuccess() {
		SharedPreferences sharedPreference = mContext.getSharedPreferences(SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
		// Stores today's date in yyyy-MM-dd form under updatedate in the private
		// setting_updateapkinfo preferences; apply writes to disk asynchronously.
		sharedPreference.edit().putString(UPDATE_DATE, sdf.format(new Date())).apply();
	}
}
