/*
 * Serializable task entry that holds elevator and task fields as strings. Helpers turn a list of
 * entries into Base64 text of Java-serialized bytes and back again. getDispatchItemBycodeId reads
 * such text from the "androidpn_client" shared preferences and looks up one entry by codeId. It
 * does this only when the stored dispatch user matches the logged-in username. ItemList2String and
 * String2ItemList work as a pair, since each reads only the other's format.
 */
package com.sybenia.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.renmelin.app.utility.PrefSaver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DispatchItem implements Serializable {

	/**
	 * This value is written into every serialized list. Changing it makes text stored earlier fail
	 * to deserialize, and String2ItemList then returns an empty list.
	 */
	private static final long serialVersionUID = 2L;
	
	/**
	 * Chinese label text paired with each field, e.g. codeId_name for codeId.
	 */
	public static final String codeId_name = "电梯编号";
	public static final String taskType_name = "任务类型";
	public static final String taskParam_name = "任务参数";
	public static final String taskState_name = "任务状态";
	public static final String taskTime_name = "任务时间";
	public static final String taskRemark_name = "任务备注";
	
	public static final String address_name = "电梯地址";
	public static final String eleType_name = "电梯类型";
	public static final String ywTime_name = "上次运维时间";
	
	
	/**
	 * codeId is the key that getDispatchItemBycodeId matches on.
	 */
	private String codeId;
	private String taskType;
	private String taskParam;
	private String taskRemark;
	
	private String taskState;
	private String taskTime;
	
	/* 电梯属性 */
	private String address;
	private String eleType;
	private String ywTime;
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getEleType() {
		return eleType;
	}
	public void setEleType(String eleType) {
		this.eleType = eleType;
	}
	public String getYwTime() {
		return ywTime;
	}
	public void setYwTime(String ywTime) {
		this.ywTime = ywTime;
	}
	public String getCodeId() {
		return codeId;
	}
	public void setCodeId(String codeId) {
		this.codeId = codeId;
	}
	public String getTaskType() {
		return taskType;
	}
	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
	public String getTaskTime() {
		return taskTime;
	}
	public void setTaskTime(String taskTime) {
		this.taskTime = taskTime;
	}
	public String getTaskState() {
		return taskState;
	}
	public void setTaskState(String taskState) {
		this.taskState = taskState;
	}
	public String getTaskParam() {
		return taskParam;
	}
	public void setTaskParam(String taskParam) {
		this.taskParam = taskParam;
	}
	public String getTaskRemark() {
		return taskRemark;
	}
	public void setTaskRemark(String taskRemark) {
		this.taskRemark = taskRemark;
	}

	/**
	 * Serializes the whole list in one writeObject call, so every element must be Serializable.
	 * The bytes are then encoded with Base64.DEFAULT, whose line breaks Base64.decode in
	 * String2ItemList accepts. An IOException from serialization goes to the caller.
	 */
	@SuppressLint("InlinedApi") public static String ItemList2String(List<DispatchItem> itemList) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
		objectOutputStream.writeObject(itemList);
		String ItemListString = new String(
				Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
		objectOutputStream.close();
		return ItemListString;
	}
	
	/**
	 * Reverses ItemList2String. An exception while opening or reading the object stream, such as a
	 * serialVersionUID mismatch or truncated data, is printed. The empty list created below is
	 * then returned instead of null.
	 */
	@SuppressLint("InlinedApi") public static List<DispatchItem> String2ItemList(String ItemListString) {
		byte[] mobileBytes = Base64.decode(ItemListString.getBytes(),
				Base64.DEFAULT);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				mobileBytes);
		List<DispatchItem> ItemList = new ArrayList<DispatchItem>();
		ObjectInputStream objectInputStream;
		try {
			objectInputStream = new ObjectInputStream(byteArrayInputStream);
			// Unchecked cast: the stored object is only known to be a List, so an element of
			// another type fails later, when it is used as a DispatchItem.
			ItemList = (List<DispatchItem>) objectInputStream.readObject();
			objectInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ItemList;
	}
	
	
	/**
	 * Returns the first stored entry whose codeId equals the given one. It returns null when the
	 * user check fails, when no entry matches, or when codeId is null.
	 */
	public static DispatchItem getDispatchItemBycodeId(Context context, String codeId){
		DispatchItem field = null;
		SharedPreferences pushsharedPrefs = context.getSharedPreferences(
				"androidpn_client", Context.MODE_PRIVATE);
		String username = (String) new PrefSaver(context).read("username","String");
		// dispatchUser and dispatchlist come from the same preference file, so the list counts as
		// belonging to dispatchUser. An absent key reads as empty and fails the username
		// comparison.
		String dispatchUser = pushsharedPrefs.getString("dispatchUser", "");
		String dispatchList = pushsharedPrefs.getString("dispatchlist", "");
		Log.e("username", username + " " + dispatchUser);
		// 只有当前用户的任务列表才查找
		if(!username.equals(dispatchUser))
			return null;
		List<DispatchItem> localList = DispatchItem.String2ItemList(dispatchList);
		// Stops at the first match, so with duplicate codeIds the earlier entry in the list wins.
		for(DispatchItem Ditem :  localList){
			Log.e("codeId", codeId + " : " + Ditem.codeId);
			if(codeId != null && codeId.equals(Ditem.codeId)){
				field = Ditem;
				break;
			}
		}

		return field;
	}
}
