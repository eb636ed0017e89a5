package com.Player.Source;

import com.Player.Core.PlayGlCore;
import com.Player.Core.PlayerSearchCore;
import com.Player.sim.SimCamera;
import com.Player.sim.SimHost;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the device SDK's native live source: the stream of a simulated camera of SimHost,
 * live or from the recordings on its card, and its settings.
 * Video is H.264 Annex-B (EncodeType 0) made by jcodec's encoder from a test picture with a bar
 * sweeping across it, shifted by the channel and by where PTZ has turned the camera (one key frame
 * and 24 following frames, encoded once per size, flip, channel and turn and then sent round and
 * round); a DVR channel's own device id plays that channel of the DVR; audio is an 8 kHz G.711
 * A-law tone (EncodeType 11) while the stream's audio is on. Live frames carry the ms since the
 * connect in iPTS, recorded frames the ms from the start of the range asked for in iPTS and
 * dwPlayPos.
 */
public class NewLiveSource extends SourceInterface {
	static final int LOOP = 25;
	static final int MAX_QUEUE = 100;
	static final Map<String, List<byte[]>> loops = new HashMap<String, List<byte[]>>();

	String devNo;
	int chNo;
	int streamNo;
	boolean p2pDemo;
	SimCamera camera;
	volatile int playState;
	volatile int sourceState;
	volatile boolean running, paused, forceKey, audioOn = true, talking;
	final LinkedList<TSourceFrame> video = new LinkedList<TSourceFrame>();
	final LinkedList<TSourceFrame> audio = new LinkedList<TSourceFrame>();
	Thread thread;
	// recorded playback: the range asked for, the recordings in it and the time reached
	boolean playback;
	long begin, end;
	volatile long pos;
	List<SimCamera.Record> files;

	public NewLiveSource() {
	}

	@Override
	public void InitParam(String DeviceNo, int MediaStreamType, PlayGlCore playercore) {
		devNo = DeviceNo;
		// -1 asks for the camera's default, the sub stream
		streamNo = MediaStreamType < 0 ? 1 : MediaStreamType;
	}

	@Override
	public void InitParam(String DeviceNo, PlayGlCore playercore) {
		InitParam(DeviceNo, -1, playercore);
	}

	@Override
	public void InitParam(String sStreamSrvIpaddr, int iStreamSrvPort, String sCameraId, int iVendorId, int iConnMode,
			String sConnParam) {
		InitParam(sCameraId, -1, null);
	}

	@Override
	public boolean Play() {
		return connect() && start();
	}

	@Override
	public boolean PlayDemo() {
		return Play();
	}

	/** Through the P2P server, which PlayerClient_RTS_CreateClient must have reached. */
	@Override
	public boolean PlayP2PDemo() {
		if (SimHost.get().p2pState != 2) {
			playState = -9;
			sourceState = 3;
			return false;
		}
		return Play();
	}

	@Override
	public boolean Play(TVideoFile f) {
		return playRange(millis(f.syear, f.smonth, f.sday, f.shour, f.sminute, f.ssecond),
				millis(f.eyear, f.emonth, f.eday, f.ehour, f.eminute, f.esecond));
	}

	@Override
	public boolean PlayTimeFile(TRecFileInfo f, TDateTime b, TDateTime e) {
		return PlayTimeFile(b, e, 0);
	}

	@Override
	public boolean PlayTimeFile(TDateTime b, TDateTime e, int iPlayType) {
		return playRange(millis(b.iYear, b.iMonth, b.iDay, b.iHour, b.iMinute, b.iSecond),
				millis(e.iYear, e.iMonth, e.iDay, e.iHour, e.iMinute, e.iSecond));
	}

	/** Plays the camera's recordings in the range; fails with -10 (no data) when there are none. */
	boolean playRange(long from, long to) {
		if (!connect()) {
			return false;
		}
		files = camera.find(false, chNo, from, to, PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL);
		if (files.isEmpty()) {
			playState = -10;
			sourceState = -10;
			return false;
		}
		Collections.sort(files, new Comparator<SimCamera.Record>() {
			public int compare(SimCamera.Record a, SimCamera.Record b) {
				return a.start < b.start ? -1 : a.start > b.start ? 1 : 0;
			}
		});
		playback = true;
		begin = from;
		end = to;
		pos = Math.max(from, files.get(0).start);
		return start();
	}

