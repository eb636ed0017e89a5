/*
 * Finds and caches the best ust server for this client and starts a stream client against it.
 * setupHost or setContext must run first, because they set the host and client parameters that the
 * post client and the saved record use. getCurrentBestServer reuses a record saved today for the
 * same host if its ust address answers. Otherwise authUstServer queries the host on a background
 * thread and saves the new answer. Both paths end by starting the stream client and posting
 * SERVER_RESPONSE_SUCCEED with the response, or SERVER_CONNECT_FAILED, to the caller's Handler,
 * while serverAddress and responseServer1 keep the outcome of the last lookup.
 */
package com.Player.web.websocket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.Player.Source.LogOut;
import com.Player.web.response.Header;
import com.Player.web.response.ResponseServer1;
import com.Player.web.response.ResponseServerBody1;
import com.stream.NewAllStreamParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用户输入接口协议IP、port、userName
 * 
 * 
 */
public class ChainClient {
	public static final String WebSdkApi_Error = "WebSdkApi_Error";

	/**
	 * Sent as Message.what when no usable server is found.
	 */
	public static final int SERVER_CONNECT_FAILED = -101;
	/**
	 * Sent as Message.what, with the ResponseServer1 as obj, on success; also stored as the header
	 * code of records built locally.
	 */
	public static final int SERVER_RESPONSE_SUCCEED = 200;// web返回的状态

	private Context context;
	/**
	 * Shared instance handed out by getInstance; created on the first call.
	 */
	static ChainClient chainClient;
	PostClient1 postClient;
	public String aHost;
	public int aPort;

	public String aClientId = "", userName = "";
	public int aLangId;
	public String aCustomFlag = "";
	public String aClientVer = "";
	public String aClientTime = "";
	public int aClientType = 3;
	NewAllStreamParser Newstreamparser = null;// 流解析

	/**
	 * Last server response used to start the client; set to null when a fresh lookup fails.
	 */
	public ResponseServer1 responseServer1;

	private String localFilePath = "";

	
	/**
	 * Runs the reachability probes for saved records one at a time.
	 */
	ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
	
	public final static int CLIENT_MESSAGE_GET_SERVER = 41001;

	/**
	 * ust address in use after the last lookup; empty after a failed one.
	 */
	public String serverAddress="";
	
	public ChainClient() {	
		Newstreamparser = new NewAllStreamParser();
	}
	
	public static ChainClient getInstance(){
		if (chainClient == null) {
			chainClient = new ChainClient();
		}
		return chainClient;
	}

	/**
	 * 设置服务器地址、端口及客户端参数
	 */
	public void setupHost(Context context, String host, int port, String aClientId, int langid, String customstr,
			String version, String aClientTime) {
		setContext(context);

		this.aHost = host;
		this.aPort = port;
		this.aClientId = aClientId;
		this.aLangId = langid;
		this.aCustomFlag = customstr;
		this.aClientVer = version;
		this.aClientTime = aClientTime;
	}

	public void setContext(Context context) {
		this.context = context;
		// Example: package a.b gives //data//data//a.b//localFile.data.
		localFilePath = "//data//data//" + context.getPackageName() + "//localFile.data";
	}

	/*************************** 获取最佳服务器 *************************************/

	public void getCurrentBestServer(Context con, final Handler handler) {
		getCurrentBestServer(con, "", handler);
	}
	
