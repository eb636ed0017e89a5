/*
 * Callback receiving a byte buffer plus a count of valid bytes.
 */
package com.Player.Source;

public interface OnP2PDataListener {
	 public void callBackData(byte[] data,int size);
}
