/*
 * An AsyncTask that builds the alarm list. On a worker thread it copies AppMain's list, merges in
 * the alarms that readEventXml parses from ALARM_FILE_PATH on the first run in the process, and
 * counts the entries still marked new. On the UI thread it stores the merged list back in AppMain
 * and passes the count to the listener. ALARM_FILE_PATH and isLoaded are static, so every instance
 * shares them.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Xml;

import com.MeldeRix.AppMain;
import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.fragment.FgAlertEvent;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取报警消息. The saved list is read once per run of the app, in behind the alarms pushed
 * before that; afterwards the app's list is the one kept, and it is saved back each time. The
 * listener gets the unread counts: system messages (there are none yet) and alarms.
 */
public class SearchMsgThread extends AsyncTask<Void, Void, List<MessageInfo>> {
	/**
	 * Filled in by the first constructor call from the package name, then kept for the rest of the
	 * process.
	 */
	public static String ALARM_FILE_PATH = "";
	/**
	 * Set once the file has been merged, so only the first task to finish doInBackground in a
	 * process reads the file.
	 */
	public static boolean isLoaded = false;
	AppMain appMain;
	FgAlertEvent.ShowMsgNumberListener listener;
	int alarmCount;

	public SearchMsgThread(Context context, FgAlertEvent.ShowMsgNumberListener listener) {
		appMain = (AppMain) context.getApplicationContext();
		this.listener = listener;
		if (TextUtils.isEmpty(ALARM_FILE_PATH)) {
			ALARM_FILE_PATH = "//data//data//" + context.getPackageName() + "//" + "AlarmList.xml";
		}
	}

	@Override
	protected List<MessageInfo> doInBackground(Void... params) {
		// Works on a copy, so AppMain's list is not touched from the worker thread; the copy
		// replaces it in onPostExecute.
		List<MessageInfo> list = new ArrayList<MessageInfo>(appMain.getAlarmList());
		if (!isLoaded) {
			List<String> ids = new ArrayList<String>();
			for (MessageInfo info : list) {
				ids.add(info.getAlarmId());
			}
			for (MessageInfo info : readEventXml(ALARM_FILE_PATH)) {
				// In-memory alarms win. A saved alarm is appended only when no in-memory alarm has
				// its AlarmId; for example, memory A,B and file B,C give A,B,C, with B taken from
				// memory.
				if (!ids.contains(info.getAlarmId())) {
					list.add(info);
				}
			}
			isLoaded = true;
		}
		for (MessageInfo info : list) {
			if (info.isNew()) {
				// alarmCount starts at 0 for each task, since an AsyncTask instance runs only
				// once.
				alarmCount++;
			}
		}
		return list;
	}

	@Override
	protected void onPostExecute(List<MessageInfo> result) {
		appMain.setAlarmList(result);
		if (listener != null) {
			// The first argument is the system message count, which is 0 here.
			listener.showNumber(0, alarmCount);
		}
	}

	/**
	 * The events WriteXML.WriteEvent wrote to path; empty when there is no file.
	 */
	static List<MessageInfo> readEventXml(String path) {
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		File file = new File(path);
		if (!file.exists()) {
			return list;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			Map<String, String> event = null;
			String tag = null;
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					// tag keeps the latest start tag until an end tag, so text inside a child
					// element such as Name is stored under that name.
					tag = parser.getName();
					if ("Event".equals(tag)) {
						event = new HashMap<String, String>();
					}
				} else if (type == XmlPullParser.TEXT && event != null && tag != null) {
					event.put(tag, parser.getText());
				} else if (type == XmlPullParser.END_TAG) {
					if ("Event".equals(parser.getName()) && event != null) {
						// Type must parse as an int. A missing or bad value throws, the catch logs
						// it, and the events parsed before it are still returned.
						list.add(new MessageInfo(event.get("ID"), event.get("AlarmId"),
								event.get("Name"), Integer.parseInt(event.get("Type")),
								event.get("Message"), event.get("Time"),
								Boolean.parseBoolean(event.get("New"))));
						event = null;
					}
					// Clearing tag at every end tag keeps whitespace between elements from
					// overwriting the field just read.
					tag = null;
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
