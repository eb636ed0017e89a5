/*
 * Plays back a device's recordings over a time window that an earlier search screen chose.
 * onCreate reads the device id and the window, then starts a worker thread that lists the recorded
 * files. The worker reports through the handler; on success playback starts, and a second thread
 * polls the player every 500 ms to move the SeekTimeBar and set the allowed orientation. The isRun
 * flag is shared by both threads and the handler, and it ends the polling loop. Snapshots and
 * recordings go to per-device folders built from the node's route.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.CyvaNor.R;
import com.MeldeRix.entity.Config;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.fragment.FgRemoteSearch;
import com.MeldeRix.ui.component.MyTimePickerDialog;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.LocalFile;
import com.MeldeRix.utils.SeekTimeBar;
import com.MeldeRix.utils.Utility;
import com.Player.Core.PlayerCore;
import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AcRemotePlay extends Activity implements View.OnClickListener {
	private PlayerCore player;
	private ImageView imgLive;
	private ShowProgress showProgress;
	public static final int playType = 0;
	// 本地播放组件
	ImageButton btnPlay, btnSnap;
	SeekTimeBar timeBar;
	private TextView tvTitle;
	private AppMain appMain;
	private MyTimePickerDialog endMtd;
	/**
	 * Start of the window in epoch milliseconds, with seconds forced to zero; set by initeDate.
	 */
	public static long timeMills;
	private TDateTime startTime, endTime;
	private String deviceId;

	/**
	 * Result codes the search thread sends to the handler.
	 */
	private static final int SEARCH_FINISH = 2; // 搜索完成，有录像
	private static final int SEARCH_FAILED = 3; // 搜索失败
	private static final int SEARCH_NODATA = 4; // 没有录像
	private int fileTime;
	private String imageDir, videoDir;
	private List<TVideoFile> data;
	/**
	 * Values compared against PlayCoreGetCameraPlayerState.
	 */
	public final static byte READY = 0;
	public final static byte CONNECTTING = 1;
	public final static byte PLAYING = 2;
	public final static byte CONNECTTING_FAIL = 3;
	public final static byte STOP = 4;
	/**
	 * Stays true until the search fails or finds nothing, or until onDestroy clears it; the
	 * polling thread loops while it is true.
	 */
	private boolean isRun = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_remote_play);
		appMain = (AppMain) getApplicationContext();
		timeBar = (SeekTimeBar) findViewById(R.id.seekbar);
		btnPlay = (ImageButton) findViewById(R.id.btn_play);
		btnSnap = (ImageButton) findViewById(R.id.btn_snap);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		deviceId = getIntent().getStringExtra("currentId");
		imgLive = (ImageView) findViewById(R.id.imgLive);
		btnPlay.setOnClickListener(this);
		btnSnap.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		// Must run before the search and before Play, because both read startTime and endTime.
		initeDate();
		// 播放准备
		player = new PlayerCore(this);
		PlayNode currentNode = CommonData.getNodeByID(appMain.getNodeList(),
				deviceId);
		// An id that matches no node closes the screen before player setup and the search.
		if (currentNode == null) {
			finish();
			return;
		}
		// The route's "###" separators become folder separators, for example "a###b" gives "a/b/".
		imageDir = getCurrentImageDir(currentNode.getRoute());
		videoDir = getCurrentVideoDir(currentNode.getRoute());
		Log.w("getCurrentVideoDir", "getCurrentVideoDir:" + videoDir);
		player.InitParam(deviceId, 1, imgLive);
		startSearch();
	}

	/**
	 * If GetPlayerState is 6 the player resumes. Otherwise a connecting or playing session is
	 * stopped first, and then, only for raw states 2, 0, 3 or -10, playback of the whole window
	 * starts. The time bar gets the same player and window.
	 */
	public void Play() {
		if (player.GetPlayerState() == 6) {
			player.Resume();
			btnPlay.setImageResource(R.drawable.playview_play);
			Log.d("btn_play", "重新开始播放");
		} else {
			if (player.PlayCoreGetCameraPlayerState() == CONNECTTING
					|| player.PlayCoreGetCameraPlayerState() == PLAYING) {
				Log.d("btn_play", "已经在播放中");
				player.Stop();
			}
			if (player.GetPlayerState() == 2
					|| player.GetPlayerState() == 0
					|| player.GetPlayerState() == 3
					|| player.GetPlayerState() == -10) {
				Log.d("TDateTime", "开始：" + startTime.toString());
				Log.d("TDateTime", "结束：" + endTime.toString());
				timeBar.setDate(TDateTimeToData(startTime));
				timeBar.setPlayCoreAndParameters(player, startTime, endTime, 0);
				player.PlayTimeFile(startTime, endTime, 0);
				btnPlay.setImageResource(R.drawable.playview_play);
				System.out.println("-------------播放-----------------");
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration config) {
		// Orientation 2 is landscape: the title and bottom bars are hidden, the window goes full
		// screen and the video is stretched to fill it. Portrait reverses all three.
		if (config.orientation == 2) { // 横屏
			findViewById(R.id.title_layout).setVisibility(View.GONE);
			findViewById(R.id.bottom_layout).setVisibility(View.GONE);
			fullScreenChange(true);
			imgLive.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
			fullScreenChange(false);
			imgLive.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		super.onConfigurationChanged(config);
	}

	// 第一个参数为true: 设置为隐藏状态 第一个参数为false:去除该属性
	public void fullScreenChange(boolean enable) {
		// The fullscreen flag is changed through the attributes, and FLAG_LAYOUT_NO_LIMITS is
		// added or cleared alongside it so the layout may extend past the screen decorations.
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		if (enable) {
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(params);
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(params);
			window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_play:
			// 播放中...
			if (player.PlayCoreGetCameraPlayerState() == PLAYING) {// 正在播放
				player.Pause();
				Log.d("btn_play", "暂停播放");
				btnPlay.setImageResource(R.drawable.playview_puase);
			} else {
				Play();// 如果是停止状态，重新播放
			}
			break;
		case R.id.btn_snap: // 截屏
			try {
				setSnap();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_record: // 录屏
			try {
				setVideo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	public String getCurrentVideoDir(String dir) {
		String temp = Config.UserVideoDir + dir.replace("###", "/") + "/";
		System.out.println("录像地址：" + temp);
		return temp;
	}

	public String getCurrentImageDir(String dir) {
		String temp = Config.UserImageDir + dir.replace("###", "/") + "/";
		System.out.println("图片地址：" + temp);
		return temp;
	}

	/**
	 * Toggles recording: when already recording, it stops and reports the folder; otherwise it
	 * sets the folder and starts. It returns false when storage is unavailable or the folder
	 * cannot be created.
	 */
	public boolean setVideo() throws Exception {
		if (!Utility.isSDCardAvaible()) {
			Toast.makeText(this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (!LocalFile.CreateDirectory(videoDir)) {
			Toast.makeText(this, R.string.snap_fail, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (player.GetIsSnapVideo()) {
			player.SetSnapVideo(false);
			Toast.makeText(
					this,
					getString(R.string.video_save_in) + videoDir,
					Toast.LENGTH_SHORT).show();
		} else {
			player.SetVideoPath(videoDir);
			player.SetSnapVideo(true);
		}
		return true;
	}

	/**
	 * Each successful call sets the album folder and requests one picture, then shows where it is
	 * saved.
	 */
	public void setSnap() throws Exception {
		if (!Utility.isSDCardAvaible()) {
			Toast.makeText(this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT)
					.show();
		} else if (!LocalFile.CreateDirectory(imageDir)) {
			Toast.makeText(this, R.string.snap_fail, Toast.LENGTH_SHORT).show();
		} else {
			player.SetAlbumPath(imageDir);
			player.SetSnapPicture(true);
			Show.toast(this, getString(R.string.image_save_in) + imageDir);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clearing isRun first ends the polling loop, so it stops posting reads to the player
		// after the player is stopped.
		isRun = false;
		player.Stop();
		super.onDestroy();
	}

	void initeDate() {
		Calendar mCalendar = Calendar.getInstance();
		int mYear = mCalendar.get(Calendar.YEAR);
		int mMonth = mCalendar.get(Calendar.MONTH) + 1;
		int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		boolean fromAc = getIntent().getBooleanExtra("isAcRemoteSearch", false);
		// The extra "isAcRemoteSearch" decides whether the window comes from AcRemoteSearch's
		// static fields or FgRemoteSearch's.
		startTime = fromAc ? AcRemoteSearch.startTime : FgRemoteSearch.startTime;
		endTime = fromAc ? AcRemoteSearch.endTime : FgRemoteSearch.endTime;
		try {
			Calendar c = Calendar.getInstance();
			// The parsed text is the year followed by two-digit month, day, hour and minute, then
			// "00", so month 3 becomes "03". A parse failure leaves timeMills unchanged.
			c.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(startTime.iYear
					+ String.format("%02d", startTime.iMonth)
					+ String.format("%02d", startTime.iDay)
					+ String.format("%02d", startTime.iHour)
					+ String.format("%02d", startTime.iMinute) + "00"));
			timeMills = c.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		appMain = (AppMain) getApplicationContext();
	}

	/**
	 * Parts are not zero-padded, so month 3 and day 5 end in "-3-5".
	 */
	public String TDateTimeToData(TDateTime tstart) {
		return tstart.iYear + "-" + tstart.iMonth + "-" + tstart.iDay;
	}

	// 开始搜索录像文件
	public void startSearch() {
		// The dialog is built once with the search hint and shown again on each search.
		if (showProgress == null) {
			showProgress = new ShowProgress(this);
			showProgress.setMessage(R.string.search_hint);
		}
		showProgress.show();
		// Search blocks in SearchRecFileEx, so it runs on its own thread; the result comes back
		// through the handler.
		new Thread() {
			@Override
			public void run() {
				Search(deviceId);
			}
		}.start();
	}

	/**
	 * Created during field setup on the main thread, so its messages and the polling runnables run
	 * on the UI thread. A failed search closes the screen; an empty result only shows a toast and
	 * stops the player.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showProgress.dismiss();
			switch (msg.what) {
			case SEARCH_FINISH:
				// A screen closed during the search (onDestroy cleared isRun) starts no playback.
				if (isRun)
					viewUpdate();
				break;
			case SEARCH_FAILED:
				Show.toast(AcRemotePlay.this, R.string.not_found_record);
				if (isRun) {
					player.Stop();
					isRun = false;
				}
				finish();
				break;
			case SEARCH_NODATA:
				Show.toast(AcRemotePlay.this, R.string.not_found_record);
				if (isRun) {
					player.Stop();
					isRun = false;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the worker thread and refills data in place. The record type comes from the
	 * "recordType" extra and defaults to all types.
	 */
	public void Search(String devId) {
		if (data == null) {
			data = new ArrayList<TVideoFile>();
		} else {
			data.clear();
		}
		int RecFilenum = 0;
		CommonData.VideoDeviceId = devId;
		PlayerSearchCore search = new PlayerSearchCore(this);
		Date_Time sTime = changevalue(startTime);
		Date_Time eTime = changevalue(endTime);
		Log.w("SearchRecFileEx", "查找设备号：" + devId + "(" + sTime.hour + ":"
				+ sTime.minute + "--" + eTime.hour + ":" + eTime.minute + ")");
		int ret = search.SearchRecFileEx(devId, sTime, eTime, getIntent().getIntExtra("recordType",
				PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL));
		Log.w("SearchRecFileEx", "查找设备号：" + devId + "(" + sTime.hour + ":"
				+ sTime.minute + "--" + eTime.hour + ":" + eTime.minute + "),ret="
				+ ret);
		// A positive return means the file list can be read; zero or negative is reported as a
		// failure.
		if (ret > 0) {
			while (true) {
				// The loop reads files until GetNextRecFile returns null, keeping a copy of each
				// one. It then reports no data or finish based on how many were kept.
				TVideoFile videofile = search.GetNextRecFile();
				if (videofile == null) {
					System.out.println("查找结点结束");
					// The search handle is released here after the last file is read, or below
					// when the search fails.
					search.Release();
					if (data.size() == 0) {
						handler.sendEmptyMessage(SEARCH_NODATA);
					} else {
						handler.sendEmptyMessage(SEARCH_FINISH);
					}
					return;
				} else {
					RecFilenum++;
					data.add(Copy(videofile));
					String starttime = videofile.shour + ":" + videofile.sminute
							+ ":" + videofile.ssecond;
					String endtime = videofile.ehour + ":" + videofile.eminute
							+ ":" + videofile.esecond;
					System.out.println("videofilename is:" + videofile.FileName
							+ " " + videofile.nFileSize + " " + starttime
							+ "--" + endtime + "  时长：" + GetLen(videofile));
				}
			}
		} else {
			search.Release();
			handler.sendEmptyMessage(SEARCH_FAILED);
		}
	}

	/**
	 * Play is called before the time bar receives the file list. The polling thread hands each
	 * read of the player's time to the UI thread, sleeps 500 ms, and repeats until isRun is
	 * cleared. Rotation follows the sensor only while playing and is locked to portrait otherwise.
	 */
	public void viewUpdate() {
		Play();
		isRun = true;
		timeBar.setTimeArea(data);
		// 卷动同步
		new Thread() {
			@Override
			public void run() {
				while (isRun) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								long ti = player.GetCurrentTime_Int();
								Log.d("GetCurrentTime_Int", "GetCurrentTime_Int:"
										+ ti + ",," + System.currentTimeMillis());
								timeBar.setTime(ti);
								if (player.PlayCoreGetCameraPlayerState() == PLAYING)
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
								else
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							} catch (Exception e) {
							}
						}
					});
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	/**
	 * Narrows each part: year and month to short, the rest to byte.
	 */
	public Date_Time changevalue(TDateTime startTime) {
		Date_Time sTime = new Date_Time();
		sTime.year = (short) startTime.iYear;
		sTime.month = (short) startTime.iMonth;
		sTime.day = (byte) startTime.iDay;
		sTime.hour = (byte) startTime.iHour;
		sTime.minute = (byte) startTime.iMinute;
		sTime.second = (byte) startTime.iSecond;
		return sTime;
	}

	/**
	 * Returns the span in seconds from day, hour, minute and second differences; month and year
	 * are ignored. Negative parts cancel out: 09:59:50 to 10:00:10 gives 3600 - 3540 - 40 = 20.
	 */
	public int GetLen(TVideoFile t) {
		int D = (t.eday - t.sday) * 24 * 3600; // 天 *24小时*3600秒
		int H = (t.ehour - t.shour) * 3600; // 小时*3600秒=有多少秒
		int M = (t.eminute - t.sminute) * 60; // 分 *60秒
		int S = (t.esecond - t.ssecond); // 秒
		return D + H + M + S;
	}

	/**
	 * Builds a new TVideoFile field by field, so the list holds its own objects rather than those
	 * returned by the search.
	 */
	public TVideoFile Copy(TVideoFile v1) {
		TVideoFile v2 = new TVideoFile();
		v2.Channel = v1.Channel;
		v2.eday = v1.eday;
		v2.ehour = v1.ehour;
		v2.eminute = v1.eminute;
		v2.emonth = v1.emonth;
		v2.eminute = v1.eminute;
		v2.esecond = v1.esecond;
		v2.eyear = v1.eyear;
		v2.FileName = v1.FileName;
		v2.nFileSize = v1.nFileSize;
		v2.nFileType = v1.nFileType;
		v2.nParam1 = v1.nParam1;
		v2.nParam2 = v1.nParam2;
		v2.sday = v1.sday;
		v2.shour = v1.shour;
		v2.sminute = v1.sminute;
		v2.smonth = v1.smonth;
		v2.ssecond = v1.ssecond;
		v2.syear = v1.syear;
		return v2;
	}
}
