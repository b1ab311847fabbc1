/*
 * Drives a device over a line-based text protocol. Commands go out as "$verb deviceid|...|\r\n"
 * strings. DecoderFtpBuffer splits replies from a byte queue into a header and a body whose length
 * is a bracketed number in the header. analyseRecvData routes by the header's verb: "$putb" chunks
 * are written to the save file in offset order, "$getb" gives back a status code, and "$list" text
 * goes to the list callback, unzipped when flagged. getb must come before its chunks, because it
 * resets the expected offset and the staged buffer. Data is stored only after setSaveFile.
 */
package com.renmelin.app.devicecom;

import android.util.Log;

import com.renmelin.app.utility.ProtocolUtil;
import com.renmelin.app.utility.SocketClient;

import java.io.ByteArrayOutputStream;

public class FtpCom extends DeviceCom
{
	/**
	 * Bytes before the first '$' are dropped. From there every byte is copied into the header
	 * until a '\r' after a '|' is followed by '\n'. decode is never changed inside the loop, so
	 * when it is true the loop ends only on a complete header. The body of buf_len bytes is then
	 * pulled from the same queue.
	 */
	public static void DecoderFtpBuffer(MyQueue data,FtpBuffer devicebuffer,Boolean decode) {
		boolean head_start = false;
		boolean head_mid = false;
		boolean head_end = false;
		byte pull = 0;
		byte pull_n = 0;
		ByteArrayOutputStream out_head = new ByteArrayOutputStream();
		
		while (decode) {
			pull = data.pull_byte();
			if (pull == '$') {
				head_start = true;
			}
			if (head_start) {					
				out_head.write(pull);
			}			
			if (pull == '|' && head_start) {			
				head_mid = true;
			}
			if (pull == '\r' && head_mid) {				
				pull_n = data.pull_byte();
				out_head.write(pull_n);
				if (pull_n == '\n') {				
					head_end = true;
				}
			}
			if (head_end) {
				devicebuffer.head = out_head.toByteArray();
				devicebuffer.buf_len = getFtpLen(devicebuffer.head);
				break;
			}
		}
		if(devicebuffer.buf_len > 0){
			devicebuffer.buffer = data.pull(devicebuffer.buf_len);
		}		
	}
	
	/**
	 * Parses the decimal between a '[' and the next ']'. For example, "$putb
	 * 0|a.jpg|1000|400|[200]\r\n" gives 200. A header without '[' gives 0, and non-digits throw
	 * NumberFormatException.
	 */
	public static int getFtpLen(byte[] data) {
		Log.e("DecoderFtpBuffer", "get:  "+ProtocolUtil.toString(data));
		boolean start_find = false;
		int len = 0,start = 0,end = 0;
		for (int i = 0; i < data.length; i++) {
			if(data[i] == '['){
				start = i + 1;
				start_find = true;
			}
			if(start_find && data[i] == ']'){
				end = i - 1;
				break;
			}
		}
		if(start > 0){
			byte[] len_bytes = new byte[end-start+1];
			System.arraycopy(data, start, len_bytes, 0, end-start+1);
			len = Integer.parseInt(new String(len_bytes));
		}
		Log.e("getFtpLen",String.valueOf(len));
		return len;
	}
	
	@Override
	public int analyseRecvData(byte[] head,byte[] buffer,int buffer_len)
	{	
		int ret_val = 0;
		if(getFileType(head)==DeviceConstant.PUTBA_CMD_FILE &&
	    		buffer_len > 0){					      
		      int filesize = getFilesize(head);
		      int fileseek = getFileseek(head);	      
		      // A seek field that is missing or not a number parses to -1, so that chunk is
		      // skipped.
		      if(fileseek != DeviceConstant.NULL_CMD_FILE)
		      ret_val = analyseFileData(filesize,fileseek,buffer);		      
		} else if(getFileType(head)== DeviceConstant.GETBA_CMD_FILE){
			int putfile_code = getFileCode(head);
			if (putfile_code != 0){
				return putfile_code;
			}
		}else if(getFileType(head)== DeviceConstant.LISTA_CMD_FILE){
			int get_list_code = getFileCode(head);
			if(get_list_code != 0){
				if(remoteFileListCallBack != null)
					remoteFileListCallBack.sendGetListFail();		
				return get_list_code;
			}
			int list_zip_type = getZipType(head);
			ret_val = analyseFileCmd_list(list_zip_type,buffer);
		}
		return ret_val;
	}
	
