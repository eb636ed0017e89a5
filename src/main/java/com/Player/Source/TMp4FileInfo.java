package com.Player.Source;

public class TMp4FileInfo {
	public int iDuration;// ms

	public TMp4FileInfo() {
	}
}
