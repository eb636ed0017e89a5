package com.MeldeRix;

import static com.MeldeRix.DeviceJobsTest.toast;
import static com.MeldeRix.DeviceJobsTest.waitFor;
import static com.MeldeRix.ScreenJobsTest.selectDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.CyvaNor.R;
import com.MeldeRix.ui.component.MyTimePickerDialog;
import com.MeldeRix.utils.SeekTimeBar;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The playback jobs of the record search page a user opens from the menu after logging in (with
 * the account and devices DeviceJobsTest sets up; the camera "Garden" has a 10-minute recording
 * on its card every three hours from 00:30 over the last days): a search over a range with its
 * result list, time playback with pause and resume, and a range that ends before it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {
	DeviceJobsTest devices = new DeviceJobsTest();
	AcMain main;
	View page;
	ActivityController<AcRemotePlay> playback;

	@Before
	public void setUp() throws Exception {
		devices.setUp();
		main = devices.login();
		// rb_4 opens the record search page.
		ScreenJobsTest.page(main, R.id.rb_4);
		page = main.getWindow().getDecorView();
	}

	@After
	public void tearDown() {
		if (playback != null) {
			// Closes the player screen a test left open. A test that closes it itself sets the
			// field to null so it isn't closed twice.
			playback.pause().stop().destroy();
		}
		devices.tearDown();
	}

	/** Yesterday at the hour, so the camera's card has recordings there at any time of day. */
	static Calendar yesterday(int hour) {
		Calendar c = Calendar.getInstance();
		// Calendar rolls over month and year, so the day before the 1st is the previous month's
		// last day.
		c.add(Calendar.DAY_OF_MONTH, -1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Sets a time field through the picker it opens, wheel by wheel, and confirms. */
	void pick(int field, Calendar t) {
		page.findViewById(field).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.year)).setValue(t.get(Calendar.YEAR));
		NumberPicker month = (NumberPicker) picker.findViewById(R.id.month);
		// The wheel counts months from 1, and Calendar.MONTH from 0. January is 0 and goes in as
		// 1.
		month.setValue(t.get(Calendar.MONTH) + 1);
		// as the month wheel reports its turn
		((MyTimePickerDialog) picker).onValueChange(month, 0, month.getValue());
		((NumberPicker) picker.findViewById(R.id.day)).setValue(t.get(Calendar.DAY_OF_MONTH));
		((NumberPicker) picker.findViewById(R.id.hour)).setValue(t.get(Calendar.HOUR_OF_DAY));
		((NumberPicker) picker.findViewById(R.id.mins)).setValue(t.get(Calendar.MINUTE));
		// The day is set only after the dialog has been told the month.
		picker.findViewById(R.id.btnOK).performClick();
	}

	@Test
	public void recordSearchOverARangeListsItsRecordings() throws Exception {
		selectDevice(page, "Garden");
		pick(R.id.et_start, yesterday(0));
		pick(R.id.et_end, yesterday(6));
		page.findViewById(R.id.search_btn).performClick();
		AcSearchRecordResult result = (AcSearchRecordResult) AppStart.nextScreen();
		assertEquals("Garden", ScreenJobsTest.text(result, R.id.tvTitle));
		ListView files = (ListView) result.findViewById(R.id.lvResult);
		// The range 00:00 to 06:00 holds the 00:30 and 03:30 recordings. The 06:30 one is outside
		// it.
		assertTrue(waitFor(() -> files.getChildCount() == 2));
		String day = String.format("%tY-%<tm-%<td", yesterday(0));
		// Recordings are named ch0_ followed by the date as YYYYMMDD and the start time as HHMMSS.
		assertEquals(String.format("ch0_%tY%<tm%<td_003000.h264", yesterday(0)),
				DeviceJobsTest.text(files.getChildAt(0), R.id.show_name));
		assertEquals(day + " 00:30:00 - 00:40:00", DeviceJobsTest.text(files.getChildAt(0), R.id.show_time));
		assertEquals(day + " 03:30:00 - 03:40:00", DeviceJobsTest.text(files.getChildAt(1), R.id.show_time));
	}

	/** Searches Garden's recordings by time from yesterday's start; returns the player screen's intent. */
	Intent timePlaybackOfGarden() throws Exception {
		page.findViewById(R.id.btn_time).performClick();
		selectDevice(page, "Garden");
		pick(R.id.et_start, yesterday(0));
		page.findViewById(R.id.search_btn).performClick();
		Intent[] intent = new Intent[1];
		// A one-element array so the lambda can store the intent it finds.
		assertTrue(waitFor(() -> (intent[0] = shadowOf(main.getApplication()).getNextStartedActivity()) != null));
		return intent[0];
	}

	@Test
	public void timePlaybackPausesAndResumes() throws Exception {
		playback = Robolectric.buildActivity(AcRemotePlay.class, timePlaybackOfGarden()).setup();
		AcRemotePlay play = playback.get();
		ImageView picture = (ImageView) play.findViewById(R.id.imgLive);
		SeekTimeBar timeBar = (SeekTimeBar) play.findViewById(R.id.seekbar);
		// the ruler's cursor goes to the first recording in the range, and on
		long first = yesterday(0).getTimeInMillis() + 30 * 60 * 1000;
		assertTrue(waitFor(() -> picture.getDrawable() != null && cursor(timeBar) >= first));
		// The cursor starts within a minute of that recording's start.
		assertTrue(cursor(timeBar) < first + 60 * 1000);
		long started = cursor(timeBar);
		assertTrue(waitFor(() -> cursor(timeBar) > started));

		play.findViewById(R.id.btn_play).performClick();
		assertEquals(R.drawable.playview_puase, shadowOf(((ImageView) play.findViewById(R.id.btn_play)).getDrawable())
				.getCreatedFromResId());
		// The first wait lets frames already on their way land. After that the cursor must stay
		// put for 1.2 s.
		Thread.sleep(600);
		DeviceJobsTest.idle();
		long paused = cursor(timeBar);
		Thread.sleep(1200);
		DeviceJobsTest.idle();
		assertEquals(paused, cursor(timeBar));

		play.findViewById(R.id.btn_play).performClick();
		assertTrue(waitFor(() -> cursor(timeBar) > paused));
	}

	@Test
	public void backDuringTheSearchStartsNoPlayback() throws Exception {
		Intent intent = timePlaybackOfGarden();
		AcRemotePlay play;
		// the camera is slow to answer the search
		synchronized (devices.garden) {
			// The screen is built, backed out of and destroyed while the camera's lock is held, so
			// the search answer arrives after the screen is gone.
			playback = Robolectric.buildActivity(AcRemotePlay.class, intent).setup();
			play = playback.get();
			play.findViewById(R.id.back_btn).performClick();
			playback.pause().stop().destroy();
			playback = null;
		}
		Dialog searching = ShadowDialog.getLatestDialog();
		assertTrue(waitFor(() -> !searching.isShowing()));
		Thread.sleep(1200);
		DeviceJobsTest.idle();
		// An orientation still unspecified is taken as the sign that no playback began.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, play.getRequestedOrientation());
	}

	/** The time under the ruler's cursor. */
	static long cursor(SeekTimeBar timeBar) {
		// Reads the SeekTimeBar's private field "cursor" by name, so renaming that field breaks
		// these tests.
		return ReflectionHelpers.<Long>getField(timeBar, "cursor");
	}

	@Test
	public void searchEndingBeforeItStartsIsRefused() throws Exception {
		selectDevice(page, "Garden");
		// the page starts at 00:00 today, or yesterday in the first hour of the day
		pick(R.id.et_end, yesterday(0));
		page.findViewById(R.id.search_btn).performClick();
		assertEquals(main.getString(R.string.start_big_end), toast());
		// Refused: only the message shows, and no screen is started.
		assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
	}
}
