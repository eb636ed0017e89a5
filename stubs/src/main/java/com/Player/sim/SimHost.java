package com.Player.sim;

import com.Player.Core.Constants;
import com.Player.Source.TFileListNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the state the vendor's servers kept (account server, P2P/UST server): one in-memory
 * host shared by the device SDK stand-ins and the cloud server stand-in. A fresh host has no
 * accounts and a few cameras online in no account.
 */
public class SimHost {
	static SimHost host;

	public static synchronized SimHost get() {
		if (host == null) {
			host = new SimHost();
		}
		return host;
	}

	/** A fresh host, for tests. */
	public static synchronized SimHost reset() {
		host = new SimHost();
		return host;
	}

	public static class Account {
		public String user, password, email, nick, phone, idCard;
		public int pushEnable;
		public String pushToken = "";
		public final List<TFileListNode> tree = new ArrayList<TFileListNode>();
		public final List<Alarm> alarms = new ArrayList<Alarm>();
		/** Alarm push settings of the account's devices, by device id. */
		public final Map<String, AlarmPush> alarmPush = new HashMap<String, AlarmPush>();
		/** Mails the server sent to the account (password reset). */
		public final List<String> outbox = new ArrayList<String>();
	}

	public static class Alarm {
		public String id, devId;
		public int type;
		public long time;
	}

	/** Alarm push setting of one device. */
	public static class AlarmPush {
		public int enable;
		public String token = "";
		public int[] events = new int[0];
	}

	/** A UST server of the server list, at its own address on this machine. */
	public static class Server {
		public String alias, country, address;
		public int port;

		Server(String alias, String country, String address, int port) {
			this.alias = alias;
			this.country = country;
			this.address = address;
			this.port = port;
		}
	}

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** The account logged in through the cloud now; null when none (local mode). */
	public String loginUser;
	/** Cloud logins: client id → user. */
	public final Map<String, String> sessions = new HashMap<String, String>();
	public final List<TFileListNode> localTree = new ArrayList<TFileListNode>();
	/** Alarm push settings of the local tree's devices, by device id. */
	public final Map<String, AlarmPush> alarmPush = new HashMap<String, AlarmPush>();
	public final List<Server> servers = new ArrayList<Server>();
	public final List<SimCamera> cameras = new ArrayList<SimCamera>();
	int nextNodeId = 1, nextAlarmId = 1;
	/** Device SDK sessions (PlayerClient after LoginEx). */
	public final List<Client> clients = new ArrayList<Client>();
	/** The device SDK's connection to the P2P (UST) server: 2 connected, 0 none. */
	public int p2pState;
	/** The file that keeps the local-mode tree (PlayerClient.SetSaveDirName). */
	public String localTreeFile;
	/** The newest app version the update server offers, and whether it is a must. */
	public String newVerNo = "1.0";
	public boolean newVerForced;
	public int newVerSize = 1024 * 1024;

	/** A device SDK session: the account it logged in as (null in local mode) and its pushes. */
	public static class Client {
		public String user;
		public boolean push = true;
		public final LinkedList<Integer> pushes = new LinkedList<Integer>();
		public final LinkedList<Alarm> alarms = new LinkedList<Alarm>();
	}

	SimHost() {
		servers.add(new Server("Asia", "CN", "127.0.0.1", 8300));
		servers.add(new Server("Europe", "DE", "127.0.0.2", 8301));
		for (int i = 1; i <= 3; i++) {
			SimCamera c = new SimCamera();
			c.id = "SIMCAM00" + i;
			c.name = "Camera " + i;
			c.online = true;
			c.channels = 1;
			cameras.add(c);
		}
		SimCamera demo = new SimCamera();
		demo.id = "SIMDEMO01";
		demo.name = "Demo";
		demo.demo = true;
		cameras.add(demo);
	}

	/** Queues a push for the sessions of the account (null: local mode); an alarm only where push is on. */
	public synchronized void push(String user, int type, Alarm alarm) {
		for (Client c : clients) {
			if ((user == null ? c.user == null : user.equals(c.user)) && (alarm == null || c.push)) {
				c.pushes.add(type);
				if (alarm != null) {
					c.alarms.add(alarm);
				}
			}
		}
	}

	/** Later node ids follow this one (a tree read back from its file). */
	public synchronized void takeNodeId(int id) {
		nextNodeId = Math.max(nextNodeId, id + 1);
	}

	/** The camera of a device id; a DVR channel's id gives its DVR. */
	public synchronized SimCamera camera(String id) {
		for (SimCamera c : cameras) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		TFileListNode[] ch = channelNode(id);
		return ch == null ? null : camera(ch[1].sDevId);
	}

	/** The channel a device id plays: a DVR channel's own, else 0. */
	public synchronized int channel(String devId) {
		TFileListNode[] ch = channelNode(devId);
		return ch == null ? 0 : ch[0].iChNo;
	}