	//获取获取大部分返回状态
	@Override
	protected int getFileCode(byte[] data) {
		int code = 1,start = 0,end = 0;
		for (int i = 0; i < data.length; i++) {
			if(data[i] == ' '){
				start = i + 1;				
			}
			if(data[i] == '|'){
				end = i - 1;
				break;
			}
		}
		if(start > 0){
			byte[] len_bytes = new byte[end-start+1];
			System.arraycopy(data, start, len_bytes, 0, end-start+1);
			code = Integer.parseInt(new String(len_bytes));
		} 
		return code;
	}

	@Override
	public void Login()
	{
		 // The login line has the form "$log user|password|\r\n" and uses the DeviceConstant
		 // values. No reply is awaited here.
		 String log_str = "$log "+DeviceConstant.FtpUser+"|"+DeviceConstant.FtpPassword+"|\r\n";
		 byte[] logCmd = log_str.getBytes();
		 sendData(logCmd);
	}
	/**
	 * Does nothing; replies for this protocol are framed by the static DecoderFtpBuffer.
	 */
	@Override
	public void DecoderP2pBuffer(MyQueue data,P2pBuffer devicebuffer)
	{
		
	}
	
	/*文件*/
	private int needFileSeek = 0;
	
	public FtpCom(SocketClient socketClient, String deviceid_str)
	{
		super(socketClient, deviceid_str);
	}
	
	/**
	 * Zip type 1 marks gzip text. The result is always NULL_CMD_FILE (-1), with or without a
	 * callback.
	 */
	private int analyseFileCmd_list(int zip_type,byte[] data) {	      
		if(remoteFileListCallBack!=null)
	    	if(zip_type == 1)
	    		remoteFileListCallBack.sendGetListSuccess(ugzipByte(data));
	    	else
	    		remoteFileListCallBack.sendGetListSuccess(new String(data));
		return DeviceConstant.NULL_CMD_FILE;
	}
	
	/**
	 * Only a chunk that starts exactly at needFileSeek is used; repeated or out-of-order chunks
	 * return 0. For example, after getb(p,0,1000), 400-byte chunks at 0 and 400 advance the
	 * expected offset to 800. A 200-byte chunk at 800 then reaches 1000, which sets eof -1,
	 * flushes the buffer and closes the file. Progress is reported only when writePutfile actually
	 * wrote to the file.
	 */
	private int analyseFileData(int filesize,int fileseek,byte[] data){		
	      int file_eof = 0;
	      Log.e("analyseFileData", "analyseFileData: "+filesize+" "+fileseek+" "+data.length);
	      if(fileseek==needFileSeek){
	    	  if((data.length+fileseek) == filesize){
	    		  file_eof = -1;
	    	  }
	    	  if(writePutfile(fileseek, data, data.length, file_eof)){
	    		  if(downRemoteFileCallback!=null){
	    			  downRemoteFileCallback.updateFileProgress(filepath,data.length+fileseek, filesize);
	    		  }    		  
	    	  }
	    	  needFileSeek = data.length+fileseek;
		      if(file_eof == -1){
		    	  closePutfile();
		      }
	      }     
	      return file_eof;
	}
	    
	@Override
	public void list_File(String dir)
	{
		//list:$list deviceid|dir|recursive|
		String list_str = "$list "+deviceId_str+"|"+dir+"|1|\r\n";
		byte[] listCmd = list_str.getBytes();
		sendData(listCmd);
	}

