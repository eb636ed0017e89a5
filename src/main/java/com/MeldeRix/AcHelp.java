/*
 * Shows the about layout with the app name and the version name from Utils joined by a space, and
 * closes on the back button.
 */
package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.utils.Utils;

/**
 * The page of the More screen's about row: the app's name and version.
 */
public class AcHelp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_about);
		((TextView) findViewById(R.id.tv_about)).setText(getString(R.string.app_name) + " "
				+ Utils.getVersionName(this));
		// The back button only finishes the activity.
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
