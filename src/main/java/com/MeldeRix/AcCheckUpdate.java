/*
 * Shows the app's about screen, with a title made from the about title followed by the app name
 * and the version string appended to the version label. The check-version button gets this
 * activity as its listener but is hidden. onClick closes the screen for back and opens AcHelpAbout
 * for the rl_help_about view.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.utils.StreamData;

public class AcCheckUpdate extends Activity implements View.OnClickListener {
	AppMain appMain;
	TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_check_update);
		appMain = (AppMain) getApplicationContext();
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.check_version).setOnClickListener(this);
		// Once hidden, the button cannot be clicked, so it gets no case in onClick.
		findViewById(R.id.check_version).setVisibility(View.GONE);
		TextView about = (TextView) findViewById(R.id.tv_title);
		about.setText(getString(R.string.abouttitle)+getString(R.string.app_name));
		version = (TextView) findViewById(R.id.version);
		// Appending keeps the label's layout text, so the version appears after it.
		version.append(StreamData.Version);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		// onCreate gives this activity as the listener only to the back and check-version views.
		case R.id.rl_help_about:
			startActivity(new Intent(this,AcHelpAbout.class));
			break;
		default:
			break;
		}
	}
}
