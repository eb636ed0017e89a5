/*
 * Edits two groups of alarm settings for one device: phone push notification, read through
 * ClientCore.queryAlarmSettings, and the device's motion sensitivity and enable switch, read and
 * written through PlayerCore. GetAlarmData shows a progress view and queries the push settings.
 * Only when that succeeds does it start a thread to read motion detection, and each result reaches
 * hander as a code. Save compares the toggles and the picked level with the cached alarmInfo and
 * alarmMotion, then starts only the threads needed. A failed save flips the changed toggle and the
 * cached value back. The level is chosen in AcAlarmMotionDetect under request code 110.
 */
package com.MeldeRix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.CyvaNor.R;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.PtzPickerDialog;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.CancelAlarmPushThread;
import com.MeldeRix.utils.SetAlarmPushThread;
import com.MeldeRix.utils.Utils;
import com.Player.Core.PlayerCore;
import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TAlarmSetInfor;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.websocket.ClientCore;
import com.igexin.sdk.PushManager;

public class AcAlertSettings extends Activity {
	AppMain appMain;
	TAlarmMotionDetect alarmMotion;
	PlayerCore pc;
	ToggleButton toggleNotify;
	ToggleButton toggleSwitch;
	private ProgressDialog progressDialog;
	String deviceId;
	String deviceName;
	String sDevId;
	/**
	 * Push settings of the first device in the query reply. It stays null until the query
	 * succeeds, and save does nothing while it is null.
	 */
	private TAlarmSetInfor alarmInfo;
	TextView titleName;
	PlayNode modifyNode;

	// SENSOR灵敏度
	TextView tv_sensor;
	/**
	 * Pending 1-based sensitivity, starting from the device's value and replaced by the picker. A
	 * value of 0 means the device reports no level, and the row is hidden.
	 */
	int sensorLevel;
	PtzPickerDialog ppd;
	private TextView tvName;
	String[] sensor = null;
	private ShowProgress pd;

