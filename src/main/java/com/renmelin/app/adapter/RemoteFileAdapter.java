/*
 * Lists remote recording and snapshot entries, showing a timestamp parsed from each file name, a
 * local or remote badge and the size, plus a per-row action panel for open, delete and download.
 * Expanding one row's panel collapses the previously expanded one; its index is kept in
 * set_More_index while the open flag lives on each RemoteFile. Download starts a RemoteFileManager
 * with this adapter as its callback. Each progress callback writes the most recently started file
 * to the database through DBManager and refreshes the list on the UI thread. Delete removes the
 * local copy, its database record and the list entry.
 */
package com.renmelin.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.appliction.AppContext;
import com.renmelin.app.devicecom.remotefile.FileDownloadCallBack;
import com.renmelin.app.devicecom.remotefile.RemoteFile;
import com.renmelin.app.devicecom.remotefile.RemoteFileManager;
import com.renmelin.app.devicemanage.imagereplay.imagereplay_child.zoomActivity.zoomActivity;
import com.renmelin.app.devicemanage.remoteMonitorActivity;

import h264.com.H264Android;

import java.io.File;
import java.util.ArrayList;

/**
 * UI界面的远端文件列表显示适配器，用于监控视频录像及监控快照的远端管理
 *
 */
public class RemoteFileAdapter extends BaseAdapter implements FileDownloadCallBack {
    
    private Context context;
    private ArrayList<RemoteFile> fileList;
    
    /**
     * Network flag passed unchanged to each RemoteFileManager created for a download.
     */
    private boolean net_on;
    
    // 当前展开操作列表的项索引，-1表示没有展开的项
    private int set_More_index;
    
    // Most recently started download, whose progress updateFileInfo saves.
    private volatile RemoteFile downloadingFile;
    
    DBManager dbManager;
    
    /**
     * Keeps the caller's list by reference; the delete action removes entries from that same list.
     */
    public RemoteFileAdapter(Context context, ArrayList<RemoteFile> fileList, boolean net_on) {
        this.fileList = fileList;
        this.context = context;
        this.set_More_index = -1;
        this.net_on = net_on;
        this.dbManager = new DBManager(context);// 用于对本地数据库进行读写操作
    }
    
    // 数据更新
    public void setFileList(ArrayList<RemoteFile> fileList) {
        this.fileList = fileList;
    }
    
    @Override
    public int getCount() {
        return fileList.size();
    }
    