	static long millis(int y, int mo, int d, int h, int mi, int s) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, mo - 1, d, h, mi, s);
		return c.getTimeInMillis();
	}

	/** Reaches the camera: -101 when there is no such camera, 3 when it is offline. */
	boolean connect() {
		playState = 1;
		sourceState = 0;
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			return false;
		}
		camera = reach();
		if (camera == null) {
			playState = SimHost.get().camera(devNo) == null ? -101 : 3;
			sourceState = 3;
			return false;
		}
		chNo = SimHost.get().channel(devNo);
		return true;
	}

	SimCamera reach() {
		SimCamera c = SimHost.get().camera(devNo);
		return c != null && c.online ? c : null;
	}

	boolean start() {
		camera.channel = chNo;
		camera.stream = streamNo;
		running = true;
		playState = 2;
		sourceState = 1;
		thread = new Thread("NewLiveSource " + devNo) {
			public void run() {
				send();
			}
		};
		thread.start();
		return true;
	}

	/** The camera's sending loop, paced by the frame rate of its stream. */
	void send() {
		int n = 0;
		String picture = null;
		long t0 = System.currentTimeMillis(), audioTime = 0;
		int live = 0;
		while (running) {
			if (paused) {
				sleep(20);
				continue;
			}
			if (!camera.online) {
				playState = 3;
				sourceState = 3;
				return;
			}
			SimCamera.Codec codec = camera.codec(chNo);
			int fps = streamNo == 0 ? codec.mFrameRate : codec.sFrameRate;
			boolean sound = audioOn && (streamNo == 0 ? codec.mAudio : codec.sAudio) == 1;
			int w = streamNo == 0 ? 352 : 176, h = streamNo == 0 ? 288 : 144;
			int pts;
			boolean last = false;
			if (playback) {
				SimCamera.Record file = fileAt(pos);
				if (file == null) {
					sourceState = 2;
					return;
				}
				if (pos < file.start) {
					pos = file.start;
				}
				pts = (int) (pos - begin);
				last = pos + 1000 / fps > Math.min(end, files.get(files.size() - 1).end);
			} else {
				pts = (int) (System.currentTimeMillis() - t0);
			}
			// another picture starts from its key frame
			String now = w + "x" + h + "/" + camera.pictureFlip + "/" + chNo + "/" + camera.panX + "," + camera.panY;
			if (forceKey || !now.equals(picture)) {
				n = 0;
				forceKey = false;
				picture = now;
			}
			synchronized (video) {
				if (video.size() < MAX_QUEUE) {
					byte[] data = loop(w, h, camera.pictureFlip, chNo, camera.panX, camera.panY).get(n % LOOP);
					TSourceFrame f = frame(data, 0, pts);
					f.Framekind = n % LOOP == 0 ? 1 : 0;
					f.dwPlayPos = playback ? pts : 0;
					f.iFrameFlag = last ? 1 : 0;
					video.add(f);
					n++;
				} else {
					forceKey = true;
				}
			}
			// 40 ms of audio per frame of 320 samples
			while (audioTime <= live) {
				if (sound) {
					synchronized (audio) {
						if (audio.size() < MAX_QUEUE) {
							audio.add(frame(tone((int) (audioTime / 40)), 11, pts));
						}
					}
				}
				audioTime += 40;
			}
			if (last) {
				sourceState = 2;
				return;
			}
			sleep(1000 / fps);
			live += 1000 / fps;
			if (playback) {
				pos += 1000 / fps;
			}
		}
	}

	SimCamera.Record fileAt(long t) {
		for (SimCamera.Record r : files) {
			if (r.end > t && r.start < end) {
				return r;
			}
		}
		return null;
	}

	TSourceFrame frame(byte[] data, int encodeType, int pts) {
		TSourceFrame f = new TSourceFrame();
		f.iData = data;
		f.iLen = data.length;
		f.EncodeType = encodeType;
		f.iPTS = pts;
		f.nParam1 = camera.version;
		f.nParam2 = camera.battery;
		f.iAudioSampleRate = 8000;
		return f;
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * The encoded test picture of a size: a grey ramp with a white bar that crosses it once per
	 * loop, upside down when the camera flips its picture; it wraps round, shifted right by a
	 * quarter of its width for each channel and against the camera's turn (panX, panY: turned
	 * left, the picture moves right).
	 */
	static synchronized List<byte[]> loop(int w, int h, int flip, int ch, int panX, int panY) {
		String key = w + "x" + h + "/" + flip + "/" + ch + "/" + panX + "," + panY;
		List<byte[]> frames = loops.get(key);
		if (frames == null) {
			frames = new ArrayList<byte[]>();
			H264Encoder encoder = H264Encoder.createH264Encoder();
			Picture pic = Picture.create(w, h, ColorSpace.YUV420J);
			ByteBuffer out = ByteBuffer.allocate(encoder.estimateBufferSize(pic));
			byte[] y = pic.getPlaneData(0);
			for (int n = 0; n < LOOP; n++) {
				int bar = n * w / LOOP;
				for (int row = 0; row < h; row++) {
					int top = Math.floorMod((flip == 1 ? h - 1 - row : row) + panY, h);
					for (int col = 0; col < w; col++) {
						int x = Math.floorMod(col + panX - ch * w / 4, w);
						boolean white = x >= bar && x < bar + w / 8 && top < h / 2;
						y[row * w + col] = (byte) ((white ? 235 : 16 + (x + top) * 200 / (w + h)) - 128);
					}
				}
				out.clear();
				ByteBuffer data = encoder.encodeFrame(pic, out).getData();
				byte[] frame = new byte[data.remaining()];
				data.get(frame);
				frames.add(frame);
			}
			loops.put(key, frames);
		}
		return frames;
	}

	/** 40 ms of a 440 Hz tone, G.711 A-law. */
	static byte[] tone(int index) {
		byte[] out = new byte[320];
		for (int i = 0; i < out.length; i++) {
			double t = (index * 320 + i) / 8000.0;
			out[i] = alaw((int) (8000 * Math.sin(2 * Math.PI * 440 * t)));
		}
		return out;
	}

	/** ITU-T G.711 A-law of a 16-bit sample. */
	static byte alaw(int pcm) {
		int mask;
		pcm >>= 3;
		if (pcm >= 0) {
			mask = 0xD5;
		} else {
			mask = 0x55;
			pcm = -pcm - 1;
		}
		int seg = 0;
		while (seg < 8 && pcm > (0x20 << seg) - 1) {
			seg++;
		}
		if (seg >= 8) {
			return (byte) (0x7F ^ mask);
		}
		int aval = seg << 4;
		aval |= seg < 2 ? (pcm >> 1) & 0x0F : (pcm >> seg) & 0x0F;
		return (byte) (aval ^ mask);
	}

	@Override
	public void Stop() {
		running = false;
		talking = false;
		if (thread != null) {
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
			}
		}
		synchronized (video) {
			video.clear();
		}
		synchronized (audio) {
			audio.clear();
		}
		if (sourceState == 1 || sourceState == 6) {
			sourceState = 2;
		}
		if (playState == 2) {
			playState = 0;
		}
	}

	@Override
	public void Pause() {
		if (sourceState == 1) {
			paused = true;
			sourceState = 6;
		}
	}

	@Override
	public void Resume() {
		if (sourceState == 6) {
			paused = false;
			sourceState = 1;
		}
	}

	@Override
	public void RequForceIFrame() {
		forceKey = true;
	}

	@Override
	public TSourceFrame GetNextVideoFrame() {
		synchronized (video) {
			return video.poll();
		}
	}

	@Override
	public TSourceFrame GetNextAudioFrame() {
		synchronized (audio) {
			return audio.poll();
		}
	}

	@Override
	public int GetVideoFrameLeft() {
		synchronized (video) {
			return video.size();
		}
	}

	@Override
	public int GetAudioFrameLeft() {
		synchronized (audio) {
			return audio.size();
		}
	}

	@Override
	public int GetSourceState() {
		return sourceState;
	}

	@Override
	public int GetCameraPlayState() {
		return playState;
	}

	@Override
	public String GetConnectedType() {
		return "P2P";
	}

	@Override
	public int GetFileAllTime() {
		return playback ? (int) (end - begin) : 0;
	}

	@Override
	public int GetPlayTimeFile_CurPlayPos() {
		return playback ? (int) (pos - begin) : 0;
	}

	/** The camera keeps the command; a direction turns it by the step, in pixels of its picture. */
	@Override
	public void SetPtz(int PtzCmd, int PtzData) {
		if (camera != null) {
			camera.ptzCmd = PtzCmd;
			camera.ptzData = PtzData;
			boolean left = PtzCmd == PlayGlCore.CORE_MD_LEFT || PtzCmd == PlayGlCore.CORE_UP_LEFT
					|| PtzCmd == PlayGlCore.CORE_DOWN_LEFT;
			boolean right = PtzCmd == PlayGlCore.CORE_MD_RIGHT || PtzCmd == PlayGlCore.CORE_UP_RIGHT
					|| PtzCmd == PlayGlCore.CORE_DOWN_RIGHT;
			boolean up = PtzCmd == PlayGlCore.CORE_MD_UP || PtzCmd == PlayGlCore.CORE_UP_LEFT
					|| PtzCmd == PlayGlCore.CORE_UP_RIGHT;
			boolean down = PtzCmd == PlayGlCore.CORE_MD_DOWN || PtzCmd == PlayGlCore.CORE_DOWN_LEFT
					|| PtzCmd == PlayGlCore.CORE_DOWN_RIGHT;
			camera.panX += right ? PtzData : left ? -PtzData : 0;
			camera.panY += down ? PtzData : up ? -PtzData : 0;
		}
	}

	@Override
	public void SetPtzEx(int PtzCmd, int PtzData) {
		SetPtz(PtzCmd, PtzData);
	}

	@Override
	public void SetPtzEx(int PtzCmd, int PtzData, int in_dwPtzExtParam1, int in_dwPtzExtParam2) {
		SetPtz(PtzCmd, PtzData);
	}

	/** Media type 1 is the audio: order 0 stops it, 1 starts it. */
	@Override
	public int CtrlMediaStream(int iCtrlOrder, int iMediaType) {
		if (iMediaType == 1) {
			audioOn = iCtrlOrder == 1;
		}
		return 0;
	}

	@Override
	public int StartPPtTalk(int audioencodetype) {
		if (playState != 2) {
			return -1;
		}
		camera.talkCodec = audioencodetype;
		talking = true;
		return 1;
	}

	/** The camera takes the talk-back audio it is sent and answers with the byte count. */
	@Override
	public int SendPPTAudio(ByteBuffer pInBuffer, int length, int isEncode) {
		if (!talking) {
			return -1;
		}
		byte[] data = new byte[length];
		pInBuffer.position(0);
		pInBuffer.get(data, 0, length);
		synchronized (camera.talk) {
			camera.talk.write(data, 0, length);
		}
		return length;
	}

	@Override
	public void StopPPtTalk() {
		talking = false;
	}

	@Override
	public TDevNodeInfor CameraQueryChInfo() {
		if (playState != 2) {
			return null;
		}
		TDevNodeInfor info = new TDevNodeInfor();
		info.iChNo = chNo;
		info.streamtype = streamNo;
		return info;
	}

	/** Sends another channel or stream from the next key frame; -1 for a channel it lacks. */
	@Override
	public int CameraSwitchChannel(int iSwitchChNo, int iSwitchStreamNo) {
		if (playState != 2 || iSwitchChNo < 0 || iSwitchChNo >= camera.channels) {
			return -1;
		}
		synchronized (video) {
			chNo = iSwitchChNo;
			streamNo = iSwitchStreamNo;
			camera.channel = chNo;
			camera.stream = streamNo;
			video.clear();
			forceKey = true;
		}
		return 0;
	}

	@Override
	public int CameraGetCameraParam(TCameraParam joCfgObj) {
		SimCamera c = reach();
		if (c == null) {
			return -1;
		}
		joCfgObj.iIfPictureFlip = c.pictureFlip;
		return 0;
	}

	@Override
	public int CameraSetCameraParam(TCameraParam joCfgObj) {
		SimCamera c = reach();
		if (c == null) {
			return -1;
		}
		c.pictureFlip = joCfgObj.iIfPictureFlip;
		return 0;
	}

	@Override
	public int CameraGetAlarmMotion(TAlarmMotionDetect joCfgObj) {
		SimCamera c = reach();
		if (c == null) {
			return -1;
		}
		joCfgObj.bIfEnable = c.motionEnable;
		joCfgObj.iLevel = c.motionLevel;
		return 0;
	}

	@Override
	public int CameraGetAlarmMotionEx(int iChNo, TAlarmMotionDetect joCfgObj) {
		return CameraGetAlarmMotion(joCfgObj);
	}

	@Override
	public int CameraSetAlarmMotion(TAlarmMotionDetect joCfgObj) {
		SimCamera c = reach();
		if (c == null) {
			return -1;
		}
		c.motionEnable = joCfgObj.bIfEnable;
		c.motionLevel = joCfgObj.iLevel;
		return 0;
	}
}
