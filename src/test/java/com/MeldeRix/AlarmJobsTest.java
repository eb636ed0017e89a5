package com.MeldeRix;

import static com.MeldeRix.DeviceJobsTest.back;
import static com.MeldeRix.DeviceJobsTest.idle;
import static com.MeldeRix.DeviceJobsTest.text;
import static com.MeldeRix.DeviceJobsTest.toast;
import static com.MeldeRix.DeviceJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.CyvaNor.R;
import com.MeldeRix.entity.AlertOption;
import com.MeldeRix.utils.Utils;
import com.Player.sim.SimCamera;
import com.Player.sim.SimHost;
import com.qq.xgdemo.receiver.AlarmUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The alarm job, logged in with the account and devices DeviceJobsTest sets up: alarms that armed
 * cameras raise come in through the push service, sound (voice on) and show in the event page's
 * alarm list, where a tap marks one read, a long press deletes one and the delete-all button
 * deletes the rest; the saved list keeps up with it across a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
	/**
	 * This test holds a DeviceJobsTest for its setup and helpers, so its setUp and tearDown are
	 * called by hand.
	 */
	DeviceJobsTest devices = new DeviceJobsTest();
	File saved;

	@Before
	public void setUp() {
		devices.setUp();
		// The saved alarm list is removed so each test starts with none.
		saved = new File("/data/data/" + devices.app.getPackageName(), "AlarmList.xml");
		saved.delete();
		// voice on, as the native settings save it; the host plays any sound the app opens
		AlertOption option = new AlertOption();
		option.ckVioce = 1;
		Utils.writeAlertOption(option, AlarmUtils.SETTING_PATH);
		// Without media info for a source, the shadow player cannot load the alarm sound.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo());
	}

	@After
	public void tearDown() {
		devices.tearDown();
	}

	/** The alarm rows the list shows (after its pull header). */
	static int rows(ListView list) {
		return list.getChildCount() - 1;
	}

	static void confirm() {
		// Both delete paths ask first, and this confirms the latest dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Arms the camera in its alarm settings, opened from its row in the device list. */
	void arm(AcMain main, ListView list, String name) throws Exception {
		AcModifyDevice settings = devices.openSettings(list, name);
		settings.findViewById(R.id.layout_m_defence_settings).performClick();
		AcAlertSettings alert = (AcAlertSettings) AppStart.nextScreen();
		// Waits until the settings have loaded before toggling.
		assertTrue(waitFor(() -> text(alert.getWindow().getDecorView(), R.id.tv_sensor).length() > 0));
		alert.findViewById(R.id.toggle_notify).performClick();
		alert.findViewById(R.id.save_btn).performClick();
		assertTrue(waitFor(alert::isFinishing));
		back(settings, alert);
		settings.findViewById(R.id.back_btn).performClick();
		back(main, settings);
	}

	/** The camera raises an alarm of the type; true once the home screen has shown it. */
	boolean raise(SimCamera camera, String name, int type, int message) throws Exception {
		camera.raiseAlarm(type);
		// The home screen shows "name:message", for example "Garden:" followed by the move text.
		return waitFor(() -> (name + ":" + devices.app.getString(message)).equals(toast()));
	}

	/** Opens the event page from the menu; its alarm list once it shows that many. */
	static ListView alarms(AcMain main, int count) throws Exception {
		main.findViewById(R.id.rb_5).performClick();
		idle();
		ListView list = (ListView) main.findViewById(R.id.lvLive);
		assertTrue(waitFor(() -> rows(list) == count));
		return list;
	}

	/** The events in the saved alarm list. */
	int savedEvents() throws Exception {
		// Splitting on the tag gives one more piece than there are events: "a<Event>b<Event>c"
		// gives 3, so 2 events.
		return new String(Files.readAllBytes(saved.toPath()), "UTF-8").split("<Event>").length - 1;
	}

	@Test
	public void armedCamerasAlarmsListedMarkedReadDeletedAndAllDeleted() throws Exception {
		SimCamera porch = devices.host.camera("SIMCAM002");
		// Set online so the camera can be armed and can raise alarms.
		porch.online = true;
		AcMain main = devices.login();
		ListView devicesList = devices.openList(main);
		arm(main, devicesList, "Garden");
		arm(main, devicesList, "Porch");
		assertTrue(raise(devices.garden, "Garden", 1, R.string.alarminfo_move));
		// The sound plays because voice was turned on in setUp.
		assertTrue(waitFor(() -> devices.service.get().mediaPlayerAlarm.isPlaying()));
		assertTrue(raise(porch, "Porch", 2, R.string.alarminfo_probe));

		ListView list = alarms(main, 2);
		assertEquals("2", text(main.getWindow().getDecorView(), R.id.tv_alarm));
		// Child 1 is the first row after the header, and the newest alarm comes first.
		View newest = list.getChildAt(1);
		assertEquals("Porch", text(newest, R.id.show_name));
		assertEquals(devices.app.getString(R.string.alarminfo_probe), text(newest, R.id.tv_message));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.item_new).getVisibility());

		// a tap marks the alarm read, on screen and in the saved list
		list.performItemClick(newest, 1, 1);
		// The tap marks only that row; the older one stays new.
		idle();
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.item_new).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.item_new).getVisibility());
		String xml = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
		assertEquals(2, savedEvents());
		// The saved list also runs newest first: type 2 read, type 1 still new.
		assertTrue(xml.matches("(?s).*<Type>2</Type>.*?<New>false</New>.*<Type>1</Type>.*?<New>true</New>.*"));

		// a long press deletes that alarm in the cloud and from the list
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		// The long press on child 1 deletes the Porch alarm, so only type 1 remains.
		confirm();
		assertTrue(waitFor(() -> rows(list) == 1));
		assertEquals(devices.app.getString(R.string.delete_success), toast());
		assertEquals(devices.app.getString(R.string.alarminfo_move), text(list.getChildAt(1), R.id.tv_message));
		assertEquals(1, devices.account.alarms.size());
		assertEquals(1, devices.account.alarms.get(0).type);
		assertEquals(1, savedEvents());

		// the delete-all button empties the list, the cloud's and the saved one
		main.findViewById(R.id.menu_btn1).performClick();
		confirm();
		assertTrue(waitFor(() -> rows(list) == 0));
		assertTrue(devices.account.alarms.isEmpty());
		assertEquals(0, savedEvents());
	}

	@Test
	public void deletedAlarmStaysDeletedAndLaterAlarmKeptAfterRestart() throws Exception {
		AcMain main = devices.login(true);
		arm(main, devices.openList(main), "Garden");
		assertTrue(raise(devices.garden, "Garden", 1, R.string.alarminfo_move));
		assertTrue(raise(devices.garden, "Garden", 2, R.string.alarminfo_probe));
		ListView list = alarms(main, 2);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		confirm();
		assertTrue(waitFor(() -> rows(list) == 1));
		// Raised after the delete; after the restart the list holds this one and type 1, but not
		// the deleted type 2.
		assertTrue(raise(devices.garden, "Garden", 3, R.string.alarminfo_video_lose));

		devices.restart();
		ListView after = alarms((AcMain) devices.start(), 2);
		assertEquals(devices.app.getString(R.string.alarminfo_video_lose), text(after.getChildAt(1), R.id.tv_message));
		assertEquals(devices.app.getString(R.string.alarminfo_move), text(after.getChildAt(2), R.id.tv_message));
	}

	@Test
	public void alarmsArrivingWhileAwayShowWhenThePageIsShownAgain() throws Exception {
		AcMain main = devices.login();
		arm(main, devices.openList(main), "Garden");
		// The page is shown once while empty, then left for rb_2, so the alarms arrive while it is
		// hidden.
		alarms(main, 0);
		main.findViewById(R.id.rb_2).performClick();
		assertTrue(raise(devices.garden, "Garden", 1, R.string.alarminfo_move));
		assertTrue(raise(devices.garden, "Garden", 2, R.string.alarminfo_probe));
		alarms(main, 2);
	}

	@Test
	public void alarmsFollowTheUserLoggedInAfterALogout() throws Exception {
		SimCamera yard = devices.camera("SIMCAM003", "Yard", 1);
		SimHost.Account dave = new SimHost.Account();
		dave.user = "dave";
		dave.password = "secret2";
		devices.host.accounts.put(dave.user, dave);
		// The second account holds only the Yard camera.
		devices.host.addNode(dave.tree, AccountJobsTest.camera("Yard", yard.id));
		AcMain main = devices.login();
		arm(main, devices.openList(main), "Garden");

		main.findViewById(R.id.rb_6).performClick();
		idle();
		main.findViewById(R.id.more_logout).performClick();
		Activity login = devices.next();
		((EditText) login.findViewById(R.id.et_user)).setText(dave.user);
		((EditText) login.findViewById(R.id.et_password)).setText(dave.password);
		login.findViewById(R.id.btn_login).performClick();
		AcMain home = (AcMain) devices.next();
		home.findViewById(R.id.rb_2).performClick();
		idle();
		ListView list = (ListView) home.findViewById(R.id.lvLive);
		assertTrue(waitFor(() -> DeviceJobsTest.state(list, "Yard").equals(devices.app.getString(R.string.device_online))));
		arm(home, list, "Yard");

		// anna's armed camera no longer reaches the app; dave's does
		devices.garden.raiseAlarm(1);
		assertTrue(raise(yard, "Yard", 2, R.string.alarminfo_probe));
		// One row, which shows that the first account's armed camera no longer reaches the app
		// after the logout.
		ListView alarms = alarms(home, 1);
		assertEquals("Yard", text(alarms.getChildAt(1), R.id.show_name));
	}
}
