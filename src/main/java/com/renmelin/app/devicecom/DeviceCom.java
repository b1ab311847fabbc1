/*
 * Base class for a device link. It passes sends, reads, connects and closes to a SocketClient and
 * gives subclasses shared helpers for saving a downloaded file and unzipping gzip replies. A
 * download calls setSaveFile first to open the target. Repeated writePutfile calls then stage
 * chunks and write them by file offset, and closePutfile ends it. Subclasses read the callbacks
 * set here when list or download replies arrive.
 */
package com.renmelin.app.devicecom;

import com.renmelin.app.devicecom.remotefile.RemoteFileDownloadCallBack;
import com.renmelin.app.devicecom.remotefile.RemoteFileListCallBack;
import com.renmelin.app.utility.SocketClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;

public abstract class DeviceCom
{
	protected SocketClient socketClient;
	protected String deviceId_str;
	
	protected RandomAccessFile putfile;//文件写入对象
	protected int file_buf_len = 0;
	protected int file_buf_seek = 0;
	/**
	 * The extra 400 bytes let a chunk of up to 400 bytes still fit when the staged length is just
	 * below the flush threshold.
	 */
	protected byte write_file_buf[] = new byte[DeviceConstant.FILE_BUFFER_SIZE+400];
	protected byte tp_file_buf[] = new byte[400];
	protected String filepath;
	
	protected RemoteFileDownloadCallBack downRemoteFileCallback;
	protected RemoteFileListCallBack remoteFileListCallBack;
	
	public DeviceCom() {
		super();
	}
	
	public DeviceCom(SocketClient socketClient, String deviceid_str)
	{
		this.socketClient = socketClient;
		this.deviceId_str = deviceid_str;
	}
	
	/**
	 * The previous socket, if any, is closed before it is replaced.
	 */
	public void setSocket(SocketClient socketClient)
	{
		if(this.socketClient!=null)
		{
			this.socketClient.close();
		}
		this.socketClient = socketClient;
	}
	
	public String getDeviceid()
	{
		return deviceId_str;
	}
	
	protected void sendDataBysocket(byte []cmd)
	{
		socketClient.writeBytes(cmd);
	}
	
	protected void sendData(byte []cmd)
	{
		sendDataBysocket(cmd);
	}
	
	public byte []readBytes()
	{
		return socketClient.readBytes();
	}
	
	public boolean connect()
	{
		return socketClient.connect();
	}
	
	public boolean isConnected()
	{
		return socketClient.isConnected();
	}
	
	public void close()
	{
		socketClient.close();
	}
	public void setRemoteFileDownloadCallBack(RemoteFileDownloadCallBack downRemoteFileCallback)
	{
		this.downRemoteFileCallback = downRemoteFileCallback;
	}
	
	public void setRemoteFileListCallBack(RemoteFileListCallBack remoteFileListCallBack)
	{
		this.remoteFileListCallBack = remoteFileListCallBack;
	}
	
	public abstract void Login();
	public abstract void list_File(String dir);
	public abstract void DecoderP2pBuffer(MyQueue data,P2pBuffer devicebuffer);
	public abstract int analyseRecvData(byte[] head,byte[] buffer,int buffer_len);
	public abstract void getb(String path,int fileseek,int filesize);
	protected abstract int getFilesize(byte[] data);	
	protected abstract int getFileType(byte[] data);
	protected abstract int getZipType(byte[] data);
	protected abstract int getFileseek(byte[] data);	
	protected abstract int getFileCode(byte[] data);
	
	
	/**
	 * Missing parent directories and the file are created first. The file is then opened in "rwd"
	 * mode, so each write reaches storage before returning. Failures are only printed, which
	 * leaves putfile as it was.
	 */
	public void setSaveFile(String path){
		filepath = path;
		File wfile = new File(path);
		if(wfile.getParentFile().exists()==false){
			wfile.getParentFile().mkdirs();
		}
		if(wfile.exists()==false){
			try {
				wfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			putfile = new RandomAccessFile(wfile,"rwd");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * seek is the file offset of data, so staged bytes begin file_buf_len bytes earlier. For
	 * example, with 15800 bytes staged, a 400-byte chunk at seek 16000 brings the total to 16200,
	 * which is at least 16000. The buffer is then written at offset 16000-15800=200. Returns true
	 * when bytes went to the file.
	 */
	protected boolean writePutfile(int seek,byte[] data,int data_length,int eof) {		
		boolean wrote = false;
		if(filepath==null)return wrote;
		
		// When the chunk cannot fit, the staged bytes and then the chunk are written straight to
		// the file without copying.
		if(data_length > write_file_buf.length - file_buf_len){
			try {
				putfile.seek(seek-file_buf_len);
				putfile.write(write_file_buf, 0, file_buf_len);
				putfile.write(data, 0, data_length);
				file_buf_len = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		
		System.arraycopy(data, 0, write_file_buf,file_buf_len,data_length);
		file_buf_len += data_length;
		// eof == -1 forces a flush, so a final partial buffer below the threshold still reaches
		// the file.
		if(file_buf_len >= DeviceConstant.FILE_BUFFER_SIZE || eof == -1){
			file_buf_seek = seek-(file_buf_len-data_length);
			try {
				putfile.seek(file_buf_seek);
				putfile.write(write_file_buf, 0, file_buf_len);
				file_buf_len = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			wrote = true;
		}		
		return wrote;
	}
	
	protected void closePutfile() {
		if(putfile!=null)
		try {
			putfile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inflates the whole input in 4096-byte reads and decodes it with the platform default
	 * charset. Returns null if the data cannot be read as gzip.
	 */
	protected String ugzipByte(byte[] data) {  
		String result = null;
		ByteArrayInputStream in = new ByteArrayInputStream(data);        
		ByteArrayOutputStream out = new ByteArrayOutputStream();  
		GZIPInputStream gis = null; 
		try { 
			gis = new GZIPInputStream(in); 
		} catch (Exception e) { } 

		byte[] read_buffer = new byte[4096]; 
		int count = -100;
		try {
			while ((count = gis.read(read_buffer)) != -1) { 
				out.write(read_buffer, 0, count); 
			}
			result =  new String(out.toByteArray());
			out.close(); 
			gis.close(); 
			in.close(); 
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return result;           
	}	 
}
