/*
 * Runs one video session on Android. Each play method picks a SourceInterface implementation by
 * ServerType: NewLiveSource, OwspLiveSource or Mp4Source. It initialises that source and starts a
 * background thread to open the stream; on success a Handler message starts the DecodeGlDisplay,
 * which reads frames back through GetNextVideoFrame and GetNextAudioFrame. The Isopening flag
 * keeps opens from overlapping and is cleared by the open thread on failure or by the handler once
 * the display starts. Stop tears down the display and the source. Most other public methods
 * forward to the current source and return a fixed default when there is none, while the
 * configuration calls build a separate NewLiveSource of their own.
 */
package com.Player.Core;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.Player.Source.CustomIntface;
import com.Player.Source.LogOut;
import com.Player.Source.MEPacketQueue;
import com.Player.Source.Mp4Source;
import com.Player.Source.NewLiveSource;
import com.Player.Source.OnFrameListenter;
import com.Player.Source.OwspLiveSource;
import com.Player.Source.SourceInterface;
import com.Player.Source.TAlarmFrame;
import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TAlarmProbe;
import com.Player.Source.TCameraParam;
import com.Player.Source.TCustomData;
import com.Player.Source.TDateTime;
import com.Player.Source.TDevAlarmEvent;
import com.Player.Source.TDevChannelInfo;
import com.Player.Source.TDevCodec;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TDevRecordType;
import com.Player.Source.TMediaFrameInfo;
import com.Player.Source.TMp4FileInfo;
import com.Player.Source.TRecFileInfo;
import com.Player.Source.TSourceFrame;
import com.Player.Source.TVideoFile;
import com.Player.Source.Utility;
import com.stream.Mp4StreamParser;
import com.video.h264.DecodeGlDisplay;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class PlayGlCore
{
	/**
	 * Starts true and becomes false on the first Stop that finds a source; while true,
	 * GetPlayerState returns 0 instead of 2 when no source exists.
	 */
	public boolean firststate=true;
	/**
	 * Set true by the play methods when an open starts and set false again by Stop.
	 */
	public boolean ThreadisTrue=false;
	/**
	 * Current source for the session. Each play method may replace it, the download start replaces
	 * it for CCHSERVER, and Stop and the download stop set it to null. Almost every forwarding
	 * method null-checks it first.
	 */
	private SourceInterface mSourceControl = null;
	public String	DeviceNo;
	/**
	 * Guards against overlapping opens. A play method sets it before doing any work and skips
	 * everything while it is already true; it is cleared on failure, on exception, or by
	 * DecodeDisplayhandler after the display starts.
	 */
	private boolean	Isopening = false;//等待开启
	public MEPacketQueue		mPacketPPTaudio = new MEPacketQueue(200);
	/**
	 * Starts at -1. StartPPTAudio maps 2, 3 and 4 to talk codecs, and every other value, including
	 * -1, falls back to the PCMA codec id.
	 */
	public int					audiotype=-1;	
	public int videotype = 0;
	public int SourceType=OWSPSERVER;
	public boolean voicePause= false;
	public boolean IsPausing=false;
	public String myAdrress;
	public int myPort;
	public String myUsername;
	public String myPassword;
	public int audioppttype=0;
	public int framerate=6;
	/**
	 * Only written through SetCurrentPlayTime; both GetCurrentPlayTime methods read the display's
	 * time, not this field.
	 */
	public int CurrentPlayTime=0;
	public int AllFileTime=0;
	public int SeekTime=0;
	public int SeekTpye=2;
	public String FilenamePrefix="";
	public boolean IsSnapPicture=false;
	public boolean IsSnapVideo=false;
	public boolean Isinplayback=false;
	public boolean IsPPTaudio=false;
	public boolean DoublePPT=false;
	public String ALBUM_PATH="/sdcard/snapshot/";
	public String VIDEO_PATH="/sdcard/videorecord/";
	public String PictureName="";
	/**
	 * Returned unchanged by GetFrameRate; nothing in this class recalculates it from the stream.
	 */
	public int FrameRate=6;
	/**
	 * Passed to every NewLiveSource and Mp4Source InitParam call, so it must be set before a play
	 * method runs. CameraSwitchChannel(int) overwrites it after a successful switch.
	 */
	int MediaStreamType=1;
	public boolean isWriteMp4Data=false;
	/**
	 * Chooses which source class the play methods build. PlayTimeFile and the address and P2P
	 * variants only build a source for CCHSERVER. SeekFilePos also tests for the value 100.
	 */
	public int ServerType=CCHSERVER;
	public String PlayerUrl="";
	public int VideoBitRate=0;//统计周期内累计的字节数
	public int FrameBitRate=0;//码率(kbps)
	public long LastCountTime=0;//记录上次计算时间
	/**
	 * GetNextVideoFrame adds elapsed milliseconds here and, once the sum passes 4000, turns
	 * VideoBitRate into FrameBitRate and zeroes all three counters.
	 */
	public long AVCountTime=0;//累计统计时间
	public TVideoFile videofile;
	/**
	 * Handle of the running record download; 0 means none, which the query, frame and stop methods
	 * check before they touch the source.
	 */
	public int iDownloadId=0;
	/**
	 * Filled only by the no-argument play path when isQueryDevInfo is set.
	 * CameraSwitchChannel(int) and getStreamType return -1 while it is null.
	 */
	public TDevNodeInfor tDevNodeInfor;
	/**
	 * True after Stop tears down a source. The play methods clear it before opening and the
	 * handler clears it again; PlayCoreGetCameraPlayerState reports 4 while it is true.
	 */
	public boolean isStop=false;
	public boolean isReady=true;
	/**
	 * The play methods refuse to open while this is true, and Play checks it before calling Stop.
	 * In this class it is only ever set to false, at the end of Stop.
	 */
	public boolean isStoping=false;
	ReentrantLock lock = new ReentrantLock();
	//变量
	public Context mContext;
	
	public Context getmContext() {
		return mContext;
	}
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
	/**
	 * Created lazily through newDecodeDisplay by whichever play method runs first after a Stop.
	 * Stop sets it to null, so every new session gets a fresh display.
	 */
	private DecodeGlDisplay DecodeGlDisplay;
	/**
	 * The view handed to DecodeGlDisplay.SetParam on each open; InitParam stores it.
	 */
	View ImageViewObj;
	public static final int CCHSERVER                   		= 0;   // 抓取前端设备的码流
	public static final int OWSPSERVER                   		= 1;   // 抓取P2P服务端流数据码
	// RGB格式 长度
	public static  int FMT_RGB565=1;
	public static  int FMT_RGBA32=4;
	/**
	 * Pixel format value chosen through SetFMT_RGB; defaults to FMT_RGB565.
	 */
	public  int FMT_RGB=FMT_RGB565;
	
	 // 动接口支持
    public static final byte CORE_MD_STOP                          = 0;
    /**
     * PTZ command codes passed as PtzCmd to SetPtz and SetPtzEx. Only CORE_MD_STOP is treated
     * specially here: it clears PtzControling after a short wait, and any other code sets it.
     */
    public static final byte CORE_ZOOMOUT                       = 5;
    public static final byte CORE_ZOOMIN                         = 6;
    public static final byte CORE_FOCUSIN							= 7;
    public static final byte CORE_FOCUSOUT							= 8;
    public static final byte CORE_MD_UP                    = 9;
    public static final byte CORE_MD_DOWN                = 10;
    public static final byte CORE_MD_LEFT                   = 11;
    public static final byte CORE_MD_RIGHT                 = 12;
    public static final byte CORE_CircleIN                 = 13;
	public static final byte CORE_CircleOUT                 = 14;
	public static final byte CORE_UP_LEFT                   		= 35;	
	public static final byte CORE_UP_RIGHT                 		= 36;
	public static final byte CORE_DOWN_LEFT                		= 37;
	public static final byte CORE_DOWN_RIGHT             	= 38;
	/**
	 * The preset commands are declared int while the direction commands are byte; both widen to
	 * int when passed as PtzCmd.
	 */
	public static final int NPC_D_MON_PTZ_CMD_SET_PRESET	=15;
	public static final int CORE_Circle_PREEST                 = 39;
	public static final int NPC_D_MON_PTZ_CMD_CLE_PRESET		=16;
	/**
	 * Talk audio format codes stored through SetPPTAudioType in audioppttype.
	 */
	public static final byte AUDIOPPT_PCM = 0;
	public static final byte AUDIOPPT_G711A = 1;
	public static final byte AUDIOPPT_JUNJIADPCM = 4;
	
	 /**
	  * Codec ids given to the source's StartPPtTalk; StartPPTAudio picks PCMA, ADPCM or ADPCM_DJ
	  * from audiotype.
	  */
	 public static final int NPC_D_MON_CODEC_ID_AUDIO_AAC		=20;
	 public static final int NPC_D_MON_CODEC_ID_AUDIO_PCMA      =21;
	 public static final int NPC_D_MON_CODEC_ID_AUDIO_PCMU  	=22;
	 public static final int NPC_D_MON_CODEC_ID_AUDIO_ADPCM		=23;
	 public static final int NPC_D_MON_CODEC_ID_AUDIO_G726      =24;
	 public static final int NPC_D_MON_CODEC_ID_AUDIO_AMRNB		=25;
	 public static final int NPC_D_MON_CODEC_ID_AUDIO_ADPCM_DJ		=26;// 俊接口录音
	 
	 
	 public PlayGlCore()
		{
			Log.i("PlayerCore","new  PlayerCore   " );
		}
	 
	 /**
	  * The Context argument is not stored; callers supply it through setmContext.
	  */
	 public PlayGlCore(Context tempmContext)
	 {
			Log.i("PlayerCore","new  PlayerCore   " );
	 }
	 
	 /**
	  * Stores the server type that later chooses which source the play methods build. Like the
	  * other constructors, it ignores the Context.
	  */
	 public PlayGlCore(Context tempmContext,int tmpSeverType)
	 {
			ServerType=tmpSeverType;
			Log.i("PlayerCore","new  PlayerCore   " );
	 }
	
	//播放模式
	private int PlayModel=0;
	
		/**
		 * Reads PlayCoreGetCameraPlayerState first and opens only when no stop is in progress and
		 * that state is not 1. For example, a state of 4 after an earlier Stop leads to another
		 * Stop and then tmpPlay. Any other case just logs and returns false.
		 */
		public boolean Play()
	{
			int state=PlayCoreGetCameraPlayerState();
			boolean ret=false;
			if(!isStoping&&state!=1){
				Stop();
				ret=tmpPlay();
			}else{
				Log.d("isStoping", "isStoping  正在停止或者播放中。。。。。。"+isStoping+",state:"+state);
			}
			
			return ret;
	}
	/**
	 * Opens using DeviceNo and MediaStreamType from InitParam. It returns true both when it starts
	 * an open and when one is already underway, and false only after an exception.
	 */
	private boolean tmpPlay()
	{
		try
		{
          boolean ret = true;
          if(!Isopening)
          {
        	  Isopening=true;
        	  // Emptying connectType makes GetConnectedType ask the new source instead of
        	  // returning the previous session's value.
        	  connectType="";
        	  isStop=false;//等待开启
        	  ThreadisTrue=true;
			if(DecodeGlDisplay==null)
			{
				DecodeGlDisplay = newDecodeDisplay();
			}
			
			DecodeGlDisplay.SetParam(this, ImageViewObj);
			if(ServerType==CCHSERVER)//0抓取前端设备的视频
			{
				// For CCHSERVER it reuses any source still in the field, otherwise it creates one.
				// After the Stop in Play the field is normally null, so a new source is built.
				if(mSourceControl==null){
					mSourceControl = new NewLiveSource();
				}
				mSourceControl.InitParam(DeviceNo, MediaStreamType, this);
			}
			else if(ServerType==OWSPSERVER)//1抓取P2P服务端流数据码
			{
				mSourceControl = new OwspLiveSource();
				mSourceControl.InitParam(DeviceNo, this);
			}
			else//其他类型使用Mp4Source
			{
				mSourceControl =  new Mp4Source(MediaStreamType);
				mSourceControl.InitParam(DeviceNo, this);
			}
			// The synchronized run locks the Runnable object itself, so it does not serialise this
			// thread against the synchronized methods of the core.
			Thread Threadplay=new Thread(new Runnable() 
			{
				 public synchronized void run() 
				 {
					// While this is false, GetPlayerState turns source state 1 into 5 and
					// PlayCoreGetCameraPlayerState turns 2 into 10. This class never sets it true.
					isHaveVideodata=false;
					if(mSourceControl!=null)
					{
						boolean ret = mSourceControl.Play();
						if(!ret){
							Isopening=false;
						}else{
							// The channel info query runs on the open thread after a successful
							// Play, before the display is started.
							if(isQueryDevInfo){
								tDevNodeInfor =CameraQueryChInfo();
							}
								// The Handler was built with its no-argument constructor, so
								// DecodeGlDisplay.Play runs on the Looper of the thread that
								// created this object, not on the open thread.
								if(null!=DecodeDisplayhandler)
									DecodeDisplayhandler.sendMessage(DecodeDisplayhandler.obtainMessage());	
						}
					}
					// Cleared on every path once the source call returns, whereas the other play
					// methods leave it set on success until the handler runs.
					Isopening=false;
				}
			});
			Threadplay.start();
        }
        return ret; 
        
        } catch (Exception e) {
            e.printStackTrace();            
            Isopening=false;
        }
        return false;
			
	}
	public synchronized boolean Play(TVideoFile tmpvideofile)
	{
		return tmpPlay(tmpvideofile);
	}
	
	/**
	 * Opens a recorded file through the current source. After starting the thread, ret is set
	 * false, so a started open returns false; true comes back only when an open is already
	 * underway.
	 */
	public  synchronized boolean tmpPlay(final TVideoFile tmpvideofile)
	{
		try
		{
			
          boolean ret = true;
          if(!Isopening)
          {
        	 Isopening=true;
        	 // Stored before the isStoping check because the open thread reads the field
        	 // videofile, not the argument.
        	 videofile=tmpvideofile;
				if(isStoping){
					Log.d("isStoping", "isStoping  正在停止中。。。。。。");
					Isopening=false;
					return false;
				}else{
					isStop=false;//等待开启
		        	 ThreadisTrue=true;
				if(DecodeGlDisplay==null)
				{
					DecodeGlDisplay = newDecodeDisplay();
				}
				DecodeGlDisplay.SetParam(this, ImageViewObj);
				// A source is only built for CCHSERVER. For other server types the existing
				// mSourceControl is used, and if it is null the thread's null check makes the open
				// fail.
				if(ServerType==CCHSERVER)//0抓取前端设备的视频
				{
					if(mSourceControl==null){
						mSourceControl = new NewLiveSource();
					}
					mSourceControl.InitParam(DeviceNo, MediaStreamType, this);
				}			
				Thread Threadplay=new Thread(new Runnable() 
				{
					 public synchronized void run() 
					 {
						boolean ret = mSourceControl!=null&&mSourceControl.Play(videofile);
						if(!ret){
							Isopening=false;
						}else{
							if(null!=DecodeDisplayhandler)
							DecodeDisplayhandler.sendMessage(DecodeDisplayhandler.obtainMessage());	
						}
						
					}
				});
				Threadplay.start();
				ret = false;
			}
	        }
	        return ret; 
	        
	        } catch (Exception e) {
	            e.printStackTrace();            
	            Isopening=false;
	        }
	        return false;
				
	}
	
	/**
	 * 播放云录像列表
	 * */
	public synchronized boolean PlayNextFile(final TVideoFile tmpvideofile)
	{
          if(mSourceControl!=null)
          {
        	  Thread Threadplay=new Thread(new Runnable() 
  			{
  				 public synchronized void run() 
  				 {
  					if(mSourceControl!=null)
  						mSourceControl.PlayNextFile(tmpvideofile);
  					
  				}
  			});
  			Threadplay.start();
  			
          }
        return false;		
	}
	
	
	
	/**
	 *播放某个时间段的文件
	 * 
	 * @param tPlayBeginTime    播放开始时间
	 * @param tPlayEndTime      播放结束时间
	 * 
	 */
	public synchronized boolean PlayTimeFile(TVideoFile tmpvideofile,TDateTime tPlayBeginTime,TDateTime tPlayEndTime)
	{
		try
		{
          boolean ret = true;
          if(!Isopening)
          {
        	 Isopening=true;
			videofile=tmpvideofile;
			videofile.syear=(short)tPlayBeginTime.iYear;
			videofile.smonth=(short)tPlayBeginTime.iMonth;
			videofile.sday=(byte)tPlayBeginTime.iDay;
			videofile.shour=(byte)tPlayBeginTime.iHour;
			videofile.sminute=(byte)tPlayBeginTime.iMinute;
			videofile.ssecond=(byte)tPlayBeginTime.iSecond;
			
			videofile.eyear=(short)tPlayEndTime.iYear;
			videofile.emonth=(short)tPlayEndTime.iMonth;
			videofile.eday=(byte)tPlayEndTime.iDay;
			videofile.ehour=(byte)tPlayEndTime.iHour;
			videofile.eminute=(byte)tPlayEndTime.iMinute;
			videofile.esecond=(byte)tPlayEndTime.iSecond;
			
			// Only a source state of exactly 1 triggers Stop here; other states keep the old
			// source until it is replaced below.
			if(GetPlayerState()==1)
				Stop();
			isStop=false;//等待开启
	        ThreadisTrue=true;
			if(DecodeGlDisplay==null)
			{
				DecodeGlDisplay = newDecodeDisplay();
			}
			DecodeGlDisplay.SetParam(this, ImageViewObj);
			if(ServerType==CCHSERVER)//0抓取前端设备的视频
			{
				mSourceControl = new NewLiveSource();
				mSourceControl.InitParam(DeviceNo, MediaStreamType, this);
				// The source API takes a TRecFileInfo, so the already updated TVideoFile is
				// converted field by field first.
				TRecFileInfo tTimeFileInfo=CopyVideoFile_2_RecFileInfo(videofile);
				ret = mSourceControl.PlayTimeFile(tTimeFileInfo, tPlayBeginTime, tPlayEndTime);
				if(!ret){
					Isopening=false;
				}else{
					if(null!=DecodeDisplayhandler)
					DecodeDisplayhandler.sendMessage(DecodeDisplayhandler.obtainMessage());	
				}
				// Returns false even after a successful open, which only shows up through the
				// handler message.
				ret = false;
			}
			else
			{
				Log.e("PlayerCore", "PlayTimeFile ServerType error.");
				Isopening=false;
				ret = false;
			}
          }
        return ret; 
        } catch (Exception e) {
            e.printStackTrace();            
            Isopening=false;
        }
        return false;
	}
	
	
	
	public synchronized boolean PlayAddress(int iVendorId,String sDevAddr,int iDevPort,String sDevUserName,String sDevPwd,int iChNo,int iStreamNo, TVideoFile tmpvideofile)
	{
		try
		{
          boolean ret = true;
          if(!Isopening)
          {
        	  Isopening=true;
        	  // Kept in the field for the open thread, which calls the source's PlayAddress with
        	  // it.
        	  videofile=tmpvideofile;
			if(isStoping){
				Log.d("isStoping", "isStoping  正在停止中。。。。。。");
				Isopening=false;
				return false;
			}else{
				isStop=false;//等待开启
	        	 ThreadisTrue=true;
			if(DecodeGlDisplay==null)
			{
				DecodeGlDisplay = newDecodeDisplay();
			}
			DecodeGlDisplay.SetParam(this, ImageViewObj);
			// Only CCHSERVER builds an address source; for other types the thread opens whatever
			// source is already in the field.
			if(ServerType==CCHSERVER)//0抓取前端设备的视频
			{
				mSourceControl = new NewLiveSource();
				mSourceControl.InitParam(iVendorId,sDevAddr,iDevPort,sDevUserName,sDevPwd,iChNo,iStreamNo,MediaStreamType, this);
			}
			Thread Threadplay=new Thread(new Runnable() 
			{
				 public synchronized void run() 
				 {
					boolean ret = mSourceControl!=null&&mSourceControl.PlayAddress(videofile);
					if(!ret){
						Isopening=false;
					}else{
						if(null!=DecodeDisplayhandler)
						DecodeDisplayhandler.sendMessage(DecodeDisplayhandler.obtainMessage());	
					}
					
				}
			});
			Threadplay.start();
			ret = false;
			}
          }
			return ret; 
			 } catch (Exception e) {
		            e.printStackTrace();            
		            Isopening=false;
		        }
		        return false;
		
	}
	
	
	public synchronized boolean PlayAddress(int iVendorId,String sDevAddr,int iDevPort,String sDevUserName,String sDevPwd,int iChNo,int iStreamNo)
	{
		try
		{
          boolean ret = true;
          if(!Isopening)
          {
        	  Isopening=true;	
			// Here the stop and the flags run before the isStoping check. Returning on isStoping
			// then leaves isStop already cleared.
			if(GetPlayerState()==1)
				Stop();
			isStop=false;//等待开启
	        ThreadisTrue=true;
	        if(isStoping){
				Log.d("isStoping", "isStoping  正在停止中。。。。。。");
				Isopening=false;
				return false;
			}else{
				if(DecodeGlDisplay==null)
				{
					DecodeGlDisplay = newDecodeDisplay();
				}
				DecodeGlDisplay.SetParam(this, ImageViewObj);
				mSourceControl = new NewLiveSource();
				// Each call builds a new NewLiveSource from the address arguments, dropping any
				// previous source in the field without stopping it.
				mSourceControl.InitParam(iVendorId, sDevAddr, iDevPort, sDevUserName, sDevPwd, iChNo, iStreamNo, MediaStreamType, this);
				Thread Threadplay=new Thread(new Runnable() 
				{
					 public synchronized void run() 
					 {
						boolean ret = mSourceControl!=null&&mSourceControl.PlayAddress();
						if(!ret){
							Isopening=false;
						}else{
							if(null!=DecodeDisplayhandler)
							DecodeDisplayhandler.sendMessage(DecodeDisplayhandler.obtainMessage());	
							// Alarm retrieval starts only when the open succeeds. isAlarmming is
							// set first so that Stop later knows to call CameraStopGetAlarmInfo.
							if(isStartAlarm)
							{
								isAlarmming=true;
								CameraStartGetAlarmInfo();									
							}
							// Runs three device queries on the open thread and reports them
							// through customIntface; any query failure ends it silently.
							if(iCustom){
								getCustomData(sDevAddr,sDevUserName);
							}
						}
					}
				});
				Threadplay.start();
				ret = false;
      }}
      return ret; 
      } catch (Exception e) {
              e.printStackTrace();            
              Isopening=false;
          }
          return false;
		
	}
	
	
	
	/**
	 * Opens a device by its id through the peer connection path. It returns false once the thread
	 * starts and true only when an open is already underway.
	 */
	public synchronized boolean PlayP2P(int iVendorId,String umid,String sDevUserName,String sDevPwd,int iChNo,int iStreamNo)
	{
		try
		{
          boolean ret = true;
          if(!Isopening)
          {
        	  Isopening=true;
        	  if(isStoping){
  				Log.d("isStoping", "isStoping  正在停止中。。。。。。");
  				Isopening=false;
  				return false;
  			}else{
  				isStop=false;//等待开启
  	        	ThreadisTrue=true;
  				if(DecodeGlDisplay==null)
  				{
  					DecodeGlDisplay = newDecodeDisplay();
  				}
  				DecodeGlDisplay.SetParam(this, ImageViewObj);
  				mSourceControl = new NewLiveSource();
  				mSourceControl.InitParam(iVendorId, umid, sDevUserName, sDevPwd, iChNo, iStreamNo, MediaStreamType, this);
  				Thread Threadplay=new Thread(new Runnable() 
  				{
  					 public synchronized void run() 
  					 {
  						boolean ret = mSourceControl!=null&&mSourceControl.PlayP2P();
  						if(!ret){
  							Isopening=false;
  						}else{
  							if(null!=DecodeDisplayhandler)
  							DecodeDisplayhandler.sendMessage(DecodeDisplayhandler.obtainMessage());	
  						}
  					}
  				});
  				Threadplay.start();
  				ret = false;
        	}
         }
        return ret; 
       } catch (Exception e) {
              e.printStackTrace();            
              Isopening=false;
          }
          return false;
		
	}
	
	
	public synchronized boolean PlayP2P(String umid,String sDevUserName,String sDevPwd,int iChNo,int iStreamNo)
	{
		// Derives the vendor id from the format of the device id, then opens as in the full
		// overload.
		return PlayP2P(vendorID(umid),umid,sDevUserName, sDevPwd, iChNo, iStreamNo);
	}
	
	
	
	public synchronized boolean PlayP2P(String umid,String sDevUserName,String sDevPwd,int iChNo,TVideoFile tmpvideofile)
	{
		// Uses stream number 1 when the caller gives none.
		return PlayP2P(umid,sDevUserName, sDevPwd, iChNo, 1, tmpvideofile);
	}
	
	
	
	/**
	 * P2P playback of a recorded file; for non-CCHSERVER types no source is built and the thread
	 * uses any existing one.
	 */
	public synchronized boolean PlayP2P(String umid,String sDevUserName,String sDevPwd,int iChNo,int iStreamNo, TVideoFile tmpvideofile)
	{
		try
		{
          boolean ret = true;
          if(!Isopening)
          {    
        	  Isopening=true;
        	  videofile=tmpvideofile;
				if(isStoping){
					Log.d("isStoping", "isStoping  正在停止中。。。。。。");
					Isopening=false;
						return false;
				}else{
					isStop=false;//等待开启
				    ThreadisTrue=true;
					if(DecodeGlDisplay==null)
					{
						DecodeGlDisplay = newDecodeDisplay();
					}
					DecodeGlDisplay.SetParam(this, ImageViewObj);
					if(ServerType==CCHSERVER)//0抓取前端设备的视频
					{
						mSourceControl = new NewLiveSource();
						mSourceControl.InitParam(vendorID(umid), umid, sDevUserName, sDevPwd, iChNo, iStreamNo,MediaStreamType, this);
					}				
					Thread Threadplay=new Thread(new Runnable() 
					{
						 public synchronized void run() 
						 {
							boolean ret = mSourceControl!=null&&mSourceControl.PlayP2P(videofile);
							if(!ret){
								Isopening=false;
							}else{
								if(null!=DecodeDisplayhandler)
								DecodeDisplayhandler.sendMessage(DecodeDisplayhandler.obtainMessage());	
							}
							
						}
					});
					Threadplay.start();
				ret = false;
			 }
        }
        return ret; 
        } catch (Exception e) {
             e.printStackTrace();            
             Isopening=false;
         }
         return false;
		
	}
	
		
	/**
	 * For CCHSERVER the source is set up from a stream server address and camera id; the other
	 * server types fall back to DeviceNo, as tmpPlay does.
	 */
	public synchronized boolean PlayDemo(String sStreamSrvIpaddr,int iStreamSrvPort,String sCameraId,int iVendorId,int iConnMode,String sConnParam)
	{
		try
		{
          boolean ret = true;
          if(!Isopening)
          {
        	  Isopening=true;
        	  if(isStoping){
              Log.d("isStoping", "isStoping  正在停止中。。。。。。");
              Isopening=false;
              return false;
        	  }else{
        		isStop=false;//等待开启
   	        	ThreadisTrue=true;
				if(DecodeGlDisplay==null)
				{
					DecodeGlDisplay = newDecodeDisplay();
				}
				DecodeGlDisplay.SetParam(this, ImageViewObj);
				if(ServerType==CCHSERVER)//0抓取前端设备的视频
				{
					mSourceControl = new NewLiveSource();
					mSourceControl.InitParam(sStreamSrvIpaddr, iStreamSrvPort, sCameraId, iVendorId, iConnMode, sConnParam);
				}
				else if(ServerType==OWSPSERVER)//1抓取P2P服务端流数据码
				{
					mSourceControl = new OwspLiveSource();
					mSourceControl.InitParam(DeviceNo, this);
				}
				else//其他类型使用Mp4Source
				{
					mSourceControl =  new Mp4Source(MediaStreamType);
					mSourceControl.InitParam(DeviceNo, this);
				}
				Thread Threadplay=new Thread(new Runnable() 
				{
					 public synchronized void run() 
					 {
						boolean ret = mSourceControl!=null&&mSourceControl.PlayDemo();
						if(!ret){
							Isopening=false;
						}else{
							if(null!=DecodeDisplayhandler)
							DecodeDisplayhandler.sendMessage(DecodeDisplayhandler.obtainMessage());	
						}
						
					}
				});
				Threadplay.start();
				ret = false;
			}}
	        return ret; 
	        } catch (Exception e) {
	            e.printStackTrace();
	            
	            Isopening=false;
	        }
	        return false;
		
	}
	
	/**
	 * Same source choice as PlayDemo, but the thread calls the source's PlayP2PDemo.
	 */
	public synchronized boolean PlayP2PDemo(String sStreamSrvIpaddr,int iStreamSrvPort,String sCameraId,int iVendorId,int iConnMode,String sConnParam)
	{
		try
		{
          boolean ret = true;
          if(!Isopening)
          { 
        	  Isopening=true;
        	  if(isStoping){
              Log.d("isStoping", "isStoping  正在停止中。。。。。。");
              Isopening=false;
              return false;
        	  }else{
        	  isStop=false;//等待开启
 	        	ThreadisTrue=true;
             if(DecodeGlDisplay==null)
	         {
		         DecodeGlDisplay = newDecodeDisplay();
	         }
	         DecodeGlDisplay.SetParam(this, ImageViewObj);
	           if(ServerType==CCHSERVER)//0抓取前端设备的视频
			  {
				mSourceControl = new NewLiveSource();
				mSourceControl.InitParam(sStreamSrvIpaddr, iStreamSrvPort, sCameraId, iVendorId, iConnMode, sConnParam);
			  }
	           else if(ServerType==OWSPSERVER)//1抓取P2P服务端流数据码
			  {
				mSourceControl = new OwspLiveSource();
				mSourceControl.InitParam(DeviceNo, this);
			  }
	          else//其他类型使用Mp4Source
			  {
				mSourceControl =  new Mp4Source(MediaStreamType);
				mSourceControl.InitParam(DeviceNo, this);
			  }
	          // Second isStoping check after the source is built. If a stop began meanwhile, no
	          // thread is started.
	          if(isStoping){
				Isopening=false;
				return false;
				}else{
				Thread Threadplay=new Thread(new Runnable() 
				{
					 public synchronized void run() 
					 {
						boolean ret = mSourceControl!=null&&mSourceControl.PlayP2PDemo();
						if(!ret){
							Isopening=false;
						}else{
						  if(null!=DecodeDisplayhandler)
							DecodeDisplayhandler.sendMessage(DecodeDisplayhandler.obtainMessage());	
						}
					}
				});
				Threadplay.start();
				ret = false;
			 }
        	  }
          }
	        return ret; 
          } catch (Exception e) {
              e.printStackTrace();            
              Isopening=false;
          }
          return false;
		
	}
	
	/**
	 * Stores the device number, stream type and view that the no-argument Play, the download start
	 * and the configuration calls read; it must run before them.
	 */
	public void InitParam(String tmpDeviceNo,int tmpMediaStreamType,GLSurfaceView ImageViewObj)
	{
		DeviceNo=tmpDeviceNo;
		MediaStreamType=tmpMediaStreamType;
		this.ImageViewObj=ImageViewObj;
	}
	
	/**
	 * Builds the display the play methods decode into; PlayerCore builds its ImageView twin.
	 */
	DecodeGlDisplay newDecodeDisplay()
	{
		return new DecodeGlDisplay(onFrameListenter);
	}
	
	public int getMediaStreamType() {
		return MediaStreamType;
	}

	public void setMediaStreamType(int mediaStreamType) {
		MediaStreamType = mediaStreamType;
	}
	
	
	public boolean bCleanLastView=true;
	
	public void SetbCleanLastView(boolean tempbCleanLastView)
	{
		bCleanLastView=tempbCleanLastView;
	}
	
	/**
	 * Returns 0 when no display exists, for example after Stop.
	 */
	public long getDataCount()
	{
		if(DecodeGlDisplay==null)
			return 0;
		return DecodeGlDisplay.getDataCount();
	}

	public void setDataCount(long dataCount)
	{
		if(DecodeGlDisplay!=null)
			DecodeGlDisplay.setDataCount(dataCount);
	}
	
	/**
	 * Tears down the session: alarm retrieval, then the display, then the source, then the bit
	 * rate. With no source, only connectType is reset and the display is left as it is.
	 */
	public void Stop() 
	{
		connectType="";
		if(mSourceControl!=null)
		{
			if(isStartAlarm&&isAlarmming)
			{
				// CameraStopGetAlarmInfo runs on its own thread so Stop does not wait for it.
				new Thread(){
					public void run() {
						CameraStopGetAlarmInfo();
					};
				}.start();
				isAlarmming=false;
			}
			try{
				// From now on, GetPlayerState reports 2 instead of 0 whenever no source exists.
				firststate=false;
				ThreadisTrue=false;
				// The display is stopped before the source and set to null, so the next play
				// method builds a new one.
				if(DecodeGlDisplay!=null)
				{
					DecodeGlDisplay.Stop();
					DecodeGlDisplay=null;
				}
					if(mSourceControl!=null){
						// The inner null check repeats the outer one after taking the source
						// object's monitor.
						synchronized (mSourceControl) {
							if(mSourceControl!=null){
								mSourceControl.Stop();
								isStop=true;
								mSourceControl=null;
								// Clears the cached codec together with the source it came from.
								tDevCodec=null;
							}	
						}
						
					}
				// Makes GetFrameBitRate read 0 until a new 4-second window completes.
				FrameBitRate=0;
			}catch(Exception e){
				isStoping=false;
				e.printStackTrace();
			}

			// Runs after both normal completion and the catch block, so isStoping is false
			// whenever Stop finds a source.
			isStoping=false;
		}
		
	}
	
	public synchronized void Realse()
	{
	}
	
	/**
	 * IsPausing is only set when a source exists; it makes PlayCoreGetCameraPlayerState report 6
	 * until Resume.
	 */
	public void Pause() 
	{
		if(mSourceControl != null)
		{
			mSourceControl.Pause();
			IsPausing=true;
		}
	}
	
	public void Resume() 
	{
		if(mSourceControl!=null)
		{
			mSourceControl.Resume();
			IsPausing=false;
		}
	}
	

	public void SetAlbumPath(String TempALBUM_PATH)
	{
		// A path without a name clears any name set by the two-argument overload.
		ALBUM_PATH=TempALBUM_PATH;
		PictureName="";
	}
	
	public void SetAlbumPath(String TempALBUM_PATH,String TempPictureName)
	{
		ALBUM_PATH=TempALBUM_PATH;
		PictureName=TempPictureName;
	}
	
	
	public void SetVideoPath(String TempVIDEO_PATH)
	{
		VIDEO_PATH=TempVIDEO_PATH;
	}
	
	public void SetVideoPath(String TempVIDEO_PATH,String TempVideoName)
	{
		VIDEO_PATH=TempVIDEO_PATH;
		this.TempVideoName=TempVideoName;
	}
	
	public String TempVideoName="";
	
	public void SetSnapPicture(boolean SnapPicture,String TempFilenamePrefix)
	{
		IsSnapPicture=SnapPicture;
		FilenamePrefix=TempFilenamePrefix;
	}
	
	public void SetSnapPicture(boolean SnapPicture)
	{
		IsSnapPicture=SnapPicture;

	}
	
	
	public boolean GetIsSnapPicture()
	{
		return IsSnapPicture;
	}
	
	
	/**
	 * A forced I-frame is requested from the source only when recording is being turned on;
	 * turning it off sends nothing. The prefix is replaced in both cases.
	 */
	public void SetSnapVideo(boolean SnapVideo,String TempFilenamePrefix)
	{	
		if(SnapVideo==true)		
		{
			RequForceIFrame();
		}
		IsSnapVideo=SnapVideo;
		FilenamePrefix=TempFilenamePrefix;
	}	
	
	public void SetSnapVideo(boolean SnapVideo)
	{	
		if(SnapVideo==true)		
		{
			RequForceIFrame();
		}
		IsSnapVideo=SnapVideo;
	}
	
	public boolean GetIsSnapVideo()
	{
		return IsSnapVideo;
	}
	
	public boolean PtzControling=false;
	
	/***
	 * 发送某个方向的PTZ命令
	 * PtzCmd	参考 {@link #CORE_MD_STOP}
	 * */
	public void SetPtz(int PtzCmd,int PtzData)
	{
		try{
			if(mSourceControl!=null){
			mSourceControl.SetPtz(PtzCmd, PtzData);
			
			if(PtzCmd==CORE_MD_STOP)
			{
				Thread.sleep(35);
				PtzControling=false;
			}
			else
			{
				PtzControling=true;
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 支持预置位
	 * 
	 * **/
	public void SetPtzEx(int PtzCmd,int PtzData){
		SetPtzEx(PtzCmd, PtzData,0,0);
	}
	
	/**
	 * Passes the two extra parameters to the source, for example for presets; SetPtzEx(cmd, data)
	 * sends 0 for both.
	 */
	public void SetPtzEx(int PtzCmd,int PtzData,int in_dwPtzExtParam1,int in_dwPtzExtParam2)
	{
		try{
			if(mSourceControl!=null){
			mSourceControl.SetPtzEx(PtzCmd, PtzData,in_dwPtzExtParam1,in_dwPtzExtParam2);		
			if(PtzCmd==CORE_MD_STOP)
			{
				Thread.sleep(35);
				PtzControling=false;
			}
			else
			{
				PtzControling=true;
			}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 when no source exists and 1 if the sleep or the source call throws; otherwise it
	 * returns the source's code, after a 35 ms pause on the calling thread.
	 */
	public int SendOpenLockCmd(String password){
		int tmpRet=0;
		try{
			if(mSourceControl!=null){
			Thread.sleep(35);
			tmpRet=mSourceControl.SendOpenLockCmd(password);	
			}
			
		}catch(Exception e){
			e.printStackTrace();
			tmpRet=1;
		}
		
		return tmpRet;
	}
	/**
	 * 发送俊接口控制命令
	 *
	 */
	public void SetDongJiControl(int PtzCmd,int PtzData)
	{
		try{
			if(mSourceControl!=null){
			mSourceControl.SetPtzEx(PtzCmd, PtzData);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 请求强制I帧
	 */
	public void  RequForceIFrame()
	{
		if(mSourceControl!=null)
		{
			mSourceControl.RequForceIFrame();
		}
	}
	
	//俊接口电池电量
	public int PowerLeft=100;
	/**获取电池电量**/
	public int GetDongJiPowerLeft()
	{
	    return PowerLeft;	
	}
	//俊接口设备版本号
	public int DeviceVersionNo=0;
	/**
	 * Cached result of GetDongJiDeviceVersion. It keeps its last string while DeviceVersionNo is 0
	 * or negative, and a number of four digits gives a two-digit major part, for example 1203
	 * becomes "v12.0.3".
	 */
	public String DeviceVersion="Unknow";
	/**获取俊接口设备版本**/
	public String GetDongJiDeviceVersion()
	{
		// 版本号如198表示v1.9.8
		if(DeviceVersionNo>0)
			DeviceVersion="v"+DeviceVersionNo/100+"."+DeviceVersionNo%100/10+"."+DeviceVersionNo%10;

		return DeviceVersion;
	}
	
	
	/**
	 * 设置当前播放时间，用于显示
	 * */
	public void SetCurrentPlayTime(int CurrentPlayTime)
	{
		// Only stores the value; the display's own time is what the getters read.
		this.CurrentPlayTime = CurrentPlayTime;
	}
	/**
	 * 获取当前播放时间，用于显示(格式化时间) 如0：01：23
	 */
	public String GetCurrentPlayTime()
	{
		if(DecodeGlDisplay!=null)
		{
			// With no display the text is built from 0.
			return Utility.FormateTime(DecodeGlDisplay.GetCurrentPlayTime());
		}
		return Utility.FormateTime(0);
	}
	
	
	
	/**
	 * 获取当前播放时间
	 * 
	 * */
	public int GetCurrentPlayTime_Int() {
		if (DecodeGlDisplay != null) {
			return DecodeGlDisplay.GetCurrentPlayTime();
		} else {
			return 0;
		}

	}
	
	/**
	 * Reads the display's current time, which is separate from its play position; 0 when no
	 * display exists.
	 */
	public int GetCurrentTime_Int() {
		if (DecodeGlDisplay != null) {
			return DecodeGlDisplay.getCurrentTime();
		} else {
			return 0;
		}

	}

	
	/**
	 * Returns 0 in every case; getStreamType further down reads the stream type from tDevNodeInfor
	 * instead.
	 */
	public int GetStreamType()
	{
		return 0;
	}
	
	
	/**
	 * 获取下一帧的数据
	 * 
	 * */
	public TSourceFrame GetNextVideoFrame() 
	{
		// A LastCountTime of 0 marks the start of a new window, both on the first call and after
		// each 4-second result.
		if(LastCountTime==0)
		{
			LastCountTime=System.currentTimeMillis();
			VideoBitRate=0;
		}
		
		TSourceFrame tmpFrame = null;
		if(mSourceControl!=null)
		{
			tmpFrame=mSourceControl.GetNextVideoFrame();
			if (tmpFrame!=null) 
			{
				if(OpenLog)
					Log.d("tmpFrame.EncodeType", "tmpFrame.EncodeType:"+tmpFrame.EncodeType);
				// Records the codec of the latest frame; only non-null frames count towards the
				// byte total.
				videotype=tmpFrame.EncodeType;
				VideoBitRate+=tmpFrame.iLen;
			}	
	
		}
		
		AVCountTime+=System.currentTimeMillis()-LastCountTime;
		LastCountTime=System.currentTimeMillis();
		if(AVCountTime>4000)
		{
			// The divisor assumes exactly 4 seconds, even though the window may run somewhat
			// longer. The int product stays exact only while a window holds fewer than 268435456
			// bytes.
			FrameBitRate=(VideoBitRate*8)/(4*1024);
			LastCountTime=0;
			VideoBitRate=0;
			AVCountTime=0;
			
		}
		
		return tmpFrame;			
	}
	
	/**
	 * Returns 0 when no source exists, the same as an empty queue.
	 */
	public int GetVideoFrameLeft()
	{
		int tmpFrameLeft=0;
		
		if(mSourceControl!=null)
			tmpFrameLeft=mSourceControl.GetVideoFrameLeft();
		
		return tmpFrameLeft;
	}
	
	/**
	 * Returns null when no source exists, which looks the same to the caller as no frame being
	 * ready.
	 */
	public TSourceFrame GetNextAudioFrame() 
	{
		if(mSourceControl!=null){
			return mSourceControl.GetNextAudioFrame();
		}
			return null;
			
	}
		
	public int GetAudioFrameLeft()
	{
		int tmpFrameLeft=0;
		
		if(mSourceControl!=null)
			tmpFrameLeft=mSourceControl.GetAudioFrameLeft();
		
		return tmpFrameLeft;
	}
	
	
	/**
	 * Sampling rates and the record chunk size are only stored; nothing in this class reads them.
	 */
	public int PlayerSamplingRate=8000;
	
	public void SetplayerSamplingRate(int MyplayerSamplingRate)
	{
		PlayerSamplingRate=MyplayerSamplingRate;
	}
	
	public int RecordSamplingRate=8000;
	public int RecordVocSize=640;
	
	public void SetRecordSamplingRate(int MyRecordSamplingRate)
	{
		RecordSamplingRate=MyRecordSamplingRate;
	}
	
	public void SetRecordVocSize(int MyRecordVocSize)
	{
		RecordVocSize=MyRecordVocSize;
	}
	
	
	public void SetPPTAudioType(int  Myaudioppttype){
		audioppttype=Myaudioppttype;
	}
	
	/**
	 * Set to null by Stop; CameraGetDevCodec declares a local with the same name and never writes
	 * this field.
	 */
	TDevCodec tDevCodec;
	
	/**
	 * Asks the live source every time and returns null when no source exists.
	 */
	public TDevCodec CameraGetDevCodec()
	{
		TDevCodec tDevCodec=null;
		
		if(mSourceControl!=null)
			tDevCodec=mSourceControl.CameraGetDevCodec();
		
		return tDevCodec;
	}
	
	
	public int CameraSetDevCodec(TDevCodec tDevCodec)
	{
		
		// -1 means no source exists; otherwise the source's own result code is returned.
		int tmpRetCode=-1;
		
		if(mSourceControl!=null)
			tmpRetCode=mSourceControl.CameraSetDevCodec(tDevCodec);
		
		return tmpRetCode;
	}
	
	
	public int GetPlayFrameRate()
	{
		int tmpPlayFrameRate=0;
		
		if(DecodeGlDisplay!=null)
			tmpPlayFrameRate=DecodeGlDisplay.GetPlayFrameRate();
		
		return tmpPlayFrameRate;
		
	}
	//连接类型
	private String connectType="";
	public String GetConnectedType(){
		if(mSourceControl!=null&&TextUtils.isEmpty(connectType)){
			connectType=mSourceControl.GetConnectedType();
		}
		return connectType;
	}
	
	/**
	 * Width and height come from the display and are 0 when no display exists.
	 */
	public int GetPlayFrameWidht()
	{
		int tmpPlayFrameWidht=0;
		
		if(DecodeGlDisplay!=null)
			tmpPlayFrameWidht=DecodeGlDisplay.GetFrameWidth();
		
		return tmpPlayFrameWidht;
		
	}
	
	public int GetPlayFrameHeight()
	{
		int tmpPlayFrameHeight=0;
		
		if(DecodeGlDisplay!=null)
			tmpPlayFrameHeight=DecodeGlDisplay.GetFrameHeight();
		
		return tmpPlayFrameHeight;
	}
	
	/**
	 * 获取当前的帧率
	 * 
	 * */
	public int GetFrameRate()
	{			
	    return  FrameRate;
	}
	
	/**
	 * 获取当前码率
	 * 
	 * */
	public int GetFrameBitRate()
	{			
		return  FrameBitRate;
	}

	/**
	 * Resets AllFileTime to 0 when no source exists, whereas the _Int variant keeps the previous
	 * value in that case.
	 */
	public String GetFileAllTime()
	{
		AllFileTime=0;
		
		if(mSourceControl!=null)
			AllFileTime=mSourceControl.GetFileAllTime();
		return Utility.FormateTime(AllFileTime);
	}
	
	public int GetFileAllTime_Int()
	{
		if(mSourceControl!=null)
			AllFileTime=mSourceControl.GetFileAllTime();
		return AllFileTime;
	}
	
	/**
	 * 获取当前播放文件的当前播放位置
	 * 
	 * */
	public int GetPlayFile_CurPlayPos()
	{
		// Position in the file being played, as reported by the source; 0 when no source exists.
		if(mSourceControl == null)
			return 0;
		else
			return mSourceControl.GetPlayTimeFile_CurPlayPos();
	}
	
	public int DisplayMode=0;
	public boolean isQueryDevInfo=false;
	
	/**
	 * A source state of 1 while isHaveVideodata is false is reported as 5; any other state is read
	 * from the source again and returned. With no source it returns 0 before the first Stop and 2
	 * afterwards.
	 */
	public synchronized int GetPlayerState()
	{
		int tmpPlayState=0;
		if(mSourceControl!=null){
			tmpPlayState=mSourceControl.GetSourceState();
			
			if(tmpPlayState==1&&!isHaveVideodata){
				tmpPlayState=5;	
			}else{
				tmpPlayState=mSourceControl.GetSourceState();
			}
			return tmpPlayState;
		}else{
			if(firststate){
				return 0;
			}
			return 2;
		}
				
	}
	
	
	
	/**
	 * Checks the flags in a fixed order: isStoping gives 7, isStop gives 4 and IsPausing gives 6.
	 * Only then is the source asked. Its 2 becomes 10 until video data arrives, and -201 or -222
	 * become 0. With no source and no flag set, the result is 0.
	 */
	public synchronized int PlayCoreGetCameraPlayerState()
	{
		int tmpPlayerState=0;
		if(isStoping){
			tmpPlayerState=7;
		}else if(isStop){
			tmpPlayerState=4;
		}else if(IsPausing){
			tmpPlayerState=6;			
		}else if(mSourceControl!=null){
			tmpPlayerState=mSourceControl.GetCameraPlayState();				
			if(tmpPlayerState==2&&!isHaveVideodata){
				tmpPlayerState=10;
			}else if(tmpPlayerState==-201||tmpPlayerState==-222){
					tmpPlayerState=0;
			}
		}			
		return tmpPlayerState;
	}
	
	/**
	 * For ServerType 100 the display clock is also moved to the target times 1000; for example,
	 * seeking to 30 sets 30000. Other server types leave the display clock to the source.
	 */
	public boolean SeekFilePos(int tmpSeekTime,int tmpSeekTpye)
	{
		boolean tmpSeekFilePos=false;
		if(mSourceControl!=null){
			tmpSeekFilePos=mSourceControl.SeekFilePos(tmpSeekTime, tmpSeekTpye);
			if(DecodeGlDisplay!=null&&ServerType==100){
				DecodeGlDisplay.SetCurrentPlayTime(tmpSeekTime*1000);
			}
		}
					
		return tmpSeekFilePos;
	
	}
	
	/**
	 * 播放控制
	 * */
	public int CameraPlayControl(int command,int type)
	{
		int res = -1;
		if(mSourceControl!=null)
		{
			// Command and type go to the source unchanged; -1 means no source exists.
			res = mSourceControl.Camera_PlayControl(command, type);

		}
		return res;
	}
	
	
	public void SetSeekTime(int TempSeekTime)
	{
		SeekTime=TempSeekTime;
	}
	
	public int GetSeekTime()
	{
		return SeekTime;
	}
	/**
	 * 设置播放模式
	 * */
	public void SetPlayModel(int tmpPlayModel)
	{
		this.PlayModel = tmpPlayModel;
	}
	/**
	 * 获取播放模式
	 * */
	public int GetPlayModel()
	{
		return PlayModel;
	}
	public void SetDisplayMode(int tmpDisplayModel)
	{
		DisplayMode=tmpDisplayModel;
	}
	
	
	public void SetPPtMode(boolean isdoubleppt)
	{
		DoublePPT=isdoubleppt;
	}
		
	private boolean OpenLog=false;
	public void SetOpenLog(boolean tmpOpenLog)
	{
		OpenLog=tmpOpenLog;
	}
	
	public boolean GetOpenLog()
	{
		return OpenLog;
	}
	
	/**
	 * 设置使用的RGB像素
	 * 用户可以直接使用：
	 * FMT_RGB565
	 * FMT_RGBA32
	 * */
	public void SetFMT_RGB(int tmpFMT_RGB)
	{
		FMT_RGB=tmpFMT_RGB;
	}
	
	
	 /**
	  * Any positive result from the source is reduced to 1. Zero and negative codes pass through
	  * unchanged, and -1 also means no source exists.
	  */
	 public int SendPPTAudio(ByteBuffer pInBuffer,int length,int isEncode)	
	 { 
		 int tmpSendPPTAudioRet=-1;
		 
		 if(mSourceControl!=null)
		 {
			 tmpSendPPTAudioRet=mSourceControl.SendPPTAudio(pInBuffer, length, isEncode);
			 if( tmpSendPPTAudioRet>0)
				 tmpSendPPTAudioRet=1;
		 }
		 
		return tmpSendPPTAudioRet;
	}
	
	
	public boolean GetIsPPT()
	{
		return IsPPTaudio;
	}
	
	public boolean GetIsVoicePause()
	{
		return voicePause;
	}
	
	/**
	 * voicePause is set whatever the source returns, even -22 when no source exists.
	 */
	public void CloseAudio()
	{
		PlayCtrlMediaStream(0, 1);
		voicePause=true;
	}
	
	public void OpenAudio()
	{
		PlayCtrlMediaStream(1, 1);
		voicePause=false;
	}
	
	/**
	 * Returns 1 as soon as the talk thread starts, before the talk is actually open; -1 only when
	 * no source exists. IsPPTaudio is set true at once and cleared again by the thread if
	 * StartPPtTalk returns 0 or less. Microphone capture on the display starts only after the
	 * source accepts the talk.
	 */
	public int StartPPTAudio()
	{
		int StartPPTAudio=1;
		IsPPTaudio=true;
		LogOut.d("StartPPTAudio", "StartPPTAudio .........00000000000000\n");
		if(mSourceControl!=null)
		{
			new Thread(){
				public void run() {
					// An audiotype outside 2 to 4 keeps the PCMA default.
					int audioencodetype = NPC_D_MON_CODEC_ID_AUDIO_PCMA;
					if (audiotype == 2) {
						audioencodetype = NPC_D_MON_CODEC_ID_AUDIO_PCMA;
					} else if (audiotype == 3) {
						audioencodetype = NPC_D_MON_CODEC_ID_AUDIO_ADPCM;
					} else if (audiotype == 4) {
						audioencodetype = NPC_D_MON_CODEC_ID_AUDIO_ADPCM_DJ;
					}
					
					long t1 =System.currentTimeMillis();
					LogOut.d("StartPPTAudio", "StartPPTAudio ....1111111111....."+audioencodetype);
					int startPPtRet = mSourceControl.StartPPtTalk(audioencodetype);
					LogOut.d("StartPPTAudio", "StartPPTAudio  startPPtRet="+startPPtRet+",coast time="+(System.currentTimeMillis()-t1));
					// A return of 0 or less counts as failure, and no recording is started.
					if(startPPtRet<=0)
					{
						IsPPTaudio=false;
					}
					else{
						if (DecodeGlDisplay != null) {
							DecodeGlDisplay.StartRecordAudio();
						}
					}
				};
				}.start();
			LogOut.d("StartPPTAudio", "StartPPTAudio sucess.........\n");
		}else{
			LogOut.d("StartPPTAudio", "StartPPTAudio .........fail 3333\n");
			StartPPTAudio=-1;
		}
		
		
		return StartPPTAudio;
	}
	
	/**
	 * Stops the talk on the source if one exists, but clears IsPPTaudio and stops display
	 * recording in every case.
	 */
	public void StopPPTAudio()
	{
		if(mSourceControl!=null)
		{
			mSourceControl.StopPPtTalk();
		}
		IsPPTaudio=false;
		if(DecodeGlDisplay!=null)
		{
			DecodeGlDisplay.StopRecordAudio();
		}
	}
	
	/**
	 * 控制多媒体数据流
	 * **/
	public int PlayCtrlMediaStream(int iCtrlOrder, int iMediaType)
	{
		// -22 is returned when no source exists.
		int ret =-22;
			if(mSourceControl!=null)
			   ret = mSourceControl.CtrlMediaStream(iCtrlOrder, iMediaType);
		
		return ret;
		
	}
	/**
	 * 开启下载某段时间文件
	 * **/
	public int PlayerCore_CameraRecFileStartDown(String sFileName, TDateTime tPlayBeginTime, TDateTime tPlayEndTime)
	{
		int ret = 0;
		// Only one download is kept: any earlier id is stopped, on the source that started it,
		// before a new one starts.
		if(mSourceControl!=null&&iDownloadId!=0)
		{
			mSourceControl.Down_CameraRecFileStopDown(iDownloadId);
			iDownloadId = 0;
		}
		if(ServerType==CCHSERVER)//0抓取前端设备的视频
		{
			mSourceControl = new NewLiveSource();
			mSourceControl.InitParam(DeviceNo, MediaStreamType, this);	
		}
		if(mSourceControl == null)
		{
			return 333;
		}

			iDownloadId = mSourceControl.Down_CameraRecFileStartDown(sFileName, tPlayBeginTime, tPlayEndTime);	
			if(iDownloadId==0)
			{
				ret = 1;
			}
		
		return ret;
	}
	/**
	 * 停止某段文件下载
	 * **/
	public void PlayerCore_CameraRecFileStopDown() 
	{
			// Stops the download and drops the source from the field; iDownloadId keeps its value.
			if(!(mSourceControl==null || iDownloadId==0)){
				mSourceControl.Down_CameraRecFileStopDown(iDownloadId);
				mSourceControl=null;			
			}	   
	}
	
	/**
	 * -333 means no source and -1 means no download; other values come from the source.
	 */
	public int PlayerCore_CameraRecFileQueryState() 
	{
		if(mSourceControl==null){
				return -333;
		}else{
			if (iDownloadId == 0)
				return -1;
			else
				return mSourceControl.Down_CameraRecFileQueryState(iDownloadId);
		}

	}
	
	public int PlayerCore_CameraRecFileGetPercent() 
	{
		if(mSourceControl==null){
			return -333;
		}else{
			if (iDownloadId == 0)
				return -1;
			else
				return mSourceControl.Down_CameraRecFileGetPercent(iDownloadId);
		}

	}
	
	/**
	 * Returns null unless both a source and a download id exist; the frame details are written
	 * into tFrameInfo by the source.
	 */
	public byte[] PlayerCore_CameraRecFileGetFrame(int iTimeout, TMediaFrameInfo tFrameInfo)
	{
		
		if(mSourceControl!=null&&iDownloadId!=0)
		{
			return mSourceControl.Down_CameraRecFileGetFrame(iDownloadId, iTimeout, tFrameInfo);
		}
		return null;
	}
	
	
	
	/**
	 * Copies the begin and end parts and the file fields one by one into a new record. It does not
	 * check that the end follows the begin.
	 */
	public TRecFileInfo CopyVideoFile_2_RecFileInfo(TVideoFile videoFile)
	{
		TRecFileInfo recFileInfo=new TRecFileInfo();
		recFileInfo.iEndDay=videoFile.eday;
		recFileInfo.iEndHour=videoFile.ehour;
		recFileInfo.iEndMonth=videoFile.emonth;
		recFileInfo.iEndMinute=videoFile.eminute;
		recFileInfo.iEndSecond=videoFile.esecond;
		recFileInfo.iEndYear=videoFile.eyear;
		recFileInfo.sFileName=videoFile.FileName;
		recFileInfo.iFileSize=videoFile.nFileSize;
		recFileInfo.iFileType=videoFile.nFileType;
		recFileInfo.iParam1=videoFile.nParam1;
		recFileInfo.iParam2=videoFile.nParam2;
		recFileInfo.iBeginDay=videoFile.sday;
		recFileInfo.iBeginHour=videoFile.shour;
		recFileInfo.iBeginMinute=videoFile.sminute;
		recFileInfo.iBeginMonth=videoFile.smonth;
		recFileInfo.iBeginSecond=videoFile.ssecond;
		recFileInfo.iBeginYear=videoFile.syear;
		return recFileInfo;
	}
	
	/**
	 * Passed to each new display in newDecodeDisplay and pushed into the current one by the
	 * setter, so it reaches the display whether it is set before or after playing starts.
	 */
	OnFrameListenter onFrameListenter;
	
	public OnFrameListenter getOnFrameListenter()
	{
		return onFrameListenter;
	}
	public void setOnFrameListenter(OnFrameListenter onFrameListenter)
	{
		this.onFrameListenter=onFrameListenter;
		if(DecodeGlDisplay!=null){
			DecodeGlDisplay.onFrameListenter=onFrameListenter;
		}
	}
	
	 /**
	  * Built with the no-argument Handler constructor, so the object must be created on a thread
	  * with a Looper. Each open thread posts one message after a successful open. The message
	  * starts the display and clears isStop and Isopening.
	  */
	 Handler DecodeDisplayhandler=new Handler(){
	        @Override  
	        public void handleMessage(Message msg)
	        {
	        	if(null!=DecodeGlDisplay)
	        	{
	        		DecodeGlDisplay.Play();  
	        		isStop=false;//等待开启
	        		Isopening=false;
	        	}
	        	// Cleared even when no display exists, so a new play attempt is not blocked.
	        	Isopening=false;
	            super.handleMessage(msg);  
	        }
	    };
		/**************************透传相关*************************************/
		/**打开透传串口**/
		/**
		 * in_iComType   COM类型
		 * in_iPortNo	COM端口号
		 * in_iBaudRate	COM口波特率
		 * in_iDataBit   COM口数据位
		 * in_iStopBit   COM口停止位
		 * in_iCheckBit  COM口校验位
		 * **/
		public int CameraPlayerCore_ComOpen(int in_iComType,
							  int in_iPortNo,
							  int in_iBaudRate,
							  int in_iDataBit,
							  int in_iStopBit,
							  int in_iCheckBit
							  )
		{
			// 150 is returned when no source exists; otherwise the source's result code passes
			// through. The same holds for the close and send calls below.
			int res = 0;
			if(mSourceControl==null)
			{
				return 150;
			}
			res = mSourceControl.CameraSrc_ComOpen(in_iComType, in_iPortNo, in_iBaudRate, in_iDataBit, in_iStopBit, in_iCheckBit);
			return res;
		}
		/**关闭透传串口**/
		/**
		 * in_iComType      COM类型
		 * in_iPortNo		COM端口号
		 * **/
		public int CameraPlayerCore_ComClose(int in_iComType,
				 int in_iPortNo
				 )
		{
			int res = 0;
			if(mSourceControl==null)
			{
				return 150;
			}
			res = mSourceControl.CameraSrc_ComClose(in_iComType,in_iPortNo);
			return res;
		}
		/**发送透传数据**/
		public int CameraPlayerCore_ComSendData(int in_iComType,
				int in_iPortNo,
				byte[] in_jbComDataBuf,
				int in_iComDataLen
				)
		{
			int res = 0;
			if(mSourceControl==null)
			{
				return 150;
			}
			res = mSourceControl.CameraSrc_ComSendData(in_iComType,in_iPortNo,in_jbComDataBuf,in_iComDataLen);
			return res;

			}
		/**********************************end*******************************************/
		
		
	/**控制mp4 播放的速度*/  
	public int ControlMp4PlaySpeed(int Speed)	
	{
		// 0 is returned when no source exists.
		if(mSourceControl!=null)
			return mSourceControl.ControlMp4PlaySpeed(Speed);
		else
			return 0;		
	}
	
	/**
	 * Reads the file header with a new parser on each call, independent of any session; the result
	 * may be null as the parser returns it.
	 */
	public TMp4FileInfo GetMp4FileInfo(String Mp4FileName)
	{
		Mp4StreamParser tmpStreamParser=new Mp4StreamParser();
		TMp4FileInfo mp4FileInfo=null;
		
		if(tmpStreamParser!=null)
		{
			Log.e("GetMp4FileInfo", "GetMp4FileInfo is "+Mp4FileName);
			mp4FileInfo=tmpStreamParser.GetMp4FileInfo(Mp4FileName);
		}
		
		
		return mp4FileInfo;
	}
	
	
	/**
	 * Each configuration call builds its own source, so a playing session's source in
	 * mSourceControl stays as it is.
	 */
	public int CameraGetAlarmMotion(String DeviceNo, TAlarmMotionDetect joCfgObj)
	{
		SourceInterface source = new NewLiveSource();
		source.InitParam(DeviceNo, MediaStreamType, this);
		return source.CameraGetAlarmMotion(joCfgObj);
	}
	
	public int CameraSetAlarmProbe(String DeviceNo, TAlarmProbe joCfgObj)
	{
		SourceInterface source = new NewLiveSource();
		source.InitParam(DeviceNo, MediaStreamType, this);
		return source.CameraSetAlarmProbe(joCfgObj);
	}
	
	public int CameraGetAlarmProbe(String DeviceNo, TAlarmProbe joCfgObj)
	{
		SourceInterface source = new NewLiveSource();
		source.InitParam(DeviceNo, MediaStreamType, this);
		return source.CameraGetAlarmProbe(joCfgObj);
	}
	
	public int CameraSetAlarmMotion(String DeviceNo, TAlarmMotionDetect joCfgObj)
	{
		SourceInterface source = new NewLiveSource();
		source.InitParam(DeviceNo, MediaStreamType, this);
		return source.CameraSetAlarmMotion(joCfgObj);
	}
	
	public int CameraGetCameraParam(String DeviceNo, TCameraParam joCfgObj)
	{
		SourceInterface source = new NewLiveSource();
		source.InitParam(DeviceNo, MediaStreamType, this);
		return source.CameraGetCameraParam(joCfgObj);
	}
	
	public int CameraSetCameraParam(String DeviceNo, TCameraParam joCfgObj)
	{
		SourceInterface source = new NewLiveSource();
		source.InitParam(DeviceNo, MediaStreamType, this);
		return source.CameraSetCameraParam(joCfgObj);
	}
	/**
	 * Uses a separate source built from the address arguments to read the channel count, leaving
	 * the playing source alone.
	 */
	public int CameraGetDevChNum(int iVendorId,String sDevAddr,int iDevPort,String sDevUserName,String sDevPwd,int iChNo,int iStreamNo)
	{
		SourceInterface source = new NewLiveSource();
		source.InitParam(iVendorId,sDevAddr,iDevPort,sDevUserName,sDevPwd,iChNo,iStreamNo,MediaStreamType, this);
		return source.CameraGetDevChNum();	
	}
	
	
	/**
	 * Plays a time range on the device set by InitParam. Unlike the file version, it neither
	 * clears isStop nor checks isStoping. isStop keeps the value Stop gave it until the handler
	 * runs after a successful open, so PlayCoreGetCameraPlayerState reports 4 in the meantime.
	 */
	public synchronized boolean PlayTimeFile(final TDateTime tPlayBeginTime,final TDateTime tPlayEndTime,final int iPlayType)
	{
		try
		{
          boolean ret = true;
          if(!Isopening)
          {
			Isopening=true;
			if (GetPlayerState() == 1)
				Stop();
			ThreadisTrue = true;
			if (DecodeGlDisplay == null) {
				DecodeGlDisplay = newDecodeDisplay();
			}
			DecodeGlDisplay.SetParam(this, ImageViewObj);
			if (ServerType == CCHSERVER)// 0抓取前端设备的视频
			{
				mSourceControl = new NewLiveSource();
				mSourceControl.InitParam(DeviceNo, MediaStreamType, this);
				Thread Threadplay = new Thread(new Runnable() {
					public synchronized void run() {
						boolean ret = mSourceControl!=null&&mSourceControl.PlayTimeFile(tPlayBeginTime, tPlayEndTime, iPlayType);
						if (!ret) {
							Isopening = false;
						} else {
							if (null != DecodeDisplayhandler)
								DecodeDisplayhandler.sendMessage(DecodeDisplayhandler.obtainMessage());
						}

					}
				});
				Threadplay.start();
				ret = false;
			} else {
				Log.e("PlayerCore", "PlayTimeFile ServerType error.");
				Isopening=false;
				ret = false;
			}
          }
        return ret; 
        } catch (Exception e) {
            e.printStackTrace();            
            Isopening=false;
        }		
        return false;
		}
	
	
	/**
	 * Same as the version above, but the source is built from address arguments with a stream
	 * number of -1.
	 */
	public synchronized boolean PlayTimeFile(int iVendorId,String sDevAddr,int iDevPort,String sDevUserName,
			String sDevPwd,int iChNo,final TDateTime tPlayBeginTime,final TDateTime tPlayEndTime,final int iPlayType)
	{
		try
		{
          boolean ret = true;
          if(!Isopening)
          {
			Isopening=true;
			if (GetPlayerState() == 1)
				Stop();

			ThreadisTrue = true;
			if (DecodeGlDisplay == null) {
				DecodeGlDisplay = newDecodeDisplay();
			}
			DecodeGlDisplay.SetParam(this, ImageViewObj);
			if (ServerType == CCHSERVER)// 0抓取前端设备的视频
			{
				mSourceControl = new NewLiveSource();
				mSourceControl.InitParam(iVendorId,sDevAddr, iDevPort, sDevUserName, sDevPwd, iChNo,-1, MediaStreamType, this);
				Thread Threadplay = new Thread(new Runnable() {
					public synchronized void run() {
						boolean ret = mSourceControl!=null&&mSourceControl.PlayTimeFile(tPlayBeginTime, tPlayEndTime, iPlayType);
						if (!ret) {
							Isopening = false;
						} else {
							if (null != DecodeDisplayhandler)
								DecodeDisplayhandler.sendMessage(DecodeDisplayhandler.obtainMessage());
						}
					}
				});
				Threadplay.start();
				ret = false;
			} else {
				Log.e("PlayerCore", "PlayTimeFile ServerType error.");
				Isopening=false;
				ret = false;
			}
		}
        return ret; 
        } catch (Exception e) {
            e.printStackTrace();            
            Isopening=false;
        }		
        return false;
	}


	/**
	 * Switches only while PlayCoreGetCameraPlayerState reads 2, that is, a live source with video
	 * data and no stop or pause flag; otherwise -1.
	 */
	public int CameraSwitchChannel(int iSwitchChNo,int iSwitchStreamNo)
	{
		int ret = -1;
		if(mSourceControl!=null&&PlayCoreGetCameraPlayerState()==2)
		{
			Log.d("CameraSwitchChannel", iSwitchChNo+"->"+"CameraSwitchChannel:"+iSwitchStreamNo);
			ret = mSourceControl.CameraSwitchChannel(iSwitchChNo, iSwitchStreamNo);
		}
		return ret;
	}
	/**
	 * -1 until channel info has been queried during Play.
	 */
	public int getStreamType()
	{
		int ret = -1;
		if(mSourceControl!=null&&tDevNodeInfor!=null)
		{
			ret=tDevNodeInfor.streamtype;
			}
		return ret;
	}
	/**
	 * Keeps the current channel and changes only the stream. tDevNodeInfor and MediaStreamType are
	 * updated only when the switch returns 0. The result is 1 whenever channel info exists,
	 * whether or not the switch worked, and -1 otherwise.
	 */
	public int CameraSwitchChannel(int iSwitchStreamNo){
		int ret = -1;
		if(mSourceControl!=null&&tDevNodeInfor!=null)
		{
			if(CameraSwitchChannel(tDevNodeInfor.iChNo,iSwitchStreamNo)==0)
			{
			 tDevNodeInfor.streamtype=iSwitchStreamNo;
			 MediaStreamType=tDevNodeInfor.streamtype;
			}
			ret=1;
		}
		return ret;
	}
	
	/**
	 * null when no source exists; tmpPlay stores the result in tDevNodeInfor when isQueryDevInfo
	 * is set.
	 */
	public TDevNodeInfor CameraQueryChInfo()
	{
		TDevNodeInfor ret = null;
		if(mSourceControl!=null)
		{
			ret = mSourceControl.CameraQueryChInfo();
		}
		return ret;
	}
	
	public int CameraGetCameraParamEx(int iChNo,String DeviceNo, TCameraParam joCfgObj)
	{
		SourceInterface source = new NewLiveSource();
		source.InitParam(DeviceNo, MediaStreamType, this);
		return  source.CameraGetCameraParamEx(iChNo,joCfgObj);
	}
	
	public int CameraGetAlarmProbeEx(int iChNo,String DeviceNo, TAlarmProbe joCfgObj)
	{
		SourceInterface source = new NewLiveSource();
		source.InitParam(DeviceNo, MediaStreamType, this);
		return source.CameraGetAlarmProbeEx(iChNo,joCfgObj);
	}

	
	public int CameraGetAlarmMotionEx(int iChNo,String DeviceNo, TAlarmMotionDetect joCfgObj)
	{
		SourceInterface source = new NewLiveSource();
		source.InitParam(DeviceNo, MediaStreamType, this);
		return  source.CameraGetAlarmMotionEx(iChNo,joCfgObj);
	}
	
	
	/**
	 * Builds a separate source from the device id with stream 1, then writes the motion settings
	 * through it.
	 */
	public int CameraSetAlarmMotion(String umid,String sDevUserName,String sDevPwd,int iChNo,TAlarmMotionDetect joCfgObj)
	{
		SourceInterface source = new NewLiveSource();
		source.InitParam(vendorID(umid), umid, sDevUserName, sDevPwd, iChNo,1, MediaStreamType, this);
		return source.CameraSetAlarmMotionEx(joCfgObj);
	}
	
	public int CameraGetAlarmMotionEx(String umid,String sDevUserName,String sDevPwd,int iChNo,TAlarmMotionDetect joCfgObj)
	{
		SourceInterface source = new NewLiveSource();
		source.InitParam(vendorID(umid), umid, sDevUserName, sDevPwd, iChNo,1, MediaStreamType, this);
		return source.UMID_CameraGetAlarmMotionEx(iChNo,joCfgObj);
	}

	
	
	public int CameraGetAlarmProbeEx(String umid,String sDevUserName,String sDevPwd,int iChNo,TAlarmProbe joCfgObj)
	{
		SourceInterface source = new NewLiveSource();
		source.InitParam(vendorID(umid), umid, sDevUserName, sDevPwd, iChNo,1, MediaStreamType, this);
		return  source.UMID_CameraGetAlarmProbeEx(iChNo,joCfgObj);
	}
		
		
	public int CameraSetAlarmProbeEx(String umid,String sDevUserName,String sDevPwd,int iChNo,TAlarmProbe joCfgObj)
	{
		SourceInterface source = new NewLiveSource();
		source.InitParam(vendorID(umid), umid, sDevUserName, sDevPwd, iChNo,1, MediaStreamType, this);
		return source.UMID_CameraSetAlarmProbeEx(iChNo, joCfgObj);
	}
	/**
	 * A 16-character id maps to NPC_D_MON_VENDOR_ID_HZXM. Otherwise the first two characters are
	 * compared with "xm" in any letter case, for example "Xm" also maps to HZXM. Any other id maps
	 * to NPC_D_MON_VENDOR_ID_UMSP. An id shorter than two characters makes substring throw, and a
	 * null id throws as well.
	 */
	int vendorID(String umid) {
		if (umid.length() == 16) {
			return Constants.NPC_D_MON_VENDOR_ID_HZXM;
		} else if (umid.substring(0, 2).contains("xm") 
				|| umid.substring(0, 2).contains("XM")
				|| umid.substring(0, 2).contains("Xm")
				|| umid.substring(0, 2).contains("xM")) {
			return Constants.NPC_D_MON_VENDOR_ID_HZXM;
		} else {
			return Constants.NPC_D_MON_VENDOR_ID_UMSP;
		}
	}
	/**
	 * Reads one alarm frame from the playing source; null when none exists.
	 */
	public TAlarmFrame CameraGetAlarmInfo(){
		TAlarmFrame ret = null;
		if(mSourceControl != null){
			ret = mSourceControl.CameraGetAlarmInfo();
		}
		return ret;
	}
	/**
	 * Set by the PlayAddress open thread when alarm retrieval starts, and cleared by Stop after it
	 * schedules the stop.
	 */
	private boolean isAlarmming = false;
	public int CameraStartGetAlarmInfo()
	{
		int ret =-1;
		if(mSourceControl != null)
		{
			ret = mSourceControl.CameraStartGetAlarmInfo();
		}
		return ret;
	}
	
	public int CameraStopGetAlarmInfo()
	{
		int ret = -1;
		if(mSourceControl != null)
		{
			ret = mSourceControl.CameraStopGetAlarmInfo();
		}
		return ret;
		
	}
	
	/**
	 * 
	 * @param sDevUserId
	 * @return 0：查询成功；-1：查询失败
	 */
	public int QueryChannleList(String sDevUserId)
	{
		int ret = -1;
		if(mSourceControl != null)
		{
			ret = mSourceControl.QueryChannleList(sDevUserId);
		}
		return ret;
	}
	
	/**
	 * 如果查询到最后一个则返回null
	 */
	public TDevChannelInfo GetNextChannel()
	{
		TDevChannelInfo ret = null;
		if(mSourceControl!=null)
		{
			ret = mSourceControl.GetNextChannel();
		}
		return ret;
	}
	
	/**
	 * Same query-then-iterate pattern as channels, this time for record types read with
	 * GetNextRecordType.
	 */
	public int QueryRecordTypeList(String sDevUserId)
	{
		int ret = -1;
		if(mSourceControl != null)
		{
			ret = mSourceControl.QueryRecordTypeList(sDevUserId);
		}
		return ret;
	}
	
	
	/**
	 * 如果查询到最后一个则返回null
	 */
	public TDevRecordType GetNextRecordType()
	{
		TDevRecordType ret = null;
		if(mSourceControl!=null)
		{
			ret = mSourceControl.GetNextRecordType();
		}
		return ret;
	}
	
	/**
	 * Alarm types follow the same pattern and are read with Camera_GetNextAlarmType.
	 */
	public int CameraCallCustomFuncQueryDevAlarmType(String sDevUserId)
	{
		int ret = -1;
		if(mSourceControl != null)
		{
			ret = mSourceControl.CameraCallCustomFuncQueryDevAlarmType(sDevUserId);
		}
		return ret;
	}
	
	
	public TDevAlarmEvent Camera_GetNextAlarmType()
	{
		TDevAlarmEvent ret = null;
		if(mSourceControl != null)
		{
			ret = mSourceControl.Camera_GetNextAlarmType();
		}
		return ret;	
	}
	/**
	 * Receives the results of getCustomData; when it is null, the queries still run but nothing is
	 * reported.
	 */
	CustomIntface customIntface;
	public void setCustomCallback(CustomIntface customIntface)
	{
		this.customIntface = customIntface;
	}
	

	/*
	 * 自定义扩展接口
	 */
	private void getCustomData(String sDevAddr,String userName){
		List<TDevChannelInfo> lTDevChannelInfos = new ArrayList<TDevChannelInfo>();
		List<TDevRecordType> lTDevRecordType = new ArrayList<TDevRecordType>();
		List<TDevAlarmEvent> lTDevAlarmEvent = new ArrayList<TDevAlarmEvent>();
		
		int iRet = QueryChannleList(userName);
		if(iRet==0)
		{
			while(true)
			{	
				TDevChannelInfo info = GetNextChannel();
				if(info!=null)
				{
					lTDevChannelInfos.add(TDevChannelInfo.copy(info));
					Log.d("getCustomData","GetNextChannel:获取通道信息:"+info.sDevName);
				}
				else
				{
					break;
				}			
			}
		}
		else 
		{
			Log.d("getCustomData","getCustomData:获取通道信息失败");
			return;
		}
		
		iRet = QueryRecordTypeList(userName);
		if(iRet==0)
		{
			while(true)
			{	
				TDevRecordType info = GetNextRecordType();
				if(info!=null)
				{
					lTDevRecordType.add(TDevRecordType.copy(info));
					Log.d("getCustomData","GetNextRecordType:获取录像类型"+info.name);
				}
				else
				{
					break;
				}			
			}
		}
		else 
		{
			Log.d("getCustomData","getCustomData:获取录像类型失败");
			return;
		}
		
		
		iRet = CameraCallCustomFuncQueryDevAlarmType(userName);
		if(iRet==0)
		{
			while(true)
			{	
				TDevAlarmEvent info = Camera_GetNextAlarmType();
				if(info!=null)
				{
					Log.d("getCustomData","Camera_GetNextAlarmType:获取报警类型"+info.alarmName);
					lTDevAlarmEvent.add(TDevAlarmEvent.copy(info));
				}
				else
				{
					break;
				}			
		   } 
		}else 
		{
			Log.d("getCustomData","getCustomData:获取报警类型失败");
			return;
		}
		
		// Bundles the three lists, which may be empty, into one object for the callback.
		TCustomData tCustomData = new TCustomData();
		tCustomData.tDevChannelInfo = lTDevChannelInfos;
		tCustomData.tDevAlarmEvent = lTDevAlarmEvent;
		tCustomData.tDevRecordType = lTDevRecordType;
		if(customIntface!=null)
		{
			customIntface.CallBack(sDevAddr,tCustomData);	
		}
	}
	
	/**
	 * 查询电源状态 
	 * @return
	 */
	public int KlGetPowerState()
	{
		// Every Kl call returns -1 when no source exists and otherwise passes the source's code
		// through.
		int ret=-1;
		if(mSourceControl!=null)
			ret = mSourceControl.KlGetPowerState();
		return ret;
	}
	
	/**
	 * 开启电源
	 * @return 0 成功; -1 失败
	 */
	public int KlPowerOn()
	{
		int ret=-1;
		if(mSourceControl!=null)
			ret = mSourceControl.KlPowerOn();
		return ret;
	}
	/**
	 * 关闭电源
	 * @return 0 成功; -1 失败
	 */
	public int KlPowerOff()
	{
		int ret = -1;
		if(mSourceControl!=null)
			ret = mSourceControl.KlPowerOff();
		return ret;
	}
	/**
	 * 打开灯
	 * @return 0 成功; -1 失败；
	 */
	public int KlLedOn()
	{
		int ret = -1;
		if(mSourceControl!=null)
			ret = mSourceControl.KlLedOn();
		return ret;
	}
	/**
	 * 关闭灯
	 * @return 0 成功; -1 失败；
	 */
	public int KlLedOff()
	{
		int ret = -1;
		if(mSourceControl!=null)
			ret = mSourceControl.KlLedOff();
		return ret;
	}
	/**
	 * 获取电池电量
	 * @return -1 失败
	 */
	public int KlGetBatteryState()
	{
		int ret = -1;
		if(mSourceControl!=null)
			ret = mSourceControl.KlGetBatteryState();
		return ret;
	}
	/**
	 * 查询设备当前工作状态
	 * @return -1 失败
	 */
	public int KlGetWorkState()
	{
		int ret = -1;
		if(mSourceControl!=null)
			ret = mSourceControl.KlGetWorkState();
		return ret;
	}
	/**
	 * 设置监护模式
	 * @param mode 模式值
	 * @return
	 */
	public int KlSetMonitorMode(int mode)
	{
		int ret = -1;
		if(mSourceControl!=null)
			ret = mSourceControl.KlSetMonitorMode(mode);
		return ret;
	}
	
	/**
	 * 设置工作状态
	 * @param workMode 工作状态
	 * @return
	 */
	public int KlSetWorkState(int workMode)
	{
		int ret = -1;
		if(mSourceControl!=null)
		{
			ret = mSourceControl.KlSetWorkState(workMode);
		}
		return ret;
	}
	
	/**
	 * 同步设备时间
	 * @return
	 */
	public int KlSyncTime(TDateTime tDateTime)
	{
		int ret = -1;
		if(mSourceControl!=null)
		{
			ret = mSourceControl.KlSyncTime(tDateTime);
		}
		return ret;
	}
	
	/**
	 * 控制方向
	 * @param direct 方向命令
	 * @return
	 */
	public int KlControlDirection(int direct)
	{
		int ret = -1;
		if(mSourceControl!=null)
		{
			ret = mSourceControl.KlControlDirection(direct);
		}
		return ret;
	}
	public boolean  isKLPlay=false;
	
	public boolean isHaveVideodata=false;

	/**
	 * Stored with bcycle by SetVideorecordtime, which returns 1 in every case; this class does not
	 * read either value.
	 */
	public int Videorecordtime=1200;
	
	public boolean bcycle=false;
	
	public int SetVideorecordtime(int tmpvideorecordtime,boolean tmpbcycle){
		
		Videorecordtime=tmpvideorecordtime;
		bcycle=tmpbcycle;
		return 1;
	}
	
	public int glYuvDisplayMode=0;
	
	/**
	 * Must be set before PlayAddress for its open thread to start alarm retrieval; Stop checks it
	 * together with isAlarmming.
	 */
	public boolean isStartAlarm=false;//是否接收报警
	/**
	 * When set, the PlayAddress open thread runs getCustomData with the device address and user
	 * name after a successful open.
	 */
	public boolean iCustom=false;//自定义接口
	
	long slowFrameTime=0;
	boolean isKLSetHighFrame=false;
	boolean isKLSetFrameing=false;

}
