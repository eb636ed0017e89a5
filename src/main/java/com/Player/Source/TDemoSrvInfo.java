/*
 * A demo stream server's address and port, with its number of devices.
 */
package com.Player.Source;

public class TDemoSrvInfo {
	public String sStreamSrvIpaddr;
	public int iStreamSrvPort;
	public int iDevNum;

	public TDemoSrvInfo() {
	}
}
