/*
 * Shows one history picture with pinch and button zoom. onCreate holds a bright-screen wake lock,
 * then decodes the file at remoteMonitorActivity.curposition on a background thread while a
 * spinner shows. The thread then posts a message to a handler on the UI thread, which installs the
 * bitmap, a fresh ZoomState and a touch listener sharing that state. The zoom buttons do nothing
 * until the handler has created mZoomState.
 */
package com.renmelin.app.devicemanage.remotemonitor.zoom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ZoomControls;

import com.pelvitra.app.R;
import com.renmelin.app.devicemanage.remoteMonitorActivity;
import com.sybenia.image.ImageZoomView;
import com.sybenia.image.SimpleZoomListener;
import com.sybenia.image.ZoomState;

import java.util.List;

/**
 * Shows a monitor picture with zoom controls.
 * @see SimpleZoomListener
 */
public class Monitor_zoomActivity extends Activity
{
	PowerManager.WakeLock mWakeLock;
	private ZoomState mZoomState;
	private ImageZoomView mZoomView;
	private SimpleZoomListener mZoomListener;
	private Bitmap mBitmap;
	/**
	 * Holds the shared list from remoteMonitorActivity, not a copy; entries are file paths.
	 */
	private List<String> ImageList = remoteMonitorActivity.historyPictureItems2;
	private ProgressBar progressBar;
    /**
     * Made while the activity is built on the main thread, so handleMessage runs there and may
     * touch views.
     */
    private Handler handler = new Handler() {
    	@Override  
        public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			mZoomView.setImage(mBitmap);
			// View and touch listener share one ZoomState, so a pinch and a button press change
			// the same zoom.
			mZoomState = new ZoomState();
			mZoomView.setZoomState(mZoomState);
			
			mZoomListener = new SimpleZoomListener();
			mZoomListener.setZoomState(mZoomState);
			mZoomView.setOnTouchListener(mZoomListener);
			resetZoomState();
    	}
    };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_activity_image);
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getCanonicalName());
		mWakeLock.acquire();
		
		mZoomView = (ImageZoomView) findViewById(R.id.zoomView);
		
		progressBar =(ProgressBar) findViewById(R.id.progress_large);
		progressBar.setVisibility(View.VISIBLE);
		Thread thread =new Thread(new Runnable() 
		{
			
			@Override
			public void run() 
			{
				// If the entry is null, nothing is decoded and mBitmap stays null, but the message
				// is still sent so the spinner goes away.
				if (ImageList.get(remoteMonitorActivity.curposition)!=null)
				{
					mBitmap=BitmapFactory.decodeFile(ImageList.get(remoteMonitorActivity.curposition).toString());
				}
				handler.sendEmptyMessage(0);
				
			}
		});
		thread.start();
		
		ZoomControls zoomCtrl = (ZoomControls) findViewById(R.id.zoomCtrl);
		zoomCtrl.setOnZoomInClickListener
		(
			new View.OnClickListener() 
			{
				public void onClick(View v)
				{
					if (mZoomState == null) return;
					float z = mZoomState.getZoom();
					// Each press moves the zoom by a quarter step, e.g. 1.0 becomes 1.25, or 0.75
					// when zooming out.
					z += 0.25f;
					mZoomState.setZoom(z);
					mZoomState.notifyObservers();
				}
			}
		);
		zoomCtrl.setOnZoomOutClickListener
		(
			new View.OnClickListener() 
			{
				public void onClick(View v)
				{
					if (mZoomState == null) return;
					float z = mZoomState.getZoom();
					z -= 0.25f;
					mZoomState.setZoom(z);
					mZoomState.notifyObservers();
				}
			}
		);
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checking isHeld keeps release from being called on a lock that was never acquired or is
        // already released.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        System.gc();
        mBitmap = null;
    }

	/**
	 * Centres the pan at 0.5, 0.5 and sets zoom 1, then notifies observers as the zoom buttons do.
	 */
	private void resetZoomState()
	{
		mZoomState.setPanX(0.5f);
		mZoomState.setPanY(0.5f);
		mZoomState.setZoom(1f);
		mZoomState.notifyObservers();
	}
}
