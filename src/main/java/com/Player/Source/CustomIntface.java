/*
 * Callback that receives a device's address with that device's TCustomData.
 */
package com.Player.Source;

public interface CustomIntface {
	public void CallBack(String sDevAddr, TCustomData tCustomData);
}
