package com.sybenia.task;

import com.sybenia.entity.EvaluateRecord;

import java.util.List;

/**
 * 类描述：获取本地评价信息，回调接口
 * */
public interface EvaluateLocalQueryCallBack {
	/** 
	 * 回调函数 
	 * @param inRecordList 查询到的本地评价信息列表
	 */ 
	public abstract void localCallBack(List<EvaluateRecord> inRecordList);
}
