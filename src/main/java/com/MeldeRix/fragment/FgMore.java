/*
 * Shows a page of rows that each open an activity, plus a logout action. setSm must be called
 * before the view is first built, or the menu button stays hidden. Logout clears the application's
 * node list, asks the server to log out, and on the reply switches off auto-login, stops
 * PushService, opens AcLogin and finishes the hosting activity.
 */
package com.MeldeRix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.AcAccountManage;
import com.MeldeRix.AcCheckUpdate;
import com.MeldeRix.AcHelp;
import com.MeldeRix.AcHelpAbout;
import com.MeldeRix.AcImageList;
import com.MeldeRix.AcLogin;
import com.MeldeRix.AcNativeSetting;
import com.MeldeRix.AcStatistics;
import com.MeldeRix.AcTest;
import com.MeldeRix.AcThemes;
import com.MeldeRix.AcWifiTool;
import com.MeldeRix.AppMain;
import com.MeldeRix.PushService;
import com.MeldeRix.entity.UserInfo;
import com.MeldeRix.ui.component.ShowProgress;
import com.Player.web.websocket.ClientCore;
import com.slidingmenu.lib.SlidingMenu;

public class FgMore extends Fragment implements OnClickListener {
	public AppMain appMain;
	private Button btnMenu;
	private Activity con;
	private View view;
	private SlidingMenu sm;
	Handler handler = new Handler();
	/**
	 * Kept in a field so the logout reply handler can close the dialog it opened.
	 */
	ShowProgress sp;
	private Button btnLogout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Set in onCreate, which runs before onCreateView, so initeView can read appMain.
    	con = getActivity();
		appMain = (AppMain) con.getApplicationContext();
    	super.onCreate(savedInstanceState);
        Log.i("slide", "JobFragment--onCreate");
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		// The view is inflated once and reused; a reused view is detached from its old parent
		// below, since Android allows a view only one parent.
		if (view == null) {			
			initeView(inflater, container);
		}

		ViewGroup parent = (ViewGroup) view.getParent();
		if(parent != null){
			parent.removeView(view);
			Log.i("slide", "JobFragment-removeView");
		}
		return view;
	}
	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_more, container, false);
		btnLogout = (Button) view.findViewById(R.id.more_logout);
		// With no sliding menu the menu button is hidden and gets no listener.
		if (sm != null) {
			btnMenu = (Button) view.findViewById(R.id.menu_btn);
			btnMenu.setOnClickListener(this);
		} else {
			view.findViewById(R.id.menu_btn).setVisibility(View.GONE);
		}
		view.findViewById(R.id.rl_image).setOnClickListener(this);
		view.findViewById(R.id.rl_test).setOnClickListener(this);
		view.findViewById(R.id.rl_data_count).setOnClickListener(this);
		view.findViewById(R.id.rl_settings).setOnClickListener(this);
		TextView about = (TextView)view.findViewById(R.id.about);
		about.setText(getString(R.string.abouttitle) + getString(R.string.app_name));
		UserInfo userInfo = appMain.getUserInfo();
		// In local mode the account row is hidden; it still gets its listener below but cannot be
		// tapped while gone.
		if (userInfo != null && userInfo.isLocalMode()) {
			view.findViewById(R.id.rl_account).setVisibility(View.GONE);
		}
		view.findViewById(R.id.rl_account).setOnClickListener(this);
		view.findViewById(R.id.rl_update).setOnClickListener(this);
		view.findViewById(R.id.rl_wifi_settings).setOnClickListener(this);
		view.findViewById(R.id.rl_help_about).setOnClickListener(this);
		view.findViewById(R.id.rl_about).setOnClickListener(this);
		view.findViewById(R.id.rl_themes).setOnClickListener(this);
		view.findViewById(R.id.rl_share).setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		
	}

	public void onResume() {
		Log.w("onResume", "onResume--------->FgMore");
		super.onResume();
	};

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	public void onPause() {
		super.onPause();
		Log.w("onPause", "onPause----->FgMore");

	};
	public void onStop() {
		super.onStop();
		
		Log.i("slide", "JobFragment--onStop");
	};
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.menu_btn:
			if (sm != null) {
				sm.showMenu();
			}
			break;
		case R.id.rl_image:
			startActivity(new Intent(con, AcImageList.class));
			break;
		case R.id.rl_account:
			startActivity(new Intent(con, AcAccountManage.class));
			break;
		case R.id.rl_settings:
			startActivity(new Intent(con, AcNativeSetting.class));
			break;
		case R.id.rl_update:
			startActivity(new Intent(con, AcCheckUpdate.class));
			break;
		case R.id.rl_themes:
			startActivity(new Intent(con, AcThemes.class));
			break;
		case R.id.rl_wifi_settings:
			startActivity(new Intent(con, AcWifiTool.class));
			break;
		case R.id.rl_data_count:
			startActivity(new Intent(con, AcStatistics.class));
			break;
		case R.id.rl_test:
			startActivity(new Intent(con, AcTest.class));
			break;
		case R.id.rl_about:
			startActivity(new Intent(con, AcHelp.class));
			break;
		case R.id.rl_help_about:
			startActivity(new Intent(con, AcHelpAbout.class));
			break;
		case R.id.rl_share:
			showShare(false, null, false);
			break;
		case R.id.more_logout:

			sp = new ShowProgress(con);
			sp.setMessage(R.string.ac_loginout);
			sp.show();
			ClientCore clientCore = appMain.getClientCore();
			// The node list is cleared as soon as logout starts, before the server answers.
			appMain.getNodeList().clear();
			// The reply message is not inspected: any answer closes the dialog and ends the
			// session locally.
			clientCore.logoutServer(1, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					sp.dismiss();
					// con, not getActivity() or the fragment's own startActivity: the fragment may be
					// detached by the time the reply comes.
					SharedPreferences.Editor spEditor = con.getSharedPreferences(AcAccountManage.class.getSimpleName(), Context.MODE_PRIVATE).edit();
					// Writes 0 under AUTO_LOGIN in the preferences file named after
					// AcAccountManage; commit writes synchronously, so the value is stored before
					// AcLogin starts.
					spEditor.putInt(AcAccountManage.AUTO_LOGIN, 0);
					spEditor.commit();
					// The push service's device client is this account's; the next home screen
					// starts the service with the next login.
					con.stopService(new Intent(con, PushService.class));
					con.startActivity(new Intent(con, AcLogin.class));
					con.finish();
				}
			});

		
			break;
		}

	}
	private void showShare(boolean silent, String platform, boolean captureView) {
	} 
	
}
