package com.Player.Core;

import com.Player.Source.TAlarmFrame;
import com.Player.Source.TCameraParam;
import com.Player.Source.TDateTime;
import com.Player.Source.TDemoDevInfo;
import com.Player.Source.TDemoSrvInfo;
import com.Player.Source.TFileListNode;
import com.Player.Source.TLoginParam;
import com.Player.Source.TNewVerInfo;
import com.Player.sim.SimCamera;
import com.Player.sim.SimHost;
import com.alibaba.fastjson.JSONObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the device SDK's native client: the session with the P2P server (login, push
 * messages), the device tree, the settings of the cameras, the update and demo servers and the
 * P2P transport, all kept in SimHost. In local mode the tree is kept in the file that
 * SetSaveDirName names, so it lasts between runs.
 */
public class PlayerClient {
	static final int CUSTOM_FUNC = 0x00010203;
	static final AtomicInteger handles = new AtomicInteger(1);

	String address, user, password, imsi;
	int port;
	TLoginParam loginParam;
	int saveMode;
	String vendorFlag, customFlag;
	int lastError;
	int netState = 1;
	boolean push = true;
	SimHost.Client session;
	/** Open lists (device tree, demo list): handle → items and the next to hand out. */
	final Map<Integer, List<Object>> lists = new HashMap<Integer, List<Object>>();
	final Map<Integer, Integer> cursors = new HashMap<Integer, Integer>();

	public PlayerClient() {
	}

	public void InitParam(String sAddress, int iPort, String sUser, String sPassword, String sImsi,
			TLoginParam tLoginParam) {
		address = sAddress;
		port = iPort;
		user = sUser;
		password = sPassword;
		imsi = sImsi;
		loginParam = tLoginParam;
	}

	/** 1 local mode, 0 the server's tree. */
	public void SetSaveMode(int mode) {
		saveMode = mode;
	}

	public void SetVendorClientFlag(String vendor, String custom) {
		vendorFlag = vendor;
		customFlag = custom;
	}

	/** Names the file of the local-mode tree, and reads the tree back from it when it is there. */
	public void SetSaveDirName(String fileName) {
		SimHost host = SimHost.get();
		synchronized (host) {
			host.localTreeFile = fileName;
			try {
				InputStream in = new FileInputStream(fileName);
				Properties p = new Properties();
				p.loadFromXML(in);
				in.close();
				host.localTree.clear();
				int count = Integer.parseInt(p.getProperty("count", "0"));
				for (int i = 0; i < count; i++) {
					TFileListNode n = new TFileListNode();
					for (Field f : TFileListNode.class.getFields()) {
						String v = p.getProperty(i + "." + f.getName());
						if (v != null) {
							f.set(n, f.getType() == int.class ? Integer.valueOf(v) : v);
						}
					}
					host.localTree.add(n);
					host.takeNodeId(n.dwNodeId);
				}
			} catch (Exception e) {
				// no tree saved yet
			}
		}
	}

