/*
 * Keeps the app's local SQLite store. A single SQLiteOpenHelper subclass creates nineteen tables.
 * It offers insert, query, update and delete methods for scan, alarm, work and check history,
 * location points, install and acceptance tasks with their upload records, evaluation records,
 * push messages, accident uploads and remote-file transfer progress. Most methods open the shared
 * connection, run one statement or query, copy cursor columns by index into a new entity object,
 * and close the connection before returning. Batch inserts and batch deletes run inside one
 * transaction, so an exception in the middle leaves none of that call's changes behind. Several
 * history lookups narrow rows with LIKE and then compare CheckFormat.getCode of the stored code
 * with the wanted code. The schema is only ever applied through onCreate, which onUpgrade reruns.
 */
package com.pelvitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.android.jpush.entity.PushMessage;
import com.sybenia.entity.AlarmRecord;
import com.sybenia.entity.AutoRecorder;
import com.sybenia.entity.CodeLocInfo;
import com.sybenia.entity.EvaluateRecord;
import com.sybenia.entity.InstallCheckRecorder;
import com.sybenia.entity.InstallRecord;
import com.sybenia.entity.LocationInfo;
import com.sybenia.entity.NewAutoRecorder;
import com.sybenia.entity.OperaRecord;
import com.sybenia.entity.RecordAddition;
import com.sybenia.entity.ScanRecord;
import com.sybenia.entity.UploadLocs;
import com.sybenia.entity.Verification_Task;
import com.sybenia.entity.Verification_Task_Record;
import com.sybenia.util.CheckFormat;
import com.renmelin.app.devicecom.remotefile.RemoteFile;
import com.renmelin.app.utility.FileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * SQLiteOpenHelper opens the file lazily on the first getWritableDatabase or getReadableDatabase
 * call and runs onCreate or onUpgrade at that moment. While the connection is open, both getters
 * hand back the same cached instance. A close() in any method therefore ends that instance for
 * every caller still holding it, and the next getter call reopens it.
 */
public class DBManager extends SQLiteOpenHelper {
	// 数据库名称
	private static final String DB_NAME = "SybeNia.db";
	// 数据库版本
	private static final int DB_VERSION = 16;
	/*****************************/
	// 表格1:
	private static final String TABLE1 = "ScanHistory";
	// 表格2:
	private static final String TABLE2 = "AlarmHistory";
	// 表格3:
	private static final String TABLE3 = "OperaHistory";
	// 表格4:
	private static final String TABLE4 = "LocationRecord";
	// 表格5:
	private static final String TABLE5 = "LocationCode";
	// 表格6:自动录入记录本地表
	private static final String TABLE6 = "AutoRecorderHistory";
	// 新自动录入记录本地表
	private static final String TABLE13 = "NewAutoRecorderHistory";
	// 表格7:
	private static final String TABLE7 = "LastOperaHistory";
	// 验收任务
	private static final String TABLE14 = "Verification_Task";
	// 验收上传
	private static final String TABLE15 = "Verification_Task_Record";
	/**
	 * Holds RecordAddition rows. Rows with recordType 0 are what queryRecordAdditionByInstall
	 * finds, and rows with recordType 1 are what queryRecordAdditionByVerification finds. Both
	 * look rows up by regNum together with that type.
	 */
	private static final String TABLE16 = "RecordAddition";
	// 装接
	private static final String TABLE12 = "InstallRecord";
	// 装接核验
	private static final String TABLE17 = "InstallCheckHistory";
	// 评价记录
	private static final String TABLE18 = "EvaluateRecord";
	// 接收的推送消息表
	private static final String TABLE19 = "PushMessage";
	/*****************************/
	// special for accident data file transport
	private static String TABLE1_NAME = "RemoteSDCardDownloadFile";
	/**
	 * The TABLE1_NAME to TABLE4_NAME constants are a separate set from TABLE1 to TABLE4 above,
	 * despite the matching numbers; CREATE_TABLE8 to CREATE_TABLE11 build them. This table keeps
	 * names of accident backup files already uploaded: insertIntoUpload adds a name only when it
	 * is absent, and queryUpload answers 1 when it is present.
	 */
	private static String TABLE2_NAME = "AlreadyUploadFile";
	/**
	 * Keeps one row per accidentName, with state 0 when inserted and 1 after updateAccident. The
	 * path and state update methods further down write this table by its literal name
	 * AccidentUploadState rather than through this constant. If the table is renamed, those
	 * statements have to be changed as well.
	 */
	private static String TABLE3_NAME = "AccidentUploadState";
	/**
	 * Keeps transfer progress per file and per device. Inserts, size lookups and deletes match
	 * rows by fileName plus deviceId. updateNewFileCompleteSize matches by filePath plus deviceId,
	 * and queryNewFileExist matches by filePath alone. For all of these to hit the same row, a
	 * file's name and path must stay consistent.
	 */
	private static String TABLE4_NAME = "NewDownloadFile";

	/*****************************/
	// 创建表格1
	private static String CREATE_TABLE1 = "create table  if not exists "
			+ TABLE1
			+ "(id integer not null primary key autoincrement,title text,time text,urlString text)";
	// 创建表格2
	private static String CREATE_TABLE2 = "create table  if not exists "
			+ TABLE2
			+ "(id integer not null primary key autoincrement,time text,urlString text,address text)";
	/**
	 * Holds both work records and check records, told apart by kind: the text '0' marks the rows
	 * queryOperaRecords lists and '1' the rows queryOperaChecks lists. Every column after id is
	 * text, so startTime orders as a string. isFinished and statu hold whatever text the callers
	 * store.
	 */
	private static String CREATE_TABLE3 = "create table  if not exists "
			+ TABLE3
			+ "(id integer not null primary key autoincrement,codeID text,kind text,startPos text,endPos text,startTime text,endTime text,isFinished text,statu text,operaKind text,ps text,imgPath text,threedscanning text)";

	// 创建表格4
	private static String CREATE_TABLE4 = "create table  if not exists "
			+ TABLE4
			+ "(id integer not null primary key autoincrement,useid text,Longitude text,Latitude text,time text)";
	// 创建表格5
	private static String CREATE_TABLE5 = "create table  if not exists "
			+ TABLE5
			+ "(id integer not null primary key autoincrement,codeid text,Longitude text,Latitude text)";
	// 创建表格6:自动录入
	private static String CREATE_TABLE6 = "create table  if not exists "
			+ TABLE6
			+ "(id integer not null primary key autoincrement,phoneID text,urlString text,codeID text,regNum text,address text,time text,statu text,  Regist_number text,Intern_number text,short_range text,long_range text,area text)";
	/**
	 * Rows here are written by insertLastOpera, which stores codeID after passing it through
	 * CheckFormat.getCode. OperaHistory stores the raw code instead. Lookups on this table that
	 * use codeID = ? therefore expect the converted code. Lx1 to Ly3 hold three coordinate pairs
	 * and stay null until modifyLastOprea fills them.
	 */
	private static String CREATE_TABLE7 = "create table  if not exists "
			+ TABLE7
			+ "(id integer not null primary key autoincrement,codeID text,eleType text,kind text, startTime text,endTime text ,operaKind text,ps text, ywDetail text,Lx1 text,Ly1 text,Lx2 text,Ly2 text,Lx3 text,Ly3 text)";
	// special for accident data file
	private static String CREATE_TABLE8 = "create table  if not exists "
			+ TABLE1_NAME
			+ "(id integer not null primary key autoincrement,fileName text,fileSize integer,completeSize integer)";
	// special for accident data file
	private static String CREATE_TABLE9 = "create table  if not exists "
			+ TABLE2_NAME
			+ "(id integer not null primary key autoincrement,fileName text)";
	// special for accident upload state
	private static String CREATE_TABLE10 = "create table  if not exists "
			+ TABLE3_NAME
			+ "(id integer not null primary key autoincrement,accidentName text, state integer,actime text,accarNum text,aclongitude text,aclatitude text,videoFilePath text,jiasuduFilePath text,gpsFilePath text,photoPath text)";

	// special for file transport from all kinds
	private static String CREATE_TABLE11 = "create table  if not exists "
			+ TABLE4_NAME
			+ "(id integer not null primary key autoincrement,deviceId text,fileName text,filePath text,fileType text,fileSize integer,completeSize integer)";

	// 创建表格12
	private static String CREATE_TABLE12 = "create table  if not exists "
			+ TABLE12
			+ "(id integer not null primary key,area text,address text,buildingName text,building text,unit text,useNumber text,registCode text,arrangeTime text,status text)";
	// 创建表格13 新自动录入
	private static String CREATE_TABLE13 = "create table  if not exists "
			+ TABLE13
			+ "(id integer not null primary key autoincrement,install_id integer,urlString text,regNum text,codeID text,area text,location text,address text,buildingName text,building text,unit text,time text,status text,  Regist_number text,useNumber text,short_range text,long_range text,certificate text,mobileUploadbeizhu text,eleStopFlag text)";
	// 创建表格14 验收任务
	private static String CREATE_TABLE14 = "create table  if not exists "
			+ TABLE14
			+ "(id integer not null primary key autoincrement,task_id integer,area text,address text,buildingName text,building text,unit text,useNumber text,Regist_number text,regNum text,eleStopFlag text,status text)";
	// 创建表格15 验收任务记录
	private static String CREATE_TABLE15 = "create table  if not exists "
			+ TABLE15
			+ "(id integer not null primary key autoincrement,task_id integer,area text,area_correct integer default 0,address text,address_correct integer default 0,buildingName text, buildingName_correct integer default 0,building text,building_correct integer default 0,unit text,unit_correct integer default 0,useNumber text,useNumber_correct integer default 0,Regist_number text,Regist_number_correct integer default 0, regNum text,regNum_correct integer default 0,eleStopFlag text,eleStopFlag_correct integer default 0,beizhu text,status text,short_range text,twoCode text,time text)";

	// create table record addtion
	private static String CREATE_TABLE16 = "create table  if not exists "
			+ TABLE16
			+ "(id integer not null primary key autoincrement,recordType integer,regNum text,bindRegNum text,editable integer default 0 )";
	// 创建表格17 装接核验记录
	private static String CREATE_TABLE17 = "create table  if not exists "
			+ TABLE17
			+ "(id integer not null primary key autoincrement,install_id integer,urlString text,regNum text,codeID text,area text,location text,address text,buildingName text,building text,unit text,time text,status text,  Regist_number text,useNumber text,checkNumber text,short_range text,long_range text,certificate text,mobileUploadbeizhu text,eleStopFlag text)";
	// 创建评价记录表
	private static String CREATE_TABLE18 = "create table  if not exists "
			+ TABLE18
			+ "(pid integer not null,Type integer not null,remarkLevel integer,Status integer default 1,registNumber text,address text,remarkInfo text,remarkDate text,process_remark text, constraint pk_id primary key (pid,Type))";

	// 创建推送消息表
	private static String CREATE_TABLE19 = "create table  if not exists "
			+ TABLE19
			+ "(id integer not null primary key autoincrement,type integer not null,status integer not null,pid text,title text,message text,respond text,extra text,time text)";

