/*
 * Lists the sensitivity names from the sensor_type array as single-choice rows and returns the
 * chosen level to the screen that started it. A tapped row sets RESULT_OK with a 1-based Sensor
 * extra and finishes. The back button finishes without a result.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.CyvaNor.R;
import com.MeldeRix.adapter.RadioAdapter;
import com.Player.Core.PlayerCore;
import com.Player.Source.TAlarmMotionDetect;

public class AcAlarmMotionDetect extends android.app.Activity {
	AppMain appMain;
	PlayerCore pc;
	TAlarmMotionDetect alarmMotion;

	private ListView radioButtonList;
	private String[] sensorLevels;
	private RadioAdapter adapter;
	
	String deviceId;
	String deviceName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_alarm_motiondetect);
		appMain = (AppMain) this.getApplicationContext();
		
		deviceId=this.getIntent().getStringExtra("currentId");
		deviceName=this.getIntent().getStringExtra("deviceName");
		radioButtonList = (ListView) this.findViewById(R.id.list);
		sensorLevels = this.getResources().getStringArray(R.array.sensor_type);
		adapter = new RadioAdapter(this,sensorLevels);
		radioButtonList.setAdapter(adapter);
		radioButtonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions start at 0 and levels at 1, so tapping the third row returns 3.
				// AcAlertSettings then shows sensor[3 - 1], which is that same row's string.
				AcAlarmMotionDetect.this.setResult(Activity.RESULT_OK, new Intent().putExtra("Sensor", position+1));
				AcAlarmMotionDetect.this.finish();
			}
		});
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the result as canceled, so the caller keeps
				// its pending level.
				AcAlarmMotionDetect.this.finish();
			}
		});
	}

}
