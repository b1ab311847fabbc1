/*
 * Turns an image reference into a Drawable, either by fetching it over HTTP with a copy kept under
 * a cache folder on the sdcard, or by reading a local file and overwriting its first two bytes
 * before decoding. Instances add an in-memory map of soft references keyed by the reference
 * string. loadDrawable returns a live map entry at once; otherwise it starts a worker thread that
 * runs the static loader, stores the result in the map, and posts it through a Handler to the
 * ImageCallback. Each HTTP load also sets the static cache_folder.
 */
package com.renmelin.app.devicemanage.imagereplay.imagereplay_child;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class AsyncImageLoader{
	/**
	 * Soft references let the garbage collector drop drawables under memory pressure, after which
	 * get() returns null and the image is loaded again; reads and writes lock the map itself
	 * because worker threads write it.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	public static String cache_folder;
	
	public static Drawable loadImageFromUrl(String url){
		InputStream myIn = null;
		Drawable d = null;
		if(url.startsWith("http://")){
			cache_folder = "/sdcard/dtba/receive/cache";
			File cache = new File(cache_folder);
			if(!cache.exists())
				cache.mkdirs();
			String did, time;
			String baseUrl;
			String path;
			String filename;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if(url.indexOf("?did") > 0){
				baseUrl = url.substring(0, url.indexOf("?did"));
				did = url.substring(url.indexOf("did=")+4, url.indexOf("&time"));
				time = url.substring(url.indexOf("time=")+5, url.indexOf("&seq"));
				String seqStr = url.substring(url.indexOf("seq=")+4);
				Log.i("TAG", "baseUrl: "+baseUrl+", did: "+did+", time: "+time+", seq: "+seqStr);
				// Spaces and colons become dashes and "-seq" is appended, so the example above
				// maps to file "a-b-c-3" and a repeated request finds the same cache file.
				filename = time.replace(' ', '-');
				filename = filename.replace(':', '-');
				filename = filename.concat("-" + seqStr);
				Log.d("TAG", "saved filename: "+filename);
				path = cache_folder+"/"+filename;
				System.out.println("path: "+ path);
				// Use the cached copy on the sdcard when there is one
				File cached = cacheFile(cache, filename);
				// An unreadable or undecodable cached file leaves d null and falls through to the
				// network fetch.
				try {
					if(cached != null){
						d = Drawable.createFromStream(new FileInputStream(cached), "src");
						if(d != null){
							System.out.println("read from sdcard: "+path);
							return d;
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				params.add(new BasicNameValuePair("did", did));
				params.add(new BasicNameValuePair("time", time));
				params.add(new BasicNameValuePair("seq", seqStr));
			}else{
				// Any reference without "?did" is parsed as registNumber/startTime, with the
				// filename suffix fixed at "-1"; if "?registNumber" is also absent, indexOf
				// returns -1 and substring throws.
				baseUrl = url.substring(0, url.indexOf("?registNumber"));
				did = url.substring(url.indexOf("registNumber=") + 13, url.indexOf("&startTime"));
				time = url.substring(url.indexOf("startTime=")+10);
				Log.i("TAG", "baseUrl: "+baseUrl+", did: "+did+", time: "+time+", seq: "+1);
				filename = time.replace(' ', '-');
				filename = filename.replace(':', '-');
				filename = filename.concat("-" + "1");
				Log.d("TAG", "saved filename: "+filename);
				path = cache_folder+"/"+filename;
				System.out.println("path: "+ path);
				File cached = cacheFile(cache, filename);
				try {
					if(cached != null){
						d = Drawable.createFromStream(new FileInputStream(cached), "src");
						if(d != null){
							System.out.println("read from sdcard: "+path);
							return d;
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
				Log.e("baseUrl", baseUrl);
				Log.e("registNumber", did);
				Log.e("startTime", time);
				
				params.add(new BasicNameValuePair("registNumber", did));
				params.add(new BasicNameValuePair("startTime", time));
			}
			UrlEncodedFormEntity entity;
			// The values go to baseUrl as a UTF-8 form body, not as a query string, and the
			// connection timeout is 10000 ms.
			HttpPost httpRequest = new HttpPost(baseUrl);
			DefaultHttpClient client = new DefaultHttpClient(); 
			try {
				entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				httpRequest.setEntity(entity);
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse httpResponse = client.execute(httpRequest);
				HttpEntity resEntity = httpResponse.getEntity(); 
					
		            if (resEntity != null) { 
		            	InputStream stream = resEntity.getContent();
		            	Log.e("length", String.valueOf(resEntity.getContentLength()));
		            	Log.e("contentType", resEntity.getContentType().getValue());
		            	Log.e("stream", String.valueOf(resEntity.isStreaming()));
		            	
		            	// The bitmap is decoded straight from the response stream; null means the
		            	// body was not a decodable image.
		            	Bitmap bitmap = BitmapFactory.decodeStream(stream);
		            	if(bitmap != null){
		            		Log.e("OK", "bitmap is ready");
		            		// Save the downloaded image to the sdcard cache
		            		File savedfile = cacheFile(cache, filename);
							if(savedfile != null){
								savedfile.createNewFile();
								FileOutputStream fOut2 = new FileOutputStream(savedfile);
								bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut2);
							}
							d = new BitmapDrawable(bitmap);
							return d;
		            	} else {
							Log.e("Error", "bitmap is null!");
						}
		            } else {
		                Log.d("debug", "result2: " + httpResponse.getStatusLine().toString());
		            }
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("return", "will return null");
		}
		else{
			 // The whole file is read into memory; a file shorter than two bytes throws on the
			 // header write, leaving myIn null.
			 try {
				 InputStream is = new FileInputStream(url);
				 Log.i("图片解析url", url);
				 byte[] data=readInputStream(is);
				 // Restore the JPEG header bytes
				 data[0]=(byte)0xFF;
				 data[1]=(byte)0xD8;
			     
				 myIn = new ByteArrayInputStream(data);
				 Log.i("图片第解密", "解密过程");
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			d = Drawable.createFromStream(myIn, "src");
		}
		return d;
	}
	
    /* 
     * 从流中读取数据 
     * */  
    public static byte[] readInputStream(InputStream inStream) throws Exception{      
        // Reads chunks of up to 350000 bytes until read returns -1, then closes the input and
        // returns every byte read.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();      
        byte[] buffer = new byte[350*1000];      
        int len = 0;      
        while((len=inStream.read(buffer)) != -1){      
            outStream.write(buffer, 0, len);      
        }      
        inStream.close();  
        
        return outStream.toByteArray();      
    }  
	
	
	/**
	 * Returns the file only when its canonical path lies under dir, so a name resolving outside
	 * it, such as one with "..", gives null and the cache is skipped.
	 */
	private static File cacheFile(File dir, String name){
		try {
			File f = new File(dir, name);
			String base = dir.getCanonicalPath() + File.separator;
			if(f.getCanonicalPath().startsWith(base)){
				return f;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback){
		SoftReference<Drawable> softReference;
		synchronized(imageCache){
			softReference = imageCache.get(imageUrl);
		}
		// On a hit, the drawable is returned and the callback is never called.
		if(softReference != null){
			Drawable d = softReference.get();
			if(d != null){
				return d;
			}
		}
		// The Handler binds to the calling thread's Looper, so the callback runs on that thread; a
		// no-argument Handler throws if that thread has no Looper.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message message){
				imageCallback.imageLoaded((Drawable)message.obj, imageUrl);
			}
		};
		new Thread(){
			@Override
			public void run(){
				Drawable drawable = loadImageFromUrl(imageUrl);
				synchronized(imageCache){
					// A null result is cached too; its soft reference yields null, so a later call
					// loads again.
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		// Null means the load is pending and the result arrives through imageCallback.
		return null;
	}
	
	public interface ImageCallback{
		public void imageLoaded(Drawable drawable, String imageUrl);
	}

}
