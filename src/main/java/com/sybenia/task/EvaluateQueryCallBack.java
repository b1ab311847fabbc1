package com.sybenia.task;

import com.sybenia.entity.EvaluateRecord;

import java.util.List;

/**
 * 类描述：查询远程服务端callBack接口
 * */
public interface EvaluateQueryCallBack {
	/** 
	 * 回调函数 
	 * @param inRecordList 查询到的评价信息列表
	 */ 
	public abstract void callBack(List<EvaluateRecord> inRecordList);
}
