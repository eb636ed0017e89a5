package com.Player.web.websocket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.Player.Source.LogOut;
import com.Player.Source.TFileListNode;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.Header;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseGetServerList;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 云平台接口：每个调用在后台线程执行，结果以一条消息发给调用者的Handler，msg.obj为解析后的应答（无应答时为null）。
 * 传输、主机设置和最佳服务器由ChainClient和PostClient1完成。
 */
public class ClientCore {
	public static final int CMD_REGISTER = 201;
	public static final int CMD_LOGOUT = 203;
	public static final int CMD_MODIFY_PASSWORD = 211;
	public static final int CMD_GET_NODE_LIST = 231;
	public static final int CMD_DELETE_NODE = 234;
	public static final int CMD_ALARM_SETTINGS = 280;
	public static final int CMD_QUERY_ALARM_SETTINGS = 281;
	public static final int CMD_DELETE_ALARM = 290;
	public static final int CMD_GET_SERVER_LIST = 41002;

	static ClientCore clientCore;
	ChainClient chainClient = ChainClient.getInstance();
	/** Requests run one after another, in the order they were made. */
	ExecutorService executor = Executors.newSingleThreadExecutor();
	boolean isLogin;
	boolean isLocal;

	public static synchronized ClientCore getInstance() {
		if (clientCore == null) {
			clientCore = new ClientCore();
		}
		return clientCore;
	}

	/** Work done off the UI thread; its result goes to the handler. */
	abstract class Request implements Runnable {
		Handler handler;

		Request(Handler handler) {
			this.handler = handler;
		}

		abstract Object request() throws Exception;

		public void run() {
			Object response = null;
			try {
				response = request();
			} catch (Exception e) {
				LogOut.e(ChainClient.WebSdkApi_Error, e.toString());
			}
			handler.sendMessage(Message.obtain(handler, response != null ? ChainClient.SERVER_RESPONSE_SUCCEED
					: ChainClient.SERVER_CONNECT_FAILED, response));
		}
	}

	/** Posts the request text and parses the reply, null when there is none. */
	<T> T send(String request, Class<T> type) {
		return JSON.parseObject(chainClient.sendRequst(request), type);
	}

	public boolean IsLogin() {
		return isLogin;
	}

	public boolean isLocalList() {
		return isLocal;
	}

	public void setupHost(Context context, String host, int port, String aClientId, int langid, String customstr,
			String version, String aClientTime) {
		chainClient.setupHost(context, host, port, aClientId, langid, customstr, version, aClientTime);
	}

	public void getCurrentBestServer(Context con, Handler handler) {
		chainClient.getCurrentBestServer(con, handler);
	}

	public boolean setCurrentBestServer(Context con, String address, int port) {
		return chainClient.setCurrentBestServer(con, address, port);
	}

	public int CLTStartClient(String ip, int port) {
		return chainClient.CLTStartClient(ip, port);
	}

	public int CLTStopClient() {
		return chainClient.CLTStopClient();
	}

	/** Leaves the current server: stops the client and forgets the login. */
	public int RelaseClient() {
		isLogin = false;
		return chainClient.CLTStopClient();
	}

	public void loginServerAtUserId(Context con, final String userName, final String pwd, Handler handler) {
		executor.execute(new Request(handler) {
			Object request() {
				ResponseCommon response = chainClient.postClient.Login(userName, pwd, chainClient.aCustomFlag,
						chainClient.aClientType, chainClient.aClientId, chainClient.aClientVer);
				if (response != null && response.h != null && response.h.e == ChainClient.SERVER_RESPONSE_SUCCEED) {
					isLogin = true;
					isLocal = false;
				}
				return response;
			}
		});
	}

	public void logoutServer(final int logoutType, Handler handler) {
		executor.execute(new Request(handler) {
			Object request() {
				isLogin = false;
				return send(TextRequest.logout(CMD_LOGOUT, chainClient.aClientId, logoutType), ResponseCommon.class);
			}
		});
	}

	public void registeredUser(final String userId, final String pwd, final String email, final String nickName,
			final String phone, final String idCard, Handler handler) {
		executor.execute(new Request(handler) {
			Object request() {
				return send(TextRequest.registeredUser(CMD_REGISTER, userId, pwd, email, nickName, phone, idCard,
						chainClient.aCustomFlag, chainClient.aClientId), ResponseCommon.class);
			}
		});
	}

	public void modifyUserPassword(final String oldPwd, final String newPwd, Handler handler) {
		executor.execute(new Request(handler) {
			Object request() {
				return send(TextRequest.modifyUserPassword(CMD_MODIFY_PASSWORD, chainClient.aClientId, oldPwd, newPwd),
						ResponseCommon.class);
			}
		});
	}

