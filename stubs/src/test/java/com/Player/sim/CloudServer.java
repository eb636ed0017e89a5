package com.Player.sim;

import com.Player.Source.TFileListNode;
import com.Player.web.response.DevItemInfo;
import com.Player.web.websocket.ChainClient;
import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.WebRequest;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;

/**
 * Stand-in for the vendor's cloud account server: HTTP POST /umeye_api on 127.0.0.1:8888. It reads
 * {"h":{"c":command},"b":{arguments}} and answers {"h":{"e":code},"b":{...}} from the state of
 * SimHost (200 done, 406 wrong or unknown user, or no login for this client id, 409 user exists,
 * 404 no such node or alarm, 400 unknown command). A GET gives the file the update server offers.
 * The UST servers of SimHost's server list accept TCP connections and close them.
 */
public class CloudServer {
	static HttpServer server;

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		// One started in another Robolectric sandbox of this JVM (over that sandbox's SimHost) gives
		// way.
		HttpServer other = (HttpServer) System.getProperties().get(CloudServer.class.getName());
		if (other != null) {
			other.stop(0);
			closeUst();
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", WebRequest.PORT), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		server.createContext("/umeye_api", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				JSONObject request = JSONObject.parseObject(body.toString("UTF-8"));
				String address = exchange.getLocalAddress().getAddress().getHostAddress();
				byte[] reply = answer(request.getJSONObject("h").getIntValue("c"), request.getJSONObject("b"), address)
						.toJSONString().getBytes("UTF-8");
				exchange.sendResponseHeaders(200, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		// The update server's download link (PlayerClient.QueryNewVerInfoEx) is on the cloud's address:
		// GET gives the offered version's file, newVerSize bytes made of its version number.
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				SimHost host = SimHost.get();
				byte[] version = host.newVerNo.getBytes("UTF-8"), file = new byte[host.newVerSize];
				for (int i = 0; i < file.length; i++) {
					file[i] = version[i % version.length];
				}
				boolean offered = exchange.getRequestURI().getPath().endsWith("_" + host.newVerNo + ".apk");
				exchange.sendResponseHeaders(offered ? 200 : 404, offered ? file.length : -1);
				exchange.getResponseBody().write(offered ? file : new byte[0]);
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.getProperties().put(CloudServer.class.getName(), server);
		// Each UST server of the server list takes connections at its address and port and closes
		// them (no protocol): the app checks that its saved server can be reached before using it.
		List<ServerSocket> ust = new ArrayList<ServerSocket>();
		System.getProperties().put(CloudServer.class.getName() + ".ust", ust);
		for (SimHost.Server s : SimHost.get().servers) {
			try {
				final ServerSocket socket = new ServerSocket(s.port, 50, InetAddress.getByName(s.address));
				ust.add(socket);
				new Thread() {
					public void run() {
						try {
							while (true) {
								socket.accept().close();
							}
						} catch (IOException e) {
							// closed by stop()
						}
					}
				}.start();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			System.getProperties().remove(CloudServer.class.getName());
			closeUst();
		}
	}

	/** Closes the UST servers' sockets, those of another sandbox's CloudServer too. */
	@SuppressWarnings("unchecked")
	static void closeUst() {
		List<ServerSocket> ust = (List<ServerSocket>) System.getProperties().remove(CloudServer.class.getName() + ".ust");
		for (ServerSocket socket : ust) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** The reply to one command; address is where the cloud was reached. */
	static JSONObject answer(int cmd, JSONObject a, String address) {
		SimHost host = SimHost.get();
		synchronized (host) {
			JSONObject b = new JSONObject();
			SimHost.Account me = host.account(host.sessions.get(a.getString("client_id")));
			int e = 200;
			switch (cmd) {
			case ChainClient.CLIENT_MESSAGE_GET_SERVER:// best server
				b.put("auth_ip", address);
				b.put("ust_ip", host.servers.get(0).address);
				b.put("ust_port", host.servers.get(0).port);
				break;
			case ClientCore.CMD_GET_SERVER_LIST:// server list
				JSONArray srvs = new JSONArray();
				for (SimHost.Server s : host.servers) {
					JSONObject srv = new JSONObject();
					srv.put("ust_ip", s.address);
					srv.put("ust_port", s.port);
					srv.put("ust_alias", s.alias);
					srv.put("ust_country", s.country);
					srvs.add(srv);
				}
				b.put("srvs", srvs);
				break;
			case ClientCore.CMD_REGISTER:// register
				if (host.account(a.getString("user_id")) != null) {
					e = 409;
				} else {
					SimHost.Account account = new SimHost.Account();
					account.user = a.getString("user_id");
					account.password = a.getString("user_pwd");
					account.email = a.getString("email");
					account.nick = a.getString("nick_name");
					account.phone = a.getString("phone");
					account.idCard = a.getString("id_card");
					host.accounts.put(account.user, account);
				}
				break;
			case 202:// login
				SimHost.Account account = host.account(a.getString("user_id"));
				if (account == null || !account.password.equals(a.getString("user_pwd"))) {
					e = 406;
				} else {
					host.sessions.put(a.getString("client_id"), account.user);
					host.loginUser = account.user;
				}
				break;
			case ClientCore.CMD_LOGOUT:// logout
				if (me == null) {
					e = 406;
				} else {
					host.sessions.remove(a.getString("client_id"));
					if (me.user.equals(host.loginUser)) {
						host.loginUser = null;
					}
				}
				break;
			case 208:// user info
				e = host.account(a.getString("user_id")) != null ? 200 : 406;
				break;
			case ClientCore.CMD_MODIFY_PASSWORD:// change password
				if (me == null || !me.password.equals(a.getString("old_pwd"))) {
					e = 406;
				} else {
					me.password = a.getString("new_pwd");
				}
				break;
			case 212:// reset password: a new one is mailed to the account
				e = 406;
				for (SimHost.Account user : host.accounts.values()) {
					String id = a.getString("user_id");
					if (id.equals(user.user) || id.equals(user.email)) {
						user.password = String.valueOf(100000 + new Random().nextInt(900000));
						user.outbox.add("New password: " + user.password);
						e = 200;
						break;
					}
				}
				break;
			case ClientCore.CMD_GET_NODE_LIST:// device list
				if (me == null) {
					e = 406;
					break;
				}
				JSONArray nodes = new JSONArray();
				for (TFileListNode n : under(me.tree, a.getIntValue("node_id"))) {
					JSONObject node = new JSONObject();
					node.put("node_id", n.dwNodeId);
					node.put("parent_node_id", n.dwParentNodeId);
					node.put("node_type", n.iNodeType);
					node.put("node_name", n.sNodeName);
					node.put("conn_mode", n.iConnMode);
					node.put("vendor_id", n.iVendorId);
					node.put("umid", n.sDevId);
					node.put("ip", n.sDevAddr);
					node.put("dev_user", n.sDevUser);
					node.put("dev_passaword", n.sDevPwd);
					node.put("dev_ch_num", n.iChNum);
					node.put("dev_ch_no", n.iChNo);
					node.put("dev_stream_no", n.iStreamNo);
					node.put("conn_params", DevItemInfo.toConnectParams(n.iVendorId, n.sDevId, n.sDevAddr, n.iDevPort,
							n.sDevUser, n.sDevPwd, n.iChNum, n.iChNo, n.iStreamNo));
					nodes.add(node);
				}
				b.put("nodes", nodes);
				break;
			case ClientCore.CMD_DELETE_NODE:// delete node
				if (me == null) {
					e = 406;
				} else if (!host.deleteNode(me.tree, a.getIntValue("node_id"))) {
					e = 404;
				}
				break;
			case 237:// device state
				JSONArray states = new JSONArray();
				for (String id : a.getJSONArray("dev_ids").toJavaList(String.class)) {
					JSONObject state = new JSONObject();
					state.put("dev_id", id);
					state.put("state", host.state(id));
					states.add(state);
				}
				b.put("devs", states);
				break;
			case 279:// user push
				if (me == null) {
					e = 406;
				} else {
					me.pushEnable = a.getIntValue("enable");
					me.pushToken = a.getString("push_token");
				}
				break;
			case ClientCore.CMD_ALARM_SETTINGS:// alarm push of devices
				if (me == null) {
					e = 406;
					break;
				}
				for (String id : a.getJSONArray("dev_ids").toJavaList(String.class)) {
					SimHost.AlarmPush push = new SimHost.AlarmPush();
					push.enable = a.getIntValue("enable");
					push.token = a.getString("push_token");
					push.events = a.getObject("alarm_events", int[].class);
					me.alarmPush.put(id, push);
				}
				break;
			case ClientCore.CMD_QUERY_ALARM_SETTINGS:// query alarm push
				if (me == null) {
					e = 406;
					break;
				}
				SimHost.AlarmPush push = me.alarmPush.get(a.getString("dev_id"));
				JSONObject dev = new JSONObject();
				dev.put("dev_id", a.getString("dev_id"));
				dev.put("enable", push != null ? push.enable : 0);
				dev.put("alarm_events", push != null ? push.events : new int[0]);
				JSONArray devs = new JSONArray();
				devs.add(dev);
				b.put("devs", devs);
				break;
			case ClientCore.CMD_DELETE_ALARM:// delete one alarm, or all with an empty id
				if (me == null) {
					e = 406;
				} else if (a.getString("alarm_id").isEmpty()) {
					me.alarms.clear();
				} else {
					e = 404;
					for (Iterator<SimHost.Alarm> it = me.alarms.iterator(); it.hasNext();) {
						if (it.next().id.equals(a.getString("alarm_id"))) {
							it.remove();
							e = 200;
						}
					}
				}
				break;
			default:
				e = 400;
			}
			JSONObject h = new JSONObject();
			h.put("e", e);
			JSONObject reply = new JSONObject(true);
			reply.put("h", h);
			reply.put("b", b);
			return reply;
		}
	}

	/** The nodes under nodeId, depth first; 0 is the root. */
	static List<TFileListNode> under(List<TFileListNode> tree, int nodeId) {
		List<TFileListNode> out = new ArrayList<TFileListNode>();
		for (TFileListNode n : tree) {
			if (n.dwParentNodeId == nodeId) {
				out.add(n);
				out.addAll(under(tree, n.dwNodeId));
			}
		}
		return out;
	}
}
