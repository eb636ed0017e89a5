package com.MeldeRix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.CyvaNor.R;
import com.MeldeRix.AcWifiScanQr;
import com.MeldeRix.AppMain;
import com.MeldeRix.AppStart;
import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.ui.component.MyTimePickerDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The helpers the screens lean on: the saved alarm list and its unread count, the gallery's file
 * scan, the Wi-Fi QR code and the time picker.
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

	@Test
	public void galleryFindsSnapshotsAndRecordingsInEachDeviceFolder() throws Exception {
		File dir = folder.newFolder("image");
		File snap = new File(dir, "Home/Front door/cam-20240506.jpeg");
		File record = new File(dir, "Front door/cam-20240506.mp4");
		for (File f : new File[] { snap, record, new File(dir, "notes.txt") }) {
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		record.setLastModified(snap.lastModified() + 5000);

		assertEquals(Arrays.asList(record.getAbsolutePath(), snap.getAbsolutePath()),
				LocalFile.GetMatchExtFiles(dir.getPath()));
	}

	@Test
	public void wifiQrCodeDecodesToSsidAndPassword() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AcWifiScanQr.class)
				.putExtra("ssid", "home").putExtra("pass", "pw1");
		Activity screen = Robolectric.buildActivity(AcWifiScanQr.class, intent).setup().get();
		Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.logo)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));

		assertEquals("home@pw1", new QRCodeReader().decode(image).getText());
	}

	@Test
	public void timePickerReportsMonthOneBasedAndLimitsTheDay() {
		final int[] picked = new int[5];
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyTimePickerDialog dialog = new MyTimePickerDialog(activity, R.style.MMTheme_DataSheet, 2000,
				2100, "start", (y, m, d, h, min) -> {
					picked[0] = y;
					picked[1] = m;
					picked[2] = d;
				});
		dialog.show();
		Calendar now = Calendar.getInstance();
		dialog.findViewById(R.id.btnOK).performClick();
		assertEquals(now.get(Calendar.MONTH) + 1, picked[1]);

		NumberPicker year = (NumberPicker) dialog.findViewById(R.id.year);
		NumberPicker month = (NumberPicker) dialog.findViewById(R.id.month);
		year.setValue(2023);
		month.setValue(2);
		dialog.onValueChange(month, 1, 2);
		assertEquals(28, ((NumberPicker) dialog.findViewById(R.id.day)).getMaxValue());
	}
}
