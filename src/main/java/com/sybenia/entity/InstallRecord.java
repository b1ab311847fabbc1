/*
 * Public-field record of one installation task, with a helper that copies locally kept status
 * values onto freshly fetched remote records.
 */
package com.sybenia.entity;

import java.util.List;

public class InstallRecord {

	public String registCode;
	public String arrangeTime;
	public String area;
	public String status;
	public int id;//任务id
	public String unit;//使用单位
	public String useNumber;//使用证书
	public String address;//使用地点
	public String buildingName;
	public String building;
	
	/**
	 * Mutates the remote objects in place and returns the same list. Example: remote id 5 with
	 * status "0" and local id 5 with "1" leaves status "1". With duplicate local ids the last one
	 * wins. A null argument returns remoteList unchanged.
	 */
	public static List<InstallRecord> UpdateInstallRecord(
			List<InstallRecord> remoteList, List<InstallRecord> localList) {
		if(remoteList == null || localList == null)
			return remoteList;
		for(InstallRecord Record_remote :  remoteList){
			for(InstallRecord Record_local :  localList){
				if(Record_remote.id == Record_local.id){
					Record_remote.status = Record_local.status;
				}
			}
			
		}
		return remoteList;
	}
	
}
