package com.stream;

import com.Player.sim.SimCamera;
import com.Player.sim.SimHost;

/**
 * Stands in for the device SDK's native stream parser: the client of the P2P (UST) server and the
 * pre-login to a camera of SimHost, with the log lines they leave.
 */
public class NewAllStreamParser {
	static final StringBuilder log = new StringBuilder();
	static int nextId = 1;

	SimCamera camera;
	String user, password;

	/** Connects to the P2P server; the handle, or 0 without an address. */
	public int RTS_CreateClient(String ip, int port) {
		if (ip == null || ip.length() == 0) {
			return 0;
		}
		SimHost.get().p2pState = 2;
		log("P2P client to " + ip + ":" + port);
		return nextId++;
	}

	public int RTS_DestroyClient() {
		SimHost.get().p2pState = 0;
		log("P2P client closed");
		return 0;
	}

	/** The log lines gathered since the last call. */
	public String CLTGetLogData(int timeout) {
		synchronized (log) {
			String s = log.toString();
			log.setLength(0);
			return s;
		}
	}

	/**
	 * Takes the connect parameters "VendorId=..,DevId=..,DevIp=..,DevPort=..,DevUserName=..,
	 * DevUserPwd=..,DevChNo=..,DevStreamNo=.."; the camera's handle, or 0 when there is no such
	 * camera.
	 */
	public int Create_Camera(String connParams) {
		String id = null;
		for (String kv : connParams.split(",")) {
			String[] p = kv.split("=", 2);
			if (p.length < 2) {
				continue;
			}
			if (p[0].equals("DevId")) {
				id = p[1];
			} else if (p[0].equals("DevUserName")) {
				user = p[1];
			} else if (p[0].equals("DevUserPwd")) {
				password = p[1];
			}
		}
		camera = SimHost.get().camera(id);
		return camera == null ? 0 : nextId++;
	}

	/** Logs in to the camera: 0, -9 when it is offline, -102 for a wrong user or password. */
	public int Camera_Connect() {
		int ret;
		if (camera == null || !camera.online) {
			ret = -9;
		} else if (!camera.user.equals(user) || !camera.password.equals(password)) {
			ret = -102;
		} else {
			ret = 0;
		}
		log("connect " + (camera == null ? "" : camera.id) + ": " + ret);
		return ret;
	}

	static void log(String line) {
		synchronized (log) {
			log.append(line).append('\n');
		}
	}
}
