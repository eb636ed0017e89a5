/*
 * Holds a list of AlarmTimeInfo spans and a seven-slot int array named weeks. The factory fills
 * both with defaults.
 */
package com.MeldeRix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一天内的时间列表
 * 
 * 
 */
public class AlarmTimeListInfo implements Serializable {

	private static final long serialVersionUID = 4924294123193985037L;

	public List<AlarmTimeInfo> timeList = new ArrayList<AlarmTimeInfo>();

	/**
	 * Seven slots, all 0 until set.
	 */
	public int[] weeks = new int[7];

	public AlarmTimeListInfo() {
		super();
	}

	public AlarmTimeListInfo(List<AlarmTimeInfo> timeList, int[] weeks) {
		super();
		this.timeList = timeList;
		this.weeks = weeks;
	}
	
	
	/**
	 * The loop runs twice, each pass adding a morning then an afternoon span. timeList ends with
	 * four entries: morning, afternoon, morning, afternoon. The loop sets weeks[0] and weeks[1],
	 * and the next lines set slots 2 and 3, so the first four slots are 1 and the last three stay
	 * 0.
	 */
	public static AlarmTimeListInfo createAlarmTimeListInfo(){
		AlarmTimeListInfo info = new AlarmTimeListInfo();
		for(int i = 0;i<2;i++){
			info.timeList.add(AlarmTimeInfo.createMorningTimeInfo());
			info.timeList.add(AlarmTimeInfo.createAfternoonTimeInfo());
			info.weeks[i] = 1;
		}
		
		info.weeks[2] = 1;
		info.weeks[3] = 1;
		return info;
	}

	public List<AlarmTimeInfo> getTimeList() {
		return timeList;
	}

	public void setTimeList(List<AlarmTimeInfo> timeList) {
		this.timeList = timeList;
	}

	public int[] getWeeks() {
		return weeks;
	}

	public void setWeeks(int[] weeks) {
		this.weeks = weeks;
	}
}
