/*
 * Sends JSON requests by HTTP POST to a server that is first chosen by asking an initial host for
 * the best server address. isServerConnected resolves the configured serverUrl, queries it, and
 * caches the returned address in bestServerUrl and bestWSServer. Every request method calls it
 * first and then posts to bestServerUrl through httpPost. httpPost builds a fresh client for each
 * call, reads the whole reply as one string and shuts the client down afterwards. Replies are
 * parsed into response objects by TextResponse or fastjson; null, or "" for sendRequst, signals a
 * failed lookup or an empty reply.
 */
package com.Player.web.websocket;

import android.text.TextUtils;

import com.Player.Source.LogOut;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevState;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.response.ResponseServer1;
import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class PostClient1 {
	/**
	 * Shared instance, created lazily by getInstanse.
	 */
	public static PostClient1 postClient;

	public String serverUrl = "";//初始的连接的服务器ip
	public String bestServerUrl = "";//最优服务器http
	public String bestWSServer = "";//最优服务器ws
	public static int TIME_OUT = 10 * 1000;//超时时间

	/**
	 * Holds the error code from the last failed best-server query, or 0 when that query returned
	 * no error header.
	 */
	public int returnState = 0;
	
	public ResponseServer1 responseServer;
	
	/**
	 * Creates the instance on the first call only; later calls return the same instance and ignore
	 * mServerUrl, so use setServerUrl to change the initial host afterwards.
	 */
	public static PostClient1 getInstanse(String mServerUrl){
		if (postClient == null) {
			postClient = new PostClient1(mServerUrl);
		}
		return postClient;
	}
	
	
	String custom_flag; 
	String client_id;
	int    client_type;
	String client_ver;
	
	/**
	 * Stores the identity fields that isServerConnected sends in its best-server query; call it
	 * before the first request so that the query carries them.
	 */
	public void setPara(String mCustom_flag,String mClientID,String mClientVer ){
		 custom_flag =mCustom_flag;
		 client_id =mClientID;
		 client_ver = mClientVer;
	}
	
	public PostClient1(String mServerUrl) {
		serverUrl = mServerUrl;
	}

	public boolean isServerConnected() {
		if (TextUtils.isEmpty(bestServerUrl)) {
			if (TextUtils.isEmpty(serverUrl)) {
				LogOut.e("serverUrl",
						"serverUrl is NULL, calll setServerUrl(String serverUrl)");
				return false;
			} else {
				// Cleared before each new query so that an old error code is not reported for this
				// attempt.
				returnState = 0;
				String ip = NetTool.HostConnectable(serverUrl, WebRequest.PORT);
				if (TextUtils.isEmpty(ip)) {
					LogOut.e("serverUrl", "没有解析到可用IP地址");
					return false;
				}
				
				String requestjson = TextRequest.getServer1(ChainClient.CLIENT_MESSAGE_GET_SERVER, custom_flag,client_id,client_type,client_ver);
				LogOut.d("serverUrl", "查询最优服务器："+requestjson);
				
				String responseStr = httpPost(WebRequest.HTTP + ip + ":"
						+ WebRequest.PORT+ "/umeye_api", requestjson);
				if (TextUtils.isEmpty(responseStr)) {
				  return false;
				} else {
					LogOut.d("serverUrl", "查询最优服务器返回："+responseStr);
					responseServer=TextResponse.getServer1(ChainClient.CLIENT_MESSAGE_GET_SERVER, responseStr);
					if (responseServer!=null){
						// Both the body b and the header h must be present and h.e must equal the
						// success constant; anything else counts as a failed lookup.
						if (responseServer.b!=null&&responseServer.h!=null&&responseServer.h.e==ChainClient.SERVER_RESPONSE_SUCCEED){
							bestServerUrl = WebRequest.HTTP + responseServer.b.auth_ip + ":"
									+ WebRequest.PORT+ "/umeye_api"; 
							bestWSServer="ws://"+responseServer.b.auth_ip + ":"
									 + WebRequest.PORT+ "/umeye_ws_api";			
							LogOut.d("getServer", "bestServerUrl="+bestServerUrl+",bestWSServer="+bestWSServer);		
						}else{
							// Keeps the server's error code for callers; a missing header leaves
							// returnState at 0.
							if (responseServer.h!=null) {
								returnState = responseServer.h.e;
							}
							return false;
						}
					} else {
						return false;
					}
				}
			}
		}
		return true;
	}



	/**
	 * 查询设备在线状态。
	 */
	public ResponseDevState getDevState(String custom_flag, List<String> dev_ids) {
		
		ResponseDevState responseDevState=null;
		// Each request method follows this pattern: ensure a best server is known, post to it, and
		// return null if either step fails.
		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return null;
		}
		String requestjson = TextRequest.getDevStateContent(237,custom_flag,dev_ids);
		LogOut.i("getDevState", "requestjson:" + requestjson);
		
		String responseStr = httpPost(bestServerUrl, requestjson);
		if (TextUtils.isEmpty(responseStr)) {
			return null;
		}
		LogOut.d("getDevState", ":" + responseStr);
		// Parsed directly by fastjson, unlike Login and queryUserInfo, which go through
		// TextResponse.
		responseDevState=JSON.parseObject(responseStr,ResponseDevState.class);
		return responseDevState;
	}


	public ResponseCommon resetPassword(String user_id, String client_id) {
		ResponseCommon result = null;
		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return null;
		}

		String requestjson = TextRequest.resetPasswordContent(212, user_id, client_id);
		LogOut.i("resetPassword", "requestjson:" + requestjson);

		String responseStr = httpPost(bestServerUrl, requestjson);
		if (TextUtils.isEmpty(responseStr)) {
			return null;
		}
		LogOut.d("resetPassword", ":" + responseStr);
		result = JSON.parseObject(responseStr, ResponseCommon.class);
		return result;
	}

	
	
	/**
	 * 登录。
	 */
	public ResponseCommon Login(String userName, String pwd, String mcustom_flag,int client_type,String mclient_id,String client_ver) {
		ResponseCommon result = null;
		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return null;
		}

		String requestjson = TextRequest.login(202, userName,
				pwd, mcustom_flag, client_type, mclient_id, client_ver);
		LogOut.i("Login", "requestjson:" + requestjson);

		String responseStr = httpPost(bestServerUrl, requestjson);
		if (TextUtils.isEmpty(responseStr)) {
			return null;
		}
		LogOut.d("Login", ":" + responseStr);

		// Only the common status fields are read from the reply; no session data is kept on this
		// object.
		result = TextResponse.responseWithNoData(responseStr);
		return result;
	}


	

	public ResponseCommon setMobilePush(int enable, String mcustom_flag,int client_type,String mclient_id,int mPushLangType,String mPushToken) {
		ResponseCommon result = null;
		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return null;
		}

		// The enable flag, client id, client type, language and token come from the caller; the
		// remaining arguments are fixed values passed to TextRequest.setUserPush.
		String requestjson = TextRequest.setUserPush(279, enable, mclient_id,client_type,
				mPushLangType,  mPushToken,
				 mcustom_flag,1,0x00, false);

		LogOut.i("Login", "requestjson:" + requestjson);

		String responseStr = httpPost(bestServerUrl, requestjson);
		if (TextUtils.isEmpty(responseStr)) {
			return null;
		}
		LogOut.d("Login", ":" + responseStr);

		result = TextResponse.responseWithNoData(responseStr);
		return result;
	}
	
	/**
	 * Posts caller-built JSON unchanged to the best server and returns the raw reply; failures
	 * give "" rather than null.
	 */
	public String sendRequst(String requestjson) {
		String responseStr = "";
		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return "";
		}

		LogOut.i("sendRequst", "requestjson:" + requestjson);

		responseStr = httpPost(bestServerUrl, requestjson);
		if (TextUtils.isEmpty(responseStr)) {
			return "";
		}
		LogOut.d("sendRequst", ":" + responseStr);

		return responseStr;
	}
	
	/**
	 * Builds a client using HTTP 1.1, a UTF-8 content charset and Expect-Continue, with http on
	 * port 80 and https on port 443 over a thread-safe connection manager. If any step throws, it
	 * falls back to a default client with empty parameters. Each call returns a new client, which
	 * httpPost shuts down after one request.
	 */
	public static HttpClient getHttpClient(){
        HttpClient client;
        try {
            final String CHARSET_UTF_8 = "UTF-8";
            final HttpParams httpParameters;
            httpParameters = new BasicHttpParams();

            final SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParameters, CHARSET_UTF_8);
            HttpProtocolParams.setUseExpectContinue(httpParameters, true);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    httpParameters, schemeRegistry);
            client = new DefaultHttpClient(ccm, httpParameters);
        } catch (Exception e) {
        	client=new DefaultHttpClient(new BasicHttpParams());
        }
        return client;
    }

	
	/**
	 * Posts requestjson as a UTF-8 body and returns the reply text, or "" when the response is
	 * null or an IOException occurs.
	 */
	public String httpPost(String url, String requestjson) {
		HttpPost httpRequest = new HttpPost(url);
		String responseStr = "";
		HttpClient httpclient = getHttpClient();
		
		try {
			httpRequest.setEntity(new StringEntity(requestjson, "UTF-8"));

			  
	        // 请求超时和传输超时时间
	        httpclient.getParams().setParameter(
	                "http.connection.timeout", 20000);
	        httpclient.getParams().setParameter("http.socket.timeout",
	        		20000);
			
			
			// The two 20000 ms limits above allow up to 20 seconds to connect and up to 20 seconds
			// for each wait on reply data.
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (null == httpResponse) {
				return "";
			}
			HttpEntity entity = httpResponse.getEntity();

			try {
				InputStream is = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));

				String line = null;

				// readLine strips line breaks, so a reply spread over several lines is joined
				// without separators, which still leaves valid JSON intact.
				while ((line = reader.readLine()) != null) {
					responseStr += line;
				}
				return responseStr;
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the connection and the reply's stream; each request has its own manager.
			httpclient.getConnectionManager().shutdown();
		}
		return "";
	}

	public String getServerUrl() {
		return serverUrl;
	}

	/**
	 * Changing this has no effect once bestServerUrl is cached, because isServerConnected then
	 * skips the lookup.
	 */
	public void setServerUrl(String url) {
		this.serverUrl = url;
	}

	/**
	 * 查询用户接口。
	 */
	public ResponseQueryUserInfo queryUserInfo(String userID,
			String mcustom_flag, int client_type, String mclient_id) {
		ResponseQueryUserInfo result = null;
		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
			return null;
		}

		String requestjson = TextRequest.queryUserInfo(208, userID,
				mcustom_flag, client_type, mclient_id);
		LogOut.i("Login", "requestjson:" + requestjson);

		String responseStr = httpPost(bestServerUrl, requestjson);
		if (TextUtils.isEmpty(responseStr)) {
			return null;
		}
		LogOut.d("Login", ":" + responseStr);

		// Parsed by TextResponse into user info; the method returns null when no best server is
		// known or the reply is empty.
		result = TextResponse.queryUserInfo(responseStr);
		return result;
	}

}
