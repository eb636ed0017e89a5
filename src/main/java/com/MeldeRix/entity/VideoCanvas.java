/*
 * Wraps one PlayerCore video stream in a RelativeLayout tile that the class builds itself: an
 * ImageView for frames, a red REC label, a centred spinner and a state text. Prepare configures
 * the player, its picture and recording paths and the device id. After that, isPrepared() gates
 * most calls by checking the player's DeviceNo. Play shows the spinner and starts the player; Stop
 * and Reconnect run the synchronized stop on a worker thread, then post to handler, which either
 * restores the placeholder image or plays again. Polling getState schedules a single thumbnail
 * snapshot after playback starts and then notifies refreshListhandler.
 */
package com.MeldeRix.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.CyvaNor.R;
import com.MeldeRix.utils.Imagedeal;
import com.MeldeRix.utils.LocalFile;
import com.MeldeRix.utils.Utility;
import com.Player.Core.PlayerCore;

import java.io.File;

public class VideoCanvas {
	/**
	 * Separator in thumbnail file names: deleteSameThumb compares the part before the first "-"
	 * with a device id.
	 */
	private static final String SEPERATER = "-";
	private RelativeLayout rlBackground;
	public ImageView imgVideo;
	public TextView tvisRecordingStatus;
	ProgressBar progressBar;

	public String Name;
	public String DevId;
	public int MediaStreamType;
	public int StreamParserType;

	private Context context;
	public boolean isShow = false;
	public boolean hasPrepare = false;
	public int tag;
	int index;
	private boolean IsAudio;

	public Imagedeal deal;
	private String imageDir;
	private String videoDir;
	private int parentID;
	private TextView tvState;
	public PlayerCore player;
	/**
	 * Reset to 0 by Prepare and read through getReconnectCount.
	 */
	private int ReconnectCount = 0;
	public static final int MAX_RECONNECT_COUNT = 10;
	/**
	 * Message codes for handler: STATE follows Stop, and RECONENT follows Reconnect.
	 */
	protected static final int STATE = 0;
	protected static final int RECONENT = 1;
	protected static final int SNAP = 2;
	private boolean isFullScreen = false;
	private boolean isAutoPlay = false;
	
	
	public boolean IsOpenSound = false;

