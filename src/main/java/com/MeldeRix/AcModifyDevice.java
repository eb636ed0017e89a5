/*
 * Shows a per-device settings menu for one node of the app-wide node list and opens the matching
 * edit screen for each row. onCreate links the rows to onClick and reads the launch extras.
 * onResume finds the node by its "position" extra, sets the title and hides rows that don't apply
 * to directories, DVRs or cameras. Child screens start with FgListManager.requestCode, and a
 * RESULT_OK from any of them closes this screen with RESULT_OK. Deleting runs from a confirmation
 * dialog to a server call whose Handler callback trims the shared node list and then posts OK or
 * ERROR to hander, which updates the UI.
 */
package com.MeldeRix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.fragment.FgListManager;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.UpdataNewVision;
import com.Player.Core.Constants;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;

import java.util.ArrayList;
import java.util.List;

public class AcModifyDevice extends Activity implements View.OnClickListener {
	AppMain appMain;
	/**
	 * Set in onResume and null when the lookup fails, which is why onClick and deleteDevice check
	 * it first.
	 */
	PlayNode node;
	View mName;
	View layoutView;
	View mParameters;
	View mRemote;
	View mDefence;
	View mAlarm;
	View mDeviceCode;
	View mWifi;
	View mCamera;
	private View mDeviceInfo;
	private View mDeviceSetPassword;
	private View mDeviceTime;
	TextView titleName;
	private ShowProgress progressDialog;
	int iConnMode;
	private int iChNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stores this activity in a static field of UpdataNewVision.
		UpdataNewVision.con = this;
		setContentView(R.layout.ac_modify_device);
		appMain = (AppMain) getApplication();
		mName = findViewById(R.id.layout_m_name);
		mWifi = findViewById(R.id.layout_m_wifi);
		mParameters = findViewById(R.id.layout_m_parameters);
		mCamera = findViewById(R.id.layout_m_camera);
		mRemote = findViewById(R.id.layout_m_remote);
		mDefence = findViewById(R.id.layout_m_defence_settings);
		mAlarm = findViewById(R.id.layout_m_event);
		mDeviceCode = findViewById(R.id.layout_m_code);
		mDeviceSetPassword = findViewById(R.id.layout_m_set_password);
		mDeviceInfo = findViewById(R.id.layout_m_info);
		mDeviceTime = findViewById(R.id.layout_m_time);
		layoutView = findViewById(R.id.layout_view);
		titleName = (TextView) findViewById(R.id.title_name);
		mName.setOnClickListener(this);
		mParameters.setOnClickListener(this);
		mRemote.setOnClickListener(this);
		mDefence.setOnClickListener(this);
		mDeviceCode.setOnClickListener(this);
		mDeviceInfo.setOnClickListener(this);
		mAlarm.setOnClickListener(this);
		mWifi.setOnClickListener(this);
		mDeviceSetPassword.setOnClickListener(this);
		mDeviceTime.setOnClickListener(this);
		mCamera.setOnClickListener(this);
		iConnMode = getIntent().getIntExtra("iConnMode",
				Constants.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD);
		// Defaults to channel 0 and is passed on only to AcDevCode.
		iChNo = getIntent().getIntExtra("iChNo",0);
		progressDialog = new ShowProgress(this);
		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.device_delete)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDeleteDialog();
					}
				});
		ClientCore clientCore = ClientCore.getInstance();
		// In local-list mode the defence row and its section are hidden here once; onResume never
		// makes them visible again.
		if (clientCore.isLocalList()) {
			mDefence.setVisibility(View.GONE);
			findViewById(R.id.ll_defence_settings).setVisibility(View.GONE);
		}
	}

	protected void onResume() {
		// The node is looked up again on every resume, so changes made in a child screen show when
		// the user comes back. If nothing matches, the layout is left as it is, and onClick and
		// deleteDevice then ignore every tap.
		int nodeId = getIntent().getIntExtra("position", 0);
		node = CommonData.getPlayNode(appMain.getNodeList(), nodeId);
		if(node == null){
			super.onResume();
			return;
		}
		titleName.setText(node.getName() + "");
		// Directories hide the whole layoutView block, leaving only the title bar and delete
		// button in view.
		boolean isDirectory = node.IsDirectory();
		if (isDirectory) {
			layoutView.setVisibility(View.GONE);
		}
		// A DVR loses the wifi, defence, camera and code rows, and a camera loses code, time,
		// password and info. Other nodes keep every row. Rows are only ever set to GONE, so they
		// stay hidden across later resumes.
		if(node.IsDvr()){
			findViewById(R.id.ll_devider1).setVisibility(View.GONE);
			findViewById(R.id.ll_devider4).setVisibility(View.GONE);
			findViewById(R.id.ll_defence_settings).setVisibility(View.GONE);
			mWifi.setVisibility(View.GONE);
			mDefence.setVisibility(View.GONE);
			mCamera.setVisibility(View.GONE);
			mDeviceCode.setVisibility(View.GONE);
		}else if(node.isCamera()){
			mDeviceCode.setVisibility(View.GONE);
			mDeviceTime.setVisibility(View.GONE);
			mDeviceSetPassword.setVisibility(View.GONE);
			findViewById(R.id.ll_devider6).setVisibility(View.GONE);
			findViewById(R.id.ll_devider3).setVisibility(View.GONE);
			mDeviceInfo.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Stays null for the event row and unknown ids, so the check at the end starts nothing for
		// them.
		Intent it = null;
		if(node == null)
			return;
		switch (v.getId()) {
		case R.id.layout_m_time:
			it = new Intent(this, AcDevTime.class);
			it.putExtra("currentId", node.getDeviceId());
			it.putExtra("title", node.getName());
			break;
		case R.id.layout_m_name:
			it = new Intent(this, AcAddDir.class);
			// The name, wifi and parameters rows pass the raw dwNodeId, while the other rows pass
			// getDeviceId().
			it.putExtra("currentId", node.node.dwNodeId);
			it.putExtra("isModify", true);
			break;
		case R.id.layout_m_wifi:
			it = new Intent(this, AcWifiList.class);
			it.putExtra("currentId", node.node.dwNodeId);
			break;
		case R.id.layout_m_remote:
			it = new Intent(this, AcRemoteSearch.class);
			it.putExtra("currentId", node.getDeviceId());
			it.putExtra("title", node.getName());
			break;
		case R.id.layout_m_parameters:
			it = new Intent(this, AcAddP2PDevice.class);
			it.putExtra("currentId", node.node.dwNodeId);
			it.putExtra("isModify", true);
			break;
		case R.id.layout_m_set_password:
			it = new Intent(this, AcDevSetPassword.class);
			it.putExtra("currentId", node.getDeviceId());
			it.putExtra("deviceName", node.getName());
			break;
		case R.id.layout_m_info:
			it = new Intent(this, AcDevInfo.class);
			it.putExtra("currentId", node.getDeviceId());
			it.putExtra("deviceName", node.getName());
			break;
		case R.id.layout_m_defence_settings:
			it = new Intent(this, AcAlertSettings.class);
			it.putExtra("currentId", node.getDeviceId());
			it.putExtra("sDevId", node.node.sDevId);
			it.putExtra("deviceName", node.getName());
			break;
		case R.id.layout_m_event:
			((AcMain) AcMain.mContext).fragmentTransaction(4);
			finish();
			break;
		case R.id.layout_m_code:
			it = new Intent(this, AcDevCode.class);
			it.putExtra("currentId", node.getDeviceId());
			it.putExtra("deviceName", node.getName());
			it.putExtra("iChNo", iChNo);
			break;
		case R.id.layout_m_camera:
			it = new Intent(this, AcCameraParameters.class);
			it.putExtra("currentId", node.getDeviceId());
			it.putExtra("isModify", true);
			break;
		default:
			break;
		}
		if (it != null) {
			// Every child shares one request code, so onActivityResult treats all of them alike.
			startActivityForResult(it, FgListManager.requestCode);
		}
	}

	void deleteDevice() {
		// As in onClick, a node that onResume didn't find can't be deleted.
		if (node == null)
			return;
		progressDialog.show();
		ClientCore clientCore = ClientCore.getInstance();
		// The node id goes as a string along with the node type and id type. The Handler is
		// created on the UI thread, so the callback runs there.
		clientCore.deleteNodeInfo(node.node.dwNodeId + "", node.node.iNodeType,
				node.node.id_type, new Handler() {
					public void handleMessage(Message msg) {
						ResponseCommon responseCommon = (ResponseCommon) msg.obj;
						// A missing response or header counts as failure just as a non-200 code
						// does, and both post ERROR.
						if (responseCommon != null && responseCommon.h != null) {
							if (responseCommon.h.e == 200) {
								List<PlayNode> list = appMain.getNodeList();
								List<PlayNode> moveList = new ArrayList<PlayNode>();
								// Matches are gathered first and removed together afterwards, so
								// the list isn't changed during the scan. Example: deleting DVR 5
								// collects node 5 plus every node whose dwParentNodeId is 5. The
								// inner local named node hides the field.
								for (int i = 0; i < list.size(); i++) {
									PlayNode playNode = list.get(i);
									if (node.node.dwNodeId == playNode.node.dwNodeId) {
										moveList.add(playNode);
										// a DVR takes its channel nodes with it
										if(playNode.IsDvr()){
											for (int j = 0; j < list.size(); j++) {
												PlayNode node = list.get(j);
												if(node.node.dwParentNodeId == playNode.node.dwNodeId){
													moveList.add(node);
												}
											}
										}
									}
								}
								list.removeAll(moveList);
								// Only the OK path sets a result and finishes. Both paths end in
								// hander, which dismisses the progress dialog that deleteDevice
								// showed.
								hander.sendEmptyMessage(OK);
							} else {
								Log.e("deleteNodeInfo", " 删除设备设备失败!code="
										+ responseCommon.h.e);
								hander.sendEmptyMessage(ERROR);
							}
						} else {
							Log.e("deleteNodeInfo", " 删除设备设备失败! error="
									+ msg.what);
							hander.sendEmptyMessage(ERROR);
						}

						super.handleMessage(msg);
					}
				});
	}

	/**
	 * Message codes that the delete callback sends to hander.
	 */
	final public int OK = 0;
	final public int ERROR = 1;
	/**
	 * Runs on the UI thread. On OK it toasts, sets RESULT_CANCELED and finishes. On ERROR it
	 * toasts and stays open. It always dismisses the progress dialog.
	 */
	@SuppressLint("HandlerLeak")
	public Handler hander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK:
				Show.toast(AcModifyDevice.this, R.string.delete_success);
				setResult(RESULT_CANCELED);
				finish();
				break;
			case ERROR:
				Show.toast(AcModifyDevice.this, R.string.delete_failed);
				break;
			}
			progressDialog.dismiss();
		}
	};

	/**
	 * Only the positive button calls deleteDevice; the negative button just closes the dialog.
	 */
	void showDeleteDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.delete);
		ab.setMessage(getString(R.string.delete_tips));
		ab.setPositiveButton(R.string.positive,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteDevice();
					}
				});
		ab.setNegativeButton(R.string.negative, null);
		ab.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other results leave this screen open, and onResume then reloads the node so that edits
		// show.
		if (requestCode == FgListManager.requestCode && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