	public void resetUserPassword(final String userId, int langId, Handler handler) {
		executor.execute(new Request(handler) {
			Object request() {
				return chainClient.postClient.resetPassword(userId, chainClient.aClientId);
			}
		});
	}

	public void setUserPush(final int enable, final int pushLang, final String token, int pushType, int pushFlag,
			Handler handler) {
		executor.execute(new Request(handler) {
			Object request() {
				return chainClient.postClient.setMobilePush(enable, chainClient.aCustomFlag, chainClient.aClientType,
						chainClient.aClientId, pushLang, token);
			}
		});
	}

	public void getNodeList(int nodeId, int page, int pageSize, Handler handler) {
		getNodeList(isLocal, nodeId, page, pageSize, handler);
	}

	/**
	 * 获取设备列表；local为true时从本地设备列表读取，不经过服务器
	 */
	public void getNodeList(final boolean local, final int nodeId, final int page, final int pageSize,
			Handler handler) {
		if (local) {
			isLocal = true;
		}
		executor.execute(new Request(handler) {
			Object request() {
				if (!local) {
					return send(TextRequest.getNodeList(CMD_GET_NODE_LIST, chainClient.aClientId, nodeId, page,
							pageSize), ResponseDevList.class);
				}
				List<TFileListNode> nodes = new ArrayList<TFileListNode>();
				FileUtils.GetDevList(nodeId, nodes);
				ResponseDevList response = new ResponseDevList();
				response.h = new Header();
				response.h.e = ChainClient.SERVER_RESPONSE_SUCCEED;
				response.b = new ResponseDevList.Body();
				response.b.nodes = new ArrayList<DevItemInfo>();
				for (TFileListNode n : nodes) {
					response.b.nodes.add(FileUtils.toDevItemInfo(n.sNodeName, n.dwParentNodeId, n.iNodeType,
							n.iConnMode, n.iVendorId, n.dwNodeId, n.sDevId, n.sDevAddr, n.iDevPort, n.sDevUser,
							n.sDevPwd, n.iChNum, n.iChNo, n.iStreamNo));
				}
				return response;
			}
		});
	}

	/**
	 * 预连接前maxCount个设备
	 */
	public void preConnectDev(List<DevItemInfo> nodes, int maxCount) {
		int count = 0;
		for (int i = 0; i < nodes.size() && count < maxCount; i++) {
			if (nodes.get(i).node_type == 2) {
				new PreConnectDevThread(nodes.get(i).conn_params).start();
				count++;
			}
		}
	}

	public void getDevState(final List<String> devIds, Handler handler) {
		executor.execute(new Request(handler) {
			Object request() {
				return chainClient.postClient.getDevState(chainClient.aCustomFlag, devIds);
			}
		});
	}

	public void deleteNodeInfo(final String nodeId, final int nodeType, final int idType, Handler handler) {
		executor.execute(new Request(handler) {
			Object request() {
				return send(TextRequest.deleteNodeInfo(CMD_DELETE_NODE, chainClient.aClientId, nodeId, nodeType,
						idType), ResponseCommon.class);
			}
		});
	}

	public void getServerList(Handler handler) {
		executor.execute(new Request(handler) {
			Object request() {
				return send(TextRequest.getServerList(CMD_GET_SERVER_LIST, chainClient.aCustomFlag,
						chainClient.aClientId), ResponseGetServerList.class);
			}
		});
	}

	/**
	 * 设置设备报警推送，enable为0时取消
	 */
	public void alarmSettings(final int enable, final String token, final int[] alarmEvents, Handler handler,
			final String[] devIds) {
		executor.execute(new Request(handler) {
			Object request() {
				return send(TextRequest.alarmSettings(CMD_ALARM_SETTINGS, chainClient.aClientId, enable, token,
						alarmEvents, devIds), ResponseCommon.class);
			}
		});
	}

	public void queryAlarmSettings(final String devId, Handler handler) {
		executor.execute(new Request(handler) {
			Object request() {
				return send(TextRequest.queryAlarmSettings(CMD_QUERY_ALARM_SETTINGS, chainClient.aClientId, devId),
						ResponseQueryAlarmSettings.class);
			}
		});
	}

	public void deleteAlarm(final String alarmId, Handler handler) {
		executor.execute(new Request(handler) {
			Object request() {
				return send(TextRequest.deleteAlarm(CMD_DELETE_ALARM, chainClient.aClientId, alarmId),
						ResponseCommon.class);
			}
		});
	}

	public void deleteAllAlarm(Handler handler) {
		deleteAlarm("", handler);
	}
}
