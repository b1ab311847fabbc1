package com.sybenia.fragment;

import com.sybenia.entity.MaintainItem;

/**
 * Fragment 维保项目中的回调函数 用于在点击维保项目Item的时候，切换到试验结果详情Fragment界面
 */
public interface MaintainItemOnClickListener {
	// 维保项目切换到详情界面
	public void OnItemClick(MaintainItem item);
}
