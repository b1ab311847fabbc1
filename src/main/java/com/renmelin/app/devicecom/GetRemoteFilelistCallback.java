/*
 * Mirrors a remote directory listing under a local base path. addListcmd accumulates command
 * bytes, which getListcmd returns as one array. createFileList parses a colon-separated listing,
 * creates local directories and empty files for the entries, and records file sizes through
 * DBManager. It then deletes every local entry under the base that the listing no longer names,
 * skipping entries that would resolve outside the base.
 */
package com.renmelin.app.devicecom;

import android.content.Context;
import android.util.Log;

import com.pelvitra.db.DBManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class GetRemoteFilelistCallback {
	private  DBManager dbManager;
	private  ArrayList<String> dirList = new ArrayList<String>();
	private  ArrayList<String> fileList = new ArrayList<String>();

	private  ByteArrayOutputStream list_cmd;
	private  String path;
	private Context context;

	public GetRemoteFilelistCallback(Context Context, String Path) {
		context=Context;
		path = Path;
		dbManager =new DBManager(context);
		list_cmd = new ByteArrayOutputStream();
	}

	public void addListcmd(byte[] List_cmd) {
		list_cmd.write(List_cmd, 0, List_cmd.length);
	}

	public  byte[] getListcmd() {
		byte[] Cmd = list_cmd.toByteArray();
		return Cmd;
	}

	/**
	 * Returns 1 on success and 0 if anything throws. A token count that is not a multiple of
	 * three, a non-numeric size, or an unreadable base directory all end in 0.
	 */
	public int createFileList(String Context) {
		String name;
		String type;
		int size;
		dirList.clear();
		fileList.clear();
		Log.e("createFileList", Context);
		try {
			// Tokens come in triples of name, type and size, and the size token loses its last
			// character before parsing, so "a.jpg:f:512;" gives a.jpg, f, 512.
			String[] result = Context.split(":");
			String temp;
			int j = result.length;

			for (int i = 0; i < j; i = i + 3) {
				name = result[i];
				type = result[i + 1];
				temp = result[i + 2];
				size = Integer.parseInt(temp.substring(0, temp.length() - 1));

				// Names containing ".." or resolving through links outside the base are skipped,
				// so they are neither created nor protected from the cleanup below.
				if (!isInsideBase(new File(path + "/" + name))) {
					continue;
				}

				if (type.equalsIgnoreCase("d")) {
					File file = new File(path + "/" + name);
					if (!file.exists()) {
						file.mkdirs();
					}
					dirList.add(path + "/" + name);

				}
				if (type.equalsIgnoreCase("f")) {
					File file = new File(path + "/" + name);
					if (!file.exists()) {

						try {
							file.createNewFile();
							dbManager.insertFileInfo(path + "/" + name, size, 0);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						// For a file that already exists, a missing DB row is inserted and an
						// existing row only has its size updated.
						if (!dbManager.queryFileExist(path + "/" + name)) {
							dbManager.insertFileInfo(path + "/" + name,size, 0);
						}else{
							dbManager.updateFileInfo(path + "/" + name, size);
						}						
					}
					fileList.add(path + "/" + name);
				}

			}
			// 开始遍历
			File[] newList=new File(path).listFiles();
			for(File file:newList){
				if(file.isFile()){
					if(!fileList.contains(file.getAbsolutePath())){
						deleteFiles(file.getAbsolutePath());
					}
				}else{
					if(!dirList.contains(file.getAbsolutePath())){
						this.deleteFiles(file.getAbsolutePath());
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return 1;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. A separator is appended to the base so that
	 * a sibling such as "/base2" does not pass for "/base", and the base itself is not counted as
	 * inside.
	 */
	private boolean isInsideBase(File file) {
		try {
			String base = new File(path).getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Deletes depth first so that each directory is empty before its own delete; DB rows are
	 * removed only for files.
	 */
	private void deleteFiles(String path){
		File file=new File(path);
		if(file.isFile()){
			file.delete();
			dbManager.deleteRemoteFile(path);
		}else if(file.isDirectory()){
			File files[]=file.listFiles();
			if(files==null||files.length==0){
				file.delete();
			}else{
				for(int i=0;i<files.length;i++){
					this.deleteFiles(files[i].getPath());
				}
				file.delete();
			}
		}
	}
}
