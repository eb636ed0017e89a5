/*
 * Runs the splash screen: it sets the custom name, version and file paths in StreamData, restores
 * server, user name and password from the config XML that AcLogin.writeToXML writes, and applies
 * the saved theme. If ClientCore is already logged in it opens AcMain at once. Otherwise it
 * configures the host and requests the best server, and whatever the reply, waits two seconds and
 * opens AcLogin, or the main screen for the saved theme when the player client is logged in and
 * nodes are loaded.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.CyvaNor.R;
import com.MeldeRix.entity.ConfigXml;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.utils.SharedPrefsUtil;
import com.MeldeRix.utils.StreamData;
import com.MeldeRix.utils.Utility;
import com.MeldeRix.utils.Utils;
import com.Player.Core.PlayerClient;
import com.Player.web.response.ResponseServer;
import com.Player.web.websocket.ClientCore;
import com.qq.xgdemo.receiver.AlarmUtils;

import java.io.File;
import java.util.List;

public class AcLogo extends Activity
{
	public static final int		LUNCH_FAILED			= -1;
	public static final int		LOGIN_FAILED			= -3;
	public static final int		LUNCH_SUCCESS_TO_LOGIN	= 4;
	public static final String	WebSdkApi_Error			= "WebSdkApi_Error";
	ImageView					anim;
	AppMain						appMain;
	AnimationDrawable			animDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_logo);
		StreamData.CustomName = getString(R.string.custom_name);
		// The app's version, for the update check, whichever screen follows the splash.
		StreamData.Version = Utils.getVersionName(this);
		anim = (ImageView) findViewById(R.id.loading_img);
		appMain = (AppMain) getApplicationContext();

		int style = SharedPrefsUtil.getValue(this, "theme", 0);
		appMain.setThemeStyle(style);
		
		// Both paths must be set before the config file is read here and before AcLogin writes it.
		StreamData.ConfigXmlname = "//data//data//" + getPackageName() + "//" + StreamData.ConfigXmlname_1;
		StreamData.NodelistXmlname = "//data//data//" + getPackageName() + "//" + StreamData.NodelistXmlname_1;

		// 读取前一次登录的信息
		ConfigXml tmpXml = new ConfigXml();
		try
		{
			File xmlFile = new File(StreamData.ConfigXmlname);
			// Without the file StreamData keeps its defaults; read or parse errors are caught and
			// also leave the rest of the values unchanged.
			if (xmlFile.exists())
			{
				// getxml
				String doc = tmpXml.getXml(StreamData.ConfigXmlname);
				// parserxml
				tmpXml.parseXml(doc);
				Log.d("tmpXml.username", tmpXml.username);
				// setvalue
				StreamData.WebAddress = tmpXml.server;
				StreamData.UserName = tmpXml.username;
				StreamData.Password = tmpXml.password;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Created on the main thread so the delayed navigation runs there; it must be assigned
		// before actionToLogin can be reached.
		handler = new Handler();
		// 判断之前有没有登录鉴权过
		ClientCore clientCore = ClientCore.getInstance();
		if (clientCore != null && clientCore.IsLogin())
		{
			startActivity(new Intent(AcLogo.this, AcMain.class));
			finish();
		}
		else
		{
			AlarmUtils.openPush(this);
			authUstServerAtUserId(clientCore);
		}
	}

	/**
	 * 认证服务器
	 */

	public void authUstServerAtUserId(ClientCore clientCore)
	{
		appMain.setClientCore(clientCore);
		int iLang = 1;
		if (Utility.isZh(this))
		{
			iLang = 2;
		}
		clientCore.setupHost(this, StreamData.WebAddress, 0, Utils.getImsi(this), iLang, StreamData.CustomName,
				Utils.getVersionName(this), "");

		// Every reply, good or bad, leads to actionToLogin; a failure only logs and, for a non-200
		// code, shows a toast.
		clientCore.getCurrentBestServer(this, new Handler()
		{
			public void handleMessage(Message msg)
			{
				ResponseServer response = (ResponseServer) msg.obj;
				if (response == null || response.h == null)
				{
					Log.e(WebSdkApi_Error, "获取服务器失败! error=" + msg.what);
				}
				else
				{
					if (response.h.e != 200)
					{

						Log.e(WebSdkApi_Error, "获取服务器失败! code=" + response.h.e);
						// 提示获取服务器失败
						Show.toast(AcLogo.this, R.string.connectserverfail);

					}
				}
				actionToLogin();
				super.handleMessage(msg);
			}
		});

	}

	private Handler	handler;

	private void actionToLogin()
	{
		// The worker thread only posts the task; after 2000 ms the task runs on the main thread
		// through handler.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						PlayerClient playclient = appMain.getPlayerclient();
						List<PlayNode> nodeList = appMain.getNodeList();
						// A missing or logged-out player client, or an empty node list, sends the
						// user to the login screen; otherwise theme style 1 picks AcMainStyle.
						if (playclient == null || !playclient.IsLogin() || nodeList == null || nodeList.size() <= 0)
							startActivity(new Intent(AcLogo.this, AcLogin.class));
						else
						{
							if (appMain.getThemeStyle() == 1)
							{
								startActivity(new Intent(AcLogo.this, AcMainStyle.class));
							}
							else
							{
								startActivity(new Intent(AcLogo.this, AcMain.class));
							}
						}
						finish();
					}
				}, 2000);
			}
		}).start();
	}

	@Override
	protected void onResume()
	{
		// The loading animation restarts on every resume with a linear interpolator so its speed
		// stays even.
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		anim.startAnimation(operatingAnim);
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

}
