/*
 * Lets the signed-in user change the account password. On save, the typed old password must equal
 * StreamData.Password, and the new password must be non-blank and match the confirmation before
 * ClientCore is asked to change it. The reply arrives on an inner Handler, which turns it into
 * SAVE_OK or SAVE_ERROE for the outer handler. That handler dismisses the progress dialog and
 * shows a toast. On success it also stores the new password in the user info, opens AcLogin with
 * "isFromLogout" set and finishes this screen and the other open ones.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.CyvaNor.R;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.StreamData;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;

public class AcChangPassword extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener {

	private Button btnBack;

	private EditText oldPass;
	private EditText newPass;
	private EditText againPass;

	private Button btnEdit;
	AppMain appMain;
	ShowProgress showProgress;
	/**
	 * Message codes for handler; it treats any code other than SAVE_ERROE as success.
	 */
	public static final int SAVE_OK = 2;
	public static final int SAVE_ERROE = 3;
	/**
	 * Created without a Looper, this Handler is bound to the thread that builds the activity,
	 * which lets it dismiss the dialog and show toasts.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			showProgress.dismiss();
			if (msg.what == SAVE_ERROE) {
				Toast.makeText(
						AcChangPassword.this,
						AcChangPassword.this.getResources().getString(
								R.string.server_fail), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(
						AcChangPassword.this,
						AcChangPassword.this.getResources().getString(
								R.string.modify_success), Toast.LENGTH_SHORT)
						.show();
				appMain = (AppMain) getApplicationContext();
				if (appMain.getUserInfo() != null) {
					// The confirmation text is stored; it matched the new-password field when save
					// was pressed.
					appMain.getUserInfo().setPassword(
							(againPass.getText().toString()));
					startActivity(new Intent(AcChangPassword.this,
							AcLogin.class).putExtra("isFromLogout", true));
					finish();
					// Each screen is finished while its static reference is set; onDestroy clears
					// AcAccountManage.context.
					if (AcMain.mContext != null) {
						if (AcAccountManage.context != null)
							((Activity) AcAccountManage.context).finish();
						((Activity) AcMain.mContext).finish();
					}

				}

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appMain = (AppMain) getApplicationContext();
		setContentView(R.layout.ac_change_password);

		btnBack = (Button) findViewById(R.id.back_btn);

		oldPass = (EditText) findViewById(R.id.old_password);
		newPass = (EditText) findViewById(R.id.new_password);
		againPass = (EditText) findViewById(R.id.again_password);

		btnBack.setOnClickListener(this);

		oldPass.setOnFocusChangeListener(this);
		newPass.setOnFocusChangeListener(this);
		againPass.setOnFocusChangeListener(this);

		btnEdit = (Button) findViewById(R.id.btnSave);
		btnEdit.setOnClickListener(this);

		showProgress = new ShowProgress(this);
		showProgress.setMessage(R.string.modify_pass);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btnSave:
			// The comparison is exact, so extra spaces or different letter case fail with
			// password_error.
			if (oldPass.getText().toString().equals(StreamData.Password)) {
				if (!TextUtils.isEmpty(newPass.getText().toString())) {
					// The first check rejects empty input and this one rejects whitespace only;
					// for example "  " passes the first and fails here. Untrimmed text is what
					// gets sent.
					if (!TextUtils.isEmpty(newPass.getText().toString().trim())) {
						if (newPass.getText().toString()
								.equals(againPass.getText().toString())) {
							showProgress.show();

							ClientCore clientCore = ClientCore.getInstance();
							clientCore.modifyUserPassword(
									StreamData.Password,
									againPass.getText().toString(),
									new Handler() {
										@Override
										public void handleMessage(Message msg) {
											ResponseCommon responseCommon = (ResponseCommon) msg.obj;
											if (responseCommon != null
													&& responseCommon.h != null) {
												// Only a header code of 200 counts as success; any
												// other code is logged and reported as SAVE_ERROE.
												if (responseCommon.h.e == 200) {
													handler.sendEmptyMessage(SAVE_OK);
												} else {
													Log.e("modifyUserPassword",
															"修改密码失败!code="
																	+ responseCommon.h.e);
													handler.sendEmptyMessage(SAVE_ERROE);
												}
											} else {
												// A missing response or header is logged with
												// msg.what and also reported as SAVE_ERROE.
												Log.e("modifyUserPassword",
														"修改密码失败! error="
																+ msg.what);
												handler.sendEmptyMessage(SAVE_ERROE);
											}
											super.handleMessage(msg);
										}
									});
						} else {
							Toast.makeText(
									this,
									getResources().getString(
											R.string.different_password),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Show.toast(this, R.string.password_error);
					}
				} else {
					Show.toast(this, R.string.password_error);
				}
			} else {
				Toast.makeText(
						this,
						getResources().getString(R.string.password_error),
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Registered on all three fields but does nothing when focus changes.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

}