	@Override
	public void getb(String path, int fileseek, int filesize)
	{
		//getb:$getb deviceid|path|seek|size|
		String getb_str = "$getb "+deviceId_str+"|"+path+"|"+fileseek+"|"+filesize+"|\r\n";
		// Resetting the expected offset and staged length lets a new request start cleanly from
		// fileseek.
		needFileSeek = fileseek;
		file_buf_len = 0;
		Log.e("getb", getb_str);
		byte[] getbCmd = getb_str.getBytes();
		sendData(getbCmd);
	}
	
    /**
     * Checks the first five header bytes, so a header shorter than five bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    protected int getFileType(byte[] data){
         int cmd=-1,offset=0;
         if(data[offset+0]=='$' && data[offset+1]=='g' && data[offset+2]=='e' && data[offset+3]=='t' && data[offset+4]=='b') {
             cmd=DeviceConstant.GETBA_CMD_FILE;
         } else if(data[offset+0]=='$' && data[offset+1]=='p' && data[offset+2]=='u' && data[offset+3]=='t' && data[offset+4]=='b') {
             cmd=DeviceConstant.PUTBA_CMD_FILE;
         }else if(data[offset+0]=='$' && data[offset+1]=='l' && data[offset+2]=='i' && data[offset+3]=='s' && data[offset+4]=='t') {
             cmd=DeviceConstant.LISTA_CMD_FILE;
         }
         return cmd;
    }

	/**
	 * Takes the digit right after the third '|'. For example, "$list 0|d|x|1|\r\n" gives 1. With
	 * fewer than three '|' the result is 0.
	 */
	protected int getZipType(byte[] data){
		int list_count = 0,list_type = 0;
		for (int i = 0; i < data.length; i++) {
			if(data[i] == '|'){
				list_count ++;
			}
			if(list_count == 3){
				list_type = data[i+1]-48;
				break;
			}
		}
		return list_type;
	}
	
    /**
     * An empty or non-numeric field gives 0. In "$putb 0|a.jpg|1000|400|[200]" the size is 1000.
     */
    protected int getFilesize(byte[] data){
        // the size field lies between the second and third '|'
        int start = 0,length = 0,gs_count = 0,size = 0;
        for (int i = 0; i < data.length; i++) {
        	if(gs_count == 0 && data[i] == '|'){
        		gs_count ++;
        	}else if(gs_count == 1 && data[i] == '|'){
        		start = i;
        		gs_count ++;
        	}else if(gs_count == 2 && data[i] == '|'){
        		length = i - start - 1;
        		break;
        	}
		}
        if(length > 0){
        	byte[] size_bytes = new byte[length];
			System.arraycopy(data, start+1, size_bytes, 0, length);
			try {
				size = Integer.parseInt(new String(size_bytes));
			} catch (Exception e) { }			
        }
		return size;
    }
    
    /**
     * Reads the field between the third and fourth '|', which is 400 in the example above. An
     * empty, missing or non-numeric field gives -1.
     */
    protected int getFileseek(byte[] data){
        int start = 0,length = 0,gs_count = 0,seek = -1;
        for (int i = 0; i < data.length; i++) {
        	if((gs_count == 0 || gs_count == 1) && data[i] == '|'){
        		gs_count ++;
        	}else if(gs_count == 2  && data[i] == '|'){
        		start = i;
        		gs_count ++;
        	}else if(gs_count == 3 && data[i] == '|'){
        		length = i - start - 1;
        		break;
        	}
		}
        if(length > 0){
        	byte[] size_bytes = new byte[length];
			System.arraycopy(data, start+1, size_bytes, 0, length);
			try {
				seek = Integer.parseInt(new String(size_bytes));
			} catch (Exception e) { }			
        }
        return seek;
    }
}
