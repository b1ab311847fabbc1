/*
 * Collects image paths for one device and folder from the SD card, treating a file as an image
 * when its path contains an underscore and is at least 56 characters long.
 */
package com.renmelin.app.devicemanage.imagereplay;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SDcardImageService {
    
	
	private static String[] imageFormatSet = new String[] { "_" }; // 图片文件名标记

    /*
     * SD卡上图片的获取
     */
    public static List<String> getImagesFromSD(String filename, String deviceid) {  
    	List<String> imagePaths =new ArrayList<String>(); 
        // Runs only when external storage is mounted, read-write or read-only; otherwise the empty
        // list is returned.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
         
        	File path = new File("/sdcard/" + deviceid + "/" + filename);
            if (!path.exists()) {
                // A missing folder is created, so the first call for it returns an empty list.
                path.mkdirs();  
            }  
            if (path != null) {  
                File[] files = path.listFiles();  
                if (files != null) {
                for(File f : files) {  
                    if(isImageFile(f.getPath())) {  
                    	// 只保留路径长度足够的图片文件
                    	if(f.getPath().length()>=56)
                    	imagePaths.add(f.getPath());  
                    }  
                } 
                }
            }   
        }
        return imagePaths;  
    }  
  
    /*
     * 图片类型的判断
     */
    private static boolean isImageFile(String path) {  
        
        boolean flag = false;  
        // The marker is searched across the whole path, so an underscore in deviceid or filename
        // makes every file in the folder match.
        for(String format : imageFormatSet) {  
            if(path.contains(format)) {  
                flag = true;  
                break;  
            }  
        }  
          
        return flag;  
    }  
  
    public SDcardImageService() {  
    }
}
