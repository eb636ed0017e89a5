/*
 * Reads a device's clock through the app's PlayerClient into devTime on a worker thread as soon as
 * the screen opens and fills six numeric fields from it. On save, the fields are parsed into a
 * fresh TDateTime that another worker thread writes back. Both threads report to the UI-thread
 * handler with GET_OK/GET_FAILED or SAVE_OK/SAVE_ERROE, and the handler dismisses the progress
 * dialog first. deviceId comes from the currentId string extra and serves both calls.
 */
package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.Player.Source.TDateTime;

/**
 * Shows the clock of the device passed in the "currentId" extra and sets it to the date and time
 * the user enters.
 */
public class AcDevTime extends Activity implements View.OnClickListener {
	private String deviceId;
	AppMain appMain;
	EditText etYear, etMonth, etDay, etHour, etMinute, etSecond;
	ShowProgress showProgress;
	/**
	 * Filled by CameraGetDevTime on the worker thread and read by the handler only after GET_OK
	 * arrives.
	 */
	TDateTime devTime = new TDateTime();

	public static final int GET_OK = 0;
	public static final int GET_FAILED = 1;
	public static final int SAVE_OK = 2;
	public static final int SAVE_ERROE = 3;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			showProgress.dismiss();
			switch (msg.what) {
			case GET_OK:
				etYear.setText(String.valueOf(devTime.iYear));
				etMonth.setText(String.valueOf(devTime.iMonth));
				etDay.setText(String.valueOf(devTime.iDay));
				etHour.setText(String.valueOf(devTime.iHour));
				etMinute.setText(String.valueOf(devTime.iMinute));
				etSecond.setText(String.valueOf(devTime.iSecond));
				break;
			case GET_FAILED:
				// Without the device's clock there is nothing to edit, so the screen closes.
				Show.toast(AcDevTime.this, R.string.get_failed);
				finish();
				break;
			case SAVE_OK:
				Show.toast(AcDevTime.this, R.string.set_ok);
				finish();
				break;
			case SAVE_ERROE:
				Show.toast(AcDevTime.this, R.string.set_fail);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dev_time);
		appMain = (AppMain) getApplicationContext();
		deviceId = getIntent().getStringExtra("currentId");
		// The optional title extra replaces the layout's title only when it is non-empty.
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title))
			((TextView) findViewById(R.id.tv_title)).setText(title);
		etYear = (EditText) findViewById(R.id.etYear);
		etMonth = (EditText) findViewById(R.id.etMonth);
		etDay = (EditText) findViewById(R.id.etDay);
		etHour = (EditText) findViewById(R.id.etHour);
		etMinute = (EditText) findViewById(R.id.etMinute);
		etSecond = (EditText) findViewById(R.id.etSecond);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		showProgress = new ShowProgress(this);
		// The dialog stays up until the read thread posts its result.
		showProgress.show();
		new Thread() {
			public void run() {
				// A return of 0 means success; any other value closes the screen through
				// GET_FAILED.
				if (appMain.getPlayerclient().CameraGetDevTime(deviceId, devTime) == 0)
					handler.sendEmptyMessage(GET_OK);
				else
					handler.sendEmptyMessage(GET_FAILED);
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_save:
			// A new TDateTime is built rather than editing devTime, so a failed parse leaves the
			// value read from the device untouched.
			final TDateTime time = new TDateTime();
			try {
				time.iYear = Integer.parseInt(etYear.getText().toString());
				time.iMonth = Integer.parseInt(etMonth.getText().toString());
				time.iDay = Integer.parseInt(etDay.getText().toString());
				time.iHour = Integer.parseInt(etHour.getText().toString());
				time.iMinute = Integer.parseInt(etMinute.getText().toString());
				time.iSecond = Integer.parseInt(etSecond.getText().toString());
			} catch (NumberFormatException e) {
				Show.toast(this, R.string.input_not_empty);
				return;
			}
			showProgress.show();
			new Thread() {
				public void run() {
					// time is final so the anonymous thread can capture it; 0 from the SDK posts
					// SAVE_OK, anything else SAVE_ERROE.
					if (appMain.getPlayerclient().CameraSetDevTime(deviceId, time) == 0)
						handler.sendEmptyMessage(SAVE_OK);
					else
						handler.sendEmptyMessage(SAVE_ERROE);
				};
			}.start();
			break;
		}
	}
}
