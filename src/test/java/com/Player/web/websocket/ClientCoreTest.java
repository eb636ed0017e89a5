package com.Player.web.websocket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.Player.sim.CloudServer;
import com.Player.sim.SimHost;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseServer;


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

	/** The account rules no screen test reaches: an existing name, a wrong old password, a reset. */
	@Test
	public void accountRules() throws Exception {
		account("bob", "old");
		assertEquals(409, code(reply(h -> core.registeredUser("bob", "other", "", "", "", "", h))));
		assertEquals(406, code(reply(h -> core.modifyUserPassword("bad", "new", h))));
		assertEquals(200, code(reply(h -> core.resetUserPassword("bob@mail.test", 1, h))));
		assertEquals(406, code(login("bob", "old")));
		String mail = host.account("bob").outbox.get(0);
		assertEquals(200, code(login("bob", mail.substring(mail.indexOf(": ") + 2))));
	}
}
