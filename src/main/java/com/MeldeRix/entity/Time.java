package com.MeldeRix.entity;

import java.io.Serializable;

/**
 * 时分秒时间实体类
 */
public class Time implements Serializable {

	private static final long serialVersionUID = -6104538207340582193L;

	/**
	 * No range check; callers keep hour, minute and second in range.
	 */
	public int hour;
	public int minute;
	public int second;
}