	static void saveLocalTree(SimHost host) {
		if (host.localTreeFile == null) {
			return;
		}
		Properties p = new Properties();
		p.setProperty("count", String.valueOf(host.localTree.size()));
		try {
			for (int i = 0; i < host.localTree.size(); i++) {
				for (Field f : TFileListNode.class.getFields()) {
					Object v = f.get(host.localTree.get(i));
					if (v != null) {
						p.setProperty(i + "." + f.getName(), v.toString());
					}
				}
			}
			OutputStream out = new FileOutputStream(host.localTreeFile);
			p.storeToXML(out, "device tree");
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The client id (> 0), or -1 with GetLastErrorEx 101 for an unknown user, 102 for a wrong
	 * password, 9 without network. Local mode takes anyone.
	 */
	public int LoginEx() {
		SimHost host = SimHost.get();
		synchronized (host) {
			SimHost.Account account = host.account(user);
			if (netState == 0) {
				lastError = 9;
				return -1;
			}
			if (saveMode != 1 && account == null) {
				lastError = 101;
				return -1;
			}
			if (saveMode != 1 && !account.password.equals(password)) {
				lastError = 102;
				return -1;
			}
			RealseClient();
			session = new SimHost.Client();
			session.user = saveMode == 1 ? null : user;
			session.push = push;
			host.clients.add(session);
			lastError = 0;
			return handles.getAndIncrement();
		}
	}

	public int GetLastErrorEx() {
		return lastError;
	}

	public boolean IsLogin() {
		return session != null;
	}

	/** 1 logged in and on the network, else 0. */
	public int GetLoginStatus() {
		return session != null && netState == 1 ? 1 : 0;
	}

	public void CLTSetNetState(int state) {
		netState = state;
	}

	public void RealseClient() {
		SimHost host = SimHost.get();
		synchronized (host) {
			host.clients.remove(session);
			session = null;
		}
	}

	/** Whether camera alarms are pushed to this session. */
	public void SetClientPush(boolean bIfPush) {
		push = bIfPush;
		if (session != null) {
			session.push = bIfPush;
		}
	}

	/** The next push (Constants.NPC_D_MPI_MON_PUSH_TYPE_*), or -1 when there is none. */
	public int GetPushMsg() {
		SimHost host = SimHost.get();
		synchronized (host) {
			if (session == null || session.pushes.isEmpty()) {
				return -1;
			}
			return session.pushes.poll();
		}
	}

	/** The alarm of the oldest DEV_ALARM push not yet read, or null. */
	public TAlarmFrame GetAlarmMsg() {
		SimHost host = SimHost.get();
		synchronized (host) {
			SimHost.Alarm alarm = session == null ? null : session.alarms.poll();
			if (alarm == null) {
				return null;
			}
			TAlarmFrame frame = new TAlarmFrame();
			frame.sDevId = alarm.devId;
			frame.sAlarmId = alarm.id;
			frame.iAlarmType = alarm.type;
			frame.lAlarmTime = alarm.time;
			return frame;
		}
	}

	/** Arms a camera's alarms, the events given as "1,2,3": 0, or -1 for an unknown camera. */
	public int SetAlarm(String devId, String alarmEvents) {
		SimHost host = SimHost.get();
		synchronized (host) {
			if (host.camera(devId) == null) {
				return -1;
			}
			SimHost.AlarmPush push = new SimHost.AlarmPush();
			push.enable = 1;
			String[] events = alarmEvents.split(",");
			push.events = new int[events.length];
			for (int i = 0; i < events.length; i++) {
				push.events[i] = Integer.parseInt(events[i].trim());
			}
			host.alarmPush(tree()).put(devId, push);
			return 0;
		}
	}

	/** The tree of this session: its account's, the local one, or the host's when not logged in. */
	List<TFileListNode> tree() {
		SimHost host = SimHost.get();
		if (session == null) {
			return host.tree();
		}
		SimHost.Account account = host.account(session.user);
		return account != null ? account.tree : host.localTree;
	}

	/** Pushes a tree change to the sessions on that tree, and saves the local tree. */
	void changed(SimHost host, List<TFileListNode> tree, int type) {
		if (tree == host.localTree) {
			host.push(null, type, null);
			saveLocalTree(host);
			return;
		}
		for (SimHost.Account a : host.accounts.values()) {
			if (a.tree == tree) {
				host.push(a.user, type, null);
			}
		}
	}

	/** The children of a node (0 the top) in a list to walk; 0 when there is no such node. */
	public int DevListQuery(int parentNodeId) {
		SimHost host = SimHost.get();
		synchronized (host) {
			List<TFileListNode> tree = tree();
			if (parentNodeId != 0 && host.node(tree, parentNodeId) == null) {
				return 0;
			}
			List<Object> children = new ArrayList<Object>();
			for (TFileListNode n : tree) {
				if (n.dwParentNodeId == parentNodeId) {
					children.add(host.copy(n, host.alarmPush(tree)));
				}
			}
			return open(children);
		}
	}

	int open(List<Object> items) {
		synchronized (lists) {
			int handle = handles.getAndIncrement();
			lists.put(handle, items);
			cursors.put(handle, 0);
			return handle;
		}
	}

	Object next(int handle) {
		synchronized (lists) {
			List<Object> items = lists.get(handle);
			if (items == null || cursors.get(handle) >= items.size()) {
				return null;
			}
			int i = cursors.get(handle);
			cursors.put(handle, i + 1);
			return items.get(i);
		}
	}

	void moveFirst(int handle) {
		synchronized (lists) {
			if (lists.containsKey(handle)) {
				cursors.put(handle, 0);
			}
		}
	}

	void release(int handle) {
		synchronized (lists) {
			lists.remove(handle);
			cursors.remove(handle);
		}
	}

	public void DevListMoveFirst(int hDevList) {
		moveFirst(hDevList);
	}

	public TFileListNode DevListGetNextNode(int hDevList) {
		return (TFileListNode) next(hDevList);
	}

	public void DevListRelease(int hDevList) {
		release(hDevList);
	}

	/**
	 * Adds a directory or device under n.dwParentNodeId (0 the top): the new node id, or -1 for a
	 * nameless node or a parent that is missing or a device.
	 */
	public int DevListAddNode(TFileListNode n) {
		SimHost host = SimHost.get();
		synchronized (host) {
			List<TFileListNode> tree = tree();
			TFileListNode parent = host.node(tree, n.dwParentNodeId);
			if (n.sNodeName == null || n.sNodeName.length() == 0
					|| (n.dwParentNodeId != 0 && (parent == null || parent.iNodeType == 2))) {
				return -1;
			}
			int id = host.addNode(tree, n);
			changed(host, tree, Constants.NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE);
			return id;
		}
	}

	/** Sets the name and device fields of node n.dwNodeId: 0, or -1 when there is no such node. */
	public int DevListModifyNode(TFileListNode n) {
		SimHost host = SimHost.get();
		synchronized (host) {
			List<TFileListNode> tree = tree();
			TFileListNode node = host.node(tree, n.dwNodeId);
			if (node == null || n.sNodeName == null || n.sNodeName.length() == 0) {
				return -1;
			}
			node.sNodeName = n.sNodeName;
			node.sDevId = n.sDevId;
			node.sDevUser = n.sDevUser;
			node.sDevPwd = n.sDevPwd;
			node.iChNum = n.iChNum;
			node.iConnMode = n.iConnMode;
			changed(host, tree, Constants.NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE);
			return 0;
		}
	}

	/** The camera when it is on the network. */
	static SimCamera reach(String devId) {
		SimCamera c = SimHost.get().camera(devId);
		return c != null && c.online ? c : null;
	}

	public int CameraGetCameraParam(String devId, TCameraParam param) {
		SimCamera c = reach(devId);
		if (c == null) {
			return -1;
		}
		param.iIfPictureFlip = c.pictureFlip;
		return 0;
	}

	public int CameraSetCameraParam(String devId, TCameraParam param) {
		SimCamera c = reach(devId);
		if (c == null) {
			return -1;
		}
		c.pictureFlip = param.iIfPictureFlip;
		return 0;
	}

	/** 1 when the user and old password were right and the new one is set, else 0 (-1 unreachable). */
	public int CameraSetPassword(String devId, String devUser, String oldPwd, String newPwd) {
		SimCamera c = reach(devId);
		if (c == null) {
			return -1;
		}
		synchronized (c) {
			if (!c.user.equals(devUser) || !c.password.equals(oldPwd)) {
				return 0;
			}
			c.password = newPwd;
			return 1;
		}
	}

	/**
	 * The camera's custom JSON functions {"Operation","Request_Type","Value"}, answered with
	 * {"Result":1,"Value":{...}} (Result 0 when refused): 2/0 reads and 2/1 sets the encoding of
	 * Value.Channel, 7/0 reads the hardware info, 11/1 reboots. Null when the camera is
	 * unreachable.
	 */
	public byte[] CallCustomFunc(String devId, int funcId, byte[] json) {
		SimCamera c = reach(devId);
		if (c == null || funcId != CUSTOM_FUNC) {
			return null;
		}
		JSONObject in = JSONObject.parseObject(new String(json));
		JSONObject value = in.getJSONObject("Value");
		JSONObject out = new JSONObject();
		JSONObject ret = new JSONObject();
		int op = in.getIntValue("Operation"), type = in.getIntValue("Request_Type");
		boolean ok = true;
		synchronized (c) {
			if (op == 2) {
				int ch = value == null ? 0 : value.getIntValue("Channel");
				SimCamera.Codec codec = c.codec(ch);
				if (codec == null) {
					ok = false;
				} else if (type == 0) {
					ret.put("Channel", ch);
					ret.put("Chan_Num", c.channels);
					ret.put("M_Video_Resolution", codec.mResolution);
					ret.put("M_Resolution_List", codec.mResolutions);
					ret.put("M_Video_FrameRate", codec.mFrameRate);
					ret.put("M_Video_Quality", codec.mQuality);
					ret.put("M_Video_BitRate", codec.mBitRate);
					ret.put("M_Audio_Enable", codec.mAudio);
					ret.put("S_Video_Resolution", codec.sResolution);
					ret.put("S_Resolution_List", codec.sResolutions);
					ret.put("S_Video_FrameRate", codec.sFrameRate);
					ret.put("S_Video_Quality", codec.sQuality);
					ret.put("S_Video_BitRate", codec.sBitRate);
					ret.put("S_Audio_Enable", codec.sAudio);
				} else {
					// a resolution the stream can't make, or a frame rate of 0, is refused
					int mRes = value.getIntValue("M_Video_Resolution"), sRes = value.getIntValue("S_Video_Resolution");
					ok = toList(codec.mResolutions).contains(mRes) && toList(codec.sResolutions).contains(sRes)
							&& value.getIntValue("M_Video_FrameRate") > 0 && value.getIntValue("S_Video_FrameRate") > 0;
					if (ok) {
						codec.mResolution = mRes;
						codec.mFrameRate = value.getIntValue("M_Video_FrameRate");
						codec.mQuality = value.getIntValue("M_Video_Quality");
						codec.mAudio = value.getIntValue("M_Audio_Enable");
						codec.sResolution = sRes;
						codec.sFrameRate = value.getIntValue("S_Video_FrameRate");
						codec.sQuality = value.getIntValue("S_Video_Quality");
						codec.sAudio = value.getIntValue("S_Audio_Enable");
					}
				}
			} else if (op == 7 && type == 0) {
				ret.put("SYS_Version", c.sysVersion);
				ret.put("P2P_Version", c.p2pVersion);
				ret.put("Dev_Type", c.devType);
				ret.put("Dev_Model", c.devModel);
				ret.put("Dev_Serial", c.id);
				ret.put("Cloud_State", c.cloudState);
				ret.put("Cloud_Fail", 0);
				ret.put("Channel_Num", c.channels);
			} else if (op == 11 && type == 1) {
				c.reboot();
			} else {
				ok = false;
			}
		}
		out.put("Result", ok ? 1 : 0);
		out.put("Value", ret);
		return out.toJSONString().getBytes();
	}

	static List<Integer> toList(int[] a) {
		List<Integer> l = new ArrayList<Integer>();
		for (int i : a) {
			l.add(i);
		}
		return l;
	}

	public int CameraGetDevTime(String devId, TDateTime out) {
		SimCamera c = reach(devId);
		if (c == null) {
			return -1;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(c.time());
		out.iYear = cal.get(Calendar.YEAR);
		out.iMonth = cal.get(Calendar.MONTH) + 1;
		out.iDay = cal.get(Calendar.DAY_OF_MONTH);
		out.iHour = cal.get(Calendar.HOUR_OF_DAY);
		out.iMinute = cal.get(Calendar.MINUTE);
		out.iSecond = cal.get(Calendar.SECOND);
		return 0;
	}

	/** 0, or -1 when the camera is unreachable or the time is no real date. */
	public int CameraSetDevTime(String devId, TDateTime t) {
		SimCamera c = reach(devId);
		if (c == null) {
			return -1;
		}
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.setLenient(false);
		cal.set(t.iYear, t.iMonth - 1, t.iDay, t.iHour, t.iMinute, t.iSecond);
		try {
			c.setTime(cal.getTimeInMillis());
		} catch (IllegalArgumentException e) {
			return -1;
		}
		return 0;
	}

	/** The networks the camera sees, or null when it is unreachable. */
	public String[] CameraGetWifiList(String devId) {
		SimCamera c = reach(devId);
		return c == null ? null : c.networks.clone();
	}

	/** The network the camera is on ("" none). */
	public String CameraGetWifiSsid(String devId) {
		SimCamera c = reach(devId);
		return c == null ? "" : c.ssid;
	}

	public int CameraSetWifi(String devId, String ssid, String pwd) {
		SimCamera c = reach(devId);
		return c != null && c.join(ssid, pwd) ? 0 : -1;
	}

	/**
	 * What the update server says of the version curVer: iUpRequire 0 when it is the newest, else
	 * 1 (2 when a must) with the newer version's file on the server asked.
	 */
	public TNewVerInfo QueryNewVerInfoEx(String addr, int port, int clientType, String curVer, String custom) {
		SimHost host = SimHost.get();
		TNewVerInfo info = new TNewVerInfo();
		info.sNewVerNo = curVer;
		if (compareVersions(host.newVerNo, curVer) > 0) {
			info.iUpRequire = host.newVerForced ? 2 : 1;
			info.sNewVerNo = host.newVerNo;
			info.sUpPromptMsg = host.newVerNo;
			info.sFileName = custom + "_" + host.newVerNo + ".apk";
			info.sUpDownLinkAddr = "http://" + addr + ":" + port + "/" + info.sFileName;
			info.iFileSize = host.newVerSize;
		}
		return info;
	}

	/** Compares the numbers in two versions ("v1.2.3") one by one. */
	static int compareVersions(String a, String b) {
		String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].length() > 0 ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].length() > 0 ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	/** The demo cameras in a list to walk, and the stream server (the one asked) in srvInfo. */
	public int Client_DLQueryVideodemoList(String addr, int port, TDemoSrvInfo srvInfo, int lang, String custom) {
		List<Object> demos = new ArrayList<Object>();
		SimHost host = SimHost.get();
		synchronized (host) {
			for (SimCamera c : host.cameras) {
				if (c.demo) {
					TDemoDevInfo d = new TDemoDevInfo();
					d.sCameraId = c.id;
					d.sDevName = c.name;
					d.sShareName = c.name;
					d.sPicLink = "";
					d.iVendorId = Constants.NPC_D_MON_VENDOR_ID_UMSP;
					d.iConnMode = Constants.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
					d.sConnParam = "VendorId=" + d.iVendorId + ",DevId=" + c.id + ",DevUserName=" + c.user
							+ ",DevUserPwd=" + c.password + ",DevChNo=0,DevStreamNo=1";
					demos.add(d);
				}
			}
		}
		srvInfo.sStreamSrvIpaddr = addr;
		srvInfo.iStreamSrvPort = port;
		srvInfo.iDevNum = demos.size();
		return open(demos);
	}

	public void Client_DLMoveFirstDev(int handle) {
		moveFirst(handle);
	}

	public TDemoDevInfo Client_DLGetNextDev(int handle) {
		return (TDemoDevInfo) next(handle);
	}

	public void Client_DLReleaseList(int handle) {
		release(handle);
	}

	/** Connects to the P2P server: the handle, or 0 without an address. */
	public int PlayerClient_RTS_CreateClient(String ip, int port) {
		if (ip == null || ip.length() == 0) {
			return 0;
		}
		SimHost.get().p2pState = 2;
		return handles.getAndIncrement();
	}

	/** 2 connected, 0 not. */
	public int QueryP2pServerConnState() {
		return SimHost.get().p2pState;
	}

	public void PlayerClient_RTS_DestroyClient() {
		SimHost.get().p2pState = 0;
	}
}
