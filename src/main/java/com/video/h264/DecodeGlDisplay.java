/*
 * Runs a player's decode-and-render stage: Play starts one video thread and one audio thread that
 * pull frames from the PlayGlCore set by SetParam. The video thread decodes to I420, shows frames
 * through a GL view or listener callbacks, paces playback by play mode and feeds an MP4make while
 * recording is on. The audio thread decodes each frame with the matching codec object and writes
 * PCM to an AudioTrack. A separate thread captures the microphone for push-to-talk and sends
 * encoded chunks through the core. ThreadisTrue is the shared run flag; Stop clears it, waits on
 * the exit flags and only then releases decoders, the audio track and any pending recording.
 */
package com.video.h264;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.Player.Core.PlayGlCore;
import com.Player.Source.OnFrameListenter;
import com.Player.Source.TSourceFrame;
import com.GalroMex.Jni.qyGLView;
import com.audio.aacDecode;
import com.audio.adpcmdec;
import com.audio.amrnbdec;
import com.audio.amrwbdec;
import com.audio.g711adec;
import com.audio.junjiadpcmdec;
import com.mp4.maker.MP4Thread;
import com.mp4.maker.MP4make;
import com.video.VideoFrameInfor;
import com.video.mjpg.JpgDecode;
import com.valvilin.glDisplay.GlDisplayView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fields are shared between the worker threads and outside callers. The three exit flags start
 * true, so Stop does not wait on threads that were never started.
 */
public class DecodeGlDisplay {
	public static int H264Type = 2;
	static int index = 0;
	public AudioTrack.OnPlaybackPositionUpdateListener mAudioTrackListener;
	/**
	 * Last frame size reported by GetYuv. Stays 352x288 until the first good frame. GetFrameWidth
	 * and GetFrameHeight return it, and Stop passes it to the final onFrameYUVDisplay call.
	 */
	private int VideoWidth = 352;
	private int VideoHeight = 288;
	
	private int LastVideoWidth = 352;
	private int LastVideoHeight = 288;
	/**
	 * The frame size that pYuvBuffer was allocated for. It is compared with each decoder output to
	 * detect a change of resolution.
	 */
	private int LastDecodeVideoWidth = 352;
	private int LastDecodeVideoHeight = 288;
	/**
	 * Created lazily for the current EncodeType. It is rebuilt when the frame type or the picture
	 * size changes. Its monitor guards each decode call.
	 */
	private H264DecodeInterface myH264Decode = null;
	private YuvDecode myYuvDecode = null;
	private JpgDecode myJpgDecode = null;
	PlayGlCore playercore;
	private Handler DisplayHandler = null;
	private long StartTime = 0;
	View mImageView;// 要显示视频的控件
	Bitmap bm = null;
	/**
	 * Run flag polled by the video loop, the audio loop and the push-to-talk loop. Play sets it
	 * and Stop clears it.
	 */
	public boolean ThreadisTrue = false;	
	/**
	 * Each flag is false only while its worker runs. Stop polls them every 30 ms before it tears
	 * anything down.
	 */
	private boolean VideoThreadisExit = true;
	private boolean AudioThreadisExit = true;
	private boolean Yuv2RgbThreadisExit = true;
	/**
	 * Target rate for smooth mode (play mode 1). That loop keeps it between 3 and 25. Play and
	 * Stop both reset it to 9.
	 */
	private int FrameRate = 15;
	/**
	 * Number of frames decoded in the last window of just over one second. GetPlayFrameRate
	 * returns it.
	 */
	private int DisplayFrameRate = 0;
	// 视频解码
	// YUV数据
	public ByteBuffer[] yuvPlanes;
	/**
	 * Holds one decoded I420 frame of width*height*3/2 bytes. It is allocated on the first
	 * successful decode and dropped when the picture area grows.
	 */
	private ByteBuffer pYuvBuffer = null;
	// 当前播放时间
	private int CurrentPlayTime = 0;
	private int CurrentTime = 0;

	// 录像
	private MP4Thread mp4Thread = null;
	private MP4make mp4make = null;

	// 音频输出
	private AudioTrack audioTrack = null;
	private amrnbdec amrnb_dec = null;
	private amrwbdec amrwb_dec = null;
	private adpcmdec adpcm_dec = null;
	private junjiadpcmdec junjiadpcm_dec = null;
	private g711adec g711a_dec = null;
	private aacDecode aAcDecode = null;
	/**
	 * Shared output buffer for every audio decoder. The raw-PCM branch replaces it with a wrap of
	 * the incoming frame's own array.
	 */
	private ByteBuffer pPcmBuffer = ByteBuffer.allocate(57600);
	/**
	 * Output of the push-to-talk encoders in ThreadRecordAudio. It is passed with the encoded
	 * length to SendPPTAudio.
	 */
	private ByteBuffer pG711aBuffer = ByteBuffer.allocate(28800);
	/**
	 * False only while ThreadRecordAudio's capture loop runs. StopRecordAudio spins on it.
	 */
	private boolean PPTisover = true;
	private int timeindex = 0;
	private boolean IsgetfirstTimeindex = true;
	private int FirstTimeindex = 0;
	/**
	 * AudioTrack buffer size, computed on the first audio frame after Play or Stop.
	 */
	int iMinBufSize = 0;
	/**
	 * Reset by Stop, so the next stream recomputes the sample rate and the buffer size.
	 */
	private boolean firstaudio = true;
	public OnFrameListenter onFrameListenter;

	public DecodeGlDisplay(OnFrameListenter listenter) {
		onFrameListenter = listenter;
	}

	/**
	 * Must be called before Play, because both worker threads dereference playercore at once. The
	 * view's class must match glYuvDisplayMode: GlDisplayView for mode 0, qyGLView for mode 1.
	 */
	public void SetParam(PlayGlCore _obj, View ImgViewObj) {
		playercore = _obj;
		mImageView = ImgViewObj;
	}

	/**
	 * Resets the pacing counters and releases any leftover AudioTrack, so the audio thread builds
	 * a new one at the stream's sample rate. It then starts the two workers. Calling Play again
	 * without Stop starts a second pair on the same fields; the second video thread blocks on the
	 * synchronized VideoDecode until the first returns.
	 */
	public void Play() {
		Thread VideoThreadDecode = null;
		decodeFailedTimes = 0;
		dataCount=0;
		FrameRate = 9;
		DisplayFrameRate = 0;
		StartTime = System.currentTimeMillis();
		ThreadisTrue = true;
		if (audioTrack != null) {
			audioTrack.release();
			audioTrack = null;
		}
		VideoThreadDecode = new Thread(new Runnable() {
			public synchronized void run() {
				Log.d("VideoThreadDecode", "VideoThreadDecode run");
				// Cleared before decoding starts, so a Stop issued from now on waits for this loop
				// to end.
				VideoThreadisExit = false;
				VideoDecode();
				VideoThreadisExit = true;
				Log.d("VideoThreadDecode", "VideoThreadDecode exit");
				// In GL mode 0 the surface is told to stop once decoding has ended.
				if (playercore.glYuvDisplayMode==0 && mImageView instanceof GlDisplayView) {
					GlDisplayView glFrameSurface = (GlDisplayView) mImageView;
					glFrameSurface._currentDisplay.setStop(true);
				}
			}
		});
		// The video thread runs one priority step below the audio thread.
		VideoThreadDecode.setPriority(Thread.NORM_PRIORITY - 1);
		VideoThreadDecode.start();
		Thread AudioThreadDecode = new Thread(new Runnable() {
			public synchronized void run() {
				Log.d("auDecoder", "run");
				AudioThreadisExit = false;
				try {
					AudioDecode();
				} finally {
					AudioThreadisExit = true;
				}
			}
		});
		AudioThreadDecode.setPriority(Thread.NORM_PRIORITY);
		AudioThreadDecode.start();
	}