	/**
	 * Only records the file name, the version and the context. The database is opened, and created
	 * or upgraded, on the first get...Database call, not here.
	 */
	public DBManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this inside its own transaction when the file has no schema yet.
	 * Every statement uses "if not exists", which is what lets onUpgrade rerun this method against
	 * a file that already holds some of the tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// No table references another, so the order of these statements carries no dependency.
		db.execSQL(CREATE_TABLE1);
		db.execSQL(CREATE_TABLE2);
		db.execSQL(CREATE_TABLE3);
		db.execSQL(CREATE_TABLE4);
		db.execSQL(CREATE_TABLE5);
		db.execSQL(CREATE_TABLE6);
		db.execSQL(CREATE_TABLE7);
		db.execSQL(CREATE_TABLE8);
		db.execSQL(CREATE_TABLE9);
		db.execSQL(CREATE_TABLE10);
		db.execSQL(CREATE_TABLE11);
		db.execSQL(CREATE_TABLE12);
		db.execSQL(CREATE_TABLE13);
		db.execSQL(CREATE_TABLE14);
		db.execSQL(CREATE_TABLE15);
		db.execSQL(CREATE_TABLE16);
		db.execSQL(CREATE_TABLE17);
		// EvaluateRecord has no id column. Its key is the pair (pid, Type), so a second row with
		// the same pair is rejected.
		db.execSQL(CREATE_TABLE18);
		db.execSQL(CREATE_TABLE19);
	}

	/**
	 * Runs when DB_VERSION is higher than the version stored in the file, for example when a
	 * device holding version 15 opens a build set to 16.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Reruns the creates. Because each create is "if not exists", only tables missing from the
		// file get made. Existing tables keep their rows and their current column set, and nothing
		// is dropped or altered, whatever oldVersion and newVersion are.
		onCreate(db);

	}
	
	/**
	 * 添加推送消息
	 * 
	 * @param pushMessage
	 * @return true
	 */
	public boolean insertPushMessage(PushMessage pushMessage) {
		// The connection opened here is closed again at the end of the method, so the next call
		// reopens it.
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("pid", pushMessage.getPid());
		cv.put("title", pushMessage.getTitle());
		cv.put("message", pushMessage.getMessage());
		cv.put("respond", pushMessage.getRespond());
		cv.put("extra", pushMessage.getExtra());
		// type and status are stored through the enum accessors getType() and getStatus(). The
		// queries read them back with Type.valueOf and Status.valueOf on the integer column, so
		// each accessor and valueOf pair must map values onto each other in both directions.
		cv.put("type", pushMessage.getType().getType());
		cv.put("status", pushMessage.getStatus().getStatus());
		cv.put("time", pushMessage.getTime());

		// id is not put, so SQLite assigns the next autoincrement value. The row id that insert
		// returns (-1 on failure) is not handed back.
		db.insert(TABLE19, null, cv);
		cv.clear();
		db.close();

		// Returns true unconditionally.
		return true;

	}
	
	/**
	 * 删除推送消息
	 *
	 * @param pushMessage
	 * @return true成功
	 */
	public boolean deletePushMessage(PushMessage pushMessage) {
		SQLiteDatabase db = getWritableDatabase();
		// Matches only the autoincrement id; the other fields of pushMessage are not read. An id
		// with no row deletes nothing, and the method answers true all the same.
		String sql = "delete from " + TABLE19 + " where id=?";
		try {
			Object[] bindArgs = { pushMessage.getId() };
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The close sits in finally, so the connection is also closed after a delete that
			// threw.
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * 删除推送消息
	 *
	 * @param id
	 * @return true成功
	 */
	public boolean deletePushMessageById(String id) {
		SQLiteDatabase db = getWritableDatabase();
		// The id arrives as text. The id column has integer affinity, so SQLite turns '7' into 7
		// before comparing and deletes the same row as an integer id would.
		String sql = "delete from " + TABLE19 + " where id=?";
		try {
			Object[] bindArgs = { id };
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	
	/**
	 * 通过ID查找推送消息
	 * 
	 * @param id
	 * @return 推送消息
	 */
	public PushMessage queryPushMessageByID(String id) {
		// Returns null when no row has the id. Otherwise it returns the one matching row, since id
		// is the primary key.
		SQLiteDatabase db = getReadableDatabase();
		PushMessage returnMessage = null;
		Cursor cursor = db.query(TABLE19, new String[] { "id ", "pid",
				"title", "message", "respond", "extra", "type", "status",
				"time" }, "id=?", new String[] { id }, null, null,null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			returnMessage = new PushMessage();
			returnMessage.setId(cursor.getInt(0));
			returnMessage.setPid(cursor.getString(1));
			returnMessage.setTitle(cursor.getString(2));
			returnMessage.setMessage(cursor.getString(3));
			returnMessage.setRespond(cursor.getString(4));
			returnMessage.setExtra(cursor.getString(5));
			// Indexes follow the projection above, not the table layout: 0 is id, 6 is type, 7 is
			// status and 8 is time. Adding or moving a projected column means renumbering these
			// reads.
			returnMessage.setType(PushMessage.Type.valueOf(cursor.getInt(6)));
			returnMessage.setStatus(PushMessage.Status.valueOf(cursor.getInt(7)));
			returnMessage.setTime(cursor.getString(8));
		}
		cursor.close();
		db.close();
		return returnMessage;
		
	}

	/**
	 * 通过time和pid查找存在与否
	 * 
	 * @param time
	 * @param pid
	 * @return 推送消息
	 */
	public PushMessage queryPushMessageByStr(String time, String pid) {
		// Both time and pid must match exactly. If several rows match, only the first one the
		// cursor returns is mapped, and no order is requested. The result is null when nothing
		// matches.
		SQLiteDatabase db = getReadableDatabase();
		PushMessage returnMessage = null;
		Cursor cursor = db.query(TABLE19, new String[] { "id ", "pid",
				"title", "message", "respond", "extra", "type", "status",
				"time" }, "time=? and pid=?", new String[] { time,pid }, null, null,
				null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			returnMessage = new PushMessage();
			returnMessage.setId(cursor.getInt(0));
			returnMessage.setPid(cursor.getString(1));
			returnMessage.setTitle(cursor.getString(2));
			returnMessage.setMessage(cursor.getString(3));
			returnMessage.setRespond(cursor.getString(4));
			returnMessage.setExtra(cursor.getString(5));
			returnMessage.setType(PushMessage.Type.valueOf(cursor.getInt(6)));
			returnMessage.setStatus(PushMessage.Status.valueOf(cursor.getInt(7)));
			returnMessage.setTime(cursor.getString(8));
		}
		cursor.close();
		db.close();
		return returnMessage;
		
	}
	
	/**
	 * 查找所有制定的PushMessage.Type
	 * 
	 * @param type
	 * @return
	 */
	public List<PushMessage> queryPushMessageByType(PushMessage.Type type) {
		SQLiteDatabase db = getReadableDatabase();
		List<PushMessage> returnMessageList =  new ArrayList<PushMessage>();
		Cursor cursor = db.query(TABLE19, new String[] {"id", "pid", "title", "message",
				"respond", "extra", "type", "status","time" }, "type=?",
				new String[] {type.getType()}, null, null, "time desc");
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			int count = cursor.getCount();
			// count is read once and the cursor steps count times, so every row becomes one
			// PushMessage in list order.
			for (int i = 0; i < count; i++) {
				PushMessage returnMessage = new PushMessage();
				returnMessage.setId(cursor.getInt(0));
				returnMessage.setPid(cursor.getString(1));
				returnMessage.setTitle(cursor.getString(2));
				returnMessage.setMessage(cursor.getString(3));
				returnMessage.setRespond(cursor.getString(4));
				returnMessage.setExtra(cursor.getString(5));
				returnMessage.setType(PushMessage.Type.valueOf(cursor.getInt(6)));
				returnMessage.setStatus(PushMessage.Status.valueOf(cursor.getInt(7)));
				returnMessage.setTime(cursor.getString(8));
				returnMessageList.add(returnMessage);
				cursor.moveToNext();
			
			}
		}
		cursor.close();
		db.close();
		return returnMessageList;
	}
	
	/**
	 * 修改推送消息
	 * 
	 * @param message
	 * @return
	 */
	public boolean modifyPushMessage(PushMessage message) {
		boolean result = false;
		// A null message returns false without opening the database.
		if (message != null) {
			SQLiteDatabase db = getWritableDatabase();

			// Rewrites every stored field except time, matched by id. An id with no row changes
			// nothing and still yields true.
			String sql = "update "
					+ TABLE19
					+ " set pid=?,title=?, message=? , respond=? ,extra=? ,type=? ,status=? where id=?";

			// Argument order must follow the ? placeholders: pid, title, message, respond, extra,
			// type, status, then id. id is passed as text and converted back to an integer by the
			// column's affinity.
			Object[] bindArgs = { message.getPid(), message.getTitle(),
					message.getMessage(), message.getRespond(),
					message.getExtra(), message.getType().getType(),
					message.getStatus().getStatus(), message.getId() + "" };

			db.execSQL(sql, bindArgs);
			db.close();
			result = true;
		}
		return result;
	}
	
	/**
	 * 插入附加纪录
	 * 
	 * @param record
	 * @return
	 */
	public boolean insertRecordAddition(RecordAddition record) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		// All four fields are written explicitly, so the column default of 0 for editable never
		// fills rows made here. id is left to autoincrement.
		cv.put("editable", record.editable);
		cv.put("recordType", record.recordType);
		cv.put("bindRegNum", record.bindRegNum);
		cv.put("regNum", record.regNum);
		db.insert(TABLE16, null, cv);
		cv.clear();
		db.close();

		return true;
	}

	/**
	 * 市场装接纪录入库
	 * 
	 * @param installRecord
	 * @return
	 */
	public boolean insertInstallRecord(InstallRecord installRecord) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		// In this table id is a plain primary key without autoincrement, and it comes from the
		// record. An id already present makes insert fail. SQLiteDatabase.insert reports that as
		// -1 rather than throwing, and that value is not examined here.
		cv.put("id", installRecord.id);
		cv.put("area", installRecord.area);
		cv.put("address", installRecord.address);
		cv.put("buildingName", installRecord.buildingName);
		cv.put("building", installRecord.building);
		cv.put("unit", installRecord.unit);
		cv.put("useNumber", installRecord.useNumber);
		cv.put("registCode", installRecord.registCode);
		cv.put("arrangeTime", installRecord.arrangeTime);
		cv.put("status", installRecord.status);
		db.insert(TABLE12, null, cv);
		cv.clear();
		db.close();

		return true;
	}

	/**
	 * 转供设备验收纪录
	 * 
	 * @param verifiRecord
	 * @return
	 */
	public boolean insertVerificationTaskRecord(
			Verification_Task_Record verifiRecord) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		// twoCode is not among the columns written, so rows made here hold null there. No update
		// method in this class writes twoCode either. Every *_correct flag is written from the
		// record, so the table default of 0 does not fill them on this path.
		cv.put("regNum", verifiRecord.regNum);
		cv.put("regNum_correct", verifiRecord.regNum_correct);
		cv.put("area", verifiRecord.area);
		cv.put("area_correct", verifiRecord.area_correct);
		cv.put("address", verifiRecord.address);
		cv.put("address_correct", verifiRecord.address_correct);
		cv.put("buildingName", verifiRecord.buildingName);
		cv.put("buildingName_correct", verifiRecord.buildingName_correct);
		cv.put("building", verifiRecord.building);
		cv.put("building_correct", verifiRecord.building_correct);
		cv.put("unit", verifiRecord.unit);
		cv.put("unit_correct", verifiRecord.unit_correct);
		cv.put("useNumber", verifiRecord.useNumber);
		cv.put("useNumber_correct", verifiRecord.useNumber_correct);
		cv.put("Regist_number", verifiRecord.Regist_number);
		cv.put("Regist_number_correct", verifiRecord.Regist_number_correct);
		cv.put("eleStopFlag", verifiRecord.eleStopFlag);
		cv.put("eleStopFlag_correct", verifiRecord.eleStopFlag_correct);
		cv.put("status", verifiRecord.status);
		cv.put("beizhu", verifiRecord.beizhu);
		cv.put("short_range", verifiRecord.short_range);
		cv.put("time", verifiRecord.time);
		cv.put("task_id", verifiRecord.task_id);
		db.insert(TABLE15, null, cv);
		cv.clear();
		db.close();

		return true;
	}

	/**
	 * 批量插入任务
	 * 
	 * @param installRecordList
	 * @return
	 */
	public boolean insertInstallRecordList(List<InstallRecord> installRecordList) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();

		String sql = "insert into "
				+ TABLE12
				+ "(id,area,address,buildingName,building,unit,useNumber,registCode,arrangeTime,status) values(?,?,?,?,?,?,?,?,?,?)";
		// One compiled statement is reused for the whole list, and all ten parameters are rebound
		// for each record before executeInsert.
		SQLiteStatement stat = db.compileStatement(sql);
		try {
			// The transaction makes the batch all-or-nothing. Only setTransactionSuccessful,
			// reached after the last record, lets endTransaction commit. Without that mark,
			// endTransaction rolls the batch back.
			db.beginTransaction();
			for (InstallRecord installRecord : installRecordList) {
				// id comes from the record and is the table's plain primary key. A duplicate id,
				// whether already stored or repeated in the list, makes executeInsert throw a
				// constraint exception. The catch turns that into false.
				stat.bindLong(1, installRecord.id);
				// bindString throws on a null value. That exception is caught below and the
				// transaction ends without being marked successful, so no row of the list is kept,
				// and result is set to false.
				stat.bindString(2, installRecord.area);
				stat.bindString(3, installRecord.address);
				stat.bindString(4, installRecord.buildingName);
				stat.bindString(5, installRecord.building);
				stat.bindString(6, installRecord.unit);
				stat.bindString(7, installRecord.useNumber);
				stat.bindString(8, installRecord.registCode);
				stat.bindString(9, installRecord.arrangeTime);
				stat.bindString(10, installRecord.status);

				// Returning from inside the try still runs the finally block. endTransaction then
				// runs without the success mark, so the records inserted earlier in this call are
				// rolled back as well.
				if (stat.executeInsert() < 0)
					return false;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			try {
				// endTransaction has to come before close. With an empty list the loop does
				// nothing, the empty transaction commits, and the method returns true.
				db.endTransaction();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// False is returned when executeInsert reports a failure or when an exception was
		// caught and nothing was stored.
		return result;
	}

	/**
	 * 批量插入验收任务
	 * 
	 * @param verfiList
	 * @return
	 */
	public boolean insertVerificationTaskList(List<Verification_Task> verfiList) {
		// Uses the same all-or-nothing pattern as insertInstallRecordList, but for
		// Verification_Task rows whose id is autoincrement. A repeated task_id is stored as
		// another row rather than rejected, because task_id has no unique constraint.
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();

		String sql = "insert into "
				+ TABLE14
				+ "(task_id,area,address,buildingName,building,unit,useNumber,Regist_number,regNum,eleStopFlag,status) values(?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteStatement stat = db.compileStatement(sql);
		try {
			db.beginTransaction();
			for (Verification_Task verfi : verfiList) {
				// task_id is the caller's task number. It is separate from the local id that
				// deleteVerificationTaskList and modifyVerificationTaskStatus match on.
				stat.bindLong(1, verfi.task_id);
				stat.bindString(2, verfi.area);
				stat.bindString(3, verfi.address);
				stat.bindString(4, verfi.buildingName);
				stat.bindString(5, verfi.building);
				stat.bindString(6, verfi.unit);
				stat.bindString(7, verfi.useNumber);
				stat.bindString(8, verfi.Regist_number);
				stat.bindString(9, verfi.regNum);
				stat.bindString(10, verfi.eleStopFlag);
				stat.bindString(11, verfi.status);
				if (stat.executeInsert() < 0)
					return false;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			try {
				db.endTransaction();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 删除验收任务
	 * 
	 * @param verfiList
	 * @return
	 */
	public boolean deleteVerificationTaskList(List<Verification_Task> verfiList) {
		SQLiteDatabase db = getWritableDatabase();
		// Deletes by the local id, one statement per task, inside one transaction. An exception
		// from any task rolls back the deletions already made in this call. The method returns
		// true whether or not that happened.
		String sql = "delete from " + TABLE14 + " where id=?";

		try {
			db.beginTransaction();
			for (Verification_Task verfi : verfiList) {
				Object[] bindArgs = { verfi.id };

				db.execSQL(sql, bindArgs);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				db.endTransaction();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * 单个插入评价记录
	 * 
	 * @param record
	 * @return
	 */
	public boolean insertEvaluateRecord(EvaluateRecord record) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("pid", record.pid);
		cv.put("registNumber", record.registNumber);
		cv.put("address", record.address);
		cv.put("remarkLevel", record.remarkLevel);
		cv.put("remarkInfo", record.remarkInfo);
		cv.put("remarkDate", record.remarkDate);
		cv.put("process_remark", record.process_remark);
		// Status is written explicitly here and in insertEvaluateRecordList, so the column default
		// of 1 does not fill rows made by this class.
		cv.put("Type", record.Type);
		cv.put("Status", record.Status);
		// A second record with the same pid and Type breaks the (pid, Type) key. insert then
		// returns -1 and leaves the stored row as it was, so this cannot overwrite an existing
		// evaluation.
		db.insert(TABLE18, null, cv);
		cv.clear();
		db.close();

		return true;
	}

	/**
	 * 批量插入评价记录
	 * 
	 * @param verfiList
	 * @return
	 */
	public boolean insertEvaluateRecordList(List<EvaluateRecord> verfiList) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();

		String sql = "insert into "
				+ TABLE18
				+ "(pid,Type,registNumber,address,remarkLevel,remarkInfo,remarkDate,process_remark,Status) values(?,?,?,?,?,?,?,?,?)";
		// Example: a list holding (pid 5, Type 1) twice inserts the first entry. executeInsert
		// then throws on the second, the catch sets result to false, and endTransaction without
		// the success mark removes the first entry too.
		SQLiteStatement stat = db.compileStatement(sql);
		try {
			db.beginTransaction();
			for (EvaluateRecord evaR : verfiList) {
				// pid, Type, remarkLevel and Status are bound as longs. The five text fields go
				// through bindString, which refuses null, so a record with a null text field also
				// ends the batch with false.
				stat.bindLong(1, evaR.pid);
				stat.bindLong(2, evaR.Type);
				stat.bindString(3, evaR.registNumber);
				stat.bindString(4, evaR.address);
				stat.bindLong(5, evaR.remarkLevel);
				stat.bindString(6, evaR.remarkInfo);
				stat.bindString(7, evaR.remarkDate);
				stat.bindString(8, evaR.process_remark);
				stat.bindLong(9, evaR.Status);

				if (stat.executeInsert() < 0)
					return false;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			try {
				db.endTransaction();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 批量删除评价记录
	 * 
	 * @param verfiList
	 * @return
	 */
	public boolean deleteEvaluateRecordList(List<EvaluateRecord> verfiList) {
		SQLiteDatabase db = getWritableDatabase();
		// Rows are keyed by the pair, so a record deletes its row only when both pid and Type
		// equal the stored values. The whole list commits or rolls back together.
		String sql = "delete from " + TABLE18 + " where pid=? and Type=?";

		try {
			db.beginTransaction();
			for (EvaluateRecord verfi : verfiList) {
				Object[] bindArgs = { verfi.pid, verfi.Type };

				db.execSQL(sql, bindArgs);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				db.endTransaction();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * 删除评价记录
	 * 
	 * @param evaR
	 * @return true成功
	 */
	public boolean deleteEvaluateRecord(EvaluateRecord evaR) {
		SQLiteDatabase db = getWritableDatabase();
		// Matches the same (pid, Type) key as the batch delete, but for a single record and
		// without a transaction.
		String sql = "delete from " + TABLE18 + " where pid=? and Type=?";

		try {
			Object[] bindArgs = { evaR.pid, evaR.Type };

			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * 删除评价记录
	 * 
	 * @param pid
	 * @param Type
	 * @return true成功
	 */
	public boolean deleteEvaluateRecord(String pid, int Type) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "delete from " + TABLE18 + " where pid=? and Type=?";
		try {
			// pid arrives as text while the column is integer. SQLite converts '12' to 12 before
			// comparing, so this overload and the EvaluateRecord one find the same row.
			Object[] bindArgs = { pid, Type };

			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * 修改评价记录
	 * 
	 * @param record
	 * @return
	 */
	public boolean modifyEvaluateRecord(EvaluateRecord record) {
		boolean result = false;
		if (record != null) {
			SQLiteDatabase db = getWritableDatabase();

			// Overwrites every non-key column. pid and Type only identify the row and cannot be
			// changed through this method. A pair with no row changes nothing.
			String sql = "update "
					+ TABLE18
					+ " set registNumber=?,address=?, remarkLevel=? , remarkInfo=? ,remarkDate=? ,process_remark=? ,Status=? where pid=? and Type=?";

			// Argument order follows the placeholders: the seven set values first, then pid and
			// Type for the where clause.
			Object[] bindArgs = { record.registNumber, record.address,
					record.remarkLevel, record.remarkInfo, record.remarkDate,
					record.process_remark, record.Status, record.pid,
					record.Type };

			db.execSQL(sql, bindArgs);
			db.close();
			result = true;
		}
		return result;
	}

	/**
	 * 评价记录是否存在
	 * 
	 * @param pid
	 * @param Type
	 * @return
	 */
	public boolean queryEvaluateRecordExist(int pid, int Type) {
		boolean exist = false;
		SQLiteDatabase db = getReadableDatabase();
		// Selects one column only so that getCount can decide the answer. pid and Type are turned
		// into strings such as '5' and '2', and the integer affinity of the columns converts them
		// back.
		Cursor c = db.query(TABLE18, new String[] { "registNumber" },
				"pid=? and Type=?", new String[] { pid + "", Type + "" }, null,
				null, null);
		if (c.getCount() != 0) {
			c.moveToFirst();
			exist = true;

		}
		c.close();
		db.close();

		return exist;
	}

	/**
	 * 查询评价记录
	 * 
	 * @param pid
	 * @param Type
	 * @return
	 */
	public EvaluateRecord queryEvaluateRecord(int pid, int Type) {
		SQLiteDatabase db = getReadableDatabase();
		EvaluateRecord record = null;
		// Returns null when the pair has no row. Otherwise it returns the single row, since (pid,
		// Type) is the key.
		Cursor cursor = db.query(TABLE18, new String[] { "pid", "registNumber",
				"address", "remarkLevel", "remarkInfo", "remarkDate",
				"process_remark", "Type", "Status" }, "pid=? and Type=?",
				new String[] { pid + "", Type + "" }, null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			record = new EvaluateRecord();

			record.pid = cursor.getInt(0);
			record.registNumber = cursor.getString(1);
			record.address = cursor.getString(2);
			record.remarkLevel = cursor.getInt(3);
			record.remarkInfo = cursor.getString(4);
			record.remarkDate = cursor.getString(5);
			record.process_remark = cursor.getString(6);

			// Type and Status come from indexes 7 and 8 because the projection lists them last,
			// after process_remark.
			record.Type = cursor.getInt(7);
			record.Status = cursor.getInt(8);

		}
		cursor.close();
		db.close();
		return record;

	}

	/**
	 * 查询指定类型的评价记录
	 * 
	 * @param Type
	 * @return 评价记录列表
	 */
	public ArrayList<EvaluateRecord> queryEvaluateRecords(int Type) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<EvaluateRecord> evaluateRecords = new ArrayList<EvaluateRecord>();
		// Filters by Type only and orders by the remarkDate text descending, so newest first
		// depends on how the dates are written. No match gives an empty list.
		Cursor cursor = db.query(TABLE18, new String[] { "pid", "registNumber",
				"address", "remarkLevel", "remarkInfo", "remarkDate",
				"process_remark", "Type", "Status" }, "Type=?",
				new String[] { Type + "" }, null, null, "remarkDate desc");
		if (cursor.getCount() != 0) {
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				EvaluateRecord record = new EvaluateRecord();

				record.pid = cursor.getInt(0);
				record.registNumber = cursor.getString(1);
				record.address = cursor.getString(2);
				record.remarkLevel = cursor.getInt(3);
				record.remarkInfo = cursor.getString(4);
				record.remarkDate = cursor.getString(5);
				record.process_remark = cursor.getString(6);

				record.Type = cursor.getInt(7);
				record.Status = cursor.getInt(8);

				evaluateRecords.add(record);
				cursor.moveToNext();

			}
		}
		cursor.close();
		db.close();
		return evaluateRecords;
	}

	/**
	 * 批量删除装接任务
	 * 
	 * @param installRecordList
	 * @return
	 */
	public boolean deleteInstallRecordList(List<InstallRecord> installRecordList) {
		SQLiteDatabase db = getWritableDatabase();
		// Matches by the caller-assigned id, all within one transaction; an exception rolls back
		// every deletion of the call.
		String sql = "delete from " + TABLE12 + " where id=?";

		try {
			db.beginTransaction();
			for (InstallRecord installRecord : installRecordList) {
				Object[] bindArgs = { installRecord.id };
				db.execSQL(sql, bindArgs);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				db.endTransaction();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * 修改附加
	 * 
	 * @param record
	 * @return
	 */
	public boolean modifyRecordAddition(RecordAddition record) {
		boolean result = false;
		if (record != null) {
			SQLiteDatabase db = getWritableDatabase();

			// Rewrites all four fields of the row with record.id. Changing recordType moves a row
			// between the install lookup (0) and the verification lookup (1).
			String sql = "update "
					+ TABLE16
					+ " set regNum=?,bindRegNum=?, recordType=? , editable=?  where id=?";

			Object[] bindArgs = { record.regNum, record.bindRegNum,
					record.recordType, record.editable, record.id };

			db.execSQL(sql, bindArgs);
			db.close();
			result = true;
		}
		return result;
	}

	/**
	 * 装接纪录修改
	 * 
	 * @param installRecord
	 * @return
	 */
	public boolean modifyInstallRecord(InstallRecord installRecord) {
		boolean result = false;
		if (installRecord != null) {
			SQLiteDatabase db = getWritableDatabase();

			// id is both the key and caller-assigned, so it stays as it is. The other nine columns
			// are overwritten with the record's values, nulls included.
			String sql = "update "
					+ TABLE12
					+ " set area=?,address=?, buildingName=? , building=? ,  unit=? ,  useNumber=? ,  registCode=? ,arrangeTime=? ,  status=? where id=?";

			Object[] bindArgs = { installRecord.area, installRecord.address,
					installRecord.buildingName, installRecord.building,
					installRecord.unit, installRecord.useNumber,
					installRecord.registCode, installRecord.arrangeTime,
					installRecord.status, installRecord.id };

			db.execSQL(sql, bindArgs);
			db.close();
			result = true;
		}
		return result;
	}

	/**
	 * 修改任务状态
	 * 
	 * @param install_id
	 * @param status
	 * @return
	 */
	public boolean modifyInstallRecordStatus(int install_id, String status) {
		boolean result = false;
		// -1 is treated as "no task": the method returns false without opening the database. Any
		// other id is updated even when no such row exists, and then true is returned.
		if (install_id != -1) {
			SQLiteDatabase db = getWritableDatabase();

			String sql = "update " + TABLE12 + " set status=? where id=?";

			// The id is passed as text, for example 42 becomes "42", and the integer affinity of
			// the id column converts it back for the comparison.
			Object[] bindArgs = { status, install_id + "" };

			db.execSQL(sql, bindArgs);
			db.close();
			result = true;
		}
		return result;
	}

	/**
	 * 修改验收任务状态
	 * 
	 * @param id
	 * @param status
	 * @return
	 */
	public boolean modifyVerificationTaskStatus(int id, String status) {
		boolean result = false;
		// Uses the same -1 guard as modifyInstallRecordStatus. id here is the local autoincrement
		// id, not task_id.
		if (id != -1) {
			SQLiteDatabase db = getWritableDatabase();

			String sql = "update " + TABLE14 + " set status=? where id=?";

			Object[] bindArgs = { status, id + "" };

			db.execSQL(sql, bindArgs);
			db.close();
			result = true;
		}
		return result;
	}

	/**
	 * 根据任务ID查找验收任务
	 * 
	 * @param task_id
	 * @return
	 */
	public Verification_Task queryVerificationTaskByTaskId(String task_id) {
		SQLiteDatabase db = getReadableDatabase();
		Verification_Task verfi = null;
		// task_id is not unique in the schema. With several matching rows only the first one the
		// cursor yields is returned, and null is returned when none match.
		Cursor cursor = db.query(TABLE14, new String[] { "id", "area",
				"address", "buildingName", "building", "unit", "useNumber",
				"Regist_number", "regNum", "eleStopFlag", "status", "task_id" },
				"task_id=?", new String[] { task_id }, null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			verfi = new Verification_Task();
			verfi.id = cursor.getInt(0);
			verfi.area = cursor.getString(1);
			verfi.address = cursor.getString(2);
			verfi.buildingName = cursor.getString(3);
			verfi.building = cursor.getString(4);
			verfi.unit = cursor.getString(5);
			verfi.useNumber = cursor.getString(6);
			verfi.Regist_number = cursor.getString(7);
			verfi.regNum = cursor.getString(8);
			verfi.eleStopFlag = cursor.getString(9);
			verfi.status = cursor.getString(10);
			// task_id sits last in the projection, at index 11, although the table declares it
			// right after id.
			verfi.task_id = cursor.getInt(11);

		}
		cursor.close();
		db.close();
		return verfi;

	}

	/**
	 * 根据ID查找装接任务
	 * 
	 * @param id
	 * @return
	 */
	public InstallRecord queryInstallRecordById(int id) {
		SQLiteDatabase db = getReadableDatabase();
		InstallRecord installRecord = null;
		// Returns null when no row has the id. The id is turned into text for the query and
		// converted back by the column's integer affinity.
		Cursor cursor = db.query(TABLE12, new String[] { "id ", "area",
				"address", "buildingName", "building", "unit", "useNumber",
				"registCode", "arrangeTime", "status" }, "id=?",
				new String[] { id + "" }, null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			installRecord = new InstallRecord();

			installRecord.id = cursor.getInt(0);
			installRecord.area = cursor.getString(1);
			installRecord.address = cursor.getString(2);
			installRecord.buildingName = cursor.getString(3);
			installRecord.building = cursor.getString(4);
			installRecord.unit = cursor.getString(5);
			installRecord.useNumber = cursor.getString(6);
			installRecord.registCode = cursor.getString(7);
			installRecord.arrangeTime = cursor.getString(8);
			installRecord.status = cursor.getString(9);

		}
		cursor.close();
		db.close();

		return installRecord;

	}

	/**
	 * 根据useNumber查找装接任务
	 * 
	 * @param useNumber
	 * @return
	 */
	public ArrayList<InstallRecord> queryInstallRecordByuseNumber(
			String useNumber) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<InstallRecord> installList = new ArrayList<InstallRecord>();
		// Prefix match: useNumber "12" finds "12", "120" and "1203", but not "312". SQLite's LIKE
		// ignores ASCII letter case by default.
		Cursor cursor = db.query(TABLE12, new String[] { "id ", "area",
				"address", "buildingName", "building", "unit", "useNumber",
				"registCode", "arrangeTime", "status" }, "useNumber like ?",
				new String[] { useNumber + "%" }, null, null,
				"buildingName asc,length(useNumber),useNumber asc,address asc");
		if (cursor.getCount() != 0) {
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				InstallRecord installRecord = new InstallRecord();

				installRecord.id = cursor.getInt(0);
				installRecord.area = cursor.getString(1);
				installRecord.address = cursor.getString(2);
				installRecord.buildingName = cursor.getString(3);
				installRecord.building = cursor.getString(4);
				installRecord.unit = cursor.getString(5);
				installRecord.useNumber = cursor.getString(6);
				installRecord.registCode = cursor.getString(7);
				installRecord.arrangeTime = cursor.getString(8);
				installRecord.status = cursor.getString(9);
				installList.add(installRecord);
				cursor.moveToNext();

			}
		}
		cursor.close();
		db.close();
		return installList;

	}

	/**
	 * 根据地址查找装接任务
	 * 
	 * @param address
	 * @return
	 */
	public ArrayList<InstallRecord> queryInstallRecordByaddress(
			String buildingName, String address, String building,
			String registCode, String useNumber) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<InstallRecord> installList = new ArrayList<InstallRecord>();

		// Every filter is wrapped as %value%. An empty string becomes "%%", which matches any
		// non-null value, so passing "" switches that filter off. Rows with null in a filtered
		// column never match. A Java null argument becomes the text "%null%" through string
		// concatenation.
		Cursor cursor = db
				.query(TABLE12,
						new String[] { "id ", "area", "address",
								"buildingName", "building", "unit",
								"useNumber", "registCode", "arrangeTime",
								"status" },
						"registCode like ? and useNumber like ? and buildingName like ? and  address like ? and building like ?",
						new String[] { "%" + registCode + "%",
								"%" + useNumber + "%", "%" + buildingName + "%",
								"%" + address + "%", "%" + building + "%" },
						null,
						null,
						"buildingName asc,length(useNumber),useNumber asc,address asc");
		if (cursor.getCount() != 0) {
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				InstallRecord installRecord = new InstallRecord();

				installRecord.id = cursor.getInt(0);
				installRecord.area = cursor.getString(1);
				installRecord.address = cursor.getString(2);
				installRecord.buildingName = cursor.getString(3);
				installRecord.building = cursor.getString(4);
				installRecord.unit = cursor.getString(5);
				installRecord.useNumber = cursor.getString(6);
				installRecord.registCode = cursor.getString(7);
				installRecord.arrangeTime = cursor.getString(8);
				installRecord.status = cursor.getString(9);
				installList.add(installRecord);
				cursor.moveToNext();

			}
		}
		cursor.close();
		db.close();
		return installList;

	}

	/**
	 * 查找装接纪录
	 * 
	 * @return installList
	 */
	public ArrayList<InstallRecord> querInstallRecords() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<InstallRecord> installList = new ArrayList<InstallRecord>();
		// Lists every install task with the same building-then-number ordering as the filtered
		// lookups. An empty table gives an empty list.
		Cursor cursor = db.query(TABLE12, new String[] { "id ", "area",
				"address", "buildingName", "building", "unit", "useNumber",
				"registCode", "arrangeTime", "status" }, null, null, null,
				null, "buildingName asc,length(useNumber),useNumber asc,address asc");
		if (cursor.getCount() != 0) {
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				InstallRecord installRecord = new InstallRecord();

				installRecord.id = cursor.getInt(0);
				installRecord.area = cursor.getString(1);
				installRecord.address = cursor.getString(2);
				installRecord.buildingName = cursor.getString(3);
				installRecord.building = cursor.getString(4);
				installRecord.unit = cursor.getString(5);
				installRecord.useNumber = cursor.getString(6);
				installRecord.registCode = cursor.getString(7);
				installRecord.arrangeTime = cursor.getString(8);
				installRecord.status = cursor.getString(9);
				installList.add(installRecord);
				cursor.moveToNext();

			}
		}
		cursor.close();
		db.close();
		return installList;

	}

	/**
	 * 按条件查找验收任务纪录
	 * 
	 * @return verfiList
	 */
	public ArrayList<Verification_Task> querVerificationTasksByCondition(
			String buildingName, String address, String building,
			String Regist_number, String useNumber, String regNum) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Verification_Task> verfiList = new ArrayList<Verification_Task>();

		// Filters on six columns with %value% matching, which behaves like
		// queryInstallRecordByaddress: "" disables a filter and null columns fail it. area, unit
		// and status are not filtered.
		Cursor cursor = db
				.query(TABLE14,
						new String[] { "id", "area", "address",
								"buildingName", "building", "unit",
								"useNumber", "Regist_number", "regNum",
								"eleStopFlag", "status", "task_id" },
						"regNum like ? and Regist_number like ? and useNumber like ? and buildingName like ? and  address like ? and building like ?",
						new String[] { "%" + regNum + "%",
								"%" + Regist_number + "%",
								"%" + useNumber + "%",
								"%" + buildingName + "%",
								"%" + address + "%", "%" + building + "%" },
						null,
						null,
						"buildingName asc,length(useNumber),useNumber asc,address asc");
		if (cursor.getCount() != 0) {
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				Verification_Task verfi = new Verification_Task();

				verfi.id = cursor.getInt(0);
				verfi.area = cursor.getString(1);
				verfi.address = cursor.getString(2);
				verfi.buildingName = cursor.getString(3);
				verfi.building = cursor.getString(4);
				verfi.unit = cursor.getString(5);
				verfi.useNumber = cursor.getString(6);
				verfi.Regist_number = cursor.getString(7);
				verfi.regNum = cursor.getString(8);
				verfi.eleStopFlag = cursor.getString(9);
				verfi.status = cursor.getString(10);
				verfi.task_id = cursor.getInt(11);

				verfiList.add(verfi);
				cursor.moveToNext();

			}
		}
		cursor.close();
		db.close();
		return verfiList;

	}

	/**
	 * 查找验收任务纪录
	 * 
	 * @return verfiList
	 */
	public ArrayList<Verification_Task> querVerificationTasks() {

		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Verification_Task> verfiList = new ArrayList<Verification_Task>();

		// Lists every acceptance task with the same building-then-number ordering. The index order
		// of the reads below must follow this projection.
		Cursor cursor = db
				.query(TABLE14, new String[] { "id ", "area", "address",
						"buildingName", "building", "unit", "useNumber",
						"Regist_number", "regNum", "eleStopFlag", "status",
						"task_id" }, null, null, null, null,
						"buildingName asc,length(useNumber),useNumber asc,address asc");
		if (cursor.getCount() != 0) {
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				Verification_Task verfi = new Verification_Task();

				verfi.id = cursor.getInt(0);
				verfi.area = cursor.getString(1);
				verfi.address = cursor.getString(2);
				verfi.buildingName = cursor.getString(3);
				verfi.building = cursor.getString(4);
				verfi.unit = cursor.getString(5);
				verfi.useNumber = cursor.getString(6);
				verfi.Regist_number = cursor.getString(7);
				verfi.regNum = cursor.getString(8);
				verfi.eleStopFlag = cursor.getString(9);
				verfi.status = cursor.getString(10);
				verfi.task_id = cursor.getInt(11);

				verfiList.add(verfi);
				cursor.moveToNext();

			}
		}
		cursor.close();
		db.close();
		return verfiList;

	}

	/**
	 * 扫描记录入库
	 * 
	 * @param scanRecord
	 * @return
	 */
	public boolean insertScanRecord(ScanRecord scanRecord) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		// urlString is stored as given. queryScanRecordsByUrl later derives a code from it with
		// CheckFormat.getCode when matching.
		cv.put("title", scanRecord.title);
		cv.put("time", scanRecord.time);
		cv.put("urlString", scanRecord.urlString);
		db.insert(TABLE1, null, cv);
		cv.clear();
		db.close();

		return true;
	}

	/**
	 * 最近一次作业记录入库
	 * 
	 * @param operaRecord
	 * @return
	 */
	public boolean insertLastOpera(OperaRecord operaRecord) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		// codeID is stored after CheckFormat.getCode, unlike insertOperaRecord. Every
		// LastOperaHistory lookup by code relies on that converted form. Lx1 to Ly3 are not
		// written and stay null.
		cv.put("codeID", CheckFormat.getCode(operaRecord.codeID));
		cv.put("kind", operaRecord.kind);
		cv.put("eleType", operaRecord.eleType);
		cv.put("startTime", operaRecord.startTime);
		cv.put("endTime", operaRecord.endTime);
		cv.put("operaKind", operaRecord.operaKind);
		cv.put("ps", operaRecord.ps);
		cv.put("ywDetail", operaRecord.ywDetail);

		db.insert(TABLE7, null, cv);
		cv.clear();
		db.close();

		return true;
	}

	/**
	 * 作业记录入库
	 * 
	 * @param operaRecord
	 * @return
	 */
	public boolean insertOperaRecord(OperaRecord operaRecord) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		// codeID is stored raw here. The history lookups below apply CheckFormat.getCode to it
		// when they compare codes.
		cv.put("codeID", operaRecord.codeID);
		cv.put("kind", operaRecord.kind);
		cv.put("startPos", operaRecord.startPos);
		cv.put("endPos", operaRecord.endPos);
		cv.put("startTime", operaRecord.startTime);
		cv.put("endTime", operaRecord.endTime);
		cv.put("isFinished", operaRecord.isFinished);
		cv.put("statu", operaRecord.statu);
		cv.put("operaKind", operaRecord.operaKind);
		cv.put("ps", operaRecord.ps);
		cv.put("imgPath", operaRecord.imgPath);
		cv.put("threedscanning", operaRecord.threedscanning);

		db.insert(TABLE3, null, cv);
		cv.clear();
		db.close();

		return true;
	}

	/**
	 * 预警入库
	 * 
	 * @param alarmRecord
	 * @return
	 */
	public boolean insertAlarmRecord(AlarmRecord alarmRecord) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		// Rows get an autoincrement id. queryAlarmRecords reads them back with no ordering.
		cv.put("time", alarmRecord.time);
		cv.put("urlString", alarmRecord.urlString);
		cv.put("address", alarmRecord.address);
		db.insert(TABLE2, null, cv);
		cv.clear();
		db.close();

		return true;
	}

	/**
	 * 抄电轨迹纪录入库
	 * 
	 * @param location
	 * @return
	 */
	public boolean insertMyLocation(LocationInfo location) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Longitude and Latitude are stored in text columns, so they come back as strings exactly
		// as written.
		cv.put("useid", location.useid);
		cv.put("Longitude", location.Longitude);
		cv.put("Latitude", location.Latitude);
		cv.put("time", location.time);

		db.insert(TABLE4, null, cv);
		cv.clear();
		db.close();

		return true;
	}

	/**
	 * 查询抄电轨迹
	 * 
	 * @return
	 */
	public ArrayList<LocationInfo> queryMyLocation() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<LocationInfo> locInfos = new ArrayList<LocationInfo>();

		// Orders by the time text ascending, so points come oldest first when times are written in
		// a sortable fixed-width form.
		Cursor cursor = db.query(TABLE4, new String[] { "id ", "useid",
				"Longitude", "Latitude", "time" }, null, null, null, null,
				"time asc");

		if (cursor.getCount() != 0) {
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {

				LocationInfo locinfo = new LocationInfo();
				locinfo.id = cursor.getInt(0);
				locinfo.useid = cursor.getString(1);
				locinfo.Longitude = cursor.getString(2);
				locinfo.Latitude = cursor.getString(3);
				locinfo.time = cursor.getString(4);
				locInfos.add(locinfo);

				cursor.moveToNext();

			}
		}
		cursor.close();
		db.close();
		return locInfos;

	}

	/**
	 * 查询最近一个轨迹点
	 * 
	 * @return
	 */
	public LocationInfo queryLastLocation() {
		SQLiteDatabase db = getReadableDatabase();
		LocationInfo locInfo = null;

		// Takes the first row of the time-descending order, which is the latest point. The result
		// is null when the table is empty.
		Cursor cursor = db.query(TABLE4, new String[] { "id ", "useid",
				"Longitude", "Latitude", "time" }, null, null, null, null,
				"time desc");

		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			locInfo = new LocationInfo();
			locInfo.id = cursor.getInt(0);
			locInfo.useid = cursor.getString(1);
			locInfo.Longitude = cursor.getString(2);
			locInfo.Latitude = cursor.getString(3);
			locInfo.time = cursor.getString(4);

		}
		cursor.close();
		db.close();
		return locInfo;

	}

	/**
	 * 删除轨迹点
	 * 
	 * @param locinfo
	 * @return
	 */
	public boolean deleteMyLocation(LocationInfo locinfo) {
		SQLiteDatabase db = getWritableDatabase();

		// Deletes the point with locinfo.id; the other fields of locinfo are not used.
		String sql = "delete from " + TABLE4 + " where id=?";
		Object[] bindArgs = { locinfo.id };

		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 删除附加纪录
	 * 
	 * @param record
	 * @return
	 */
	public boolean deleteRecordAddition(RecordAddition record) {
		boolean result = false;
		// A null record returns false without touching the database; otherwise the row with
		// record.id is deleted.
		if (record != null) {
			SQLiteDatabase db = getWritableDatabase();

			String sql = "delete from " + TABLE16 + " where id=?";
			Object[] bindArgs = { record.id };

			db.execSQL(sql, bindArgs);
			db.close();
			result = true;
		}
		return result;
	}

	/**
	 * 码位置入库
	 * 
	 * @param locinfo
	 * @return
	 */
	public boolean insertCodeLoc(CodeLocInfo locinfo) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		// codeid has no unique constraint, so calling this twice for one code leaves two rows.
		// modifyCodeLoc then updates both, and queryCodeLocByCode reads whichever row the cursor
		// yields first.
		cv.put("codeid", locinfo.codeid);
		cv.put("Longitude", locinfo.Longitude);
		cv.put("Latitude", locinfo.Latitude);

		db.insert(TABLE5, null, cv);
		cv.clear();
		db.close();

		return true;
	}

	/**
	 * 修改码位置入库
	 * 
	 * @param locinfo
	 * @return
	 */
	public boolean modifyCodeLoc(CodeLocInfo locinfo) {
		SQLiteDatabase db = getWritableDatabase();

		// Changes nothing when no row has the codeid; it does not insert one.
		String sql = "update " + TABLE5
				+ " set Longitude=?,  Latitude=?where codeid=?";

		Object[] bindArgs = { locinfo.Longitude, locinfo.Latitude,
				locinfo.codeid };

		db.execSQL(sql, bindArgs);

		db.close();

		return true;
	}

	// 更新最后一次抄表凭证 gps Lx1 Ly1 Lx2 Ly2 Lx3 Ly3
	public boolean modifyLastOprea(String codeid, UploadLocs loc) {
		// Writes the map_X0/map_Y0 pair to Lx1/Ly1, X1/Y1 to Lx2/Ly2 and X2/Y2 to Lx3/Ly3.
		// queryLastOperaOfLoc reads them back in the same order. The where clause names codeid,
		// which SQLite matches to the codeID column because column names ignore case. Every row
		// with that converted code is updated, not only the newest.
		try {
			SQLiteDatabase db = getWritableDatabase();

			String sql = "update " + TABLE7
					+ " set Lx1=?,  Ly1=?,Lx2=?,Ly2=?,Lx3=?,Ly3=?where codeid=?";
			Object[] bindArgs = { loc.map_X0, loc.map_Y0, loc.map_X1,
					loc.map_Y1, loc.map_X2, loc.map_Y2,
					CheckFormat.getCode(codeid) };

			db.execSQL(sql, bindArgs);

			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 根据码编号查询码位置
	 * 
	 * @param codeid
	 * @return
	 */
	public CodeLocInfo queryCodeLocByCode(String codeid) {
		SQLiteDatabase db = getReadableDatabase();
		// Returns a new CodeLocInfo even without a match, so callers cannot test for null. In that
		// case its fields keep the values a new CodeLocInfo holds.
		CodeLocInfo locinfo = new CodeLocInfo();
		Cursor cursor = db.query(TABLE5, new String[] { "id", "codeid",
				"Longitude", "Latitude" }, "codeid=?  ",
				new String[] { codeid }, null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			locinfo.id = cursor.getInt(0);
			locinfo.codeid = cursor.getString(1);
			locinfo.Longitude = cursor.getString(2);
			locinfo.Latitude = cursor.getString(3);

		}
		cursor.close();
		db.close();
		return locinfo;

	}

	/**
	 * 查询扫描历史
	 * 
	 * @param title
	 * @return scanRecodes
	 */
	public ArrayList<ScanRecord> queryScanRecordsByTitle(String title) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<ScanRecord> scanRecodes = new ArrayList<ScanRecord>();
		// Substring match on title, ignoring ASCII letter case. There is no ordering, and no match
		// gives an empty list.
		Cursor cursor = db.query(TABLE1, new String[] { "id", "title", "time",
				"urlString" }, "title like ?", new String[] { "%" + title + "%" },
				null, null, null);
		if (cursor.getCount() != 0) {
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				ScanRecord scanRecord = new ScanRecord();
				scanRecord.id = cursor.getInt(0);
				scanRecord.title = cursor.getString(1);
				scanRecord.time = cursor.getString(2);
				scanRecord.urlString = cursor.getString(3);
				scanRecodes.add(scanRecord);
				cursor.moveToNext();

			}
		}
		cursor.close();
		return scanRecodes;

	}

	/**
	 * 根据码查找扫描记录ID
	 * 
	 * @param url
	 * @return 记录ID，不存在时为-1
	 */
	public int queryScanRecordsByUrl(String url) {
		int id = -1;
		SQLiteDatabase db = getReadableDatabase();
		// LIKE only narrows the candidates to urlStrings that contain url anywhere. For example,
		// rows containing "AB12" such as one ending in "AB123" pass the LIKE but are skipped below
		// unless CheckFormat.getCode of their urlString equals "AB12" exactly.
		Cursor cursor = db.query(TABLE1, new String[] { "id", "title", "time",
				"urlString" }, "urlString like ?",
				new String[] { "%" + url + "%" }, null, null, null);
		if (cursor.getCount() != 0) {
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				if (url.equals(CheckFormat.getCode(cursor.getString(3)))) {
					// The loop stops at the first exact match. Rows come in no requested order, so
					// with two exact matches either id may be returned.
					id = cursor.getInt(0);
					break;
				}
				cursor.moveToNext();
			}
		}

		cursor.close();

		db.close();
		return id;
	}

	/**
	 * 查询扫描历史
	 * 
	 * @return scanRecodes
	 */
	public ArrayList<ScanRecord> queryScanRecords() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<ScanRecord> scanRecodes = new ArrayList<ScanRecord>();
		// Orders by the time text descending, newest first when times sort as text.
		Cursor cursor = db.query(TABLE1, new String[] { "id", "title", "time",
				"urlString" }, null, null, null, null, "time desc");
		if (cursor.getCount() != 0) {
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				ScanRecord scanRecord = new ScanRecord();
				scanRecord.id = cursor.getInt(0);
				scanRecord.title = cursor.getString(1);
				scanRecord.time = cursor.getString(2);
				scanRecord.urlString = cursor.getString(3);
				scanRecodes.add(scanRecord);
				cursor.moveToNext();

			}
		}
		cursor.close();
		return scanRecodes;

	}

	/**
	 * 查询扫描历史，只保留最近12条，其余删除
	 * 
	 * @return scanRecodes
	 */
	public ArrayList<ScanRecord> queryScanRecords_3() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<ScanRecord> scanRecodes = new ArrayList<ScanRecord>();
		// Rows come newest first by the time text, so the index i below counts rows from the
		// newest.
		Cursor cursor = db.query(TABLE1, new String[] { "id", "title", "time",
				"urlString" }, null, null, null, null, "time desc");
		if (cursor.getCount() != 0) {
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				ScanRecord scanRecord = new ScanRecord();
				scanRecord.id = cursor.getInt(0);
				scanRecord.title = cursor.getString(1);
				scanRecord.time = cursor.getString(2);
				scanRecord.urlString = cursor.getString(3);
				// Example: with 15 rows, indexes 0 to 11 (the newest twelve) are returned, and the
				// three oldest at 12 to 14 are deleted one by one through deleteScanRecord.
				if (i < 12)
					scanRecodes.add(scanRecord);
				else
					deleteScanRecord(scanRecord);
				cursor.moveToNext();

			}
		}
		cursor.close();
		return scanRecodes;

	}

	/**
	 * 查询作业历史
	 * 
	 * @param id
	 * @return
	 */
	public OperaRecord queryOperaById(String id) {
		SQLiteDatabase db = getReadableDatabase();
		OperaRecord operaRecord = new OperaRecord();

		// Looks for an unfinished work record: kind '0', codeID equal to id, and isFinished
		// holding the literal 未完成 exactly as it is stored.
		Cursor cursor = db
				.query(TABLE3,
						new String[] { "id", "codeID", "kind", "startPos",
								"endPos", "startTime", "endTime", "isFinished",
								"statu", "operaKind", "ps", "imgPath",
								"threedscanning" },
						"kind=? and codeID=? and isFinished=?", new String[] {
								"0", id, "未完成" }, null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			// Only id is copied from the row. The returned object is never null, and without a
			// match its id keeps whatever a new OperaRecord holds.
			operaRecord.id = cursor.getInt(0);

		}
		cursor.close();
		db.close();

		return operaRecord;

	}

	/*
	 * 通过ID查询作业
	 */
	public OperaRecord queryOperaByID(String id) {
		SQLiteDatabase db = getReadableDatabase();
		OperaRecord operaRecord = new OperaRecord();

		// Matches the primary key, so there is at most one row. All thirteen fields are copied,
		// and a missing id gives an empty new OperaRecord rather than null.
		Cursor cursor = db.query(TABLE3, new String[] { "id", "codeID", "kind",
				"startPos", "endPos", "startTime", "endTime", "isFinished",
				"statu", "operaKind", "ps", "imgPath", "threedscanning" },
				"id=?", new String[] { id }, null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			operaRecord.id = cursor.getInt(0);
			operaRecord.codeID = cursor.getString(1);
			operaRecord.kind = cursor.getString(2);
			operaRecord.startPos = cursor.getString(3);
			operaRecord.endPos = cursor.getString(4);
			operaRecord.startTime = cursor.getString(5);
			operaRecord.endTime = cursor.getString(6);
			operaRecord.isFinished = cursor.getString(7);
			operaRecord.statu = cursor.getString(8);
			operaRecord.operaKind = cursor.getString(9);
			operaRecord.ps = cursor.getString(10);
			operaRecord.imgPath = cursor.getString(11);
			operaRecord.threedscanning = cursor.getString(12);
		}
		cursor.close();
		db.close();
		return operaRecord;
	}

	/**
	 * 根据码前缀和状态查询作业
	 * 
	 * @param codeID
	 * @param status
	 * @return
	 */
	public OperaRecord queryOperaByStatus(String codeID, String status) {
		SQLiteDatabase db = getReadableDatabase();
		OperaRecord operaRecord = null;

		// codeID must start with codeID and statu must equal status exactly. Among several matches
		// the first one the cursor yields is used, with no ordering. The result is null when
		// nothing matches.
		Cursor cursor = db
				.query(TABLE3,
						new String[] { "id", "codeID", "kind", "startPos",
								"endPos", "startTime", "endTime", "isFinished",
								"statu", "operaKind", "ps", "imgPath",
								"threedscanning" },
						"codeID like ? and statu =?",
						new String[] { codeID + "%", status }, null, null, null);
		if (cursor.getCount() != 0) {
			operaRecord = new OperaRecord();
			cursor.moveToFirst();
			operaRecord.id = cursor.getInt(0);
			operaRecord.codeID = cursor.getString(1);
			operaRecord.kind = cursor.getString(2);
			operaRecord.startPos = cursor.getString(3);
			operaRecord.endPos = cursor.getString(4);
			operaRecord.startTime = cursor.getString(5);
			operaRecord.endTime = cursor.getString(6);
			operaRecord.isFinished = cursor.getString(7);
			operaRecord.statu = cursor.getString(8);
			operaRecord.operaKind = cursor.getString(9);
			operaRecord.ps = cursor.getString(10);
			operaRecord.imgPath = cursor.getString(11);
			operaRecord.threedscanning = cursor.getString(12);

		}
		cursor.close();
		db.close();

		return operaRecord;

	}

	/**
	 * 查询作业历史
	 * 
	 * @param id
	 * @return
	 */
	public OperaRecord queryOperaThreedscanning(int id) {
		SQLiteDatabase db = getReadableDatabase();
		OperaRecord operaRecord = new OperaRecord();

		// Matches the id only among work rows (kind '0'); a check row with that id gives an empty
		// object. Only threedscanning and kind are copied.
		Cursor cursor = db
				.query(TABLE3,
						new String[] { "id", "codeID", "kind", "startPos",
								"endPos", "startTime", "endTime", "isFinished",
								"statu", "operaKind", "ps", "imgPath",
								"threedscanning" }, "kind=? and id=? ",
						new String[] { "0", id + "" }, null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			operaRecord.threedscanning = cursor.getString(12);
			operaRecord.kind = cursor.getString(2);
		}
		cursor.close();
		db.close();

		return operaRecord;

	}

	/**
	 * 查询作业历史
	 * 
	 * @param id
	 * @return
	 */
	public OperaRecord queryOperaByLikeId(String id) {
		// The lookup key is CheckFormat.getCode of id. It is used both inside the LIKE pattern and
		// in the exact comparison with each stored codeID after the same conversion.
		String code = CheckFormat.getCode(id);
		SQLiteDatabase db = getReadableDatabase();
		OperaRecord operaRecord = new OperaRecord();

		Cursor cursor = db
				.query(TABLE3,
						new String[] { "id", "codeID", "kind", "startPos",
								"endPos", "startTime", "endTime", "isFinished",
								"statu", "operaKind", "ps", "imgPath",
								"threedscanning" },
						"kind=? and codeID like ? and isFinished=?",
						new String[] { "0", "%" + code + "%", "未完成" }, null,
						null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			// The id is set only when a row's code matches exactly.
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				if (code.equals(CheckFormat.getCode(cursor.getString(1)))) {
					operaRecord.id = cursor.getInt(0);
					operaRecord.codeID = cursor.getString(1);
					operaRecord.kind = cursor.getString(2);
					operaRecord.startPos = cursor.getString(3);
					operaRecord.endPos = cursor.getString(4);
					operaRecord.startTime = cursor.getString(5);
					operaRecord.endTime = cursor.getString(6);
					operaRecord.isFinished = cursor.getString(7);
					operaRecord.statu = cursor.getString(8);
					operaRecord.operaKind = cursor.getString(9);
					operaRecord.ps = cursor.getString(10);
					operaRecord.imgPath = cursor.getString(11);
					operaRecord.threedscanning = cursor.getString(12);
					break;

				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();

		return operaRecord;

	}

	/**
	 * 查询稽查历史
	 * 
	 * @param id
	 * @return
	 */
	public ArrayList<OperaRecord> queryCheckByCodeAll(String id) {
		// Covers check rows (kind '1'), newest first by the startTime text. A row is added only
		// when its converted codeID equals the converted id exactly, so LIKE hits on longer codes
		// are left out.
		String code = CheckFormat.getCode(id);

		SQLiteDatabase db = getReadableDatabase();
		ArrayList<OperaRecord> operaRecords = new ArrayList<OperaRecord>();
		Cursor cursor = db.query(TABLE3, new String[] { "id", "codeID", "kind",
				"startPos", "endPos", "startTime", "endTime", "isFinished",
				"statu", "operaKind", "ps", "imgPath", "threedscanning" },
				"kind=? and codeID like ?  ",
				new String[] { "1", "%" + code + "%" }, null, null,
				"startTime desc");
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				if (code.equals(CheckFormat.getCode(cursor.getString(1)))) {
					OperaRecord operaRecord = new OperaRecord();
					operaRecord.id = cursor.getInt(0);
					operaRecord.codeID = cursor.getString(1);
					operaRecord.kind = cursor.getString(2);
					operaRecord.startPos = cursor.getString(3);
					operaRecord.endPos = cursor.getString(4);
					operaRecord.startTime = cursor.getString(5);
					operaRecord.endTime = cursor.getString(6);
					operaRecord.isFinished = cursor.getString(7);
					operaRecord.statu = cursor.getString(8);
					operaRecord.operaKind = cursor.getString(9);
					operaRecord.ps = cursor.getString(10);
					operaRecord.imgPath = cursor.getString(11);
					operaRecord.threedscanning = cursor.getString(12);
					operaRecords.add(operaRecord);
				}

				cursor.moveToNext();

			}
		}
		cursor.close();
		db.close();

		return operaRecords;

	}

	/**
	 * 查询作业历史
	 * 
	 * @param id
	 * @return
	 */
	public ArrayList<OperaRecord> queryOperaByCodeAll(String id) {
		// Same as queryCheckByCodeAll but for work rows (kind '0'). An id whose code matches
		// nothing gives an empty list.
		String code = CheckFormat.getCode(id);

		SQLiteDatabase db = getReadableDatabase();
		ArrayList<OperaRecord> operaRecords = new ArrayList<OperaRecord>();
		Cursor cursor = db.query(TABLE3, new String[] { "id", "codeID", "kind",
				"startPos", "endPos", "startTime", "endTime", "isFinished",
				"statu", "operaKind", "ps", "imgPath", "threedscanning" },
				"kind=? and codeID like ?  ",
				new String[] { "0", "%" + code + "%" }, null, null,
				"startTime desc");
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				if (code.equals(CheckFormat.getCode(cursor.getString(1)))) {
					OperaRecord operaRecord = new OperaRecord();
					operaRecord.id = cursor.getInt(0);
					operaRecord.codeID = cursor.getString(1);
					operaRecord.kind = cursor.getString(2);
					operaRecord.startPos = cursor.getString(3);
					operaRecord.endPos = cursor.getString(4);
					operaRecord.startTime = cursor.getString(5);
					operaRecord.endTime = cursor.getString(6);
					operaRecord.isFinished = cursor.getString(7);
					operaRecord.statu = cursor.getString(8);
					operaRecord.operaKind = cursor.getString(9);
					operaRecord.ps = cursor.getString(10);
					operaRecord.imgPath = cursor.getString(11);
					operaRecord.threedscanning = cursor.getString(12);
					operaRecords.add(operaRecord);
				}

				cursor.moveToNext();

			}
		}
		cursor.close();
		db.close();

		return operaRecords;

	}

	/**
	 * 查询作业历史 属于同一个采集点的作业纪录
	 * 
	 * @param id
	 * @return
	 */
	public ArrayList<OperaRecord> queryOperaSecretByCodeAll(String id) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<OperaRecord> operaRecords = new ArrayList<OperaRecord>();
		// Unlike the ...ByCodeAll lookups, this compares the raw stored codeID with id by plain
		// equality and applies no CheckFormat conversion. Only rows stored with exactly that text
		// are returned.
		Cursor cursor = db.query(TABLE3, new String[] { "id", "codeID", "kind",
				"startPos", "endPos", "startTime", "endTime", "isFinished",
				"statu", "operaKind", "ps", "imgPath", "threedscanning" },
				"kind=? and codeID = ?  ", new String[] { "0", id }, null,
				null, "startTime desc");
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				OperaRecord operaRecord = new OperaRecord();
				operaRecord.id = cursor.getInt(0);
				operaRecord.codeID = cursor.getString(1);
				operaRecord.kind = cursor.getString(2);
				operaRecord.startPos = cursor.getString(3);
				operaRecord.endPos = cursor.getString(4);
				operaRecord.startTime = cursor.getString(5);
				operaRecord.endTime = cursor.getString(6);
				operaRecord.isFinished = cursor.getString(7);
				operaRecord.statu = cursor.getString(8);
				operaRecord.operaKind = cursor.getString(9);
				operaRecord.ps = cursor.getString(10);
				operaRecord.imgPath = cursor.getString(11);
				operaRecord.threedscanning = cursor.getString(12);
				operaRecords.add(operaRecord);

				cursor.moveToNext();

			}
		}
		cursor.close();
		db.close();

		return operaRecords;

	}

	/**
	 * 查询最近一次作业的信息
	 * 
	 * @param id
	 * @return
	 */
	public ArrayList<OperaRecord> queryLastOperaById(String id) {
		ArrayList<OperaRecord> operaRecord = new ArrayList<OperaRecord>();

		try {
			SQLiteDatabase db = getReadableDatabase();
			// Matches codeID = id on LastOperaHistory, where codes are stored already converted,
			// so id must be the converted code. Any exception is printed, and whatever was
			// collected so far, possibly an empty list, is returned.
			Cursor cursor = db.query(TABLE7, new String[] { "id", "codeID",
					"kind", "startTime", "endTime", "operaKind", "ps",
					"ywDetail", "eleType" }, "kind=? and codeID = ?",
					new String[] { "0", id }, null, null, "startTime desc");
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				// A new object is made for every matching row, so each entry shows its own row.
				int count = cursor.getCount();
				cursor.moveToFirst();
				for (int i = 0; i < count; i++) {
					if (id.equals(cursor.getString(1))) {
						OperaRecord opera = new OperaRecord();
						opera.id = cursor.getInt(0);
						opera.codeID = cursor.getString(1);
						opera.kind = cursor.getString(2);
						opera.startTime = cursor.getString(3);
						opera.endTime = cursor.getString(4);
						opera.operaKind = cursor.getString(5);
						opera.ps = cursor.getString(6);
						opera.ywDetail = cursor.getString(7);
						opera.eleType=cursor.getString(8);
						operaRecord.add(opera);
					}
					cursor.moveToNext();

				}

			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return operaRecord;

	}

	/**
	 * Looks for the newest check row (kind '1') on LastOperaHistory whose converted codeID equals
	 * the converted id.
	 */
	public OperaRecord queryLastCheckById(String id) {
		String code = CheckFormat.getCode(id);
		SQLiteDatabase db = getReadableDatabase();
		OperaRecord operaRecord = null;

		Cursor cursor = db.query(TABLE7, new String[] { "id", "codeID", "kind",
				"startTime", "endTime", "operaKind", "ps" },
				"kind=? and codeID like ?", new String[] { "1", "%" + code
						+ "%" }, null, null, "startTime desc");
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			// The object is created as soon as any LIKE match exists. If no row's code then
			// matches exactly, a non-null record with unset fields comes back; null only means the
			// LIKE found nothing.
			operaRecord = new OperaRecord();
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				if (code.equals(CheckFormat.getCode(cursor.getString(1)))) {
					operaRecord.id = cursor.getInt(0);
					operaRecord.codeID = cursor.getString(1);
					operaRecord.kind = cursor.getString(2);
					operaRecord.startTime = cursor.getString(3);
					operaRecord.endTime = cursor.getString(4);
					operaRecord.operaKind = cursor.getString(5);
					operaRecord.ps = cursor.getString(6);
					break;
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();

		return operaRecord;

	}

	public UploadLocs queryLastOperaOfLoc(String id) {
		String code = CheckFormat.getCode(id);

		SQLiteDatabase db = getReadableDatabase();
		UploadLocs loc = null;

		// Rows come newest first by startTime, so the first exact code match gives the most recent
		// coordinates.
		Cursor cursor = db.query(TABLE7, new String[] { "codeID", "Lx1", "Ly1",
				"Lx2", "Ly2", "Lx3", "Ly3" }, "kind=? and codeID like ?",
				new String[] { "0", "%" + code + "%" }, null, null,
				"startTime desc");
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			// Created before the exact comparison. A non-null result whose coordinates were never
			// set is therefore possible when the LIKE matched only longer codes.
			loc = new UploadLocs();
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				if (code.equals(CheckFormat.getCode(cursor.getString(0)))) {
					// Lx1 to Ly3 are text columns read with getDouble, which relies on SQLite
					// converting the stored text to a number.
					loc.map_X0 = cursor.getDouble(1);
					loc.map_Y0 = cursor.getDouble(2);
					loc.map_X1 = cursor.getDouble(3);
					loc.map_Y1 = cursor.getDouble(4);
					loc.map_X2 = cursor.getDouble(5);
					loc.map_Y2 = cursor.getDouble(6);

					break;
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();

		return loc;

	}

	public String queryLastOperaOfywDetail(String id) {
		String code = CheckFormat.getCode(id);

		SQLiteDatabase db = getReadableDatabase();
		String ywDetail = null;

		// codeID = code already requires an exact match. The first row, which is the newest by
		// startTime, therefore satisfies the equals test, and its ywDetail is returned. The result
		// is null when no row exists.
		Cursor cursor = db.query(TABLE7, new String[] { "codeID", "ywDetail" },
				"kind=? and codeID = ?", new String[] { "0", code }, null,
				null, "startTime desc");
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();

			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				if (code.equals(cursor.getString(0))) {
					ywDetail = cursor.getString(1);

					break;
				}
			}
		}
		cursor.close();
		db.close();

		return ywDetail;

	}

	/**
	 * 查询作业历史
	 * 
	 * @param id
	 * @return
	 */
	public OperaRecord queryOperaByLikeId_2(int id) {
		SQLiteDatabase db = getReadableDatabase();
		OperaRecord operaRecord = new OperaRecord();

		// id is the primary key, so at most one row matches. The returned object is never null and
		// stays empty without a match.
		Cursor cursor = db.query(TABLE3, new String[] { "id", "codeID", "kind",
				"startPos", "endPos", "startTime", "endTime", "isFinished",
				"statu", "operaKind", "ps", "imgPath", "threedscanning" },
				"id=?  ", new String[] { id + "" }, null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();

			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				operaRecord.id = cursor.getInt(0);
				operaRecord.codeID = cursor.getString(1);
				operaRecord.kind = cursor.getString(2);
				operaRecord.startPos = cursor.getString(3);
				operaRecord.endPos = cursor.getString(4);
				operaRecord.startTime = cursor.getString(5);
				operaRecord.endTime = cursor.getString(6);
				operaRecord.isFinished = cursor.getString(7);
				operaRecord.statu = cursor.getString(8);
				operaRecord.operaKind = cursor.getString(9);
				operaRecord.ps = cursor.getString(10);
				operaRecord.imgPath = cursor.getString(11);
				operaRecord.threedscanning = cursor.getString(12);

			}
		}
		cursor.close();
		db.close();

		return operaRecord;

	}

	/**
	 * 查询作业历史
	 * 
	 * @return
	 */
	public ArrayList<OperaRecord> queryOperaAll() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<OperaRecord> operaRecords = new ArrayList<OperaRecord>();
		// Lists work and check rows together, newest first by the startTime text.
		Cursor cursor = db.query(TABLE3, new String[] { "id", "codeID", "kind",
				"startPos", "endPos", "startTime", "endTime", "isFinished",
				"statu", "operaKind", "ps", "imgPath", "threedscanning" },
				null, null, null, null, "startTime desc");
		if (cursor.getCount() != 0) {
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				OperaRecord operaRecord = new OperaRecord();
				operaRecord.id = cursor.getInt(0);
				operaRecord.codeID = cursor.getString(1);
				operaRecord.kind = cursor.getString(2);
				operaRecord.startPos = cursor.getString(3);
				operaRecord.endPos = cursor.getString(4);
				operaRecord.startTime = cursor.getString(5);
				operaRecord.endTime = cursor.getString(6);
				operaRecord.isFinished = cursor.getString(7);
				operaRecord.statu = cursor.getString(8);
				operaRecord.operaKind = cursor.getString(9);
				operaRecord.ps = cursor.getString(10);
				operaRecord.imgPath = cursor.getString(11);
				operaRecord.threedscanning = cursor.getString(12);
				operaRecords.add(operaRecord);
				cursor.moveToNext();

			}
		}
		cursor.close();
		db.close();

		return operaRecords;

	}

	/**
	 * 查询所有作业历史
	 * 
	 * @return operaRecords
	 */
	public ArrayList<OperaRecord> queryOperaRecords() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<OperaRecord> operaRecords = new ArrayList<OperaRecord>();
		// Only work rows (kind '0'), newest first by startTime.
		Cursor cursor = db.query(TABLE3, new String[] { "id", "codeID", "kind",
				"startPos", "endPos", "startTime", "endTime", "isFinished",
				"statu", "operaKind", "ps", "imgPath", "threedscanning" },
				"kind=? ", new String[] { "0" }, null, null, "startTime desc");
		if (cursor.getCount() != 0) {
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				OperaRecord operaRecord = new OperaRecord();
				operaRecord.id = cursor.getInt(0);
				operaRecord.codeID = cursor.getString(1);
				operaRecord.kind = cursor.getString(2);
				operaRecord.startPos = cursor.getString(3);
				operaRecord.endPos = cursor.getString(4);
				operaRecord.startTime = cursor.getString(5);
				operaRecord.endTime = cursor.getString(6);
				operaRecord.isFinished = cursor.getString(7);
				operaRecord.statu = cursor.getString(8);
				operaRecord.operaKind = cursor.getString(9);
				operaRecord.ps = cursor.getString(10);
				operaRecord.imgPath = cursor.getString(11);
				operaRecord.threedscanning = cursor.getString(12);
				operaRecords.add(operaRecord);
				cursor.moveToNext();

			}
		}
		cursor.close();
		db.close();
		return operaRecords;

	}

	/**
	 * 查询所有稽查历史
	 * 
	 * @return operaRecords
	 */
	public ArrayList<OperaRecord> queryOperaChecks() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<OperaRecord> operaRecords = new ArrayList<OperaRecord>();
		// This projection leaves out isFinished, operaKind and ps. The reads below therefore find
		// statu at 7, imgPath at 8 and threedscanning at 9, and the returned objects lack the
		// omitted fields.
		Cursor cursor = db.query(TABLE3, new String[] { "id", "codeID", "kind",
				"startPos", "endPos", "startTime", "endTime", "statu",
				"imgPath", "threedscanning" }, "kind=?", new String[] { "1" },
				null, null, "startTime desc");
		if (cursor.getCount() != 0) {
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				OperaRecord operaRecord = new OperaRecord();
				operaRecord.id = cursor.getInt(0);
				operaRecord.codeID = cursor.getString(1);
				operaRecord.kind = cursor.getString(2);
				operaRecord.startPos = cursor.getString(3);
				operaRecord.endPos = cursor.getString(4);
				operaRecord.startTime = cursor.getString(5);
				operaRecord.endTime = cursor.getString(6);
				operaRecord.statu = cursor.getString(7);
				operaRecord.imgPath = cursor.getString(8);
				operaRecord.threedscanning = cursor.getString(9);
				operaRecords.add(operaRecord);
				cursor.moveToNext();

			}
		}
		cursor.close();
		db.close();
		return operaRecords;

	}

	/**
	 * 根据ID查询稽查记录
	 * 
	 * @param id
	 * @return operaRecord
	 */
	public OperaRecord queryOperaCheck(String id) {
		SQLiteDatabase db = getReadableDatabase();
		OperaRecord operaRecord = null;

		// Matches the primary key without filtering kind, so a work row's id returns that row too.
		// ps is appended at index 10, and the ordering has no effect on a single row. The result
		// is null when the id is unknown.
		Cursor cursor = db.query(TABLE3, new String[] { "id", "codeID", "kind",
				"startPos", "endPos", "startTime", "endTime", "statu",
				"imgPath", "threedscanning", "ps" }, "id=?",
				new String[] { id }, null, null, "startTime desc");
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			operaRecord = new OperaRecord();
			operaRecord.id = cursor.getInt(0);
			operaRecord.codeID = cursor.getString(1);
			operaRecord.kind = cursor.getString(2);
			operaRecord.startPos = cursor.getString(3);
			operaRecord.endPos = cursor.getString(4);
			operaRecord.startTime = cursor.getString(5);
			operaRecord.endTime = cursor.getString(6);
			operaRecord.statu = cursor.getString(7);
			operaRecord.imgPath = cursor.getString(8);
			operaRecord.threedscanning = cursor.getString(9);
			operaRecord.ps = cursor.getString(10);

		}
		cursor.close();
		db.close();
		return operaRecord;

	}

	/**
	 * 预警历史查询
	 * 
	 * @return alarmRecords
	 */
	public ArrayList<AlarmRecord> queryAlarmRecords() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<AlarmRecord> alarmRecords = new ArrayList<AlarmRecord>();
		// No ordering is requested, so the list follows whatever order SQLite returns.
		Cursor cursor = db.query(TABLE2, new String[] { "id", "time",
				"urlString", "address" }, null, null, null, null, null);
		if (cursor.getCount() != 0) {
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				AlarmRecord alarmRecord = new AlarmRecord();
				alarmRecord.id = cursor.getInt(0);
				alarmRecord.time = cursor.getString(1);
				alarmRecord.urlString = cursor.getString(2);
				alarmRecord.address = cursor.getString(3);

				alarmRecords.add(alarmRecord);
				cursor.moveToNext();

			}
		}
		cursor.close();
		db.close();
		return alarmRecords;

	}

	/**
	 * 作业历史修改，修改作业状态和备注
	 * 
	 * @param operaRecord
	 * @return
	 */
	public boolean modifyOperaRecord(OperaRecord operaRecord) {
		SQLiteDatabase db = getWritableDatabase();

		// Changes only statu and ps of the row with operaRecord.id. Other fields of the object are
		// ignored.
		String sql = "update " + TABLE3
				+ " set statu=?, ps = ? where id=?";
		
		Object[] bindArgs = { operaRecord.statu,operaRecord.ps, operaRecord.id };
		
		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 稽查历史修改
	 * 
	 * @param operaRecord
	 * @return
	 */
	public boolean modifyOperaCheckRecord(OperaRecord operaRecord) {
		SQLiteDatabase db = getWritableDatabase();

		// Besides statu and ps, this also rewrites codeID, imgPath and startTime. Changing
		// startTime moves the record within the time-ordered check lists.
		String sql = "update " + TABLE3
				+ " set statu=?, ps = ?,codeID=?, imgPath =? ,startTime=? where id=?";
		Object[] bindArgs = { operaRecord.statu, operaRecord.ps,
				operaRecord.codeID, operaRecord.imgPath, operaRecord.startTime,
				operaRecord.id };

		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 作业历史修改，. 作业详细记录
	 * 
	 * @param operaRecord
	 * @return
	 */
	public boolean modifyOperaDetail(OperaRecord operaRecord) {
		try {
			// The code is converted the same way insertLastOpera converted it, so the where clause
			// can hit the stored value. Every LastOperaHistory row with that code gets the new
			// ywDetail.
			String codeID = CheckFormat.getCode(operaRecord.codeID);
			SQLiteDatabase db = getWritableDatabase();

			String sql = "update " + TABLE7
					+ " set ywDetail=? where codeID=?";
			Object[] bindArgs = { operaRecord.ywDetail, codeID };

			db.execSQL(sql, bindArgs);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * 更新完成信息，包括作业类型
	 * 
	 * @param operaRecord
	 * @return
	 */
	public boolean updateOperaRecord_2(OperaRecord operaRecord) {
		SQLiteDatabase db = getWritableDatabase();

		// Sets the finishing fields including operaKind. updateOperaRecord below is the same minus
		// operaKind.
		String sql = "update " + TABLE3
				+ " set  endTime=? ,endPos=? , isFinished=? ,operaKind=? , ps=?,threedscanning=? where id=?";
		Object[] bindArgs = { operaRecord.endTime, operaRecord.endPos,
				operaRecord.isFinished, operaRecord.operaKind, operaRecord.ps,
				operaRecord.threedscanning, operaRecord.id };

		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 更新完成信息
	 * 
	 * @param operaRecord
	 * @return
	 */
	public boolean updateOperaRecord(OperaRecord operaRecord) {
		SQLiteDatabase db = getWritableDatabase();

		// Leaves operaKind as stored; endTime, endPos, isFinished, ps and threedscanning are
		// overwritten from the record.
		String sql = "update " + TABLE3
				+ " set  endTime=? ,endPos=? , isFinished=?  , ps=? ,threedscanning=? where id=?";
		Object[] bindArgs = { operaRecord.endTime, operaRecord.endPos,
				operaRecord.isFinished, operaRecord.ps,
				operaRecord.threedscanning, operaRecord.id };

		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 扫描历史修改
	 * 
	 * @param scanRecord
	 * @return
	 */
	public boolean modifyScanRecord(ScanRecord scanRecord) {
		SQLiteDatabase db = getWritableDatabase();

		// Only title changes. The row is found by scanRecord.id.
		String sql = "update " + TABLE1 + " set title=? where id=?";
		Object[] bindArgs = { scanRecord.title, scanRecord.id };

		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 扫描历史修改
	 * 
	 * @param scanRecord
	 * @return
	 */
	public boolean modifyScanRecordTime(ScanRecord scanRecord) {
		SQLiteDatabase db = getWritableDatabase();

		// Changing time changes where the row sits in queryScanRecords and whether
		// queryScanRecords_3 keeps or deletes it.
		String sql = "update " + TABLE1 + " set time=? where id=?";
		Object[] bindArgs = { scanRecord.time, scanRecord.id };

		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 删除当个扫描记录
	 * 
	 * @param scanRecord
	 * @return
	 */
	public boolean deleteScanRecord(ScanRecord scanRecord) {
		SQLiteDatabase db = getWritableDatabase();

		// queryScanRecords_3 calls this for every row past the newest twelve.
		String sql = "delete from " + TABLE1 + " where id=?";
		Object[] bindArgs = { (scanRecord.id) };

		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 删除当个扫描记录
	 * 
	 * @param id
	 * @return
	 */
	public boolean deleteScanRecord(String id) {
		SQLiteDatabase db = getWritableDatabase();

		// The id arrives as text and is converted by the integer affinity of the id column.
		String sql = "delete from " + TABLE1 + " where id=?";
		Object[] bindArgs = { id };

		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 删除当个预警记录
	 * 
	 * @param alarmRecord
	 * @return
	 */
	public boolean deleteAlarmRecord(AlarmRecord alarmRecord) {
		SQLiteDatabase db = getWritableDatabase();

		// Deletes the alarm with alarmRecord.id. Other fields are ignored.
		String sql = "delete from " + TABLE2 + " where id=?";
		Object[] bindArgs = { alarmRecord.id };

		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 删除单个作业记录
	 * 
	 * @param operaRecord
	 * @return
	 */
	public boolean deleteOperaRecord(OperaRecord operaRecord) {
		SQLiteDatabase db = getWritableDatabase();

		// Deletes by id regardless of kind, so it removes work and check rows alike.
		String sql = "delete from " + TABLE3 + " where id=?";
		Object[] bindArgs = { operaRecord.id };

		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 删除单个作业记录
	 * 
	 * @param id
	 * @return
	 */
	public boolean deleteOperaRecord(String id) {
		SQLiteDatabase db = getWritableDatabase();

		// Text id overload of the same delete. The id column converts "15" to 15.
		String sql = "delete from " + TABLE3 + " where id=?";
		Object[] bindArgs = { id };

		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 删除抄表记录
	 * 
	 * @param operaRecord
	 * @return
	 */
	public boolean deleteLastOpera(OperaRecord operaRecord) {
		SQLiteDatabase db = getWritableDatabase();

		// Works on LastOperaHistory, not OperaHistory. The id must come from a record read through
		// the LastOperaHistory lookups.
		String sql = "delete from " + TABLE7 + " where id=?";
		Object[] bindArgs = { operaRecord.id };

		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 清空所有扫描记录
	 * 
	 * @param 无
	 * @return true 删除成功
	 */
	public boolean deleteAllScanRecord() {
		SQLiteDatabase db = getWritableDatabase();

		// There is no where clause, so every row goes. Autoincrement keeps counting from the
		// highest id ever used, so new rows do not reuse old ids.
		String sql = "delete from " + TABLE1;
		db.execSQL(sql);
		db.close();

		return true;
	}

	/**
	 * 清空所有预警记录
	 * 
	 * @param 无
	 * @return true 删除成功
	 */
	public boolean deleteAllAlarmRecord() {
		SQLiteDatabase db = getWritableDatabase();

		// Empties the alarm table the same way deleteAllScanRecord empties scan history.
		String sql = "delete from " + TABLE2;
		db.execSQL(sql);
		db.close();

		return true;
	}

	/**
	 * 清空所有作业记录
	 * 
	 * @param 无
	 * @return true 删除成功
	 */
	public boolean deleteAllOperaRecord() {
		SQLiteDatabase db = getWritableDatabase();

		// kind is a text column. SQLite applies the column's text affinity to the literal 0, so it
		// matches the stored '0', and check rows ('1') stay.
		String sql = "delete from " + TABLE3 + " where kind=0";
		db.execSQL(sql);
		db.close();

		return true;
	}

	/**
	 * 清空所有稽查历史
	 * 
	 * @param 无
	 * @return true 删除成功
	 */
	public boolean deleteAllOperaChecks() {
		SQLiteDatabase db = getWritableDatabase();

		// Removes only check rows (kind '1'). Work rows stay.
		String sql = "delete from " + TABLE3 + " where kind=1";
		db.execSQL(sql);
		db.close();

		return true;
	}

	/**
	 * 插入自动录入记录
	 * 
	 * @param autoRecorder
	 * @return true 保存成功
	 */
	public boolean insertAutoRecorder(AutoRecorder autoRecorder) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		// id is left to autoincrement. Nothing prevents a second row with the same regNum, which
		// the by-regNum lookups then have to choose between.
		cv.put("phoneID", autoRecorder.phoneID);
		cv.put("urlString", autoRecorder.urlString);
		cv.put("codeID", autoRecorder.codeID);
		cv.put("regNum", autoRecorder.regNum);
		cv.put("address", autoRecorder.address);
		cv.put("time", autoRecorder.time);
		cv.put("statu", autoRecorder.statu);
		cv.put("Regist_number", autoRecorder.Regist_number);
		cv.put("Intern_number", autoRecorder.Intern_number);
		cv.put("short_range", autoRecorder.short_range);
		cv.put("long_range", autoRecorder.long_range);
		cv.put("area", autoRecorder.area);

		db.insert(TABLE6, null, cv);
		cv.clear();
		db.close();

		return true;
	}

	/**
	 * 插入自动录入记录
	 * 
	 * @param autoRecorder
	 * @return true 保存成功
	 */
	public boolean insertNewAutoRecorder(NewAutoRecorder autoRecorder) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		// Writes nineteen columns of the market install record. install_id links the row to an
		// InstallRecord id by value only, with no constraint.
		cv.put("install_id", autoRecorder.install_id);
		cv.put("urlString", autoRecorder.urlString);
		cv.put("regNum", autoRecorder.regNum);
		cv.put("codeID", autoRecorder.codeID);
		cv.put("area", autoRecorder.area);
		cv.put("location", autoRecorder.location);
		cv.put("address", autoRecorder.address);
		cv.put("buildingName", autoRecorder.buildingName);
		cv.put("building", autoRecorder.building);
		cv.put("unit", autoRecorder.unit);
		cv.put("time", autoRecorder.time);
		cv.put("status", autoRecorder.status);
		cv.put("Regist_number", autoRecorder.Regist_number);
		cv.put("useNumber", autoRecorder.useNumber);
		cv.put("short_range", autoRecorder.short_range);
		cv.put("long_range", autoRecorder.long_range);
		cv.put("certificate", autoRecorder.certificate);
		cv.put("mobileUploadbeizhu", autoRecorder.mobileUploadbeizhu);
		cv.put("eleStopFlag", autoRecorder.eleStopFlag);

		db.insert(TABLE13, null, cv);
		cv.clear();
		db.close();

		return true;
	}

	/**
	 * 插入装接核验记录
	 * 
	 * @param autoRecorder
	 * @return true 保存成功
	 */
	public boolean insertInstallCheckRecorder(InstallCheckRecorder autoRecorder) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		// Same fields as insertNewAutoRecorder, plus checkNumber, into the install-check table.
		cv.put("install_id", autoRecorder.install_id);
		cv.put("urlString", autoRecorder.urlString);
		cv.put("regNum", autoRecorder.regNum);
		cv.put("codeID", autoRecorder.codeID);
		cv.put("area", autoRecorder.area);
		cv.put("location", autoRecorder.location);
		cv.put("address", autoRecorder.address);
		cv.put("buildingName", autoRecorder.buildingName);
		cv.put("building", autoRecorder.building);
		cv.put("unit", autoRecorder.unit);
		cv.put("time", autoRecorder.time);
		cv.put("status", autoRecorder.status);
		cv.put("Regist_number", autoRecorder.Regist_number);
		cv.put("useNumber", autoRecorder.useNumber);
		cv.put("checkNumber", autoRecorder.checkNumber);
		cv.put("short_range", autoRecorder.short_range);
		cv.put("long_range", autoRecorder.long_range);
		cv.put("certificate", autoRecorder.certificate);
		cv.put("mobileUploadbeizhu", autoRecorder.mobileUploadbeizhu);
		cv.put("eleStopFlag", autoRecorder.eleStopFlag);

		db.insert(TABLE17, null, cv);
		cv.clear();
		db.close();

		return true;
	}

	/**
	 * 根据转供开始查询
	 * 
	 * @param regNum
	 * @return 返回查询记录
	 */
	public AutoRecorder queryAutoRecorderByRegNum(String regNum) {
		SQLiteDatabase db = getReadableDatabase();

		AutoRecorder autoRecorder = new AutoRecorder();

		// regNum is not unique. The loop below overwrites the same object for each row, so with
		// several matches the last one the cursor yields wins. Without a match a new AutoRecorder
		// comes back, not null.
		Cursor cursor = db.query(TABLE6, new String[] { "id", "phoneID",
				"urlString", "codeID", "regNum", "address", "time", "statu",
				"Regist_number", "Intern_number", "short_range", "long_range",
				"area" }, "regNum = ?", new String[] { regNum }, null, null,
				null);

		int count = cursor.getCount();
		if (count != 0) {
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				autoRecorder.id = cursor.getInt(0);
				autoRecorder.phoneID = cursor.getString(1);
				autoRecorder.urlString = cursor.getString(2);
				autoRecorder.codeID = cursor.getString(3);
				autoRecorder.regNum = cursor.getString(4);
				autoRecorder.address = cursor.getString(5);
				autoRecorder.time = cursor.getString(6);
				autoRecorder.statu = cursor.getString(7);

				autoRecorder.Regist_number = cursor.getString(8);
				autoRecorder.Intern_number = cursor.getString(9);
				autoRecorder.short_range = cursor.getString(10);
				autoRecorder.long_range = cursor.getString(11);
				autoRecorder.area = cursor.getString(12);
				cursor.moveToNext();

			}
		}
		db.close();
		return autoRecorder;
	}

	/**
	 * 市场营销里面查询
	 * 
	 * @param regNum
	 * @return 返回查询记录
	 */
	public NewAutoRecorder queryNewAutoRecorderByRegNum(String regNum) {
		SQLiteDatabase db = getReadableDatabase();

		NewAutoRecorder autoRecorder = new NewAutoRecorder();

		// Same last-row-wins behaviour as queryAutoRecorderByRegNum. install_id is read at index
		// 17 because it is projected after certificate.
		Cursor cursor = db.query(
				TABLE13,
				new String[] { "id", "urlString", "regNum", "codeID", "area",
						"location", "address", "buildingName", "building",
						"unit", "time", "status", "Regist_number", "useNumber",
						"short_range", "long_range", "certificate",
						"install_id", "mobileUploadbeizhu", "eleStopFlag" },
				"regNum = ?", new String[] { regNum }, null, null, null);

		int count = cursor.getCount();
		if (count != 0) {
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				autoRecorder.id = cursor.getInt(0);
				autoRecorder.urlString = cursor.getString(1);
				autoRecorder.regNum = cursor.getString(2);
				autoRecorder.codeID = cursor.getString(3);
				autoRecorder.area = cursor.getString(4);
				autoRecorder.location = cursor.getString(5);
				autoRecorder.address = cursor.getString(6);
				autoRecorder.buildingName = cursor.getString(7);
				autoRecorder.building = cursor.getString(8);
				autoRecorder.unit = cursor.getString(9);
				autoRecorder.time = cursor.getString(10);
				autoRecorder.status = cursor.getString(11);
				autoRecorder.Regist_number = cursor.getString(12);
				autoRecorder.useNumber = cursor.getString(13);
				autoRecorder.short_range = cursor.getString(14);
				autoRecorder.long_range = cursor.getString(15);
				autoRecorder.certificate = cursor.getString(16);
				autoRecorder.install_id = cursor.getInt(17);
				autoRecorder.mobileUploadbeizhu = cursor.getString(18);
				autoRecorder.eleStopFlag = cursor.getString(19);
				cursor.moveToNext();

			}
		}
		db.close();
		return autoRecorder;
	}

	/**
	 * 安装实时核验查询
	 * 
	 * @param regNum
	 * @return 返回查询记录
	 */
	public InstallCheckRecorder queryInstallCheckRecorderByRegNum(String regNum) {
		SQLiteDatabase db = getReadableDatabase();

		InstallCheckRecorder autoRecorder = new InstallCheckRecorder();

		// Same pattern on the install-check table. checkNumber at 14 shifts every later index by
		// one compared with queryNewAutoRecorderByRegNum.
		Cursor cursor = db.query(
				TABLE17,
				new String[] { "id", "urlString", "regNum", "codeID", "area",
						"location", "address", "buildingName", "building",
						"unit", "time", "status", "Regist_number", "useNumber",
						"checkNumber", "short_range", "long_range",
						"certificate", "install_id", "mobileUploadbeizhu",
						"eleStopFlag" }, "regNum = ?", new String[] { regNum },
				null, null, null);

		int count = cursor.getCount();
		if (count != 0) {
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				autoRecorder.id = cursor.getInt(0);
				autoRecorder.urlString = cursor.getString(1);
				autoRecorder.regNum = cursor.getString(2);
				autoRecorder.codeID = cursor.getString(3);
				autoRecorder.area = cursor.getString(4);
				autoRecorder.location = cursor.getString(5);
				autoRecorder.address = cursor.getString(6);
				autoRecorder.buildingName = cursor.getString(7);
				autoRecorder.building = cursor.getString(8);
				autoRecorder.unit = cursor.getString(9);
				autoRecorder.time = cursor.getString(10);
				autoRecorder.status = cursor.getString(11);
				autoRecorder.Regist_number = cursor.getString(12);
				autoRecorder.useNumber = cursor.getString(13);
				autoRecorder.checkNumber = cursor.getString(14);
				autoRecorder.short_range = cursor.getString(15);
				autoRecorder.long_range = cursor.getString(16);
				autoRecorder.certificate = cursor.getString(17);
				autoRecorder.install_id = cursor.getInt(18);
				autoRecorder.mobileUploadbeizhu = cursor.getString(19);
				autoRecorder.eleStopFlag = cursor.getString(20);
				cursor.moveToNext();

			}
		}
		db.close();
		return autoRecorder;
	}

	/**
	 * 根据ID号查找更新记录
	 * 
	 * @param id
	 * @return 返回查询记录
	 */
	public AutoRecorder queryAutoRecorderByID(String id) {
		SQLiteDatabase db = getReadableDatabase();

		AutoRecorder autoRecorder = new AutoRecorder();

		// Matches the primary key, so the loop runs at most once. A missing id gives a new empty
		// AutoRecorder.
		Cursor cursor = db.query(TABLE6, new String[] { "id", "phoneID",
				"urlString", "codeID", "regNum", "address", "time", "statu",
				"Regist_number", "Intern_number", "short_range", "long_range",
				"area" }, "id = ?", new String[] { id }, null, null, null);

		int count = cursor.getCount();
		if (count != 0) {
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				autoRecorder.id = cursor.getInt(0);
				autoRecorder.phoneID = cursor.getString(1);
				autoRecorder.urlString = cursor.getString(2);
				autoRecorder.codeID = cursor.getString(3);
				autoRecorder.regNum = cursor.getString(4);
				autoRecorder.address = cursor.getString(5);
				autoRecorder.time = cursor.getString(6);
				autoRecorder.statu = cursor.getString(7);

				autoRecorder.Regist_number = cursor.getString(8);
				autoRecorder.Intern_number = cursor.getString(9);
				autoRecorder.short_range = cursor.getString(10);
				autoRecorder.long_range = cursor.getString(11);
				autoRecorder.area = cursor.getString(12);
				cursor.moveToNext();

			}
		}
		db.close();
		return autoRecorder;
	}

	/**
	 * 根据ID号查找核验记录
	 * 
	 * @param id
	 * @return 返回查询记录
	 */
	public InstallCheckRecorder queryInstallCheckRecorderByID(String id) {
		SQLiteDatabase db = getReadableDatabase();

		InstallCheckRecorder autoRecorder = new InstallCheckRecorder();

		// Reads the single row directly without a loop. The result is never null.
		Cursor cursor = db.query(
				TABLE17,
				new String[] { "id", "urlString", "regNum", "codeID", "area",
						"location", "address", "buildingName", "building",
						"unit", "time", "status", "Regist_number", "useNumber",
						"checkNumber", "short_range", "long_range",
						"certificate", "install_id", "mobileUploadbeizhu",
						"eleStopFlag" }, "id = ?", new String[] { id }, null,
				null, null);

		int count = cursor.getCount();
		if (count != 0) {
			cursor.moveToFirst();
			autoRecorder.id = cursor.getInt(0);
			autoRecorder.urlString = cursor.getString(1);
			autoRecorder.regNum = cursor.getString(2);
			autoRecorder.codeID = cursor.getString(3);
			autoRecorder.area = cursor.getString(4);
			autoRecorder.location = cursor.getString(5);
			autoRecorder.address = cursor.getString(6);
			autoRecorder.buildingName = cursor.getString(7);
			autoRecorder.building = cursor.getString(8);
			autoRecorder.unit = cursor.getString(9);
			autoRecorder.time = cursor.getString(10);
			autoRecorder.status = cursor.getString(11);
			autoRecorder.Regist_number = cursor.getString(12);
			autoRecorder.useNumber = cursor.getString(13);
			autoRecorder.checkNumber = cursor.getString(14);
			autoRecorder.short_range = cursor.getString(15);
			autoRecorder.long_range = cursor.getString(16);
			autoRecorder.certificate = cursor.getString(17);
			autoRecorder.install_id = cursor.getInt(18);
			autoRecorder.mobileUploadbeizhu = cursor.getString(19);
			autoRecorder.eleStopFlag = cursor.getString(20);

		}
		db.close();
		return autoRecorder;
	}

	/**
	 * 根据ID号查找更新记录
	 * 
	 * @param id
	 * @return 返回查询记录
	 */
	public NewAutoRecorder queryNewAutoRecorderByID(String id) {
		SQLiteDatabase db = getReadableDatabase();

		NewAutoRecorder autoRecorder = new NewAutoRecorder();

		// Same as queryInstallCheckRecorderByID but without checkNumber, so indexes from
		// short_range onward are one lower.
		Cursor cursor = db.query(
				TABLE13,
				new String[] { "id", "urlString", "regNum", "codeID", "area",
						"location", "address", "buildingName", "building",
						"unit", "time", "status", "Regist_number", "useNumber",
						"short_range", "long_range", "certificate",
						"install_id", "mobileUploadbeizhu", "eleStopFlag" },
				"id = ?", new String[] { id }, null, null, null);

		int count = cursor.getCount();
		if (count != 0) {
			cursor.moveToFirst();
			autoRecorder.id = cursor.getInt(0);
			autoRecorder.urlString = cursor.getString(1);
			autoRecorder.regNum = cursor.getString(2);
			autoRecorder.codeID = cursor.getString(3);
			autoRecorder.area = cursor.getString(4);
			autoRecorder.location = cursor.getString(5);
			autoRecorder.address = cursor.getString(6);
			autoRecorder.buildingName = cursor.getString(7);
			autoRecorder.building = cursor.getString(8);
			autoRecorder.unit = cursor.getString(9);
			autoRecorder.time = cursor.getString(10);
			autoRecorder.status = cursor.getString(11);
			autoRecorder.Regist_number = cursor.getString(12);
			autoRecorder.useNumber = cursor.getString(13);
			autoRecorder.short_range = cursor.getString(14);
			autoRecorder.long_range = cursor.getString(15);
			autoRecorder.certificate = cursor.getString(16);
			autoRecorder.install_id = cursor.getInt(17);
			autoRecorder.mobileUploadbeizhu = cursor.getString(18);
			autoRecorder.eleStopFlag = cursor.getString(19);
		}
		db.close();
		return autoRecorder;
	}

	/**
	 * 根据ID号查找验收记录
	 * 
	 * @param id
	 * @return 返回查询记录
	 */
	public Verification_Task_Record queryVerificationTaskRecordByID(String id) {
		SQLiteDatabase db = getReadableDatabase();
		Verification_Task_Record verfi = null;

		// Returns null when the id is unknown. twoCode is read at index 21 although no method here
		// writes it.
		Cursor cursor = db
				.query(TABLE15,
						new String[] { "id", "regNum", "regNum_correct",
								"useNumber", "useNumber_correct",
								"Regist_number", "Regist_number_correct",
								"eleStopFlag", "eleStopFlag_correct", "area",
								"area_correct", "address", "address_correct",
								"buildingName", "buildingName_correct",
								"building", "building_correct", "unit",
								"unit_correct", "beizhu", "short_range",
								"twoCode", "status", "time", "task_id" },
						"id = ?", new String[] { id }, null, null, null);

		int count = cursor.getCount();
		if (count != 0) {
			cursor.moveToFirst();
			verfi = new Verification_Task_Record();
			verfi.id = cursor.getInt(0);
			verfi.regNum = cursor.getString(1);
			verfi.regNum_correct = cursor.getInt(2);
			verfi.useNumber = cursor.getString(3);
			verfi.useNumber_correct = cursor.getInt(4);
			verfi.Regist_number = cursor.getString(5);
			verfi.Regist_number_correct = cursor.getInt(6);

			verfi.eleStopFlag = cursor.getString(7);
			verfi.eleStopFlag_correct = cursor.getInt(8);
			verfi.area = cursor.getString(9);
			verfi.area_correct = cursor.getInt(10);
			verfi.address = cursor.getString(11);
			verfi.address_correct = cursor.getInt(12);
			verfi.buildingName = cursor.getString(13);
			verfi.buildingName_correct = cursor.getInt(14);
			verfi.building = cursor.getString(15);
			verfi.building_correct = cursor.getInt(16);
			verfi.unit = cursor.getString(17);
			verfi.unit_correct = cursor.getInt(18);
			verfi.beizhu = cursor.getString(19);
			verfi.short_range = cursor.getString(20);
			verfi.twoCode = cursor.getString(21);
			verfi.status = cursor.getString(22);
			verfi.time = cursor.getString(23);
			verfi.task_id = cursor.getInt(24);

		}
		db.close();
		return verfi;
	}

	/**
	 * 根据regNum查找验收记录
	 * 
	 * @param regNum
	 * @return 返回查询记录
	 */
	public Verification_Task_Record queryVerificationTaskRecordByRegNum(
			String regNum) {
		SQLiteDatabase db = getReadableDatabase();
		Verification_Task_Record verfi = null;

		// regNum is not unique. Only the first row the cursor yields is mapped, and null is
		// returned when none match.
		Cursor cursor = db
				.query(TABLE15,
						new String[] { "id", "regNum", "regNum_correct",
								"useNumber", "useNumber_correct",
								"Regist_number", "Regist_number_correct",
								"eleStopFlag", "eleStopFlag_correct", "area",
								"area_correct", "address", "address_correct",
								"buildingName", "buildingName_correct",
								"building", "building_correct", "unit",
								"unit_correct", "beizhu", "short_range",
								"twoCode", "status", "time", "task_id" },
						"regNum = ?", new String[] { regNum }, null, null, null);

		int count = cursor.getCount();
		if (count != 0) {
			cursor.moveToFirst();
			verfi = new Verification_Task_Record();
			verfi.id = cursor.getInt(0);
			verfi.regNum = cursor.getString(1);
			verfi.regNum_correct = cursor.getInt(2);
			verfi.useNumber = cursor.getString(3);
			verfi.useNumber_correct = cursor.getInt(4);
			verfi.Regist_number = cursor.getString(5);
			verfi.Regist_number_correct = cursor.getInt(6);

			verfi.eleStopFlag = cursor.getString(7);
			verfi.eleStopFlag_correct = cursor.getInt(8);
			verfi.area = cursor.getString(9);
			verfi.area_correct = cursor.getInt(10);
			verfi.address = cursor.getString(11);
			verfi.address_correct = cursor.getInt(12);
			verfi.buildingName = cursor.getString(13);
			verfi.buildingName_correct = cursor.getInt(14);
			verfi.building = cursor.getString(15);
			verfi.building_correct = cursor.getInt(16);
			verfi.unit = cursor.getString(17);
			verfi.unit_correct = cursor.getInt(18);
			verfi.beizhu = cursor.getString(19);
			verfi.short_range = cursor.getString(20);
			verfi.twoCode = cursor.getString(21);
			verfi.status = cursor.getString(22);
			verfi.time = cursor.getString(23);
			verfi.task_id = cursor.getInt(24);

		}
		db.close();
		return verfi;
	}

	/**
	 * 转供开始是否存在
	 * 
	 * @param regNum
	 * @return 信息是否存在
	 */
	public boolean queryAutoRecorder(String regNum) {
		boolean retValue = false;
		SQLiteDatabase db = getReadableDatabase();

		// Only the row count matters. The answer is true when at least one row has this regNum.
		Cursor cursor = db.query(TABLE6, new String[] { "id", "phoneID",
				"urlString", "codeID", "regNum", "address", "time", "statu" },
				"regNum = ?", new String[] { regNum }, null, null, null);

		int count = cursor.getCount();
		if (count > 0) {
			retValue = true;
		}

		db.close();
		return retValue;
	}

	/**
	 * 营销模块 录入空件附加
	 */
	public RecordAddition queryRecordAdditionByInstall(String regNum) {
		SQLiteDatabase db = getReadableDatabase();
		RecordAddition addition = null;
		// recordType is compared with the text "0"; the column's integer affinity converts it to
		// 0. The result is null when no row matches.
		Cursor cursor = db.query(TABLE16, new String[] { "id", "regNum",
				"bindRegNum", "recordType", "editable" },
				"regNum=? and recordType = ?", new String[] { regNum, "0" },
				null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			addition = new RecordAddition();
			addition.id = cursor.getInt(0);
			addition.regNum = cursor.getString(1);
			addition.bindRegNum = cursor.getString(2);
			addition.recordType = cursor.getInt(3);
			addition.editable = cursor.getInt(4);
		}

		cursor.close();
		db.close();
		return addition;

	}

	/**
	 * 验收 录入空件附加
	 */
	public RecordAddition queryRecordAdditionByVerification(String regNum) {
		SQLiteDatabase db = getReadableDatabase();
		RecordAddition addition = null;
		// Same as queryRecordAdditionByInstall for recordType 1.
		Cursor cursor = db.query(TABLE16, new String[] { "id", "regNum",
				"bindRegNum", "recordType", "editable" },
				"regNum=? and recordType = ? ", new String[] { regNum, "1" },
				null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			addition = new RecordAddition();
			addition.id = cursor.getInt(0);
			addition.regNum = cursor.getString(1);
			addition.bindRegNum = cursor.getString(2);
			addition.recordType = cursor.getInt(3);
			addition.editable = cursor.getInt(4);
		}

		cursor.close();
		db.close();
		return addition;

	}

	/**
	 * 市场部门信息是否存在
	 * 
	 * @param regNum
	 * @return 信息是否存在
	 */
	public boolean queryNewAutoRecorder(String regNum) {
		boolean retValue = false;
		SQLiteDatabase db = getReadableDatabase();

		// Existence check by exact regNum. The projected columns are not read.
		Cursor cursor = db.query(
				TABLE13,
				new String[] { "id", "urlString", "regNum", "codeID", "area",
						"location", "address", "buildingName", "building",
						"unit", "time", "status", "Regist_number", "useNumber",
						"short_range", "long_range", "certificate",
						"install_id" }, "regNum = ?", new String[] { regNum },
				null, null, null);

		int count = cursor.getCount();
		if (count > 0) {
			retValue = true;
		}

		db.close();
		return retValue;
	}

	/**
	 * 存在实时核验记录
	 * 
	 * @param regNum
	 * @return 信息是否存在
	 */
	public boolean ExsitOperaCheckByRegNum(String regNum) {
		boolean retValue = false;
		SQLiteDatabase db = getReadableDatabase();

		// Prefix match on the raw stored codeID among check rows, with no CheckFormat conversion.
		// A regNum "AB" also matches a code stored as "ABC".
		Cursor cursor = db.query(TABLE3, new String[] { "id", "codeID",
				"kind", "startPos", "endPos", "startTime", "endTime", "statu",
				"imgPath", "threedscanning" }, "kind=? and codeID like ?",
				new String[] { "1", regNum + "%" }, null, null, "startTime desc");

		int count = cursor.getCount();
		if (count > 0) {
			retValue = true;
		}

		db.close();
		return retValue;
	}

	/**
	 * 查找实时核验记录
	 * 
	 * @param regNum
	 * @return 最新的核验记录
	 */
	public OperaRecord queryOperaCheckByRegNum(String regNum) {

		SQLiteDatabase db = getReadableDatabase();
		OperaRecord operaRecord = new OperaRecord();

		// Takes the newest matching check row by the startTime text. The result is never null;
		// without a match an empty new OperaRecord comes back.
		Cursor cursor = db.query(TABLE3, new String[] { "id", "codeID", "kind",
				"startPos", "endPos", "startTime", "endTime", "statu", "ps",
				"imgPath", "threedscanning" }, "kind=? and codeID like ?",
				new String[] { "1", regNum + "%" }, null, null, "startTime desc");

		int count = cursor.getCount();
		if (count > 0) {
			cursor.moveToFirst();
			operaRecord.id = cursor.getInt(0);
			operaRecord.codeID = cursor.getString(1);
			operaRecord.kind = cursor.getString(2);
			operaRecord.startPos = cursor.getString(3);
			operaRecord.endPos = cursor.getString(4);
			operaRecord.startTime = cursor.getString(5);
			operaRecord.endTime = cursor.getString(6);
			operaRecord.statu = cursor.getString(7);
			operaRecord.ps = cursor.getString(8);
			operaRecord.imgPath = cursor.getString(9);
			operaRecord.threedscanning = cursor.getString(10);

		}

		db.close();
		return operaRecord;
	}

	/**
	 * 装接实时核验信息是否存在
	 * 
	 * @param regNum
	 * @return 信息是否存在
	 */
	public boolean queryInstallCheckRecorder(String regNum) {
		boolean retValue = false;
		SQLiteDatabase db = getReadableDatabase();

		// True when any install-check row has exactly this regNum.
		Cursor cursor = db.query(
				TABLE17,
				new String[] { "id", "urlString", "regNum", "codeID", "area",
						"location", "address", "buildingName", "building",
						"unit", "time", "status", "Regist_number", "useNumber",
						"short_range", "long_range", "certificate",
						"install_id" }, "regNum = ?", new String[] { regNum },
				null, null, null);

		int count = cursor.getCount();
		if (count > 0) {
			retValue = true;
		}

		db.close();
		return retValue;
	}

	/**
	 * 验收任务是否存在
	 * 
	 * @param regNum
	 * @return 信息是否存在
	 */
	public boolean IsVerificationTaskRecordRegNum(String regNum) {
		boolean retValue = false;
		SQLiteDatabase db = getReadableDatabase();

		// True when any acceptance upload record has exactly this regNum.
		Cursor cursor = db
				.query(TABLE15,
						new String[] { "id", "regNum", "regNum_correct",
								"useNumber", "useNumber_correct",
								"Regist_number", "Regist_number_correct",
								"eleStopFlag", "eleStopFlag_correct", "area",
								"area_correct", "address", "address_correct",
								"buildingName", "buildingName_correct",
								"building", "building_correct", "unit",
								"unit_correct", "beizhu", "short_range",
								"status", "time" }, "regNum = ?",
						new String[] { regNum }, null, null, null);

		int count = cursor.getCount();
		if (count > 0) {
			retValue = true;
		}

		db.close();
		return retValue;
	}

	/**
	 * 是否存在同一地址的其他更新记录
	 * 
	 * @param autoRecorder
	 * @return 信息是否存在
	 */
	public boolean queryNewAutoRecorderByAddress(NewAutoRecorder autoRecorder) {
		boolean retValue = false;
		SQLiteDatabase db = getReadableDatabase();
		// Looks for a different row at the same address, building name, building and unit. The
		// row's own id is excluded by id <> ?. Selection arguments are bound as strings, and a
		// null value among them is refused with an exception, so all four location fields must be
		// set.
		String where_str = "address =? and buildingName=? and building =? and unit =? and id <> ?";
		String[] where_args = { autoRecorder.address,
				autoRecorder.buildingName, autoRecorder.building,
				autoRecorder.unit, autoRecorder.id + "" };
		Cursor cursor = db.query(
				TABLE13,
				new String[] { "id", "urlString", "regNum", "codeID", "area",
						"location", "address", "buildingName", "building",
						"unit", "time", "status", "Regist_number", "useNumber",
						"short_range", "long_range", "certificate",
						"install_id" }, where_str, where_args, null, null, null);

		int count = cursor.getCount();
		if (count > 0) {
			retValue = true;
		}

		db.close();
		return retValue;
	}

	/**
	 * 查询自动录入纪录列表
	 * 
	 * @return List<AutoRecorder>
	 */
	public ArrayList<AutoRecorder> queryAutoRecords() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<AutoRecorder> autoRecorders = new ArrayList<AutoRecorder>();
		// Newest first by the time text. An empty table gives an empty list.
		Cursor cursor = db.query(TABLE6, new String[] { "id", "phoneID",
				"urlString", "codeID", "regNum", "address", "time", "statu",
				"Regist_number", "Intern_number", "short_range", "long_range",
				"area" }, null, null, null, null, "time desc");
		if (cursor.getCount() != 0) {
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				AutoRecorder autoRecorder = new AutoRecorder();

				autoRecorder.id = cursor.getInt(0);
				autoRecorder.phoneID = cursor.getString(1);
				autoRecorder.urlString = cursor.getString(2);
				autoRecorder.codeID = cursor.getString(3);
				autoRecorder.regNum = cursor.getString(4);
				autoRecorder.address = cursor.getString(5);
				autoRecorder.time = cursor.getString(6);
				autoRecorder.statu = cursor.getString(7);

				autoRecorder.Regist_number = cursor.getString(8);
				autoRecorder.Intern_number = cursor.getString(9);
				autoRecorder.short_range = cursor.getString(10);
				autoRecorder.long_range = cursor.getString(11);
				autoRecorder.area = cursor.getString(12);

				autoRecorders.add(autoRecorder);
				cursor.moveToNext();

			}
		}
		db.close();

		return autoRecorders;
	}

	/**
	 * 查询验收任务纪录列表
	 * 
	 * @return List<Verification_Task_Record>
	 */
	public ArrayList<Verification_Task_Record> queryVerificationTaskRecords() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Verification_Task_Record> verfitaskRecords = new ArrayList<Verification_Task_Record>();

		// Newest first by the time text. The indexes below must match this twenty-five-column
		// projection.
		Cursor cursor = db
				.query(TABLE15,
						new String[] { "id", "regNum", "regNum_correct",
								"useNumber", "useNumber_correct",
								"Regist_number", "Regist_number_correct",
								"eleStopFlag", "eleStopFlag_correct", "area",
								"area_correct", "address", "address_correct",
								"buildingName", "buildingName_correct",
								"building", "building_correct", "unit",
								"unit_correct", "beizhu", "short_range",
								"twoCode", "status", "time", "task_id" }, null,
						null, null, null, "time desc");
		if (cursor.getCount() != 0) {
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				Verification_Task_Record verfi = new Verification_Task_Record();
				verfi.id = cursor.getInt(0);
				verfi.regNum = cursor.getString(1);
				verfi.regNum_correct = cursor.getInt(2);
				verfi.useNumber = cursor.getString(3);
				verfi.useNumber_correct = cursor.getInt(4);
				verfi.Regist_number = cursor.getString(5);
				verfi.Regist_number_correct = cursor.getInt(6);

				verfi.eleStopFlag = cursor.getString(7);
				verfi.eleStopFlag_correct = cursor.getInt(8);
				verfi.area = cursor.getString(9);
				verfi.area_correct = cursor.getInt(10);
				verfi.address = cursor.getString(11);
				verfi.address_correct = cursor.getInt(12);
				verfi.buildingName = cursor.getString(13);
				verfi.buildingName_correct = cursor.getInt(14);
				verfi.building = cursor.getString(15);
				verfi.building_correct = cursor.getInt(16);
				verfi.unit = cursor.getString(17);
				verfi.unit_correct = cursor.getInt(18);
				verfi.beizhu = cursor.getString(19);
				verfi.short_range = cursor.getString(20);
				verfi.twoCode = cursor.getString(21);
				verfi.status = cursor.getString(22);
				verfi.time = cursor.getString(23);
				verfi.task_id = cursor.getInt(24);
				verfitaskRecords.add(verfi);
				cursor.moveToNext();

			}
		}
		db.close();

		return verfitaskRecords;
	}

	/**
	 * 查询营销任务纪录列表
	 * 
	 * @return List<NewAutoRecorder>
	 */
	public ArrayList<NewAutoRecorder> queryNewAutoRecords() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<NewAutoRecorder> autoRecorders = new ArrayList<NewAutoRecorder>();
		// Newest first by the time text, with install_id at 17 and eleStopFlag last at 19.
		Cursor cursor = db.query(
				TABLE13,
				new String[] { "id", "urlString", "regNum", "codeID", "area",
						"location", "address", "buildingName", "building",
						"unit", "time", "status", "Regist_number", "useNumber",
						"short_range", "long_range", "certificate",
						"install_id", "mobileUploadbeizhu", "eleStopFlag" },
				null, null, null, null, "time desc");
		if (cursor.getCount() != 0) {
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				NewAutoRecorder autoRecorder = new NewAutoRecorder();
				autoRecorder.id = cursor.getInt(0);
				autoRecorder.urlString = cursor.getString(1);
				autoRecorder.regNum = cursor.getString(2);
				autoRecorder.codeID = cursor.getString(3);
				autoRecorder.area = cursor.getString(4);
				autoRecorder.location = cursor.getString(5);
				autoRecorder.address = cursor.getString(6);
				autoRecorder.buildingName = cursor.getString(7);
				autoRecorder.building = cursor.getString(8);
				autoRecorder.unit = cursor.getString(9);
				autoRecorder.time = cursor.getString(10);
				autoRecorder.status = cursor.getString(11);

				autoRecorder.Regist_number = cursor.getString(12);
				autoRecorder.useNumber = cursor.getString(13);
				autoRecorder.short_range = cursor.getString(14);
				autoRecorder.long_range = cursor.getString(15);
				autoRecorder.certificate = cursor.getString(16);
				autoRecorder.install_id = cursor.getInt(17);
				autoRecorder.mobileUploadbeizhu = cursor.getString(18);
				autoRecorder.eleStopFlag = cursor.getString(19);
				autoRecorders.add(autoRecorder);
				cursor.moveToNext();

			}
		}
		db.close();

		return autoRecorders;
	}

	/**
	 * 查询装接核验
	 * 
	 * @return List<InstallCheckRecorder>
	 */
	public ArrayList<InstallCheckRecorder> queryInstallCheckRecorders() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<InstallCheckRecorder> autoRecorders = new ArrayList<InstallCheckRecorder>();
		// Same as queryNewAutoRecords plus checkNumber at 14, which shifts the later indexes by
		// one.
		Cursor cursor = db.query(
				TABLE17,
				new String[] { "id", "urlString", "regNum", "codeID", "area",
						"location", "address", "buildingName", "building",
						"unit", "time", "status", "Regist_number", "useNumber",
						"checkNumber", "short_range", "long_range",
						"certificate", "install_id", "mobileUploadbeizhu",
						"eleStopFlag" }, null, null, null, null, "time desc");
		if (cursor.getCount() != 0) {
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				InstallCheckRecorder autoRecorder = new InstallCheckRecorder();
				autoRecorder.id = cursor.getInt(0);
				autoRecorder.urlString = cursor.getString(1);
				autoRecorder.regNum = cursor.getString(2);
				autoRecorder.codeID = cursor.getString(3);
				autoRecorder.area = cursor.getString(4);
				autoRecorder.location = cursor.getString(5);
				autoRecorder.address = cursor.getString(6);
				autoRecorder.buildingName = cursor.getString(7);
				autoRecorder.building = cursor.getString(8);
				autoRecorder.unit = cursor.getString(9);
				autoRecorder.time = cursor.getString(10);
				autoRecorder.status = cursor.getString(11);

				autoRecorder.Regist_number = cursor.getString(12);
				autoRecorder.useNumber = cursor.getString(13);
				autoRecorder.checkNumber = cursor.getString(14);

				autoRecorder.short_range = cursor.getString(15);
				autoRecorder.long_range = cursor.getString(16);
				autoRecorder.certificate = cursor.getString(17);
				autoRecorder.install_id = cursor.getInt(18);
				autoRecorder.mobileUploadbeizhu = cursor.getString(19);
				autoRecorder.eleStopFlag = cursor.getString(20);
				autoRecorders.add(autoRecorder);
				cursor.moveToNext();

			}
		}
		db.close();

		return autoRecorders;
	}

	/**
	 * 自动录入纪录状态修改
	 * 
	 * @param autoRecorder
	 * @return
	 */
	public boolean modifyAutoRecorderStatu(AutoRecorder autoRecorder) {
		SQLiteDatabase db = getWritableDatabase();

		// Only statu changes, on the row with autoRecorder.id.
		String sql = "update " + TABLE6 + " set statu=? where id=?";
		Object[] bindArgs = { autoRecorder.statu, autoRecorder.id };

		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 自动录入纪录更新
	 * 
	 * @param autoRecorder
	 * @return
	 */
	public boolean modifyAutoRecorder(AutoRecorder autoRecorder) {
		SQLiteDatabase db = getWritableDatabase();

		// Overwrites all twelve data columns of the row with autoRecorder.id, nulls included.
		// Argument order follows the placeholders, with id last.
		String sql = "update "
				+ TABLE6
				+ " set phoneID=? ,urlString =?,codeID =?,regNum =?,address =?,time =?,statu=?,Regist_number=?,Intern_number=?,short_range=?,long_range=?,area=?where id=?";
		Object[] bindArgs = { autoRecorder.phoneID, autoRecorder.urlString,
				autoRecorder.codeID, autoRecorder.regNum, autoRecorder.address,
				autoRecorder.time, autoRecorder.statu,
				autoRecorder.Regist_number, autoRecorder.Intern_number,
				autoRecorder.short_range, autoRecorder.long_range,
				autoRecorder.area, autoRecorder.id };

		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 市场装接更新
	 * 
	 * @param autoRecorder
	 * @return
	 */
	public boolean modifyNewAutoRecorder(NewAutoRecorder autoRecorder) {
		SQLiteDatabase db = getWritableDatabase();

		// Overwrites nineteen columns including install_id. The twentieth argument, id, is the
		// where key.
		String sql = "update "
				+ TABLE13
				+ " set area=? ,urlString =?,codeID =?,regNum =?,address =?,location=?,buildingName=?,building=?,unit=?,time =?,status=?,Regist_number=?,useNumber=?,short_range=?,long_range=?,certificate=?,install_id=?,mobileUploadbeizhu=?,eleStopFlag=?where id=?";
		Object[] bindArgs = { autoRecorder.area, autoRecorder.urlString,
				autoRecorder.codeID, autoRecorder.regNum, autoRecorder.address,
				autoRecorder.location, autoRecorder.buildingName,
				autoRecorder.building, autoRecorder.unit, autoRecorder.time,
				autoRecorder.status, autoRecorder.Regist_number,
				autoRecorder.useNumber, autoRecorder.short_range,
				autoRecorder.long_range, autoRecorder.certificate,
				autoRecorder.install_id, autoRecorder.mobileUploadbeizhu,
				autoRecorder.eleStopFlag, autoRecorder.id };
		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 装接更新
	 * 
	 * @param autoRecorder
	 * @return
	 */
	public boolean modifyInstallCheckRecorder(InstallCheckRecorder autoRecorder) {
		SQLiteDatabase db = getWritableDatabase();

		// Same as modifyNewAutoRecorder plus checkNumber, giving twenty set values before id.
		String sql = "update "
				+ TABLE17
				+ " set area=? ,urlString =?,codeID =?,regNum =?,address =?,location=?,buildingName=?,building=?,unit=?,time =?,status=?,Regist_number=?,useNumber=?,checkNumber=?,short_range=?,long_range=?,certificate=?,install_id=?,mobileUploadbeizhu=?,eleStopFlag=?where id=?";
		Object[] bindArgs = { autoRecorder.area, autoRecorder.urlString,
				autoRecorder.codeID, autoRecorder.regNum, autoRecorder.address,
				autoRecorder.location, autoRecorder.buildingName,
				autoRecorder.building, autoRecorder.unit, autoRecorder.time,
				autoRecorder.status, autoRecorder.Regist_number,
				autoRecorder.useNumber, autoRecorder.checkNumber,
				autoRecorder.short_range, autoRecorder.long_range,
				autoRecorder.certificate, autoRecorder.install_id,
				autoRecorder.mobileUploadbeizhu, autoRecorder.eleStopFlag,
				autoRecorder.id };
		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 自动转供设备验收纪录
	 * 
	 * @param verifi_record
	 * @return
	 */
	public boolean modifyVerificationTaskRecord(
			Verification_Task_Record verifi_record) {
		SQLiteDatabase db = getWritableDatabase();

		// Rewrites every stored column except twoCode, which keeps its value. The row is found by
		// id.
		String sql = "update "
				+ TABLE15
				+ " set regNum=? ,regNum_correct =?,useNumber =?,useNumber_correct =?,Regist_number =?,Regist_number_correct=?,eleStopFlag=?,eleStopFlag_correct=?,area=?,area_correct =?,address=?,address_correct=?,buildingName=?,buildingName_correct=?,building=?,building_correct=?,unit=?,unit_correct=?,beizhu=?,short_range=?,status=?,time=?,task_id=?where id=?";
		Object[] bindArgs = { verifi_record.regNum,
				verifi_record.regNum_correct, verifi_record.useNumber,
				verifi_record.useNumber_correct, verifi_record.Regist_number,
				verifi_record.Regist_number_correct,
				verifi_record.eleStopFlag, verifi_record.eleStopFlag_correct,
				verifi_record.area, verifi_record.area_correct,
				verifi_record.address, verifi_record.address_correct,
				verifi_record.buildingName,
				verifi_record.buildingName_correct, verifi_record.building,
				verifi_record.building_correct, verifi_record.unit,
				verifi_record.unit_correct, verifi_record.beizhu,
				verifi_record.short_range, verifi_record.status,
				verifi_record.time, verifi_record.task_id, verifi_record.id };
		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * Matches rows by regNum instead of id, so every row sharing that regNum receives the same
	 * values. regNum itself is not in the set list and stays unchanged.
	 */
	public boolean modifyVerificationTaskRecordByRegum(
			Verification_Task_Record verifi_record) {
		SQLiteDatabase db = getWritableDatabase();

		String sql = "update "
				+ TABLE15
				+ " set regNum_correct =?,useNumber =?,useNumber_correct =?,Regist_number =?,Regist_number_correct=?,eleStopFlag=?,eleStopFlag_correct=?,area=?,area_correct =?,address=?,address_correct=?,buildingName=?,buildingName_correct=?,building=?,building_correct=?,unit=?,unit_correct=?,beizhu=?,short_range=?,status=?,time=?,task_id=?where regNum=?";
		Object[] bindArgs = { verifi_record.regNum_correct,
				verifi_record.useNumber, verifi_record.useNumber_correct,
				verifi_record.Regist_number,
				verifi_record.Regist_number_correct,
				verifi_record.eleStopFlag, verifi_record.eleStopFlag_correct,
				verifi_record.area, verifi_record.area_correct,
				verifi_record.address, verifi_record.address_correct,
				verifi_record.buildingName,
				verifi_record.buildingName_correct, verifi_record.building,
				verifi_record.building_correct, verifi_record.unit,
				verifi_record.unit_correct, verifi_record.beizhu,
				verifi_record.short_range, verifi_record.status,
				verifi_record.time, verifi_record.task_id, verifi_record.regNum };
		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 删除单个纪录
	 * 
	 * @param autoRecorder
	 * @return
	 */
	public boolean deleteAutoRecorder(AutoRecorder autoRecorder) {
		SQLiteDatabase db = getWritableDatabase();

		// Deletes the row with autoRecorder.id; the other fields are ignored.
		String sql = "delete from " + TABLE6 + " where id=?";
		Object[] bindArgs = { autoRecorder.id };

		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 删除单个纪录
	 * 
	 * @param id
	 * @return
	 */
	public boolean deleteAutoRecorder(String id) {
		SQLiteDatabase db = getWritableDatabase();

		// Text id overload, converted by the id column's integer affinity.
		String sql = "delete from " + TABLE6 + " where id=?";
		Object[] bindArgs = { id };

		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 删除单个纪录
	 * 
	 * @param id
	 * @return
	 */
	public boolean deleteNewAutoRecorder(String id) {
		SQLiteDatabase db = getWritableDatabase();

		// Deletes a market install record by its local id.
		String sql = "delete from " + TABLE13 + " where id=?";
		Object[] bindArgs = { id };

		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 删除单个纪录
	 * 
	 * @param id
	 * @return
	 */
	public boolean deleteInstallCheckRecorder(String id) {
		SQLiteDatabase db = getWritableDatabase();

		// Deletes an install-check record by its local id.
		String sql = "delete from " + TABLE17 + " where id=?";
		Object[] bindArgs = { id };

		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 删除单个纪录
	 * 
	 * @param id
	 * @return
	 */
	public boolean deleteVerificationTaskRecord(String id) {
		SQLiteDatabase db = getWritableDatabase();

		// Deletes an acceptance upload record by its local id.
		String sql = "delete from " + TABLE15 + " where id=?";
		Object[] bindArgs = { id };

		db.execSQL(sql, bindArgs);
		db.close();

		return true;
	}

	/**
	 * 删除所有自动录入纪录
	 * 
	 * @return
	 */
	public boolean deleteAllAutoRecorder() {
		SQLiteDatabase db = getWritableDatabase();

		// Empties the auto-record table; ids keep counting upward afterwards.
		String sql = "delete from " + TABLE6;
		db.execSQL(sql);
		db.close();

		return true;
	}

	/**
	 * 查询事故参数
	 * 
	 * @param accidentName
	 * @return
	 */
	public String[] queryAccidentParam(String accidentName) {
		SQLiteDatabase db1 = this.getReadableDatabase();
		Cursor c = db1.query(TABLE3_NAME, new String[] { "actime", "accarNum",
				"aclongitude", "aclatitude", "videoFilePath",
				"jiasuduFilePath", "gpsFilePath", "photoPath" }, "accidentName=?",
				new String[] { accidentName }, null, null, null);
		// The array has nine slots but only indexes 0 to 7 are filled, in projection order. Index
		// 8 stays null, and with no matching accident all nine stay null.
		String[] result = new String[9];
		if (c.getCount() != 0) {
			c.moveToFirst();
			result[0] = c.getString(0);
			result[1] = c.getString(1);
			result[2] = c.getString(2);
			result[3] = c.getString(3);
			result[4] = c.getString(4);
			result[5] = c.getString(5);
			result[6] = c.getString(6);
			result[7] = c.getString(7);
		}
		return result;
	}

	/**
	 * Inserts only when no row has this accidentName, so repeated calls for one accident keep the
	 * first time, car number and position.
	 */
	public void insertIntoAccident(String accidentName,String actime,String accarNum,String aclongitude,String aclatitude) {
		SQLiteDatabase db1 = this.getReadableDatabase();
		Cursor c = db1.query(TABLE3_NAME, new String[] { "accidentName" },
				"accidentName=?", new String[] { accidentName }, null, null,
				null);
		if (c.getCount() == 0) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("accidentName", accidentName);
			// A new accident starts at state 0. updateAccident later sets 1.
			cv.put("state", 0);
			cv.put("actime", actime);
			cv.put("accarNum", accarNum);
			cv.put("aclongitude", aclongitude);
			cv.put("aclatitude", aclatitude);
			db.insert(TABLE3_NAME, null, cv);
			cv.clear();
			db.close();
		}
		c.close();
		db1.close();
	}
	
	public void updateAccidentGpsFilePath(String path,String accidentName){
		SQLiteDatabase db = this.getWritableDatabase();
		// Stores the path for one accident. With no matching accidentName nothing is written; the
		// row must already exist from insertIntoAccident.
		String sql = "update AccidentUploadState set gpsFilePath=? where accidentName=?";
		Object[] bindArgs = { path,accidentName };
		db.execSQL(sql, bindArgs);
		db.close();
	}
	
	public void updateAccidentVideoFilePath(String path,String accidentName){
		SQLiteDatabase db = this.getWritableDatabase();
		// Same as updateAccidentGpsFilePath for the video path.
		String sql = "update AccidentUploadState set videoFilePath=? where accidentName=?";
		Object[] bindArgs = { path,accidentName };
		db.execSQL(sql, bindArgs);
		db.close();
	}
	
	public void updateAccidentJiasuduFilePath(String path,String accidentName){
		SQLiteDatabase db = this.getWritableDatabase();
		// Same as updateAccidentGpsFilePath for the path in jiasuduFilePath.
		String sql = "update AccidentUploadState set jiasuduFilePath=? where accidentName=?";
		Object[] bindArgs = { path,accidentName };
		db.execSQL(sql, bindArgs);
		db.close();
	}
	
	public void updateAccidentPhotoPath(String path,String accidentName){
		SQLiteDatabase db = this.getWritableDatabase();
		// Same as updateAccidentGpsFilePath for the photo path.
		String sql = "update AccidentUploadState set photoPath=? where accidentName=?";
		Object[] bindArgs = { path,accidentName };
		db.execSQL(sql, bindArgs);
		db.close();
	}

	public void updateAccident(String accidentName) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "update AccidentUploadState set state=? where accidentName=?";
		// Sets state to 1, the value queryAccidentState reports after this call.
		Object[] bindArgs = { 1, accidentName };
		db.execSQL(sql, bindArgs);
		db.close();
	}
	
	/**
	 * Returns the stored state, 0 after insert and 1 after updateAccident, or -1 when the accident
	 * was never inserted.
	 */
	public int queryAccidentState(String accidentName){
		SQLiteDatabase db1 = this.getReadableDatabase();
		Cursor c = db1.query(TABLE3_NAME, new String[] { "state" },
				"accidentName=?", new String[] { accidentName }, null, null,
				null);
		int i;
		if(c.getCount() != 0){
			c.moveToFirst();
			i = c.getInt(0);
		}else{
			i = -1;
		}
		return i;
	}

	/**
	 * 事故备份文件已经上传，插入到数据库中
	 * 
	 * @param fileName
	 */
	public void insertIntoUpload(String fileName) {
		SQLiteDatabase db1 = this.getReadableDatabase();
		Cursor c = db1.query(TABLE2_NAME, new String[] { "fileName" },
				"fileName=?", new String[] { fileName }, null, null, null);
		// Inserts the name only when it is not already present, so the table holds each uploaded
		// name once.
		if (c.getCount() == 0) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("fileName", fileName);
			db.insert(TABLE2_NAME, null, cv);
			cv.clear();
			db.close();
		}
		c.close();
		db1.close();
	}

	/**
	 * 该文件是否已经上传过
	 * 
	 * @param fileName
	 * @return 0代表没有上传过
	 */
	public int queryUpload(String fileName) {
		SQLiteDatabase db1 = this.getReadableDatabase();
		Cursor c = db1.query(TABLE2_NAME, new String[] { "fileName" },
				"fileName=?", new String[] { fileName }, null, null, null);
		// Returns 0 when the name is absent and 1 when it is present.
		return (c.getCount() == 0) ? 0 : 1;
	}

	/**
	 * 从RemoteSDCardDownloadFile中删除下载完成的文件
	 */
	public void deleteRemoteFile(String fileName) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.query(TABLE1_NAME, new String[] { "fileSize" },
				"fileName=?", new String[] { fileName }, null, null, null);
		// Deletes only when a row for the name exists; when none exists the method does nothing.
		if (c.getCount() > 0) {
			String sql = "delete from " + TABLE1_NAME + " where fileName=?";
			Object[] bindArgs = { fileName };
			db.execSQL(sql, bindArgs);
			db.close();
		}
	}

	/**
	 * 将从远程手持终端中读取出来的信息添加到数据库中
	 * 
	 * @param fileName
	 * @param fileSize
	 * @param completeSize
	 */
	public void insertFileInfo(String fileName, int fileSize, int completeSize) {
		SQLiteDatabase db1 = this.getReadableDatabase();
		Cursor c = db1.query(TABLE1_NAME, new String[] { "fileSize" },
				"fileName=?", new String[] { fileName }, null, null, null);
		SQLiteDatabase db = this.getWritableDatabase();
		// A name already present is left untouched, so repeated calls do not reset fileSize or
		// completeSize.
		if (c.getCount() == 0) {
			ContentValues cv = new ContentValues();
			cv.put("fileName", fileName);
			cv.put("fileSize", fileSize);
			cv.put("completeSize", completeSize);
			db.insert(TABLE1_NAME, null, cv);
			cv.clear();
			db.close();
		}
		c.close();
		db1.close();
	}

	/**
	 * 远程DownLoadFile有更新，则更新数据库中的内容
	 * 
	 * @param fileName
	 * @param fileSize
	 */
	public void updateFileInfo(String fileName, int fileSize) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "update "
				+ TABLE1_NAME
				+ " set fileSize=? where fileName=?";
		// Only fileSize changes. completeSize keeps its value.
		Object[] bindArgs = { fileSize, fileName };
		db.execSQL(sql, bindArgs);
		db.close();
	}

	/**
	 * 根据文件名称filePath获取文件的总size
	 * 
	 * @param filePath
	 * @return
	 */
	public int queryFilesize(String filePath) {
		// Returns 0 both when the file is unknown and when its stored size is 0. queryFileExist
		// tells those cases apart.
		int filesize = 0;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TABLE1_NAME, new String[] { "fileSize" },
				"fileName=?", new String[] { filePath }, null, null, null);
		if (c.getCount() != 0) {
			c.moveToFirst();
			filesize = c.getInt(0);
		}
		c.close();
		db.close();
		return filesize;
	}

	/**
	 * 根据文件名称filePath判断文件记录是否存在
	 * 
	 * @param filePath
	 * @return
	 */
	public boolean queryFileExist(String filePath) {
		boolean exist = false;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TABLE1_NAME, new String[] { "fileSize" },
				"fileName=?", new String[] { filePath }, null, null, null);
		// True when a row for this name exists.
		if (c.getCount() != 0) {
			c.moveToFirst();
			exist = true;
		}
		c.close();
		db.close();
		return exist;
	}

	/**
	 * 在补传数据的时候根据dirPath获取该dir下的所有文件的文件size，存放在HashMap中键值对以前缀(fileName,fileSize)
	 * 
	 * @param dirPath
	 * @return
	 */
	public HashMap<String, Integer> queryFileSizeOfDir(String dirPath) {
		HashMap<String, Integer> fileSizeMap = new HashMap<String, Integer>();
		// Each name returned by FileManager.getFileList is looked up on its own. Names without a
		// row are left out, so three listed files with two stored rows give a map of size two.
		ArrayList<String> fileList = FileManager.getFileList(dirPath);
		SQLiteDatabase db = getReadableDatabase();
		for (int i = 0; i < fileList.size(); i++) {
			Cursor c = db.query(TABLE1_NAME, new String[] { "fileSize" },
					"fileName=?", new String[] { fileList.get(i) }, null, null,
					null);
			if (c.getCount() != 0) {
				c.moveToFirst();
				fileSizeMap.put(fileList.get(i), new Integer(c.getInt(0)));
			}
			c.close();
		}
		db.close();
		return fileSizeMap;
	}

	/**
	 * 根据文件名称filePath获取文件已上传的文件size
	 * 
	 * @param filePath
	 * @return
	 */
	public int queryCompletesize(String filePath) {
		SQLiteDatabase db = getReadableDatabase();
		// Returns 0 when the file is unknown, which reads the same as nothing completed yet.
		Cursor c = db.query(TABLE1_NAME, new String[] { "completeSize" },
				"fileName=?", new String[] { filePath }, null, null, null);
		int completesize = 0;
		if (c.getCount() != 0) {
			c.moveToFirst();
			completesize = c.getInt(0);
		}
		c.close();
		db.close();
		return completesize;
	}

	/**
	 * 在补传数据的时候根据dirPath获取到文件里面已经完成的文件
	 * 
	 * @param dirPath
	 * @return
	 */
	public HashMap<String, Integer> queryCompletesizeOfDir(String dirPath) {
		HashMap<String, Integer> compeleteSizeMap = new HashMap<String, Integer>();
		// Like queryFileSizeOfDir but collects completeSize. Listed files without a row are left
		// out of the map.
		ArrayList<String> fileList = FileManager.getFileList(dirPath);
		SQLiteDatabase db = getReadableDatabase();
		for (int i = 0; i < fileList.size(); i++) {
			Cursor c = db.query(TABLE1_NAME, new String[] { "completeSize" },
					"fileName=?", new String[] { fileList.get(i) }, null, null,
					null);
			if (c.getCount() != 0) {
				c.moveToFirst();
				compeleteSizeMap
						.put(fileList.get(i), new Integer(c.getInt(0)));
			}
			c.close();
		}
		db.close();
		return compeleteSizeMap;
	}

	/**
	 * 完成一个文件的补传更新数据库
	 * 
	 * @param fileName
	 * @param compeleteSize
	 */
	public void updateFileCompleteSize(String fileName, int compeleteSize) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "update "
				+ TABLE1_NAME
				+ " set completeSize=? where fileName=?";
		// Sets completeSize for the row with this fileName; fileSize is not touched.
		Object[] bindArgs = { compeleteSize, fileName };
		db.execSQL(sql, bindArgs);
		db.close();
	}

	public void deleteNewRemoteFile(String deviceId, String fileName) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Matches on fileName and deviceId together, so one name on two devices is two separate
		// rows. Only this device's row is deleted.
		String where = "fileName=? and deviceId=?";
		Cursor c = db.query(TABLE4_NAME, new String[] { "fileSize" }, where,
				new String[] { fileName, deviceId }, null, null, null);
		if (c.getCount() > 0) {
			String sql = "delete from " + TABLE4_NAME + " where " + where;
			Object[] bindArgs = { fileName, deviceId };
			db.execSQL(sql, bindArgs);
			c.close();
			db.close();
		}
	}

	/**
	 * 插入一个新来自不同手持终端到程序中的文件
	 * 
	 * @param deviceId
	 * @param fileName
	 * @param filePath
	 * @param fileType
	 * @param fileSize
	 * @param completeSize
	 */
	public void insertNewFileInfo(String deviceId, String fileName,
			String filePath, String fileType, int fileSize, int completeSize) {

		SQLiteDatabase db1 = this.getReadableDatabase();
		Cursor c = db1.query(TABLE4_NAME, new String[] { "fileSize" },
				"fileName=? and deviceId =?", new String[] { fileName, deviceId },
				null, null, null);
		SQLiteDatabase db = this.getWritableDatabase();
		// A row already present for this name and device is left as it is. Fields passed for it
		// are ignored.
		if (c.getCount() == 0) {
			ContentValues cv = new ContentValues();
			cv.put("deviceId", deviceId);
			cv.put("fileName", fileName);
			cv.put("filePath", filePath);
			cv.put("fileType", fileType);
			cv.put("fileSize", fileSize);
			cv.put("completeSize", completeSize);
			db.insert(TABLE4_NAME, null, cv);
			cv.clear();
			db.close();
		}
		c.close();
		db1.close();
	}

	/**
	 * Same insert-if-absent as the overload above, with every field taken from the RemoteFile.
	 */
	public void insertNewFileInfo(RemoteFile file) {

		SQLiteDatabase db1 = this.getReadableDatabase();
		Cursor c = db1.query(TABLE4_NAME, new String[] { "fileSize" },
				"fileName=? and deviceId =?", new String[] { file.fileName, file.deviceId },
				null, null, null);
		SQLiteDatabase db = this.getWritableDatabase();
		if (c.getCount() == 0) {
			ContentValues cv = new ContentValues();
			cv.put("deviceId", file.deviceId);
			cv.put("fileName", file.fileName);
			cv.put("filePath", file.filePath);
			cv.put("fileType", file.fileType);
			cv.put("fileSize", file.fileSize);
			cv.put("completeSize", file.completeSize);
			db.insert(TABLE4_NAME, null, cv);
			cv.clear();
			db.close();
		}
		c.close();
		db1.close();
	}

	/**
	 * 获取deviceId机器的所有文件
	 * 
	 * @param deviceId
	 * @return
	 */
	public ArrayList<RemoteFile> queryNewAllFileList(String deviceId) {
		ArrayList<RemoteFile> remoteFileList = new ArrayList<RemoteFile>();
		SQLiteDatabase db = getReadableDatabase();
		// Returns every file of one device, ordered by fileName descending as text. An unknown
		// device gives an empty list.
		Cursor cursor = db.query(TABLE4_NAME, new String[] { "id", "deviceId",
				"fileName", "filePath", "fileType", "fileSize",
				"completeSize" }, "deviceId =?", new String[] { deviceId },
				null, null, "fileName desc");
		if (cursor.getCount() != 0) {
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				RemoteFile remote = new RemoteFile();
				remote.id = cursor.getInt(0);
				remote.deviceId = cursor.getString(1);
				remote.fileName = cursor.getString(2);
				remote.filePath = cursor.getString(3);
				remote.fileType = cursor.getString(4);
				remote.fileSize = cursor.getInt(5);
				remote.completeSize = cursor.getInt(6);
				remoteFileList.add(remote);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return remoteFileList;
	}

	/**
	 * 根据设备ID和文件名称获取文件的总size
	 * 
	 * @param deviceId
	 * @param fileName
	 * @return
	 */
	public int queryNewFilesize(String deviceId, String fileName) {
		// Returns 0 when the device has no row for the name.
		int filesize = 0;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TABLE4_NAME, new String[] { "fileSize" },
				"fileName=? and deviceId=?", new String[] { fileName, deviceId },
				null, null, null);
		if (c.getCount() != 0) {
			c.moveToFirst();
			filesize = c.getInt(0);
		}
		c.close();
		db.close();
		return filesize;
	}

	/**
	 * 从数据库中读取文件的路径和已完成size，填入file
	 * 
	 * @param file
	 */
	public void updateNewFileInfo(RemoteFile file) {
		// Despite writing nothing to the database, this fills file.filePath and file.completeSize
		// from the stored row. A null file, or a file without a row, leaves things unchanged.
		if (file != null) {
			SQLiteDatabase db = getReadableDatabase();
			Cursor c = db.query(TABLE4_NAME, new String[] { "filePath",
					"completeSize" }, "fileName=? and deviceId=?", new String[] {
					file.fileName, file.deviceId }, null, null, null);

			if (c.getCount() != 0) {
				c.moveToFirst();
				file.filePath = c.getString(0);
				file.completeSize = c.getInt(1);
			}
			c.close();

			db.close();
		}
	}

	/**
	 * 根据文件路径filePath判断文件记录是否存在
	 * 
	 * @param filePath
	 * @return
	 */
	public boolean queryNewFileExist(String filePath) {
		boolean exist = false;
		SQLiteDatabase db = getReadableDatabase();
		// Matches filePath alone, across all devices.
		Cursor c = db.query(TABLE4_NAME, new String[] { "fileSize" },
				"filePath=?", new String[] { filePath }, null, null, null);
		if (c.getCount() != 0) {
			c.moveToFirst();
			exist = true;
		}
		c.close();
		db.close();
		return exist;
	}

	/**
	 * 根据设备ID和文件名称获取文件已上传的文件size
	 * 
	 * @param deviceId
	 * @param fileName
	 * @return
	 */
	public int queryNewCompletesize(String deviceId, String fileName) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TABLE4_NAME, new String[] { "completeSize" },
				"fileName=? and deviceId=?", new String[] { fileName, deviceId },
				null, null, null);
		// Returns 0 when the device has no row for the name, which reads the same as nothing
		// completed.
		int completesize = 0;
		if (c.getCount() != 0) {
			c.moveToFirst();
			completesize = c.getInt(0);
		}
		c.close();
		db.close();
		return completesize;
	}

	/**
	 * 更新deviceId机器上的fileName文件的大小
	 * 
	 * @param deviceId
	 * @param fileName
	 * @param fileSize
	 */
	public void updateNewFileInfo(String deviceId, String fileName, int fileSize) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "update "
				+ TABLE4_NAME
				+ " set fileSize=? where fileName=? and deviceId =?";
		// Only fileSize changes, and only for this device's row.
		Object[] bindArgs = { fileSize, fileName, deviceId };
		db.execSQL(sql, bindArgs);
		db.close();
	}

	/**
	 * 完成一个文件的补传更新数据库
	 * 
	 * @param deviceId
	 * @param filePath
	 * @param compeleteSize
	 */
	public void updateNewFileCompleteSize(String deviceId, String filePath,
			int compeleteSize) {
		SQLiteDatabase db = getWritableDatabase();
		// Finds the row by filePath and deviceId, not by fileName, so the path must equal the one
		// stored at insert time.
		String sql = "update "
				+ TABLE4_NAME
				+ " set completeSize=? where filePath=? and deviceId =?";
		Object[] bindArgs = { compeleteSize, filePath, deviceId };
		db.execSQL(sql, bindArgs);
		db.close();
	}
}
