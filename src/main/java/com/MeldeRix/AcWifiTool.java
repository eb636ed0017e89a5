/*
 * Lets the user enter a Wi-Fi name and password and opens the QR screen with both. On start a
 * background task turns Wi-Fi on if it is off and waits for it to come up. It then reads the
 * current connection and fills the name field with its SSID. The activity stores itself in a
 * static field so the QR screen can close it.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.CyvaNor.R;
import com.MeldeRix.utils.WifiAdmin;

public class AcWifiTool extends Activity {
	WifiAdmin wifiAdmin;
	EditText etSsid, etPass;
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_wifi_tool);
		context = this;
		
		etSsid = (EditText) findViewById(R.id.txt_wifi_ssid);
		etPass = (EditText) findViewById(R.id.txt_wifi_pass);
		
		findViewById(R.id.wifi_tool_next).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String ssid = etSsid.getText().toString();
				String pass = etPass.getText().toString();
				// Both fields must be non-empty; otherwise the click does nothing.
				if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(pass)) {
					startActivity(new Intent(AcWifiTool.this, AcWifiScanQr.class).putExtra("ssid", ssid).putExtra("pass", pass));
				}
			}
		});
		
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// onPreExecute creates wifiAdmin on the UI thread before doInBackground uses it.
		new WifiThread().execute();
	}
	
	class WifiThread extends AsyncTask<Void, Integer, Void> {
		String ssid = "";

		@Override
		protected Void doInBackground(Void... params) {
			// 先判断wifi是否是开着
			if (!wifiAdmin.checkNetWorkState()) {
				// Each case in onProgressUpdate does nothing, so this update has no visible
				// effect.
				publishProgress(0);
				if (wifiAdmin.OpenWifi()) {
					// 等待wifi打开
					int j = 0;
					// Polls every 500 ms for at most 30 rounds, about 15 seconds, and stops as
					// soon as the state is no longer enabling; if the wait runs out, the code goes
					// on anyway.
					while (wifiAdmin.getWifiState() == WifiManager.WIFI_STATE_ENABLING && j < 30) {
						try {
							Log.i("getWifiState", "wifiAdmin.getWifiState():" + wifiAdmin.getWifiState());
							Thread.sleep(500);
							j++;
						} catch (InterruptedException exception) {
						}
					}
				}
			}
			WifiInfo wifiInfo = wifiAdmin.getConnectInfo();
			wifiAdmin.getScanResult();
			if (wifiInfo != null) {
				// ssid stays "" when no connection info is returned, so the field is then set to
				// empty. The name comes in quotes, which the QR code must not carry; quotes inside it stay.
				ssid = wifiInfo.getSSID().replaceAll("^\"(.*)\"$", "$1");
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			// Runs on the UI thread once the background work ends.
			etSsid.setText(ssid + "");
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			wifiAdmin = new WifiAdmin(AcWifiTool.this);
			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... values) {
			switch (values[0]) {
			case 0:
				break;
			case 1:
				break;
			default:
				break;
			}
			super.onProgressUpdate(values);
		}
	}
	
}
