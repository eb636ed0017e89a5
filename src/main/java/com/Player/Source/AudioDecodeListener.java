/*
 * Callback contract: start audio decoding with a player core, display and MP4 writer, or start
 * talk.
 */
package com.Player.Source;

import com.Player.Core.PlayerCore;
import com.mp4.maker.MP4make;
import com.video.h264.DecodeDisplay;

public interface AudioDecodeListener {
	 public void StartAudioDecode(PlayerCore playerCore,DecodeDisplay decodedisplay,MP4make mp4make);
     public void StartTalk(PlayerCore playerCore);
}
