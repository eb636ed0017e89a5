package com.stream;

import com.Player.Source.TMp4FileInfo;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

import java.io.File;

/**
 * Stands in for the device SDK's native MP4 parser: reads a local MP4 file's video track with
 * jcodec's MP4 demuxer.
 */
public class Mp4StreamParser {
	/** The file's length, or null when it is no readable MP4 with video. */
	public TMp4FileInfo GetMp4FileInfo(String Mp4FileName) {
		try {
			MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(new File(Mp4FileName)));
			try {
				if (demuxer.getVideoTrack() == null) {
					return null;
				}
				TMp4FileInfo info = new TMp4FileInfo();
				info.iDuration = (int) (demuxer.getVideoTrack().getMeta().getTotalDuration() * 1000);
				return info;
			} finally {
				demuxer.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
