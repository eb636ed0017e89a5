package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;

import com.CyvaNor.R;

/**
 * The search for devices on the local network, opened from FgListManager's add dialog. Only its
 * layout is shown.
 */
public class AcSearchDevice extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search_devce);
	}
}
