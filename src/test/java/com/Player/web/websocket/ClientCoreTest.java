package com.Player.web.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.Player.Core.PlayerClient;
import com.Player.Source.TFileListNode;
import com.Player.sim.CloudServer;
import com.Player.sim.SimHost;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevState;
import com.Player.web.response.ResponseGetServerList;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.response.ResponseServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cloud account calls as the screens make them: ClientCore on ChainClient and PostClient1,
 * against the cloud server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientCoreTest {
	interface Call {
		void make(Handler handler);
	}

	Context con = RuntimeEnvironment.getApplication();
	ClientCore core = ClientCore.getInstance();
	SimHost host;

	/** Makes the call and waits for its one message; returns msg.obj. */
	static Object reply(Call call) throws InterruptedException {
		final Object[] got = new Object[2];
		call.make(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got[0] = msg.obj;
				got[1] = got[1] == null ? 1 : 2;
			}
		});
		for (int i = 0; i < 400 && got[1] == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, got[1]);
		return got[0];
	}

	static int code(Object response) {
		return ((ResponseCommon) response).h.e;
	}

	@Before
	public void setUp() throws Exception {
		host = SimHost.reset();
		CloudServer.start();
		core.setupHost(con, "127.0.0.1", 0, "client-1", 1, "sim", "1.0", "");
		ResponseServer server = (ResponseServer) reply(h -> core.getCurrentBestServer(con, h));
		assertEquals(200, server.h.e);
	}

	Object login(String user, String pwd) throws InterruptedException {
		return reply(h -> core.loginServerAtUserId(con, user, pwd, h));
	}

	void account(String user, String pwd) throws InterruptedException {
		assertEquals(200, code(reply(h -> core.registeredUser(user, pwd, user + "@mail.test", user, "", "", h))));
		assertEquals(200, code(login(user, pwd)));
	}

	@Test
	public void registerLogin() throws Exception {
		assertEquals(200, code(reply(h -> core.registeredUser("ann", "pw1", "ann@mail.test", "Ann", "", "", h))));
		assertEquals(409, code(reply(h -> core.registeredUser("ann", "other", "", "", "", "", h))));
		assertEquals(406, code(login("ann", "wrong")));
		assertEquals(406, code(login("nobody", "pw1")));
		assertEquals(200, code(login("ann", "pw1")));
		assertTrue(core.IsLogin());
		reply(h -> core.logoutServer(1, h));
		assertTrue(!core.IsLogin());
	}

	@Test
	public void changeAndResetPassword() throws Exception {
		account("bob", "old");
		assertEquals(406, code(reply(h -> core.modifyUserPassword("bad", "new", h))));
		assertEquals(200, code(reply(h -> core.modifyUserPassword("old", "new", h))));
		assertEquals(406, code(login("bob", "old")));
		assertEquals(200, code(login("bob", "new")));

		assertEquals(406, code(reply(h -> core.resetUserPassword("nobody", 1, h))));
		assertEquals(200, code(reply(h -> core.resetUserPassword("bob@mail.test", 1, h))));
		String mail = host.account("bob").outbox.get(0);
		assertEquals(200, code(login("bob", mail.substring(mail.indexOf(": ") + 2))));
	}

	/** Adds a camera of the host to the device tree the SDK shows now, as the add-device screen does. */
	String addCamera(String name) {
		TFileListNode n = new TFileListNode();
		n.iNodeType = 2;
		n.sNodeName = name;
		n.sDevId = host.cameras.get(0).id;
		n.sDevUser = "admin";
		n.sDevPwd = "";
		n.iChNum = 1;
		assertTrue(new PlayerClient().DevListAddNode(n) > 0);
		return n.sDevId;
	}

	@Test
	public void deviceListAndState() throws Exception {
		account("cat", "pw");
		String id = addCamera("Door");
		ResponseDevList list = (ResponseDevList) reply(h -> core.getNodeList(false, 0, 0, 0, h));
		assertEquals(200, list.h.e);
		assertEquals(1, list.b.nodes.size());
		assertEquals("Door", list.b.nodes.get(0).node_name);
		assertEquals(id, list.b.nodes.get(0).umid);
		ResponseDevState state = (ResponseDevState) reply(h -> core.getDevState(Arrays.asList(id, "NOSUCH"), h));
		assertEquals(1, state.b.devs.get(0).state);
		assertEquals(0, state.b.devs.get(1).state);

		reply(h -> core.logoutServer(1, h));
		assertEquals(406, ((ResponseDevList) reply(h -> core.getNodeList(false, 0, 0, 0, h))).h.e);
	}

	@Test
	public void localListComesFromTheDeviceSdk() throws Exception {
		addCamera("Hall");
		ResponseDevList list = (ResponseDevList) reply(h -> core.getNodeList(true, 0, 0, 0, h));
		assertEquals(200, list.h.e);
		assertTrue(core.isLocalList());
		List<DevItemInfo> nodes = list.b.nodes;
		assertEquals(1, nodes.size());
		assertEquals("Hall", nodes.get(0).node_name);
		assertTrue(nodes.get(0).conn_params.contains("DevId=" + nodes.get(0).umid));
	}

	@Test
	public void serverList() throws Exception {
		ResponseGetServerList list = (ResponseGetServerList) reply(h -> core.getServerList(h));
		assertEquals(200, list.h.e);
		assertEquals(host.servers.size(), list.b.srvs.length);
		assertEquals(host.servers.get(1).port, list.b.srvs[1].ust_port);
	}

	@Test
	public void alarmPushAndAlarmList() throws Exception {
		account("dan", "pw");
		String id = addCamera("Yard");
		assertEquals(0, ((ResponseQueryAlarmSettings) reply(h -> core.queryAlarmSettings(id, h))).b.devs[0].enable);
		assertEquals(200, code(reply(h -> core.alarmSettings(1, "token", new int[] { 1, 2, 3, 4, 5 }, h,
				new String[] { id }))));
		ResponseQueryAlarmSettings settings = (ResponseQueryAlarmSettings) reply(h -> core.queryAlarmSettings(id, h));
		assertEquals(1, settings.b.devs[0].enable);
		assertEquals(5, settings.b.devs[0].alarm_events.length);

		host.raiseAlarm(id, 1);
		host.raiseAlarm(id, 2);
		host.raiseAlarm(id, 3);
		List<SimHost.Alarm> alarms = host.account("dan").alarms;
		String first = alarms.get(0).id;
		assertEquals(200, code(reply(h -> core.deleteAlarm(first, h))));
		assertEquals(404, code(reply(h -> core.deleteAlarm(first, h))));
		assertEquals(2, alarms.size());
		assertEquals(200, code(reply(h -> core.deleteAllAlarm(h))));
		assertEquals(0, alarms.size());
	}
}
