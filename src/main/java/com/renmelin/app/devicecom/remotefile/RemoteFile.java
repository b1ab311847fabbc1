/*
 * Parcelable record for one file on a remote device, passed through intent extras as a list. The
 * Parcel constructor must read the fields in the same order that writeToParcel writes them.
 * setMore is not written, so an unparcelled copy always has it false.
 */
package com.renmelin.app.devicecom.remotefile;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteFile implements Parcelable{
	public static final String ImgType="img";
	public static final String VideoType="video";
	
	public String deviceId;
	public String fileName;
	public String filePath;
	public String fileType;
	/**
	 * Only these seven fields cross the parcel, in this order: four strings, then three ints.
	 */
	public int id;
	public int fileSize;
	public int completeSize;
	public boolean setMore=false;
	
	public RemoteFile(){}
	private RemoteFile(Parcel parcel){
		deviceId=parcel.readString();
		fileName=parcel.readString();
		filePath=parcel.readString();
		fileType=parcel.readString();
		id=parcel.readInt();
		fileSize=parcel.readInt();
		completeSize=parcel.readInt();
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(deviceId);
		dest.writeString(fileName);
		dest.writeString(filePath);
		dest.writeString(fileType);
		dest.writeInt(id);
		dest.writeInt(fileSize);
		dest.writeInt(completeSize);
		
	}
	public static final Parcelable.Creator<RemoteFile> CREATOR = new Parcelable.Creator<RemoteFile>(){
		
		@Override
		public RemoteFile createFromParcel(Parcel in) {
			return new RemoteFile(in);
		}

		@Override
		public RemoteFile[] newArray(int size) {
			return new RemoteFile[size];
		}

		
	};

}
