package com.Player.Source;

public class Utility {
	/**
	 * Milliseconds as "H:MM:SS".
	 */
	public static String FormateTime(int time) {
		int s = time / 1000;
		return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}
}
