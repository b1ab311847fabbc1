/*
 * Shared protocol values: login strings for the text file protocol, command codes, buffer and
 * packet sizes, fixed header byte sequences, timing values and two shared static buffers.
 * FILE_BUFFER_SIZE, FILE_INTERVAL_NUM and ResendInterval are not final, so other code can change
 * them at run time.
 */
package com.renmelin.app.devicecom;

public class DeviceConstant
{
	public static final String FtpUser = "user";
	public static final String FtpPassword = "FTP_PASSWORD_PLACEHOLDER";
	
	public static final int ReportCmd = 2;
	public static final int VolumeCmd = 1;
	
	/**
	 * FtpCom.getFileType returns these codes for "$getb", "$putb" and "$list" headers. Unknown
	 * verbs give -1, the same value as NULL_CMD_FILE. FtpCom also returns NULL_CMD_FILE after a
	 * list reply and -1 at end of file.
	 */
	public static final int GETBA_CMD_FILE    = 1;
    public static final int PUTBA_CMD_FILE    = 2;
    public static final int LISTA_CMD_FILE = 0;
    public static final int NULL_CMD_FILE    = -1;
    
    /**
     * This is the flush threshold in DeviceCom.writePutfile. It also sizes that class's buffer
     * when an instance is created, so changing it later leaves existing buffers at their old size.
     */
    public static int FILE_BUFFER_SIZE = 16000;
    
    public static int FILE_INTERVAL_NUM = 4;//文件drop值
    //socket
	public static final int TCP_TIMEOUT=10000;
	
	public static final byte SEND_DATA_HEAD[] = {(byte)0xff,0x0a,(byte)0xf7,0x00,
		0x00,0x20};
	
	public static final byte FILE_HEAD[] = {(byte)0xff,0x0a,(byte)0xf7,(byte)0x80,
		0x00,0x00};
	
	public static final byte FILE_BLANK[] = {0x0d,0x0a};
	public static final int FILEBAG_SIZE = 400;
	public static final int PICBAG_SIZE = 512;
	public static final int PACK_HEAD_SIZE = 6;
	public static final int HEART_PACK_HEAD_SIZE = 32;
	
	/*数据包的命令类型，在Android平台没有定义这些宏的*/
	public static final byte ALART_COMMAND         					    = 0x01;     //报警
	public static final byte ALART_COMMAND_ACK     					    = 0x02;    //报警确认命令
	public static final byte DATA_COMMAND 								= (byte)0x81; 	//数据包命令
	public static final byte PIC_DATA_COMMAND_ACK 			 				= (byte)0x82; //图片流命令和查询命令返回
	/**
	 * Shares 0x82 with PIC_DATA_COMMAND_ACK, so a received command byte alone cannot tell the two
	 * apart.
	 */
	public static final byte DATA_COMMAND_ACK 			 				= (byte)0x82; //数据包中的命令确认命令
	public static final byte HEARTBEAT_COMMAND		  				    = 0x0F;    //心跳包命令
	public static final byte ACK_HEART_CMD_PARAMTABLE		  				    = (byte)0xef;    //查询设备参数表命令
	public static final byte ACK_HEART_CMD_VOLUME		  				    = (byte)0xf3;    //查询设备音量命令
	public static final int  PACK_CMD_OFFSET  							= 0x08;      //数据包命令的偏移

    public static final byte HEARTBEAT_COMMAND_ACK		  						= 0x10;     //心跳包确认命令
    public static final byte GETREALPIC_COMMAND_ACK		  						= 0x0C;    //获取实时图片命令
	public static final byte URGURCY_COMMAND =0x0d;         //获取EGV值（参数表的一部分）
	public static final byte URGURCY_COMMAND_ACK =0x0e;     //获取EGV值（参数表的一部分）命令确认
    
    public static final byte SEND_CONTROL_HEAD[] = {(byte)0xff,0x0a,(byte)0xf7,(byte)0xd0,
  		0x00,0x0a};
    
    /**
     * Static, so every user of this class sees the same two buffer objects.
     */
    public static P2pBuffer p2pBuffer = new P2pBuffer();
    public static FtpBuffer ftpBuffer = new FtpBuffer();
    
    public static int ResendInterval = 4000;
}
