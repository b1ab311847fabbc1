/*
 * Static helpers for the app's folders on external storage. They create the two fixed subfolders,
 * list a folder's entries as full sorted paths, and classify files as images or videos by their
 * lower-cased extension.
 */
package com.renmelin.app.utility;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 本地文件管理：建立应用在存储卡上的目录，列目录，按扩展名区分图片和视频。
 */
public class FileManager {

	/**
	 * Compared against the lower-cased name, so ".JPG" matches too.
	 */
	private static final String[] IMG_EXTS = { ".jpg", ".jpeg", ".png", ".bmp", ".gif" };

	/**
	 * 建立本地目录和远程文件下载目录（sjba/本地目录、sjba/远程目录）
	 */
	public static void createRootFile() {
		File root = new File(Environment.getExternalStorageDirectory(), "sjba");
		new File(root, "本地目录").mkdirs();
		new File(root, "远程目录").mkdirs();
	}

	/**
	 * 目录下各项的完整路径（目录路径 + "/" + 名称），按名称排序；目录不可读时返回空列表
	 */
	public static ArrayList<String> getFileList(String dirPath) {
		ArrayList<String> fileList = new ArrayList<String>();
		// listFiles returns null when the path is not a readable directory; the empty list then
		// comes back unsorted.
		File[] files = new File(dirPath).listFiles();
		if (files != null) {
			for (File f : files) {
				fileList.add(f.getPath());
			}
			// Plain String ordering of the full paths, so uppercase names sort before lowercase
			// ones.
			Collections.sort(fileList);
		}
		return fileList;
	}

	public static boolean IsImgFile(String path) {
		// Only the last path segment is tested, so dots in folder names have no effect.
		return IsImgName(new File(path).getName());
	}

	public static boolean IsImgName(String name) {
		String lower = name.toLowerCase();
		for (String ext : IMG_EXTS) {
			if (lower.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 设备录像为H.264裸流文件（.264）
	 */
	public static boolean IsVideoName(String name) {
		return name.toLowerCase().endsWith(".264");
	}
}
