package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.CyvaNor.R;

/**
 * Plays the local MP4 recording whose path comes in the "fileName" extra, with the platform's
 * media controls.
 */
public class AcVideoPlayback extends Activity {
	VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayback);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		videoView = (VideoView) findViewById(R.id.content);
		// The controller supplies pause and seek.
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra("fileName"));
		// Playback starts as soon as the screen opens.
		videoView.start();
	}
}
