package com.sybenia.task;

import com.sybenia.entity.Install_Task_Check;

import java.util.ArrayList;

/**
 * 类描述：下载入户安装详细信息，异步线程实现，回调接口
 */
public interface InstallCheckCallBack {
	/** 
	 * 回调函数 */
	 public abstract void InstallcallBack(ArrayList<Install_Task_Check> resultList, String checkAddress, String buildingName);
}
