/*
 * Holds a pid and remark text, converted to and from JSON by `PushMessage.RemarkFromJson` and
 * `RemarkToJson`.
 */
package com.android.jpush.entity;

/**
 * 评价的处理回复
 */
public class Evalute_Remark {
	private String pid;
	private String remark;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
