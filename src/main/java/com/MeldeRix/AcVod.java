package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.utils.CommonData;
import com.Player.Core.PlayerCore;

/**
 * Plays the remote recording CommonData.VideoFile of the device CommonData.VideoDeviceId, chosen
 * on the search result screen, with play, pause and the play position.
 */
public class AcVod extends Activity implements View.OnClickListener {
	private PlayerCore player;
	ImageView imgVod;
	SeekBar sbProgress;
	TextView tvStart, tvEnd;
	/**
	 * Cleared in onDestroy; the poll loop then stops within about 500 ms.
	 */
	private boolean isRun = true;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_vod);
		String title = getIntent().getStringExtra("deviceName");
		if (!TextUtils.isEmpty(title))
			((TextView) findViewById(R.id.tv_title)).setText(title);
		imgVod = (ImageView) findViewById(R.id.imgVod);
		sbProgress = (SeekBar) findViewById(R.id.sbProgress);
		tvStart = (TextView) findViewById(R.id.tvStart);
		tvEnd = (TextView) findViewById(R.id.tvEnd);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btnPlay).setOnClickListener(this);
		findViewById(R.id.btnPause).setOnClickListener(this);
		player = new PlayerCore(this);
		player.InitParam(CommonData.VideoDeviceId, 1, imgVod);
		player.Play(CommonData.VideoFile);
		// Every 500 ms the position and length of the file are shown, until onDestroy.
		new Thread() {
			@Override
			public void run() {
				while (isRun) {
					// The views may only be touched on the main thread, so each update is posted
					// to it.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The max is set before the progress because SeekBar clamps the
							// progress to the current max.
							sbProgress.setMax(player.GetFileAllTime_Int());
							sbProgress.setProgress(player.GetCurrentPlayTime_Int());
							tvStart.setText(player.GetCurrentPlayTime());
							tvEnd.setText(player.GetFileAllTime());
						}
					});
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btnPlay:
			// A paused file goes on from where it stopped; a stopped or ended one starts again.
			if (player.PlayCoreGetCameraPlayerState() == 6)
				player.Resume();
			else if (player.PlayCoreGetCameraPlayerState() != 2)
				player.Play(CommonData.VideoFile);
			break;
		case R.id.btnPause:
			if (player.PlayCoreGetCameraPlayerState() == 2)
				player.Pause();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the poll loop before the player is stopped.
		isRun = false;
		player.Stop();
		super.onDestroy();
	}
}
