package com.Player.Core;

import com.Player.Source.TDateTime;
import com.Player.Source.TDownFrame;
import com.Player.sim.SimCamera;
import com.Player.sim.SimHost;

/**
 * Stands in for the device SDK's native file download: reads a recording or picture off a
 * simulated camera's card (SimHost) in chunks that add up to its size.
 */
public class PlayerDownFileCore {
	static final int CHUNK = 64 * 1024;

	String devId;
	SimCamera.Record file;
	public int CurrentDownSize;
	public int AllFileSize;

	public PlayerDownFileCore(String devId) {
		this.devId = devId;
	}

	/**
	 * 1 when the camera has the file, 0 when the camera is unknown, offline or has no such file.
	 * The size is the card's, whatever the caller passed.
	 */
	public int StartDownFile(String fileName, int fileSize, int type, TDateTime begin, TDateTime end) {
		SimCamera camera = SimHost.get().camera(devId);
		if (camera == null || !camera.online) {
			return 0;
		}
		file = camera.file(fileName);
		if (file == null) {
			return 0;
		}
		AllFileSize = file.size;
		CurrentDownSize = 0;
		return 1;
	}

	/** The next chunk of the file, or null once all of it came or none is being read. */
	public TDownFrame GetDownFileData() {
		if (file == null || CurrentDownSize >= AllFileSize) {
			return null;
		}
		TDownFrame frame = new TDownFrame();
		frame.iData = new byte[Math.min(CHUNK, AllFileSize - CurrentDownSize)];
		for (int i = 0; i < frame.iData.length; i++) {
			frame.iData[i] = (byte) (CurrentDownSize + i + file.start);
		}
		CurrentDownSize += frame.iData.length;
		return frame;
	}

	public int GetDownPos() {
		return AllFileSize == 0 ? 0 : (int) ((long) CurrentDownSize * 100 / AllFileSize);
	}

	public void StopDownFile() {
		file = null;
	}
}
