/*
 * Watches a directory through Android's FileObserver and reports some events: it reduces the event
 * code to its event bits, prints access, delete, modify and open events with their path, and logs
 * close-write, create and open under the observer tag.
 */
package h264.com;

import android.os.FileObserver;
import android.util.Log;

public class SDCardFileObserver extends FileObserver{
	/**
	 * 构造方法
	 * @param path 需要监听的目录
	 * @param mask 事件的掩码常量
	 */
	public SDCardFileObserver(String path, int mask){
		super(path, mask);
	}
	
	/**
     * 构造方法, 默认监听所有文件, 目录及事件
     * @param path 需要监听的目录
     */
	public SDCardFileObserver(String path){
		super(path);
	}
	
	@Override
	public void onEvent(int event, String paths){
		// Masking drops flag bits outside ALL_EVENTS, so an event carrying extra high bits still
		// equals one constant.
		int operationId = event & FileObserver.ALL_EVENTS;
		// A code holding several event bits matches no case and is ignored.
		switch(operationId){
		case FileObserver.ALL_EVENTS:
			break;
		case FileObserver.ACCESS:
			System.out.println("event: 文件或目录被访问" + ", path: " + paths);
			break;
		case FileObserver.ATTRIB:
			break;
		case FileObserver.CLOSE_NOWRITE:
			break;
		case FileObserver.CLOSE_WRITE:
			Log.i("observer", "关闭文件");
			break;
		case FileObserver.CREATE:
			Log.i("observer", "创建文件");
			break;
		case FileObserver.DELETE:
			System.out.println("event: 文件或目录被删除" + ", path: " + paths);
			break;
		case FileObserver.DELETE_SELF:
			break;
		case FileObserver.MODIFY:
			System.out.println("event: 文件或目录被修改" + ", path: " + paths);
			break;
		case FileObserver.MOVE_SELF:
			break;
		case FileObserver.MOVED_FROM:
			break;
		case FileObserver.MOVED_TO:
			break;
		case FileObserver.OPEN:
			System.out.println("event: 文件或目录被打开" + ", path: " + paths);
			Log.i("observer", "打开文件");
			break;
		}
		
	}
}
