/*
 * Adds no behaviour of its own; the constructor passes the URL list and the grid straight to the
 * remote-manage ImageAdapter.
 */
package com.renmelin.app.devicemanage.operatemaintenance;

import android.widget.GridView;

import java.util.ArrayList;

/**
 * 运维图片表格：按图片地址异步加载，与报警图片用同一套下载和缓存，getItem给出zoomActivity打开的本地缓存文件。
 */
public class ImageAdapter extends
		com.renmelin.app.devicemanage.remotemanage.ImageAdapter {

	public ImageAdapter(ArrayList<String> urls, GridView gridView) {
		super(urls, gridView);
	}
}
