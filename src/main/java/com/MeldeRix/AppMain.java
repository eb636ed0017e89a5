package com.MeldeRix;

import android.app.Application;
import android.util.Log;

import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.UserInfo;
import com.MeldeRix.utils.SaveRecord;
import com.MeldeRix.utils.SearchMsgThread;
import com.MeldeRix.utils.SharedPrefsUtil;
import com.Player.Core.PlayerClient;
import com.Player.web.websocket.ClientCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 全局数据: the device tree of the logged-in user, the P2P client, the cloud client, the user,
 * the alarm list, the theme and the traffic counter, shared by every screen and PushService.
 */
public class AppMain extends Application {
	private List<PlayNode> nodeList = new ArrayList<PlayNode>();
	private PlayerClient playerclient;
	private ClientCore clientCore;
	private UserInfo userInfo;
	private List<MessageInfo> alarmList = new ArrayList<MessageInfo>();
	private int themeStyle;
	private long dataCount;
	private Thread writeLogThread;

	@Override
	public void onCreate() {
		super.onCreate();
		// Created but not started here; getWriteLogThread hands it out.
		writeLogThread = new WriteLogThread(new File(getFilesDir(), "log.txt"));
		// The traffic the last run's home screen handed on joins the stored totals, once.
		long last = SharedPrefsUtil.getLongValue(this, "session_data", 0L);
		for (String key : new String[] { "day_data", "month_data", "history_data" }) {
			SharedPrefsUtil.putValue(this, key, SharedPrefsUtil.getLongValue(this, key, 0L) + last);
		}
		SharedPrefsUtil.putValue(this, "session_data", 0L);
	}

	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
	}

	/**
	 * 所有可播放的摄像机, the DVR channels included
	 */
	public List<PlayNode> getAllChildNodeList() {
		// A new list on each call; the nodes themselves are shared with nodeList.
		List<PlayNode> list = new ArrayList<PlayNode>();
		for (PlayNode node : nodeList) {
			if (node.isCamera()) {
				list.add(node);
			}
		}
		return list;
	}

	/**
	 * 设备列表的行: every node but the DVR channels, which follow their DVR only while it is
	 * expanded
	 */
	public List<PlayNode> getDvrAndCamera() {
		// DVR ids are collected first so their channels are skipped wherever they sit in nodeList.
		Set<Integer> dvrIds = new HashSet<Integer>();
		for (PlayNode node : nodeList) {
			if (node.IsDvr()) {
				dvrIds.add(node.node.dwNodeId);
			}
		}
		List<PlayNode> list = new ArrayList<PlayNode>();
		for (PlayNode node : nodeList) {
			if (dvrIds.contains(node.node.dwParentNodeId)) {
				continue;
			}
			list.add(node);
			// Channels follow their expanded DVR in nodeList order, and only the ones shown are
			// marked parentIsDvr.
			if (node.IsDvr() && node.isExanble) {
				for (PlayNode child : nodeList) {
					if (child.node.dwParentNodeId == node.node.dwNodeId) {
						child.parentIsDvr = true;
						list.add(child);
					}
				}
			}
		}
		return list;
	}

	public PlayerClient getPlayerclient() {
		return playerclient;
	}

	public void setPlayerclient(PlayerClient playerclient) {
		this.playerclient = playerclient;
	}

	public ClientCore getClientCore() {
		return clientCore;
	}

	public void setClientCore(ClientCore clientCore) {
		this.clientCore = clientCore;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public List<MessageInfo> getAlarmList() {
		return alarmList;
	}

	public void setAlarmList(List<MessageInfo> alarmList) {
		// The list is kept by reference. It is not saved before the saved one is read back, so an
		// early set cannot overwrite the file.
		this.alarmList = alarmList;
		// Once the saved list has been read back this run (SearchMsgThread), it follows this one.
		if (SearchMsgThread.isLoaded) {
			SaveRecord.saveEventXml(SearchMsgThread.ALARM_FILE_PATH, alarmList);
		}
	}

	public int getThemeStyle() {
		return themeStyle;
	}

	public void setThemeStyle(int themeStyle) {
		this.themeStyle = themeStyle;
	}

	public long getDataCount() {
		return dataCount;
	}

	public void setDataCount(long dataCount) {
		this.dataCount = dataCount;
		// This run's traffic; AcStatistics shows it on top of the totals until the next start.
		SharedPrefsUtil.putValue(this, "session_data", dataCount);
	}

	public Thread getWriteLogThread() {
		return writeLogThread;
	}

	/**
	 * 日志线程: copies the app's log (logcat) into a file until the log ends; it ends at once where
	 * no logcat can be run.
	 */
	class WriteLogThread extends Thread {
		File file;

		WriteLogThread(File file) {
			this.file = file;
		}

		@Override
		public void run() {
			try {
				Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time" });
				InputStream in = process.getInputStream();
				// Opened in append mode, so the file keeps growing across runs.
				FileOutputStream out = new FileOutputStream(file, true);
				byte[] buf = new byte[4096];
				int len;
				// read returns -1 once logcat's output ends, which ends the loop.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.close();
			} catch (Exception e) {
				// Any failure, including a logcat that cannot be run, only logs a warning and ends
				// the thread.
				Log.w("WriteLogThread", "log not written: " + e);
			}
		}
	}
}
