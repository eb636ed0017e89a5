/*
 * Shows a QR image made from the Wi-Fi name and password sent by AcWifiTool, joined as ssid@pass;
 * back closes only this screen, while finish also closes the AcWifiTool screen.
 */
package com.MeldeRix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.CyvaNor.R;
import com.MeldeRix.utils.Utils;

public class AcWifiScanQr extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_scan_qr);
		
		ImageView mLogo = (ImageView) findViewById(R.id.logo);
		String ssid = getIntent().getStringExtra("ssid");
		String pass = getIntent().getStringExtra("pass");
		Bitmap qrBitmap = Utils.createImage(ssid + "@" + pass);
		// With no image returned, the view keeps its layout content.
		if (qrBitmap != null) {
			mLogo.setImageBitmap(qrBitmap);
		}
		
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.wifi_tool_finish).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes this screen, then the AcWifiTool screen through the context that
				// AcWifiTool stored in its onCreate.
				finish();
				((Activity) AcWifiTool.context).finish();
			}
		});
	}
	
}