	// STATE: 停止后恢复默认画面; RECONENT: 重连后重新播放
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==STATE) {
				// The placeholder is only restored when clearing is enabled; Prepare and setStream
				// turn it off so the last frame stays visible.
				if ( tempbCleanLastView) {
					imgVideo.setImageResource(R.drawable.logo_add);
				}
				
			}else if(msg.what==RECONENT){
				// Runs only after the worker thread in Reconnect has finished stop and cleared
				// isStoping, so the guard in Play lets it through.
				Play();
				
			}
		}
	};
	
	public Handler getRefreshListhandler() {
		return refreshListhandler;
	}

	public void setRefreshListhandler(Handler refreshListhandler) {
		this.refreshListhandler = refreshListhandler;
	}

	/**
	 * True while a worker thread from Stop or Reconnect is inside stop(); Play does nothing while
	 * it is set.
	 */
	boolean isStoping = false;
	Handler refreshListhandler;
	boolean isScale = false;
	/**
	 * Player data counts summed at each stop(), so the total survives player restarts.
	 */
	long datacount = 0;
	/**
	 * W and H size the tile; isScreenScale picks FIT_CENTER to keep the frame's aspect ratio, or
	 * FIT_XY to stretch it to fill the tile.
	 */
	public VideoCanvas(int W, int H, Context ctx, boolean isScreenScale) {
		this.context = ctx;
		this.isScale = isScreenScale;
		this.rlBackground = new RelativeLayout(ctx);
		RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams(W, H);
		bp.rightMargin = 2;
		bp.bottomMargin = 2;
		bp.topMargin = 2;
		bp.bottomMargin = 2;

		this.rlBackground.setLayoutParams(bp);
		this.rlBackground.setPadding(2, 2, 2, 2);

		this.imgVideo = new ImageView(ctx);
		// Software layer only on API levels 11 to 13, as decided by getSDKVersionIsTabalets.
		if (getSDKVersionIsTabalets()) {
			imgVideo.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
		}
		imgVideo.setScaleType(isScreenScale ? ScaleType.FIT_CENTER
				: ScaleType.FIT_XY);

		this.imgVideo.setBackgroundResource(R.drawable.video_gray_bg);
		this.imgVideo.setPadding(2, 2, 2, 2);
		this.imgVideo.setImageResource(R.drawable.logo_add);

		this.imgVideo.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		this.tvisRecordingStatus = new TextView(ctx);
		tvisRecordingStatus.setTextColor(ColorStateList.valueOf(Color.RED));
		RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tp.addRule(RelativeLayout.ALIGN_TOP);
		tp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tvisRecordingStatus.setPadding(0, 2, 7, 0);
		tvisRecordingStatus.setText("●REC");
		tvisRecordingStatus.setTextSize(18);
		tvisRecordingStatus.setLayoutParams(tp);
		// The REC label stays hidden until recording is reported on.
		setRecordingState(false);

		this.progressBar = new ProgressBar(ctx);
		Drawable drawable = ctx.getResources().getDrawable(
				R.drawable.progress_large);
		progressBar.setIndeterminateDrawable(drawable);
		RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pp.addRule(RelativeLayout.CENTER_IN_PARENT);

		tvState = new TextView(ctx);
		tvState.setTextColor(ColorStateList.valueOf(Color.WHITE));
		tvState.setTextSize(15);
		RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		sp.addRule(RelativeLayout.CENTER_IN_PARENT);

		// RelativeLayout draws children in the order they are added, so the spinner and state text
		// sit on top of the video image.
		this.rlBackground.addView(imgVideo);
		this.rlBackground.addView(tvisRecordingStatus);
		this.rlBackground.addView(progressBar, pp);
		this.rlBackground.addView(tvState, sp);

		setProgressVisible(false);
		setStateVisible(false, "");

		player = new PlayerCore(context);

		// Set before any Prepare call, so every player this canvas owns is configured this way
		// from the start.
		player.isQueryDevInfo = true;
	}

	public void setScreenScale(boolean isScreenScale) {
		imgVideo.setScaleType(isScreenScale ? ScaleType.FIT_CENTER
				: ScaleType.FIT_XY);
		Log.i("isScreenScale", "isScreenScale : " + isScreenScale);

	}

	public boolean isIsOpenSound() {
		return IsOpenSound;
	}

	public void setIsOpenSound(boolean isOpenSound) {
		IsOpenSound = isOpenSound;
	}

	public void SetStreamParserType(int type) {
	}

	/**
	 * streamPath becomes DevId and the player's id, streamValue only shapes the directories, and
	 * playerId is kept as parentID; hasPrepare is set and the reconnect count cleared.
	 */
	public void Prepare(int playerId, String name, String streamPath,
			String streamValue, boolean iscontinue) {
		Log.d("playcoreinit", "playcoreinit");
		this.Name = name;
		this.parentID = playerId;
		// 设置对讲模式
		player.SetPPtMode(true);
		// set log
		player.SetOpenLog(false);
		// 默认关闭音频
		player.CloseAudio();
		IsAudio = false;
		// 设置拍照和录像路径
		imageDir = getCurrentImageDir(streamValue);
		videoDir = getCurrentVideoDir(streamValue);
		player.SetAlbumPath(imageDir);
		player.SetVideoPath(videoDir);
		this.DevId = streamPath;
		
		// -1 is passed as the stream value here, whereas setStream passes 0 or 1.
		player.InitParam(streamPath, -1, imgVideo);
		this.SetbCleanLastView(false);
		// 设置预览图的路径
		player.setPreSnap(Config.ThumbDir + player.DeviceNo + ".jpg");
		hasPrepare = true;
		ReconnectCount = 0;

	};

	/**
	 * Flips stream (1 becomes 0, anything else becomes 1), reinitialises the player with it and
	 * plays; for example stream 1 gives InitParam(DevId, 0, ...) and returns 0.
	 */
	int setStream() {
		if (stream == 1) {
			stream = 0;
		} else {
			stream = 1;
		}
		player.InitParam(DevId, stream, imgVideo);
		this.SetbCleanLastView(false);
		
		Play();
		return stream;
	}

	/**
	 * Visibility is only changed when it differs, which avoids repeated relayout requests from
	 * frequent polling.
	 */
	public void setProgressVisible(boolean isVisible) {
		if (isVisible) {
			if (progressBar.getVisibility() != ProgressBar.VISIBLE) {
				progressBar.setVisibility(ProgressBar.VISIBLE);
			}
		} else {
			if (progressBar.getVisibility() != ProgressBar.GONE) {
				progressBar.setVisibility(ProgressBar.GONE);
			}
		}
	}

	// 设置状态条
	public void setStateVisible(boolean isVisible, String str) {
		if (isVisible) {
			tvState.setVisibility(TextView.VISIBLE);
			tvState.setText(str);
		} else {
			tvState.setVisibility(TextView.GONE);
			tvState.setText(str);
		}
	}

	/**
	 * For example "cam###2" gives Config.UserImageDir + "cam/2/", because every "###" becomes a
	 * path separator.
	 */
	public String getCurrentImageDir(String deviceNo) {
		String dir = Config.UserImageDir + deviceNo.replace("###", "/") + "/";
		System.out.println("图片地址：" + dir);
		return dir;
	}

	public String getCurrentVideoDir(String deviceNo) {
		String dir = Config.UserImageDir + deviceNo.replace("###", "/") + "/";
		System.out.println("录像地址：" + dir);
		return dir;
	}

	/**
	 * The flag is always recorded, but the player is only touched once prepared; the result is the
	 * player's voice-pause state after the change, or true when not prepared.
	 */
	public boolean setIsAudio(boolean isAudio) {
		IsAudio = isAudio;
		boolean ret = true;
		if (isPrepared()) {
			if (isAudio) {
				player.OpenAudio();
			} else {
				player.CloseAudio();
			}
			ret = player.GetIsVoicePause();
		}
		return ret;
	}

	/**
	 * Audio counts as on only while the player reports voice not paused.
	 */
	public boolean IsAudio() {
		return isPrepared() && (!player.GetIsVoicePause());
	}

	public boolean IsPPt() {
		return isPrepared() ? player.GetIsPPT() : false;
	}

	public void setPPT(boolean isOpen) {
		if (isPrepared()) {
			if (isOpen) {
				player.StartPPTAudio();
				Log.d("setPPT", "setPPT 打开对讲--》");
			} else {
				player.StopPPTAudio();
				Log.d("setPPT", "setPPT 关闭对讲--》");
			}
		}

	}

	/**
	 * PLAYING is treated as playing and state 10 as buffering.
	 */
	public boolean isPlayed() {
		return isPrepared()
				&& (player.PlayCoreGetCameraPlayerState() == PlayLayout.PLAYING);
	}
	
	public boolean isBuffing() {
		return isPrepared()
				&& (player.PlayCoreGetCameraPlayerState() == 10);
	}
	
	public boolean getHasPrepare() {
		return hasPrepare;
	}

	/**
	 * For example "25fps 512kbps " followed by the connection type; empty when not prepared or not
	 * playing.
	 */
	public String getPlayFrameRate() {
		return isPrepared() && isPlayed() ? player.GetPlayFrameRate() + "fps "
				+ player.GetFrameBitRate() + "kbps " + player.GetConnectedType() : "";
		
	}

	/**
	 * Returns null rather than zeros when not playing; the thumbnail task in getState relies on
	 * that null check.
	 */
	public int[] getPlayRate() {
		int[] rate = new int[2];
		if (isPrepared() && isPlayed()) {
			rate[0] = player.GetPlayFrameRate();
			rate[1] = player.GetFrameBitRate();
		}else{
			rate=null;
		}
		return rate;
	}

	/**
	 * Also brings the REC label in line with the player's recording flag.
	 */
	public boolean getVideoRecordState() {
		boolean ret = false;
		if (isPrepared()) {
			ret = player.GetIsSnapVideo();
			setRecordingState(ret);
		}
		return ret;
	}

	/**
	 * Returns 0 when the canvas is not prepared. The first time PLAYING is seen after Play(), a
	 * thumbnail is scheduled 500 ms later. If that check finds no rate, or both frame rate and bit
	 * rate are 0, isShot is reset so a later call can try again.
	 */
	public int getState() {
		
		int ret = 0;
		if (isPrepared()) {
			ret =  player.PlayCoreGetCameraPlayerState();
			// 开始播放后延时截取一张预览图
			if (!isShot && ret == PlayLayout.PLAYING) {
				
				isShot = true;
				// Posted on handler, so it runs on the handler's thread; the 500 ms wait lets
				// frames arrive before the rate check.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						int[] rate = getPlayRate();
						if (rate == null) {
							isShot = false;
						} else if (rate[0] == 0 && rate[1] == 0) {
							isShot = false;
						} else {
							try {
								// Writes DeviceNo.jpg into Config.ThumbDir without any toast.
								setSnap(Config.ThumbDir);
								// After 100 more ms, message 0 goes to refreshListhandler, if one
								// is set, so the owner can redraw with the new thumbnail.
								handler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										boolean issnaping  =  GetIsSnapPicture();
										Log.e("snapingThumb", "This issnaping thumb is "+issnaping);
										if (refreshListhandler != null) {
											refreshListhandler.sendEmptyMessage(0);
										}
										
									}
								}, 100);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, 500);
				
			}
		}

		return ret;
	}

	/**
	 * Prepared means a player exists and has a non-empty DeviceNo.
	 */
	public boolean isPrepared() {
		return player != null && !TextUtils.isEmpty(player.DeviceNo);
	}

	public void release() {
	}

	/**
	 * Synchronized on the same monitor as stop(). Clearing isShot lets the next PLAYING state seen
	 * by getState take a fresh thumbnail.
	 */
	public synchronized void Play() {
		if (isPrepared() && !isStoping) {
			setProgressVisible(true);
			player.Play();
			isShot = false;
		}
	}

	/**
	 * The stop runs on a new thread; the replay is posted back to handler once stop returns.
	 */
	public synchronized void Reconnect() {
		new Thread() {
			public void run() {
				isStoping = true;
				VideoCanvas.this.stop();
				isStoping = false;
				handler.sendEmptyMessage(RECONENT);
			}
		}.start();
	}
	
	public int getReconnectCount() {
		return ReconnectCount;
	}
	
	/**
	 * The player's count is added before Stop so getDatacount keeps the running total across
	 * sessions.
	 */
	private synchronized void stop() {
		datacount += player.getDataCount();
		player.Stop();
	}
	
	/**
	 * Recording, talk and audio are ended on the calling thread first; only the player stop itself
	 * runs on the worker thread, and STATE is posted after it.
	 */
	public void Stop() {
		if (player.GetIsSnapVideo()) {
			player.SetSnapVideo(false);
			setRecordingState(false);
		}
		if (player.GetIsPPT()) {
			player.StopPPTAudio();
		}
		if (!player.GetIsVoicePause()) {
			player.CloseAudio();
		}
		new Thread() {
			public void run() {
				isStoping = true;
				VideoCanvas.this.stop();
				 isStoping = false;
				 handler.sendEmptyMessage(STATE);
			}
		}.start();
	}

	public RelativeLayout getView() {
		return rlBackground;
	}

	/**
	 * Right and bottom margins are set to minus twice the size; for example width 300 and height
	 * 200 at (10, 20) give margins (10, 20, -600, -400).
	 */
	public void setPosition(int left, int top) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlBackground
				.getLayoutParams();
		lp.leftMargin = left;
		lp.topMargin = top;
		lp.setMargins(left, top, lp.width * (-2), lp.height * (-2));
		rlBackground.setLayoutParams(lp);
	}

	public int getLeft() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlBackground
				.getLayoutParams();
		return lp.leftMargin;
	}

	public int getTop() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlBackground
				.getLayoutParams();
		return lp.topMargin;
	}

	public int getWidth() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlBackground
				.getLayoutParams();
		return lp.width;
	}

	public int getHeight() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlBackground
				.getLayoutParams();
		return lp.height;
	}

	/**
	 * Sets the size with the same negative right and bottom margins as setPosition, and refreshes
	 * deal for imgVideo.
	 */
	public void setSize(int W, int H) {
		deal = Imagedeal.getdeal(imgVideo);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlBackground
				.getLayoutParams();
		lp.width = W;
		lp.height = H;
		lp.rightMargin = lp.width * (-2);
		lp.bottomMargin = lp.height * (-2);
		rlBackground.setLayoutParams(lp);
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it to the
	 * tile and the image.
	 */
	public void setVisibility(int isShow) {
		rlBackground.setVisibility(isShow);
		imgVideo.setVisibility(isShow);
	}

	public void setHightLight(boolean isHightLight) {
		if (isHightLight) {
			imgVideo.setBackgroundResource(R.drawable.video_blue_bg);
		} else {
			imgVideo.setBackgroundResource(R.drawable.video_gray_bg);
		}
	}

	/**
	 * setImgBtnVisible walks all 8 slots, so each must be filled before it is called.
	 */
	public ImageButton[] imgBtn = new ImageButton[8];

	CanvasInfo ci = new CanvasInfo();

	public void setImgBtnVisible(int isShow) {

		for (int i = 0; i < 8; i++) {
			imgBtn[i].setVisibility(isShow);
		}

	}

	/**
	 * A tile counts as enabled while its background layout is VISIBLE.
	 */
	public boolean isEnable() {
		return this.rlBackground.getVisibility() == RelativeLayout.VISIBLE;
	}

	/**
	 * Full screen removes the border padding; otherwise it is 1 px, which is thinner than the 2 px
	 * the constructor sets.
	 */
	public void setFullScreen(boolean isFullScreen) {
		this.isFullScreen  = isFullScreen;
		if (isFullScreen) {
			rlBackground.setPadding(0,0, 0,0);
		}else{
			rlBackground.setPadding(1,1, 1,1);
		}
	}
	
	public boolean IsFullScreen() {
		return isFullScreen;
	}
	
	public void setAutoPlay(boolean isAuto) {
		this.isAutoPlay  = isAuto;
	}
	
	public boolean IsAutoPlay() {
		return isAutoPlay;
	}
	
	
	public void setRecordingState(boolean isShow) {

		if (isShow) {
			tvisRecordingStatus.setVisibility(TextView.VISIBLE);
		} else {
			tvisRecordingStatus.setVisibility(TextView.GONE);
		}

	}

	/**
	 * The total stored at the stops so far plus what the player has counted since the last one.
	 */
	public long getDatacount() {
		return datacount + player.getDataCount();
	}

	public void setDatacount(long datacount) {
		this.datacount = datacount;
	}

	public int firstLogin() {
		int i = 0;
		try {
			while (true) {
				Thread.sleep(1000);
				i++;
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
			return -1;
		}

	}

	/**
	 * Manual snapshot: it toasts on a missing card or directory, otherwise it points the album
	 * path at imageDir, requests a picture and reports the folder.
	 */
	public void setSnap() throws Exception {
		if (!Utility.isSDCardAvaible()) {
			Toast.makeText(context, R.string.sdcard_unavaible, Toast.LENGTH_SHORT).show();
		}  else if (!LocalFile.CreateDirectory(imageDir)) {
			Toast.makeText(context, R.string.snap_fail, Toast.LENGTH_SHORT).show();
		} else {
			player.SetAlbumPath(imageDir);
			player.SetSnapPicture(true);
			Toast.makeText(
					context,
					getString(R.string.image_save_in)
							+ imageDir,
					Toast.LENGTH_SHORT).show();
		}

	}
	public boolean GetIsSnapPicture() {
		return player.GetIsSnapPicture();
	}
	
	/**
	 * Silent snapshot used for thumbnails; it does nothing when the card is unavailable or the
	 * directory cannot be created.
	 */
	public void setSnap(String path) throws Exception {
		if (Utility.isSDCardAvaible() && LocalFile.CreateDirectory(path)) {
			player.SetAlbumPath(path, player.DeviceNo+".jpg");
			player.SetSnapPicture(true);
		}

	}
	
	/**
	 * Deletes the first file whose name contains "-" and whose part before the first "-" equals
	 * deviceId, for example "dev1-77.jpg" for "dev1"; only one file is removed, and a missing
	 * directory returns early.
	 */
	void deleteSameThumb(String path, String deviceId) {
		File dir = new File(path);
		File[] listFile  = dir.listFiles();
		if (listFile == null) {
			return;
		}
		for (File file : listFile) {
			Log.w("listFile", "listFile:"+ file.getName());
			if (file.getName().contains(SEPERATER) && deviceId.equals(file.getName().split(SEPERATER)[0])) {
				file.delete();
				break;
			}
		}
	}

	/**
	 * Toggles recording: stopping shows the save folder, and starting shows the REC label; returns
	 * true whenever storage was ready, in either direction.
	 */
	public boolean setVideo() throws Exception {
		boolean flag = false;
		if (!Utility.isSDCardAvaible()) {
			Toast.makeText(context, R.string.sdcard_unavaible, Toast.LENGTH_SHORT).show();
		} else if (!LocalFile.CreateDirectory(videoDir)) {
			Toast.makeText(context, R.string.snap_fail, Toast.LENGTH_SHORT).show();
		} else {
			if (player.GetIsSnapVideo()) {
				player.SetSnapVideo(false);
				setRecordingState(false);
				Toast.makeText(
						context,
						getString(R.string.video_save_in)
								+ videoDir,
						Toast.LENGTH_SHORT).show();
			} else {
				player.SetSnapVideo(true);
				setRecordingState(true);
			}
			flag = true;
		}
		return flag;
	}

	// 更方便的获取字符串方式
	String getString(int id) {
		return context.getString(id);
	}

	public void setClickListenser(View.OnClickListener oclc) {
		rlBackground.setOnClickListener(oclc);
	}
	
	public void setOnTouchListener(View.OnTouchListener listener) {
		rlBackground.setOnTouchListener(listener);
	}

	public int stream = 1;
	/**
	 * Reads the current stream from the device info, flips it and asks the player to switch;
	 * returns -1 without acting when not playing.
	 */
	public int CameraSwitchChannel() {
		int ret = -1;
		if (isPlayed()) {
			stream = getStreamType();
			if (stream == 1) {
				stream = 0;
			} else {
				stream = 1;
			}
			Log.d("CameraSwitchChannel", "CameraSwitchChannel:"+stream);
			ret = player.CameraSwitchChannel(stream);
		}
		return ret;
	}

	
	boolean isShot = false;

	/**
	 * Volatile guard so that only one background channel switch runs at a time; the thread clears
	 * it when done.
	 */
	volatile boolean isSetStream = false;
	
	/**
	 * While playing, the switch runs on a background thread; otherwise the stream value is flipped
	 * locally, handed to the player, and playback is started.
	 */
	public void setMediaStreamType() {
		if (isPlayed()) {
			if (!isSetStream) {
				isSetStream = true;
				new Thread(){
					public void run() {
						CameraSwitchChannel();
						isSetStream = false;
						super.run();
					};
				}.start();
			}
		} else {
			if (stream == 1) {
				stream = 0;
			} else {
				stream = 1;
			}
			player.setMediaStreamType(stream);
			Play();
		}

	}

	/**
	 * Defaults to 1 when there is no player or no device info yet.
	 */
	public int getStreamType() {
		int ret = 1;
		if (player != null && player.tDevNodeInfor != null) {
			ret = player.tDevNodeInfor.streamtype;
		}
		
		return ret;
	}

	/**
	 * Mirrors the player's clear-last-view flag; handler reads it on STATE to decide whether to
	 * show the placeholder.
	 */
	public boolean tempbCleanLastView = true;

	public void SetbCleanLastView(boolean flg) {
		tempbCleanLastView = flg;
		player.SetbCleanLastView(tempbCleanLastView);
	}
	
	/**
	 * True only for API levels 11 to 13.
	 */
	public static boolean getSDKVersionIsTabalets(){
		boolean isTablet = false; 
		try {
			int sdkInt = Build.VERSION.SDK_INT;
			if(sdkInt >= Build.VERSION_CODES.HONEYCOMB && sdkInt <= Build.VERSION_CODES.HONEYCOMB_MR2){
				isTablet = true;
			}
		} catch (NumberFormatException e) {
			isTablet = false;
		}
		return isTablet;
	}
	
}
