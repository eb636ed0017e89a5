/*
 * Lets the user switch between two app themes, stored as 0 or 1 under the "theme" preference. The
 * current theme's button gets the settingstitle1 label, and tapping the other one opens a
 * confirmation dialog. On confirm, the choice is saved and passed to AppMain, and the screen in
 * preActivity is finished. The main screen for that theme is then started (AcMainStyle for 1,
 * AcMain for 0), and this screen closes.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.CyvaNor.R;
import com.MeldeRix.entity.MyDialog;
import com.MeldeRix.utils.SharedPrefsUtil;

public class AcThemes extends Activity implements View.OnClickListener {
	private MyDialog dialog;
	Button btnStyle1,btnStyle2;
	/**
	 * Read once in onCreate with 0 as the default, and not updated while the screen is open.
	 */
	int theme;
	private AppMain appMain;
	/**
	 * Static and set outside this class; finished on confirm when not null.
	 */
	public static Activity preActivity; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_themes);
		
		findViewById(R.id.back_btn).setOnClickListener(this);
		btnStyle1 = (Button) findViewById(R.id.btn_style1);
		btnStyle1.setOnClickListener(this);
		btnStyle2 = (Button) findViewById(R.id.btn_style2);
		btnStyle2.setOnClickListener(this);
		appMain = (AppMain)getApplicationContext();
		theme = SharedPrefsUtil.getValue(this, "theme", 0);
		if(theme==1) {
			btnStyle2.setText(getString(R.string.settingstitle1));
		} else{
			btnStyle1.setText(getString(R.string.settingstitle1));
		}
	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_style1:
			// Tapping the theme already in use does nothing.
			if(theme!=0) {
			showDialog(0, getString(R.string.theme_tips));
			}
			break;
		case R.id.btn_style2:
			if(theme!=1) {
			showDialog(1, getString(R.string.theme_tips));
			}
			break; 
		default:
			break;
		}
	}
	
	/**
	 * Builds the dialog only on the first call; later calls show that same dialog, which keeps the
	 * first call's style and message.
	 */
	public void showDialog(final int style, String message) {
		if (dialog == null) {
			dialog = new MyDialog.Builder(this).setMessage(message)
					.setPositiveButton(R.string.positive,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									SharedPrefsUtil.putValue(AcThemes.this, "theme", style);
									if(preActivity != null) {
										preActivity.finish();
									}

									appMain.setThemeStyle(style);
									if(style==1) {
										startActivity(new Intent(AcThemes.this, AcMainStyle.class));
									} else {
										startActivity(new Intent(AcThemes.this, AcMain.class));
									}
									
									// dialog here is the DialogInterface parameter, which hides
									// the field of the same name.
									dialog.dismiss();
									finish();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
		}
		dialog.show();
	}
}