    @Override
    public Object getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 显示远端视频文件列表
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // 复用已回收的View，为null时才加载子项布局
    	if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.remote_file_listitem, null);
        }
        
    	// 获得子项的文件内容（类型为：远端文件）
        final RemoteFile file = fileList.get(position);
        
        // 显示文件名
        TextView fileName = (TextView)convertView.findViewById(R.id.file_name);
        // 显示文件属性(本地/远程文件)
        Button fileProperty = (Button)convertView.findViewById(R.id.file_property);
        // 显示文件大小
        TextView fileSize = (TextView)convertView.findViewById(R.id.file_size);
        
        ImageView setMore = (ImageView)convertView.findViewById(R.id.set_more);
        LinearLayout setLayout = (LinearLayout)convertView.findViewById(R.id.settings_layout);
        TextView setOpen = (TextView)convertView.findViewById(R.id.settings_open);
        TextView setDelete = (TextView)convertView.findViewById(R.id.settings_delete);
        TextView setDownload = (TextView)convertView.findViewById(R.id.settings_download);
        
        // 显示文件名
        String fileName_str = file.fileName;
		
		/*  远程文件根据文件名截取其中的时间信息显示在对应项中，
		 *  录像与快照文件名中时间信息的位置不同
		 */
        if(fileName_str.split("/").length > 1)fileName_str = file.fileName.split("/")[1];
        // When the name contains a slash, only its second segment is used. For video, characters 2
        // to 11 are split into five two-digit fields, e.g. ab1122334455 shows 11-22-33 44:55;
        // shorter names fall through.
        if ("video".equals(file.fileType) && fileName_str.length() >= 12) {
            fileName.setText(fileName_str.substring(2, 4) + "-" + fileName_str.substring(4, 6) + 
                    "-" + fileName_str.substring(6, 8) + " " + fileName_str.substring(8, 10) + 
                    ":" + fileName_str.substring(10, 12));
        } else if ("img".equals(file.fileType) && fileName_str.length() >= 14) {
            // Snapshots start the fields two characters later, e.g. abcd1122334455 shows 11-22-33
            // 44:55. The length checks keep substring from throwing.
            fileName.setText(fileName_str.substring(4, 6) + "-" + fileName_str.substring(6, 8) + 
                    "-" + fileName_str.substring(8, 10) + " " + fileName_str.substring(10, 12) + 
                    ":" + fileName_str.substring(12, 14));
        } else {
            // Names too short for their pattern, or of another type, are shown in full, including
            // any slash prefix.
            fileName.setText(file.fileName);
        }
        
  	 	// 已有本地路径时显示“本地”标识，否则显示“远程”标识
        if (file.filePath != null) {
            // The badge is enabled only when the download is complete, meaning completeSize equals
            // a nonzero fileSize. A partial download shows a disabled 本地 badge.
            if (file.fileSize > 0 && file.fileSize == file.completeSize) {
                fileProperty.setEnabled(true);
            } else {
                fileProperty.setEnabled(false);
            }
            fileProperty.setText("本地");
        } else {
            fileProperty.setEnabled(false);
            fileProperty.setText("远程");
        }
        
        // 远程文件总空间大小
        String sizeStr;
        // 文件大小<1MB时
        if (file.fileSize < 1024 * 1024) {
            // 保留两位小数的浮点数，以KB为单位
        	sizeStr = String.format("%.2f", (double) (file.fileSize / 1024.0)) + "KB";
            
        } 
        // 文件大小>=1MB时
        else {
        	// 保留两位小数的浮点数，以MB为单位
            sizeStr = String.format("%.2f", (double) (file.fileSize / (1024.0 * 1024))) + "MB";
            
        }
        
        // 为准备显示的View对应的文件大小“组件”设置显示文本内容，即设置文本文件大小
        fileSize.setText(sizeStr);
        
        // Visibility is set on every bind from the item's own flag, because a recycled View may
        // still show another item's panel.
        if (file.setMore) {
            setLayout.setVisibility(View.VISIBLE);
        } else {
            setLayout.setVisibility(View.GONE);
        }
         
        // The listeners capture this bind's file, panel and position, so they are set again on
        // every getView as a recycled View changes items.
        setMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            	Log.e("setMore", String.valueOf(file.setMore));
            	
            	// 用于改变“远程/本地”标志旁的操作列表
                if (file.setMore) {
                    setLayout.setVisibility(View.GONE);
                    file.setMore = false;
                    // -1 means no row is expanded.
                    set_More_index = -1;
                    
                } else {
                    setLayout.setVisibility(View.VISIBLE);
                    file.setMore = true;
                    // Clears the previously expanded item's flag and redraws so its row collapses.
                    // The new index is stored only afterwards, so the old one is still readable
                    // here.
                    if (set_More_index >= 0) {
                        fileList.get(set_More_index).setMore = false;
                        notifyDataSetChanged();
                    }
                    set_More_index = position;
                }
            }
            
        });
        
        setOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open is allowed only for fully downloaded files, using the same completeness
                // test as the badge. Types other than video and img do nothing.
                if ("video".equals(file.fileType)) {
                	
                	// 播放本地录像文件
                    if (file.fileSize > 0 && file.fileSize == file.completeSize) {
                        
						// Sets the static flag on remoteMonitorActivity, then passes the local
						// path as monitorPlayPath and the value 2 as the flag extra to
						// H264Android.
						remoteMonitorActivity.remoteMonitorFlag = 1;
						
                        Intent intent_video = new Intent();
                        
                        intent_video.setClass(context,H264Android.class);
                        
                        intent_video.putExtra("monitorPlayPath", file.filePath);
                        intent_video.putExtra("flag", 2);
                        
                        context.startActivity(intent_video);
                        
                    } else {
                    	// 文件未下载完成，无法播放
                    	Toast.makeText(context, "未下载完成，无法播放", Toast.LENGTH_LONG).show();
                    }
                    
                } else if ("img".equals(file.fileType)) {
                	
                    if (file.fileSize > 0 && file.fileSize == file.completeSize) {
                    	// 打开图片查看页面
                        Intent intent_img = new Intent();
                        
        				intent_img.setClass(context, zoomActivity.class);//准备跳转页面
        				intent_img.putExtra("path", file.filePath);
        				context.startActivity(intent_img);//启动跳转
                        
                    } else {
                    	Toast.makeText(context, "未下载完成，无法打开", Toast.LENGTH_LONG).show();
                    }
                    
                }
            
            }
            
        });
        
        setDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// 分两种情况，文件已经下载(执行可删除操作)和还未下载(执行不可删除操作)
                if (file.filePath != null) {
                	// 创建删除警告框
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    // Deletion requires a local path. It runs only after the user confirms with 是,
                    // and 否 just dismisses the dialog.
                    dialog.setCancelable(true);
                    dialog.setMessage("确定要删除文件吗？");// 选择确定
                    dialog.setPositiveButton("是", 
                    		new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                            	// 删除下载到本地的网络文件
                                File del_file = new File(file.filePath);
                                // The database record and the row are removed below whatever
                                // delete returns; only a thrown exception is printed.
                                del_file.delete();
                                
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // 删除list_view中的监控视频/快照项
                            dbManager.deleteNewRemoteFile(file.deviceId, file.fileName);
                            // Removing by object rather than index keeps this correct after
                            // earlier rows were removed; set_More_index is adjusted to match.
                            int removedIndex = fileList.indexOf(file);
                            fileList.remove(file);
                            // For example, with row 5 expanded, deleting row 2 moves the expanded
                            // item to index 4, while deleting row 5 itself leaves nothing
                            // expanded.
                            if (removedIndex == set_More_index) {
                                set_More_index = -1;
                            } else if (removedIndex >= 0 && removedIndex < set_More_index) {
                                set_More_index--;
                            }
                            // The redraw runs after both the list and the expanded index have been
                            // updated.
                            notifyDataSetChanged();
                            
                        }
                        
                    });
                    dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.show();
                    
                } else {
                    Toast.makeText(context, "文件还未下载，无法删除", Toast.LENGTH_LONG).show();
                }
                
            }
            
        });
        
        /*******************************************/
        /*************远程文件下载*****************/
        /*******************************************/
        setDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// 获得远端文件管理器
            	RemoteFileManager rm = new RemoteFileManager(context, 
            			((AppContext) context.getApplicationContext()).devicecom, 
            			file.deviceId, net_on);
            	
				// This adapter receives progress through updateFileInfo, which saves the file
				// recorded here.
				downloadingFile = file;
				// Each click builds a new manager for the file's device, using the
				// application-wide devicecom from AppContext. The callback is registered before
				// startDownloadFile is called.
				rm.setFileDownloadCallBack(RemoteFileAdapter.this);

				// 开始下载文件
				rm.startDownloadFile(file);
                
            }
            
        });
        return convertView;
        
    }
    
	/**
	 * Writes the current download's RemoteFile to the database, then posts the refresh through
	 * runOnUiThread so the list redraws on the UI thread whichever thread calls this.
	 */
	@Override
	public void updateFileInfo() {
		// Progress is written for the most recently started download, independent of which row
		// is expanded.
		final RemoteFile current = downloadingFile;
		// The field is read once into a local, so a new download started meanwhile cannot swap it
		// between the null check and the write.
		if (current != null) {
            dbManager.updateNewFileInfo(current);
            // The cast requires the adapter to have been built with an Activity context; any other
            // Context throws ClassCastException here.
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    notifyDataSetChanged();
                }
                
            });
        }
	}

}
