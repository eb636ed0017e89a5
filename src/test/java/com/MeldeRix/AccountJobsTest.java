/*
 * Drives the app's start and account screens under Robolectric, one test per job, and checks both
 * what each screen shows and the state left in SimHost, StreamData and ClientCore. setUp rebuilds
 * the host, marks a fresh install and clears the client and server address, so no account, login
 * or server choice carries over between tests. Helpers build accounts and camera nodes, open the
 * login screen, log in and reach rows of the More page, each returning the screen
 * AppStart.nextScreen hands back, so a test reads as a chain of screens. Toasts, list rows and
 * marks are awaited with AppStart.idleUntil before they are read.
 */
package com.MeldeRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.utils.StreamData;
import com.Player.Source.TFileListNode;
import com.Player.sim.SimHost;
import com.Player.web.websocket.ClientCore;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start and the account jobs, each from the screen a user starts it on, against the cloud
 * server stand-in: start, register, log in, local login, forgotten password, server choice, change
 * password, log out and themes.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Rebuilt in setUp for every test; tests add accounts and nodes to it and read accounts and
	 * servers back from it to check what the app did.
	 */
	SimHost host;

	/**
	 * Each step undoes state that lives in static fields and would otherwise leak from one test
	 * into the next.
	 */
	@Before
	public void setUp() {
		host = SimHost.reset();
		AppStart.freshInstall();
		// nothing left in memory from an earlier start
		ClientCore.getInstance().RelaseClient();
		// serverListSelectsAServer sets this static field to another server; without this line the
		// next test would start with that server chosen.
		StreamData.ServerAddress = StreamData.defaultServerAddress;
	}

	/**
	 * A device-list node of type 2 with one channel; AlarmJobsTest also uses it to fill its own
	 * accounts.
	 */
	static TFileListNode camera(String name, String devId) {
		TFileListNode n = new TFileListNode();
		n.iNodeType = 2;
		n.sNodeName = name;
		n.sDevId = devId;
		n.iChNum = 1;
		return n;
	}

	/** An account made before, holding camera SIMCAM001 as "Front door". */
	void account(String user, String password) {
		// The camera goes into the account's own tree, so it is reached through a cloud login,
		// whereas localLoginOpensHomeOnTheLocalList puts its camera in host.localTree instead.
		SimHost.Account a = new SimHost.Account();
		a.user = user;
		a.password = password;
		host.addNode(a.tree, camera("Front door", "SIMCAM001"));
		// Keyed by user name, the key that later checks use with containsKey and get after a
		// register or a password change.
		host.accounts.put(user, a);
	}

	/**
	 * The first screen after launch is AcLogo, so the second is taken and cast;
	 * startReachesLoginScreen checks that order.
	 */
	static AcLogin loginScreen() throws Exception {
		AppStart.launch();
		return (AcLogin) AppStart.nextScreen();
	}

	/**
	 * Fills and taps the login form, then returns whatever screen opens next, which is AcMain on
	 * success; wrongPasswordIsRefused taps the same controls itself and reads a toast instead.
	 */
	static Activity logIn(AcLogin login, String user, String password) throws Exception {
		login.editUser.setText(user);
		login.editPassword.setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return AppStart.nextScreen();
	}

	/**
	 * Waits in AppStart.idleUntil until Robolectric has recorded a toast, then returns the text of
	 * the latest one.
	 */
	static String latestToast() throws InterruptedException {
		AppStart.idleUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Opens More from the home screen's menu (tabs in AcMainStyle) and taps a row there. */
	static Activity fromMore(Activity home, int row) throws Exception {
		// rb_6 opens More; the row is awaited until present and shown so that the click lands on
		// the row now on screen.
		home.findViewById(R.id.rb_6).performClick();
		AppStart.idleUntil(() -> home.findViewById(row) != null && home.findViewById(row).isShown());
		home.findViewById(row).performClick();
		return AppStart.nextScreen();
	}

	/**
	 * Checks the launch order: AcLogo first, then AcLogin, with the logo screen finishing itself
	 * and the login screen showing the login string.
	 */
	@Test
	public void startReachesLoginScreen() throws Exception {
		Activity screen = AppStart.launch();
		assertTrue(screen instanceof AcLogo);
		Activity login = AppStart.nextScreen();
		assertTrue(login instanceof AcLogin);
		assertTrue(screen.isFinishing());
		assertTrue(AppStart.texts(login).contains(login.getString(R.string.login)));
	}

	@Test
	public void startLogsInWhenRemembered() throws Exception {
		account("alice", "secret1");
		AcLogin login = loginScreen();
		// Remember is checked before logging in, which is what the second start relies on to reach
		// AcMain without any tap.
		login.cbRemeber.setChecked(true);
		assertTrue(logIn(login, "alice", "secret1") instanceof AcMain);

		// The next start of the app: nothing in memory, the login remembered in its files is made.
		ClientCore.getInstance().RelaseClient();
		// Clearing these fields in StreamData leaves only what was saved, so reaching AcMain
		// proves the login came from the saved data.
		StreamData.UserName = "";
		StreamData.Password = "";
		AppStart.launch();
		assertTrue(AppStart.nextScreen() instanceof AcLogin);
		assertTrue(AppStart.nextScreen() instanceof AcMain);
	}

	@Test
	public void loginNotRememberedKeepsNoPasswordOnDisk() throws Exception {
		account("alice", "secret1");
		assertTrue(logIn(loginScreen(), "alice", "secret1") instanceof AcMain);
		// StreamData.ConfigXmlname is read as UTF-8 text and searched for the plain strings.
		String saved = new String(Files.readAllBytes(Paths.get(StreamData.ConfigXmlname)), "UTF-8");
		assertTrue(saved.contains("alice"));
		assertFalse(saved.contains("secret1"));
	}

	@Test
	public void registerChecksPasswordsThenHandsBackTheName() throws Exception {
		AcLogin login = loginScreen();
		login.textRegister.performClick();
		Activity register = AppStart.nextScreen();
		type(register, R.id.et_user, "bob");
		type(register, R.id.et_pass, "secret1");
		// The confirmation differs from the password, so the form shows pass_not_match as the
		// error on that field and no account reaches the host.
		type(register, R.id.et_pass_confirm, "secret2");
		type(register, R.id.et_email, "bob@example.com");
		register.findViewById(R.id.btn_register).performClick();
		EditText confirm = (EditText) register.findViewById(R.id.et_pass_confirm);
		assertEquals(register.getString(R.string.pass_not_match), confirm.getError().toString());
		assertFalse(host.accounts.containsKey("bob"));

		// Fixing the confirmation and submitting again finishes the register screen and creates
		// the account on the host.
		confirm.setText("secret1");
		register.findViewById(R.id.btn_register).performClick();
		assertTrue(AppStart.idleUntil(register::isFinishing));
		assertTrue(host.accounts.containsKey("bob"));
		// The register screen's result code and intent are handed to the login screen by hand
		// through receiveResult; the login screen then fills in the new user name.
		shadowOf(login).receiveResult(register.getIntent(), shadowOf(register).getResultCode(),
				shadowOf(register).getResultIntent());
		assertEquals("bob", login.editUser.getText().toString());
	}

	@Test
	public void loginOpensHomeOnTheDeviceList() throws Exception {
		account("alice", "secret1");
		Activity home = logIn(loginScreen(), "alice", "secret1");
		assertTrue(home instanceof AcMain);
		// The device list fills after login, so the camera's name given in account() is awaited
		// rather than read at once.
		assertTrue(AppStart.idleUntil(() -> AppStart.texts(home).contains("Front door")));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		account("alice", "secret1");
		AcLogin login = loginScreen();
		login.editUser.setText("alice");
		login.editPassword.setText("secret9");
		login.findViewById(R.id.btn_login).performClick();
		// The refusal shows only as a toast with the user-password error string, and the client is
		// left logged out.
		assertEquals(login.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR), latestToast());
		assertFalse(ClientCore.getInstance().IsLogin());
	}

	@Test
	public void localLoginOpensHomeOnTheLocalList() throws Exception {
		// No account is made here; the local login button needs no user or password and its home
		// screen lists the camera from host.localTree.
		host.addNode(host.localTree, camera("Garage", "SIMCAM002"));
		AcLogin login = loginScreen();
		login.findViewById(R.id.btn_local_login).performClick();
		Activity home = AppStart.nextScreen();
		assertTrue(home instanceof AcMain);
		assertTrue(AppStart.idleUntil(() -> AppStart.texts(home).contains("Garage")));
	}

	@Test
	public void forgotPasswordOfUnknownUser() throws Exception {
		// The user name typed on the login screen is carried into the forgot-password form; a name
		// with no account is answered by the username_nonexistent toast.
		AcLogin login = loginScreen();
		login.editUser.setText("nobody");
		login.textForget.performClick();
		Activity forget = AppStart.nextScreen();
		assertEquals("nobody", ((EditText) forget.findViewById(R.id.et_user)).getText().toString());
		forget.findViewById(R.id.btn_find_pass).performClick();
		assertEquals(forget.getString(R.string.username_nonexistent), latestToast());
	}

	@Test
	public void serverListSelectsAServer() throws Exception {
		AcLogin login = loginScreen();
		login.findViewById(R.id.server_btn).performClick();
		Activity select = AppStart.nextScreen();
		ListView list = (ListView) select.findViewById(R.id.server_list);
		// the default server first, then the servers the cloud lists
		assertTrue(AppStart.idleUntil(() -> list.getChildCount() == 1 + host.servers.size()));
		// Index 2 is the cloud's second server, after the default at 0 and the cloud's first at 1.
		View europe = list.getChildAt(2);
		assertEquals("Europe", ((TextView) europe.findViewById(R.id.tv_server)).getText().toString());
		// the server in use, the cloud's first, is the one marked
		assertTrue(list.getChildAt(1).findViewById(R.id.tv_select).isSelected());
		assertFalse(list.getChildAt(0).findViewById(R.id.tv_select).isSelected());
		assertFalse(europe.findViewById(R.id.tv_select).isSelected());

		// Tapping a row's select mark sets StreamData.ServerAddress at once, while the marks
		// update later and so are awaited.
		europe.findViewById(R.id.tv_select).performClick();
		assertEquals("127.0.0.2:8301", StreamData.ServerAddress);
		assertTrue(AppStart.idleUntil(() -> !list.getChildAt(1).findViewById(R.id.tv_select).isSelected()));
		assertTrue(list.getChildAt(2).findViewById(R.id.tv_select).isSelected());
		assertFalse(list.getChildAt(0).findViewById(R.id.tv_select).isSelected());

		// started again the same day, the chosen server is still the one in use
		ClientCore.getInstance().RelaseClient();
		// As in setUp, memory is cleared so only what was saved can bring the choice back; the
		// mark then sits on index 2, not on the cloud's first.
		StreamData.ServerAddress = StreamData.defaultServerAddress;
		loginScreen().findViewById(R.id.server_btn).performClick();
		ListView again = (ListView) AppStart.nextScreen().findViewById(R.id.server_list);
		assertTrue(AppStart.idleUntil(() -> again.getChildCount() == 1 + host.servers.size()));
		assertTrue(again.getChildAt(2).findViewById(R.id.tv_select).isSelected());
		assertFalse(again.getChildAt(1).findViewById(R.id.tv_select).isSelected());
	}

	@Test
	public void customServerPopupSetsTheAddress() throws Exception {
		account("alice", "secret1");
		AcLogin login = loginScreen();
		// log_btn opens a popup with an address field; confirming closes it and stores the typed
		// text in StreamData.WebAddress, after which login still works.
		login.findViewById(R.id.log_btn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		EditText address = (EditText) popup.getContentView().findViewById(R.id.server_id);
		assertEquals("127.0.0.1", address.getText().toString());
		address.setText("localhost");
		popup.getContentView().findViewById(R.id.button1_sure).performClick();
		assertFalse(popup.isShowing());
		assertEquals("localhost", StreamData.WebAddress);
		assertTrue(logIn(login, "alice", "secret1") instanceof AcMain);
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		account("alice", "secret1");
		AcLogin login = loginScreen();
		Activity home = logIn(login, "alice", "secret1");
		// The account page is a row of More, and its change-password row opens the form.
		Activity manage = fromMore(home, R.id.rl_account);
		manage.findViewById(R.id.rl_changepassword).performClick();
		Activity change = AppStart.nextScreen();
		type(change, R.id.old_password, "secret1");
		type(change, R.id.new_password, "secret2");
		type(change, R.id.again_password, "secret2");
		// Saving finishes home and opens a new login screen; the host then holds the new password,
		// and a fresh login with it succeeds.
		change.findViewById(R.id.btnSave).performClick();
		Activity again = AppStart.nextScreen();
		assertTrue(again instanceof AcLogin);
		assertTrue(home.isFinishing());
		assertEquals("secret2", host.accounts.get("alice").password);
		assertTrue(logIn((AcLogin) again, "alice", "secret2") instanceof AcMain);
	}

	@Test
	public void passwordChangedElsewhereStopsThePushService() throws Exception {
		account("alice", "secret1");
		logIn(loginScreen(), "alice", "secret1");
		// The password changes on the host only, so the login the app holds no longer matches it.
		host.accounts.get("alice").password = "secret2";
		// the host starts the push service the splash screen asked for
		Application app = RuntimeEnvironment.getApplication();
		// The service the app asked to start is taken from Robolectric's started-service record
		// and run by hand through create and startCommand.
		ServiceController<PushService> push = Robolectric.buildService(PushService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The service posts the log-in-again notice and stops itself; the notice outlasts its end.
		assertTrue(AppStart.idleUntil(() -> shadowOf(push.get()).isStoppedBySelf()));
		// Destroying it runs its teardown, after which PushService.isrun is false and exactly one
		// notification, the re-login notice, is left.
		push.destroy();
		assertFalse(PushService.isrun);
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notices).size());
		assertEquals(app.getString(R.string.re_login_error), shadowOf(notices).getAllNotifications().get(0).tickerText.toString());
	}

	@Test
	public void logoutFromMore() throws Exception {
		account("alice", "secret1");
		AcLogin login = loginScreen();
		// With remember checked, the logout is expected to store auto as 0 in AcAccountManage's
		// preferences; the -1 default is returned only when the key is absent.
		login.cbRemeber.setChecked(true);
		Activity home = logIn(login, "alice", "secret1");
		assertTrue(fromMore(home, R.id.more_logout) instanceof AcLogin);
		assertTrue(home.isFinishing());
		assertFalse(ClientCore.getInstance().IsLogin());
		assertEquals(0, home.getSharedPreferences(AcAccountManage.class.getSimpleName(), 0).getInt("auto", -1));
	}

	@Test
	public void themesSwitchHomeToStyleTwoAndBack() throws Exception {
		account("alice", "secret1");
		Activity home = logIn(loginScreen(), "alice", "secret1");
		Activity themes = fromMore(home, R.id.rl_themes);
		// Choosing style 2 and confirming in the dialog replaces home with AcMainStyle, whose tab
		// menu is shown; fromMore then works there through the same rb_6 button.
		themes.findViewById(R.id.btn_style2).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.positiveButton).performClick();
		Activity styled = AppStart.nextScreen();
		assertTrue(styled instanceof AcMainStyle);
		assertTrue(home.isFinishing());
		assertTrue(styled.findViewById(R.id.tab_menu_group).isShown());

		themes = fromMore(styled, R.id.rl_themes);
		themes.findViewById(R.id.btn_style1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Activity back = AppStart.nextScreen();
		// The exact class is compared, so only AcMain itself passes, not a subclass.
		assertEquals(AcMain.class, back.getClass());
		assertTrue(styled.isFinishing());
	}
}
