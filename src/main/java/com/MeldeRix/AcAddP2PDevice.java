/*
 * Collects a device's id, name, user, password and channel count in a form and saves them through
 * the app's PlayerClient, as a new node or over the node taken from the shared node list when the
 * isModify extra is set. onClick checks the required fields, save builds a TFileListNode and hands
 * it to a worker thread, and the thread's outcome comes back to the UI thread through the handler
 * as SAVE_OK or SAVE_ERROE. The handler dismisses the progress dialog that save showed before it
 * reports.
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
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.CommonData;
import com.Player.Core.Constants;
import com.Player.Core.PlayerClient;
import com.Player.Source.TFileListNode;

/**
 * Adds a camera to the root of the device tree by its id, name, user, password and channel count,
 * or edits those of the node passed in "currentId" when started with isModify. Returns RESULT_OK
 * after a save so the caller reloads its list.
 */
public class AcAddP2PDevice extends Activity implements View.OnClickListener {
	EditText etId, etName, etUser, etPassword, etChannels;
	TextView titleName;
	AppMain appMain;
	/**
	 * Read once in onCreate; it picks the title, the SDK call in save and the toast texts.
	 */
	boolean isModify;
	PlayNode modifyNode;
	ShowProgress showProgress;

	public static final int SAVE_OK = 2;
	public static final int SAVE_ERROE = 3;

	/**
	 * Runs on the main thread, so the toasts and finish happen there although the save result
	 * comes from the worker thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			showProgress.dismiss();
			if (msg.what == SAVE_OK) {
				Show.toast(AcAddP2PDevice.this, isModify ? R.string.modify_success
						: R.string.add_success);
				// RESULT_OK is set only on success; a failed save leaves the screen open so the
				// user can correct the fields and press add again.
				setResult(RESULT_OK);
				finish();
			} else {
				Show.toast(AcAddP2PDevice.this, isModify ? R.string.modify_failed
						: R.string.add_failed);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_add_p2p_device);
		appMain = (AppMain) getApplicationContext();
		titleName = (TextView) findViewById(R.id.title_name);
		etId = (EditText) findViewById(R.id.et_umid);
		etName = (EditText) findViewById(R.id.et_user_alias);
		etUser = (EditText) findViewById(R.id.et_user_name);
		etPassword = (EditText) findViewById(R.id.et_user_password);
		etChannels = (EditText) findViewById(R.id.et_channels);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_add_device).setOnClickListener(this);
		showProgress = new ShowProgress(this);
		isModify = getIntent().getBooleanExtra("isModify", false);
		if (isModify) {
			// currentId is looked up in the app's node list; without the extra it falls back to 0.
			modifyNode = CommonData.getPlayNode(appMain.getNodeList(),
					getIntent().getIntExtra("currentId", 0));
			titleName.setText(R.string.modify_device);
			etId.setText(modifyNode.node.sDevId);
			etName.setText(modifyNode.getName());
			etUser.setText(modifyNode.node.sDevUser);
			etPassword.setText(modifyNode.node.sDevPwd);
			etChannels.setText(String.valueOf(modifyNode.node.iChNum));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_add_device:
			// Only id, name and channel count are required, checked in that order so the first
			// empty one is reported; user and password may be saved empty.
			if (TextUtils.isEmpty(etId.getText())) {
				Show.toast(this, R.string.input_not_empty_id);
			} else if (TextUtils.isEmpty(etName.getText())) {
				Show.toast(this, R.string.input_not_empty_name);
			} else if (TextUtils.isEmpty(etChannels.getText())) {
				Show.toast(this, R.string.input_not_empty_channel);
			} else {
				save();
			}
			break;
		}
	}

	/**
	 * Saves through the device SDK on a worker thread, then reloads the app's node list from it
	 * before reporting back, as AcAddDir does.
	 */
	void save() {
		final TFileListNode node = new TFileListNode();
		// Only an edit copies the stored node's id and parent id into the new record; an add
		// leaves them at the TFileListNode defaults.
		if (isModify) {
			node.dwNodeId = modifyNode.node.dwNodeId;
			node.dwParentNodeId = modifyNode.node.dwParentNodeId;
		}
		node.iNodeType = 2;
		node.iConnMode = Constants.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
		node.sDevId = etId.getText().toString();
		node.sNodeName = etName.getText().toString();
		node.sDevUser = etUser.getText().toString();
		node.sDevPwd = etPassword.getText().toString();
		// The channel field is read as a decimal integer, e.g. "4" gives 4 channels.
		node.iChNum = Integer.parseInt(etChannels.getText().toString());
		showProgress.show();
		new Thread() {
			public void run() {
				PlayerClient playerclient = appMain.getPlayerclient();
				// The two SDK calls report success differently: modify succeeds on 0, add on a
				// positive return, so an add returning 0 or -1 counts as failure.
				boolean ok = isModify ? playerclient.DevListModifyNode(node) == 0
						: playerclient.DevListAddNode(node) > 0;
				if (ok) {
					// Runs on the worker thread so the reload does not block the UI; a failed save
					// skips it.
					CommonData.GetDataFromServer(playerclient, appMain);
					handler.sendEmptyMessage(SAVE_OK);
				} else {
					handler.sendEmptyMessage(SAVE_ERROE);
				}
			};
		}.start();
	}
}
