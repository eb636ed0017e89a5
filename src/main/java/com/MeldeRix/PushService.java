/*
 * Runs a background service that polls a PlayerClient once a second and turns its push messages
 * into alarm notifications, device-list refreshes and log-in-again notices. onStart launches a
 * polling thread. Each pass sends the current network state to the client and drains the pending
 * pushes. An alarm goes to the main-thread handler, a node change schedules a delayed refresh, a
 * refresh request refreshes at once, and a changed password is reported. When no client exists,
 * the pass builds one from the saved config through recreateClient, initeDate and initeLogin. The
 * handler adds alarms to the front of AppMain's alarm list and alerts the user; on a login error
 * it releases the client, posts a notice and stops the service.
 */
package com.MeldeRix;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.CyvaNor.R;
import com.MeldeRix.entity.AlertOption;
import com.MeldeRix.entity.Config;
import com.MeldeRix.entity.ConfigXml;
import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.UserInfo;
import com.MeldeRix.utils.ApplicationUtils;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.StreamData;
import com.MeldeRix.utils.Utility;
import com.MeldeRix.utils.Utils;
import com.Player.Core.Constants;
import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;
import com.qq.xgdemo.receiver.AlarmUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PushService extends Service {

	MediaPlayer mediaPlayerAlarm;// 报警音
	NotificationManager nm; // 是一个系统Service，专门管理通知消息的
	long reconnectTime = 0;

	int reconnectTimes = 0;

	/**
	 * Overwritten from the alert settings on every alarm; 1 means do-not-disturb and suppresses
	 * the notification, vibration and sound.
	 */
	private int ckwurao = 0;
	/**
	 * Overwritten from the alert settings on every alarm; 1 plays the alarm sound after the
	 * vibration.
	 */
	private int ckVioce = 0;
	/**
	 * Def : service alarm
	 */
	public static final int SERVICE_ALARM = 9;

	/*---刷新报警列表---*/
	public static final int ALARMLIST_UPDATA_NODE = 8;

	/*---删除设备--- */
	public static final int DEVLIST_DEL_NODE = 7;
	/**
	 * Def : Push type reconnect
	 */
	public static int RELOGIN_PASS_ERROR = 1;

	public static int RELOGIN_USERID_ERROR = 2;

	int notifyCount;

	int alarmCount;

	/**
	 * Def : state run
	 */
	public static boolean isrun = true;

	/** The polling loop of the latest start; an older loop ends at its next pass. */
	static volatile Thread loop;

	/**
	 * Def : state refresh list
	 */
	public static boolean isRefreshList = true;

	/**
	 * Def : network state
	 */
	public boolean netOK;

	/**
	 * Def : have message
	 */
	public static int HaveData = 0;

	/**
	 * Def : APP
	 */
	private AppMain appMain;

	/**
	 * MediaPlayer.create returns null when the sound cannot be prepared, which is why later uses
	 * check mediaPlayerAlarm for null.
	 */
	public void onCreate() {
		super.onCreate();
		Log.i("message", "service start playerclient:");
		appMain = (AppMain) getApplicationContext();
		mediaPlayerAlarm = MediaPlayer.create(this, R.raw.alarm);
	}

	/**
	 * Each start request launches a fresh polling thread, so repeated startService calls do not
	 * stack up loops.
	 */
	public void onStart(Intent intent, int startId) {
		isrun = true;
		isRefreshList = true;
		// loop is assigned before start(), so the new thread's loop == this check passes on its
		// first test, and the volatile write lets an older thread see that it has been replaced.
		loop = new Thread() {
			@Override
			public void run() {
				try {
					long lPushTimerBeginTime = 0;
					// The loop runs on its own thread until isrun is cleared or a later start
					// begins the next loop. isrun is static, and onStart sets it back to true.
					while (isrun && loop == this) {
						PlayerClient playerclient = appMain.getPlayerclient();
						if (playerclient != null) {
							// The device's connectivity is checked and passed to the client as 1
							// or 0 on every pass.
							netOK = ApplicationUtils.netState(PushService.this);
							playerclient.CLTSetNetState(netOK ? 1 : 0);
							playerclient.GetLoginStatus();
							appMain.getUserInfo();
							// Debounces node updates and deletions: the first such push records a
							// time, and the refresh runs on the first pass at least 2000 ms later.
							// For example, pushes at t=0 and t=0.5 s give one refresh on the pass
							// near t=2 s, after which the timer resets to 0.
							if (lPushTimerBeginTime > 0) {// 判断是否到了刷新时间
								if ((System.currentTimeMillis() - lPushTimerBeginTime) >= 2000) {
									lPushTimerBeginTime = 0;
									updataAndSendBroadcast();
								}
							}

							// Reads pushes until GetPushMsg returns a negative value, so a burst
							// is handled within a single pass; the static ret keeps the last value
							// read.
							while (0 <= (ret = playerclient
									.GetPushMsg())) {
								if (ret == Constants.NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM) {

									/* Method of get device information send Broadcast */
									final MessageInfo msg = CommonData
											.getAlarmMsg(
													PushService.this,
													playerclient);

									/* Add device name */
									if (null != msg) {
										List<PlayNode> nodelist = appMain
												.getNodeList();
										// Linear search by device id; if no node matches, the
										// message keeps the name it came with.
										for (int i = 0; i < nodelist.size(); i++) {
											PlayNode mPlayNode = nodelist
													.get(i);
											if (msg.getId().equals(
													mPlayNode.getDeviceId())) {
												msg.setName(mPlayNode
														.getName());
												break;
											}
										}
										// The alarm is broadcast to in-app listeners first, then
										// posted to the handler, which updates the list and alerts
										// the user on the main thread.
										send(msg);
										hander.sendMessage(Message.obtain(
												hander, HaveData, msg));
										Log.e("messagepush", "name:"
												+ msg.getName()
												+ ",message:"
												+ msg.getMessage());
									}
								} else if (ret == Constants.NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE
										|| ret == Constants.NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE) {
									// Only the first node change starts the timer; later changes
									// inside the window do not push the refresh back.
									if (lPushTimerBeginTime == 0) {
										lPushTimerBeginTime = System
												.currentTimeMillis();
									}
								} else if (ret == Constants.NPC_D_MPI_MON_PUSH_TYPE_REQU_REFRESH_DEVLIST) {
									updataAndSendBroadcast();
								} else if (ret == Constants.NPC_D_MPI_MON_PUSH_TYPE_PWD_MODIFYED) {
									hander.sendEmptyMessage(RELOGIN_PASS_ERROR);
								}
							}

						} else {
							// Without a client the pass rebuilds one and logs in; the new client
							// is used from the next pass on.
							recreateClient(appMain);
						}

						// Sets the one-second pass period; an interrupt during the sleep ends the
						// loop through the catch.
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		loop.start();
		super.onStart(intent, startId);
	}

	/**
	 * Does nothing while isRefreshList is false. Otherwise it reloads server data into AppMain and
	 * then broadcasts MY_RECEIVER, restricted to this package, so receivers read the updated data.
	 */
	public void updataAndSendBroadcast() {
		if (isRefreshList) {
			CommonData.GetDataFromServer(appMain.getPlayerclient(), appMain);
			Intent intent = new Intent();
			intent.setAction("android.intent.action.MY_RECEIVER");
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the service, normally
	 * the main thread, so list changes and notifications do not run on the polling thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == HaveData) {
				MessageInfo message = (MessageInfo) msg.obj;
				devName = message.getName();
				String notifyMessage = message.getMessage();

				/*---Add Message List---*/
				if (appMain.getAlarmList() != null) {
					// Builds a new list with the newest alarm first instead of changing the
					// current list in place; when AppMain has no list yet, the alarm is only shown
					// and not stored.
					ArrayList<MessageInfo> newList = new ArrayList<MessageInfo>(
							appMain.getAlarmList().size() + 1);
					newList.add(message);
					newList.addAll(appMain.getAlarmList());
					appMain.setAlarmList(newList);
				}
				vibrateAndSound(devName, notifyMessage, message);
			} else if (msg.what == RELOGIN_PASS_ERROR) {
				// Releases the client before stopping; onDestroy then clears isrun, which ends the
				// polling loop.
				appMain.getPlayerclient().RealseClient();
				reLoginPassErrorNotify();
				stopSelf();

			} else if (msg.what == RELOGIN_USERID_ERROR) {
				reLoginPassErrorNotify();
				stopSelf();
			}
		}
	};

	public PlayerClient recreateClient(AppMain appMain) {

		// The node list is cleared and the config is reloaded before login, so the client is
		// initialised with the saved server, user and password.
		PlayerClient mClient = new PlayerClient();
		List<PlayNode> list = new ArrayList<PlayNode>();
		appMain.setNodeList(list);
		initeDate(this, appMain);
		UserInfo userInfo = appMain.getUserInfo();

		mClient.InitParam(userInfo.getAddress(), userInfo.getPort(),
				userInfo.getUserName(), userInfo.getPassword(),
				userInfo.getImsi(), initeLogin(this));
		mClient.SetSaveMode(appMain.getUserInfo().isLocalMode() ? 1 : 0);
		mClient.SetVendorClientFlag("def", getString(R.string.custom_name));
		mClient.SetSaveDirName(StreamData.NodelistXmlname);
		// A result above 0 counts as a successful login and loads the server data; otherwise the
		// last error code picks the notice.
		int client_id = mClient.LoginEx();
		// Stored before a refused login is reported, as the report's handler releases it.
		appMain.setPlayerclient(mClient);
		if (client_id > 0) {
			CommonData.GetDataFromServer(mClient, appMain);
		} else {
			int error = mClient.GetLastErrorEx();
			// Code 101 is reported as a user-id error and 102 as a password error; any other code
			// sends no message.
			if (error == 101) {
				hander.sendEmptyMessage(RELOGIN_USERID_ERROR);
			} else if (error == 102) {
				hander.sendEmptyMessage(RELOGIN_PASS_ERROR);
			}
		}
		return mClient;
	}

	/**
	 * The argument is not read; a new client is built only when AppMain has no user info.
	 */
	public void reconnetClient(PlayerClient playerclient) {
		if (appMain.getUserInfo() == null) {
			recreateClient(appMain);
		}

	}

	public TLoginParam initeLogin(Context con) {
		TLoginParam tmpLoginParam = new TLoginParam();
		// Fixed client type and model values identify this client at login; the language follows
		// the device locale through Utility.isZh.
		tmpLoginParam.iClientType = 3;
		tmpLoginParam.sDevModel = "Android";
		tmpLoginParam.sDevVersion = "v1.0.1";
		tmpLoginParam.sClientOwner = StreamData.CustomName;
		tmpLoginParam.sClientCustomFlag = StreamData.CustomName;

		tmpLoginParam.sClientLanguage = Utility.isZh(con) ? "SimpChinese"
				: "English";

		return tmpLoginParam;
	}

	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Stops the push loop and clears the alarm notification; the log-in-again notice stays.
	 */
	public void onDestroy() {
		isrun = false;

		if (nm != null) {
			// Id 1 is the alarm notification posted by myNotify.
			nm.cancel(1);
		}
		if (mediaPlayerAlarm != null) {
			mediaPlayerAlarm.release();
		}

		Log.e("message", "service stop");
		super.onDestroy();
	}

	/**
	 * Points the config and node-list file names at the app's private data directory, reads the
	 * saved server, user name and password if the config exists, and stores a new UserInfo in
	 * AppMain.
	 */
	void initeDate(Context con, AppMain appMain) {
		// 初始到文件路径
		StreamData.ConfigXmlname = "//data//data//" + con.getPackageName()
				+ "//" + StreamData.ConfigXmlname_1;

		StreamData.NodelistXmlname = "//data//data//" + con.getPackageName()
				+ "//" + StreamData.NodelistXmlname_1;
		ConfigXml tmpXml = new ConfigXml();
		try {
			File file = new File(StreamData.ConfigXmlname);
			// With no config file the StreamData values stay as they were; a parse failure is
			// logged and also leaves them.
			if (file.exists()) {
				String x = tmpXml.getXml(StreamData.ConfigXmlname);
				tmpXml.parseXml(x);
				Log.d("tmpXml.username", tmpXml.username);

				StreamData.WebAddress = tmpXml.server;
				StreamData.UserName = tmpXml.username;
				// A password not remembered is not in the file; the one typed in this run stays.
				if (tmpXml.rememberPassword) {
					StreamData.Password = tmpXml.password;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// ServerAddress must be host:port, e.g. host:6000 gives address host and port 6000;
		// without a colon temp[1] throws, and a non-numeric port throws NumberFormatException.
		String[] temp = StreamData.ServerAddress.split(":");
		String address = temp[0];
		int port = Integer.parseInt(temp[1]);
		SharedPreferences settings = getSharedPreferences(
				AcAccountManage.class.getSimpleName(), MODE_PRIVATE);
		// Local mode defaults to false and later sets the client's save mode.
		boolean isLocal = settings.getBoolean(AcLogin.LOGIN_isLocal,
				false);

		UserInfo userInfo = new UserInfo(address, StreamData.UserName,
				StreamData.Password, Utils.getImsi(this), port, isLocal);
		appMain.setUserInfo(userInfo);
		Config.InitUserDir(userInfo.getAddress(), userInfo.getUserName(), "");
	};

	/**
	 * Method of vibration
	 * 
	 * @param service
	 *            service used to get the vibrator
	 * @param milliseconds
	 *            vibrate number of ms
	 */
	public void Vibrate(Service service, long milliseconds) {
		// Vibration length comes from the caller; every alarm passes 1000 ms.
		Vibrator vib = (Vibrator) service.getSystemService(Service.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	public void send(MessageInfo msg) {
		// Broadcast only within this package, with the alarm in the msg extra.
		Intent intent = new Intent("android.intent.action.MY_BROADCAST");
		intent.setPackage(getPackageName());
		intent.putExtra("msg", msg);
		sendBroadcast(intent);
	}

	/**
	 * Static and written only by the polling thread, holding the last GetPushMsg result.
	 */
	public static int ret;

	/**
	 * Set by the handler from each alarm before it is passed to vibrateAndSound.
	 */
	public String devName;

	public void vibrateAndSound(String devName, String alarmText,
			MessageInfo message) {
		AlertOption alertOption = Utils.readAlertOption(AlarmUtils.SETTING_PATH);
		ckwurao = alertOption.ckwurao;
		ckVioce = alertOption.ckVioce;
		// Both flags are read again from the settings file AcNativeSetting writes on every alarm, so
		// a settings change takes effect without restarting the service.
		if (1 != ckwurao) {

			myNotify(devName, alarmText, message);
			Vibrate(PushService.this, 1000);
			if (1 == ckVioce) {
				try {
					if (mediaPlayerAlarm != null) {
						Log.w("vibrateAndSound ", "ckwurao:" + ckwurao
								+ ",ckVioce:" + ckVioce);
						// A player released in onDestroy throws IllegalStateException here, which
						// is caught and logged.
						mediaPlayerAlarm.start();
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Uses notification id 1, so each new alarm replaces the one before it. The relogin notice
	 * uses id 2.
	 */
	public void myNotify(String devName, String alarmText, MessageInfo message) {
		if (null == nm) {
			nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		// 定义Notification的各种属性
		Notification notification = new Notification(R.drawable.icon1,
				alarmText, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.ledARGB = Color.YELLOW; // 设置指示灯颜色
		notification.ledOnMS = 300; // 指示灯亮持续的时间
		notification.ledOffMS = 1000; // 指示灯暗的时间
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // FLAG_AUTO_CANCEL：通知栏上点击此通知后自动清除此通知
		Intent intent = new Intent(this, AcMain.class);// 点击该通知后要跳转的Activity
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, which opens AcMain on
		// top of a cleared stack.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// 設置狀態攔信息
		notification.setLatestEventInfo(this, "", devName + ":" + alarmText,
				contentIntent);

		// 用nm的notify方法通知用户生成標題欄消息通知
		nm.notify(1, notification);
	}

	/**
	 * Returns true only when the top activity of the most recent task is AcMain.
	 */
	public boolean isAppOnForeground() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = mActivityManager
				.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			Log.i("top Activity", "top Activity = "
					+ tasksInfo.get(0).topActivity.getClassName());
			if (AcMain.class.getName().equals(
					tasksInfo.get(0).topActivity.getClassName()))
				return true;
		}
		return false;

	}
	//密码错误提示
	public void reLoginPassErrorNotify()
	{ 
		// With no password to log in with (the first start, or a start after a login not
		// remembered) the login screen asks for one, and the notice would be false.
		if (TextUtils.isEmpty(StreamData.Password)) {
			return;
		}
		String notifySring = PushService.this.getString(R.string.re_login_error);
		if (null == nm) {
			nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		// 定义Notification的各种属性
		Notification notification = new Notification(R.drawable.icon1,
				notifySring, System.currentTimeMillis());
		// Unlike the alarm notice, this one plays the default sound and uses a red light, and
		// tapping it opens AcLogin.
		notification.defaults=Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.ledARGB = Color.RED; // 设置指示灯颜色
		notification.ledOnMS = 300; // 指示灯亮持续的时间
		notification.ledOffMS = 1000; 		// 指示灯暗的时间
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // FLAG_AUTO_CANCEL：通知栏上点击此通知后自动清除此通知
		Intent intent = new Intent(this, AcLogin.class);// 点击该通知后要跳转的Activity
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// This request code differs from the alarm's code 1, so the two PendingIntents do not
		// replace each other.
		PendingIntent contentIntent = PendingIntent.getActivity(this, R.string.app_name, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// 設置狀態攔信息
		notification.setLatestEventInfo(this, "", notifySring,
				contentIntent);

		// 用nm的notify方法通知用户生成標題欄消息通知
		nm.notify(2, notification);
	}
}
