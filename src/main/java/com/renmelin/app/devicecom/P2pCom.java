/*
 * Runs the device protocol over one socket. Bytes are framed from a queue into packets, and each
 * packet is routed by its fourth header byte to a command, live-stream or file/list handler.
 * Replies, requests and acknowledgements go back through sendData. The live stream and the file
 * transfer both move an expected offset forward in steps of 400 bytes. Each keeps early chunks in
 * a list sorted by offset and asks again for the missing offset when a gap appears. Alarm and
 * urgency commands reset twelve picture slots; later 0x81 packets fill those slots until each
 * picture is complete and written to disk.
 */
package com.renmelin.app.devicecom;

import android.annotation.SuppressLint;
import android.util.Log;

import com.renmelin.app.utility.ProtocolUtil;
import com.renmelin.app.utility.SocketClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

import struct.JavaStruct;
import struct.StructException;

public class P2pCom extends DeviceCom{
	/**
	 * Becomes true once the first six header bytes are pulled. From then on tcpHead is a six-byte
	 * sliding window that is kept between DecoderP2pBuffer calls.
	 */
	private boolean fHead = false;
	private byte[] tcpHead = null;
	/**
	 * Next live-stream offset expected in order; it grows by 400 for each chunk delivered.
	 */
	private int needMonitorSeek = 0;
	private byte[] deviceId_b = null;
	/**
	 * -1 means chunks are arriving in order. 0 means a gap has been reported and later chunks are
	 * being held in tpMonitorList until the gap is filled.
	 */
	private int pMonitorSeek = -1;
	/**
	 * Held in ascending packnum order with no duplicates, because insertRtdata keeps it that way.
	 */
	private List<TcpPack> tpMonitorList = new ArrayList<TcpPack>();
	/**
	 * Times of the last P and A sends. They throttle repeats, at 2000 ms for P and 1000 ms for A.
	 */
	private long pMonitorTime = 0;
	private long aMonitorTime = 0;
	/**
	 * A 20-byte frame reused by every sendMonitor call. The constructor copies the device id into
	 * it at offset 6, and the other bytes are rewritten on each send.
	 */
	private byte[] send_monitor_data = new byte[20];
	/**
	 * Set by list_File and getb; the first reply after that sends putbA once and clears it.
	 */
	private boolean isFirst = true;
	private int needFileSeek = 0;
	private int needListSeek = 0;
	private int pFileSeek = -1;
	private long pFileTime = 0;
	private List<TcpPack> tpFileList = new ArrayList<TcpPack>();
	/**
	 * Zero disables SendResendCMD. Otherwise it holds the time of the last incomplete picture
	 * packet or the last resend round.
	 */
	private long resendTime = 0;
	/**
	 * Set to -1 by the first accepted picture data packet in analyseDataCmd, and back to 0 by
	 * ResetPicCmd.
	 */
	private int receiveCmdflag = 0;//0未收到消息，-1收到消息
	
	private byte cmdPicCount;//call合并通知上传客户端的照片数量
	private int mPicCount = 0;//已收到照片数量
	private String eventType = "";
	/**
	 * Twelve slots, indexed by the picture id in byte 15 of a data packet.
	 */
	private PicDataBuffer[] picBuffer = null;
	/**
	 * Paths of completed pictures, handed to notifyAlarm and cleared by ResetPicCmd.
	 */
	private ArrayList<String>savePicList = null;  
	public boolean heartBeat = false;

	/**
	 * Path of the last picture file; writePutpic returns it unchanged when picdir is null.
	 */
	private String picpath;
	private String picdir; 
	
	private GetPicCallBack getPicCallBack;//拍照回调接口
	private int resendCount = 0;
	/**
	 * Open handle of the picture file being written; closePutpic closes it and sets it to null.
	 */
	private RandomAccessFile putPic;
	
	
	public P2pCom(SocketClient socketClient,String deviceid_str) {
		super(socketClient,deviceid_str);
		//监控包
		deviceId_b = ProtocolUtil.hexStringToBytes(deviceId_str);
		if(deviceId_b!=null){
			System.arraycopy(deviceId_b, 0, send_monitor_data, 6, deviceId_b.length);
		}
		savePicList = new ArrayList<>();
		// With 0, incoming 0x81 packets go to analysePicData until an alarm or urgency command
		// switches the mode.
		curPicCmd = 0;
		picBuffer = new PicDataBuffer[12];
		// Slot buffers start null and are sized on the first packet; the bit sets start with room
		// for 128 packet numbers.
		for(int i = 0 ; i < 12 ; i++){
			picBuffer[i] = new PicDataBuffer();
			picBuffer[i].buf_len = 0;
			picBuffer[i].btRecivePack = new BitSet(128);
			picBuffer[i].btTotalPack = new BitSet(128);
		}
	}
	
	/**
	 * Echoes an incoming command as a reply. It copies the 6-byte head plus data_len body bytes,
	 * sets byte 1 to 0x0A where requests carry 0x0B, and puts acktype at byte 19. Byte 19 is body
	 * byte 13, the command byte that analyseCmdData switches on. So a 0x0F heartbeat goes back
	 * with 0x10 in that place.
	 */
	public void sendheartAck(byte[] head,byte[] data,int data_len,byte acktype){
		byte[] send_heart = new byte[head.length+data_len];
		System.arraycopy(head, 0, send_heart, 0, head.length);
		System.arraycopy(data, 0, send_heart, head.length, data_len);
		send_heart[1] = 0x0A;
		send_heart[19] = acktype;
		// Byte 20 is zeroed first, so the checksum is computed with zero at that position and not
		// with the value received there.
		send_heart[20] = 0;
		send_heart[20] = ProtocolUtil.checkSum(send_heart);
		sendData(send_heart);
	}
	
