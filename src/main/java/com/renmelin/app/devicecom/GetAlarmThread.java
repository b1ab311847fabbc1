/*
 * Runs a receive loop for one device. Bytes read from the socket are pushed into a MyQueue. When
 * no parser is running, a ParseThread starts to decode packets with P2pCom and pass them to
 * analyseRecvData. A ResendThread calls SendResendCMD for as long as parsing is on. Every five
 * minutes the loop reconnects if P2pCom saw no heartbeat. stopGetAlarm ends both loops by clearing
 * their flags.
 */
package com.renmelin.app.devicecom;

import android.content.Context;
import android.util.Log;

import com.renmelin.app.utility.SocketClient;

public class GetAlarmThread extends Thread
{
	public SocketClient socketClient;
	private P2pCom devicecom;
	public boolean iSuccess = false;
	private long curTime = 0;
	private MyQueue myQueue;
	private P2pBuffer p2pBuffer;
	public boolean stopReceiveData = false;
	public boolean startParse=false;

	private  ParseThread parseThread;
	
public GetAlarmThread(Context context,String deviceid,SocketClient socketClient) {
		super();		
		this.socketClient = socketClient;
		this.devicecom = new P2pCom(this.socketClient,deviceid);
		myQueue = new MyQueue(10240);		
		devicecom.setSavePic("/sdcard/sjba/"+deviceid+"/");
		GetPicCallBack getPicCallBack = new GetPicCallBack(context);
		devicecom.setGetPicCallBack(getPicCallBack);
		p2pBuffer = new P2pBuffer();
	}


	/**
	 * Only sets flags. The receive loop exits after its current read returns, then closes the
	 * socket.
	 */
	public void stopGetAlarm(){
		stopReceiveData = true;
		startParse = false;
	}
	
	public void run()
	{
		   boolean isConnect= false;
		   curTime = System.currentTimeMillis();
		   if(socketClient!=null)
		   {
			    isConnect= socketClient.connect();
		   }
			Log.e("GetAlarmThread",String.valueOf(isConnect)); 
    	   while(!stopReceiveData)
        	{
    		   try
			    {
	    			byte[] data = socketClient.readBytes();
	    			if(data!=null)
	    			{
	    				myQueue.push(data);
		    			// A parser starts on first data and starts again if the previous one
		    			// ended, for example after a -1 result.
		    			if(parseThread==null||!parseThread.isAlive()){
		    				startParse =true;
		    				parseThread =new ParseThread();
		    				parseThread.start();
		    			}
	    			}
	    			Thread.sleep(10);
	    			// reconnect when no heartbeat arrived within five minutes
	    			if (System.currentTimeMillis() - curTime > 5*60*1000) {
	    				if (devicecom.heartBeat == false) {						
	    					socketClient.close();
	    					devicecom.ResetPicCmd();
	    					Thread.sleep(1000);
	    					socketClient.connect();				
	    				} else {
	    					devicecom.heartBeat = false;
	    				}
	    				curTime = System.currentTimeMillis();
	    			}
			    }
        	    catch(Exception e)
        	    {
        	    	Log.e("Exception", e.getMessage()+" Exception");
        	    }
        	}
    	   Log.e("close", "close");
    	   socketClient.close();
		}		
	
	  class  ParseThread extends Thread {
		  
		  public void run()
		  {
			  ResendThread t=new  ResendThread ();
			  t.start();
			  while(startParse)
			  {
				   try
				   {
					   p2pBuffer.buf_len = 0;
					   devicecom.DecoderP2pBuffer(myQueue,p2pBuffer);
					   if(p2pBuffer.buf_len>0)
					   {
						     // A result of -1 marks completion: iSuccess is set and startParse is
						     // cleared, which also ends the ResendThread loop. Any exception stops
						     // receiving and parsing and marks failure.
						     int process = devicecom.analyseRecvData(p2pBuffer.head,p2pBuffer.buffer,p2pBuffer.buf_len);
						     p2pBuffer.buf_len = 0;						   
							 if(process==-1)
							{
								iSuccess = true;
								startParse = false;
								break;
							} 							
					}
				   }
				   catch(Exception e)
					{
						iSuccess = false;
						stopReceiveData = true;
						startParse= false;
					}
			 }
		}
	  }
	  
	  class ResendThread  extends Thread
	  {
		  public void run()
		  {
			  while(startParse)
			  {
				  devicecom.SendResendCMD();
			  }
		  }
	  }
	
}
