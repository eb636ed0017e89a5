/*
 * Shows one device's camera parameters and lets the user flip the picture orientation with a
 * toggle. The device id comes from the "currentId" extra and is passed on to AcDevTime when the
 * time row is tapped. GetCameraRotateThread reads the parameters in the background into the shared
 * tCameraParam field, and the toggle flips iIfPictureFlip in that field before
 * SetCameraRotateThread writes it back. A failed read or a successful write closes the screen,
 * while a failed write keeps it open with the toggle restored.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.CyvaNor.R;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.Player.Source.TCameraParam;

public class AcCameraParameters extends Activity implements View.OnClickListener {

	AppMain appMain;
	String deviceId;
	View dev_time;
	/**
	 * Filled by the read task; it is null until a read succeeds and is set back to null after a
	 * failed read or write, which makes later toggle taps do nothing.
	 */
	TCameraParam tCameraParam;
	/**
	 * Created only in GetCameraRotateThread.onPreExecute; SetCameraRotateThread reuses the same
	 * dialog.
	 */
	ShowProgress showPro;
	ToggleButton tgButon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_camera_parameters);

		appMain = (AppMain) getApplication();
		tgButon = (ToggleButton) findViewById(R.id.camera_rotate);
		dev_time = findViewById(R.id.layout_m_time);
		deviceId = getIntent().getStringExtra("currentId");
		findViewById(R.id.layout_m_time).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						Intent intent = new Intent(AcCameraParameters.this,
								AcDevTime.class);
						intent.putExtra("currentId", deviceId);
						startActivity(intent);
					}
				});

		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// The read starts right away, so the toggle has no effect until it finishes.
		new GetCameraRotateThread().execute();

		tgButon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Taps before a successful read are ignored; otherwise the value is switched
				// between 0 and 1, so 1 becomes 0 and 0 becomes 1, and the new value is written.
				if (tCameraParam != null) {
					tCameraParam.iIfPictureFlip = tCameraParam.iIfPictureFlip == 0 ? 1
							: 0;
					new SetCameraRotateThread().execute();
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class GetCameraRotateThread extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			showPro = new ShowProgress(AcCameraParameters.this);
			showPro.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// A fresh object is filled by the client call, and a return value of 0 counts as
			// success.
			tCameraParam = new TCameraParam();
			if (appMain.getPlayerclient().CameraGetCameraParam(deviceId,
					tCameraParam) == 0)
				return true;
			else
				tCameraParam = null;
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			showPro.dismiss();

			if (result == true) {
				// Only the value 1 shows the toggle as checked; 0 or any other value shows it
				// unchecked.
				tgButon.setChecked((tCameraParam.iIfPictureFlip == 1) ? true
						: false);
			} else {
				Show.toast(AcCameraParameters.this,
						getString(R.string.get_parameters_failed));
				// Without parameters there is nothing to edit, so the screen closes after the
				// toast.
				AcCameraParameters.this.finish();
			}
			super.onPostExecute(result);
		}

	}

	class SetCameraRotateThread extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			if (showPro != null)
				showPro.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (tCameraParam != null) {
				if (appMain.getPlayerclient().CameraSetCameraParam(deviceId,
						tCameraParam) == 0)
					return true;
				else
					tCameraParam = null;

			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showPro.dismiss();
			if (result == true) {
				Show.toast(AcCameraParameters.this,
						getString(R.string.modify_success));
				AcCameraParameters.this.finish();
			} else {
				Show.toast(AcCameraParameters.this,
						getString(R.string.modify_failed));
				// The ToggleButton already changed its state on the tap, so flipping it again
				// shows the value from before the failed write.
				tgButon.setChecked(!tgButon.isChecked());
			}

			super.onPostExecute(result);
		}

	}

	@Override
	public void onClick(View v) {
	}

}