	/**
	 * Packs cmd with JavaStruct and puts SEND_DATA_HEAD in front. It then writes the device id
	 * from byte 30 and the body length into bytes 4-5. The checksum goes into byte 20 last, so it
	 * covers the id and the length.
	 */
	public void sendACK(DeviceCmd cmd) {
		try {
			byte[] send_cmd = JavaStruct.pack(cmd);
			int send_data_len = send_cmd.length + DeviceConstant.SEND_DATA_HEAD.length;
			byte[] send_data = new byte[send_data_len];
			System.arraycopy(DeviceConstant.SEND_DATA_HEAD,0,send_data,0,DeviceConstant.SEND_DATA_HEAD.length);
			System.arraycopy(send_cmd,0,send_data,DeviceConstant.SEND_DATA_HEAD.length,send_cmd.length);
			if(deviceId_b != null){
				System.arraycopy(deviceId_b,0,send_data,30,deviceId_b.length);
			}
			// The length counts only what follows the header; for example, a packed command of 32
			// bytes gives 32.
			byte[] send_data_len_b = ProtocolUtil.shortToByte((short) (send_data_len - DeviceConstant.SEND_DATA_HEAD.length));
			send_data[4] = send_data_len_b[0];
			send_data[5] = send_data_len_b[1];
			byte checkSum = ProtocolUtil.checkSum(send_data);
			send_data[20] = checkSum;
			sendData(send_data);
		} catch (StructException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same framing as sendACK(DeviceCmd), with a payload after the packed command.
	 */
	public void sendACK(DeviceCmd cmd,byte[] data) {
		// sSize is set before packing so that the packed command carries the payload length. For
		// example, a 2-byte payload gives sSize 2 and a length field of packed size plus 2.
		cmd.sSize = ProtocolUtil.shortToByte((short)data.length);
		try {
			byte[] send_cmd = JavaStruct.pack(cmd);
			int send_data_len = send_cmd.length + DeviceConstant.SEND_DATA_HEAD.length + data.length;
			byte[] send_data = new byte[send_data_len];
			System.arraycopy(DeviceConstant.SEND_DATA_HEAD,0,send_data,0,DeviceConstant.SEND_DATA_HEAD.length);
			System.arraycopy(send_cmd,0,send_data,DeviceConstant.SEND_DATA_HEAD.length,send_cmd.length);
			System.arraycopy(data,0,send_data,DeviceConstant.SEND_DATA_HEAD.length+send_cmd.length,data.length);
			if(deviceId_b != null){
				System.arraycopy(deviceId_b,0,send_data,30,deviceId_b.length);
			}
			byte[] send_data_len_b = ProtocolUtil.shortToByte((short) (send_data_len - DeviceConstant.SEND_DATA_HEAD.length));
			send_data[4] = send_data_len_b[0];
			send_data[5] = send_data_len_b[1];
			byte checkSum = ProtocolUtil.checkSum(send_data);
			send_data[20] = checkSum;
			sendData(send_data);
		} catch (StructException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Frame: SEND_CONTROL_HEAD, device id, then the command byte twice. Any exception is printed
	 * and reported as false.
	 */
	public boolean sendControl(byte cmd){
		try{
			byte[] command = new byte[2];
			command[0] = cmd;
			command[1] = cmd;
			byte[] send_data = new byte[DeviceConstant.SEND_CONTROL_HEAD.length+deviceId_b.length+command.length];
			System.arraycopy(DeviceConstant.SEND_CONTROL_HEAD, 0, send_data, 0, DeviceConstant.SEND_CONTROL_HEAD.length);
			if(deviceId_b!=null){
				System.arraycopy(deviceId_b, 0, send_data, DeviceConstant.SEND_CONTROL_HEAD.length, deviceId_b.length);
			}
			System.arraycopy(command, 0, send_data, DeviceConstant.SEND_CONTROL_HEAD.length+deviceId_b.length, command.length);
			sendData(send_data);
			return true;
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Checks the first four bytes for a packet start: FF 0B F7 followed by 00, C0 or 80. These are
	 * the three kinds analyseRecvData handles. Bytes 4-5 are the length and are not checked.
	 */
	public static final boolean equalPackdata(byte[] head){
		boolean equal = false;
		if (head[0]==(byte)0xFF && head[1]==(byte)0x0B && head[2]==(byte)0xF7 && ((head[3]==(byte)0x00)||(head[3]==(byte)0xC0)||(head[3]==(byte)0x80))) {
			equal = true;
		}
		return equal;
	}
	
	@Override
	public void DecoderP2pBuffer(MyQueue data,P2pBuffer devicebuffer) {
		if(!fHead){
			tcpHead = data.pull(6);
			fHead = true;
		}
		if(equalPackdata(tcpHead)){
			System.arraycopy(tcpHead, 0, devicebuffer.head, 0, 6);
			byte[] pack_length = new byte[2];
			pack_length[0] =tcpHead[4];
			pack_length[1] = tcpHead[5];
			// Bytes 4-5 of the header give the body length to read.
			int length = ProtocolUtil.byteToInt(pack_length);
			for(int i=0;i<length;i++){
				devicebuffer.buffer[devicebuffer.buf_len] = data.pull_byte();
				tcpHead[0] = tcpHead[1];
				tcpHead[1] = tcpHead[2];
				tcpHead[2] = tcpHead[3];
				tcpHead[3] = tcpHead[4];
				tcpHead[4] = tcpHead[5];
				tcpHead[5] = devicebuffer.buffer[devicebuffer.buf_len];
				devicebuffer.buf_len++;
				if(equalPackdata(tcpHead)){
					devicebuffer.buf_len = devicebuffer.buf_len-6;
					break;
				}
			}
		}else{
			tcpHead[0] = tcpHead[1];
			tcpHead[1] = tcpHead[2];
			tcpHead[2] = tcpHead[3];
			tcpHead[3] = tcpHead[4];
			tcpHead[4] = tcpHead[5];
			tcpHead[5] = data.pull_byte();
		}
	}

	@Override
	public int analyseRecvData(byte[] head, byte[] buffer, int buffer_len) {
		int ret_val = 0;
		if(buffer_len>0){
			if(head[1]==(byte)0x0B && head[3]==(byte)0x00) {
				ret_val = analyseCmdData(head,buffer,buffer_len);
			}else if(head[3]==(byte)0xC0 && head[1]==(byte)0x0B){
				analyseRealtimeData(buffer,buffer_len);
			}else if(head[3]==(byte)0x80 && head[1]==(byte)0x0B){
				// Type 2 means body bytes 8-12 spell "$putb", a file data chunk. It is used only
				// when a payload and a valid offset were parsed.
				if(getFileType(buffer)==2){
					int filesize = getFilesize(buffer);
					int fileseek = getFileseek(buffer);
					byte[] data = getData(buffer, buffer_len);
					if(data!=null && fileseek != -1){
						ret_val = analyseFileData(filesize,fileseek,data);
					}
				}else if(getFileType(buffer)==0){//$list[12]1|
					int code = getFileCode(buffer);
					// A nonzero status tells the list callback that the request failed, and the
					// status is returned instead of parsing data.
					if(code != 0){
						if(remoteFileListCallBack!=null){
							remoteFileListCallBack.sendGetListFail();
						}
						return code;
					}
					int listsize = getListsize(buffer);
					int listseek = getListseek(buffer);
					int type = getZipType(buffer);
					byte[] data = getData(buffer, buffer.length);
					ret_val = analyseFileCmd_list(type,listsize,listseek,data);
				}else{
					// Other replies, including "$getb" which yields 1, get no further handling.
					getFileType(buffer);
				}

			}
		}
		return ret_val;
	}

	private MyQueue cache;
	
	/**
	 * Live-stream chunks are pushed here; while it is null they are dropped.
	 */
	public void setMonitorCache(MyQueue cache){
		this.cache = cache;
	}
	
	/**
	 * Leaves out the first 14 body bytes, the control fields read at offsets 8-13, and pushes the
	 * rest.
	 */
	private void senddataToMonitorCache(byte[] data,int data_len){
		if(cache != null){
			cache.push(data, 14, data_len-14);
		} 
	} 
	
	/**
	 * Sets iID to 0x99 0x66 and the type byte; startMonitor passes the stream letter from
	 * getMonitorType.
	 */
	public void send99Msg(byte type){
		DeviceCmd cmd = new DeviceCmd();
		cmd.iID[0] = (byte) 0x99;
		cmd.iID[1] = (byte) 0x66;
		cmd.iID[2] = type;
		cmd.bCmd = 0x10;
		sendACK(cmd);
	}
	
	/**
	 * Frame layout: header FF 0A F7 C0, length 0x000E (the 14 bytes after the 6-byte header),
	 * device id from 6, flag at 14, 4-byte sequence at 15-18 and 0x45 at 19. The 0x45 matches the
	 * end marker analyseRealtimeData expects at body offset 13.
	 */
	private void sendMonitor(byte[] sequence,byte flag){
		send_monitor_data[0] = (byte) 0xFF;
		send_monitor_data[1] = 0x0A;
		send_monitor_data[2] = (byte) 0xF7;
		send_monitor_data[3] = (byte) 0xC0;
		send_monitor_data[4] = 0x00;
		send_monitor_data[5] = 0x0E;
		send_monitor_data[19] = 0x45;
		send_monitor_data[14] = flag;
		System.arraycopy(sequence, 0, send_monitor_data, 15, 4);
		sendData(send_monitor_data);
	}
	
	/**
	 * Records the send time; analyseRealtimeData uses it to send A at least every 1000 ms between
	 * the every-fourth-chunk sends.
	 */
	public void sendA(byte[] sequence) {
		aMonitorTime = System.currentTimeMillis();
		sendMonitor(sequence, (byte)0x41);
	}
	
	/**
	 * Records the send time so that repeated P requests while a gap is open are sent at most every
	 * 2000 ms.
	 */
	public void sendP(byte[] sequence) {
		pMonitorTime = System.currentTimeMillis();
		sendMonitor(sequence, (byte)0x50);
	}
	
	/**
	 * B, D and S carry an all-zero sequence.
	 */
	public void sendB() {
		byte[] sequence = new byte[4];
		sendMonitor(sequence, (byte)0x42);
	}
	
	public void sendD() {
		byte[] sequence = new byte[4];
		sendMonitor(sequence, (byte)0x44);
	}

	public void sendS() {
		byte[] sequence = new byte[4];
		sendMonitor(sequence, (byte)0x53);
	}
	
	/**
	 * Inserts in ascending packnum order and ignores an existing number. For example, with [800,
	 * 2000]: 1200 is inserted at index 1, 800 is ignored and 2400 is appended.
	 */
	private void insertRtdata(TcpPack rtpack){
		if(tpMonitorList.size() != 0){
			for(int i = 0;i < tpMonitorList.size(); i++){
				TcpPack curPack = tpMonitorList.get(i);
				if(rtpack.getPacknum() < curPack.getPacknum()){
					tpMonitorList.add(i,rtpack);
					return;
				}else if(rtpack.getPacknum() == curPack.getPacknum()){
					return;
				}
			}
			tpMonitorList.add(rtpack);
		}else{
			tpMonitorList.add(rtpack);
		}
	}
	
	/**
	 * Body layout: flag at 8, sequence at 9-12, end marker 0x45 at 13; packets without the marker
	 * are dropped. A B flag is answered with two D sends. A D flag with fewer than 400 bytes gets
	 * a P for needMonitorSeek. Longer D packets are stream chunks.
	 */
	public void analyseRealtimeData(byte[] data,int data_len){
		byte flag = data[8];
		byte end = data[13];
		byte[] sequence = new byte[4];
		System.arraycopy(data, 9, sequence, 0, 4);
		int packsequence = ProtocolUtil.byteToInt(sequence);
		if(end != 0x45){
			return;
		}else{
			if(flag == 0x42){
				sendD();
				sendD();
			}else if(flag == 0x44 ){
				if(data_len<400){
					sendP(ProtocolUtil.intToBytes(needMonitorSeek));
				}else{
					// In order mode: offsets below the expected one are old and ignored, and an
					// exact match is delivered. A higher offset opens a gap, which sends P and
					// stores a copy of the chunk.
					if(pMonitorSeek == -1){
						if(packsequence < needMonitorSeek)
							return;
						if(packsequence==needMonitorSeek){
							needMonitorSeek = needMonitorSeek + 400;
							//p4发一次
							if((packsequence/400)%4==0||(System.currentTimeMillis()-aMonitorTime>1000)){
								sendA(sequence);
							}
							Log.e("packsequence -1", "packsequence "+packsequence);
							senddataToMonitorCache(data,data_len);
						}else{
							pMonitorSeek = 0;
							sendP(ProtocolUtil.intToBytes(needMonitorSeek));
							TcpPack rtpack = new TcpPack();
							rtpack.setPacknum(packsequence);
							rtpack.setCloneBuffer(data, data_len);
							insertRtdata(rtpack);
						}
					}else{
						// The missing chunk arrived, so the code goes back to in-order mode and
						// drains the list. Consecutive entries are delivered, stale ones are
						// removed, and the first entry past a new gap sends P and stops. For
						// example, with need 800 and list [1200, 2000], chunk 800 moves need to
						// 1200, entry 1200 moves it to 1600, and entry 2000 sends P(1600).
						if(packsequence==needMonitorSeek){
							pMonitorSeek = -1;
							needMonitorSeek = needMonitorSeek + 400;
							Log.e("packsequence !-1", "packsequence "+packsequence);
							senddataToMonitorCache(data,data_len);
							sendA(sequence);
							
							Iterator<TcpPack> it = tpMonitorList.iterator(); 
					        while(it.hasNext()) {
					        	TcpPack rtpack = it.next();
					        	if(rtpack.getPacknum() == needMonitorSeek){
					        		Log.e("packsequence  rt", "packsequence "+needMonitorSeek);
					        		senddataToMonitorCache(rtpack.getBuffer(),rtpack.getBuffer().length);
									sendA(ProtocolUtil.intToBytes(rtpack.getPacknum()));
									needMonitorSeek = needMonitorSeek + 400;
									it.remove();
					        	}else if(rtpack.getPacknum() < needMonitorSeek){
					        		it.remove();
					        	}else if(rtpack.getPacknum() > needMonitorSeek){
					        		sendP(ProtocolUtil.intToBytes(needMonitorSeek));
					        		break;
					        	}
					        }
						}else{
							// While the gap is open, each chunk is stored and P is repeated only
							// after 2000 ms.
							if((System.currentTimeMillis()-pMonitorTime)>2000){
								sendP(ProtocolUtil.intToBytes(needMonitorSeek));
							}
							TcpPack rtpack = new TcpPack();
							rtpack.setPacknum(packsequence);
							rtpack.setCloneBuffer(data, data_len);
							insertRtdata(rtpack);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Resets the stream state before the stream-type request and B, so the first chunk expected is
	 * offset 0. Each request is sent twice.
	 */
	public void startMonitor(int monitor){
		needMonitorSeek = 0;
		pMonitorSeek = -1;
		tpMonitorList.clear();
		pMonitorTime = 0 ;
		send99Msg(getMonitorType(monitor));
		send99Msg(getMonitorType(monitor)); 
		sendB();
		sendB();
	}
	
	public void stopMonitor(){
		// S is passed to sendData before the socket is closed.
		sendS();
		tpMonitorList.clear();
		socketClient.close();
	}
	
	/**
	 * Maps 0-5 to H, M, L, h, m, l; any other value falls back to 'm', the same as 4.
	 */
	private static byte getMonitorType(int streamType) {
		byte bStream = 'm';
		switch (streamType) {

		case 0:
			bStream = 'H';
			break;
		case 1:
			bStream = 'M';
			break;
		case 2:
			bStream = 'L';
			break;
		case 3:
			bStream = 'h';
			break;
		case 4:
			bStream = 'm';
			break;
		case 5:
			bStream = 'l';
			break;
		default:
			break;
		}
		return bStream;
	}
	
	/**
	 * Frame: FILE_HEAD, device id, command text, FILE_BLANK. An unknown id becomes eight zero
	 * bytes and is kept for later sends. Bytes 4-5 get the total minus FILE_HEAD; with an 8-byte
	 * id, "$afrm 400|" (10 bytes) gives 18 plus the FILE_BLANK length.
	 */
	private void sendFile(byte[] cmd){
		if(deviceId_b == null){
			deviceId_b = new byte[8];
		}
		ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(DeviceConstant.FILE_HEAD.length+deviceId_b.length+cmd.length+DeviceConstant.FILE_BLANK.length);
		arrayBuffer.append(DeviceConstant.FILE_HEAD,0,DeviceConstant.FILE_HEAD.length);
		arrayBuffer.append(deviceId_b,0,deviceId_b.length);
		arrayBuffer.append(cmd,0,cmd.length);
		arrayBuffer.append(DeviceConstant.FILE_BLANK,0,DeviceConstant.FILE_BLANK.length);
		byte[] send_cmd = arrayBuffer.toByteArray();
		byte[] len = ProtocolUtil.shortToByte((short)(send_cmd.length-DeviceConstant.FILE_HEAD.length));
		send_cmd[4] = len[0];
		send_cmd[5] = len[1];
		sendData(send_cmd);
	}
	
	@Override
	public void Login() {	

	}

	@Override
	public void list_File(String dir) {
		needListSeek = 0;
		isFirst = true;
		String list_str = "$list " + dir + "|0|";
		byte[] listCmd = list_str.getBytes();
		sendFile(listCmd);
	}


	@Override
	public void getb(String path,int fileseek,int filesize) {
		String getb_str = "$getb "+path+"|"+fileseek+"|";
		needFileSeek = fileseek;
		isFirst = true;
		file_buf_len = 0;
		pFileSeek = -1;
		byte[] getbCmd = getb_str.getBytes();
		sendFile(getbCmd);
	}
	
	/**
	 * Sends "$halt need|received|", giving the expected offset next to the one that arrived. The
	 * time is stored to throttle repeats to every 2000 ms.
	 */
	public void halt(int needseek,int recvseek){
		pFileTime = System.currentTimeMillis();
		String halt_str = "$halt "+needseek+"|"+recvseek+"|";
		byte[] haltCmd = halt_str.getBytes();
		sendFile(haltCmd);
	}
	
	/**
	 * Sent once, on the first reply after getb or list_File, with the offset of that reply.
	 */
	public void putbA(int seek){
		String putbA_str = "$putbA 0|"+seek+"|";
		byte[] putbACmd = putbA_str.getBytes();
		sendFile(putbACmd);
	}

	/**
	 * Confirms data up to the given offset.
	 */
	public void afrm(int seek){
		String afrm_str = "$afrm "+seek+"|";
		byte[] afrmCmd = afrm_str.getBytes();
		sendFile(afrmCmd);
		Log.e("afrm", seek+"");
	}
/*
 * 文件有关方法
 */
	private void insertFiledata(TcpPack filepack){
		if(tpFileList.size() != 0){
			for(int i = 0;i < tpFileList.size(); i++){
				TcpPack curPack = tpFileList.get(i);
				if(filepack.getPacknum() < curPack.getPacknum()){
					tpFileList.add(i,filepack);
					return;
				}else if(filepack.getPacknum() == curPack.getPacknum()){
					return;
				}
			}
			tpFileList.add(filepack);
		}else{
			tpFileList.add(filepack);
		}
	}
	
	/**
	 * Same in-order and buffering scheme as the live stream, keyed on needFileSeek and pFileSeek.
	 * It writes each in-order chunk and reports progress, and returns -1 once the chunk ending at
	 * filesize is written. At the end it confirms filesize twice and closes the file.
	 */
	private int analyseFileData(int filesize,int fileseek,byte[] data){
		int file_eof = 0;
		Log.e("fileseek ", fileseek+" "+filesize);
		if(isFirst){
			putbA(fileseek);
			isFirst = false;
		}
		if(pFileSeek == -1){
			if(fileseek < needFileSeek)
				return file_eof;
			if(fileseek==needFileSeek){
				//如果还没收完一帧 继续halt
				if(data.length + fileseek < filesize && data.length != 400){
					halt(needFileSeek,fileseek);
					Log.e("halt <", needFileSeek+" "+fileseek);
				}else{
					// For example, filesize 1000 with 200 bytes at offset 800 reaches the end, so
					// file_eof becomes -1.
					if(data.length + fileseek == filesize)
						file_eof = -1;
					// In order mode confirms only every FILE_INTERVAL_NUM-th chunk, counted by
					// offset / 400.
					if((fileseek/400)%DeviceConstant.FILE_INTERVAL_NUM==0){
						afrm(fileseek);
					}
					if(writePutfile(fileseek, data, data.length, file_eof)){
						if(downRemoteFileCallback!=null){
							downRemoteFileCallback.updateFileProgress(filepath, fileseek+data.length, filesize);
						}
					}
					needFileSeek = needFileSeek + 400;
					if(file_eof == -1){
						afrm(filesize);
						afrm(filesize);
						closePutfile();

					}
				}
			}else{
				// Gap found: the chunk is held in tpFileList and the device is told which offset
				// is missing.
				pFileSeek = 0;
				halt(needFileSeek,fileseek);
				Log.e("halt ", needFileSeek+" "+fileseek);
				TcpPack filepack = new TcpPack();
				filepack.setPacknum(fileseek);
				filepack.setCloneBuffer(data);
				insertFiledata(filepack);
			}
		}else{
			// The gap is filled. Every chunk from here on, buffered ones included, is confirmed,
			// and the drain stops at the end of the file or at the next gap.
			if(fileseek==needFileSeek){
				pFileSeek = -1;
				needFileSeek = needFileSeek + 400;
				if(data.length + fileseek == filesize)
					file_eof = -1;
				afrm(fileseek);
				if(writePutfile(fileseek, data, data.length, file_eof)){
					if(downRemoteFileCallback!=null){
						downRemoteFileCallback.updateFileProgress(filepath, fileseek+data.length, filesize);
					}
				}
				if(file_eof != -1){
					Iterator<TcpPack> it = tpFileList.iterator(); 
			        while(it.hasNext()) {
			        	TcpPack rtpack = it.next();
			        	if(rtpack.getPacknum() == needFileSeek){
							afrm(needFileSeek);
							if(rtpack.getPacknum() + rtpack.getBuffer().length == filesize)
								file_eof = -1;
							if(writePutfile(needFileSeek, rtpack.getBuffer(), rtpack.getBuffer().length, file_eof)){
								if(downRemoteFileCallback!=null){
									downRemoteFileCallback.updateFileProgress(filepath, needFileSeek+rtpack.getBuffer().length, filesize);
								}
							}
							if(file_eof == -1){
								afrm(filesize);
								afrm(filesize);
								closePutfile();
								// At end of file the loop leaves without removing the entry or
								// moving needFileSeek forward.
								break;
							}
							needFileSeek = needFileSeek + 400;
							it.remove();
			        	}else if(rtpack.getPacknum() < needFileSeek){
			        		it.remove();
			        	}else if(rtpack.getPacknum() > needFileSeek){
			        		halt(needFileSeek,rtpack.getPacknum());
			        		break;
			        	}
			        }
				}else{
					afrm(filesize);
					afrm(filesize);
					closePutfile();
				}
			}else{
				// Still waiting for the gap; halt repeats at most every 2000 ms while chunks are
				// stored.
				if((System.currentTimeMillis()-pFileTime)>2000){
					halt(needFileSeek,fileseek);
					Log.e("halt  else", needFileSeek+" "+fileseek);
				}
				TcpPack filepack = new TcpPack();
				filepack.setPacknum(fileseek);
				filepack.setCloneBuffer(data);
				insertFiledata(filepack);
			}
		}
		return file_eof;
	}
	
	/**
	 * Same in-order rule as file chunks, but with no buffering: an out-of-order chunk only sends
	 * halt and is dropped. Data goes to the list callback, and when offset plus length reaches
	 * listsize the collected bytes are delivered. Type 1 is passed through ugzipByte; any other
	 * type is passed as a String. It returns -1 then.
	 */
	private int analyseFileCmd_list(int type,int listsize, int listseek,byte[] data){
		int flag = 0;
		Log.e("analyseFileCmd_list",listsize+" "+listseek+" "+data.length);
		if(isFirst){
			putbA(listseek);
			isFirst = false;
		}
		if(listseek < needListSeek)
			return flag;
		if(listseek==needListSeek){
			if(data.length + listseek < listsize && data.length != 400){
				halt(needListSeek,listseek);
			}else{
				// Confirms every other chunk. For example, offset 800 with 400 bytes gives 2 % 2
				// == 0, so afrm is sent; offset 1200 gives 3, so no afrm. An empty chunk divides
				// by 400 instead of 0.
				if(listseek / ((data.length>0)?(data.length):400) %2 == 0){
				afrm(listseek);
				}
				if(remoteFileListCallBack!=null){
					remoteFileListCallBack.addListcmd(data);
				}
				needListSeek = needListSeek + 400;
				if(data.length + listseek == listsize){
					if(remoteFileListCallBack!=null){
						if(type==1){
							remoteFileListCallBack.sendGetListSuccess(ugzipByte(remoteFileListCallBack.getListcmd()));
						}else{
							remoteFileListCallBack.sendGetListSuccess(new String(remoteFileListCallBack.getListcmd()));
						}
					}
					afrm(listsize);
					flag = -1;
				}
			}
		}else{
			halt(needListSeek,listseek);
		}
		return flag;
	}
	@Override
	protected int getFileCode(byte[] data){
		int code = 1;
		for(int i=0;i<data.length;i++){
			if(data[i] == '|'){
				code = (data[i-1]-'0');
				break;
			}
		}
		return code;
	}
	@Override
	protected int getFileType(byte[] data){
		int cmd = -1;
		if(data.length>=14){
			if(data[8] == '$' && data[9] == 'g' && data[10] == 'e' && data[11] == 't' && data[12] == 'b'){
				cmd = 1;
			}else if(data[8] == '$' && data[9] == 'p' && data[10] == 'u' && data[11] == 't' && data[12] == 'b'){
				cmd = 2;
			}else if(data[8] == '$' && data[9] == 'l' && data[10] == 'i' && data[11] == 's' && data[12] == 't'){
				cmd = 0;
			}
		}
		return cmd;
	}
	@Override
	protected int getZipType(byte[] data){
		int count = 0;
		int type = 0;
		for(int i=0;i<data.length;i++){
			if(data[i] == '|'){
				count++;
			}
			if(count==2){
				type = (data[i+1]-'0');
				break;
			}
		}
		return type;
	}
	/**
	 * Parses the number between the last '[' before the first following ']', searching from index
	 * 6. For example, "[400]" gives 400. Text that is not a number throws from Integer.parseInt.
	 */
	private int getFileLen(byte[] data){
		int start = 0, end = 0;
		boolean start_find = false;
		for(int i=6 ; i<data.length ; i++){
			if(data[i] == '['){
				start = i+1;
				start_find = true;
			}
			if(start_find && data[i]==']'){
				end = i-1;
				break;
			}
		}
		byte[] len_bytes = new byte[end-start+1];
		System.arraycopy(data, start, len_bytes, 0, end-start+1);
		return Integer.parseInt(new String(len_bytes));
	}
	@Override
	protected int getFilesize(byte[] data){
		int offset = 0;
		int length = 0;
		int count = 0;
		int size = 0;
		for(int i=14;i<data.length;i++){
			if(count==0 && data[i]=='|'){
				offset = i;
				count++;
			}else if(count==1 && data[i]=='|'){
				length = i - offset - 1;
				break;
			}
		}
		if(length>0){
			byte[] size_bytes = new byte[length];
			System.arraycopy(data, offset+1, size_bytes, 0, length);
			try{
				size = Integer.parseInt(new String(size_bytes));
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return size;
	}
	/**
	 * Parses the text between the third and fourth '|'; parse errors are not caught here.
	 */
	private int getListsize(byte[] data){
		int offset = 0;
		int length = 0;
		int count = 0;
		int size = 0;
		
		for(int i=0;i<data.length;i++){
			if(count<2 && data[i] == '|'){
				count++;
			}else if(count==2 && data[i] == '|'){
				offset = i;
				count++;
			}else if(count==3 && data[i] == '|'){
				length = i - offset -1;
				break;
			}
		}
		if(length>0){
			byte[] size_bytes = new byte[length];
			System.arraycopy(data, offset+1, size_bytes, 0, length);
			size = Integer.parseInt(new String(size_bytes));
		}
		return size;
	}
	/**
	 * Parses the text between the fourth '|' and the next CR byte (0x0D); without that CR it gives
	 * 0.
	 */
	private int getListseek(byte[] data){
		int offset = 0;
		int length = 0;
		int count = 0;
		int seek = 0;
		for(int i=0;i<data.length;i++){
			if(count<3 && data[i] == '|'){
				count++;
			}else if(count==3 && data[i] == '|'){
				offset = i;
				count++;
			}else if(count==4 && data[i] == 0x0D){
				length = i - offset - 1;
				break;
			}
		}
		if(length>0){
			byte[] size_bytes = new byte[length];
			System.arraycopy(data, offset+1, size_bytes, 0, length);
			seek = Integer.parseInt(new String(size_bytes));
		}
		Log.e("seek", seek+"");
		return seek;
	}
	
	@Override
	protected int getFileseek(byte[] data){
		int offset = 0;
		int length = 0;
		int count = 0;
		int seek = -1;
		for(int i=14;i<data.length;i++){
			if(count==0 && data[i]=='|'){
				count++;
			}else if(count==1 && data[i]=='|'){
				offset = i;
				count++;
			}else if(count==2 && data[i]=='|'){
				length = i - offset - 1;
				break;
			}
		}
		if(length>0){
			byte[] size_bytes = new byte[length];
			System.arraycopy(data, offset+1, size_bytes, 0, length);
			try{
				seek = Integer.parseInt(new String(size_bytes));
			}catch (Exception e){
			}
		}
		return seek;
	}
	
	/**
	 * Finds the first CR LF with bytes after it and reads the payload length from the bracketed
	 * number. It copies that many bytes after the CR LF, or returns null if there is no CR LF or
	 * too few bytes follow.
	 */
	private byte[] getData(byte[] data,int data_length){
		byte[] file_data = null;
		int i = 0;
		while(i < (data_length - 1)){
			if(data[i]==0x0D && data[i+1]==0x0A && (data_length-i-2)>0){
				int len = getFileLen(data);
				if((data_length-i-2)>=len){
					// A 400-byte payload lands in the shared tp_file_buf, so the same array is
					// returned for every full chunk and its contents change with the next one.
					if(len == 400){
						file_data = tp_file_buf;
					}else{
						file_data = new byte[len];
					}
					System.arraycopy(data, i+2, file_data, 0, len);
				}
				break;
			}else{
				i++;
			}
		}
		return file_data;
	}
/*********************************
 *拍照有关方法
 * 1.设置图片存储路径；2.设置图片回调事件接口；3.通知包回复
 ***********************************/
	public void setSavePic(String picdir){
		this.picdir = picdir;
	}
	
	public void setGetPicCallBack(GetPicCallBack getPicCallBack){
		this.getPicCallBack = getPicCallBack;
	}
	
	public void send88Msg(){
		DeviceCmd cmd = new DeviceCmd();
		cmd.iID[0] = (byte)0x88;
		cmd.bCmd = 0x10;
		sendACK(cmd);
	}
	
	public void sendRequestPic(){
		DeviceCmd cmd = new DeviceCmd();
		cmd.iID[0] = (byte)0xFF;
		cmd.bCmd = 0x10;
		sendACK(cmd);
	}
	
	public void sendRequestPic_2(){
		DeviceCmd cmd = new DeviceCmd();
		cmd.iID[0] = (byte)0xFF;
		cmd.bCmdFlg = 0x0F;
		cmd.bCmd = 0x0C;
		sendACK(cmd);
	}
	
	/**
	 * 0x82 is also the command byte SendResendCMD uses for its resend requests.
	 */
	public void sendPicAck(DeviceCmd cmd){
		cmd.bCmd = (byte)0x82;
		sendACK(cmd);
	}

	/**
	 * Body fields: sequence at 6-7, packet total at 8-9, payload size at 10-11, and byte 12
	 * selecting 400-byte (0x01) or 512-byte chunks, with the payload from 32. A packet is used
	 * only if its size equals data_len - 32. It is written at seq * packsize; for example, seq 3
	 * with 512-byte chunks goes to offset 1536. The first and last packets are acknowledged, and
	 * the last one closes the file and returns -1.
	 */
	private int analysePicData(byte[] data,int data_len){//照片中心数据回复
		int pic_eof = 0;
		byte[] seq_message = {data[6],data[7]};
		short seq = ProtocolUtil.byteToShort(seq_message);
		
		byte[] def_message = {data[8],data[9]};
		short def = ProtocolUtil.byteToShort(def_message);
		
		byte[] size_message = {data[10],data[11]};
		short size = ProtocolUtil.byteToShort(size_message);
		
		int packsize;
		if(data[12] == 0x01)
			packsize = 400;
		else
			packsize = 512;
		Log.e("analysePicData", seq+" "+def);
		if(size >= 0 && seq >= 0 && size == data_len-32){
			byte[] pic_data = new byte[size];
			System.arraycopy(data, 32, pic_data, 0, size);
			if(seq == 0){    //只建一次图片文件
				writePutpic(seq*packsize, pic_data, pic_data.length,true);
			}else{
				writePutpic(seq*packsize, pic_data, pic_data.length,false);
			}
			
			if(seq == 0 || seq == def - 1){
				DeviceCmd cmd = new DeviceCmd();
				sendPicAck(cmd);
				if(seq == def - 1){
					closePutpic();
					pic_eof = -1;
				}
			}
			if(getPicCallBack != null){
				getPicCallBack.updatePicProgress(seq, size, def);
			}
			
		}
		return pic_eof;
	}
	/**
	 * Builds a fresh path on every call, the timestamp name followed by dataID, for example "_3"
	 * for slot 3, and opens a new "rwd" handle. The caller closes it afterwards.
	 */
	public String writePutpic(int seek,byte[] data,int data_len,String dataID){
		if(picdir == null){
			return picpath;
		}else{
			File dir = new File(picdir);
			if(!dir.exists()){
				dir.mkdirs();
			}
			picpath = picdir + generateFileName() + dataID;
			File wfile = new File(picpath);
			if(!wfile.exists()){
				try {
					wfile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				putPic = new RandomAccessFile(wfile,"rwd");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			try {
				putPic.seek(seek);
				putPic.write(data, 0, data_len);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return picpath;
		}
	}
	
	/**
	 * A new timestamp path is made only when create is true; later chunks reuse picpath. The
	 * previous handle is closed and the file reopened for each chunk.
	 */
	public String writePutpic(int seek,byte[] data,int data_len,boolean create){
		if(picdir == null){
			return picpath;
		}else{
			File dir = new File(picdir);
			if(!dir.exists()){
				dir.mkdirs();
			}
			if(create){
				picpath = picdir + generateFileName();
			}
			File wfile = new File(picpath);
			if(!wfile.exists()){
				try {
					wfile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			closePutpic();
			try {
				putPic = new RandomAccessFile(wfile,"rwd");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			try {
				putPic.seek(seek);
				putPic.write(data, 0, data_len);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return picpath;
		}
	}
	
	public void deletePutpic(){
		if(picpath != null){
			File pic = new File(picpath);
			if(pic!=null && pic.exists()){
				pic.delete();
			}
		}
		
	}
	
	public void closePutpic(){
		if(putPic!=null){
			try {
				putPic.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		putPic=null;
	}
	
	public String getPicpath(){
		return picpath;
	}

	@SuppressLint("SimpleDateFormat")
	public  String generateFileName(){
	    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");    
	    String date = sDateFormat.format(new Date()); 
	    String fileName = date + ".jpg";
	    return fileName;
	}	
	
	/**
	 * 0x01 after an alarm and 0x0D after an urgency command; 0 at construction and after the
	 * expected number of pictures completes. It chooses which handler gets 0x81 packets.
	 */
	private byte curPicCmd;
	
	private int analyseCmdData(byte[] head,byte[] buffer,int buffer_len){
		int ret_val = 0;
		// Body byte 13 is frame byte 19, the byte sendheartAck overwrites with the reply type.
		switch(buffer[13]){
		case 0x0F:
			heartBeat = true;
			sendheartAck(head,buffer,buffer_len,(byte) 0x10);
			break;
		case 0x01:
			eventType = "";
			OnReciveAlarm(head,buffer,buffer_len);
					break;
		case 0x0D:
			eventType = "";
			OnReciveUrgency(head,buffer,buffer_len);
			break;
		case (byte) 0x81:
			if(curPicCmd == 0x01 || curPicCmd == 0x0D){
				ret_val = analyseDataCmd(buffer,buffer_len);
			}else{
				ret_val = analysePicData(buffer,buffer_len);
			}
			break;
		default:
			break;
		}
		return ret_val;
	}
	
	/**
	 * Assembles several pictures at once. Slot = byte 15; sequence, total and size come from the
	 * same offsets as in analysePicData. Each packet is range-checked. For example, total 4 with
	 * 400-byte chunks allows 1600 bytes, and seq 3 with size 200 ends at 1400, so it is accepted.
	 * Returns -1 only when the picture count announced in the alarm is reached.
	 */
	private int analyseDataCmd(byte[] data,int data_len){
		int ret_val = 0;
		byte[] seq_message = {data[6],data[7]};
		short seq = ProtocolUtil.byteToShort(seq_message);    //包序号
		
		byte[] def_message = {data[8],data[9]};
		short def = ProtocolUtil.byteToShort(def_message);    //包总数
		
		byte[] size_message = {data[10],data[11]};
		short size = ProtocolUtil.byteToShort(size_message);    //数据长度
		
		int packsize;
		if(data[12] == 0x01)
			packsize = 400;
		else
			packsize = 512;
		
		int picID = data[15];
		Log.e("analyseDataCmd",seq+" "+def+" "+picID);
		if(picID < 0 || picID >= picBuffer.length || def <= 0 || seq < 0 || seq >= def || size < 0
				|| seq * packsize + size > def * packsize){
			return ret_val;
		}
		if(data_len >= size+32){
			// Only the first accepted packet after ResetPicCmd is acknowledged here, echoing time
			// bytes 20-23. Setting the flag also enables SendResendCMD.
			if(receiveCmdflag == 0){
				DeviceCmd cmd = new DeviceCmd();
				cmd.iTime = new byte[]{data[20],data[21],data[22],data[23]};
				sendPicAck(cmd);
				receiveCmdflag = -1;
			}
			int totalsize = (def)*packsize;

			// The slot buffer grows to total * packsize when needed and is never shrunk, so it is
			// reused across alarms.
			if(picBuffer[picID].buffer == null){
				picBuffer[picID].buffer = new byte[totalsize];
			}else if(totalsize > picBuffer[picID].buffer.length){
				picBuffer[picID].buffer = new byte[totalsize];
			}
			
			// On the slot's first packet, bits 0 to total-1 are marked as expected; completion is
			// when the received bits equal these.
			if(picBuffer[picID].buf_len == 0){
				for(int i = 0;i<def;i++){
					picBuffer[picID].btTotalPack.set(i);
				}
			}
			
			if(picBuffer[picID].btRecivePack.get(seq)==false){
				picBuffer[picID].btRecivePack.set(seq);
				System.arraycopy(data, 32, picBuffer[picID].buffer, seq*packsize, (int)size);
				// buf_len adds up the sizes actually received, and that many bytes are written
				// when the picture is saved.
				picBuffer[picID].buf_len+=size;
				resendCount = 0;
				Log.e("receive",seq+" "+picID+" "+size);
				if(picBuffer[picID].btRecivePack.equals(picBuffer[picID].btTotalPack)){//包收满了存一次图片 释放一个通道
					Log.e("==",picID+" "+mPicCount+" "+cmdPicCount+" "+picBuffer[picID].buf_len);
					DeviceCmd cmd = new DeviceCmd();
					cmd.sSeq = new byte[]{data[6],data[7]};
					cmd.sDef = new byte[2];
					cmd.sSize = new byte[2];
					cmd.bDataID = data[15];
					cmd.iTime = new byte[]{data[20],data[21],data[22],data[23]};
					sendPicAck(cmd);
					mPicCount++;
					String picpath = writePutpic(0, picBuffer[picID].buffer, picBuffer[picID].buf_len,"_"+picID);
					closePutpic();
					savePicList.add(picpath);

					if(mPicCount == cmdPicCount){
						Log.e("mPicCount",mPicCount+"");
						curPicCmd = 0;
						resendTime = 0;
						if(getPicCallBack != null){
							getPicCallBack.notifyAlarm(deviceId_str,eventType,savePicList);
						}
						ret_val = -1;
					}
				}else  {
					// An incomplete picture records the time, which arms SendResendCMD after
					// DeviceConstant.ResendInterval.
					resendTime = System.currentTimeMillis();
				}
			}else if(picBuffer[picID].btRecivePack.equals(picBuffer[picID].btTotalPack) && (seq == 0 || seq == (def - 1))){  //收得包相同  重复回最后一个或者第一涵
				DeviceCmd cmd = new DeviceCmd();
				cmd.sSeq = new byte[]{data[6],data[7]};
				cmd.sDef = new byte[2];
				cmd.sSize = new byte[2];
				cmd.bDataID = data[15];
				cmd.iTime = new byte[]{data[20],data[21],data[22],data[23]};
				sendPicAck(cmd);
			}
		}
		
		return ret_val;
	}
	
	/**
	 * Unpacks the first 32 bytes into a DeviceCmd, so data must hold at least 32 bytes. An unpack
	 * failure is printed and the default fields are returned.
	 */
	public DeviceCmd convertByteToCmd(byte[] data){
		DeviceCmd cmd = new DeviceCmd();
		byte[] cmd_b = new byte[32];
		System.arraycopy(data, 0, cmd_b, 0, 32);
		try {
			JavaStruct.unpack(cmd, cmd_b);
		} catch (StructException e) {
			e.printStackTrace();
		}
		return cmd;
	}
	
	/**
	 * Returns true only if a request went out. It does nothing before the first data packet, while
	 * resendTime is 0, or before the interval has passed. For each slot whose received bits differ
	 * from the expected bits, it lists the missing packet numbers as 2-byte values. For example,
	 * total 5 with {0,1,3} received sends 2 and 4: sDef 2 with a 4-byte payload. Slots never
	 * started have two empty sets and are skipped.
	 */
	public boolean SendResendCMD(){
		boolean send = false;    //没发送数据
		
		if(receiveCmdflag == 0){
			return send;
		}
		if(System.currentTimeMillis() - resendTime < DeviceConstant.ResendInterval && resendTime > 0){  //间隔时间未到
			return send;
		}else if(resendTime == 0){   //收完包后置0
			return send;
		}
		
		// Each new packet in analyseDataCmd sets resendCount back to 0. After ten rounds without
		// one, the counters are cleared and resending stops until the next packet sets resendTime.
		if(resendCount < 10){//发超过10次不发了			
			for(int i = 0;i < 12;i++){
				if(picBuffer[i].btRecivePack.equals(picBuffer[i].btTotalPack) == false){//收得包和总包不相同  说明没收满  型成重发命令
					int packCount = picBuffer[i].btTotalPack.length();
					int offset = 0;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
						for(int j = 0;j < packCount;j++){
							if(picBuffer[i].btRecivePack.get(j) == false){    //序号为j的包没收到，重发
								byte[] usPack_b= ProtocolUtil.shortToByte((short)j);
								offset++;
								try {						
									out.write(usPack_b);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					if(out.size() > 0){
						DeviceCmd cmd = new DeviceCmd();
						cmd.sDef = ProtocolUtil.shortToByte((short)offset);
						cmd.sSize = ProtocolUtil.shortToByte((short)(offset*2));
						cmd.bDataID = (byte)i;
						cmd.bCmd = (byte)0x82;
						byte[] data = out.toByteArray();
						sendACK(cmd, data);
						send = true;
					}
				}
			}
			if(send){
				resendTime = System.currentTimeMillis();
				resendCount++;
			}
			return send;
		}else{//重发10次后，放弃重发
			resendCount = 0;
			resendTime = 0;
			return send;
		}
		
	}
	
	/**
	 * Byte 15 gives the number of pictures to expect. Byte 19 equal to 0x80 with byte 6 equal to 0
	 * picks the first label; 0x80 with any other byte 6 keeps the empty label set by
	 * analyseCmdData. Any other byte 19 picks the second label. The slots are reset before the
	 * 0x02 reply.
	 */
	private void OnReciveAlarm(byte[] head,byte[] buffer,int buffer_len){
		curPicCmd = 0x01;    //如果是报警命令  就准备收图片
		mPicCount = 0;
		cmdPicCount = buffer[15];
		if(buffer[19] == (byte)0x80){				//判断报警类型
			if(buffer[6] == (byte)0x00){
				eventType = "警戒警";
			}
		}else{
			eventType = "盗警";
		}
		ResetPicCmd();
		sendheartAck(head,buffer,buffer_len,(byte) 0x02);
	}
	
	/**
	 * Same setup as an alarm with a fixed label and reply type 0x0E.
	 */
	private void OnReciveUrgency(byte[] head,byte[] buffer,int buffer_len){
		curPicCmd = 0x0D;
		mPicCount = 0;
		cmdPicCount = buffer[15];
		eventType = "紧急告警";
		ResetPicCmd();
		sendheartAck(head,buffer,buffer_len,(byte) 0x0E);
	}
	
	/**
	 * Clears counters and bit sets but keeps the slot byte arrays. receiveCmdflag 0 keeps
	 * SendResendCMD idle until new data arrives.
	 */
	public void ResetPicCmd(){
		for(int i = 0 ; i < 12 ; i++){
			picBuffer[i].buf_len = 0;
			picBuffer[i].btRecivePack.clear();
			picBuffer[i].btTotalPack.clear();

		}
		savePicList.clear();
		resendTime = 0;
		receiveCmdflag = 0;
		resendCount = 0;
	}

	/**
	 * Payload: 0xFE, a 2-byte length equal to the GB2312 text length plus 1, 0x00, then the text.
	 * For example, "abc" gives length 4 and a 7-byte payload. Returns true even if encoding fails.
	 */
	public boolean sendVolumeReport(String context){//发送音量值
		try {
			byte[] context_b = context.getBytes("gb2312");
			byte[] context_b_len = ProtocolUtil.shortToByte((short) (context_b.length+1));
			byte[] send_data = new byte[context_b.length+4];
			send_data[0] = (byte)0xFE;
			send_data[1] = context_b_len[0];
			send_data[2] = context_b_len[1];
			send_data[3] = 0x00;
			System.arraycopy(context_b, 0, send_data, 4, context_b.length);
			
			DeviceCmd cmd = new DeviceCmd();
			cmd.iID[0] = (byte) 0xF3;
			cmd.bCmd = 0x10;
			sendACK(cmd,send_data);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return true;
	}

	/**
	 * Byte 0 is the volume cut to 8 bits. Byte 1 holds the low bit of VoiceType in bit 7 and
	 * VolumeSpeed & 0x7F below it. For example, type 1 and speed 5 give 0x85.
	 */
	public boolean sendVolumeSet(int VolumeNumber,int VoiceType,int VolumeSpeed){
		byte[] send_data = new byte[2];
		DeviceCmd cmd = new DeviceCmd();
		cmd.iID[0] = (byte) 0xEF;
		cmd.iID[1] = 0x02;
		cmd.iID[2] = 0x00;
		cmd.iID[3] = (byte)0xCA;
		cmd.sDevID[0] = 0x01;
		cmd.sDevID[1] = 0x73;
		cmd.bCmd = 0x10;
		send_data[0] = (byte)VolumeNumber;
		send_data[1] = (byte)((VoiceType&0x01)<<7);
		send_data[1] |= (byte)(VolumeSpeed & 0x7F);
		sendACK(cmd,send_data);
		return true;
	}
}
