/*
 * Lists the names of the subfolders under the external storage folder named by a device id, each
 * wrapped in a map under the key filename.
 */
package com.renmelin.app.devicemanage.imagereplay;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SdcardfilenameService {
     
	/*
	 * 根据设备id获取存储在sd卡上的文件名称
	 */
    public static ArrayList<Map<String, Object>> getFilelistFromSD(String device_curid){

    	// The list comes back empty when storage is not mounted read-write, when the device folder
    	// is missing, or when an exception is thrown before any entry is added; entries gathered
    	// before an exception are kept.
    	ArrayList<Map<String, Object>> arraylist=new ArrayList<Map<String, Object>>(); 
    	//得到当前系统状态 
    	boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
    	
		try {
			//若当前系统状态为可读可写模式
			if(sdCardExist){
				//得到当前SD卡的路径
				File SDFile = Environment.getExternalStorageDirectory();
				//在此路径上生成当前设备的文件夹路径
				File sdPath=new File(SDFile.getAbsolutePath()+"/"+device_curid);    
				Log.e("当前设备文件路径", SDFile.getAbsolutePath()+"/"+device_curid);
				//判断当前文件夹是否存在
				if(!sdPath.exists()) {
					Log.e("当前设备文件路径不存在", SDFile.getAbsolutePath()+"/"+device_curid);
				}
				else { 
					//如果存在，则得到当前设备文件夹的长度
					if(sdPath.listFiles().length>0) {
						
						for (File file : sdPath.listFiles()) { 
							
							HashMap<String, Object> map=new HashMap<String, Object>();
							//判断当前文件是否是文件夹
						if ( file.isDirectory()){  
							//得到文件名称
							map.put("filename",file.getName());
							arraylist.add(map);
							}
						} 
					}
				}
			}
			
		} catch (Exception e) {
		}
    	return arraylist; 
    } 
}
