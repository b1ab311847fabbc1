/*
 * Shared string constants: the select-all and unselect-all labels, plus key names for notification
 * fields, callback activity names, XMPP credentials, an API key and the shared-preferences file.
 */
package com.renmelin.app.utility;

public class Constant
{
	/**全选*/
	 public  final  static String Select="全选";
	/**取消全选*/
	public final  static String UnSelect="取消全选";

	 
	  public final static String CALLBACK_ACTIVITY_PACKAGE_NAME =
	            "CALLBACK_ACTIVITY_PACKAGE_NAME";

	  public final static String CALLBACK_ACTIVITY_CLASS_NAME =
	            "CALLBACK_ACTIVITY_CLASS_NAME";

	  public final static String NOTIFICATION_ID = "NOTIFICATION_ID";
	  
	  public final static String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
	  public final static String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
	  public final static String NOTIFICATION_URI = "NOTIFICATION_URI";

	  public final static String NOTIFICATION_ICON = "NOTIFICATION_ICON";

	  /**
	   * GetAuthorityTask.writeAuthority and PasswordModifyTask-related code use this same file
	   * name written literally, so a change here must be matched there.
	   */
	  public final static String SHARED_PREFERENCE_NAME = "androidpn_client";

	  public final static String XMPP_USERNAME = "XMPP_USERNAME";

	  public final static String XMPP_PASSWORD = "XMPP_PASSWORD";

	  public final static String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";

}