	/**
	 * Must run on a thread with a Looper, because the probe reply Handler below is built with new
	 * Handler() and binds to the calling thread's Looper.
	 */
	public void getCurrentBestServer(final Context con, String userName, final Handler handler) {
		final ResponseServer1 responseServer = SharedPrefsUtil.getLoginInfo1(con, "loginInfo");
		if (responseServer==null) {
			authUstServer(con, handler);
		} else {
			// Today's date as month and day; example "03-07" gives 3 and 7, and both stay 0 if the
			// split does not give two parts.
			int currentMonth=0 , currentDay = 0;
			SimpleDateFormat simpleDateFormat= new SimpleDateFormat("MM-dd");
			String[] date = simpleDateFormat.format(new Date(System.currentTimeMillis())).split("-");
			if (date!=null&&date.length==2) {
				currentMonth = Integer.parseInt(date[0]) ;
				currentDay = Integer.parseInt(date[1]) ;
			}
			// The saved record is reused only when its stored month and day match today and it was
			// saved for the current host.
			if (currentMonth == responseServer.month && currentDay == responseServer.day&&!TextUtils.isEmpty(aHost)&&aHost.equals(responseServer.host)) {
				singleThreadExecutor.execute(new HostConnectableRunable(responseServer.b.ust_ip, responseServer.b.ust_port, new Handler(){

					@Override
					public void handleMessage(Message msg) {
						// A what of 1 means the saved ust address answered; any other value drops
						// the record and does a full lookup.
						if (msg.what == 1) {
							LogOut.i("getCurrentBestServer", "读取到"	+ responseServer.month + "-" + responseServer.day + "号保存记录："+ responseServer.b.ust_ip);
							serverAddress = responseServer.b.ust_ip ;
							responseServer1 = responseServer ;
							// Points a newly created post client at the saved auth address; an
							// existing one is left as is.
							InitePostClient(responseServer.b.auth_ip);
							int clt_handle = CLTStartClient(responseServer);
							if (clt_handle != 0) {// 启动成功
								handler.sendMessage(Message.obtain(handler, ChainClient.SERVER_RESPONSE_SUCCEED, responseServer));
							} else {// 启动失败没有服务器
								handler.sendEmptyMessage(ChainClient.SERVER_CONNECT_FAILED);
								LogOut.e(WebSdkApi_Error, "启动客户端失败");
							}
						} else {// 当前ust不可用，重新获取
							LogOut.e("getCurrentBestServer","读取到保存记录："+ responseServer.b.ust_ip+ ",该服务器无法连接，正在重新获取ust服务器");
							authUstServer(con, handler);
						}
						super.handleMessage(msg);
					}
					
				}));
			} else {// 请求大于一天，重新获取ust服务器
				LogOut.i("getCurrentBestServer", "读取到"+ responseServer.month + "-" + responseServer.day + ",保存记录超过一天，重新获取ust服务器");
				authUstServer(con, handler);
			}
		}
	}
	
	
	
	/**
	 * Resets the post client to the host, then runs the lookup off the calling thread; the result
	 * goes back only through handler.
	 */
	private void authUstServer(final Context con, final Handler handler) {
		InitePostClient("");
		new Thread(){
			
			public void run() {
				/*** 已建立连接 **/
				if (postClient.isServerConnected()) {
					final ResponseServer1 responseServer = postClient.responseServer;
					if (responseServer != null&&responseServer.b!=null) {// 登录成功
						serverAddress = responseServer.b.ust_ip ;
						responseServer1 = responseServer ;
						// Saves the new ust address with today's date and the current host so
						// later calls can reuse it.
						setCurrentBestServer(con, responseServer.b.ust_ip, responseServer.b.ust_port);
						// The lookup just set postClient's best server from the auth address; it is kept.
						InitePostClient(responseServer.b.auth_ip);
						int clt_handle = CLTStartClient(responseServer);
						LogOut.i("getCurrentBestServer", "获取到新的认证服务器："+ responseServer.b.ust_ip+",启动客户端："+clt_handle);
						handler.sendMessage(Message.obtain(handler, ChainClient.SERVER_RESPONSE_SUCCEED, responseServer));
					} else {// 登录失败，启动默认连接
						serverAddress = "";
						responseServer1 = null;
						LogOut.e("getCurrentBestServer", "获取到新的ust服务器失败,启动局域网连接，外网不可访问！！！");
						// Starts the stream client against a fixed address and port anyway, before
						// reporting failure.
						CLTStartClient("8.8.8.8",8300);
						handler.sendEmptyMessage(ChainClient.SERVER_CONNECT_FAILED);
					}
				} else {// ch服务器无应答
					// Same failure code as above, but no fallback client is started.
					handler.sendMessage(Message.obtain(handler, ChainClient.SERVER_CONNECT_FAILED,null));
				}
				super.run();
			}
		}.start();
	}
	
