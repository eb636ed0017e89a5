package com.MeldeRix.entity;

/**
 * Reports the play state of a video tile to the screen that shows it.
 */
public interface StateChangeListener {
	/**
	 * index names the tile in every method here, so each call can be routed to one tile.
	 */
	public void stateChange(int index, int state, String frameRate, String name);

	public void isPlaying(int index, boolean isPlaying);

	public void isRecord(int index, boolean isRecord);

	public void isAudio(int index, boolean isAudio);

	public void isTalk(int index, boolean isTalk);

	public void showControlBtn(int index, boolean isShow);

	public void isMainStream(int index, int streamIndex);
}
