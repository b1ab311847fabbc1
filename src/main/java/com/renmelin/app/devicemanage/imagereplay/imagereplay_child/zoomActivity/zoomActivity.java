/*
 * Shows one image with touch zoom and pan plus zoom buttons. onCreate shows a progress bar and
 * starts a thread that reads the file named by the "path" extra, or if it is absent, the
 * imageReplay_childActivity.imagePaths entry at curposition. The thread overwrites the first two
 * bytes and decodes into mBitmap. The thread always signals the handler, which hides the progress
 * bar and links the bitmap, a new ZoomState and a SimpleZoomListener to the view. onDestroy
 * recycles the bitmap.
 */
package com.renmelin.app.devicemanage.imagereplay.imagereplay_child.zoomActivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ZoomControls;

import com.pelvitra.app.R;
import com.renmelin.app.devicemanage.imagereplay.imageReplay_childActivity;
import com.sybenia.image.ImageZoomView;
import com.sybenia.image.SimpleZoomListener;
import com.sybenia.image.ZoomState;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class zoomActivity extends Activity {

    private ZoomState mZoomState;
    private ImageZoomView mZoomView;
    private SimpleZoomListener mZoomListener;
    private String imagePath;
    /**
     * This holds whatever list the static field references when the activity is constructed.
     */
    private List<String> ImageList = imageReplay_childActivity.imagePaths;
    private ProgressBar progressBar;
    private Bitmap mBitmap;
    /**
     * Created on the main thread during construction, so handleMessage runs on the UI thread; if
     * decoding failed, mBitmap is still null when passed to setImage.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            progressBar.setVisibility(View.GONE);
            mZoomView.setImage(mBitmap);
            mZoomState = new ZoomState();
            mZoomView.setZoomState(mZoomState);
            mZoomListener = new SimpleZoomListener();
            mZoomListener.setZoomState(mZoomState);
            mZoomView.setOnTouchListener(mZoomListener);
            // Starts every image centered at zoom 1.
            resetZoomState();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        mZoomView = (ImageZoomView) findViewById(R.id.zoomView);
        progressBar = (ProgressBar)findViewById(R.id.progress_large);
        progressBar.setVisibility(View.VISIBLE);

        imagePath = getIntent().getStringExtra("path");

        Thread thread = new Thread(new Runnable(){
            // Reads chunks of up to 350000 bytes until end of stream, closes the input and returns
            // all bytes.
            public byte[] readInputStream(InputStream inStream) throws Exception{
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[350*1000];
                int len = 0;
                while((len=inStream.read(buffer)) != -1){
                    outStream.write(buffer, 0, len);
                }
                inStream.close();

                return outStream.toByteArray();
            }

            @Override
            public void run() {
                try {
                    // Null means the intent carried no "path" extra.
                    if(imagePath == null){
                        InputStream is = new FileInputStream(ImageList.get(imageReplay_childActivity.curposition).toString());
                        byte[] data=readInputStream(is);
                        // Restore the JPEG header bytes
                        data[0]=(byte)0xFF;
                        data[1]=(byte)0xD8;
                        mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, null);
                    }else{
                        Log.e("imagePath", "path: "+imagePath);
                        InputStream is = new FileInputStream(imagePath);
                        byte[] data=readInputStream(is);
                        data[0]=(byte)0xFF;
                        data[1]=(byte)0xD8;
                        mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception ec) {
                    ec.printStackTrace();
                }
                // Sent after the try/catch, so the progress bar is hidden even when reading or
                // decoding fails.
                handler.sendEmptyMessage(0);

            }
        });
        thread.start();

        ZoomControls zoomCtrl = (ZoomControls) findViewById(R.id.zoomCtrl);
        zoomCtrl.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mZoomState is null until the handler has run, so pressing zoom before the image
                // loads is ignored.
                if (mZoomState == null) return;
                // Each press adds 0.25, so zoom 1 becomes 1.25; observers are notified so the view
                // redraws.
                float z = mZoomState.getZoom() + 0.25f;
                mZoomState.setZoom(z);
                mZoomState.notifyObservers();
            }
        });
        zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mZoomState == null) return;
                // Each press subtracts 0.25, e.g. 1 becomes 0.75.
                float z = mZoomState.getZoom() - 0.25f;
                mZoomState.setZoom(z);
                mZoomState.notifyObservers();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling releases the pixel memory once the activity goes; the field is then cleared.
        if(mBitmap != null){
            mBitmap.recycle();
        }
        System.gc();
        mBitmap = null;
    }

    private void resetZoomState() {
        // A pan of 0.5 on both axes centers the image.
        mZoomState.setPanX(0.5f);
        mZoomState.setPanY(0.5f);
        mZoomState.setZoom(1f);
        mZoomState.notifyObservers();
    }
}
