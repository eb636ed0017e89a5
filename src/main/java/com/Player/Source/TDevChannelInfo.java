/*
 * A channel's device name; copy returns a new instance holding the same name.
 */
package com.Player.Source;

public class TDevChannelInfo {
	public String sDevName;

	public TDevChannelInfo() {
	}

	public static TDevChannelInfo copy(TDevChannelInfo info) {
		TDevChannelInfo ret = new TDevChannelInfo();
		ret.sDevName = info.sDevName;
		return ret;
	}
}
