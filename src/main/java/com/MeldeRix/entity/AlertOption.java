/*
 * Holds two int settings, ckwurao and ckVioce, both starting at 0, and prints both in toString.
 */
package com.MeldeRix.entity;

import java.io.Serializable;

/**
 * 报警设置对象
 * 
 * */
public class AlertOption implements Serializable {
	private static final long serialVersionUID = -2300987978907601836L;
	public int ckwurao = 0;
	public int ckVioce = 0;// 是否语音

	public String toString() {
		return "AlertOption [ckwurao=" + ckwurao + ", ckVioce=" + ckVioce + "]";
	}
}
