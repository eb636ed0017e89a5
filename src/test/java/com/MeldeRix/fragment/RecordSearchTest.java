package com.MeldeRix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.MeldeRix.AcSearchRecordResult;
import com.MeldeRix.AppStart;
import com.Player.Core.PlayerSearchCore;
import com.Player.Source.TDateTime;
import com.Player.sim.SimCamera;
import com.Player.sim.SimHost;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The search a user starts on the record search page (FgRemoteSearch.Search) over a range of a
 * camera's card that holds no recording, and the download of a file it found
 * (AcSearchRecordResult.startDown).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordSearchTest {
	static final int SEARCH_NODATA = 4;
	List<SimCamera.Record> card;

	@Before
	public void setUp() {
		SimHost.reset();
		// The whole card of SIMCAM001, from time 0 to Long.MAX_VALUE and of every type. The tests
		// need at least two recordings, in time order.
		card = SimHost.get().camera("SIMCAM001").find(false, -1, 0, Long.MAX_VALUE,
				PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL);
	}

	/**
	 * Seconds are dropped, so a range is precise only to the minute.
	 */
	static TDateTime time(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		TDateTime t = new TDateTime();
		t.iYear = c.get(Calendar.YEAR);
		// Calendar numbers months from 0.
		t.iMonth = c.get(Calendar.MONTH) + 1;
		t.iDay = c.get(Calendar.DAY_OF_MONTH);
		t.iHour = c.get(Calendar.HOUR_OF_DAY);
		t.iMinute = c.get(Calendar.MINUTE);
		return t;
	}

	static void search(FgRemoteSearch page, long from, long to) {
		FgRemoteSearch.startTime = time(from);
		FgRemoteSearch.endTime = time(to);
		page.Search("SIMCAM001");
	}

	/** A range between two recordings (PlaybackJobsTest searches one with recordings in it). */
	@Test
	public void searchBetweenRecordingsFindsNothing() {
		FgRemoteSearch page = new FgRemoteSearch();
		// A minute's margin on each side keeps the range inside the gap after truncation to the
		// minute; the gap must be over two minutes.
		search(page, card.get(0).end + 60000, card.get(1).start - 60000);
		assertTrue(FgRemoteSearch.data.isEmpty());
		// Search runs at once here, so the result and the posted message can be checked right
		// after it.
		assertTrue(page.handler.hasMessages(SEARCH_NODATA));
	}

	@Test
	public void downloadedChunksAddUpToTheFileSize() throws Exception {
		FgRemoteSearch page = new FgRemoteSearch();
		search(page, card.get(0).start, card.get(0).end);
		// the page is not shown, so its "found" message (which opens this result screen) is dropped
		page.handler.removeCallbacksAndMessages(null);
		AcSearchRecordResult result = Robolectric.buildActivity(AcSearchRecordResult.class).setup().get();
		// Only this download's log lines are counted.
		ShadowLog.clear();
		result.startDown(FgRemoteSearch.data.get(0));
		assertTrue(AppStart.idleUntil(() -> last().endsWith("100%")));
		long sum = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GetDownFileData")) {
			// Takes the byte count of each chunk from its log line.
			sum += Long.parseLong(item.msg.replaceAll("GetDownFileData size:(\\d+),.*", "$1"));
		}
		assertEquals(card.get(0).size, sum);
	}

	static String last() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GetDownFileData");
		// Before any log line, "" makes endsWith false, so the wait goes on.
		return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
	}
}
