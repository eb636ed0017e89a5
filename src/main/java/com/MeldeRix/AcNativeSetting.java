/*
 * Edits local app preferences: the PTZ step value and a screen-scale flag kept in
 * SharedPreferences, plus do-not-disturb and voice flags kept in an AlertOption file at
 * AlarmUtils.SETTING_PATH. onCreate loads all values before initView shows them. Each change is
 * saved at once. Do-not-disturb also changes server push on a background thread, and voice
 * rebuilds the push notification builder.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.CyvaNor.R;
import com.MeldeRix.entity.AlertOption;
import com.MeldeRix.entity.UserInfo;
import com.MeldeRix.ui.component.PtzPickerDialog;
import com.MeldeRix.utils.SharedPrefsUtil;
import com.MeldeRix.utils.Utils;
import com.Player.Core.PlayerClient;
import com.qq.xgdemo.receiver.AlarmUtils;

public class AcNativeSetting extends Activity {
	PtzPickerDialog ppd;
	private AppMain appMain;
	private Button backbtn;
	private ToggleButton cbWurao;
	private ToggleButton cbVoice;
	TextView tvPtz;
	AlertOption alertOption;
	SharedPreferences.Editor editor;
	public static final String SCREEN_SCALE="screen_scale";
	private ToggleButton tgScale;
	/**
	 * 1 shows the scale toggle as checked; any other stored value shows it unchecked.
	 */
	public int screenScale=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.ac_native_setting);
		appMain = (AppMain) getApplication();
		// The field initializer has already set progresslength to 4, so 4 is the default when
		// nothing is stored.
		progresslength = SharedPrefsUtil.getValue(this, "progresslength",progresslength);
		alertOption = Utils.readAlertOption(AlarmUtils.SETTING_PATH);
		screenScale = SharedPrefsUtil.getValue(this,SCREEN_SCALE, screenScale);
		initView();
	}
	public class OnClick implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				GoBack();
				break;
			case R.id.layout_ptz:
				// The dialog is built once and reused. setPtz resyncs it with the saved value each
				// time it opens.
				if(ppd == null){
				ppd = new PtzPickerDialog(AcNativeSetting.this, R.style.MMTheme_DataSheet,
						getString(R.string.native_ptz), progresslength,
						new PtzPickerDialog.OnPTZSetListener() {

							@Override
							public void onPTZSet(int ptz) {
								// The picker value is shifted by one before it is shown and saved,
								// e.g. a pick of 3 stores and displays 4.
								tvPtz.setText(ptz + 1 + "");
								progresslength = ptz + 1;
								SharedPrefsUtil.putValue(AcNativeSetting.this, "progresslength", progresslength);
							}
						}, 10);
				}
				ppd.setPtz(progresslength);
				ppd.show();
				break;
			default:
				break;
			}
		}
		
	}
	private int progresslength = 4;

	public void initView() {
		OnClick onclick = new OnClick();
		backbtn= (Button) findViewById(R.id.back_btn);
		cbWurao = (ToggleButton) findViewById(R.id.cbwurao);
		tgScale = (ToggleButton) findViewById(R.id.tg_scale_screen);
		cbVoice=(ToggleButton) findViewById(R.id.cbvoice);
		tvPtz = (TextView) findViewById(R.id.tv_ptz);
		findViewById(R.id.layout_ptz).setOnClickListener(onclick);
		backbtn.setOnClickListener(onclick);
		tvPtz.setText(progresslength + "");
		UserInfo userInfo = appMain.getUserInfo();
		// In local mode the alarm settings section is hidden.
		if(userInfo != null && userInfo.isLocalMode()){
			findViewById(R.id.layout_alarm_setting).setVisibility(View.GONE);
		}
		if(1==alertOption.ckwurao)
		{
			cbWurao.setChecked(true);
		}else
		{
			cbWurao.setChecked(false);
		}
		if(1==alertOption.ckVioce)
		{
			cbVoice.setChecked(true);
		}else
		{
			cbVoice.setChecked(false);
		}
		if(screenScale==1) {
			tgScale.setChecked(true);
		} else
		{
			tgScale.setChecked(false);
		}
		// Listeners are attached only after the initial setChecked calls, so loading the saved
		// state writes nothing back.
		cbWurao.setOnCheckedChangeListener(new Listener());
		cbVoice.setOnCheckedChangeListener(new Listener());
		tgScale.setOnCheckedChangeListener(new Listener());
		
		
	}
	class Listener implements CompoundButton.OnCheckedChangeListener{

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(buttonView.getId()==R.id.cbwurao)
			{
				// Push is requested as the opposite of do-not-disturb: checking it sends
				// SetClientPush(false) off the UI thread. The file is written whatever that call
				// does.
				new SetClientPushThread(!isChecked).start();
				if (isChecked) {
					alertOption.ckwurao =1;
				}else
				{
					alertOption.ckwurao = 0;
				}
				Utils.writeAlertOption(alertOption, AlarmUtils.SETTING_PATH);
			}else if(buttonView.getId()==R.id.cbvoice){
				if (isChecked) {
					alertOption.ckVioce =1;
				}else
				{
					alertOption.ckVioce = 0;
				}
				Utils.writeAlertOption(alertOption, AlarmUtils.SETTING_PATH);
				// Rebuilds the push notification builder so that the new voice setting applies.
				AlarmUtils.initCustomPushNotificationBuilder(AcNativeSetting.this,alertOption);
			}else if(buttonView.getId() == R.id.tg_scale_screen){
				// Only saves the flag as 1 or 0; nothing here applies it.
				SharedPrefsUtil.putValue(AcNativeSetting.this,SCREEN_SCALE,isChecked?1:0);
			}}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
    public void GoBack()
    {
    	finish();
    }
    /**
     * The back key is consumed and returns true after finish. Other keys fall through to the
     * default handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	class SetClientPushThread extends Thread {
		boolean bIfReciveMessage;

		public SetClientPushThread(boolean bIfReciveMessage) {
			super();
			this.bIfReciveMessage = bIfReciveMessage;
		}

		public boolean isbIfReciveMessage() {
			return bIfReciveMessage;
		}

		public void setbIfReciveMessage(boolean bIfReciveMessage) {
			this.bIfReciveMessage = bIfReciveMessage;
		}

		@Override
		public void run() {
			PlayerClient playerClient = appMain.getPlayerclient();
			// With no PlayerClient the push change is skipped, even though the do-not-disturb flag
			// has already been saved.
			if (playerClient != null)
				playerClient.SetClientPush(bIfReciveMessage);
			super.run();
		}

	};
}
