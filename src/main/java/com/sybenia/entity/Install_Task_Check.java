/*
 * Parcelable holder of a building name, a type string and a count. Android rebuilds it through
 * CREATOR when unpacking it from a Parcel.
 */
package com.sybenia.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Install_Task_Check implements Parcelable{
	public String buildingName;
	public String type;
	//临时数据
	public int pasteTotal;

	/**
	 * Reads in the same order writeToParcel writes: two strings, then an int. Changing one order
	 * without the other shifts every field.
	 */
	public Install_Task_Check(Parcel in) {
		buildingName = in.readString();
		type = in.readString();
		pasteTotal = in.readInt();
	}

	public Install_Task_Check(){}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(buildingName);
		dest.writeString(type);
		dest.writeInt(pasteTotal);
	}

	public static final Parcelable.Creator<Install_Task_Check> CREATOR = new Parcelable.Creator<Install_Task_Check>() {
		@Override
		public Install_Task_Check createFromParcel(Parcel source) {
			return new Install_Task_Check(source);
		}

		@Override
		public Install_Task_Check[] newArray(int size) {
			return new Install_Task_Check[size];
		}
	};
}
