package com.Player.Core;

import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;
import com.Player.sim.SimCamera;
import com.Player.sim.SimHost;

import java.util.Iterator;

/**
 * Stands in for the device SDK's native file query: the pictures (or recordings) on a simulated
 * camera's card (SimHost) that fall in a time range, on one channel or all (-1).
 */
public class PlayerQueryFile {
	public static final int NPC_D_MON_FILE_TYPE_RECORD = 0;
	public static final int NPC_D_MON_FILE_TYPE_PICTRUE = 1;
	public static final int NPC_D_MON_FILE_CREATE_MODE_ALL = 0;
	public static final int NPC_D_MON_ALARM_EVENT_ALL = 0;

	Iterator<SimCamera.Record> found;

	/**
	 * 1 when the camera answered, even with no file; -1 when it is unknown or offline. A create
	 * mode other than ALL picks the files of that record type.
	 */
	public int QueryFile(String devId, int ch, Date_Time begin, Date_Time end, int fileType, int createMode,
			int alarmEvent) {
		SimCamera camera = SimHost.get().camera(devId);
		if (camera == null || !camera.online) {
			return -1;
		}
		found = camera.find(fileType == NPC_D_MON_FILE_TYPE_PICTRUE, ch, PlayerSearchCore.millis(begin),
				PlayerSearchCore.millis(end), createMode).iterator();
		return 1;
	}

	public TVideoFile GetNextRecFile() {
		if (found == null || !found.hasNext()) {
			return null;
		}
		return PlayerSearchCore.toVideoFile(found.next());
	}

	public void Release() {
		found = null;
	}
}
