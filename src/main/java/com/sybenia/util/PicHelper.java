/*
 * Manages picture directories on external storage and prepares images for display. Each directory
 * getter and delete method picks its root the same way: primary external storage when mounted,
 * otherwise /mnt/sdcard2 if that path exists. With neither root, getters return null and delete
 * methods do nothing. Getters create the directory on demand, and delete methods remove the direct
 * children of one directory, optionally sparing listed absolute paths. The createPic methods
 * decode a file with a downsampling factor from computeSampleSize before scaling it to the given
 * screen size.
 */
package com.sybenia.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

public class PicHelper {
	
	/**
	 * Relative directory under the chosen root; getPicBaseFile creates it and deletePicBaseFile
	 * empties it.
	 */
	private final static String PICFILEPATH = "dtba/captureimage";
	
	/**
	 * Relative directory used only by getAlarmFile.
	 */
	private final static String ALARMFILEPATH = "dtba/alarm";
	
	/**
	 * Relative directory that getCompressPicBaseFile creates and both compressed-picture delete
	 * methods clean.
	 */
	private final static String COMPRESS_PICFILEPATH = "dtba/com_image";
	
	/**
	 * Returns the alarm directory, creating it when absent, or null when storage is not mounted
	 * and /mnt/sdcard2 does not exist, so callers must check for null before building paths from
	 * it.
	 */
	public static File getAlarmFile()
	{
		File pFile = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			pFile = new File(Environment.getExternalStorageDirectory(), ALARMFILEPATH);
			if (!pFile.exists()) {
				pFile.mkdirs();
			}
		}else
		{
			String path ="";
			// Fallback root used only when primary storage is not mounted; the subdirectory is
			// created under it just as under the primary root.
			if(new File("/mnt/sdcard2").exists())
			{
				path = "/mnt/sdcard2/"+ALARMFILEPATH;
				pFile = new File(path);
				if (!pFile.exists()) {
					pFile.mkdirs();
				}
				
			}else
			{
				pFile = null;
			}
			

		}
		return pFile;
	
	}
	
	/**
	 * Same root selection and null result as getAlarmFile, for the compressed-image directory.
	 */
	public static File getCompressPicBaseFile()
	{
		File pFile = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			pFile = new File(Environment.getExternalStorageDirectory(), COMPRESS_PICFILEPATH);
			if (!pFile.exists()) {
				pFile.mkdirs();
			}
		}else
		{
			String path ="";
			if(new File("/mnt/sdcard2").exists())
			{
				path = "/mnt/sdcard2/"+COMPRESS_PICFILEPATH;
				pFile = new File(path);
				if (!pFile.exists()) {
					pFile.mkdirs();
				}
				
			}else
			{
				pFile = null;
			}
			

		}
		return pFile;
	
	}
	
	/**
	 * Deletes each entry directly inside the compressed-image directory without recursing, so a
	 * non-empty subdirectory stays because File.delete fails on it.
	 */
	public static void deletePicCompressFile()
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			final File jsonDir = new File(Environment.getExternalStorageDirectory(), COMPRESS_PICFILEPATH);
			if(jsonDir.exists())
	        {
	            File[] children= jsonDir.listFiles();
	            for(File _f : children)
	            {
	            	_f.delete();
	            }
	        }
		}else
		{
			String path ="";
			if(new File("/mnt/sdcard2").exists())
			{
				path = "/mnt/sdcard2/"+COMPRESS_PICFILEPATH;
				final File jsonDir = new File(path);
				if(jsonDir.exists())
		        {
		            File[] children= jsonDir.listFiles();
		            for(File _f : children)
		            {
		            	_f.delete();
		            }
		        }
				
			}
		}
	}
	
	/**
	 * Like deletePicCompressFile but keeps any file whose absolute path string is in recordImg;
	 * matching is exact string comparison, so entries must have the form File.getAbsolutePath
	 * produces or the file is deleted.
	 */
	public static void deletePicCompressFile_Exclude(HashSet<String> recordImg)
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			final File jsonDir = new File(Environment.getExternalStorageDirectory(), COMPRESS_PICFILEPATH);
			if(jsonDir.exists())
	        {
	            File[] children= jsonDir.listFiles();
	            for(File _f : children)
	            {
	            	if(!recordImg.contains(_f.getAbsolutePath()))
	            	{
	            		_f.delete();
	            	}
	            	
	            }
	        }
		}else
		{
			String path ="";
			if(new File("/mnt/sdcard2").exists())
			{
				path = "/mnt/sdcard2/"+COMPRESS_PICFILEPATH;
				final File jsonDir = new File(path);
				if(jsonDir.exists())
		        {
		            File[] children= jsonDir.listFiles();
		            for(File _f : children)
		            {
		            	if(!recordImg.contains(_f.getAbsolutePath()))
		            	{
		            		_f.delete();
		            	}
		            }
		        }
				
			}
		}
	}
	
	/**
	 * Same exclusion rule as deletePicCompressFile_Exclude, applied to the codeimg directory,
	 * whose path is written inline on both roots.
	 */
	public static void deletePicInstallFile_Exclude(HashSet<String> recordImg)
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			final File jsonDir = new File(Environment.getExternalStorageDirectory(), "dtba/codeimg/");
			if(jsonDir.exists())
	        {
	            File[] children= jsonDir.listFiles();
	            for(File _f : children)
	            {
	            	if(!recordImg.contains(_f.getAbsolutePath()))
	            	{
	            		_f.delete();
	            	}
	            	
	            }
	        }
		}else
		{
			String path ="";
			if(new File("/mnt/sdcard2").exists())
			{
				path = "/mnt/sdcard2/dtba/codeimg/";
				final File jsonDir = new File(path);
				if(jsonDir.exists())
		        {
		            File[] children= jsonDir.listFiles();
		            for(File _f : children)
		            {
		            	if(!recordImg.contains(_f.getAbsolutePath()))
		            	{
		            		_f.delete();
		            	}
		            }
		        }
				
			}
		}
	}
	
	/**
	 * Empties the codeimg directory, direct children only, with no exclusions.
	 */
	public static void deletePicInstallFile()
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			final File jsonDir = new File(Environment.getExternalStorageDirectory(), "dtba/codeimg/");
			if(jsonDir.exists())
	        {
	            File[] children= jsonDir.listFiles();
	            for(File _f : children)
	            {
	            	_f.delete();
	            }
	        }
		}else
		{
			String path ="";
			if(new File("/mnt/sdcard2").exists())
			{
				path = "/mnt/sdcard2/dtba/codeimg/";
				final File jsonDir = new File(path);
				if(jsonDir.exists())
		        {
		            File[] children= jsonDir.listFiles();
		            for(File _f : children)
		            {
		            	_f.delete();
		            }
		        }
				
			}
		}
	}
	
	/**
	 * Empties the capture-image directory that getPicBaseFile returns.
	 */
	public static void deletePicBaseFile()
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			final File jsonDir = new File(Environment.getExternalStorageDirectory(), PICFILEPATH);
			if(jsonDir.exists())
	        {
	            File[] children= jsonDir.listFiles();
	            for(File _f : children)
	            {
	            	_f.delete();
	            }
	        }
		}else
		{
			String path ="";
			if(new File("/mnt/sdcard2").exists())
			{
				path = "/mnt/sdcard2/"+PICFILEPATH;
				final File jsonDir = new File(path);
				if(jsonDir.exists())
		        {
		            File[] children= jsonDir.listFiles();
		            for(File _f : children)
		            {
		            	_f.delete();
		            }
		        }
				
			}
		}
	}
	
	/**
	 * Returns the capture-image directory, created on demand, or null under the same conditions as
	 * getAlarmFile.
	 */
	public static File getPicBaseFile()
	{
		File pFile = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			pFile = new File(Environment.getExternalStorageDirectory(), PICFILEPATH);
			if (!pFile.exists()) {
				pFile.mkdirs();
			}
		}else
		{
			String path ="";
			if(new File("/mnt/sdcard2").exists())
			{
				path = "/mnt/sdcard2/"+PICFILEPATH;
				pFile = new File(path);
				if (!pFile.exists()) {
					pFile.mkdirs();
				}
				
			}else
			{
				pFile = null;
			}
			

		}
		return pFile;
	
	}
	
	/**
	 * Writes bitmap to output as JPEG at the given quality (0 to 100 for Bitmap.compress) and
	 * returns whether compression succeeded; any exception is printed and yields false. An
	 * existing file is overwritten because FileOutputStream truncates it.
	 */
	public static boolean saveCompressPic(Bitmap bitmap, File output,int quality) {  
	    boolean result = false;  
	    FileOutputStream fileOutputStream = null;  
	    try {  
	        if (!output.exists()) {  
	            output.createNewFile();  
	        }  
	        fileOutputStream = new FileOutputStream(output);  
	        result = bitmap.compress(CompressFormat.JPEG, quality, fileOutputStream);  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    } finally {  
	        if (fileOutputStream != null) {  
	            try {  
	                fileOutputStream.flush();  
	                fileOutputStream.close();  
	            } catch (IOException e) {  
	                e.printStackTrace();  
	            }  
	        }  
	    }  
	    return result;  
	} 
	
	/**
	 * Builds a name from the current time down to milliseconds, fields joined by dashes; no
	 * extension is added, so callers append one.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String gePicName()
	{
		 SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss-SSS");    
	     String date = sDateFormat.format(new Date());
	     return date;
	}
	
	/**
	 * Decodes filePath downsampled to roughly 640*360 pixels, then scales it uniformly to two
	 * thirds of the smaller fit ratio. Returns null when decoding fails, because the null bitmap
	 * throws inside the try and is caught.
	 */
	public static Bitmap createPic(String filePath,int screenwidth,int screenheight)
	{
		Bitmap bitmap = null;
		Options opts = new Options();
		// First pass fills only opts.outWidth and opts.outHeight; no pixels are allocated and
		// decodeFile returns null here.
		opts.inJustDecodeBounds = true;
		Bitmap bitmapTmp = BitmapFactory.decodeFile(filePath, opts);
		// Example: a 1920x1080 file gives sqrt(2073600/230400) = 3, rounded up to a sample size of
		// 4, so it decodes at 480x270.
		opts.inSampleSize = computeSampleSize(opts, -1, 640*360);
		// Must be reset, or the second decode would again return only the bounds.
		opts.inJustDecodeBounds = false;
		try {
			Log.e("createPic",filePath);
			bitmapTmp = BitmapFactory.decodeFile(filePath, opts);
			Matrix matrix = new Matrix();
			// Screen width is divided by the bitmap height and screen height by its width.
			// Example: screen 1080x1920 and bitmap 1000x750 give 2160/2250 = 0.96 and 3840/3000 =
			// 1.28; the smaller, 0.96, scales both axes and keeps the aspect ratio.
			float scale_fit1 = ((float)screenwidth)*2/(3*bitmapTmp.getHeight());
			float scale_fit2 = ((float)screenheight)*2/(3*bitmapTmp.getWidth());
			if(scale_fit1 < scale_fit2)
			{
				scale_fit2 = scale_fit1;
			}
			matrix.postScale(scale_fit2, scale_fit2);

			// Passing true turns on bilinear filtering while the matrix scales.
			bitmap =Bitmap.createBitmap(bitmapTmp, 0, 0, bitmapTmp.getWidth(), bitmapTmp.getHeight(), matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Variant with a 640*640 pixel budget and a full fit: the 4/4 factors cancel, so the scale is
	 * the smaller of screenwidth/height and screenheight/width.
	 */
	public static Bitmap createPic_2(String filePath,int screenwidth,int screenheight)
	{
		Bitmap bitmap = null;
		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		Bitmap bitmapTmp = BitmapFactory.decodeFile(filePath, opts);
		opts.inSampleSize = computeSampleSize(opts, -1, 640*640);
		opts.inJustDecodeBounds = false;
		try 
		{
			bitmapTmp = BitmapFactory.decodeFile(filePath, opts);
			Matrix matrix = new Matrix();
			float scale_fit1 = ((float)screenwidth)*4/(4*bitmapTmp.getHeight());
			float scale_fit2 = ((float)screenheight)*4/(4*bitmapTmp.getWidth());
			if(scale_fit1 < scale_fit2)
			{
				scale_fit2 = scale_fit1;
			}
			matrix.postScale(scale_fit2, scale_fit2);

			bitmap =Bitmap.createBitmap(bitmapTmp, 0, 0, bitmapTmp.getWidth(), bitmapTmp.getHeight(), matrix, true);
			// The source is recycled only after createBitmap has copied it. When no scaling is
			// needed createBitmap may return the same instance, which is then kept.
			if (bitmap != bitmapTmp) {
				bitmapTmp.recycle();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Turns the raw ratio from computeInitialSampleSize into an inSampleSize. Values up to 8 round
	 * up to the next power of two, and larger ones round up to a multiple of 8. Example: 3 becomes
	 * 4, 8 stays 8, and 10 becomes (10+7)/8*8 = 16.
	 */
	public static int computeSampleSize(Options options, int minSideLength, int maxNumOfPixels) {
	    int initialSize = computeInitialSampleSize(options, minSideLength,maxNumOfPixels);

	    int roundedSize;
	    if (initialSize <= 8) {
	        roundedSize = 1;
	        while (roundedSize < initialSize) {
	            roundedSize <<= 1;
	        }
	    } else {
	        roundedSize = (initialSize + 7) / 8 * 8;
	    }

	    return roundedSize;
	}

	/**
	 * A value of -1 turns a constraint off. lowerBound is the smallest factor that keeps
	 * w*h/factor² within maxNumOfPixels, and upperBound is the largest that keeps both sides at
	 * least minSideLength, or 128 when unset. Example: 4000x3000 with a 230400-pixel limit gives
	 * ceil(sqrt(52.08)) = 8.
	 */
	private static int computeInitialSampleSize(Options options, int minSideLength, int maxNumOfPixels) {
	    double w = options.outWidth;
	    double h = options.outHeight;

	    int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
	    int upperBound = (minSideLength == -1) ? 128 :
	            (int) Math.min(Math.floor(w / minSideLength),Math.floor(h / minSideLength));

	    if (upperBound < lowerBound) {
	        // return the larger one when there is no overlapping zone.
	        return lowerBound;
	    }

	    // With both constraints off the result is 1, meaning no downsampling. With only the pixel
	    // limit set the lower bound is returned, and otherwise the minimum-side bound is.
	    if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
	        return 1;
	    } else if (minSideLength == -1) {
	        return lowerBound;
	    } else {
	        return upperBound;
	    }
	}
}
