/*
 * Drives the app's device screens end to end under Robolectric against a simulated host and cloud
 * server. setUp fills a SimHost with cameras, one account and that account's node tree, deletes
 * the app's saved files, clears the run statics and starts CloudServer. Each test logs in through
 * the launcher and splash (login, start, next), then walks from screen to screen with AppStart's
 * helpers, pressing views and checking toasts, row texts and what the host recorded. host() plays
 * Android's part in the PushService lifecycle after every screen change, and restart() mimics the
 * process ending. waitFor lets real time pass alongside the looper because the app's server
 * traffic answers from other threads.
 */
package com.MeldeRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.CyvaNor.R;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.utils.SearchMsgThread;
import com.MeldeRix.utils.StreamData;
import com.Player.Source.TFileListNode;
import com.Player.sim.CloudServer;
import com.Player.sim.SimCamera;
import com.Player.sim.SimHost;
import com.Player.web.websocket.ClientCore;
import com.qq.xgdemo.receiver.AlarmUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The device jobs, each from the screen a user starts it on after logging in through the login
 * screen: the device list, device settings and the screens it opens; and the demo list and demo
 * play from the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
	/**
	 * The only account put on the host; login() types these into the login screen.
	 */
	static final String USER = "anna", PASS = "secret1";

	Application app;
	SimHost host;
	SimHost.Account account;
	/**
	 * dvr is made with two channels and the password "1234", which the password test checks
	 * against; garden is taken from the host as SIMCAM001.
	 */
	SimCamera dvr, garden;
	/**
	 * Node ids returned by host.addNode, used to look the nodes up again in account.tree after a
	 * rename or delete.
	 */
	int dvrNode, gardenNode;
	/**
	 * Null while no push service is running; host() creates, restarts and destroys it, and
	 * tearDown destroys what is left.
	 */
	ServiceController<PushService> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Taken from SimHost.reset() before anything below adds cameras, accounts or nodes to it.
		host = SimHost.reset();
		dvr = camera("SIMDVR01", "Hall DVR", 2);
		dvr.password = "1234";
		// SIMCAM001 and SIMCAM002 are looked up on the host, not made by camera(); SIMCAM002 goes
		// offline so the Porch row shows the offline state and the LAN search leaves it out.
		garden = host.camera("SIMCAM001");
		host.camera("SIMCAM002").online = false;
		account = new SimHost.Account();
		account.user = USER;
		account.password = PASS;
		host.accounts.put(USER, account);
		// Builds the tree: the DVR (type 1) at the root with two type-2 channel nodes under it,
		// chNo 0 and 1, and Garden and Porch as type-2 nodes at the root, five nodes in all.
		dvrNode = node(0, 1, "Hall DVR", dvr.id, 0);
		node(dvrNode, 2, "Hall CH1", dvr.id, 0);
		node(dvrNode, 2, "Hall CH2", dvr.id, 1);
		gardenNode = node(0, 2, "Garden", garden.id, 0);
		node(0, 2, "Porch", "SIMCAM002", 0);

		// The host makes the app's data folder, as Android does at install; nothing is left there
		// from an earlier run.
		File data = new File("/data/data/" + app.getPackageName());
		data.mkdirs();
		// Deleting the saved config, node list and alarm settings makes each test start as a fresh
		// install.
		new File(data, StreamData.ConfigXmlname_1).delete();
		new File(data, StreamData.NodelistXmlname_1).delete();
		new File(AlarmUtils.SETTING_PATH).delete();
		// Cleared before CloudServer.start and before any launch, so no user, version or client
		// session leaks in from an earlier test.
		freshStatics();
		CloudServer.start();
		// The server setting the app reads at login, set to the local address CloudServer is
		// reached on.
		StreamData.WebAddress = "127.0.0.1";
	}

	@After
	public void tearDown() {
		// Null when the app never started the service or host() already destroyed it.
		if (service != null) {
			service.destroy();
		}
	}

	/**
	 * Adds a new camera to the host's list and returns it so a test can change its fields
	 * afterwards.
	 */
	SimCamera camera(String id, String name, int channels) {
		SimCamera c = new SimCamera();
		c.id = id;
		c.name = name;
		c.channels = channels;
		host.cameras.add(c);
		return c;
	}

	/**
	 * Adds a node under parent to the account's tree; a type-1 node gets iChNum 2, any other type
	 * 1. Returns the new node's id, which can be passed as parent for its children.
	 */
	int node(int parent, int type, String name, String devId, int chNo) {
		TFileListNode n = new TFileListNode();
		n.dwParentNodeId = parent;
		n.iNodeType = type;
		n.sNodeName = name;
		n.sDevId = devId;
		n.iChNum = type == 1 ? 2 : 1;
		n.iChNo = chNo;
		n.sDevUser = "admin";
		n.sDevPwd = "";
		return host.addNode(account.tree, n);
	}

	/**
	 * Starts the app from the launcher, logs in on the login screen and returns the home screen
	 * once the push service the app started has its device client logged in.
	 */
	AcMain login() throws Exception {
		return login(false);
	}

	/** Logs in as login() does, with the login screen's remember box ticked or not. */
	AcMain login(boolean remember) throws Exception {
		// Goes through the splash to the login screen before filling the form.
		Activity login = start();
		((CheckBox) login.findViewById(R.id.ck_login_remenber)).setChecked(remember);
		((EditText) login.findViewById(R.id.et_user)).setText(USER);
		((EditText) login.findViewById(R.id.et_password)).setText(PASS);
		login.findViewById(R.id.btn_login).performClick();
		AcMain main = (AcMain) next();
		final AppMain appMain = (AppMain) app;
		// Waits until the push service's device client is logged in and the node list has arrived,
		// so the list and settings steps that follow have data.
		assertTrue(waitFor(() -> appMain.getPlayerclient() != null && appMain.getPlayerclient().IsLogin()
				&& !appMain.getNodeList().isEmpty()));
		return main;
	}

	/** Starts the app from the launcher and returns the screen the splash goes on to. */
	Activity start() throws Exception {
		// Builds the launcher activity, hosts any service it started, then waits for the splash to
		// open the next screen.
		AppStart.launch();
		host();
		return next();
	}

	/**
	 * The next screen the app opens, with the main looper at the pace of real time (as on a phone,
	 * where the splash's 2 s are real), then the services it asked for hosted.
	 */
	Activity next() throws Exception {
		Intent[] started = new Intent[1];
		// Each waitFor round idles the looper 50 ms and sleeps 50 ms, so the looper clock keeps
		// pace with real time and the splash's timer fires after about 2 s of both.
		assertTrue(waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
		// host() runs after build so a service start or stop asked for in the new screen's
		// onCreate is carried out.
		Activity screen = AppStart.build(started[0]);
		host();
		return screen;
	}

	/**
	 * The host's part in the push service, as Android does it when the app asks: a stop (or its own)
	 * destroys it, a start creates it where it is not running and hands it the start.
	 */
	void host() {
		// A service that called stopSelf is destroyed, as Android would, and forgotten so the next
		// start creates a new one.
		if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
			service.destroy();
			service = null;
		}
		// Drains every stop request; each destroys the running service, and service becomes null
		// even when none was running.
		while (shadowOf(app).getNextStoppedService() != null) {
			if (service != null) {
				service.destroy();
			}
			service = null;
		}
		// Drains every start request: the first creates the service with that intent, and each
		// request, the first included, then gets onStartCommand with flags 0 and startId 1.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (service == null) {
				service = Robolectric.buildService(PushService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, 1);
		}
	}

	/**
	 * Ends the app's process, as Android may once it is left: its service and threads end, and the
	 * next start has a fresh Application and fresh statics; files and settings stay.
	 */
	void restart() throws Exception {
		// Needs a running service, so restart is only called after login.
		service.destroy();
		service = null;
		// Joins each thread whose class name begins with PushService's name, its nested and
		// anonymous thread classes, so no thread of the old process touches the fresh state.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(PushService.class.getName())) {
				t.join();
			}
		}
		// The same Application object stays in use, so every declared field of AppMain is reset
		// from a newly made instance before onCreate runs again as at process start.
		AppMain fresh = new AppMain();
		for (Field f : AppMain.class.getDeclaredFields()) {
			f.setAccessible(true);
			f.set(app, f.get(fresh));
		}
		app.onCreate();
		// Files written before the restart are kept; only the statics go back to their start
		// values.
		freshStatics();
	}

	/** The statics where the app keeps a run's state (user, cloud login, saved alarms read), as new. */
	static void freshStatics() {
		StreamData.UserName = "";
		StreamData.Password = "";
		StreamData.Version = "";
		// ClientCore is reached through getInstance, so its client is released here along with the
		// other statics of the run.
		ClientCore.getInstance().RelaseClient();
		// Marks saved alarms as not yet read and clears their path, so the next run reads them
		// afresh.
		SearchMsgThread.isLoaded = false;
		SearchMsgThread.ALARM_FILE_PATH = "";
	}

	/** Opens the device list from the menu; it shows once the devices' state has come in. */
	ListView openList(AcMain main) throws Exception {
		// The rb_2 menu tab shows the device list in lvLive.
		main.findViewById(R.id.rb_2).performClick();
		idle();
		ListView list = (ListView) main.findViewById(R.id.lvLive);
		// Rows show before the devices' state arrives, so the wait is on the Hall DVR row reading
		// online.
		assertTrue(waitFor(() -> state(list, "Hall DVR").equals(app.getString(R.string.device_online))));
		return list;
	}

	/** Taps the settings button of a row of the device list. */
	AcModifyDevice openSettings(ListView list, String name) throws Exception {
		// The settings button sits inside each row; nextScreen waits for and builds the screen it
		// starts.
		row(list, name).findViewById(R.id.item_stting).performClick();
		return (AcModifyDevice) AppStart.nextScreen();
	}

	/** The list row that shows the name, null when none does. */
	static View row(ListView list, String name) {
		// getChildAt only sees rows that are laid out, so a row scrolled out of view counts as
		// missing.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(text(row, R.id.show_name))) {
				return row;
			}
		}
		return null;
	}

	static String state(ListView list, String name) {
		View row = row(list, name);
		// An empty string for a missing row lets waitFor conditions call equals without a null
		// check.
		return row == null ? "" : text(row, R.id.show_state);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Gives the parent the result the child closed with, as Android does when the child finishes. */
	static void back(Activity parent, Activity child) {
		// The child must have called finish; receiveResult finds the request by the child's
		// intent, so the child must be the screen this parent started for a result.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	static String toast() {
		// Null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	static void idle() {
		// Advances the main looper clock 50 ms and runs the tasks that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Runs the main looper until done holds, for at most about 20 s. */
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// 400 rounds of 50 ms looper time plus 50 ms sleep give about 20 s before giving up.
		for (int i = 0; i < 400; i++) {
			if (done.getAsBoolean()) {
				return true;
			}
			idle();
			Thread.sleep(50);
		}
		return done.getAsBoolean();
	}

	@Test
	public void deviceListExpandsDvrAndShowsOnlineState() throws Exception {
		ListView list = openList(login());
		// Root rows show Porch offline and Garden online, and the channel rows stay hidden until
		// the DVR is expanded.
		assertEquals(app.getString(R.string.device_offline), state(list, "Porch"));
		assertEquals(app.getString(R.string.device_online), state(list, "Garden"));
		assertNull(row(list, "Hall CH1"));

		View dvrRow = row(list, "Hall DVR");
		// Tapping the DVR row expands it; its channels then appear as rows with their own state.
		list.performItemClick(dvrRow, list.getPositionForView(dvrRow), 0);
		assertTrue(waitFor(() -> row(list, "Hall CH2") != null));
		assertEquals(app.getString(R.string.device_online), state(list, "Hall CH1"));
	}

	@Test
	public void deviceSettingsOpenFromRow() throws Exception {
		// Garden is a single camera node (type 2), so its settings show the camera row and hide
		// the info row.
		AcModifyDevice settings = openSettings(openList(login()), "Garden");
		assertEquals("Garden", text(settings.getWindow().getDecorView(), R.id.title_name));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_m_camera).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.layout_m_info).getVisibility());
	}

	@Test
	public void renameDevice() throws Exception {
		AcMain main = login();
		ListView list = openList(main);
		AcModifyDevice settings = openSettings(list, "Garden");
		settings.findViewById(R.id.layout_m_name).performClick();
		// The rename screen opens filled with the node's current name.
		AcAddDir rename = (AcAddDir) AppStart.nextScreen();
		EditText name = (EditText) rename.findViewById(R.id.et_user_alias);
		assertEquals("Garden", name.getText().toString());
		name.setText("Back garden");
		rename.findViewById(R.id.btn_save).performClick();
		assertTrue(waitFor(rename::isFinishing));
		assertEquals(app.getString(R.string.modify_success), toast());
		// Results go back in order: rename to settings, then settings to the home screen, whose
		// list then refreshes.
		back(settings, rename);

		settings.findViewById(R.id.back_btn).performClick();
		back(main, settings);
		assertTrue(waitFor(() -> row(list, "Back garden") != null));
		assertNull(row(list, "Garden"));
		assertEquals(app.getString(R.string.device_online), state(list, "Hall DVR"));
		// The host's node carries the new name, not only the list row.
		assertEquals("Back garden", host.node(account.tree, gardenNode).sNodeName);
	}

	@Test
	public void deleteDevice() throws Exception {
		AcMain main = login();
		ListView list = openList(main);
		AcModifyDevice settings = openSettings(list, "Hall DVR");
		settings.findViewById(R.id.device_delete).performClick();
		// Confirms the delete dialog with its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(settings::isFinishing));
		assertEquals(app.getString(R.string.delete_success), toast());
		back(main, settings);

		assertTrue(waitFor(() -> row(list, "Hall DVR") == null));
		for (PlayNode n : ((AppMain) app).getNodeList()) {
			assertNotEquals(dvr.id, n.getDeviceId());
		}
		assertNull(host.node(account.tree, dvrNode));
		// Five nodes less the DVR and its two channels leaves 2, Garden and Porch.
		assertEquals(2, account.tree.size());
	}

	/** Left on the settings screen, the app's process ends; Android makes the screen again. */
	@Test
	public void deleteOnSettingsRemadeAfterTheProcessEnded() throws Exception {
		AcModifyDevice settings = openSettings(openList(login()), "Garden");
		restart();
		// Rebuilt from the same intent, as Android recreates a screen after the process ended.
		AcModifyDevice again = Robolectric.buildActivity(AcModifyDevice.class, settings.getIntent()).setup().get();
		again.findViewById(R.id.device_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// With the statics fresh and no login since the restart, confirming the delete leaves the
		// screen open and the host's Garden node as it was.
		assertFalse(again.isFinishing());
		assertEquals("Garden", host.node(account.tree, gardenNode).sNodeName);
	}

	@Test
	public void devicePasswordRefusesWrongOldPassword() throws Exception {
		AcModifyDevice settings = openSettings(openList(login()), "Hall DVR");
		settings.findViewById(R.id.layout_m_set_password).performClick();
		AcDevSetPassword screen = (AcDevSetPassword) AppStart.nextScreen();
		((EditText) screen.findViewById(R.id.old_password)).setText("9999");
		((EditText) screen.findViewById(R.id.new_password)).setText("abcd");
		((EditText) screen.findViewById(R.id.again_password)).setText("abcd");
		screen.findViewById(R.id.btnSave).performClick();
		assertTrue(waitFor(() -> app.getString(R.string.modify_failed).equals(toast())));
		assertFalse(screen.isFinishing());
		assertEquals("1234", dvr.password);

		((EditText) screen.findViewById(R.id.old_password)).setText("1234");
		screen.findViewById(R.id.btnSave).performClick();
		assertTrue(waitFor(screen::isFinishing));
		assertEquals(app.getString(R.string.modify_success), toast());
		assertEquals("abcd", dvr.password);
	}

	@Test
	public void deviceInfoAndReboot() throws Exception {
		AcModifyDevice settings = openSettings(openList(login()), "Hall DVR");
		settings.findViewById(R.id.layout_m_info).performClick();
		AcDevInfo info = (AcDevInfo) AppStart.nextScreen();
		View view = info.getWindow().getDecorView();
		// Waits for the device's answer: tv_ch2 shows the model, tv_ch4 the system version and
		// tv_ch6 the channel count, 2 for this DVR.
		assertTrue(waitFor(() -> dvr.devModel.equals(text(view, R.id.tv_ch2))));
		assertEquals(dvr.sysVersion, text(view, R.id.tv_ch4));
		assertEquals("2", text(view, R.id.tv_ch6));

		info.findViewById(R.id.btn_reboot).performClick();
		assertTrue(waitFor(info::isFinishing));
		assertEquals(app.getString(R.string.device_reboot_s), toast());
		// The reboot reaches the camera exactly once.
		assertEquals(1, dvr.reboots);
	}

	/**
	 * The settings screen hides the encoding row for every kind of device, so the screen is
	 * started as that row starts it.
	 */
	AcDevCode encoding() throws Exception {
		login();
		// Opened directly with the extras the encoding row would pass: device id, name and channel
		// 0.
		AcDevCode code = Robolectric.buildActivity(AcDevCode.class, new Intent(app, AcDevCode.class)
				.putExtra("currentId", garden.id).putExtra("deviceName", "Garden").putExtra("iChNo", 0)).setup().get();
		// A frame rate of 15 shown means the camera's encoding settings have loaded.
		assertTrue(waitFor(() -> "15".equals(text(code.getWindow().getDecorView(), R.id.tv_frame))));
		return code;
	}

	@Test
	public void encodingSettingsReadAndSaved() throws Exception {
		AcDevCode code = encoding();
		View view = code.getWindow().getDecorView();
		assertEquals("720P", text(view, R.id.tv_resolution));

		code.findViewById(R.id.layout_m_code_4).performClick();
		// Item 24 shows 25, so the frame-rate choices start at 1; saving then stores 25 on channel
		// 0's codec.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(24);
		assertEquals("25", text(view, R.id.tv_frame));
		code.findViewById(R.id.menu_btn1).performClick();
		assertTrue(waitFor(code::isFinishing));
		assertEquals(app.getString(R.string.set_ok), toast());
		assertEquals(25, garden.codec(0).mFrameRate);
	}

	@Test
	public void encodingSaveUnansweredKeepsTheEdits() throws Exception {
		AcDevCode code = encoding();
		code.findViewById(R.id.layout_m_code_4).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(24);
		// The camera goes offline after the edit, so the save gets no answer: failure toast,
		// screen open, edit still shown.
		garden.online = false;
		code.findViewById(R.id.menu_btn1).performClick();
		assertTrue(waitFor(() -> app.getString(R.string.set_fail).equals(toast())));
		assertFalse(code.isFinishing());
		assertEquals("25", text(code.getWindow().getDecorView(), R.id.tv_frame));
	}

	@Test
	public void encodingSubStreamWithoutResolutionList() throws Exception {
		// Channel 0's codec has no resolution list for this test.
		garden.codec(0).sResolutions = null;
		AcDevCode code = encoding();
		code.findViewById(R.id.layout_m_code_2).performClick();
		// Item 1 of the stream choice is picked, then the resolution row opens no dialog and the
		// fixed resolution VGA (640x480) is shown.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		code.findViewById(R.id.layout_m_code_3).performClick();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("VGA (640x480)", text(code.getWindow().getDecorView(), R.id.tv_resolution));
	}

	@Test
	public void cameraPictureFlip() throws Exception {
		// A flip value of 1 on the camera shows as the toggle checked.
		garden.pictureFlip = 1;
		AcModifyDevice settings = openSettings(openList(login()), "Garden");
		settings.findViewById(R.id.layout_m_camera).performClick();
		AcCameraParameters screen = (AcCameraParameters) AppStart.nextScreen();
		ToggleButton flip = (ToggleButton) screen.findViewById(R.id.camera_rotate);
		assertTrue(waitFor(flip::isChecked));
		// Waits for the loading dialog to close before tapping the toggle; the tap saves 0 and
		// closes the screen.
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		flip.performClick();
		assertTrue(waitFor(screen::isFinishing));
		assertEquals(app.getString(R.string.modify_success), toast());
		assertEquals(0, garden.pictureFlip);
	}

	@Test
	public void alarmSettingsArmDisarmAndMotionLevel() throws Exception {
		AcMain main = login();
		ListView list = openList(main);
		AcModifyDevice settings = openSettings(list, "Garden");
		settings.findViewById(R.id.layout_m_defence_settings).performClick();
		AcAlertSettings alert = (AcAlertSettings) AppStart.nextScreen();
		// The device's starting motion level shows as levels[1]; index i maps to camera level i +
		// 1, as the later checks show.
		String[] levels = app.getResources().getStringArray(R.array.sensor_type);
		View view = alert.getWindow().getDecorView();
		assertTrue(waitFor(() -> levels[1].equals(text(view, R.id.tv_sensor))));
		ToggleButton push = (ToggleButton) alert.findViewById(R.id.toggle_notify);
		// No alarm push entry exists for Garden yet, so push starts off.
		assertFalse(push.isChecked());

		push.performClick();
		alert.findViewById(R.id.rl_sensor_level).performClick();
		AcAlarmMotionDetect level = (AcAlarmMotionDetect) AppStart.nextScreen();
		ListView levelList = (ListView) level.findViewById(R.id.list);
		// Picking row 3 sets levels[3], which saves as camera level 4.
		levelList.performItemClick(null, 3, 3);
		back(alert, level);
		assertEquals(levels[3], text(view, R.id.tv_sensor));
		alert.findViewById(R.id.save_btn).performClick();
		// Saving sends the level to the camera and the push setting to the cloud account.
		assertTrue(waitFor(() -> garden.motionLevel == 4 && account.alarmPush.containsKey(garden.id)));
		assertEquals(1, account.alarmPush.get(garden.id).enable);
		assertTrue(waitFor(alert::isFinishing));
		back(settings, alert);
		settings.findViewById(R.id.back_btn).performClick();
		back(main, settings);
		// the camera's reply may close the screen before the cloud's sets arming: the list's next refresh shows it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(waitFor(() -> app.getString(R.string.device_arming).equals(text(row(list, "Garden"), R.id.show_alarm))));
		// armed, the camera's alarm comes in
		AppMain appMain = (AppMain) app;
		int alarms = appMain.getAlarmList().size();
		garden.raiseAlarm(1);
		assertTrue(waitFor(() -> appMain.getAlarmList().size() == alarms + 1));

		settings = openSettings(list, "Garden");
		settings.findViewById(R.id.layout_m_defence_settings).performClick();
		AcAlertSettings again = (AcAlertSettings) AppStart.nextScreen();
		ToggleButton push2 = (ToggleButton) again.findViewById(R.id.toggle_notify);
		// On a second visit the screen reads back push on and the saved level.
		assertTrue(waitFor(push2::isChecked));
		assertEquals(levels[3], text(again.getWindow().getDecorView(), R.id.tv_sensor));
		push2.performClick();
		again.findViewById(R.id.save_btn).performClick();
		assertTrue(waitFor(again::isFinishing));
		assertEquals(0, account.alarmPush.get(garden.id).enable);
		// disarmed, it no longer does
		garden.raiseAlarm(1);
		// Waits 2.5 s of real time for any alarm to arrive; the count must stay one above the
		// start.
		Thread.sleep(2500);
		idle();
		assertEquals(alarms + 1, appMain.getAlarmList().size());
	}

	@Test
	public void alarmSettingsSavedBeforeTheCameraAnswers() throws Exception {
		// Garden starts armed in the cloud account, so the push toggle will come up checked.
		SimHost.AlarmPush armed = new SimHost.AlarmPush();
		armed.enable = 1;
		account.alarmPush.put(garden.id, armed);
		AcModifyDevice settings = openSettings(openList(login()), "Garden");
		settings.findViewById(R.id.layout_m_defence_settings).performClick();
		AcAlertSettings alert;
		synchronized (host) { // the cloud answers once the screen is up
			alert = (AcAlertSettings) AppStart.build(shadowOf(app).getNextStartedActivity());
		}
		// saved once the cloud's push setting shows, before the camera's answer does
		ToggleButton push = (ToggleButton) alert.findViewById(R.id.toggle_notify);
		// Runs the looper one task at a time, up to 2000 rounds, and stops as soon as the toggle
		// is checked, before later queued tasks such as the camera's answer run.
		for (int i = 0; i < 2000 && !push.isChecked(); i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		assertTrue(push.isChecked());
		Thread.sleep(200);
		alert.findViewById(R.id.save_btn).performClick();
		String[] levels = app.getResources().getStringArray(R.array.sensor_type);
		// The camera's answer still arrives and shows levels[1]; the screen stays open and the
		// camera keeps level 2 and motion on.
		assertTrue(waitFor(() -> levels[1].equals(text(alert.getWindow().getDecorView(), R.id.tv_sensor))));
		assertFalse(alert.isFinishing());
		assertEquals(2, garden.motionLevel);
		assertEquals(1, garden.motionEnable);
	}

	@Test
	public void demoListAndDemoPlay() throws Exception {
		Activity login = start();
		// No login here; the demo only needs the player client to exist.
		assertTrue(waitFor(() -> ((AppMain) app).getPlayerclient() != null));
		login.findViewById(R.id.login_demo).performClick();
		AcTest demos = (AcTest) AppStart.nextScreen();
		ListView list = (ListView) demos.findViewById(R.id.lvLive);
		// The demo list has exactly one row, named Demo.
		assertTrue(waitFor(() -> list.getChildCount() == 1));
		assertEquals("Demo", text(list.getChildAt(0), R.id.show_name));

		list.performItemClick(list.getChildAt(0), 0, 0);
		AcTestPlay play = (AcTestPlay) AppStart.nextScreen();
		// The picture view has the id 0; the wait ends once it no longer shows the loading
		// drawable.
		ImageView page = (ImageView) play.findViewById(0);
		assertTrue(waitFor(() -> "Demo".equals(text(play.getWindow().getDecorView(), R.id.tv_title))
				&& shadowOf(page.getDrawable()).getCreatedFromResId() != R.drawable.loding_demo));
		play.findViewById(R.id.demo_play).performClick();
		// After the tap the play button shows the demo_play drawable.
		assertEquals(R.drawable.demo_play, shadowOf(play.findViewById(R.id.demo_play).getBackground()).getCreatedFromResId());
	}

	@Test
	public void favoritesMarkedInDeviceList() throws Exception {
		// A type-0 node with no device id; its row shows as Home(0).
		node(0, 0, "Home", "", 0);
		AcMain main = login();
		ListView list = openList(main);
		// a folder can't be played, so its row has no box
		assertEquals(View.GONE, row(list, "Home(0)").findViewById(R.id.ck_favorite).getVisibility());
		assertEquals(View.VISIBLE, row(list, "Garden").findViewById(R.id.ck_favorite).getVisibility());
		row(list, "Garden").findViewById(R.id.ck_favorite).performClick();
		row(list, "Porch").findViewById(R.id.ck_favorite).performClick();
		// The rb_3 tab shows favorites in the same lvLive view id, reread after the switch.
		main.findViewById(R.id.rb_3).performClick();
		idle();
		ListView favorites = (ListView) main.findViewById(R.id.lvLive);
		assertTrue(waitFor(() -> favorites.getChildCount() == 2 && row(favorites, "Garden") != null && row(favorites, "Porch") != null));

		// Back on the device list the Garden box reads checked; unchecking it leaves only Porch
		// among favorites.
		CheckBox garden = (CheckBox) row(openList(main), "Garden").findViewById(R.id.ck_favorite);
		assertTrue(garden.isChecked());
		garden.performClick();
		main.findViewById(R.id.rb_3).performClick();
		assertTrue(waitFor(() -> favorites.getChildCount() == 1 && row(favorites, "Porch") != null));
	}

	@Test
	public void folderRowShowsNoDeviceStateAfterDvrCollapses() throws Exception {
		node(0, 0, "Home", "", 0);
		ListView list = openList(login());
		View dvrRow = row(list, "Hall DVR");
		list.performItemClick(dvrRow, list.getPositionForView(dvrRow), 0);
		assertTrue(waitFor(() -> row(list, "Hall CH2") != null));
		// The expanded DVR is first in the list, so position 0 collapses it again.
		list.performItemClick(row(list, "Hall DVR"), 0, 0);
		assertTrue(waitFor(() -> row(list, "Hall CH2") == null && row(list, "Home(0)") != null));
		View home = row(list, "Home(0)");
		// After the collapse the folder row shows neither a state nor an alarm.
		assertEquals(View.GONE, home.findViewById(R.id.show_state).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.show_alarm).getVisibility());
	}

	/** The device list's add button opens the add dialog; tapping one of its entries. */
	static void addDialog(AcMain main, int entry) {
		main.findViewById(R.id.btn_add).performClick();
		// Taps the entry with that view id inside the dialog the add button opened.
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
	}

	@Test
	public void addFolderFromAddDialog() throws Exception {
		AcMain main = login();
		ListView list = openList(main);
		addDialog(main, R.id.add_dialog_add_dir);
		AcAddDir add = (AcAddDir) AppStart.nextScreen();
		// Saving with the name empty gives a toast and keeps the screen open.
		add.findViewById(R.id.btn_save).performClick();
		assertEquals(app.getString(R.string.input_not_empty_directory), toast());
		assertFalse(add.isFinishing());

		((EditText) add.findViewById(R.id.et_user_alias)).setText("Home");
		add.findViewById(R.id.btn_save).performClick();
		assertTrue(waitFor(add::isFinishing));
		assertEquals(app.getString(R.string.add_success), toast());
		// at the list's end
		assertTrue(waitFor(() -> {
			// Scrolls to the last row each round, since row() only sees rows that are laid out.
			list.setSelection(list.getCount() - 1);
			return row(list, "Home(0)") != null;
		}));
	}

	@Test
	public void searchLocalNetworkFromAddDialog() throws Exception {
		// Each camera gets a LAN address, the offline SIMCAM002 included.
		garden.lanAddr = "127.0.0.2";
		dvr.lanAddr = "127.0.0.3";
		host.camera("SIMCAM002").lanAddr = "127.0.0.4";
		AcMain main = login();
		openList(main);
		addDialog(main, R.id.add_search_local_device);
		AcSearchDevice search = (AcSearchDevice) AppStart.nextScreen();
		ListView found = (ListView) search.findViewById(R.id.list);
		assertTrue(waitFor(() -> found.getChildCount() == 2));
		Set<String> rows = new HashSet<String>();
		for (int i = 0; i < 2; i++) {
			rows.add(text(found.getChildAt(i), R.id.tv_name));
		}
		// the offline camera is not found
		assertEquals(new HashSet<String>(Arrays.asList("SIMCAM001  127.0.0.2", "SIMDVR01  127.0.0.3")), rows);
		search.findViewById(R.id.back_btn).performClick();
		assertTrue(search.isFinishing());
	}
}
