package com.MeldeRix.utils;

import android.content.Context;

import com.CyvaNor.R;

import com.MeldeRix.AppMain;
import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.entity.PlayNode;
import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmFrame;
import com.Player.Source.TFileListNode;
import com.Player.Source.TVideoFile;
import com.Player.web.websocket.FileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 设备树的公共操作
 */
public class CommonData {
	/* 远程回放选中的设备和录像文件 */
	public static String VideoDeviceId;
	public static TVideoFile VideoFile;

	/**
	 * Gives each node its route, the names from the top of the tree down to it joined by "###",
	 * and its number of children.
	 */
	public static void GetChildrenRoute(List<PlayNode> nodeList) {
		// Parent ids must not form a cycle, or the walk up never ends; each node costs a pass over
		// the list per level of depth.
		for (PlayNode node : nodeList) {
			String route = node.getName();
			PlayNode parent = getPlayNode(nodeList, node.node.dwParentNodeId);
			while (parent != null) {
				// Example: directory "Home", DVR "D1" and channel "Ch1" give "Home###D1###Ch1";
				// the walk stops at an id with no node, such as 0.
				route = parent.getName() + "###" + route;
				parent = getPlayNode(nodeList, parent.node.dwParentNodeId);
			}
			node.setRoute(route);
			// Children are counted over the whole list, one more full pass per node.
			node.setChildrenCount(GetDevChildrenList(node, nodeList).size());
		}
	}

	/**
	 * The node with the given id; null for the root (0) or an unknown id.
	 */
	public static PlayNode GetCurrentParent(int parentId, List<PlayNode> nodeList) {
		return getPlayNode(nodeList, parentId);
	}

	/**
	 * Adds a directory under parent, or at the top when parent is null.
	 */
	public static boolean AddDirectory(PlayerClient pc, TFileListNode parent, String name) {
		TFileListNode node = new TFileListNode();
		// 0 is the parent id of top-level nodes.
		node.dwParentNodeId = parent == null ? 0 : parent.dwNodeId;
		node.iNodeType = 0;
		node.sNodeName = name;
		// Adding succeeds on a positive result.
		return pc.DevListAddNode(node) > 0;
	}

	/**
	 * Renames a directory or device; node keeps its old name when that fails.
	 */
	public static boolean ModifyDeviceName(PlayerClient pc, TFileListNode node, String name) {
		String oldName = node.sNodeName;
		node.sNodeName = name;
		// Here 0 means success, unlike DevListAddNode's positive result.
		if (pc.DevListModifyNode(node) == 0) {
			return true;
		}
		node.sNodeName = oldName;
		return false;
	}

	/**
	 * Reads the whole device tree again and makes it the app's node list.
	 */
	public static void GetDataFromServer(PlayerClient pc, AppMain appMain) {
		List<TFileListNode> tree = new ArrayList<TFileListNode>();
		// Starting from node 0 reads the whole tree into a new list, so the old node list is left
		// as it was.
		FileUtils.GetDevList(0, tree);
		List<PlayNode> nodeList = new ArrayList<PlayNode>();
		for (TFileListNode node : tree) {
			nodeList.add(new PlayNode(node));
		}
		// Routes need every node in the list, so they are set only after the list is full.
		GetChildrenRoute(nodeList);
		appMain.setNodeList(nodeList);
	}

	public static List<PlayNode> GetDevChildrenList(PlayNode parent, List<PlayNode> nodeList) {
		List<PlayNode> children = new ArrayList<PlayNode>();
		for (PlayNode node : nodeList) {
			// Direct children only; grandchildren are not included.
			if (node.node.dwParentNodeId == parent.node.dwNodeId) {
				children.add(node);
			}
		}
		return children;
	}

	public static PlayNode getNodeByID(List<PlayNode> nodeList, String deviceId) {
		for (PlayNode node : nodeList) {
			// A null deviceId matches nothing; when several nodes share the id, the first one
			// wins.
			if (deviceId != null && deviceId.equals(node.getDeviceId())) {
				return node;
			}
		}
		return null;
	}

	public static PlayNode getPlayNode(List<PlayNode> nodeList, int nodeId) {
		for (PlayNode node : nodeList) {
			// The first node with the id wins.
			if (node.node.dwNodeId == nodeId) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Arms the device's alarms, the events given as "1,2,3,4,5".
	 */
	public static boolean SetAlarmEx(PlayerClient pc, String deviceId, String alarmEvents) {
		// 0 means the alarm was set.
		return pc.SetAlarm(deviceId, alarmEvents) == 0;
	}

	/**
	 * The alarm of the last DEV_ALARM push, as an unread message named after its device id; null
	 * when there is none.
	 */
	public static MessageInfo getAlarmMsg(Context context, PlayerClient pc) {
		TAlarmFrame alarm = pc.GetAlarmMsg();
		if (alarm == null) {
			return null;
		}
		int text;
		// Types 1 to 4 have their own text; every other type is shown as a device alarm.
		switch (alarm.iAlarmType) {
		case 1:
			text = R.string.alarminfo_move;
			break;
		case 2:
			text = R.string.alarminfo_probe;
			break;
		case 3:
			text = R.string.alarminfo_video_lose;
			break;
		case 4:
			text = R.string.alarminfo_video_cover;
			break;
		default:
			text = R.string.alarminfo_equipment;
			break;
		}
		// The device id fills both id and name; lAlarmTime is read as milliseconds since the epoch
		// and shown in the phone's time zone.
		return new MessageInfo(alarm.sDevId, alarm.sAlarmId, alarm.sDevId, alarm.iAlarmType,
				context.getString(text),
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(alarm.lAlarmTime)), true);
	}
}
