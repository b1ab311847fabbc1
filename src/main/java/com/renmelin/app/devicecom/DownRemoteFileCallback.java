/*
 * Broadcasts download progress as a "DowningRemoteFile" intent that carries a percentage, the file
 * path and the bytes done so far.
 */
package com.renmelin.app.devicecom;

import android.content.Context;
import android.content.Intent;

import com.pelvitra.db.DBManager;

public final class DownRemoteFileCallback {
	
	private DBManager dbManager;
	private Context context;
	
	public DownRemoteFileCallback(Context context,DBManager dbManager){
		this.context = context;
		this.dbManager = dbManager;
	}
	public void updateFileProgress(String filepath,int updatesize,int filesize){		
		Intent intent = new Intent();
		// The percentage is truncated: 999 of 1000 bytes gives 99. A filesize of zero makes the
		// float division yield Infinity or NaN instead of throwing.
		float progress = (float)updatesize/filesize;
		intent.setAction("DowningRemoteFile");
		intent.putExtra("completeProgress", (int)(progress*100));
		intent.putExtra("filepath", filepath);
		intent.putExtra("updatesize", updatesize);
		context.sendBroadcast(intent);
	}
}
