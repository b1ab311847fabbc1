/*
 * Reads and writes server addresses and four on/off settings in the "androidpn_client" shared
 * preferences, the same store AppContext reads userId from. The getters fill in a built-in default
 * for any key that was never saved. setLocalAddress writes only fields that are non-null and
 * non-empty, so it acts as a partial update. setLocalCheck writes all four flags together.
 */
package com.sybenia.appliction;

import android.content.Context;
import android.content.SharedPreferences;

import com.sybenia.entity.LocalAddress;
import com.sybenia.entity.LocalCheck;

/**
 * Has no state of its own; every call opens the preferences again.
 */
public class AppLocalData {
	
	public static LocalAddress getLocalAddress(Context context) {
		LocalAddress address=new LocalAddress();
		SharedPreferences  serversShared  =  context.getSharedPreferences( "androidpn_client",  Context.MODE_PRIVATE);  
		
		// The label server and port are what GpsUpload_Task joins into its upload URL.
		address.setLabelServer(serversShared.getString("labelServer", "server-one.example"));  
		address.setLabelPort(serversShared.getString("labelPort", "8090"));  
		address.setServiceServer(serversShared.getString("serviceServer", "server-one.example"));  
		address.setServicePort(serversShared.getString("servicePort", "9013"));  
		
		address.setDeviceServer(serversShared.getString("deviceServer", "server-two.example"));  
		address.setDevicePort(serversShared.getString("devicePort", "8081"));  
		address.setMediaServer(serversShared.getString("mediaServer", "server-two.example"));  
		address.setMediaPort(serversShared.getString("mediaPort", "8886"));  
		
		address.setNoticeServer(serversShared.getString("noticeServer", "server-two.example"));  
		address.setNoticePort(serversShared.getString("noticePort", "34000"));  	
		
		return address;
	}	
	
	/**
	 * Stores a partial update. For example, an address with only servicePort set to "9100" changes
	 * that key alone, and every other key keeps its stored value or, if never saved, its default
	 * in getLocalAddress.
	 */
	public static void setLocalAddress(Context context,LocalAddress address) {
		
		SharedPreferences  serversShared  =  context.getSharedPreferences( "androidpn_client",  Context.MODE_PRIVATE);  
		
		SharedPreferences.Editor  serversEdit  = serversShared.edit();
		
		// A null address commits an empty editor, which leaves the stored values unchanged.
		if(address!=null) {
			
			if( address.getLabelServer()!=null&&!"".equals(address.getLabelServer()))  {
				serversEdit.putString("labelServer",  address.getLabelServer());
			}
			if( address.getLabelPort()!=null&&!"".equals(address.getLabelPort())) {
				serversEdit.putString("labelPort",  address.getLabelPort());   
			}
			if(address.getServiceServer()!=null&&!"".equals(address.getServiceServer())) {
				serversEdit.putString("serviceServer",  address.getServiceServer());
			}
			if( address.getServicePort()!=null&&!"".equals(address.getServicePort())) {
				serversEdit.putString("servicePort",  address.getServicePort());   
			}
			
			if(address.getDeviceServer()!=null&&!"".equals(address.getDeviceServer())) {
				serversEdit.putString("deviceServer",  address.getDeviceServer());
			}
			if( address.getDevicePort()!=null&&!"".equals(address.getDevicePort())) {
				serversEdit.putString("devicePort",  address.getDevicePort());   
			}
			if(address.getMediaServer()!=null&&!"".equals(address.getMediaServer())) {
				serversEdit.putString("mediaServer",  address.getMediaServer());
			}
			if( address.getMediaPort()!=null&&!"".equals(address.getMediaPort())) {
				serversEdit.putString("mediaPort",  address.getMediaPort());   
			}
			
			if(address.getNoticeServer()!=null&&!"".equals(address.getNoticeServer())) {
				serversEdit.putString("noticeServer",  address.getNoticeServer());
			}
			if( address.getNoticePort()!=null&&!"".equals(address.getNoticePort())) {
				serversEdit.putString("noticePort",  address.getNoticePort());   
			}			
		}
		// commit writes synchronously on the calling thread before returning.
		serversEdit.commit();    
		
	}

	
	/**
	 * When nothing is stored, alarm defaults to true and the other three flags to false.
	 */
	public static LocalCheck getLocalCheck(Context context) {
		LocalCheck check=new LocalCheck();
		SharedPreferences  serversShared  =  context.getSharedPreferences( "androidpn_client",  Context.MODE_PRIVATE);  
		
		check.setAlarm(serversShared.getBoolean("alarm", true));  
		check.setSystem(serversShared.getBoolean("system", false));  
		check.setUpdate(serversShared.getBoolean("update", false));
		check.setSecret(serversShared.getBoolean("secret", false));
		
		return check;
	}	
	/**
	 * Unlike setLocalAddress, this writes all four flags whenever check is non-null, so each one
	 * is overwritten.
	 */
	public static void setLocalCheck(Context context,LocalCheck check) {
		SharedPreferences  serversShared  =  context.getSharedPreferences( "androidpn_client",  Context.MODE_PRIVATE);  
		SharedPreferences.Editor  serversEdit  = serversShared.edit();
		if(check!=null) {
			serversEdit.putBoolean("alarm",  check.isAlarm());
			serversEdit.putBoolean("system",  check.isSystem());
			serversEdit.putBoolean("update",  check.isUpdate());
			serversEdit.putBoolean("secret",  check.isSecret());
		}
		serversEdit.commit();   
	}

}
