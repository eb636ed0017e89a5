/*
 * Requests a password reset for an entered user name or email through
 * ClientCore.resetUserPassword. The call passes a language code chosen by Utility.isZh and a
 * main-thread Handler. That Handler reads a ResponseCommon from msg.obj and branches on its header
 * code. A 200 response opens a dialog naming the address, whose button closes the screen.
 */
package com.MeldeRix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.CyvaNor.R;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.Utility;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;

/**忘记密码*/
public class AcForgetPassword extends Activity implements OnClickListener {

	EditText etUser;
	String retUser;
	String user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_forget_password);
		// The "user" extra fills the field in advance so the user can send without retyping.
		user=getIntent().getStringExtra("user");
		etUser=(EditText) findViewById(R.id.et_user);
		etUser.setText(""+user);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_find_pass).setOnClickListener(this);
		pd=new ShowProgress(this);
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
		case R.id.btn_find_pass:
			
			String inputEmail = etUser.getText().toString();
			// user is updated here so resetSuccess names the address actually submitted, not the
			// prefilled one.
			user=inputEmail;
			if(TextUtils.isEmpty(inputEmail)){
				Show.toast(this, R.string.input_not_empty);
				return;
			} 
			/*
			 * (发送者邮箱，1=英语；2=中文)
			 */
			pd.setMessage(R.string.find_pass_btn);
			pd.show();
			ClientCore clientCore = ClientCore.getInstance();
			// The Handler is created here on the main thread, so its callback can touch views and
			// dialogs directly.
			clientCore.resetUserPassword(inputEmail, Utility.isZh(this)?2:1, new Handler(){
				public void handleMessage(Message msg) {
					pd.dismiss();
					ResponseCommon res=(ResponseCommon) msg.obj;
					// A missing response or header counts as a generic failure, and msg.what is
					// logged as the error.
					if(res!=null&&res.h!=null){
						// 200 means the reset was sent, and 406 means the user name does not
						// exist; any other code shows the generic failure.
						if(res.h.e==200){
							resetSuccess();
						}else if(res.h.e==406){
							Show.toast(AcForgetPassword.this, R.string.username_nonexistent);
						}else{
							Log.e("resetUserPassword", "发送重置密码失败!code="+res.h.e);
							Show.toast(AcForgetPassword.this, R.string.find_pwd_failed);
						}
					}else{
						Log.e("resetUserPassword", "发送重置密码失败! error="+msg.what);
						Show.toast(AcForgetPassword.this, R.string.find_pwd_failed);
					}
					super.handleMessage(msg);
				}
			});
			break;

		default:
			break;
		}
	}
	
	void resetSuccess(){
		String txt=user+"";
		// The send_email template gets the submitted address through String.format.
		txt=String.format(getString(R.string.send_email), txt);
		new AlertDialog.Builder(this).setMessage(txt)
			.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	/**
	 * Created in onCreate and shown while the reset request is in flight.
	 */
	private ShowProgress pd;
}
