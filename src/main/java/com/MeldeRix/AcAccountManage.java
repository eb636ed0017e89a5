/*
 * Shows an account settings screen whose toggle reads and writes an auto-login flag. The flag is
 * stored as 1 or 0 under the key AUTO_LOGIN, in a private preferences file named after this class.
 * Tapping the change-password row opens AcChangPassword, and the back button only finishes this
 * screen.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ToggleButton;

import com.CyvaNor.R;

public class AcAccountManage extends Activity implements OnClickListener {

	public final static String AUTO_LOGIN = "auto";
	private int isAuto;

	SharedPreferences sp;
	private Editor editor;

	public static Context context;
	
	ToggleButton tgAuto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a static field for the change-password screen, until this screen is destroyed.
		context = this;
		setContentView(R.layout.ac_account_manage);
		tgAuto=(ToggleButton) findViewById(R.id.auto_login);
		
		findViewById(R.id.rl_changepassword).setOnClickListener(this);

		sp = getSharedPreferences(AcAccountManage.class.getSimpleName(), MODE_PRIVATE); // 指定操作的文件名称
		editor = sp.edit(); // 获得编辑器
		// Any stored value other than 1, including the default 0 when nothing was ever saved,
		// shows the toggle as off.
		isAuto = sp.getInt(AUTO_LOGIN, 0);
		if(isAuto ==1){
			tgAuto.setChecked(true);
		}else{
			tgAuto.setChecked(false);
		}
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Attached only after the stored state is applied, so loading the screen never writes the
		// flag back.
		tgAuto.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					// Each change is saved at once with a synchronous commit, so no separate save
					// step exists.
					editor.putInt(AUTO_LOGIN, 1);
				}else{
					editor.putInt(AUTO_LOGIN, 0);
				}
				editor.commit(); // 提交更新
				
			}
		});
	}


	@Override
	public void onClick(View v) {
		startActivity(new Intent(this,AcChangPassword.class));
	}

	@Override
	protected void onDestroy() {
		// Clears the static field only if it still points here, so a newer instance created before
		// this one is destroyed keeps its reference.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

}
