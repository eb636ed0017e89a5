package com.Player.Core;

import android.content.Context;

import com.Player.Source.Date_Time;
import com.Player.Source.TFileListNode;
import com.Player.Source.TVideoFile;
import com.Player.sim.SimCamera;
import com.Player.sim.SimHost;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Stands in for the device SDK's native record search: finds the recordings on a simulated
 * camera's card (SimHost) that overlap a time range, of one type or all; and for its search for
 * devices on the local network (the host's online cameras that have an address on it).
 */
public class PlayerSearchCore {
	public static final int NPC_D_MON_REC_FILE_TYPE_ALL = 0;
	public static final int NPC_D_MON_REC_FILE_TYPE_GENERAL = 1;
	public static final int NPC_D_MON_REC_FILE_TYPE_MALUAL = 2;
	public static final int NPC_D_MON_REC_FILE_TYPE_ALARM = 3;
	public static final int NPC_D_MON_REC_FILE_TYPE_PROBE = 4;

	Iterator<SimCamera.Record> found;
	Iterator<TFileListNode> devices;

	public PlayerSearchCore(Context context) {
	}

	/**
	 * 1 when the camera answered, even with no file; -1 when it is unknown or offline.
	 */
	public int SearchRecFileEx(String devId, Date_Time begin, Date_Time end, int type) {
		SimCamera camera = SimHost.get().camera(devId);
		if (camera == null || !camera.online) {
			return -1;
		}
		found = camera.find(false, -1, millis(begin), millis(end), type).iterator();
		return 1;
	}

	/** The next file found, or null at the end. */
	public TVideoFile GetNextRecFile() {
		if (found == null || !found.hasNext()) {
			return null;
		}
		return toVideoFile(found.next());
	}

	/** Stand-in addition: searches the local network; the number of devices found. */
	public int SearchDevice() {
		List<TFileListNode> list = new ArrayList<TFileListNode>();
		for (SimCamera camera : SimHost.get().cameras) {
			if (camera.online && camera.lanAddr != null) {
				TFileListNode dev = new TFileListNode();
				dev.sDevId = camera.id;
				dev.sDevAddr = camera.lanAddr;
				list.add(dev);
			}
		}
		devices = list.iterator();
		return list.size();
	}

	/** Stand-in addition: the next device found (id and address), or null at the end. */
	public TFileListNode GetNextDevice() {
		return devices != null && devices.hasNext() ? devices.next() : null;
	}

	public void Release() {
		found = null;
	}

	static long millis(Date_Time t) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(t.year, t.month - 1, t.day, t.hour, t.minute, t.second);
		return c.getTimeInMillis();
	}

	static TVideoFile toVideoFile(SimCamera.Record r) {
		TVideoFile f = new TVideoFile();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(r.start);
		f.syear = (short) c.get(Calendar.YEAR);
		f.smonth = (short) (c.get(Calendar.MONTH) + 1);
		f.sday = (byte) c.get(Calendar.DAY_OF_MONTH);
		f.shour = (byte) c.get(Calendar.HOUR_OF_DAY);
		f.sminute = (byte) c.get(Calendar.MINUTE);
		f.ssecond = (byte) c.get(Calendar.SECOND);
		c.setTimeInMillis(r.end);
		f.eyear = (short) c.get(Calendar.YEAR);
		f.emonth = (short) (c.get(Calendar.MONTH) + 1);
		f.eday = (byte) c.get(Calendar.DAY_OF_MONTH);
		f.ehour = (byte) c.get(Calendar.HOUR_OF_DAY);
		f.eminute = (byte) c.get(Calendar.MINUTE);
		f.esecond = (byte) c.get(Calendar.SECOND);
		f.Channel = r.channel;
		f.FileName = r.name;
		f.nFileSize = r.size;
		f.nFileType = r.type;
		return f;
	}
}
