/*
 * Runs the account registration screen: it reads user name, password, confirmation, phone and
 * email, checks them locally, then sends the request through the shared ClientCore instance. The
 * reply comes back to a Handler. On success the screen returns the entered user name to its caller
 * under the extra "name" with RESULT_OK and closes. Other replies show a toast. The back button
 * and the underlined text both just close the screen.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;

public class AcRegister extends Activity implements View.OnClickListener {
	public  static  int  NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE =3;
	public EditText userName, password, confirm, phone, email;
	/**
	 * Snapshots of the field texts, taken on each register click; con holds the confirmation text.
	 */
	public String name, pass, con, pho, ema;
	private TextView tv_have;
	private ShowProgress pd;
	AppMain appMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_register);
		appMain = (AppMain) getApplicationContext();
		userName = (EditText) findViewById(R.id.et_user);
		password = (EditText) findViewById(R.id.et_pass);
		confirm = (EditText) findViewById(R.id.et_pass_confirm);
		phone = (EditText) findViewById(R.id.phone);
		email = (EditText) findViewById(R.id.et_email);
		tv_have = (TextView) findViewById(R.id.tv_back);
		tv_have.setText(Html.fromHtml("<u>"+getString(R.string.have_account_to_back)+"</u>"));
		findViewById(R.id.back_btn).setOnClickListener(this);
		tv_have.setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_register: // 注册
			name = userName.getText().toString();
			pass = password.getText().toString();
			pho = phone.getText().toString();
			ema = email.getText().toString();
			con = confirm.getText().toString();
			// Only the first failing rule is reported, in this order: empty email, then any empty
			// name, password or confirmation, then a password under 6 characters, then a mismatch,
			// then an email without "@". For example, "abc12" has 5 characters and stops at the
			// length check. Phone is never checked and may be empty.
			if (TextUtils.isEmpty(ema)) {
				Show.toast(this, R.string.input_not_empty);
			} else if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass)
					|| TextUtils.isEmpty(con)) {
				Show.toast(this, R.string.input_not_empty);
			} else if (pass.length() < 6) {
				password.setError(getResources().getString(
						R.string.error_invalid_password));
				password.requestFocus();
			} else if (!con.equals(pass)) {
				confirm.setError(getResources().getString(
						R.string.pass_not_match));
				confirm.requestFocus();
			} else if (!ema.contains("@")) {
				email.setError(getString(R.string.error_invalid_email));
				email.requestFocus();
			} else {
				// The progress dialog is created once and reused on later attempts; the reply
				// handler dismisses it.
				if (pd == null)
					pd = new ShowProgress(this);
				pd.show();
				// Nickname and ID card are sent as empty strings.
				regist(name, pass, ema, "", pho, "");
			}
			break;
		case R.id.tv_back:
			finish();
			break;
		}
	}

	/**
	 * onClick runs on the main thread, so the Handler created here is bound to it and the reply is
	 * handled there. aUserId is final because the anonymous handler reads it for the result
	 * intent.
	 */
	public void regist(final String aUserId, String aPassword, String user_email,
			String nickName, String user_phone, String user_id_card) {
		ClientCore clientCore = ClientCore.getInstance();
		clientCore.registeredUser(aUserId, aPassword, user_email, nickName,
				user_phone, user_id_card, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						pd.dismiss();
						ResponseCommon response = (ResponseCommon)msg.obj;
						// A null reply or a reply with no header counts as failure and logs
						// msg.what; otherwise code 200 means success, 409 means the name is taken,
						// and any other code is a general failure.
						if(response!=null&&response.h!=null){
						if (response.h.e==200) {
							Show.toast(AcRegister.this, R.string.register_success);
							Intent intent = new Intent();
							intent.putExtra("name", aUserId);
							setResult(RESULT_OK, intent);
							finish();
						} else if(response.h.e==409){
							Show.toast(AcRegister.this, R.string.user_name_already_exists);
						}else {
							Log.e("registeredUser", "注册失败!code="+response.h.e);
							Show.toast(AcRegister.this, R.string.register_unsuccess);
						}
						}else{
							Log.e("registeredUser", "注册失败! error="+msg.what);
							Show.toast(AcRegister.this, R.string.register_unsuccess);
						}
					}
				});
	}
}
