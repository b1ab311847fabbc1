package com.renmelin.app;

/**
 * 登录流程中的回调：版本检查或手机绑定结束后通知登录界面继续。
 */
public interface StartCallBack {
	/**
	 * @param login true 登录成功，进入下一个界面；false 走登录失败（游客）路径
	 */
	void callBack(boolean login);
}
