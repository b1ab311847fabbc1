/*
 * Collects the .flv clip paths stored on external storage for one device and one id, under
 * /sdcard/dtba/deviceId/id. Each call to getVideosFromSD scans that directory, uses isImageFile to
 * pick matches and appends them to videoPaths, which the caller then reads.
 */
package com.renmelin.app.devicemanage.remotemonitor;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取sdcard里帧视频文件资源
 */
public class Monitor_SDcardVideoService
{
    //视频文件集合
    public List<String> videoPaths=new ArrayList<String>();
    private Boolean result=false;
    private String pid,deviceId;
    private static String[] imageFormatSet=new String[]
    { "flv"};

    public Monitor_SDcardVideoService(String id, String DeviceId)
    {
        this.pid=id;
        this.deviceId=DeviceId;
    }
    /**
     * 获取本设备上提前下载好的监控视频
     */
    public  Boolean getVideosFromSD()
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY))
        {
            // 获取视频所在目录
            File fatherPath = new File("/sdcard/dtba/"+deviceId+"/" + pid);
            Log.v("getVideosFromSD", deviceId+"/"+pid);
            if (!fatherPath.exists())
            {
                Log.v("getVideosFromSD", "false");
            }
            else if(fatherPath != null)
            {
                // 获取该目录下所有文件包括目录和文件
                File[] fileArray = fatherPath.listFiles();
                for (File f : fileArray)
                {
                    if (isImageFile(f.getPath()))
                    {
                        Log.e("video path", f.getAbsolutePath());
                        videoPaths.add("/dtba/" + deviceId+"/"+pid+"/" + f.getName());//将路径保存至list
                    }
                    // Set for every entry, matching or not, so true means the directory held at
                    // least one entry. The field is never reset, so it stays true on later calls,
                    // and videoPaths keeps growing with repeated entries.
                    result=true;
                }
            }
        }
        return result;
    }

    //判断路径是否包含支持的视频格式
    private static boolean isImageFile(String path)
    {
        boolean result=false;
        for(String tempImage:imageFormatSet)
        {
            // Matches "flv" anywhere in the full path, not only as the extension, so a deviceId or
            // id containing flv makes every file match.
            if(path.contains(tempImage))
            {
                result=true;
                break;
            }
        }
        return result;
    }
}
