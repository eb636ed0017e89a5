package com.Player.Source;

public class TMediaFrameInfo {
	public TMediaFrameInfo() {
	}
}
