package com.MeldeRix.entity;

/**
 * Reply of the device encoding call; Result 1 means success.
 */
public class DevCodeInfoRet {
	public int Result;
	/**
	 * Check Result before reading Value.
	 */
	public DevCodeInfo Value;
}
