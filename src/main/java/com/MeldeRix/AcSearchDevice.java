/*
 * Runs the device SDK's local network search on a worker thread and collects one "id  address"
 * string per device found. It then posts to the handler, which dismisses the progress dialog and
 * binds the list. The list is bound once, after the search has been read to its end.
 */
package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.CyvaNor.R;
import com.MeldeRix.ui.component.ShowProgress;
import com.Player.Core.PlayerSearchCore;
import com.Player.Source.TFileListNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The search for devices on the local network, opened from FgListManager's add dialog: lists the
 * id and address of each device the device SDK finds.
 */
public class AcSearchDevice extends Activity {
	ListView listView;
	ShowProgress showProgress;
	/**
	 * Filled only on the worker thread and handed to the adapter after the message arrives.
	 */
	List<String> devices = new ArrayList<String>();

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			showProgress.dismiss();
			listView.setAdapter(new ArrayAdapter<String>(AcSearchDevice.this,
					R.layout.search_device_item, R.id.tv_name, devices));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search_devce);
		listView = (ListView) findViewById(R.id.list);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showProgress = new ShowProgress(this);
		showProgress.setMessage(R.string.searching);
		showProgress.show();
		new Thread() {
			public void run() {
				PlayerSearchCore search = new PlayerSearchCore(AcSearchDevice.this);
				search.SearchDevice();
				// GetNextDevice is polled until it returns null; a search that finds nothing
				// leaves an empty list.
				for (TFileListNode dev = search.GetNextDevice(); dev != null; dev = search.GetNextDevice()) {
					// Two spaces separate the device id from its address in each row.
					devices.add(dev.sDevId + "  " + dev.sDevAddr);
				}
				// The handler does not look at the message code.
				handler.sendEmptyMessage(0);
			};
		}.start();
	}
}
