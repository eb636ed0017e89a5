/*
 * A demo camera's id, connection parameter, names, picture link, vendor and connection mode. It is
 * Serializable, with serialVersionUID pinned at 1.
 */
package com.Player.Source;

import java.io.Serializable;

/**
 * A demo camera of the demo list.
 */
public class TDemoDevInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String sCameraId;
	public String sConnParam;
	public String sDevName;
	public String sShareName;
	public String sPicLink;
	public int iVendorId;
	public int iConnMode;

	public TDemoDevInfo() {
	}
}
