/*
 * Holds one time span as a start and an end Time. The factories return preset spans: 09:00:00 to
 * 12:30:00, and 14:00:00 to 18:00:00.
 */
package com.MeldeRix.entity;

import java.io.Serializable;

/**
 * 一段时间的时间信息实体类
 *
 * */
public class AlarmTimeInfo implements Serializable {

	private static final long serialVersionUID = 1079062005313550256L;
	
	public Time startTime;//开始时间
	
	public Time endTime;//结束时间
	
 
	/**
	 * Both ends are created here, so the factories can set hour, minute and second directly.
	 */
	public AlarmTimeInfo() {
		super();
		this.startTime = new Time();
		this.endTime = new Time();
	}

	public Time getStartTime() {
		return startTime;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	public Time getEndTime() {
		return endTime;
	}

	public void setEndTime(Time endTime) {
		this.endTime = endTime;
	}

	/**
	 * Each call builds new Time objects, so changing one returned span never alters another.
	 */
	public static AlarmTimeInfo createMorningTimeInfo(){
		AlarmTimeInfo info = new AlarmTimeInfo();
		info.startTime.hour = 9;
		info.startTime.minute = 0;
		info.startTime.second = 0;
		
		info.endTime.hour = 12;
		info.endTime.minute = 30;
		info.endTime.second = 0;
		return info;
	}
	
	public static AlarmTimeInfo createAfternoonTimeInfo(){
		AlarmTimeInfo info = new AlarmTimeInfo();
		info.startTime.hour = 14;
		info.startTime.minute = 0;
		info.startTime.second = 0;
		
		info.endTime.hour = 18;
		info.endTime.minute = 0;
		info.endTime.second = 0;
		
		return info;
	}

}
