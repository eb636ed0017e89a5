/*
 * Changes the "admin" password on one device. On save, the new and repeated passwords must match
 * exactly. PlayerClient.CameraSetPassword then runs on a worker thread with the old and new
 * values, and the result is posted to handler. handler dismisses the progress dialog and either
 * shows a failure toast or confirms and closes.
 */
package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.CyvaNor.R;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.Player.Core.PlayerClient;

public class AcDevSetPassword extends Activity implements OnClickListener,OnFocusChangeListener {
	private String  deviceId;
	private Button btnBack, btnEdit;
	private EditText oldPass, newPass, againPass;
	/**
	 * These are the message codes the worker thread posts to handler.
	 */
	public final static int SAVE_OK = 2;
	public final static int SAVE_ERROE = 3;
	AppMain appMain;
	
	ShowProgress showProgress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The device id comes from the "currentId" intent extra and is passed unchanged to
		// CameraSetPassword.
		deviceId = getIntent().getStringExtra("currentId");
		appMain=(AppMain) getApplicationContext();
		setContentView(R.layout.ac_dev_set_password);

		btnBack = (Button) this.findViewById(R.id.back_btn);
		oldPass = (EditText) this.findViewById(R.id.old_password);
		newPass = (EditText) this.findViewById(R.id.new_password);
		againPass = (EditText) this.findViewById(R.id.again_password);
		btnBack.setOnClickListener(this);
		oldPass.setOnFocusChangeListener(this);
		newPass.setOnFocusChangeListener(this);
		againPass.setOnFocusChangeListener(this);

		btnEdit = (Button) this.findViewById(R.id.btnSave);
		btnEdit.setOnClickListener(this);
		showProgress=new ShowProgress(this);
		showProgress.setMessage(R.string.modify_pass);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.btnSave:
			// This is an exact string comparison, so two empty fields count as matching and are
			// sent.
			if (this.newPass.getText().toString()
					.equals(this.againPass.getText().toString())){
				showProgress.show();
				new Thread()
				{
					@Override
					public void run()
					{
						PlayerClient playerclient = appMain.getPlayerclient() ; 
						// The three EditText values are read from the worker thread at call time,
						// so they reflect what was typed when the call runs.
						int response = playerclient.CameraSetPassword(deviceId, "admin", oldPass.getText().toString(), newPass.getText().toString()) ; 
						// A positive return means success; zero or a negative value means failure.
						if(response > 0){
							handler.sendEmptyMessage(SAVE_OK);
						}else{
							handler.sendEmptyMessage(SAVE_ERROE);
						}
					}
				}.start();
				
				}
			else
				Toast.makeText(
						this,
						this.getResources().getString(R.string.different_password),
						Toast.LENGTH_SHORT).show();
			break;
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}
	
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			showProgress.dismiss();
			// Only SAVE_ERROE counts as failure; every other message code shows success and closes
			// the screen.
			if(msg.what==SAVE_ERROE)
			{
				Show.toast(AcDevSetPassword.this, R.string.modify_failed);
			}else
			{

				Show.toast(AcDevSetPassword.this, R.string.modify_success);
				finish();
			}
		}
	};

}
