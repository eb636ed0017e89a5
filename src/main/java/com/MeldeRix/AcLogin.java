/*
 * Runs the login screen: it restores the last user name and password from StreamData, may log in
 * at once (local mode resource or stored auto-login flag), and otherwise waits for a button. An
 * account login goes through the shared ClientCore and its reply reaches LoginUihandler; on code
 * 200 that handler requests the node list, whose reply reaches GetDevListhandler, which stores the
 * converted PlayNode list and user info in AppMain and opens AcMain. A local login skips the
 * account step and requests the node list directly. Every attempt copies the inputs into
 * StreamData, SharedPreferences and the config XML, and a popup lets the user point ClientCore at
 * another web address.
 */
package com.MeldeRix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.entity.Config;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.entity.UserInfo;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.ApplicationUtils;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.StreamData;
import com.MeldeRix.utils.Utility;
import com.MeldeRix.utils.Utils;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.websocket.ClientCore;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class AcLogin extends Activity implements View.OnClickListener
{
	/**
	 * Used in place of the typed user ID and password for a local login; the user ID then ends up
	 * in mUserID and in the UserInfo built once the node list arrives.
	 */
	private final static String		LOCALUSER			= "nologinuser";
	private final static String		LOCALPASSWORD		= "nologinuser";
	/**
	 * Preference key under which SaveLoginInfotoXml records whether the last attempt was local.
	 */
	public static final String		LOGIN_isLocal		= "LOGIN_isLocal";

	protected static final int		OK					= -555;
	protected static final int		PUSHSERVICE_ISRUN	= 1;
	protected static final int		UPDATA				= 0;

	// 密码输入框
	public EditText					editPassword;
	public EditText					editUser;

	// 注册，忘记密码
	public TextView					textRegister, textForget;
	ImageView						loginDemo;
	public CheckBox					cbRemeber;

	protected Dialog				dialog;

	/**
	 * mUserID starts from StreamData and is overwritten with the ID sent on each attempt;
	 * getDevList uses it for UserInfo and the user directory.
	 */
	private String					mUserID, mPassword;
	/**
	 * Created lazily on the first attempt and shown again on later ones; both result handlers
	 * dismiss it, so they rely on a login having been started here.
	 */
	private ShowProgress			progressDialog;

	private static final String		LOGININFO			= "loginInfo";
	private AppMain					appMain;
	private PopupWindow				pw;
	private View					server_btn;				// 自定义服务器按钮
	private EditText				txtAddress;
	private Button					viewSure, viewCancel;
	protected String				imsi;
	/**
	 * Set only when the stored AUTO_LOGIN flag equals 1 and the screen was not opened from a
	 * logout.
	 */
	boolean							isAutoLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_login);

		appMain = (AppMain) getApplicationContext();

		editUser = (EditText) findViewById(R.id.et_user);
		editPassword = (EditText) findViewById(R.id.et_password);
		textRegister = (TextView) findViewById(R.id.txt_register);
		textForget = (TextView) findViewById(R.id.txt_forget);
		loginDemo = (ImageView) findViewById(R.id.login_demo);
		final String register = getString(R.string.register);
		final String forget = getString(R.string.forget_pass);
		textRegister.setText(Html.fromHtml("<u>" + register + "</u>"));
		textForget.setText(Html.fromHtml("<u>" + forget + "</u>"));

		cbRemeber = (CheckBox) findViewById(R.id.ck_login_remenber);

		textRegister.setOnClickListener(this);
		textForget.setOnClickListener(this);
		loginDemo.setOnClickListener(this);

		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_local_login).setOnClickListener(this);
		findViewById(R.id.clear_btn).setOnClickListener(this);
		findViewById(R.id.log_btn).setOnClickListener(this);

		server_btn = findViewById(R.id.server_btn);// 获取自定义服务器按钮
		server_btn.setOnClickListener(this);// 设置事件
		// The custom server popup is built once and reused; log_btn toggles it below server_btn,
		// and its two buttons are handled in onClick.
		View view = LayoutInflater.from(this).inflate(R.layout.popup, null);// 设置自定义布局菜单
		view.setBackgroundResource(R.drawable.popup_bg);
		viewSure = (Button) view.findViewById(R.id.button1_sure);
		viewCancel = (Button) view.findViewById(R.id.button2_cancel);
		txtAddress = (EditText) view.findViewById(R.id.server_id);
		viewSure.setOnClickListener(this);
		viewCancel.setOnClickListener(this);
		// 自定义尺寸和背景
		pw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg));
		pw.setFocusable(true);
		// This second call replaces the resource background; a non-null background is what lets
		// the focusable popup close on outside touches.
		pw.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击外部关闭pw
		pw.setOutsideTouchable(true);
		// Must run after cbRemeber and the text fields are bound, because it reads the checkbox
		// and may start a login before onCreate finishes.
		initeDate();

		Utility.isDayOrMonthFirstStart(AcLogin.this);

		// The field shows the current address so that button1_sure can skip an entry that has not
		// changed.
		txtAddress.setText(StreamData.WebAddress);

		try
		{
			// Thread.start throws if the log thread was already started, e.g. when this screen is
			// created again, and that exception is ignored here.
			appMain.getWriteLogThread().start();   //启动日志
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Fills the form from StreamData, publishes the IMSI and version name to StreamData, then
	 * decides whether to log in without waiting for the user.
	 */
	void initeDate()
	{
		mUserID = StreamData.UserName;
		mPassword = StreamData.Password;
		editUser.setText(mUserID);
		Editable etext = editUser.getText();
		// Moves the cursor to the end of the restored user name.
		if (etext instanceof Spannable)
		{
			Spannable text = (Spannable) etext;
			Selection.setSelection(text, etext.length());
		}
		// The checkbox starts in its layout state, so the password is filled here only if it is
		// checked by default; the auto-login branch fills it explicitly.
		if (cbRemeber.isChecked())
		{
			editPassword.setText(mPassword);
		}

		imsi = Utils.getImsi(this);

		StreamData.imsi = imsi;
		try
		{
			String versionName = Utils.getVersionName(this);
			StreamData.Version = versionName;
			Log.i(LOGININFO, "versionName:" + versionName + ",imsi:" + imsi);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// 判断是不是立即进入 本机模式
		if ("true".equals(getString(R.string.local_mode)))
		{
			LoginServer(true);
		}
		else
		{
			// 根据配置文件自动登录, isFromLogout:从退出登录过来，不进行自动登录
			if (!getIntent().getBooleanExtra("isFromLogout", false))
			{
				// 根据xml判断是自动登录还是手动登录
				SharedPreferences loginPref = getSharedPreferences(AcAccountManage.class.getSimpleName(), MODE_PRIVATE);
				int auto = loginPref.getInt(AcAccountManage.AUTO_LOGIN, 0);
				if (auto == 1)
				{
					isAutoLogin = true;
					cbRemeber.setChecked(true);
					editPassword.setText(mPassword);
					LoginServer(false);
				}
			}
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 is the register screen; String.valueOf turns a missing name into the text
		// "null".
		if (requestCode == 1 && data != null)
		{
			String user = data.getStringExtra("name");
			editUser.setText(String.valueOf(user));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.server_btn:
				startActivity(new Intent(this, AcServerSelect.class));
				break;
			case R.id.log_btn:
				// 自定义服务器按钮点击事件
				if (pw.isShowing())
				{
					pw.dismiss();
				}
				else
				{
					pw.showAsDropDown(server_btn);
				}
				break;
			case R.id.clear_btn:
				editUser.setText("");
				break;

			case R.id.btn_login:
				LoginServer(false);
				break;
			case R.id.btn_local_login:
				LoginServer(true);
				break;
			// 进入注册界面
			case R.id.txt_register:
				startActivityForResult(new Intent(this, AcRegister.class), 1);
				break;
			// 进入忘记密码界面
			case R.id.txt_forget:
				String user = editUser.getText().toString();
				startActivity(new Intent(this, AcForgetPassword.class).putExtra("user", user));
				break;
			// 进入demo模式
			case R.id.login_demo:
				startActivity(new Intent(this, AcTest.class));
				break;
			// An empty or unchanged address is ignored; otherwise the client is released, its best
			// server cleared, its host set with language code 2 for Chinese or 1 otherwise, a new
			// best server requested, and the config file rewritten.
			case R.id.button1_sure:
				pw.dismiss();
				String address = txtAddress.getText().toString().trim();

				if (!TextUtils.isEmpty(address) && !address.equals(StreamData.WebAddress))
				{
					StreamData.WebAddress = address;
					StreamData.isRemenber = cbRemeber.isChecked();
					ClientCore clientCore = ClientCore.getInstance();
					clientCore.RelaseClient();
					clientCore.setCurrentBestServer(AcLogin.this, "", 0);
					int iLang = 1;
					if (Utility.isZh(AcLogin.this))
					{
						iLang = 2;
					}
					clientCore.setupHost(this, StreamData.WebAddress, 0, Utils.getImsi(this), iLang,
							StreamData.CustomName, Utils.getVersionName(this), "");

					// The reply goes to a bare Handler, so the result of this request is not acted
					// on here.
					clientCore.getCurrentBestServer(this, new Handler());
					writeToXML();
					appMain.setClientCore(clientCore);
				}
				break;

			case R.id.button2_cancel:
				pw.dismiss();
				break;
		}
	}

	/**
	 * Validates input, checks the network, shows the progress dialog, then picks the credentials
	 * and hands off to LoginThread; any failed check only shows a toast and sends nothing.
	 */
	public void LoginServer(boolean isLoginLocal)
	{
		if (CheckInput(isLoginLocal))
		{
			if (!ApplicationUtils.netState(this))
			{
				Show.toast(this, R.string.net_error);
			}
			else
			{
				if (progressDialog == null)
				{
					progressDialog = new ShowProgress(this);
					progressDialog.setMessage(R.string.loging);
					progressDialog.setCanceledOnTouchOutside(false);
				}
				progressDialog.show();

				String ip = "";
				int port = 0;
				{
					// StreamData.ServerAddress must be "host:port", e.g. "host:6000" gives ip
					// "host" and port 6000; without a colon and a number after it, the index or
					// parseInt throws.
					String[] nodes = StreamData.ServerAddress.split(":");
					ip = nodes[0];
					port = Integer.parseInt(nodes[1]);
				}
				String userID = "", password = "";
				if (isLoginLocal)
				{
					userID = LOCALUSER;
				}
				else
				{
					userID = editUser.getText().toString();
				}
				if (isLoginLocal)
				{
					password = LOCALPASSWORD;
				}
				else
				{
					password = editPassword.getText().toString();
				}
				mUserID = userID;
				LoginThread(ip, port, userID, password, isLoginLocal);
			}
		}

	}

	/**
	 * Runs on the calling thread: both ClientCore calls report back through the handlers, and the
	 * login info is saved straight away, so stored values reflect the attempt rather than its
	 * success.
	 */
	void LoginThread(String strHost, int nPort, String strId, String strPass, boolean isLoginLocal)
	{
		ClientCore clientCore = ClientCore.getInstance();
		if (isLoginLocal)
		{
			clientCore.getNodeList(true, 0, 0, 0, GetDevListhandler);
		}
		else
		{
			clientCore.loginServerAtUserId(AcLogin.this, strId, strPass, LoginUihandler);
		}
		SaveLoginInfotoXml(isLoginLocal);
	}

	/**
	 * Only an account login is checked; an empty user name is reported before an empty password,
	 * and a local login always passes.
	 */
	public boolean CheckInput(boolean isLoginLocal)
	{
		if (!isLoginLocal)
		{
			String strUser = editUser.getText().toString();
			if (TextUtils.isEmpty(strUser))
			{
				Show.toast(this, R.string.enter_user_name);
				return false;
			}
			String pass = editPassword.getText().toString();
			if (TextUtils.isEmpty(pass))
			{
				Show.toast(this, R.string.enter_password);
				return false;
			}
		}
		return true;

	}

	/**
	 * 将登陆信息保存至xml
	 */
	private void SaveLoginInfotoXml(boolean isLoginLocal)
	{
		StreamData.UserName = editUser.getText().toString();
		StreamData.Password = editPassword.getText().toString();
		StreamData.isRemenber = cbRemeber.isChecked();

		SharedPreferences loginPref = getSharedPreferences(AcAccountManage.class.getSimpleName(), MODE_PRIVATE);
		SharedPreferences.Editor spEditor = loginPref.edit();
		spEditor.putInt(AcAccountManage.AUTO_LOGIN, cbRemeber.isChecked() ? 1 : 0);
		spEditor.putBoolean(LOGIN_isLocal, isLoginLocal);
		spEditor.commit();
		writeToXML();

	}

	/**
	 * Rebuilds the config file with a single Item element by deleting and recreating it;
	 * htmlEncode escapes quotes in the address, name and password so they cannot break the
	 * attributes, and any I/O error is printed and leaves the file as far as it got.
	 */
	public static void writeToXML()
	{
		// The password is kept only when the user asked to be remembered.
		String xmlStr = "<root>\n" + "<Item server=\"" + TextUtils.htmlEncode(StreamData.WebAddress) + "\" username=\""
				+ TextUtils.htmlEncode(StreamData.UserName) + "\" password=\""
				+ TextUtils.htmlEncode(StreamData.isRemenber ? StreamData.Password : "") + "\" imsi=\""
				+ StreamData.imsi + "\" remember=\"" + StreamData.isRemenber + "\"/>\n</root>";
		try
		{
			File file_new = new File(StreamData.ConfigXmlname);
			if (file_new.exists())
			{
				file_new.delete();
			}
			file_new.createNewFile();
			RandomAccessFile raf = new RandomAccessFile(file_new, "rw");
			raf.write(xmlStr.getBytes(), 0, xmlStr.getBytes().length);
			raf.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 处理登录结果
	 */
	@SuppressLint("HandlerLeak")
	private Handler			LoginUihandler	= new Handler()
											{
												public void handleMessage(Message msg)
												{
													loginResult(msg);
												}
											};

	/**
	 * A null reply or header counts as failure; 200 keeps the dialog open until the node list
	 * arrives, 406 means a wrong user name or password, and any other code gets the generic
	 * failure toast.
	 */
	public void loginResult(Message msg)
	{
		ClientCore clientCore = appMain.getClientCore();
		ResponseCommon response = (ResponseCommon) msg.obj;
		if (response == null || response.h == null)
		{
			progressDialog.dismiss();
			Log.e("loginServerAtUserId", "登录失败! error=" + msg.what);
			Show.toast(AcLogin.this, R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);

		}
		else
		{
			if (response.h.e == 200)
			{
				// 获取节点列表
				clientCore.getNodeList(false, 0, 0, 0, GetDevListhandler);

				// The push client ID is sent with language code 2 for Chinese or 1 otherwise; the
				// outcome of setUserPush is only logged and never blocks the login.
				String client_token = PushManager.getInstance().getClientid(this);

				clientCore.setUserPush(1, Utility.isZh(this) ? 2 : 1, client_token, 1, 0, new Handler()
				{
					public void handleMessage(Message msg)
					{

						ResponseCommon response = (ResponseCommon) msg.obj;
						if (response == null || response.h == null)
						{
							Log.i("setUserPush", "设置用户推送失败");
						}
						else
						{
							if (response.h.e == 200)
							{
								Log.i("setUserPush", "设置用户推送成功");
							}
							else
							{
								Log.i("setUserPush", "设置用户推送失败");
							}
						}
					}
				});
			}
			// 用户验证错误
			else if (response.h.e == 406)
			{
				progressDialog.dismiss();
				Log.e("loginServerAtUserId", "登录失败! 用户名或者密码错误");
				Show.toast(AcLogin.this, R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
			}
			else
			{
				progressDialog.dismiss();
				Log.e("loginServerAtUserId", "登录失败!code=" + response.h.e);
				Show.toast(AcLogin.this, R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);
			}
		}
	}

	/**
	 * 加载设备信息
	 */
	@SuppressLint("HandlerLeak")
	private Handler			GetDevListhandler	= new Handler()
												{
													// The dialog is closed before the reply is examined,
													// so it goes away on failure too, where getDevList
													// only logs and the user stays on this screen.
													public void handleMessage(Message msg)
													{
														progressDialog.dismiss();
														getDevList(msg);
													}
												};

	/**
	 * On code 200, converts each non-null DevItemInfo to a PlayNode, e.g. three entries with one
	 * null give two nodes, links them with GetChildrenRoute, and stores them in AppMain before
	 * pre-connecting the devices.
	 */
	void getDevList(Message msg)
	{
		ResponseDevList response = (ResponseDevList) msg.obj;
		if (response == null || response.h == null)
		{
			Log.e("getNodeList", "获取设备列表失败! error=" + msg.what);
		}
		else
		{
			if (response.h.e == 200)
			{
				List<DevItemInfo> nodeList = response.b.nodes;
				List<PlayNode> listnodes = new ArrayList<PlayNode>();
				for (int i = 0; i < nodeList.size(); i++)
				{
					DevItemInfo node = nodeList.get(i);
					if (node != null)
					{
						PlayNode item = PlayNode.ChangeData(node);
						listnodes.add(item);
					}
				}
				CommonData.GetChildrenRoute(listnodes);
				appMain.setNodeList(listnodes);
				ClientCore clientCore = ClientCore.getInstance();
				clientCore.preConnectDev(nodeList, 10);
				// The user info uses the default server address, the last ID sent, an empty
				// password and port 8300, and the user directory is set up from the same values.
				UserInfo user = new UserInfo(StreamData.defaultServerAddress, mUserID, "", imsi, 8300, false);
				appMain.setUserInfo(user);
				Config.InitUserDir(StreamData.defaultServerAddress, mUserID, "");
				Intent intent = new Intent(this, AcMain.class);
				startActivity(intent);
				// Finishing removes the login screen from the back stack once the main screen is
				// opened.
				finish();
			}
			else
			{
				Log.e("getNodeList", "获取设备列表失败!code=" + response.h.e);
			}
		}
	}
}
