package com.MeldeRix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.MeldeRix.AppMain;
import com.MeldeRix.AppStart;
import com.MeldeRix.entity.MessageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The saved alarm list, read back at the next run of the app behind the alarms pushed since, with
 * its unread count (the alarm job's test starts with no saved list).
 */
@RunWith(RobolectricTestRunner.class)
public class UiSupportTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void tearDown() {
		// the app's own alarm file again for the tests that follow
		SearchMsgThread.ALARM_FILE_PATH = "";
		SearchMsgThread.isLoaded = false;
	}

	static MessageInfo alarm(String alarmId, boolean isNew) {
		return new MessageInfo("SIMCAM001", alarmId, "Front door", 1, "Motion detected",
				"2024-05-06 10:00:00", isNew);
	}

	@Test
	public void savedAlarmsLoadBehindPushedOnesWithTheUnreadCount() throws Exception {
		File file = folder.newFile("AlarmList.xml");
		List<MessageInfo> saved = Arrays.asList(alarm("1", true), alarm("2", false), alarm("3", true));
		SaveRecord.saveEventXml(file.getPath(), saved);
		AppMain appMain = (AppMain) RuntimeEnvironment.getApplication();
		List<MessageInfo> pushed = new ArrayList<MessageInfo>();
		pushed.add(alarm("4", true));
		appMain.setAlarmList(pushed);
		SearchMsgThread.ALARM_FILE_PATH = file.getPath();
		SearchMsgThread.isLoaded = false;

		final int[] counts = { -1, -1 };
		new SearchMsgThread(appMain, (msg, alarms) -> {
			counts[0] = msg;
			counts[1] = alarms;
		}).execute();
		AppStart.idleUntil(() -> counts[1] >= 0);

		assertArrayEquals(new int[] { 0, 3 }, counts);
		List<String> ids = new ArrayList<String>();
		for (MessageInfo info : appMain.getAlarmList()) {
			ids.add(info.getAlarmId());
		}
		assertEquals(Arrays.asList("4", "1", "2", "3"), ids);
		assertEquals("Front door", appMain.getAlarmList().get(1).getName());
		assertEquals(4, SearchMsgThread.readEventXml(file.getPath()).size());
	}
}
