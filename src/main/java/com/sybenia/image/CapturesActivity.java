/*
 * Displays one image in a zoomable view. onCreate shows a spinner and decodes the image on a
 * worker thread, then messages the handler. The handler runs on the main thread: it hides the
 * spinner, gives the bitmap to the view and creates the one ZoomState that the view, the touch
 * listener and both zoom buttons share. onDestroy recycles the bitmap.
 */
package com.sybenia.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ZoomControls;

import com.pelvitra.app.R;

import java.io.File;

public class CapturesActivity extends Activity {
	private String picPath = "";
	private ImageZoomView mZoomView;
	private SimpleZoomListener mZoomListener;
	private ZoomState mZoomState;
	/**
	 * Written by the loader thread and read by the handler only after its message arrives; stays
	 * null when decoding fails or runs out of memory.
	 */
	private Bitmap mBitmap;
	private String imagePath;
	private Button back_bt;
	private ProgressBar progressBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.install_image);
        mZoomView = (ImageZoomView) findViewById(R.id.zoomView);
        progressBar = (ProgressBar)findViewById(R.id.progress_large);
        back_bt = (Button)findViewById(R.id.back_bt);
        progressBar.setVisibility(View.VISIBLE);
        imagePath = getIntent().getStringExtra("path");
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm =(WindowManager) getWindowManager();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		// Decoding off the main thread keeps a large file from stalling the UI; the result comes
		// back through mBitmap and the message below.
		Thread th = new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					// A null or empty path falls back to the bundled R.drawable.picture resource.
					if(null == imagePath || "".equals(imagePath)){
						 mBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.picture);
					}else{
						  mBitmap=BitmapFactory.decodeFile(imagePath, null);
					}
				}catch(Exception ec){
					ec.printStackTrace();
				}catch(OutOfMemoryError oom){
					oom.printStackTrace();
				}
				// Sent on success and on failure; the handler never reads the message code.
				handler.sendEmptyMessage(0);
			}
        });
        th.start();
        ZoomControls zoomCtrl = (ZoomControls) findViewById(R.id.zoomCtrl);
        zoomCtrl.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mZoomState is only assigned in the handler, so a tap before loading finishes
                // is ignored.
                if (mZoomState == null) return;
                // Each tap moves the zoom by 0.25: 1.0 becomes 1.25, and two zoom-out taps from
                // there give 0.75.
                mZoomState.setZoom(mZoomState.getZoom() + 0.25f);
                mZoomState.notifyObservers();
            }
        });
        zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mZoomState == null) return;
                mZoomState.setZoom(mZoomState.getZoom() - 0.25f);
                mZoomState.notifyObservers();
            }
        });
        back_bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 if(picPath != null){
						try{
							File pic = new File(picPath);
							pic.delete();
						}catch(Exception e){
							e.printStackTrace();
						}
				 }
				finish();
			}
        });
    }
    
    /**
     * The null check covers a failed decode; once recycled, the bitmap's pixels are released and
     * it must not be drawn again.
     */
    protected void onDestroy()
    {
    	super.onDestroy();
    	
    	if(mBitmap != null)
    		mBitmap.recycle();
    	System.gc();
    	mBitmap = null;
    }
    
    // Shows the decoded bitmap once the loader thread is done
    private Handler handler = new Handler()
    {
    	// The handler is built on the main thread along with the activity, so this runs there and
    	// may touch views; any message starts the full setup.
    	public void handleMessage(Message msg)
		{
    		progressBar.setVisibility(View.GONE);
    		mZoomView.setImage(mBitmap);
        	mZoomState = new ZoomState();
        	mZoomView.setZoomState(mZoomState);
        	mZoomListener = new SimpleZoomListener();
        	mZoomListener.setZoomState(mZoomState);
        	mZoomView.setOnTouchListener(mZoomListener);
        	resetZoomState();
		}
    };
	    
    /**
     * Needs mZoomState to be set, which the handler does just before calling this; sets pan to 0.5
     * on both axes and zoom to 1, then notifies observers once for all three changes.
     */
    private void resetZoomState() {
        mZoomState.setPanX(0.5f);
        mZoomState.setPanY(0.5f);
        mZoomState.setZoom(1f);
        mZoomState.notifyObservers();
    }
}
