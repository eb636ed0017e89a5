package com.MeldeRix.entity;

/**
 * Screen bounds of one video tile, used to find the tile under a touch.
 */
public class CanvasInfo {
	/**
	 * Nothing here keeps left at most right, or top at most bottom.
	 */
	public int left;
	public int right;
	public int top;
	public int bottom;
}
