/*
 * Loads the server address and version settings from properties files bundled under /assets on the
 * class path. Each call returns a new Properties object. A read error is printed, and whatever was
 * loaded up to that point is returned.
 */
package com.renmelin.app.utility;

import android.content.Context;

import com.renmelin.app.SjbaActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * description: 此类主要是获取服务器配置文件 Config_URL............
 */
public class Config_URL 
{

	/**
	 * Keeps nothing; both loaders are static and need no instance.
	 */
	public Config_URL(Context mContext, SjbaActivity deviceIdAct) 
	{
	}
	public static Properties getNetConfigProperties()
	{
		Properties properties=new Properties();
		InputStream is = Config_URL.class.getResourceAsStream("/assets/url.properties");
		try 
		{
			properties.load(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return properties;
	}
	public static Properties getVersionConfigProperties()
	{
		Properties properties=new Properties();
		InputStream is = Config_URL.class.getResourceAsStream("/assets/versions.properties");
		try 
		{
			properties.load(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return properties;
	}
	
}
