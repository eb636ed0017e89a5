/*
 * Drives screens reached from a logged-in home screen, using DeviceJobsTest for setup, login, the
 * device list and its helpers for toasts, idling and waiting. Each test taps views by id and then
 * polls with waitFor, because the simulated devices answer asynchronously. A started screen is
 * reached either through AppStart.nextScreen or through next, which builds the started intent into
 * an ActivityController and records it in opened. tearDown pauses, stops and destroys those
 * controllers before DeviceJobsTest's own teardown runs. The static helpers page, selectDevice and
 * text are shared with other job tests.
 */
package com.MeldeRix;

import static com.MeldeRix.DeviceJobsTest.back;
import static com.MeldeRix.DeviceJobsTest.idle;
import static com.MeldeRix.DeviceJobsTest.row;
import static com.MeldeRix.DeviceJobsTest.state;
import static com.MeldeRix.DeviceJobsTest.toast;
import static com.MeldeRix.DeviceJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.CyvaNor.R;
import com.MeldeRix.entity.Config;
import com.MeldeRix.fragment.FgRemoteSearch;
import com.MeldeRix.utils.SeekTimeBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The jobs of the device add, device clock, device Wi-Fi, remote and local playback and help
 * screens, and time playback from a device's settings and its event row; each from the screen a
 * user starts it on, logged in with the account and devices DeviceJobsTest sets up (the camera
 * "Garden", a DVR and an offline camera).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
	/**
	 * Owns the simulated camera, DVR and account; tests also read its fields, such as garden.ssid,
	 * to check what a device received.
	 */
	DeviceJobsTest devices = new DeviceJobsTest();
	/**
	 * Holds only the controllers built by next; screens reached through AppStart.nextScreen are
	 * not added here.
	 */
	List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		devices.setUp();
	}

	@After
	public void tearDown() {
		// Every screen built by next is closed first, and only then is the device setup torn down.
		for (ActivityController<?> screen : opened) {
			screen.pause().stop().destroy();
		}
		devices.tearDown();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The text of a view of the screen, "" while the view is not there. */
	static String text(Activity screen, int id) {
		TextView view = (TextView) screen.findViewById(id);
		// Casting a null view is legal, so a missing id yields "" instead of throwing.
		return view == null ? "" : view.getText().toString();
	}

	/** Builds the screen the app started, kept so that the test's end closes it. */
	<T extends Activity> T next(Class<T> type) {
		// Each call takes the oldest started intent off Robolectric's queue, so consecutive calls
		// see successive screens; it is null when none was started.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The last toast goes into the failure message, because a refused action usually reports
		// its reason as a toast instead of opening a screen.
		assertNotNull("no screen opened; last message: " + toast(), intent);
		// setup runs create, start and resume, so the screen's views exist when it is returned.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		opened.add(screen);
		return screen.get();
	}

	/** Opens a page of the home screen from its menu. */
	static void page(AcMain main, int menuId) {
		main.findViewById(menuId).performClick();
		// Idling lets the page switch finish before the caller looks up the page's views.
		idle();
	}

	/** Scrolls to a device in the device list of a record search page and taps its check box. */
	static void selectDevice(View page, String name) throws Exception {
		// The header tap brings up the device list, which is then polled until it has entries.
		page.findViewById(R.id.list_header).performClick();
		ListView list = (ListView) page.findViewById(R.id.lv_device);
		// More than one entry is needed because position 0 is skipped by the loop below.
		assertTrue(waitFor(() -> list.getCount() > 1));
		for (int i = 1; i < list.getCount(); i++) {
			list.setSelection(i);
			idle();
			// A ListView only keeps the visible rows as children, so the child index is the
			// position minus the first visible one; for example, position 5 with position 3 at the
			// top is child 2.
			View row = list.getChildAt(i - list.getFirstVisiblePosition());
			if (name.equals(DeviceJobsTest.text(row, R.id.txt_device_name))) {
				row.findViewById(R.id.ck_select).performClick();
				return;
			}
		}
		// Reached only when no row's name matches.
		fail(name + " not in the list");
	}

	@Test
	public void addCameraFromDeviceListThenPlayIt() throws Exception {
		AcMain main = devices.login();
		ListView list = devices.openList(main);
		DeviceJobsTest.addDialog(main, R.id.add_dialog_add_p2p);
		AcAddP2PDevice add = (AcAddP2PDevice) AppStart.nextScreen();
		type(add, R.id.et_user_alias, "Gate");
		add.findViewById(R.id.btn_add_device).performClick();
		// Without an ID the add is refused and the screen stays open, so the same screen is reused
		// for the second attempt.
		assertEquals(add.getString(R.string.input_not_empty_id), toast());
		assertFalse(add.isFinishing());

		type(add, R.id.et_umid, "SIMCAM003");
		type(add, R.id.et_user_name, "admin");
		add.findViewById(R.id.btn_add_device).performClick();
		assertTrue(waitFor(add::isFinishing));
		assertEquals(add.getString(R.string.add_success), toast());
		// Returning to the home screen lets the list show the new camera; its state is then polled
		// until it is online.
		back(main, add);
		assertTrue(waitFor(() -> main.getString(R.string.device_online).equals(state(list, "Gate"))));

		View gate = row(list, "Gate");
		list.performItemClick(gate, list.getPositionForView(gate), 0);
		// Tapping the row opens the live view on the home screen, so tvState is read from main.
		assertTrue(waitFor(() -> main.getString(R.string.playing).equals(text(main, R.id.tvState))));
		main.findViewById(R.id.playview_cloud_stop).performClick();
	}

	@Test
	public void setDeviceTimeAndReadItBack() throws Exception {
		AcModifyDevice settings = devices.openSettings(devices.openList(devices.login()), "Garden");
		settings.findViewById(R.id.layout_m_camera).performClick();
		AcCameraParameters camera = (AcCameraParameters) AppStart.nextScreen();
		camera.findViewById(R.id.layout_m_time).performClick();
		AcDevTime time = (AcDevTime) AppStart.nextScreen();
		// The year field first matches the current year, which shows that the device's clock has
		// been read in before the fields are overwritten.
		assertTrue(waitFor(() -> text(time, R.id.etYear).equals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))));
		type(time, R.id.etYear, "2021");
		type(time, R.id.etMonth, "3");
		type(time, R.id.etDay, "4");
		type(time, R.id.etHour, "5");
		type(time, R.id.etMinute, "6");
		type(time, R.id.etSecond, "7");
		time.findViewById(R.id.btn_save).performClick();
		assertTrue(waitFor(time::isFinishing));
		assertEquals(time.getString(R.string.set_ok), toast());

		camera.findViewById(R.id.layout_m_time).performClick();
		AcDevTime again = (AcDevTime) AppStart.nextScreen();
		// The year is polled on its own because the screen fills the fields asynchronously; the
		// other fields are read without padding, so 3, 4, 5 and 6 appear as typed.
		assertTrue(waitFor(() -> text(again, R.id.etYear).equals("2021")));
		assertEquals("3-4 5:6", text(again, R.id.etMonth) + "-" + text(again, R.id.etDay) + " "
				+ text(again, R.id.etHour) + ":" + text(again, R.id.etMinute));
	}

	@Test
	public void joinDeviceToWifiFromItsList() throws Exception {
		AcModifyDevice settings = devices.openSettings(devices.openList(devices.login()), "Garden");
		settings.findViewById(R.id.layout_m_wifi).performClick();
		AcWifiList wifi = (AcWifiList) AppStart.nextScreen();
		ListView networks = (ListView) wifi.findViewById(R.id.list);
		// Three rows are expected, and current_ssid is empty because the device has not joined any
		// network yet.
		assertTrue(waitFor(() -> networks.getChildCount() == 3));
		assertEquals("", text(wifi, R.id.current_ssid));

		View office = networks.getChildAt(1);
		assertEquals("Office", DeviceJobsTest.text(office, R.id.tv_name));
		// Position 1 equals child index 1 here because the list has not been scrolled.
		networks.performItemClick(office, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("office-key");
		// The dialog's only view is the key field, and the positive button sends the network and
		// key to the device.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> "Office".equals(text(wifi, R.id.current_ssid))));
		assertEquals(wifi.getString(R.string.set_ok), toast());
		// The simulated camera's ssid confirms that the device itself received the network, not
		// only the screen.
		assertEquals("Office", devices.garden.ssid);
	}

	@Test
	public void playSearchedRemoteFile() throws Exception {
		AcMain main = devices.login();
		page(main, R.id.rb_4);
		selectDevice(main.getWindow().getDecorView(), "Garden");
		// from yesterday's start, so the camera's card has recordings in range at any hour
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// The start is typed straight into the field as yyyy-MM-dd 00:00 instead of being set
		// through the time picker.
		type(main, R.id.et_start, String.format("%tY-%<tm-%<td 00:00", yesterday));
		main.findViewById(R.id.search_btn).performClick();
		AcSearchRecordResult result = (AcSearchRecordResult) AppStart.nextScreen();
		ListView files = (ListView) result.findViewById(R.id.lvResult);
		assertTrue(waitFor(() -> files.getChildCount() > 0));

		files.performItemClick(files.getChildAt(0), 0, 0);
		AcVod vod = next(AcVod.class);
		SeekBar progress = (SeekBar) vod.findViewById(R.id.sbProgress);
		ImageView picture = (ImageView) vod.findViewById(R.id.imgVod);
		// Both a moving progress bar and a decoded picture are required before pausing.
		assertTrue(waitFor(() -> progress.getProgress() > 0 && picture.getDrawable() != null));
		// each recording on the card is 10 minutes long
		assertEquals("0:10:00", text(vod, R.id.tvEnd));

		vod.findViewById(R.id.btnPause).performClick();
		Thread.sleep(600);
		// The first wait lets any frame already in flight land, so the value stored in paused is
		// stable.
		idle();
		int paused = progress.getProgress();
		Thread.sleep(600);
		idle();
		// The progress did not move during the second wait, which shows that the pause held.
		assertEquals(paused, progress.getProgress());
		vod.findViewById(R.id.btnPlay).performClick();
		assertTrue(waitFor(() -> progress.getProgress() > paused));
	}

	@Test
	public void playLocalRecordingFromImageList() throws Exception {
		AcMain main = devices.login();
		File recording = new File(Config.UserImageDir + "Garden/rec.mp4");
		recording.getParentFile().mkdirs();
		// An empty file with the .mp4 name is enough for the image list to show one tile.
		new FileOutputStream(recording).close();
		page(main, R.id.rb_6);
		main.findViewById(R.id.rl_image).performClick();
		AcImageList images = (AcImageList) AppStart.nextScreen();
		GridView grid = (GridView) images.findViewById(R.id.menu_gridView);
		assertTrue(waitFor(() -> grid.getChildCount() == 1));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AcVideoPlayback playback = (AcVideoPlayback) AppStart.nextScreen();
		VideoView video = (VideoView) playback.findViewById(R.id.content);
		assertEquals(recording.getAbsolutePath(), shadowOf(video).getVideoPath());
		// The video view was both given this file's path and started.
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void imageListWhoseFolderCantBeMadeDeletesNothing() throws Exception {
		AcMain main = devices.login();
		// a file stands where the picture folder goes
		File folder = new File(Config.UserImageDir);
		folder.getParentFile().mkdirs();
		// Only the parent is created, so the picture folder's path is taken by an ordinary file.
		new FileOutputStream(folder).close();
		page(main, R.id.rb_6);
		main.findViewById(R.id.rl_image).performClick();
		AcImageList images = (AcImageList) AppStart.nextScreen();
		// The loading dialog closing marks the end of the list's scan.
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		// With nothing selected, the delete button only shows a tip, and the file at the folder's
		// path stays a file.
		images.findViewById(R.id.menu_btn1).performClick();
		assertEquals(images.getString(R.string.tips_select), toast());
		assertTrue(folder.isFile());
	}

	@Test
	public void helpAndAboutShowAppNameAndVersion() throws Exception {
		AcMain main = devices.login();
		page(main, R.id.rb_6);
		// Both screens are expected to show the app name followed by " 1.0".
		String nameAndVersion = main.getString(R.string.app_name) + " 1.0";
		main.findViewById(R.id.rl_about).performClick();
		assertEquals(nameAndVersion, text(AppStart.nextScreen(), R.id.tv_about));
		main.findViewById(R.id.rl_help_about).performClick();
		assertEquals(nameAndVersion, text(AppStart.nextScreen(), R.id.version));
	}

	/** Time playback from the device's settings uses the times of that search screen. */
	@Test
	public void timePlaybackFromDeviceSettings() throws Exception {
		// the record search page of the home screen has not been opened
		FgRemoteSearch.startTime = null;
		// These static fields are shared across screens and outlive a test, so they are reset to
		// make the search screen fall back to its own times.
		FgRemoteSearch.endTime = null;
		AcModifyDevice settings = devices.openSettings(devices.openList(devices.login()), "Garden");
		settings.findViewById(R.id.layout_m_remote).performClick();
		AcRemoteSearch search = (AcRemoteSearch) AppStart.nextScreen();
		selectDevice(search.getWindow().getDecorView(), "Garden");
		search.findViewById(R.id.search_btn).performClick();
		// Built through next, so the playback screen is closed at teardown.
		AcRemotePlay play = next(AcRemotePlay.class);
		ImageView picture = (ImageView) play.findViewById(R.id.imgLive);
		assertTrue(waitFor(() -> picture.getDrawable() != null));
		assertFalse(play.isFinishing());
	}

	/** The record type chosen on that search screen: alarm recordings are at 03:30 and 15:30. */
	@Test
	public void timePlaybackFromDeviceSettingsOfOneRecordType() throws Exception {
		AcModifyDevice settings = devices.openSettings(devices.openList(devices.login()), "Garden");
		settings.findViewById(R.id.layout_m_remote).performClick();
		AcRemoteSearch search = (AcRemoteSearch) AppStart.nextScreen();
		selectDevice(search.getWindow().getDecorView(), "Garden");
		((Spinner) search.findViewById(R.id.sp_event)).setSelection(3);
		idle();
		search.findViewById(R.id.search_btn).performClick();
		AcRemotePlay play = next(AcRemotePlay.class);
		SeekTimeBar timeBar = (SeekTimeBar) play.findViewById(R.id.seekbar);
		// The ruler's recorded areas are read by reflection; each entry's first element is a start
		// time in milliseconds, and the list fills once the search answers.
		List<long[]> areas = ReflectionHelpers.getField(timeBar, "areas");
		assertTrue(waitFor(() -> !areas.isEmpty()));
		Calendar start = Calendar.getInstance();
		for (long[] area : areas) {
			start.setTimeInMillis(area[0]);
			// Both 03:30 and 15:30 give 3 modulo 12, so one check covers every alarm recording.
			assertEquals(3, start.get(Calendar.HOUR_OF_DAY) % 12);
		}
	}

	@Test
	public void eventRowOfDeviceSettingsShowsTheEvents() throws Exception {
		AcMain main = devices.login();
		AcModifyDevice settings = devices.openSettings(devices.openList(main), "Garden");
		settings.findViewById(R.id.layout_m_event).performClick();
		// The event row closes the settings screen instead of opening another, and idling lets the
		// home screen show its alarm page.
		assertTrue(settings.isFinishing());
		idle();
		assertTrue(main.findViewById(R.id.rb_alarm).isShown());
	}
}
