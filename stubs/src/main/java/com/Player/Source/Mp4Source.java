package com.Player.Source;

import com.Player.Core.PlayGlCore;
import com.stream.Mp4StreamParser;

import org.jcodec.common.SeekableDemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

import java.io.File;
import java.util.LinkedList;

/**
 * Stands in for the device SDK's native local MP4 source: plays the H.264 video of the MP4 file
 * named as the device number, read with jcodec's MP4 demuxer, at the file's pace times the speed
 * set. iPTS and dwPlayPos are the ms from the file's start.
 */
public class Mp4Source extends SourceInterface {
	String fileName;
	MP4Demuxer demuxer;
	SeekableDemuxerTrack track;
	int allTime;
	volatile int pos, speed = 1, seekTo = -1;
	volatile int sourceState, playState;
	volatile boolean running, paused, rebase;
	final LinkedList<TSourceFrame> video = new LinkedList<TSourceFrame>();
	Thread thread;

	public Mp4Source(int MediaStreamType) {
	}

	@Override
	public void InitParam(String DeviceNo, PlayGlCore playercore) {
		fileName = DeviceNo;
	}

	@Override
	public boolean Play() {
		playState = 1;
		TMp4FileInfo info = new Mp4StreamParser().GetMp4FileInfo(fileName);
		try {
			if (info == null) {
				throw new Exception("no MP4 video: " + fileName);
			}
			allTime = info.iDuration;
			demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(new File(fileName)));
			track = (SeekableDemuxerTrack) demuxer.getVideoTrack();
		} catch (Exception e) {
			playState = 3;
			sourceState = 3;
			return false;
		}
		running = true;
		playState = 2;
		sourceState = 1;
		thread = new Thread("Mp4Source") {
			public void run() {
				read();
			}
		};
		thread.start();
		return true;
	}

	void read() {
		long t0 = System.currentTimeMillis();
		int from = 0;
		boolean key = true;
		try {
			while (running) {
				if (paused || GetVideoFrameLeft() >= 100) {
					Thread.sleep(20);
					t0 += paused ? 20 : 0;
					continue;
				}
				if (seekTo >= 0) {
					track.seek(seekTo);
					from = seekTo * 1000;
					t0 = System.currentTimeMillis();
					seekTo = -1;
					key = true;
				}
				if (rebase) {
					t0 = System.currentTimeMillis();
					from = pos;
					rebase = false;
				}
				Packet p = track.nextFrame();
				if (p == null) {
					sourceState = 2;
					break;
				}
				// after a seek, frames before the next key frame cannot be decoded
				if (key && !p.isKeyFrame()) {
					continue;
				}
				key = false;
				pos = (int) (p.getPts() * 1000 / p.getTimescale());
				long due = t0 + (pos - from) / speed;
				while (running && System.currentTimeMillis() < due) {
					Thread.sleep(5);
				}
				TSourceFrame f = new TSourceFrame();
				f.iData = new byte[p.getData().remaining()];
				p.getData().get(f.iData);
				f.iLen = f.iData.length;
				f.Framekind = p.isKeyFrame() ? 1 : 0;
				f.iPTS = pos;
				f.dwPlayPos = pos;
				f.iFrameFlag = track.getCurFrame() >= track.getMeta().getTotalFrames() ? 1 : 0;
				synchronized (video) {
					// a frame read before a seek came is dropped
					if (seekTo < 0) {
						video.add(f);
					}
				}
			}
		} catch (Exception e) {
			sourceState = 3;
		}
	}

	@Override
	public void Stop() {
		running = false;
		if (thread != null) {
			try {
				thread.join(1000);
				demuxer.close();
			} catch (Exception e) {
			}
		}
		if (sourceState == 1 || sourceState == 6) {
			sourceState = 2;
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

	/** Goes on from SeekTime seconds into the file. */
	@Override
	public boolean SeekFilePos(int SeekTime, int SeekTpye) {
		if (!running || SeekTime < 0 || SeekTime * 1000 > allTime) {
			return false;
		}
		synchronized (video) {
			video.clear();
		}
		seekTo = SeekTime;
		return true;
	}

	/** Plays Speed times as fast (1 = the file's pace). */
	@Override
	public int ControlMp4PlaySpeed(int Speed) {
		if (Speed < 1) {
			return -1;
		}
		speed = Speed;
		rebase = true;
		return 0;
	}

	@Override
	public TSourceFrame GetNextVideoFrame() {
		synchronized (video) {
			return video.poll();
		}
	}

	@Override
	public int GetVideoFrameLeft() {
		synchronized (video) {
			return video.size();
		}
	}

	@Override
	public int GetFileAllTime() {
		return allTime;
	}

	@Override
	public int GetPlayTimeFile_CurPlayPos() {
		return pos;
	}

	@Override
	public int GetSourceState() {
		return sourceState;
	}

	@Override
	public int GetCameraPlayState() {
		return playState;
	}
}
