/*
 * A node of the device tree. dwNodeId and dwParentNodeId link it to its parent, and a device node
 * also carries its connection details, channel and stream numbers, state flags and login. It is
 * Serializable, with serialVersionUID pinned at 1.
 */
package com.Player.Source;

import java.io.Serializable;

/**
 * A node of the device tree: a directory (iNodeType 0/1) or a device (iNodeType 2).
 */
public class TFileListNode implements Serializable {
	private static final long serialVersionUID = 1L;

	public int dwNodeId;
	public int dwParentNodeId;
	public int iNodeType;
	public int iConnMode;
	public int iVendorId;
	public int iDevPort;
	public int iChNum;
	public int iChNo;
	public int iStreamNo;
	public int ucDevState;// 1 online
	public int ucIfArming;// 1 armed
	public int id_type;
	public String sNodeName;
	public String sDevId;
	public String sDevAddr;
	public String sDevUser;
	public String sDevPwd;

	public TFileListNode() {
	}

	/**
	 * Prints only the ids, type, name, device id, connection mode and the two state flags, leaving
	 * out the address, port, user and password.
	 */
	@Override
	public String toString() {
		return "TFileListNode [dwNodeId=" + dwNodeId + ", dwParentNodeId=" + dwParentNodeId + ", iNodeType=" + iNodeType
				+ ", sNodeName=" + sNodeName + ", sDevId=" + sDevId + ", iConnMode=" + iConnMode + ", ucDevState="
				+ ucDevState + ", ucIfArming=" + ucIfArming + "]";
	}
}
