/*
 * Models one stored push row and converts raw push JSON into the per-type entities. `Type` and
 * `Status` carry the numeric codes kept in the database, and their `valueOf(int)` overloads map
 * codes back, returning null for unknown ones. Every `FromJson` method goes through `parse`, so a
 * null or malformed string yields null instead of an exception. Absent fields mostly become "",
 * with the exceptions noted at each field.
 */
package com.android.jpush.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息（本地保存的一条推送，DBManager 的 PushMessage 表）
 */
public class PushMessage {
	/**
	 * 消息类型，getType() 为存入数据库的数字代码
	 */
	public enum Type {
		/**
		 * Codes are kept as strings; `valueOf(int)` parses each one to compare. For example,
		 * `valueOf(2)` gives Alarm and `valueOf(4)` gives null.
		 */
		Evalute("1"), Alarm("2"), Info("3");

		private String type;

		private Type(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		/**
		 * An overload beside the enum's built-in `valueOf(String)`; callers must handle the null
		 * it returns for unknown codes.
		 */
		public static Type valueOf(int type) {
			for (Type t : values()) {
				if (Integer.parseInt(t.type) == type)
					return t;
			}
			return null;
		}
	}

	/**
	 * 消息状态：未读、已读、已上传
	 */
	public enum Status {
		/**
		 * For example, `valueOf(1)` gives Read and `valueOf(5)` gives null.
		 */
		UnRead(0), Read(1), Upload(2);

		private int status;

		private Status(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}

		public static Status valueOf(int status) {
			for (Status s : values()) {
				if (s.status == status)
					return s;
			}
			return null;
		}
	}

	/**
	 * Database row id; `PushReceiver` also uses it as the notification id.
	 */
	private int id;
	private String pid;
	private String title;
	private String message;
	private String respond;
	/**
	 * JSON text in the shape written by `ExtraToJson`.
	 */
	private String extra;
	private String time;
	private Type type;
	private Status status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getRespond() {
		return respond;
	}

	public void setRespond(String respond) {
		this.respond = respond;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * Null input and malformed JSON both give null, which each converter passes straight back.
	 */
	private static JSONObject parse(String json) {
		if (json == null)
			return null;
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	public static Push_Alarm AlarmFromJson(String json) {
		JSONObject o = parse(json);
		if (o == null)
			return null;
		Push_Alarm alarm = new Push_Alarm();
		alarm.setPid(o.optString("pid", ""));
		alarm.setFix_Addr(o.optString("fix_Addr", ""));
		alarm.setDevice_id(o.optString("device_id", ""));
		alarm.setWarn_Timer(o.optString("warn_Timer", ""));
		alarm.setWarn_Class_name(o.optString("warn_Class_name", ""));
		// picNum is read as text, not as a number.
		alarm.setPicNum(o.optString("picNum", ""));
		alarm.setSendTime(o.optString("sendTime", ""));
		return alarm;
	}

	public static Push_Evalute EvaluteFromJson(String json) {
		JSONObject o = parse(json);
		if (o == null)
			return null;
		Push_Evalute evalute = new Push_Evalute();
		evalute.setPid(o.optString("pid", ""));
		evalute.setRegistNumber(o.optString("registNumber", ""));
		evalute.setFix_Addr(o.optString("fix_Addr", ""));
		// A missing or non-numeric remarkLevel becomes 0; a numeric string such as "3" is coerced
		// to 3.
		evalute.setRemarkLevel(o.optInt("remarkLevel", 0));
		evalute.setRemarkInfo(o.optString("remarkInfo", ""));
		evalute.setSendTime(o.optString("sendTime", ""));
		evalute.setWarnTelephone(o.optString("warnTelephone", ""));
		return evalute;
	}

	public static Push_Info InfoFromJson(String json) {
		JSONObject o = parse(json);
		if (o == null)
			return null;
		Push_Info info = new Push_Info();
		info.setPid(o.optString("pid", ""));
		info.setMessageContext(o.optString("messageContext", ""));
		info.setSendTime(o.optString("sendTime", ""));
		return info;
	}

	public static Push_Extra ExtraFromJson(String json) {
		JSONObject o = parse(json);
		if (o == null)
			return null;
		Push_Extra extra = new Push_Extra();
		// Defaults to null rather than "", so a missing path stays distinguishable.
		extra.setAlarmImgPath(o.optString("alarmImgPath", null));
		return extra;
	}

	public static String ExtraToJson(Push_Extra extra) {
		if (extra == null)
			return null;
		JSONObject o = new JSONObject();
		try {
			// org.json drops a key whose value is null, so a null path serializes as "{}" and
			// reads back as null.
			o.put("alarmImgPath", extra.getAlarmImgPath());
		} catch (JSONException e) {
			return null;
		}
		return o.toString();
	}

	public static Evalute_Remark RemarkFromJson(String json) {
		JSONObject o = parse(json);
		if (o == null)
			return null;
		Evalute_Remark remark = new Evalute_Remark();
		// Null defaults let absent fields come back as null, matching what `RemarkToJson` drops.
		remark.setPid(o.optString("pid", null));
		remark.setRemark(o.optString("remark", null));
		return remark;
	}

	public static String RemarkToJson(Evalute_Remark remark) {
		if (remark == null)
			return null;
		JSONObject o = new JSONObject();
		try {
			// Null pid or remark is dropped from the output by org.json.
			o.put("pid", remark.getPid());
			o.put("remark", remark.getRemark());
		} catch (JSONException e) {
			return null;
		}
		return o.toString();
	}
}