	/**
	 * @功能 启动RtsDevice客户端 
	 * @param responseServer ust服务器信息
	 * @return 客户端句柄，无ust服务器地址时返回-1
	 */
	public int CLTStartClient(ResponseServer1 responseServer) {
		if (Newstreamparser==null) {
			Newstreamparser = new NewAllStreamParser();
		}
		// Needs a body with a non-empty ust_ip; a missing body or address gives -1 without
		// touching the parser.
		if (responseServer.b!=null&&!TextUtils.isEmpty(responseServer.b.ust_ip)) {
			return Newstreamparser.RTS_CreateClient(responseServer.b.ust_ip, responseServer.b.ust_port);
		}else {
			return -1;
		}
	}
	
	/**
	 * @功能 启动RtsDevice客户端 
	 * @param ip ust服务器地址
	 * @param port ust服务器端口
	 * @return 客户端句柄
	 */
	public int CLTStartClient(String ip,int port) {
		if (Newstreamparser==null) {
			Newstreamparser = new NewAllStreamParser();
		}
		return Newstreamparser.RTS_CreateClient(ip, port);
	}
	
	/**
	 * @功能 停止RtsDevice客户端 
	 * @return 未创建流解析时返回-1
	 */
	public int CLTStopClient(){	
		if(Newstreamparser!=null){
		  return Newstreamparser.RTS_DestroyClient();
		}else{
		   return -1;
		}
	}
	
	/**
	 * 功能：提取日志支持
	 * @param timeout
	 * 			超时时间
	 * @return 日志内容，未创建流解析时返回空串
	 */
	public String CLTLogData(int timeout){
		if (Newstreamparser==null) {
			return "";
		}else {
			return Newstreamparser.CLTGetLogData(timeout);
		}
	}

	/**
	 * Loads the saved record or builds a new one, overwrites its ust address, port and host,
	 * stamps today's month and day, and returns the save result.
	 */
	public boolean setCurrentBestServer(Context con, String address, int port) {
		ResponseServer1 bestServer = SharedPrefsUtil.getLoginInfo1(con, "loginInfo");
		if (bestServer == null) {
			// A new record gets header code SERVER_RESPONSE_SUCCEED and is marked selected with an
			// empty user name.
			bestServer = new ResponseServer1();
			Header h = new Header();
			h.e = SERVER_RESPONSE_SUCCEED;
			bestServer.h = h;
			ResponseServerBody1 b = new ResponseServerBody1();
			b.ust_ip = address;
			b.ust_port = port;
			bestServer.b = b;
			bestServer.isSelect = true;
			bestServer.userName = "";
			bestServer.host = aHost ;
		} else {
			bestServer.b.ust_ip = address;
			bestServer.b.ust_port = port;
			bestServer.host = aHost ;
		}
		SimpleDateFormat simpleDateFormat= new SimpleDateFormat("MM-dd");
		String[] date = simpleDateFormat.format(new Date(System.currentTimeMillis())).split("-");
		if (date!=null&&date.length==2) {
			bestServer.month = Integer.parseInt(date[0]) ;
			bestServer.day = Integer.parseInt(date[1]) ;
		}
		return SharedPrefsUtil.setLoginInfo1(con, "loginInfo",bestServer);
	}

	/**
	 * The address is used only when the post client is first built; an empty address later points
	 * the same client back at the host and resets its cached URLs for a new lookup.
	 */
	private void InitePostClient(String serverAddress) {
		if (postClient == null){
			if (TextUtils.isEmpty(serverAddress)) {
				postClient = new PostClient1(aHost);
			} else {
				postClient = new PostClient1(serverAddress);
			}
			// Client parameters are copied only at creation; later setupHost changes do not reach
			// an existing post client.
			postClient.setPara(aCustomFlag, aClientId, aClientVer);
			postClient.client_type = aClientType;
		}else if (TextUtils.isEmpty(serverAddress)) {
			postClient.serverUrl = aHost;
			postClient.bestServerUrl = "";
			postClient.bestWSServer = "";
		}
	}
	
	/**
	 * 请求Web服务器
	 * @param request
	 * @return
	 */
	public String sendRequst(String request){
		// Returns an empty string when no post client exists yet or the request is empty, logging
		// which case happened.
		String res = "" ;
		if (postClient==null) {
			LogOut.e("sendRequst", "未初始化postClient");
		} else if (TextUtils.isEmpty(request)) {
			LogOut.e("sendRequst", "请求参数为空");
		}else {
			res = postClient.sendRequst(request);
		}
		return res ;
	}
	
}
