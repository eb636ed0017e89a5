package com.MeldeRix.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * 手机WIFI管理
 */
public class WifiAdmin {
	private WifiManager wifiManager;

	public WifiAdmin(Context context) {
		// The application context is used, so the manager holds no Activity.
		wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * True when the phone's Wi-Fi is switched on.
	 */
	public boolean checkNetWorkState() {
		return wifiManager.isWifiEnabled();
	}

	public boolean OpenWifi() {
		// setWifiEnabled is called only when Wi-Fi is off.
		return wifiManager.isWifiEnabled() || wifiManager.setWifiEnabled(true);
	}

	public int getWifiState() {
		return wifiManager.getWifiState();
	}

	public WifiInfo getConnectInfo() {
		return wifiManager.getConnectionInfo();
	}

	/**
	 * Starts a new scan and returns the networks found by the last one.
	 */
	public List<ScanResult> getScanResult() {
		// getScanResults returns the latest results available. The new scan's results arrive
		// later.
		wifiManager.startScan();
		return wifiManager.getScanResults();
	}
}
