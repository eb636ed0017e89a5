package com.MeldeRix.entity;

import com.Player.Source.TFileListNode;
import com.Player.web.response.DevItemInfo;

import java.io.Serializable;

/**
 * One node of the device tree as the screens show it: a directory (iNodeType 0), a DVR whose
 * children are its channels (1) or a camera (2). route and the children count are filled in by
 * CommonData.GetChildrenRoute.
 */
public class PlayNode implements Serializable {

	/**
	 * Changing this number makes nodes serialized before the change unreadable.
	 */
	private static final long serialVersionUID = -2390717253424581904L;

	public TFileListNode node;
	/* 云端设备号，用于查询在线状态 */
	public String umid;
	/* DVR是否展开 */
	public boolean isExanble;
	public boolean isFavorite;
	public boolean isSelectToPlay;
	public boolean parentIsDvr;
	/* 从根节点到本节点的名称路径，以"###"分隔 */
	private String route = "";
	private int childrenCount;

	public PlayNode(TFileListNode node) {
		this.node = node;
		// umid is copied once; later changes to node.sDevId do not reach it, while getDeviceId
		// reads node.sDevId each time.
		this.umid = node.sDevId;
	}

	/**
	 * Builds a node from an item of the cloud's device list.
	 */
	public static PlayNode ChangeData(DevItemInfo info) {
		TFileListNode node = new TFileListNode();
		// Fields are copied one to one; any field of TFileListNode not set here keeps the value
		// the new TFileListNode starts with.
		node.dwNodeId = info.node_id;
		node.dwParentNodeId = info.parent_node_id;
		node.iNodeType = info.node_type;
		node.sNodeName = info.node_name;
		node.iConnMode = info.conn_mode;
		node.iVendorId = info.vendor_id;
		node.sDevId = info.umid;
		node.sDevAddr = info.ip;
		node.sDevUser = info.dev_user;
		node.sDevPwd = info.dev_passaword;
		node.iChNum = info.dev_ch_num;
		node.iChNo = info.dev_ch_no;
		node.iStreamNo = info.dev_stream_no;
		return new PlayNode(node);
	}

	public TFileListNode getNode() {
		return node;
	}

	public String getName() {
		return node.sNodeName;
	}

	public String getDeviceId() {
		return node.sDevId;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public int getChildrenCount() {
		return childrenCount;
	}

	public void setChildrenCount(int childrenCount) {
		this.childrenCount = childrenCount;
	}

	/**
	 * Node types are 0 directory, 1 DVR and 2 camera; any other value makes all three tests false.
	 */
	public boolean IsDirectory() {
		return node.iNodeType == 0;
	}

	public boolean IsDvr() {
		return node.iNodeType == 1;
	}

	public boolean isCamera() {
		return node.iNodeType == 2;
	}

	public boolean isOnline() {
		// Online only when ucDevState is exactly 1.
		return node.ucDevState == 1;
	}
}
