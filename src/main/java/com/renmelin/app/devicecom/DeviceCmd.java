/*
 * Declares a fixed-layout command packet for a struct packing library. Each field's order value
 * sets its position, and each byte array's length sets how many bytes it takes.
 */
package com.renmelin.app.devicecom;

import struct.StructClass;
import struct.StructField;

/**
 * 设备命令
 */
@StructClass public class DeviceCmd {
    /**
     * Each array length is that field's byte width. Resizing an array moves every later field's
     * offset in the packed packet.
     */
    @StructField(order = 0) public byte[] iID =  new byte[4];      //数据包的标识,4字节
    @StructField(order = 1) public byte[] sDevID = new byte[2];   //设备描述码
    @StructField(order = 2) public byte[] sSeq = new byte[2];  //图片流序列
    @StructField(order = 3) public byte[] sDef  = new byte[2];   //协议
    @StructField(order = 4) public byte[] sSize = new byte[2];   //数据包的大小
    @StructField(order = 5) public byte bVer = 0;   //数据包的版本
    @StructField(order = 6) public byte bCmd = 0; //数据包的命令
    @StructField(order = 7) public byte bCheck = 0; //数据包的校验
    @StructField(order = 8) public byte bDataID = 0; //数据包的数据ID
    @StructField(order = 9) public byte bProtVer = 0;  //协议版本
    @StructField(order = 10) public byte bDev2ID= 0;// 设备ID
    @StructField(order = 11) public byte bDefenID = 0;//防区ID
    @StructField(order = 12) public byte bCmdFlg = 0; //命令标识
    @StructField(order = 13) public byte[] iTime = new byte[4]; //时间
    @StructField(order = 14) public byte[] i1 = new byte[8];
}
