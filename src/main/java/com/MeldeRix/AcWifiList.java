/*
 * Looks up the device id of the node in currentId, then on a worker thread asks the PlayerClient
 * for the Wi-Fi list and the current SSID, and the handler shows them. Tapping a network opens a
 * password dialog whose confirm button calls join. join sets the network on another worker thread
 * and, on success, records the new name in ssid before posting SAVE_OK. All results come back
 * through one handler keyed by four message codes.
 */
package com.MeldeRix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.CommonData;

/**
 * Lists the Wi-Fi networks the device of node "currentId" sees, shows the one it is on, and joins
 * the one the user taps with the password entered.
 */
public class AcWifiList extends Activity implements AdapterView.OnItemClickListener {
	AppMain appMain;
	private String deviceId;
	ListView listView;
	TextView currentSsid;
	ShowProgress showProgress;
	/**
	 * null when the device gave no list; the handler then shows an error and binds nothing, so no
	 * item can be tapped.
	 */
	String[] wifiList;
	/**
	 * Written by the worker threads and shown by the handler on GET_OK and SAVE_OK.
	 */
	String ssid;

	public static final int GET_OK = 0;
	public static final int GET_FAILED = 1;
	public static final int SAVE_OK = 2;
	public static final int SAVE_ERROE = 3;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			showProgress.dismiss();
			switch (msg.what) {
			case GET_OK:
				currentSsid.setText(ssid);
				listView.setAdapter(new ArrayAdapter<String>(AcWifiList.this,
						R.layout.layout_wifi_item, R.id.tv_name, wifiList));
				break;
			case GET_FAILED:
				Show.toast(AcWifiList.this, R.string.wifi_get_failre);
				break;
			case SAVE_OK:
				Show.toast(AcWifiList.this, R.string.set_ok);
				currentSsid.setText(ssid);
				break;
			case SAVE_ERROE:
				Show.toast(AcWifiList.this, R.string.set_fail);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_wifi_list);
		appMain = (AppMain) getApplicationContext();
		// Resolved once here; later calls use only the id string.
		deviceId = CommonData.getPlayNode(appMain.getNodeList(),
				getIntent().getIntExtra("currentId", 0)).getDeviceId();
		currentSsid = (TextView) findViewById(R.id.current_ssid);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showProgress = new ShowProgress(this);
		showProgress.setMessage(R.string.wifi_searching);
		showProgress.show();
		new Thread() {
			public void run() {
				wifiList = appMain.getPlayerclient().CameraGetWifiList(deviceId);
				ssid = appMain.getPlayerclient().CameraGetWifiSsid(deviceId);
				// Only a null list counts as failure; the SSID is not checked and is shown as the
				// SDK returned it.
				handler.sendEmptyMessage(wifiList == null ? GET_FAILED : GET_OK);
			};
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the same array the adapter was built from.
		final String name = wifiList[position];
		final EditText etPass = new EditText(this);
		etPass.setHint(R.string.wifi_enter_pass);
		new AlertDialog.Builder(this).setTitle(name).setView(etPass)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The password is read when the dialog is confirmed, and an empty one is
						// passed on as it is.
						join(name, etPass.getText().toString());
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	void join(final String name, final String pass) {
		showProgress.show();
		new Thread() {
			public void run() {
				if (appMain.getPlayerclient().CameraSetWifi(deviceId, name, pass) == 0) {
					// ssid is updated before the message is posted, so the handler shows the
					// network just joined.
					ssid = name;
					handler.sendEmptyMessage(SAVE_OK);
				} else {
					handler.sendEmptyMessage(SAVE_ERROE);
				}
			};
		}.start();
	}
}
