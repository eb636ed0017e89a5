/*
 * Adds a new directory or renames an existing node, depending on the isModify extra. The server
 * call runs on a worker thread, which then reloads the node list into AppMain and posts a result
 * code to hander. On the main thread, hander shows a toast, finishes the screen on success and
 * dismisses the progress dialog. The extras currentId, used when renaming, and currentParent, used
 * when adding, choose which node is affected.
 */
package com.MeldeRix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.utils.CommonData;
import com.Player.Source.TFileListNode;

public class AcAddDir extends Activity {
	EditText addName;
	private ProgressDialog progressDialog;
	AppMain appMain;
	private int currentParent;
	
	boolean isModify;
	PlayNode modifyNode;
	TextView titleName;
	

	public static final int SAVE_OK = 2;
	public static final int SAVE_ERROE = 3;

	/**
	 * Codes 0 and 1 report an add, and SAVE_OK and SAVE_ERROE report a rename. Only a success
	 * finishes the screen, and every code, including unknown ones, dismisses the progress dialog.
	 */
	public Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				Show.toast(AcAddDir.this, R.string.add_success);
				finish();
				break;
			case 1:
				Show.toast(AcAddDir.this, R.string.add_failed);
				break;
			case SAVE_OK:
				Show.toast(AcAddDir.this, R.string.modify_success);
				finish();
				break;
			case SAVE_ERROE:
				Show.toast(AcAddDir.this, R.string.modify_failed);
				break;
			default:
				break;
			}
			progressDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_add_dir);
		appMain = (AppMain) this.getApplicationContext();
		addName=(EditText) findViewById(R.id.et_user_alias);
		titleName=(TextView) findViewById(R.id.title_name);
		isModify=this.getIntent().getBooleanExtra("isModify",false);
		if(isModify){
			// Defaults to id 0 when the extra is absent, and the node's name is read at once, so
			// the id has to match a node in the app's list.
			int nodeId = this.getIntent().getIntExtra("currentId", 0);
			modifyNode=CommonData.getPlayNode(appMain.getNodeList(), nodeId);
			addName.setText(modifyNode.getName());
			titleName.setText(getString(R.string.modify_user));
		}
		progressDialog = new ProgressDialog(this);
		// Id of the directory that a new entry goes under, resolved to a node only when saving.
		currentParent = this.getIntent().getIntExtra("currentParent", 0);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String addDir=addName.getText().toString();
				// Only a null or zero-length name is rejected; a name made only of spaces passes.
				if(TextUtils.isEmpty(addDir)){
					Show.toast(AcAddDir.this, R.string.input_not_empty_directory);
				}else{
					if(isModify){
						modifyDir(addDir);
					}else{
						addDir(addDir);
					}
					
				}
				
			}
		});
		
	}

	/**
	 * Shows the progress dialog, then does the server work off the main thread, because both the
	 * add and the reload are blocking calls.
	 */
	void addDir(final String addDir) {
		progressDialog.show();
		new Thread() {
			public void run() {
				PlayNode temp = CommonData.GetCurrentParent(currentParent,
						appMain.getNodeList());
				TFileListNode node;
				// No matching parent means the new directory goes at the root, so a null node is
				// passed to AddDirectory.
				if (null == temp) {
					node = null;
					Log.w("tag", "在根目录下添加目录");
				} else {
					node = temp.node;
					Log.w("tag", "在z子目录下添加目录");
				}

				if (CommonData.AddDirectory(appMain.getPlayerclient(), node,
						addDir)) {
					// The reload finishes before the code is posted, so the app's node list
					// already holds the new directory when the screen closes.
					CommonData.GetDataFromServer(appMain.getPlayerclient(),
							appMain);
					hander.sendEmptyMessage(0);
				} else {
					hander.sendEmptyMessage(1);
				}
			};
		}.start();
	}
	/**
	 * Renames the node loaded in onCreate through ModifyDeviceName, then reloads and reports in
	 * the same way as adding, using the SAVE_ codes instead.
	 */
	void modifyDir(final String addDir) {
		progressDialog.show();
		new Thread() {
			public void run() {
				if ( CommonData.ModifyDeviceName(appMain.getPlayerclient(),
						modifyNode.node,addDir)) {
					CommonData.GetDataFromServer(appMain.getPlayerclient(),
							appMain);
					hander.sendEmptyMessage(SAVE_OK);
				} else {
					hander.sendEmptyMessage(SAVE_ERROE);
				}
			};
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
