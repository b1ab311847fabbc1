/*
 * Drives periodic location collection and checks scanned codes against stored positions. start and
 * startLocation schedule a Timer task that asks AppContext to request a fix, every five minutes or
 * every minute; stop cancels it. getLocationByTime picks up to three stored fixes around a time
 * window, and judgeCodeLoc tests them against a code's location with GetShortDistance.
 */
package com.pelvitra.service;

import android.content.Context;

import com.pelvitra.db.DBManager;
import com.sybenia.appliction.AppContext;
import com.sybenia.entity.CodeLocInfo;
import com.sybenia.entity.LocationInfo;
import com.sybenia.entity.UploadLocs;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LocationManager {
	
	public static final int Install_Interval=60*1000;  //安装版本一分钟采集一次
	public static final int Loc_Interval=300*1000;     //300s(5min)采集一次定位
	public static final int Loc_Count=60;
	public static final double DISTANCE_LOC=500.0;     //500m
	
	/**
	* 地球半径
	*/
	public final static double DEF_R =6370693.5; 
	public final static double DEF_PI =3.14159265359; // PI
	public final static double DEF_2PI=6.28318530712; // 2*PI
	public final static double DEF_PI180=0.01745329252; // PI/180.0
	
	private Context context;
	private Timer timer;
	private DBManager db;
	
	public LocationManager(Context context){
		this.context=context;
		db=new DBManager(context);
	}
	
	class LocationTask extends TimerTask{

		@Override
		public void run() {
			AppContext app=(AppContext)context.getApplicationContext();
			app.startLocation();
		}
	}
	
	public void start(){
		// Each call builds a new Timer and overwrites the field, so stop cancels only the latest
		// one; the first run is immediate.
		timer=new Timer();
		LocationTask locTask=new LocationTask();
		timer.schedule(locTask,0,Loc_Interval);
	}
	
   	public void startLocation(){
		timer=new Timer();
		LocationTask locTask=new LocationTask();
		timer.schedule(locTask,0,Install_Interval);
	}
	
	
	public void stop(){
		if(timer!=null){
			timer.cancel();
		}
	}
	
	public UploadLocs getLocationByTime(String starttime,String endtime){
		int start_i=0;
		int end_i=0;
		boolean start = false;
		UploadLocs locs=new UploadLocs();
		ArrayList<LocationInfo> locinfo=db.queryMyLocation();
		int loc_size = locinfo.size();
		// Defaults before the search: a start after the last record's time pins start_i to the
		// last index, and an end before the first record's time pins end_i to 0. Times are
		// compared as strings.
		if(locinfo.size()>0)
		{
			if(starttime.compareTo(locinfo.get(loc_size-1).time)>0)
				start_i = loc_size-1;
			else
				start_i = 0;
			if(endtime.compareTo((locinfo.get(0)).time)<0)
				end_i = 0;
			else
				end_i = loc_size-1;
		}
		// The loop treats the list as ascending by time. Example: times 08:00, 09:00, 10:00 with
		// start 08:30 and end 09:30 give start_i 0 at i=0, then end_i 1 at i=1 and stop; points 0
		// and 1 are filled, the third is skipped since end_i is not beyond start_i+1.
		for(int i=0;i<locinfo.size()-1;i++)
		{
			if(!start&&starttime.compareTo(locinfo.get(i).time)>=0&&starttime.compareTo(locinfo.get(i+1).time)<=0)
			{
				start_i = i;
				start = true;
			}
			if(endtime.compareTo(locinfo.get(i).time)>=0&&endtime.compareTo(locinfo.get(i+1).time)<=0)
			{
				end_i = i;
				break;
			}
		}
		if(locinfo.size()>0)
		{
			locs.map_X0 = Double.parseDouble(locinfo.get(start_i).Longitude);
			locs.map_Y0 = Double.parseDouble(locinfo.get(start_i).Latitude);
		}
		if(start_i+1<locinfo.size())
		{
			locs.map_X1 = Double.parseDouble(locinfo.get(start_i+1).Longitude);
			locs.map_Y1 = Double.parseDouble(locinfo.get(start_i+1).Latitude);
		}
		if(end_i>start_i+1)
		{
			locs.map_X2 = Double.parseDouble(locinfo.get(end_i).Longitude);
			locs.map_Y2 = Double.parseDouble(locinfo.get(end_i).Latitude);
		}
		return locs;
	}
	
	/**
	 * Returns true at the first of the three points, in order, within DISTANCE_LOC of the code; a
	 * coordinate of 0 counts as absent for the code and for each point, and an absent code
	 * location gives false.
	 */
	public boolean judgeCodeLoc(UploadLocs locs,String codeid){
		boolean judge=false;
		double code_Longitude=0.0;
		double code_Latitude=0.0;
		CodeLocInfo codeloc = db.queryCodeLocByCode(codeid);
		if(codeloc.Longitude!=null)
			code_Longitude = Double.parseDouble(codeloc.Longitude);
		if(codeloc.Latitude!=null)
			code_Latitude =Double.parseDouble(codeloc.Latitude);
		if(code_Longitude==0.0||code_Latitude==0.0)
		{
			return judge;
		}
		if(locs.map_X0!=0&&locs.map_Y0!=0&&GetShortDistance(code_Longitude,code_Latitude,locs.map_X0,locs.map_Y0)<=DISTANCE_LOC)
		{
			judge = true;
			return judge;
		}
		else if(locs.map_X1!=0&&locs.map_Y1!=0&&GetShortDistance(code_Longitude,code_Latitude,locs.map_X1,locs.map_Y1)<=DISTANCE_LOC)
		{
			judge = true;
			return judge;
		}
		else if(locs.map_X2!=0&&locs.map_Y2!=0&&GetShortDistance(code_Longitude,code_Latitude,locs.map_X2,locs.map_Y2)<=DISTANCE_LOC)
		{
			judge = true;
			return judge;
		}
		return judge;
	}
	
	/**
	 * 地球上任意两点(经纬度)近距离计算   
	 * 功能描述：在地球上任意两点(只要给出经度，纬度)之间的距离   
	 */
	public static double GetShortDistance(double lon1, double lat1, double lon2, double lat2) {  			
		

		double ew1, ns1, ew2, ns2;  
		double dx, dy, dew;  
		double distance;    
		// 角度转换为弧度    
		ew1 = lon1 * DEF_PI180;   
		ns1 = lat1 * DEF_PI180;    
		ew2 = lon2 * DEF_PI180;  
		ns2 = lat2 * DEF_PI180;  
		// 经度差    
		dew = ew1 - ew2;   
		// 若跨东经和西经180 度，进行调整     
		if (dew > DEF_PI)   
			dew = DEF_2PI - dew;  
		else if (dew < -DEF_PI)  
			dew = DEF_2PI + dew;  
		// Flat approximation for short spans: 0.001 degree of latitude gives about 111.19 m, so
		// 500 m is roughly 0.0045 degree.
		dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度    
		dy = DEF_R * (ns1 - ns2); // 南北方向长度  
		// 勾股定理求斜边长    
		distance = Math.sqrt(dx * dx + dy * dy);   

		return distance;  
	}

	/**
	* 地球上任意两点(经纬度)远距离计算
	*/
	public static double GetLongDistance(double lon1, double lat1, double lon2, double lat2)
	{
		double ew1, ns1, ew2, ns2; 
		double distance;    
		// 角度转换为弧度   
		ew1 = lon1 * DEF_PI180;  
		ns1 = lat1 * DEF_PI180;    
		ew2 = lon2 * DEF_PI180;    
		// Spherical law of cosines; rounding can push the cosine just outside [-1, 1], where
		// Math.acos returns NaN, hence the clamp.
		ns2 = lat2 * DEF_PI180;  
		// 求大圆劣弧与球心所夹的角(弧度)
		distance = Math.sin(ns1) * Math.sin(ns2) + Math.cos(ns1) * Math.cos(ns2) * Math.cos(ew1 - ew2);
		// 调整到[-1..1]范围内，避免溢出    
		if (distance > 1.0) 
			distance = 1.0;   
		else if (distance < -1.0)
			distance = -1.0;    
		// 求大圆劣弧长度    
		distance = DEF_R * Math.acos(distance);    
		return distance;  

	}
	
}
