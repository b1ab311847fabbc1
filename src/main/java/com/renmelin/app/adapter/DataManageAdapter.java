/*
 * Renders a list of local file paths as rows showing the last path segment, a folder or generic
 * icon, and, for regular files, a size label. For each file row, the size recorded in the local
 * database through DBManager is compared with the file's current length on disk. The row is drawn
 * black when they match and gray otherwise. The list is only swapped through setFileList, which
 * does not call notifyDataSetChanged, so callers trigger the redraw themselves.
 */
package com.renmelin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;

import java.io.File;
import java.util.ArrayList;

/**
 * UI界面上的文件列表显示适配器，用于本地文件资源的管理
 * @see DBManager
 *
 */
public class DataManageAdapter extends BaseAdapter {
    
    private Context context;
    private ArrayList<String> fileList;
    
    DBManager dbManager;
    
    /**
     * The list is kept by reference, so later changes the caller makes to it appear on the next
     * redraw.
     */
    public DataManageAdapter(Context context, ArrayList<String> fileList) {
        this.fileList = fileList;
        this.context = context;
        this.dbManager = new DBManager(context);// 用于对本地数据库进行读写操作
    }
    
    // 数据更新
    public void setFileList(ArrayList<String> fileList) {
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
        // The row position doubles as the item id, so ids follow position rather than the file.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled View is reused and only inflated when none is supplied, so every label and
        // icon below is set on each bind.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.data_manage_listitem, null);
        }
        // The displayed name is the last slash-separated segment, e.g. dir/sub/a.mp4 shows a.mp4.
        String[] temp = fileList.get(position).split("/");
        ((TextView)convertView.findViewById(R.id.file_name_tv)).setText(temp[temp.length - 1]);
        ImageView iv = (ImageView)convertView.findViewById(R.id.file_icon_iv);
        File file = new File(fileList.get(position));
        if (file.isDirectory()) {
            iv.setImageResource(R.drawable.folder);
            ((TextView)convertView.findViewById(R.id.file_size_tv)).setText("");
        } else if (file.isFile()) {
            iv.setImageResource(R.drawable.unknown);
        }
        
        if (file.isFile()) {

            // A recorded size of 0 counts as no record, and the on-disk length is used instead.
            // The comparison below then matches, and the row is black unless the file is empty.
            long size = dbManager.queryFilesize(fileList.get(position));
            
            if (size == 0) 
                size = file.length();
            
            // 本地文件大小与记录的大小一致时显示为黑色，否则（未下载完成）显示为灰色
            if (file.length() == size && size > 0) {
                ((TextView)convertView.findViewById(R.id.file_size_tv)).setTextColor(
                        context.getResources().getColor(R.color.black));
                ((TextView)convertView.findViewById(R.id.file_name_tv)).setTextColor(
                        context.getResources().getColor(R.color.black));
            } else {
                ((TextView)convertView.findViewById(R.id.file_size_tv)).setTextColor(
                        context.getResources().getColor(R.color.gray));
                ((TextView)convertView.findViewById(R.id.file_name_tv)).setTextColor(
                        context.getResources().getColor(R.color.gray));
            }
            
            String sizeStr;
            // Sizes below 1 MiB are shown in KB and others in MB with two decimals. For example, a
            // recorded 2000 bytes shows 1.95KB even if less is on disk.
            if (size < 1024 * 1024) {
                sizeStr = String.format("%.2f", (double) (size / 1024.0)) + "KB";
            } else {
                sizeStr = String.format("%.2f", (double) (size / (1024.0 * 1024))) + "MB";
            }
            ((TextView)convertView.findViewById(R.id.file_size_tv)).setText(sizeStr);
            
        }
        return convertView;
    }

}
