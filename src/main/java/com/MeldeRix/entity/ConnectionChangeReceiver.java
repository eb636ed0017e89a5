/*
 * On each broadcast it receives, it stores the result of ApplicationUtils.netState in netOK and
 * shows a long toast when that is false. netOK is the only field it sets.
 */
package com.MeldeRix.entity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.CyvaNor.R;
import com.MeldeRix.utils.ApplicationUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	private static final String TAG = ConnectionChangeReceiver.class.getSimpleName();
	public String address;
	public String port;
	public String username;
	public String password;
	public String xml;
	public String imsi;
	public int mPort;
	public boolean netOK;
	@Override
	public void onReceive(Context context, Intent intent) {
		netOK = ApplicationUtils.netState(context);
		if (!netOK) {
			Toast.makeText(context, context.getString(R.string.your_network_has_disconnected), Toast.LENGTH_LONG).show();
		}
	}
}