	/** The channel node of that device id and the DVR node it is under, from any tree; null when none. */
	synchronized TFileListNode[] channelNode(String devId) {
		List<List<TFileListNode>> trees = new ArrayList<List<TFileListNode>>();
		trees.add(localTree);
		for (Account a : accounts.values()) {
			trees.add(a.tree);
		}
		for (List<TFileListNode> tree : trees) {
			for (TFileListNode n : tree) {
				TFileListNode dvr = n.iNodeType == 2 && n.sDevId != null && n.sDevId.equals(devId)
						? node(tree, n.dwParentNodeId) : null;
				if (dvr != null && dvr.iNodeType == 1) {
					return new TFileListNode[] { n, dvr };
				}
			}
		}
		return null;
	}

	/** 1 when the camera is on the network. */
	public synchronized int state(String devId) {
		SimCamera c = camera(devId);
		return c != null && c.online ? 1 : 0;
	}

	public synchronized Account account(String user) {
		return user == null ? null : accounts.get(user);
	}

	/** The alarm push settings of a tree's owner: its account's, or the local tree's. */
	public synchronized Map<String, AlarmPush> alarmPush(List<TFileListNode> tree) {
		for (Account a : accounts.values()) {
			if (a.tree == tree) {
				return a.alarmPush;
			}
		}
		return alarmPush;
	}

	/** The tree the device SDK sees: the logged-in account's, else the local one. */
	public synchronized List<TFileListNode> tree() {
		Account a = account(loginUser);
		return a != null ? a.tree : localTree;
	}

	/** Adds a copy of n to the tree under a new id, which it returns; a DVR's channel gets its own device id. */
	public synchronized int addNode(List<TFileListNode> tree, TFileListNode n) {
		TFileListNode c = copy(n, alarmPush(tree));
		c.dwNodeId = nextNodeId++;
		TFileListNode parent = node(tree, n.dwParentNodeId);
		if (n.iNodeType == 2 && parent != null && parent.iNodeType == 1) {
			c.sDevId = parent.sDevId + "-CH" + (n.iChNo + 1);
		}
		tree.add(c);
		return c.dwNodeId;
	}

	/** Removes the node and everything under it; false when there is no such node. */
	public synchronized boolean deleteNode(List<TFileListNode> tree, int nodeId) {
		TFileListNode n = node(tree, nodeId);
		if (n == null) {
			return false;
		}
		tree.remove(n);
		for (TFileListNode child : new ArrayList<TFileListNode>(tree)) {
			if (child.dwParentNodeId == nodeId) {
				deleteNode(tree, child.dwNodeId);
			}
		}
		return true;
	}

	public synchronized TFileListNode node(List<TFileListNode> tree, int nodeId) {
		for (TFileListNode n : tree) {
			if (n.dwNodeId == nodeId) {
				return n;
			}
		}
		return null;
	}

	/** A copy with the live state (online, armed by those settings) filled in. */
	public synchronized TFileListNode copy(TFileListNode n, Map<String, AlarmPush> arming) {
		TFileListNode c = new TFileListNode();
		c.dwNodeId = n.dwNodeId;
		c.dwParentNodeId = n.dwParentNodeId;
		c.iNodeType = n.iNodeType;
		c.iConnMode = n.iConnMode;
		c.iVendorId = n.iVendorId;
		c.iDevPort = n.iDevPort;
		c.iChNum = n.iChNum;
		c.iChNo = n.iChNo;
		c.iStreamNo = n.iStreamNo;
		c.id_type = n.id_type;
		c.sNodeName = n.sNodeName;
		c.sDevId = n.sDevId;
		c.sDevAddr = n.sDevAddr;
		c.sDevUser = n.sDevUser;
		c.sDevPwd = n.sDevPwd;
		if (n.iNodeType != 0) {
			c.ucDevState = state(n.sDevId);
			AlarmPush p = arming.get(n.sDevId);
			c.ucIfArming = p != null ? p.enable : 0;
		}
		return c;
	}

	/**
	 * A camera raised an alarm: it lands in the alarm list of every account holding the camera
	 * that has armed it (its alarm push setting enabled), and reaches the local list when armed there.
	 */
	public synchronized void raiseAlarm(String devId, int type) {
		for (Account a : accounts.values()) {
			for (TFileListNode n : a.tree) {
				if (n.iNodeType != 0 && devId.equals(n.sDevId) && armed(a.alarmPush, devId)) {
					Alarm al = new Alarm();
					al.id = String.valueOf(nextAlarmId++);
					al.devId = devId;
					al.type = type;
					al.time = System.currentTimeMillis();
					a.alarms.add(al);
					push(a.user, Constants.NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM, al);
					break;
				}
			}
		}
		for (TFileListNode n : localTree) {
			if (n.iNodeType != 0 && devId.equals(n.sDevId) && armed(alarmPush, devId)) {
				Alarm al = new Alarm();
				al.id = String.valueOf(nextAlarmId++);
				al.devId = devId;
				al.type = type;
				al.time = System.currentTimeMillis();
				push(null, Constants.NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM, al);
				break;
			}
		}
	}

	static boolean armed(Map<String, AlarmPush> arming, String devId) {
		AlarmPush p = arming.get(devId);
		return p != null && p.enable == 1;
	}
}