	public static final int NOTIFY_SAVE_OK = 0;
	public static final int NOTIFY_SAVE_ERROE = 1;
	public static final int ALARM_SAVE_OK = 2;
	public static final int ALARM_SAVE_ERROE = 3;
	protected static final int GET_OK = 4;
	protected static final int GET_FAILED = 5;
	protected static final int GET_DEV_AlARM_OK = 6;
	protected static final int GET_DEV_AlARM_FAILED = 7;
	public static final int SENSOR_OK = 8;
	boolean isNotifyToPhone = false;
	boolean isGetAlarmMotion = false;
	/** Whether the last device save changed the enable flag, which a failure puts back. */
	boolean enableChanged;
	/**
	 * Main-thread receiver for the result codes below, posted by the loading threads and the save
	 * threads.
	 */
	public Handler hander = new Handler() {
		public void handleMessage(Message msg) {
	
			switch (msg.what) {
			case GET_OK:
				pd.dismiss();
				toggleNotify = (ToggleButton) findViewById(R.id.toggle_notify);
				// Utils decides whether notify shows as on only when a push is registered;
				// otherwise the toggle starts off.
				if (alarmInfo.bIfSetAlarm == 1) {
					isNotifyToPhone = Utils.showIfNotify(AcAlertSettings.this,alarmInfo);
				} else {
					isNotifyToPhone = false;
					Log.e("AlarmInfo", "没有设置推送");
				}
				toggleNotify.setChecked(isNotifyToPhone);
				break;
			case GET_FAILED:
				pd.dismiss();
				finish();
				break;

			case GET_DEV_AlARM_OK:
				pd.dismiss();
				alarmMotion = (TAlarmMotionDetect) msg.obj;
				toggleSwitch = (ToggleButton) findViewById(R.id.toggle_action_switch);
				sensorLevel = alarmMotion.iLevel;
				// Level 0 hides the sensitivity row. Any other level n shows sensor[n - 1], so
				// level 2 shows the second string.
				if (alarmMotion.iLevel == 0) {
					findViewById(R.id.rl_sensor_level).setVisibility(View.GONE);
				} else {
					tv_sensor.setText(sensor[alarmMotion.iLevel - 1]);
				}
				if (alarmMotion.bIfEnable == 1) {
					toggleSwitch.setChecked(true);
				} else {
					toggleSwitch.setChecked(false);
				}
				break;
			// When the device settings cannot be read, both device rows are hidden and alarmMotion
			// stays null, so a save sends only a push change.
			case GET_DEV_AlARM_FAILED: {
				pd.dismiss();
				findViewById(R.id.rl_sensor_level).setVisibility(View.GONE);
				findViewById(R.id.rl_action_toggle).setVisibility(View.GONE);
			}
				break;
			case NOTIFY_SAVE_OK:
				pd.dismiss();
				Show.toast(AcAlertSettings.this, R.string.modify_success);
				finish();
				break;
			case NOTIFY_SAVE_ERROE:
				pd.dismiss();
				// Save set bIfSetAlarm before the reply arrived. Flipping it and the toggle back
				// makes the next save compare against the state actually in effect.
				toggleNotify.setChecked(!toggleNotify.isChecked());

				alarmInfo.bIfSetAlarm = alarmInfo.bIfSetAlarm == 1 ? 0 : 1;
				Show.toast(AcAlertSettings.this, R.string.modify_failed);
				break;
			case ALARM_SAVE_OK:
				pd.dismiss();
				Show.toast(AcAlertSettings.this, R.string.modify_success);
				// Either success code finishes the screen, so when both groups changed, the first
				// success handled closes it.
				alarmInfo.bIfSetAlarm = toggleNotify.isChecked() ? 1 : 0;
				finish();
				break;
			case ALARM_SAVE_ERROE:
				pd.dismiss();
				// Flips the toggle and the cached enable flag back, where the save changed them, so
				// they match the device again.
				if (enableChanged) {
					toggleSwitch.setChecked(!toggleSwitch.isChecked());
					alarmMotion.bIfEnable = alarmMotion.bIfEnable == 1 ? 0 : 1;
				}
				Show.toast(AcAlertSettings.this, R.string.modify_failed);
				break;
			default:
				break;
			}
			progressDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_alert_settings);
		appMain = (AppMain) this.getApplicationContext();
		titleName = (TextView) findViewById(R.id.title_name);
		tv_sensor = (TextView) findViewById(R.id.tv_sensor);
		deviceName = this.getIntent().getStringExtra("deviceName");
		tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(deviceName);
		deviceId = this.getIntent().getStringExtra("currentId");
		sDevId=getIntent().getStringExtra("sDevId");
		sensor = this.getResources().getStringArray(R.array.sensor_type);
		progressDialog = new ProgressDialog(this);
		findViewById(R.id.rl_sensor_level).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AcAlertSettings.this.startActivityForResult(new Intent(
								AcAlertSettings.this, AcAlarmMotionDetect.class)
								.putExtra("currentId", deviceId), 110);
					}
				});
		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.save_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Saving needs the push query to have filled alarmInfo; until then the
						// button has no effect.
						if (alarmInfo != null) {
							boolean isModify = false;
							boolean showIfNotify = Utils.showIfNotify(
									AcAlertSettings.this, alarmInfo);
							// A push thread starts only when the toggle differs from what Utils
							// reports as the current state.
							if (toggleNotify.isChecked() != showIfNotify) {
								String token = PushManager.getInstance().getClientid(AcAlertSettings.this);
								// Without a push client id neither thread starts, and no progress
								// waits for a reply.
								if(!TextUtils.isEmpty(token)){
									isModify = true;
									if (toggleNotify.isChecked()) {
										alarmInfo.bIfSetAlarm = 1;
										new SetAlarmPushThread(AcAlertSettings.this,sDevId, token,hander).start();
									} else {
										alarmInfo.bIfSetAlarm = 0;
										new CancelAlarmPushThread(AcAlertSettings.this,sDevId, token,hander).start();
									}
								}
								
							}
							if (alarmMotion != null) {
								boolean ifDevAlarmChanged = false;
								// Example: the device reports level 1 and the user picked 3, so
								// iLevel becomes 3 and the device thread sends it.
								if (sensorLevel != alarmMotion.iLevel) {
									ifDevAlarmChanged = true;
									isModify = true;
									alarmMotion.iLevel = sensorLevel;
								}
								boolean checked = toggleSwitch.isChecked();
								// Set on every save, even to false, so a failure after only a
								// level change leaves the switch toggle as it is.
								enableChanged = checked != (alarmMotion.bIfEnable == 1);
								if (enableChanged) {
									isModify = true;
									ifDevAlarmChanged = true;
									alarmMotion.bIfEnable = toggleSwitch.isChecked() ? 1
											: 0;
								}
								if (ifDevAlarmChanged) {
									new CameraSetAlarmMotionThread().start();
								}
							}
							// The progress view is shown only when some thread started, and each
							// result case dismisses it.
							if (isModify) {
								pd.show();
							}
						}
					}
				});
		GetAlarmData();
	}

	void GetAlarmData() {
		// A fresh PlayerCore is made on each load, and both the motion read and
		// CameraSetAlarmMotionThread use it.
		pd = new ShowProgress(this);
		pd.show();
		pc = new PlayerCore(this);
		ClientCore clientCore = ClientCore.getInstance();
		clientCore.queryAlarmSettings(sDevId, new Handler() {
			public void handleMessage(Message msg) {
				ResponseQueryAlarmSettings responseQueryAlarmSettings = (ResponseQueryAlarmSettings) msg.obj;
				// Success needs a reply header with e equal to 200 and at least one device.
				// Anything else posts GET_FAILED, which closes the screen.
				if (responseQueryAlarmSettings != null&& responseQueryAlarmSettings.h != null) {
						if (responseQueryAlarmSettings.h.e==200&& responseQueryAlarmSettings.b!=null&& responseQueryAlarmSettings.b.devs != null && responseQueryAlarmSettings.b.devs.length>0) {
							alarmInfo =TAlarmSetInfor.toTAlarmSetInfor(responseQueryAlarmSettings.b.devs[0]);
							hander.sendEmptyMessage(GET_OK);
							// The motion read runs on its own thread and only after the push
							// settings have loaded, so GET_OK and the motion result arrive as
							// separate messages.
							new Thread() {
								@Override
								public void run() {
									// Handed to the main thread, which sets alarmMotion as it shows it,
									// so save never sees it half loaded.
									TAlarmMotionDetect motion = new TAlarmMotionDetect();
									// A return of 0 counts as success, and any other value as
									// failure.
									if (pc.CameraGetAlarmMotionEx(0, deviceId,
											motion) == 0) {
										Log.i("TAlarmMotionDetect",
												"TAlarmMotionDetect:灵敏度"
														+ motion.iLevel
														+ "开关 ："
														+ motion.bIfEnable);
										hander.sendMessage(hander.obtainMessage(GET_DEV_AlARM_OK, motion));
									} else {
										// Null on failure so save skips the device alarm part
										// entirely.
										alarmMotion = null;
										hander.sendEmptyMessage(GET_DEV_AlARM_FAILED);
									}
									super.run();
								}
							}.start();
						}else{
							Log.e("queryAlarmSettings", "查询报警布防失败!code="+responseQueryAlarmSettings.h.e);
							hander.sendEmptyMessage(GET_FAILED);
						}

				} else {
					Log.e("queryAlarmSettings", "查询报警布防失败! error="+msg.what);
					hander.sendEmptyMessage(GET_FAILED);
				}
				super.handleMessage(msg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to request 110 changes the level, so backing out of the picker
		// leaves it unchanged.
		if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
			// Falls back to the pending level when the extra is absent.
			sensorLevel = data.getIntExtra("Sensor", sensorLevel);
			// The picker returns its row position plus one, so index sensorLevel - 1 is the row's
			// own string.
			tv_sensor.setText(sensor[sensorLevel - 1]);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes the whole cached alarmMotion, level and enable flag together, to the device. It
	 * reports ALARM_SAVE_OK on a 0 return and ALARM_SAVE_ERROE otherwise.
	 */
	class CameraSetAlarmMotionThread extends Thread {
		@Override
		public void run() {
			if (pc.CameraSetAlarmMotion(deviceId, alarmMotion) == 0) {
				Log.i("TAlarmMotionDetect", "TAlarmMotionDetect:灵敏度"
						+ alarmMotion.iLevel + "开关 ：" + alarmMotion.bIfEnable);
				hander.sendEmptyMessage(ALARM_SAVE_OK);
			} else {
				hander.sendEmptyMessage(ALARM_SAVE_ERROE);
			}
		}
	}
}
