package com.MeldeRix.entity;

/**
 * Reply of the device hardware-information call; Result 1 means success.
 */
public class DevHardInfoRet {
	public int Result;
	/**
	 * Check Result before reading Value.
	 */
	public DevHardInfo Value;
}
