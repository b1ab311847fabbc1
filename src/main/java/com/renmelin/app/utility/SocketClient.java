/*
 * Wraps one TCP socket to a fixed host and port, with line and byte reads and writes. Most methods
 * reconnect when they find the socket not connected. I/O errors are logged and turned into a null
 * or false result instead of being thrown. The static helpers pick the host and port from
 * per-device settings in PrefSaver: in AP mode the home address is used. Otherwise the home
 * address is used only when Wi-Fi is on, the address is valid, it is in the phone's subnet and the
 * SSID matches; in every other case the remote address is used.
 */
package com.renmelin.app.utility;

import android.content.Context;
import android.util.Log;

import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.renmelin.app.devicecom.WifiUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketClient{
	public String ip = null;
	public int port = -1;
	public Socket socket = null;
	private InputStream in = null;
	private OutputStream out = null;	
	public boolean connected = false;
	private SocketAddress socketAddress=null;
	private BufferedReader lineReader = null;
	
	
	// 构造函数
	public SocketClient(String _ip, int _port) {
		this.ip = _ip;
		this.port = _port;
		// The address is built once here, and every later connect call reuses it.
		socketAddress= new InetSocketAddress(ip, port);	
		Log.e("SocketClient ip port",ip+" "+port);
	}
	public boolean isConnected() {
		return connected;
	}
	public void setConnected(boolean connected) {
		this.connected = connected;
	}
	public boolean connect() {
		try {
			// Each connect creates a new Socket and drops the old line reader, so no bytes
			// buffered from a previous connection leak into readLine. The writeBytes, writeLine,
			// readLine, readBytes(int) and close methods dereference socket, so connect must have
			// run once first. Until then they end in a caught NullPointerException and return
			// false or null.
			socket = new Socket();
			lineReader = null;
			socket.setKeepAlive(true);		
			socket.setTcpNoDelay(true);
		    socket.connect(socketAddress, 10*1000);				
		    Log.e("SocketClient:connect", "connect");			
			connected = true;
			in = socket.getInputStream();				
		} catch (Exception ex) {
			Log.e("SocketClient:connect", ex.toString());
			try {
				// A failed connect waits 5 seconds before returning false, which paces callers
				// that retry in a loop.
				Thread.sleep(5*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			connected = false;
		}
		return connected;
	}
	/**
	 * Returns only the bytes already buffered, sized from available(), or null when there are
	 * none. For example, with 12 bytes pending it returns a 12-byte array.
	 */
	public byte[] readBytes() {
		byte[] bs = null;
		try {
			if (connected) {
				if (in.available() == 0)
					return bs;
				int n = in.available();
				bs = new byte[n];
				int count = 0;
				while (count < bs.length) {
					count += in.read(bs, count, bs.length - count);
				}	  		   
				Log.e("readCount", String.valueOf(count));
			} else {
				// After a reconnect, anything returned has to arrive before this check; otherwise
				// the result is null.
				this.connect();
				//得到输入流	
				in = socket.getInputStream();
				if (in.available() == 0)
					return bs;
				int n = in.available();
				bs = new byte[n];
				int count = 0;
				while (count < bs.length) {
					if (in.available() != 0)
						count += in.read(bs, count, bs.length - count);
				}
				Log.e("readCount", String.valueOf(count));
			}
		} catch (Exception ex) {
			try {
				Thread.sleep(5*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.e("SocketClient:readBytes", ex.toString());
		}
		return bs;
	}
	/**
	 * Returns null if an exception occurs. It returns an all-zero array of n bytes if nothing is
	 * pending yet. Otherwise it blocks until n bytes arrive or the stream ends. For example, with
	 * n = 8 and an end of stream after 3 bytes, the last 5 bytes stay zero.
	 */
	public byte[] readBytes(int n) {
		byte[] bs = null;
		try {
			if (!socket.isConnected()) {
				this.connect();
				bs = new byte[n];
				//得到输入流	
				in = socket.getInputStream();
				if (in.available() == 0)
					return bs;
				int count = 0;
				while (count < bs.length) {					
					// Blocks until n bytes arrive or the stream ends.
					int r = in.read(bs, count, bs.length - count);
					if (r < 0)
						break;
					count += r;
				}
				Log.e("readCount", String.valueOf(count));
			} else if (!socket.isInputShutdown()) {
				bs = new byte[n];
				//得到输入流	
				in = socket.getInputStream();
				if (in.available() == 0)
					return bs;
				int count = 0;
				while (count < bs.length) {
					int r = in.read(bs, count, bs.length - count);
					if (r < 0)
						break;
					count += r;
				}
				Log.e("readCount", String.valueOf(count));
			}
		} catch (Exception ex) {
			Log.e("SocketClient:readBytes", ex.toString());
		}
		return bs;
	}	
	/**
	 * Returns true only after the bytes are flushed. It returns false when output is shut down or
	 * on any error, including a failed reconnect, since getOutputStream then throws.
	 */
	public boolean writeBytes(byte[] b) {
		boolean rlt = false;
		try {
			if (socket.isConnected()) {
				if (!socket.isOutputShutdown()) {
					out = socket.getOutputStream();
					out.write(b);
					out.flush();
					rlt = true;
				}
			} else {
				this.connect();
				out= socket.getOutputStream();
				out.write(b);
				out.flush();
				rlt = true;				
			}
		} catch (Exception ex) {
			Log.e("SocketClient:writeBytes", ex.toString());
			rlt = false;
		}
		return rlt;
	}
	/**
	 * The line ends with BufferedWriter.newLine and uses the platform's default charset.
	 */
	public boolean writeLine(String s) {
		boolean rlt = false;
		try {
			if (socket.isConnected()) {
				if (!socket.isOutputShutdown()) {					
				    //得到一个输出流，负责发送数据
				    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));				
				    bw.write(s);
				    bw.newLine();
					bw.flush();
					// The writer is not closed, since closing it would also close the socket.
					rlt = true;
				}
			} else {
				this.connect();
				//得到一个输出流，负责发送数据
			    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));				
			    bw.write(s);
			    bw.newLine();
				bw.flush();
				rlt = true;
			}
		} catch (Exception ex) {
			Log.e("SocketClient:writeLine", ex.toString());
			rlt = false;
		}
		return rlt;
	}	
	/**
	 * Blocks until a full line or the end of the stream arrives. It returns null at the end of the
	 * stream, when input is shut down, or on error.
	 */
	public String readLine() {
		String s = null;
		try {
			if (socket.isConnected()) {
				if (!socket.isInputShutdown()) {		
					// One reader is kept per socket, so bytes buffered past a newline stay
					// available to the next call.
					if (lineReader == null)
						lineReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					s = lineReader.readLine();		
				}				
			} else {
				this.connect();
				// A reconnect uses a new stream, so the reader is always rebuilt here.
				lineReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				s = lineReader.readLine();				
			}
		} catch (Exception ex) {
			Log.e("SocketClient:readLine", ex.toString());
		}
		return s;
	}	
	/**
	 * The connected flag is left as it is, and exceptions from closing are only logged.
	 */
	public void close() {
		try {
			if (!socket.isClosed()){			
				socket.close();				
			}														
		} catch (Exception ex) {
			Log.e("SocketClient:close", ex.toString());
		}
	}

	/**
	 * Reads "<deviceId>_port_addr", which defaults to "20220". Stored text that is not a number
	 * throws NumberFormatException out of this method.
	 */
	public static int getSocketPort(Context context,String deviceId) {
	    PrefSaver prefSaver=new PrefSaver(context);
		return  Integer.parseInt((String)prefSaver.read(deviceId+"_port_addr", "StringPort"));
	}
	public static String getSocketAdress(Context context,String deviceId) {
	    int mask;
	    String adress;
	    PrefSaver prefSaver=new PrefSaver(context);
	    String home_adress=(String)prefSaver.read(deviceId+"_home_addr", "StringIp");
	    // Stored addresses and the SSID are trimmed before use, so surrounding spaces do not break
	    // the checks.
	    home_adress=home_adress.trim();
	    String remote_adress=(String)prefSaver.read(deviceId+"_remote_addr", "StringIp");
		remote_adress=remote_adress.trim();
		String ssid=(String)prefSaver.read(deviceId+"_ssid", "String");
		ssid=ssid.trim();
		// AP模式
		if (((String) prefSaver.read(deviceId + "_wifi_mode",
				"StringMode")).equals("AP")) {
			adress = home_adress;
		} else {
			WifiUtil wifiUtil = new WifiUtil(context);// 得到网络连接信息
			if (wifiUtil.isOpenWifi()) {
				mask = wifiUtil.getMask();
				// An empty or invalid home address goes straight to the remote address without
				// checking the SSID or subnet.
				if (home_adress.equals("") || !WifiUtil.checkIP(home_adress)) {
					adress = remote_adress;
				} else {
					// The SSID is reported with surrounding quotes, which are stripped before
					// comparing it with the stored one.
					String wifiid = wifiUtil.getSSID().replace("\"", "");
					if (WifiUtil.isInRange(home_adress, wifiUtil.getIP(), mask)
							&& wifiid.equals(ssid)) {
						adress = home_adress;
					} else {
						adress = remote_adress;
					}
				}
			} else {
				// With Wi-Fi off, the remote address is always chosen.
				adress = remote_adress;
			}
		}
		return adress;
	}
    /**
     * The address is chosen when this is called, and the returned client is not yet connected.
     */
    public static SocketClient initP2pSocket(Context context,String deviceId){
    	String adress=getSocketAdress(context, deviceId);
    	int port=getSocketPort(context, deviceId);
	    SocketClient client=new SocketClient(adress,port);
	    return client;
    }
    public static SocketClient initFtpSocket(Context context){
    	LocalAddress address = AppLocalData.getLocalAddress(context);
		String ip = address.getDeviceServer();
		// The port is fixed at 22000, whatever the stored settings say.
		int port = 22000;
    
	    SocketClient client=new SocketClient(ip,port);
	    return client;
    }
}