	int decodeFailedTimes = 0;
	
	int BmpOutOfMemoryIndex = 0;
	boolean BmpHaveOutOfMemory = false;
	int RgbOutOfMemoryIndex = 0;
	boolean RgbHaveOutOfMemory = false;
	public boolean bHaveDisplay = true;
	
	long dataCount=0;
	//音频解码线程
	void AudioDecode() {
		// The outer loop idles in 2 ms steps while the player state is not 1. The inner loop
		// drains audio frames while it is, and falls back out here when the queue returns null.
		while (ThreadisTrue) {
			try {
				Thread.sleep(2);
				if (!ThreadisTrue) {
					break;
				}
			} catch (Exception ex1) {
				ex1.printStackTrace();
			}
			while (ThreadisTrue && playercore.GetPlayerState() == 1) {
				TSourceFrame mFrame = null;
				try {
					// While paused, frames stay queued and the loop re-checks every 20 ms.
					if (playercore.IsPausing) {
						Thread.sleep(20);
						continue;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				StartTime = System.currentTimeMillis();
				try {
					mFrame = playercore.GetNextAudioFrame();
					if (mFrame == null) {
						break;
					}
				} catch (OutOfMemoryError e1) {
					Log.e("OutOfMemoryError", "AudioDecode OutOfMemoryError.........");
					break;
				}

				try {
					// On the first frame of a stream, a 32000 Hz frame switches PlayerSamplingRate
					// to 32000; any other rate keeps the core's value. getMinBufferSize returns a
					// negative error code, -1 or -2, for bad parameters. That case is only logged,
					// and the value still reaches the AudioTrack constructor.
					if (firstaudio) {
						if (mFrame.iAudioSampleRate == 32000) {
							Log.e("mFrame.iAudioSampleRate",
									"mFrame.iAudioSampleRate--->3200");
							playercore.PlayerSamplingRate = 32000;
						}
						iMinBufSize = AudioTrack.getMinBufferSize(
								playercore.PlayerSamplingRate,
								AudioFormat.CHANNEL_CONFIGURATION_MONO,
								AudioFormat.ENCODING_PCM_16BIT);

						if (iMinBufSize == -2 || iMinBufSize == -1) {
							Log.e("AudioTrack",
									"AudioTrack error----------------------------->iMinBufSize:"
											+ iMinBufSize);
						}
						Thread.sleep(50);
						firstaudio = false;
					}
				} catch (Exception ex1) {
					ex1.printStackTrace();
				}
				try {
					// While recording, every audio frame re-sends its codec parameters and writes
					// a cloned copy of its bytes with its PTS.
					if (mp4make != null && playercore.GetIsSnapVideo()) {
						mp4make.initAudioParam(mFrame.EncodeType, mFrame.iAudioSampleRate,mFrame.iLen);
						mp4make.writeaudioframe(mFrame.iData.clone(),
								mFrame.iPTS);
					}
				} catch (Exception ex1) {
					ex1.printStackTrace();
				}
				// 帧的编码类型转换为播放器的音频类型
				if (mFrame.EncodeType == 11) {
					playercore.audiotype = 2;
				} else if (mFrame.EncodeType == 12) {
					playercore.audiotype = 0;
				} else if (mFrame.EncodeType == 13) {
					playercore.audiotype = 1;
				} else if (mFrame.EncodeType == 15) {
					playercore.audiotype = 3;
				} else if (mFrame.EncodeType == 16) {
					playercore.audiotype = 4;
				} else if (mFrame.EncodeType == 17) {
					playercore.audiotype = 5;
				}
				// The track is created once per Play. Audiotype 1 uses a fixed 16000 Hz rate and
				// every other type uses PlayerSamplingRate. If construction runs out of memory,
				// that frame is dropped and creation is retried on the next one.
				if (audioTrack == null) {
					if (playercore.audiotype==1) {
						audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
							16000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT, iMinBufSize,
							AudioTrack.MODE_STREAM);
						Log.e("AudioTrack", "AudioTrack: PlayerSamplingRate=16000");
					} else {
						try
						{
							audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
									playercore.PlayerSamplingRate,AudioFormat.CHANNEL_CONFIGURATION_MONO,
									AudioFormat.ENCODING_PCM_16BIT, iMinBufSize,
									AudioTrack.MODE_STREAM);
						}catch (OutOfMemoryError e1) {
							Log.d("AudioDecode ", "new AudioTrack OutOfMemoryError.........");
							e1.printStackTrace();
							continue;
						}	
					}
					if (audioTrack!=null) {
						audioTrack.play();
					}
				}
				// voicePause stops and restarts the track rather than releasing it. Frames keep
				// being read and discarded below, so the queue does not build up while muted.
				if (playercore.voicePause) {
					if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
						audioTrack.stop();
					}
				} else {
					if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
						audioTrack.play();  
					}	 
				}
				if (mFrame != null) {
					try {
						// The decoder reads a private clone limited to iLen bytes, so the frame's
						// array is not touched by decoding.
						ByteBuffer pInBuffer = ByteBuffer.wrap(mFrame.iData
								.clone(), 0, mFrame.iLen);
						pInBuffer.position(0);
						int Pcmsize = 0;
						if (playercore.voicePause) {
							try {
								Thread.sleep(10);
							} catch (Exception ex1) {
								ex1.printStackTrace();
							}
						} else {
							// Each decoder is created on first use and kept for the rest of the
							// stream. The g711a, adpcm, junjiadpcm and aac instances are locked
							// per call because Stop or the push-to-talk thread may use the same
							// objects.
							if (playercore.audiotype==0) {
							
								if (amrnb_dec == null) {
									amrnb_dec = new amrnbdec();
								}
								Pcmsize = amrnb_dec.DecodeOneFrame(pInBuffer, pPcmBuffer);
							} else if (playercore.audiotype==1) {
								if (amrwb_dec == null) {
									amrwb_dec = new amrwbdec();
								}
								Pcmsize = amrwb_dec.DecodeOneFrame(pInBuffer,pPcmBuffer);
							} else if (playercore.audiotype==2) {
								if (playercore.GetOpenLog()) {
									Log.w("g711a", "audio is g711a");
								}
								if (g711a_dec == null) {
									g711a_dec = new g711adec();
								}
								synchronized (g711a_dec)
								{
									Pcmsize = g711a_dec.DecodeOneFrame(pInBuffer,pPcmBuffer);
								}
							} else if (playercore.audiotype==3) {
								if (playercore.GetOpenLog()) {
									Log.w("adpcm", "audio is adpcm");
								}
								if (adpcm_dec == null) {
									adpcm_dec = new adpcmdec();
								}
								synchronized (adpcm_dec)
								{
									Pcmsize = adpcm_dec.DecodeOneFrame(pInBuffer,pPcmBuffer);
								}
							} else if (playercore.audiotype==4) {
								if (playercore.GetOpenLog()) {
								Log.w("adpcmdj", "audio is adpcmdj");
								}
								if (junjiadpcm_dec == null) {
									junjiadpcm_dec = new junjiadpcmdec();
								}
								synchronized (junjiadpcm_dec)
								{
									Pcmsize = junjiadpcm_dec.DecodeOneFrame(pInBuffer,pPcmBuffer);
								}
							} else if (playercore.audiotype==5) {
								if (playercore.GetOpenLog()) {
									Log.w("aAcDecode", "audio is AAcDecode");
								}
								if (aAcDecode == null) {
									aAcDecode = new aacDecode();
								}
								synchronized (aAcDecode)
								{
									Pcmsize = aAcDecode.DecodeOneFrame(pInBuffer,pPcmBuffer, 10240);
								}
								
							} else {
								if (playercore.GetOpenLog()) {
							    Log.w("adpcm", "audio is pcm");
								}
								// Raw PCM skips decoding: the frame's bytes are treated as the
								// output.
								Pcmsize = mFrame.iLen;
								pPcmBuffer = ByteBuffer.wrap(mFrame.iData, 0,mFrame.iLen);
							}
							// Copies Pcmsize bytes from the start of pPcmBuffer into a fresh
							// array. With DoublePPT the data is always written. Otherwise it is
							// dropped while IsPPTaudio is set, which mutes playback during one-way
							// talk.
							if (Pcmsize > 0) {			
								if (playercore.GetOpenLog()) {
								   Log.d("AudioDecode", "mPacket_au left "+ playercore.GetAudioFrameLeft() + " Pcmsize is:" + Pcmsize);
								}
								if (pPcmBuffer!=null) {
									pPcmBuffer.position(0);
								}
								byte[] pcmData = new byte[Pcmsize];
								pPcmBuffer.get(pcmData, 0, Pcmsize);
								if (audioTrack != null) {
									if (playercore.DoublePPT ) {
										 audioTrack.write(pcmData, 0, Pcmsize);
									}else if (playercore.IsPPTaudio==false ) {
										 audioTrack.write(pcmData, 0, Pcmsize);
									}
									timeindex = mFrame.iPTS;
									int leftvideoframe = playercore.GetAudioFrameLeft();
									if (playercore.GetOpenLog()) {
									   Log.w("Audio Decode", "Audio left:" + leftvideoframe);
									}
								} else {
									// A null track here means Stop has released it. Returning ends
									// the audio thread, and the finally block in Play's runnable
									// sets the exit flag.
									return;
								}
							} else {
								// A non-positive output size resets the decoder for audiotypes 0,
								// 1, 2 and 5 by discarding it and building a new instance. Types 3
								// and 4 keep their decoder state.
								if (playercore.audiotype==0) {
									if (amrnb_dec!=null) {
										synchronized (amrnb_dec)
										{
										   amrnb_dec.Cleanup();
										   amrnb_dec=null;
										}
									}
									amrnb_dec = new amrnbdec();
								} else if (playercore.audiotype==1) {
									if (amrwb_dec!=null) {
										synchronized (amrwb_dec)
										{
										   amrwb_dec.Cleanup();
										   amrwb_dec=null;
										}
									}
									amrwb_dec = new amrwbdec();
								}  else if (playercore.audiotype==2) {
									  g711a_dec=null;
									  g711a_dec=new g711adec();
								}  else if (playercore.audiotype==5) {
									if (aAcDecode!=null) {
										synchronized (aAcDecode)
										{
											aAcDecode.Cleanup();
											aAcDecode=null;
										}
									}
									aAcDecode = new aacDecode();
								}	
								Log.d("Audiodecode statu",
								"Audiodecode fail.........");
							}
						}
					} catch (OutOfMemoryError e1) {
						Log.d("AudioDecode ","AudioDecode OutOfMemoryError.........");
						continue;
					}
				} else {
					continue;
				}
			}
		}
	}
	int lastvideoencode=0;
	/**
	 * Synchronized on this object, so only one video loop can run per instance. Each pass checks
	 * for a snapshot request, honours pause, drains any backlog, records, decodes, displays and
	 * sleeps according to play mode. Any Exception is logged at the bottom and the loop continues.
	 */
	synchronized void VideoDecode() {
		int TempFrameRate = 5;
		int iShoud = 0;
		int iSpan = 0;
		int m_dwShouldSpanMS = 0;
		int leftvideoframe;
		int tmpwidht = 0;
		int tmpheight = 0;
		CurrentPlayTime = 0;
		ByteBuffer pInBuffer;
		TSourceFrame mFrame = null;
		int decodeindex = 0;
		long decodetimeaverage = 0;
		long AllFrameRate = 0;
		long videoStarTime = 0;
		long videoDecodeStarTime = System.currentTimeMillis();
		int onSecondFrame = 0;
		long onSecondTimeMiles = 0;
		// Stays false until a frame decodes with a positive DecodeLength.
		playercore.isHaveVideodata = false;
		while (ThreadisTrue) {
			try {
				isSnap();
				if (playercore.IsPausing) {
					Thread.sleep(20);
					continue;
				}
				int leftvideo = playercore.GetVideoFrameLeft();
				// In real-time mode (play mode 0), a backlog over 120 frames is drained without
				// decoding. Each drained frame is still recorded. Draining stops at a key frame
				// (Framekind 1), a null frame or an empty queue, and the frame that stopped it
				// falls through to decoding below.
				if (leftvideo > 120 && playercore.GetPlayModel()==0) {
					// 积压过多时只录像不解码，直到取到I帧
					while (true) {
						if (leftvideo <= 0) {
							break;
						}
						leftvideo = playercore.GetVideoFrameLeft();
						mFrame = playercore.GetNextVideoFrame();
						if (mFrame == null) {
							break;
						}
						if (mFrame.Framekind == 1) {
							break;
						}
						// 如果要保存文件，那么开启视频录制
						// 1,开始录像
						if (playercore.GetIsSnapVideo()) {
							if (mp4make == null) {
								// 判断当前帧是否为关键帧
								// 默认不是关键帧
								mFrame.Framekind = 0;
								int index = 1024;
								if (mFrame.iLen < index) {
									index = mFrame.iLen;
								}
								for (int i = 0; i < index - 4; i++) {
									if (mFrame.iData[i + 1] == 0x0
											&& mFrame.iData[i + 2] == 0x0
											&& mFrame.iData[i + 3] == 0x1) {
										int flag = mFrame.iData[i + 4] & 0x1F;
										if (flag == 5 || flag == 7
												|| flag == 0) {
											// 找到关键帧，可以初始化了
											mFrame.Framekind = 1;
											if (playercore.GetOpenLog()) {
												Log.d("假设不是I帧", "证明是I帧");
											}
											break;
										}
									}
								}
							}
							// An MP4make is created only at a key frame, so a new file starts with
							// one. Frames before that are not recorded.
							if (mp4make == null && mFrame.Framekind == 1) {
								mp4make = new MP4make();
								mp4make.initMP4Writer();
							}
							if (mp4make != null) {
								TempFrameRate = playercore.FrameRate;
								if (TempFrameRate < 1) {
									TempFrameRate = 5;
								}
								playercore.isWriteMp4Data=true;
								mp4make.writevideoframe(mFrame.iData);
								// The frame cap is rate times Videorecordtime, with a rate below 1
								// treated as 5. For example, rate 0 and Videorecordtime 60 give
								// 300 frames. The 301st frame rotates to a new file when bcycle is
								// set, or otherwise finalizes the recording.
								int totalFrame = TempFrameRate* playercore.Videorecordtime;
								if (mp4make.getMP4FrameSize() > totalFrame) {
									Log.w("mp4make.size", "mp4make size is:"
											+ mp4make.getMP4FrameSize()
											+ ",超过最大录制时间停止");
									if (playercore.bcycle) {
										ChangeTootherMP4();
									} else {
										StopVideRecord();
									}
								}
							}
						} else {
							// Recording was switched off outside this thread while frames are
							// pending, so the file is finalized here.
							if (mp4make != null && mp4make.getMP4FrameSize() > 0) {
								Log.w("mp4make.size", "mp4make size is:"
										+ mp4make.getMP4FrameSize()
										+ ",检测到录像停止了主动停止");
								playercore.isWriteMp4Data=true;
								StopVideRecord();
								Thread.sleep(10);
							}
						}
						if (!ThreadisTrue) {
							return;
						}
					}
				} else {
					mFrame = playercore.GetNextVideoFrame();
				}
				if (mFrame == null) {
					Thread.sleep(5);
					continue;
				}
				// JPEG(JFIF)文件头
				if (mFrame.iData[0] == (byte) 0xFF && mFrame.iData[1] == (byte) 0xd8
						&& mFrame.iData[2] == (byte) 0xFF && mFrame.iData[3] == (byte) 0xE0
						&& mFrame.iData[6] == 0x4a && mFrame.iData[7] == 0x46
						&& mFrame.iData[8] == 0x49 && mFrame.iData[9] == 0x46) {
					mFrame.EncodeType = 3;
				}
				// In power-save mode (play mode 2), non-key frames are recorded but never decoded,
				// and the loop moves to the next frame. Key frames continue to the decoder. For
				// deciding where recording starts, EncodeType 2 and 3 count as key frames without
				// a scan.
				if (playercore.GetPlayModel() == 2 && mFrame.Framekind != 1) {
					if (playercore.GetIsSnapVideo()) {
						if (mp4make == null) {
							// 判断当前帧是否为关键帧
							// 默认不是关键帧
							mFrame.Framekind = 0;
							if (mFrame.EncodeType == 2 || mFrame.EncodeType == 3) {
								mFrame.Framekind = 1;
							} else {
								int index = 1024;
								if (mFrame.iLen < index) {
									index = mFrame.iLen;
								}
								for (int i = 0; i < index - 4; i++) {
									if (mFrame.iData[i + 1] == 0x0
											&& mFrame.iData[i + 2] == 0x0
											&& mFrame.iData[i + 3] == 0x1) {
										int flag = mFrame.iData[i + 4] & 0x1F;
										if (flag == 5 || flag == 7 || flag == 0) {
											// 找到关键帧，可以初始化了
											mFrame.Framekind = 1;
											if (playercore.GetOpenLog()) {
												Log.d("假设不是I帧", "证明是I帧");
											}
											break;
										}
									}
								}
							}
						}
						if (mp4make == null && mFrame.Framekind == 1) {
							mp4make = new MP4make();
							mp4make.initMP4Writer();
						}
						if (mp4make != null) {
							TempFrameRate = playercore.FrameRate;
							if (TempFrameRate < 1) {
								TempFrameRate = 5;
							}
							playercore.isWriteMp4Data=true;
							mp4make.writevideoframeEx(mFrame.iData,mFrame.iLen,playercore.FrameRate,mFrame.EncodeType,mFrame.iPTS);
							int totalFrame = TempFrameRate* playercore.Videorecordtime;
							if (mp4make.getMP4FrameSize() > totalFrame) {
								Log.w("mp4make.size", "mp4make size is:"
										+ mp4make.getMP4FrameSize()
										+ ",超过最大录制时间停止");
								if (playercore.bcycle) {
									ChangeTootherMP4();
								} else {
									StopVideRecord();
								}
							}
						}
					} else {
						if (mp4make != null && mp4make.getMP4FrameSize() > 0) {
							Log.w("mp4make.size", "mp4make size is:"
									+ mp4make.getMP4FrameSize() + ",检测到录像停止了主动停止");
							playercore.isWriteMp4Data=true;
							StopVideRecord();
							Thread.sleep(10);
						}
					}
					continue;
				}
				// Counts the bytes of every frame that reaches the decoder. Callers read and reset
				// it through getDataCount and setDataCount.
				dataCount+=mFrame.iLen;
				videoStarTime = System.currentTimeMillis();
				pInBuffer = ByteBuffer.wrap(mFrame.iData, 0, mFrame.iLen);
				playercore.PowerLeft = mFrame.nParam2;
				playercore.DeviceVersionNo = mFrame.nParam1;
				long iSpan01 = 0;
				long iSpan02 = 0;
				long iSpan03 = 0;
				long iSpan04 = 0;
				pInBuffer.position(0);
				int DecodeLength = 0;
				VideoFrameInfor tmpFrameInfor = null;
				// When EncodeType differs from the previous frame's, the decoder is destroyed and
				// rebuilt under its own lock. This rebuild passes EncodeType to initEx unchanged.
				// The creation branches below instead map 2 and 3 to initEx(3), and any type other
				// than 1 to 4 to initEx(0).
				if (myH264Decode != null) {
					if (mFrame.EncodeType!=lastvideoencode) {
						if (myH264Decode != null) {
							synchronized(myH264Decode)
							{
							  if (myH264Decode!=null) {
								  myH264Decode.destroy();
							  }
							  myH264Decode=null;
							  System.gc();
							  myH264Decode = new LysH264Decode();
							  myH264Decode.initEx(mFrame.EncodeType);
							}	
					    }
					
				    }
					
				}
				lastvideoencode=mFrame.EncodeType;
				// The decoder is created on demand for the frame type. If initEx returns -1, the
				// method returns, which ends the video thread.
				if (mFrame.EncodeType == 4) {
					if (myH264Decode == null) {
						myH264Decode = new LysH264Decode();
						int ret = myH264Decode.initEx(4);
						if (ret == -1) {
							return;
						}
					}
				} else if (mFrame.EncodeType == 3
						|| mFrame.EncodeType == 2) {
					if (myH264Decode == null) {
						myH264Decode = new LysH264Decode();
						int ret = myH264Decode.initEx(3);
						if (ret == -1) {
							return;
						}
					}
				} else if (mFrame.EncodeType == 1) {
					if (myH264Decode == null) {
						myH264Decode = new LysH264Decode();
						int ret = myH264Decode.initEx(1);
						if (ret == -1) {
							return;
						}
					}
				} else {
					if (myH264Decode == null) {
						myH264Decode = new LysH264Decode();
						int ret = myH264Decode.initEx(0);
						if (ret == -1) {
							return;
						}
					}
				}
				if (myH264Decode != null) {
					synchronized (myH264Decode) {
						if (playercore.GetOpenLog()) {
						   iSpan01 = System.currentTimeMillis();
						}
						int ret = myH264Decode.DecodeOneFrameEx(pInBuffer,mFrame.iLen);
						if (playercore.GetOpenLog()) {
						   iSpan02 = System.currentTimeMillis();
						}
						if (ret > 0) {

							tmpwidht = myH264Decode.GetPictureWidth();
							tmpheight = myH264Decode.GetPictureHeight();
							// On the first successful decode the YUV buffer is sized
							// width*height*3>>1; for example, 640x480 gives 460800 bytes. If
							// memory runs out, the player core is stopped in the background and
							// the next nine successful decodes skip the allocation.
							// RgbOutOfMemoryIndex counts 1 to 9 with a continue each time, and the
							// tenth retries.
							if (pYuvBuffer == null) {
								if (RgbHaveOutOfMemory) {
									RgbOutOfMemoryIndex++;
									if (RgbOutOfMemoryIndex<10) {
										Log.e("RgbOutOfMemoryIndex","RgbOutOfMemoryIndex is "+ RgbOutOfMemoryIndex);
										continue;
									}
								}
								try {
									LastDecodeVideoWidth = myH264Decode.GetPictureWidth();
									LastDecodeVideoHeight = myH264Decode.GetPictureHeight();

									if (pYuvBuffer == null) {
										pYuvBuffer = ByteBuffer.allocate(tmpwidht* tmpheight * 3 >> 1);
									}
								} catch (OutOfMemoryError e) {
									Log.e("OutOfMemoryError","pRGBBuffer OutOfMemoryError.........");
									RgbHaveOutOfMemory=true;
									try {
										StopPlayerCore();
										RealeaseGC();
									} catch (Exception e2) {
										e2.printStackTrace();
									}
									e.printStackTrace();
									continue;
								}
								RgbOutOfMemoryIndex=0;
								RgbHaveOutOfMemory=false;
							} else if (LastDecodeVideoWidth != tmpwidht || LastDecodeVideoHeight != tmpheight) {
								try {
									if (LastDecodeVideoWidth*LastDecodeVideoHeight<tmpwidht*tmpheight) {
									   synchronized (pYuvBuffer)
									   {
									     yuvPlanes=null;
										 pYuvBuffer=null;
										 System.gc();
									   }
									}
								} catch (OutOfMemoryError e) {
									Log.e("OutOfMemoryError","pRGBBuffer OutOfMemoryError.........");
									try { 
										RealeaseGC();
									} catch (Exception e2) {
										e2.printStackTrace();
									}
									e.printStackTrace();
								}	
								LastDecodeVideoWidth = tmpwidht;
								LastDecodeVideoHeight = tmpheight;
								if (myH264Decode != null) {
									synchronized(myH264Decode)
									{
									  	    if (myH264Decode!=null) {
									   		   myH264Decode.destroy();
									  		}
	    								    myH264Decode=null;
											System.gc();
											myH264Decode = new LysH264Decode();
											myH264Decode.initEx(lastvideoencode);
									}	
											
									
							    }
								myH264Decode.DecodeOneFrameEx(pInBuffer,mFrame.iLen);
								continue;
							}
							if (playercore.GetOpenLog()) {
							   iSpan03 = System.currentTimeMillis();
							}
							// The frame is shown only if GetYuv reports a non-zero height and a
							// positive DecodeLength. Otherwise the failure is logged and the frame
							// is skipped.
							if (pYuvBuffer != null) {
								pYuvBuffer.clear();
								tmpFrameInfor = myH264Decode.GetYuv(pYuvBuffer);
								if (tmpFrameInfor != null && tmpFrameInfor.VideoHeight!= 0 && tmpFrameInfor.DecodeLength > 0&& tmpFrameInfor.VideoHeight != 0) {
									VideoWidth = tmpFrameInfor.VideoWidth;
									VideoHeight = tmpFrameInfor.VideoHeight;
									// Display mode 2 uses only the listener callbacks, and only
									// when no view is set. Mode 0 draws into a GlDisplayView, and
									// every other mode goes through YuvDisplay to a qyGLView.
									if (playercore.glYuvDisplayMode ==2) {
										if (mImageView == null && onFrameListenter != null) {
											onFrameListenter	.onFrameDisplay(VideoWidth, VideoHeight,null, null, null, mFrame.iData);
											onFrameListenter.onFrameYUVDisplay(pYuvBuffer.array(),VideoWidth, VideoHeight);
										}
									} else {
										if (mImageView != null) {
											if (playercore.GetOpenLog()) {
												Log.d("onFrameDisplay", "onFrameDisplay width:" + VideoWidth + ",height:" + VideoHeight);
											}
											if (playercore.glYuvDisplayMode == 0) {
												displayView(pYuvBuffer.array(), VideoWidth,VideoHeight);
											} else {
												YuvDisplay(pYuvBuffer.array(),VideoWidth, VideoHeight, mFrame.iData);
											}
										}
									}
								} else {
									Log.w("Decode statu GetYuv","GetYuv Decode fail... mFrame.iLen is:"+ mFrame.iLen+ ",编码类型："+ mFrame.EncodeType);
								}
							}
							// Cleared after the first decoded frame. Stop sets it back to true.
							bHaveDisplay=false;
							if (playercore.GetOpenLog()) {
								iSpan04 = System.currentTimeMillis();
								long decost = iSpan02 - iSpan01;
								long yuvcost = iSpan04 - iSpan03;
								long allcost = decost + yuvcost;
								Log.w("DisplayThread", "Decode cost:"+ decost + " Yuv2Rgb cost:" + yuvcost+ " all cost:" + allcost + " VideoLeft:"+playercore.GetVideoFrameLeft() + ",编码类型："+ mFrame.EncodeType);
							}
						} else {
							Log.w("DisplayThread", "Decode fail....");

						}
					}
					// 保存视频录像
					// 1,开始录像
					if (playercore.GetIsSnapVideo()) {
						if (mp4make == null) {
							// 判断当前帧是否为关键帧
							// 默认不是关键帧
							mFrame.Framekind = 0;
							if (mFrame.EncodeType == 2 || mFrame.EncodeType == 3) {
								mFrame.Framekind = 1;
							} else {
								int index = 1024;
								if (mFrame.iLen < index) {
									index = mFrame.iLen;
								}
								for (int i = 0; i < index - 4; i++) {
									if (mFrame.iData[i + 1] == 0x0
											&& mFrame.iData[i + 2] == 0x0
											&& mFrame.iData[i + 3] == 0x1) {
										int flag = mFrame.iData[i + 4] & 0x1F;
										if (flag == 5 || flag == 7
												|| flag == 0) {
											// 找到关键帧，可以初始化了
											mFrame.Framekind = 1;
											if (playercore.GetOpenLog()) {
												Log.d("假设不是I帧", "证明是I帧");
											}
											break;
										}
									}
								}
							}
						}
						if (mp4make == null && mFrame.Framekind == 1) {
							mp4make = new MP4make();
							mp4make.initMP4Writer();
						}
						if (mp4make != null) {
							TempFrameRate = playercore.FrameRate;
							if (TempFrameRate < 1) {
								TempFrameRate = 5;
							}
							playercore.isWriteMp4Data=true;
							mp4make.writevideoframeEx(mFrame.iData,mFrame.iLen,playercore.FrameRate,mFrame.EncodeType,mFrame.iPTS);
							int totalFrame = TempFrameRate* playercore.Videorecordtime;
							if (mp4make.getMP4FrameSize() > totalFrame) {
								Log.w("mp4make.size", "mp4make size is:"
										+ mp4make.getMP4FrameSize()
										+ ",超过最大录制时间停止");
								if (playercore.bcycle) {
									ChangeTootherMP4();
								} else {
									StopVideRecord();
								}
							}
						}
					} else {
						if (mp4make != null && mp4make.getMP4FrameSize() > 0) {
							Log.w("mp4make.size", "mp4make size is:"
									+ mp4make.getMP4FrameSize()
									+ ",检测到录像停止了主动停止");
							playercore.isWriteMp4Data=true;
							StopVideRecord();
							Thread.sleep(10);
						}
					}
					// tmpFrameInfor stays null when decoding failed, which leaves DecodeLength at
					// 0 and skips the pacing below.
					if (tmpFrameInfor != null) {
						VideoWidth = tmpFrameInfor.VideoWidth;
						VideoHeight = tmpFrameInfor.VideoHeight;
						DecodeLength = tmpFrameInfor.DecodeLength;
					}
				}
				// 4,显示画面
				if (mImageView == null && playercore.glYuvDisplayMode != 2) {
					Thread.sleep(20);
					Log.e("mImageView", "mImageView== null");
					continue;
				} else {
					if (mImageView != null) {
						if (mImageView.getVisibility() != View.VISIBLE) {
							Thread.sleep(20);
							Log.e("mImageView","mImageView.getVisibility() == View.GONE");
							continue;
						}
					}

					if (mFrame.dwPlayPos > 0) {
						CurrentPlayTime = mFrame.dwPlayPos;

					} else {
						CurrentPlayTime = mFrame.iPTS;
					}
					if (mFrame.iPTS != 0){
						CurrentTime = mFrame.iPTS;
					}

					// End flag 1 or 2 pins the play time to the file's total length.
					if (mFrame.iFrameFlag == 2
							|| mFrame.iFrameFlag == 1) {
						// 播放完了
						CurrentPlayTime = playercore.GetFileAllTime_Int();
						Log.d("total and current", "GetFileAllTime_Int:"
								+ CurrentPlayTime + ",因播放完或错误导致停止");
					}
					// Pacing and rate statistics are updated only for frames that decoded to a
					// positive length.
					if (DecodeLength > 0) {
						decodeindex++;
						decodetimeaverage += (System.currentTimeMillis() - videoStarTime);
						leftvideoframe = playercore.GetVideoFrameLeft();
						if (decodeindex < 1) {
							Log.w("Decode", "decodeindex:" + decodeindex
									+ "cost time:" + decodetimeaverage
									/ decodeindex + " " + VideoWidth + " X "
									+ VideoHeight + "FPS:"
									+ playercore.FrameRate + "left:"
									+ leftvideoframe);
						} else if (playercore.GetOpenLog()) {
							Log.w("Decode", "decodeindex:" + decodeindex
									+ "cost time:" + decodetimeaverage
									/ decodeindex + " " + VideoWidth + " X "
									+ VideoHeight + "FPS:"
									+ playercore.FrameRate + "left:"
									+ leftvideoframe);
						}
						// Real-time mode measures the rate as decoded frames times 1000 over the
						// elapsed ms since the loop started. For example, 150 frames in 10000 ms
						// gives 15.
						if (playercore.GetPlayModel()==0) {
							// 实时模式
							if (playercore.GetOpenLog()) {
								Log.w("Decode", "实时模式");
							}
							Thread.sleep(0);
							playercore.FrameRate = (int) (decodeindex * 1000 / (System
									.currentTimeMillis() - videoDecodeStarTime));
						} else if (playercore.GetPlayModel()==1) {
							// 平滑模式
							if (FrameRate == 0) {
								FrameRate = 15;
							}
							if (playercore.PtzControling) {
								// 云台模式
								if (playercore.GetOpenLog()) {
									Log.w("Decode", "云台控制模式");
								}
								Thread.sleep(10);
								playercore.FrameRate = (int) (decodeindex * 1000 / (System
										.currentTimeMillis() - videoDecodeStarTime));
							} else {
								if (leftvideoframe > FrameRate * 1.5) {
									FrameRate++;
									if (FrameRate > 25) {
										FrameRate = 25;
									}
								} else if (leftvideoframe < FrameRate * 1.5) {
									FrameRate--;
									if (FrameRate < 3) {
										FrameRate = 3;
									}
								}
								m_dwShouldSpanMS = GetFrameTime(FrameRate);
								if (FrameRate > 26) {
									AllFrameRate += 26;
								} else {
									AllFrameRate += FrameRate;
								}
								iSpan = (int) (System.currentTimeMillis() - videoStarTime);
								iShoud = (m_dwShouldSpanMS - iSpan);
								// This raise to 4 comes after the span has been computed. A frame
								// that lowered FrameRate to 3 therefore still waits 1000/3 = 333
								// ms, and the next adjustment starts from 4.
								if (FrameRate < 4) {
									FrameRate = 4;
								}
								if (iShoud <= 0) {
									iShoud = 0;
								}
								Thread.sleep(iShoud);
							}
						} else if (playercore.GetPlayModel()==2) {
							// 省电模式
							if (playercore.GetOpenLog()) {
								Log.w("Decode", "省电模式");
							}
							Thread.sleep(10);
							playercore.FrameRate = (int) (decodeindex * 1000 / (System
									.currentTimeMillis() - videoDecodeStarTime));
						}
						// The first decoded frame starts the window. When more than 1000 ms have
						// passed, the count is published and reset. For example, 14 frames in 1020
						// ms publishes 14.
						onSecondFrame++;
						if (onSecondTimeMiles == 0) {
							onSecondTimeMiles = System.currentTimeMillis();
						} else if (System.currentTimeMillis() - onSecondTimeMiles > 1000) {
							onSecondTimeMiles = System.currentTimeMillis();
							DisplayFrameRate = onSecondFrame;
							onSecondFrame = 0;
						}
						playercore.isHaveVideodata=true;
					} else {
						Log.w("Decode statu", "Decode fail... mFrame.iLen is:"
								+ mFrame.iLen + ",编码类型："
								+ mFrame.EncodeType);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows one decoded I420 frame in the GlDisplayView; DecodeDisplay shows it in an ImageView.
	 */
	void displayView(byte[] yuv, int w, int h) {
		// The cast throws if SetParam received another view type; the video loop's catch then
		// skips the frame.
		GlDisplayView glFrameSurface = (GlDisplayView) mImageView;
		glFrameSurface.displayView(yuv, w, h);
	}

	void isSnap()
	{
		// Called at the top of each video pass. Only display mode 1 captures a fresh bitmap from
		// the qyGLView. In other modes bm keeps its earlier value, and when it is null the request
		// stays set and is retried on the next pass.
		if (playercore.GetIsSnapPicture()) {			
			if (mImageView != null && mImageView.getVisibility() == View.VISIBLE) {
				Log.d("GetIsSnapPicture", "GetIsSnapPicture 截图中");
				if (playercore.glYuvDisplayMode == 1) {								
					qyGLView glFrameSurface = (qyGLView) mImageView;
					glFrameSurface.setCapture();
					bm = glFrameSurface.capture();	
				}
				if (bm!=null) {
					 try {
						File dirFile = new File(playercore.ALBUM_PATH);
						if (!dirFile.exists()) {
							dirFile.mkdirs();
						}
						// A PictureName shorter than 2 characters gives a timestamped file name,
						// ALBUM_PATH + FilenamePrefix + yyyyMMddHHmmssSSS + ".jpeg". A longer name
						// is appended to ALBUM_PATH as given. ALBUM_PATH must end with a path
						// separator because the strings are joined directly.
						if (playercore.PictureName.length() < 2) {
							Date currentTime = new Date();
							SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
							String dateString = formatter.format(currentTime);
							String JpgFilename = playercore.ALBUM_PATH+ playercore.FilenamePrefix + dateString + ".jpeg";
							File myCaptureFile = new File(JpgFilename);
							if (!myCaptureFile.exists()) 
							{
								myCaptureFile.createNewFile();
							}
							BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(myCaptureFile));
							bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
							bos.flush();
							bos.close();
							// Asks the media scanner to index the new JPEG; the request is sent
							// only when the core has a context.
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri uri = Uri.fromFile(myCaptureFile);
							intent.setData(uri);
							if (playercore.mContext!=null) {
								playercore.mContext.sendBroadcast(intent);
							}
							if (playercore.mContext!=null) {
								Uri data = Uri.parse("file://"+ JpgFilename);
								playercore.mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,data));
							}
				    	} else {
							String JpgFilename = playercore.ALBUM_PATH+playercore.PictureName;
							File myCaptureFile = new File(JpgFilename);
							if (!myCaptureFile.exists()) 
							{
								myCaptureFile.createNewFile();
							}
							BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(myCaptureFile));
							bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
							bos.flush();
							bos.close();
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri uri = Uri.fromFile(myCaptureFile);
							intent.setData(uri);
							if (playercore.mContext!=null) {
								playercore.mContext.sendBroadcast(intent);
							}
							if (playercore.mContext!=null) {
								Uri data = Uri.parse("file://"+ JpgFilename);
								playercore.mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,data));
							}
					    }
					    // The request is cleared after a successful save, and also on file errors,
					    // so a failing path is not retried every frame.
					    playercore.SetSnapPicture(false);
				     } catch (FileNotFoundException e) {
						playercore.SetSnapPicture(false);
						e.printStackTrace();
					 } catch (IOException e) {
						playercore.SetSnapPicture(false);
						e.printStackTrace();
				    }
				}
			} else {
				// Also reached when the view exists but is not visible; the request stays set
				// until it is.
				Log.e("mImageView", "mImageView is null");
			}
		}
	}
	public long getDataCount() {
		return dataCount;
	}

	public void setDataCount(long dataCount) {
		this.dataCount = dataCount;
	}
	
	/**
	 * Order matters: the run flag is cleared and the worker exit flags are awaited in 30 ms steps
	 * before any decoder, buffer or track is released. This way no worker is inside a codec when
	 * it is destroyed. Stop must not be called from a worker thread, since it would wait on
	 * itself.
	 */
	public void Stop() throws InterruptedException {
		ThreadisTrue = false;
		CurrentPlayTime = 0;
		FrameRate = 9;
		firstaudio = true;
		DisplayFrameRate = 0;
		yuvPlanes=null;
		try {
			while (!VideoThreadisExit) {
				Thread.sleep(30);
			}
			while (!AudioThreadisExit) {
				Thread.sleep(30);
			}
			while (!Yuv2RgbThreadisExit) {
				Thread.sleep(30);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Sends the listener null YUV data together with the last frame size.
		if (onFrameListenter != null) {
			onFrameListenter.onFrameYUVDisplay(null,VideoWidth, VideoHeight);
		}
		RgbOutOfMemoryIndex=0;
		RgbHaveOutOfMemory=false;
		if (myH264Decode != null) {
			 myH264Decode.destroy();
			 myH264Decode=null;
		}
		if (myJpgDecode != null) {
			myJpgDecode.Cleanup();
			myJpgDecode=null;
		}
		if (aAcDecode != null) { 
			synchronized (aAcDecode) {
				if (aAcDecode!=null) {
					aAcDecode.Cleanup();
					aAcDecode = null;
				}
			}
		}
		if (amrnb_dec != null) {
			synchronized (amrnb_dec) {
				if (amrnb_dec!=null) {
					amrnb_dec.Cleanup();
					amrnb_dec = null;
				}
			}
		}
		
		if (amrwb_dec != null) {
			synchronized (amrwb_dec) {
			   amrwb_dec.Cleanup();
			   amrwb_dec = null;
			}
		}
		if (audioTrack != null) {
			synchronized (audioTrack) {
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			}
		}
		// Finalizes any pending MP4, then blocks until the push-to-talk loop has exited. That loop
		// also checks ThreadisTrue, which is already false.
		playercore.isWriteMp4Data=false;
		StopVideRecord();
		StopRecordAudio();
		bHaveDisplay=true;
		pYuvBuffer=null;
		mp4Thread = null;
		IsgetfirstTimeindex = true;
		FirstTimeindex = 0;
		RealeaseGC();
	}
	
	public int GetCurrentPlayTime() {
		return CurrentPlayTime;
	}

	public void SetCurrentPlayTime(int TempCurrentPlayTime) {
		CurrentPlayTime = TempCurrentPlayTime;
	}

	public int getCurrentTime() {
		return CurrentTime;
	}
	public void setCurrentTime(int currentTime) {
		CurrentTime = currentTime;
	}

	/**
	 * Milliseconds per frame by integer division; for example, 15 gives 66. A rate of 0 throws
	 * ArithmeticException. VideoDecode passes values of at least 3.
	 */
	public int GetFrameTime(int FrameRate) {
		return 1000 / FrameRate;
	}

	public int GetPlayFrameRate() {
		return DisplayFrameRate;
	}

	public int GetFrameHeight() {
		return VideoHeight;
	}

	public int GetFrameWidth() {
		return VideoWidth;
	}

	/**
	 * Hands a new timestamped name to MP4make and keeps the same instance. Recording therefore
	 * continues without waiting for another key frame, unlike after StopVideRecord. TempVideoName
	 * is not used here.
	 */
	public void ChangeTootherMP4() {
		try {
			if (mp4make != null) {
				Log.d("SaveVideRecord ", "" + mp4make.getMP4FrameSize());
				if (mp4make.getMP4FrameSize() > 0) {
					File dirFile = new File(playercore.VIDEO_PATH);
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					Date currentTime = new Date();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
					String dateString = formatter.format(currentTime);
					String VideoFilename = playercore.VIDEO_PATH + playercore.FilenamePrefix + dateString + ".mp4";
					if (mp4make != null) {
						if (mp4make.getMP4FrameSize() > 0) {
							mp4make.ChangeTootherMP4(VideoFilename);
						}else {
							return;
						}
					}
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(new File(VideoFilename));
					intent.setData(uri);
					if (playercore.mContext != null) {
						playercore.mContext.sendBroadcast(intent);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Clears the recording flag first, so the video loop stops feeding frames. A non-empty
	 * recording is then written to VIDEO_PATH + TempVideoName + ".mp4", or to a timestamped name
	 * when TempVideoName is empty. Clearing mp4make makes the next recording wait for a key frame.
	 * Called from the video thread and from Stop.
	 */
	public void StopVideRecord() {
		try {
			playercore.SetSnapVideo(false);
			if (mp4make != null) {
				Log.d("SaveVideRecord ", "" + mp4make.getMP4FrameSize());
				if (mp4make.getMP4FrameSize() > 0) {
					File dirFile = new File(playercore.VIDEO_PATH);
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					String VideoFilename = "";
					if (!TextUtils.isEmpty(playercore.TempVideoName)) {
						VideoFilename = playercore.VIDEO_PATH
								+ playercore.TempVideoName + ".mp4";
					} else {
						Date currentTime = new Date();
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyyMMddHHmmssSSS");
						String dateString = formatter.format(currentTime);
						VideoFilename = playercore.VIDEO_PATH
								+ playercore.FilenamePrefix + dateString
								+ ".mp4";
					}
					if (mp4make != null) {
						if (mp4make.getMP4FrameSize() > 0) {
							mp4make.WriteMP4(VideoFilename);
							mp4make = null;
						}else {
							return;
						}
					}
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(new File(VideoFilename));
					intent.setData(uri);
					if (playercore.mContext != null) {
						playercore.mContext.sendBroadcast(intent);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void ThreadRecordAudio() {
		try {
			// The recorder buffer is ten times the platform minimum.
			int bufferSize = AudioRecord.getMinBufferSize(
					playercore.RecordSamplingRate,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			Log.e("", "录音缓冲区大小" + bufferSize);
			AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 
		    playercore.RecordSamplingRate, 
		    AudioFormat.CHANNEL_CONFIGURATION_MONO, 
			AudioFormat.ENCODING_PCM_16BIT, 
			bufferSize*10);
			recorder.startRecording();
			byte[] readBuffer=new byte[3200];
			int bytesIn = 0;
			// Marks capture as running only after the recorder has started. StopRecordAudio waits
			// on this flag.
			PPTisover = false;
			int G711asize = 0;
			// Each pass reads RecordVocSize bytes, which must not exceed the 3200-byte readBuffer.
			// Odd byte counts are dropped, so only whole 16-bit samples are encoded; for example,
			// 320 bytes are 160 samples. G711A and JUNJIADPCM chunks are encoded into pG711aBuffer
			// and sent with flag 1. Any other type sends the raw PCM with flag 0.
			while (playercore.IsPPTaudio && ThreadisTrue) {
				if (playercore.audioppttype==PlayGlCore.AUDIOPPT_G711A) {
					bytesIn = recorder.read(readBuffer, 0, playercore.RecordVocSize);
					if (bytesIn > 0) {
						if (bytesIn % 2 == 0) {
							Log.w("录音", "录音数据 长度是：" + bytesIn);
							ByteBuffer pInBuffer = ByteBuffer.wrap(readBuffer, 0, bytesIn);
							pInBuffer.position(0);
							if (g711a_dec == null) {
								g711a_dec = new g711adec();
							}
							G711asize = g711a_dec.EncodeOneFrame(pInBuffer,pG711aBuffer);
							if (playercore.GetOpenLog()) {
							   Log.w("录音", "压缩后的录音数据 长度是：" + G711asize);
						    }
							playercore.SendPPTAudio(pG711aBuffer, G711asize, 1);
						}
					}
				} else if (playercore.audioppttype==PlayGlCore.AUDIOPPT_JUNJIADPCM) {
					bytesIn = recorder.read(readBuffer,0, playercore.RecordVocSize);
					if (bytesIn > 0) {
						if (bytesIn % 2 == 0) {
							ByteBuffer pInBuffer = ByteBuffer.wrap(readBuffer,0, bytesIn);
							pInBuffer.position(0);
							if (junjiadpcm_dec == null) {
								junjiadpcm_dec = new junjiadpcmdec();
							}
							synchronized (junjiadpcm_dec)
							{
								G711asize = junjiadpcm_dec.EncodeOneFrame(pInBuffer,pG711aBuffer);
							}
							if (playercore.GetOpenLog()) {
							  Log.w("录音", "压缩后的录音数据 长度是：" + G711asize);
							}  
							playercore.SendPPTAudio(pG711aBuffer, G711asize, 1);
						}
					}
				} else {
					bytesIn = recorder.read(readBuffer, 0, playercore.RecordVocSize);

					if (bytesIn > 0) {
						if (bytesIn % 2 == 0) {
							ByteBuffer pInBuffer = ByteBuffer.wrap(readBuffer, 0, bytesIn);
							pInBuffer.position(0);
							if (playercore.GetOpenLog()) {
							  Log.w("录音", "压缩后的录音数据 长度是：" + bytesIn);
							}
							playercore.SendPPTAudio(pInBuffer, bytesIn,0);
						}
					}
				}
				Thread.sleep(10);
			}
			// On a normal exit the recorder is released and both flags are reset, which unblocks
			// StopRecordAudio.
			recorder.stop();
			recorder.release();
			PPTisover = true;
			playercore.IsPPTaudio = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Requests a collection on a short-lived thread, so the caller is not blocked.
	 */
	public void RealeaseGC() {
		Thread ThreadRealeaseGC = new Thread(new Runnable() {
			public synchronized void run() {
				try {
					Log.e("ThreadRealeaseGC","ThreadRealeaseGC run");
					System.gc();
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		ThreadRealeaseGC.start();
	}	
	
	/**
	 * Runs playercore.Stop on its own thread. The out-of-memory path in VideoDecode calls this
	 * from inside the video loop, which keeps going while the core stops.
	 */
	public void StopPlayerCore() {
		Thread ThreadStopPlayerCore = new Thread(new Runnable() {
			public synchronized void run() {
				try {
					Log.e("ThreadStopPlayerCore","ThreadStopPlayerCore run");
					playercore.Stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		ThreadStopPlayerCore.start();
	}	
	/**
	 * IsPPTaudio is set before the thread starts, so the capture loop's condition already holds
	 * when it is reached. While it is set, decoded audio is not played unless DoublePPT is on.
	 */
	public void StartRecordAudio() {
		playercore.IsPPTaudio = true;
		Thread auRecordThreadDecode = new Thread(new Runnable() {
			public synchronized void run() {
				Log.d("auDecoder", "run");
				ThreadRecordAudio();
			}
		});
		auRecordThreadDecode.setPriority(Thread.NORM_PRIORITY);
		auRecordThreadDecode.start();
	}
	
	/**
	 * Blocks the caller, polling every 20 ms, until the capture loop has ended. It returns at once
	 * when no capture is running, because PPTisover starts true.
	 */
	public void StopRecordAudio() {
	   try {	
			playercore.IsPPTaudio = false;
			while (PPTisover == false) {
				Thread.sleep(20);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads at most one 10240-byte block from a fixed path and logs the time between two adjacent
	 * clock reads. It returns 0 in every case, including on errors.
	 */
	public int testMpeg4decode() throws Exception {
		long tmpStartTime = 0;
		int datalength = 0;
		File h264file = new File("/data/test.mp4");
		try (InputStream mpg4stream = new FileInputStream(h264file)) {
			ByteBuffer pInBuffer = ByteBuffer.allocate(10240);
			pInBuffer.position(0);
			datalength = mpg4stream.read(pInBuffer.array(),pInBuffer.position(), 10240);
			if (datalength > 0) {
				pInBuffer.position(0);
				tmpStartTime = System.currentTimeMillis();
				Log.d("Decode", "Mpeg4Decode cost time is"+ (System.currentTimeMillis() - tmpStartTime));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Reads the fixed file in 324-byte chunks until end of stream, discarding them, and returns 0.
	 */
	public int testG711adecode() throws Exception {
		int datalength = 0;
		File audiofile = new File("/data/g711a.data");
		try (InputStream audiofilestream = new FileInputStream(audiofile)) {
			ByteBuffer pInBuffer = ByteBuffer.allocate(324);
			pInBuffer.position(0);
			datalength = audiofilestream.read(pInBuffer.array(), pInBuffer.position(), 324);
			while (datalength > 0) {
				pInBuffer.position(0);
				datalength = audiofilestream.read(pInBuffer.array(),pInBuffer.position(), 324);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Splits one I420 frame into separate Y, U and V direct buffers. The planes are sized from the
	 * width and height of the first call after yuvPlanes was cleared; VideoDecode and Stop clear
	 * it when the area may have grown. For 640x480, Y is 307200 bytes at offset 0, U is 76800 at
	 * 307200 and V is 76800 at 384000. The length check requires at least width*height*3/2 bytes.
	 */
	private void copyFrom(byte[] yuvData, int width, int height) {
		if (yuvPlanes == null) {
			int[] yuvStrides = { width, width / 2, width / 2 };
			yuvPlanes = new ByteBuffer[3];
			yuvPlanes[0] = ByteBuffer.allocateDirect(yuvStrides[0] * height);
			yuvPlanes[1] = ByteBuffer
					.allocateDirect(yuvStrides[1] * height / 2);
			yuvPlanes[2] = ByteBuffer
					.allocateDirect(yuvStrides[2] * height / 2);
		}
		if (yuvData.length < width * height * 3 / 2) {
			throw new RuntimeException("Wrong arrays size: " + yuvData.length);
		}
		int planeSize = width * height;
		ByteBuffer[] planes = new ByteBuffer[3];
		planes[0] = ByteBuffer.wrap(yuvData, 0, planeSize);
		planes[1] = ByteBuffer.wrap(yuvData, planeSize, planeSize / 4);
		planes[2] = ByteBuffer
				.wrap(yuvData, planeSize / 4 + planeSize, planeSize / 4);
		for (int i = 0; i < 3; i++) {
			yuvPlanes[i].position(0);
			yuvPlanes[i].put(planes[i]);
			yuvPlanes[i].position(0);
			// Rewinds each plane and opens it to full capacity, so YuvDisplay reads the whole
			// plane.
			yuvPlanes[i].limit(yuvPlanes[i].capacity());
		}
	}

	/**
	 * Copies each plane into a new array, hands the arrays, the compressed frame and the packed
	 * I420 data to the listener, then draws them in the qyGLView.
	 */
	private void YuvDisplay(byte[] yuv, int w, int h, byte[] h264) {
		copyFrom(yuv, w, h);
		byte[] y = new byte[yuvPlanes[0].remaining()];
		yuvPlanes[0].get(y, 0, y.length);
		byte[] u = new byte[yuvPlanes[1].remaining()];
		yuvPlanes[1].get(u, 0, u.length);
		byte[] v = new byte[yuvPlanes[2].remaining()];
		yuvPlanes[2].get(v, 0, v.length);
		if (onFrameListenter!=null) {
			onFrameListenter.onFrameDisplay(w, h,y,u,v,h264);
			onFrameListenter.onFrameYUVDisplay(yuv, w, h);
		}
		qyGLView glView = (qyGLView) mImageView;
		glView.dataInYUV(w,h,y,u,v);
	}
	
	/**
	 * hw and hh are the horizontal and vertical margins. With p at 0, startcut is hh*width+hw, and
	 * bytes strictly between startcut and startcut+goalwidth are set to 0 in data. For example,
	 * width 8 with goalwidth 4 gives hw 2, and height 6 with goalheight 4 gives hh 1. That makes
	 * startcut 10, so indexes 11 to 13 are cleared.
	 */
	void crop_yuv(byte[] data, byte[] dst, int width, int height,int goalwidth, int goalheight) {
		int hw = (width - goalwidth) / 2; // 哪部分需要黑边,left-把此部分赋值0
		int hh = (height - goalheight) / 2; // top-把此部分赋值0
		int p = 0;
		for (int i = 0; i < data.length; i++) {
			int startcut = (hh + p) * width + hw;
			if ((i > startcut) && (i < (startcut + goalwidth))) {
				data[i] = 0;
			}
		}
	}

}
