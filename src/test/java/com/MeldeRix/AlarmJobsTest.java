package com.MeldeRix;

import static com.MeldeRix.DeviceJobsTest.idle;
import static com.MeldeRix.DeviceJobsTest.text;
import static com.MeldeRix.DeviceJobsTest.toast;
import static com.MeldeRix.DeviceJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.CyvaNor.R;
import com.MeldeRix.entity.AlertOption;
import com.MeldeRix.utils.Utils;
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
 * The alarm job, logged in with the account and devices DeviceJobsTest sets up: alarms the armed
 * camera "Garden" raises come in through the push service, sound (voice on) and show in the event page's
 * alarm list, where a tap marks one read, a long press deletes one and the delete-all button
 * deletes the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
	DeviceJobsTest devices = new DeviceJobsTest();
	File saved;

	@Before
	public void setUp() {
		devices.setUp();
		saved = new File("/data/data/" + devices.app.getPackageName(), "AlarmList.xml");
		saved.delete();
		// voice on, as the native settings save it; the host plays any sound the app opens
		AlertOption option = new AlertOption();
		option.ckVioce = 1;
		Utils.writeAlertOption(option, AlarmUtils.SETTING_PATH);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo());
		// Garden armed, as its alarm settings save it in the cloud
		SimHost.AlarmPush armed = new SimHost.AlarmPush();
		armed.enable = 1;
		devices.account.alarmPush.put(devices.garden.id, armed);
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
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void cameraAlarmsListedMarkedReadDeletedAndAllDeleted() throws Exception {
		AcMain main = devices.login();
		devices.garden.raiseAlarm(1);
		assertTrue(waitFor(() -> ("Garden:" + devices.app.getString(R.string.alarminfo_move)).equals(toast())));
		assertTrue(waitFor(() -> devices.service.get().mediaPlayerAlarm.isPlaying()));
		devices.garden.raiseAlarm(2);
		assertTrue(waitFor(() -> ("Garden:" + devices.app.getString(R.string.alarminfo_probe)).equals(toast())));

		main.findViewById(R.id.rb_5).performClick();
		idle();
		ListView list = (ListView) main.findViewById(R.id.lvLive);
		assertTrue(waitFor(() -> rows(list) == 2));
		assertEquals("2", text(main.getWindow().getDecorView(), R.id.tv_alarm));
		View newest = list.getChildAt(1);
		assertEquals("Garden", text(newest, R.id.show_name));
		assertEquals(devices.app.getString(R.string.alarminfo_probe), text(newest, R.id.tv_message));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.item_new).getVisibility());

		// a tap marks the alarm read, on screen and in the saved list
		list.performItemClick(newest, 1, 1);
		idle();
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.item_new).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.item_new).getVisibility());
		String xml = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
		assertEquals(2, xml.split("<Event>").length - 1);
		assertTrue(xml.matches("(?s).*<Type>2</Type>.*?<New>false</New>.*<Type>1</Type>.*?<New>true</New>.*"));

		// a long press deletes that alarm in the cloud and from the list
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		confirm();
		assertTrue(waitFor(() -> rows(list) == 1));
		assertEquals(devices.app.getString(R.string.delete_success), toast());
		assertEquals(devices.app.getString(R.string.alarminfo_move), text(list.getChildAt(1), R.id.tv_message));
		assertEquals(1, devices.account.alarms.size());
		assertEquals(1, devices.account.alarms.get(0).type);

		// the delete-all button empties both
		main.findViewById(R.id.menu_btn1).performClick();
		confirm();
		assertTrue(waitFor(() -> rows(list) == 0));
		assertTrue(devices.account.alarms.isEmpty());
	}
}
