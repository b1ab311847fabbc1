/*
 * Plays the path given in the launching intent's "playPath" extra in a Vitamio VideoView with a
 * media controller. A screen-bright wake lock is held from creation until onDestroy, so the
 * display stays on during playback.
 */
package com.renmelin.app.devicemanage.remotemonitor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.pelvitra.app.R;
import com.renmelin.app.utility.SysApplication;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class videoPlayActivity extends Activity{
	public static VideoView mVideoView;
	public MediaController mc;
	PowerManager.WakeLock mWakeLock;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the Vitamio libraries are not ready, onCreate returns before the wake lock is
		// taken; the null check in onDestroy covers that path.
		if (!LibsChecker.checkVitamioLibs(this))
			return ;
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.videoplay);
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getCanonicalName());
		mWakeLock.acquire();
		Log.e("图片监控界面运行","*********************************************");
		// 获取VideoView
		mVideoView = (VideoView) findViewById(R.id.surface_view);

		mc = new MediaController(this);
		mc.show();
		mc.setEnabled(true);

			Bundle mediaPlayBackPlayParams = this.getIntent().getExtras();
			// The extras bundle is used without a check, so the starting intent must carry one.
			String play_path = mediaPlayBackPlayParams.getString("playPath");
			mVideoView.setVideoPath(play_path);//设置播放路径
			
		mVideoView.setVideoQuality(16);
		mc.setAnchorView(mVideoView);				
		mVideoView.setMediaController(mc);
		mVideoView.requestFocus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时释放屏幕常亮锁
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
}
