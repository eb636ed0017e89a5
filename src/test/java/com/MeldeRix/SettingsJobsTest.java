package com.MeldeRix;

import static com.MeldeRix.DeviceJobsTest.idle;
import static com.MeldeRix.DeviceJobsTest.row;
import static com.MeldeRix.DeviceJobsTest.waitFor;
import static com.MeldeRix.ScreenJobsTest.page;
import static com.MeldeRix.ScreenJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.os.Environment;
import android.os.Looper;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ToggleButton;

import com.CyvaNor.R;
import com.MeldeRix.entity.Config;
import com.MeldeRix.entity.PlayLayout;
import com.MeldeRix.fragment.FgFavorite;
import com.MeldeRix.fragment.FgPlay;
import com.MeldeRix.utils.UpdataNewVision;
import com.Player.sim.SimHost;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The jobs of favorites, local media and the settings screens, each from the screen a user starts
 * it on, logged in with the account and devices DeviceJobsTest sets up (the camera "Garden", the
 * DVR "Hall DVR" with two channels, the offline camera "Porch").
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	/**
	 * A fresh fixture comes with each test instance, and its setUp and tearDown run around every
	 * test here, so no host, account or app state passes from one test to the next.
	 */
	DeviceJobsTest devices = new DeviceJobsTest();

	@Before
	public void setUp() {
		devices.setUp();
	}

	@After
	public void tearDown() {
		devices.tearDown();
	}

	/** The snapshots and recordings under dir (and its sub-folders) with the extension. */
	static List<Path> media(String dir, String ext) throws IOException {
		// A folder that was never made (nothing saved yet) gives an empty list, where Files.walk
		// would throw.
		if (!new File(dir).isDirectory()) {
			return new ArrayList<Path>();
		}
		// The walk stream holds directory handles open until it is closed, hence the try block.
		try (Stream<Path> files = Files.walk(new File(dir).toPath())) {
			// Matching is by suffix at any depth, so ".tmp" finds files with that ending in
			// sub-folders too.
			return files.filter(p -> p.toString().endsWith(ext)).collect(Collectors.toList());
		}
	}

	/** Plays a device from the device list, as a tap on its row does. */
	static void playFromList(AcMain main, ListView list, String name) throws Exception {
		View device = row(list, name);
		list.performItemClick(device, list.getPositionForView(device), 0);
		// Playback starts on other threads, so the state text is polled rather than read once.
		assertTrue(waitFor(() -> playing(main)));
	}

	/** The live view is shown and says its tile plays. */
	static boolean playing(AcMain main) {
		// The null check keeps this false until the live view's layout is shown.
		return main.findViewById(R.id.tvState) != null && main.getString(R.string.playing).equals(text(main, R.id.tvState));
	}

	static AcNativeSetting openNativeSettings(AcMain main) throws Exception {
		// The page with the settings, media, statistics, Wi-Fi and update rows.
		page(main, R.id.rb_6);
		main.findViewById(R.id.rl_settings).performClick();
		// The cast fails the test when the click opens any other screen.
		return (AcNativeSetting) AppStart.nextScreen();
	}

	/** A finger down (and up) on the middle of a tile of the live view. */
	static void tapTile(PlayLayout play, int index) {
		// The tile's left and top are relative to its own parent, so the point lands on the tile
		// only when that parent is the shown page.
		View tile = (View) play.canvas[index].imgVideo.getParent();
		View page = play.contentViews[play.getCurrentItem()];
		// For example, a tile at left 0 and 360 wide gives x = 180.
		float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void touch(View button, int action) {
		// The point (1, 1) lies inside the button at any size, so the event counts as on it.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	@Test
	public void favoritesListedAndRemoved() throws Exception {
		// Stored as the app keeps them (DeviceJobsTest marks them on the device list): the device
		// id as a key of the "favorite" preferences (one of a device no longer there).
		SharedPreferences favorites = devices.app.getSharedPreferences(FgFavorite.fileName, Context.MODE_PRIVATE);
		// commit() writes before login reads the file; apply() could still be pending. Three keys
		// but two rows later: SIMGONE09 has no device and gets none, and SIMCAM002 is Porch.
		favorites.edit().putString(devices.garden.id, "").putString("SIMCAM002", "").putString("SIMGONE09", "").commit();
		AcMain main = devices.login();
		page(main, R.id.rb_3);
		ListView list = (ListView) main.findViewById(R.id.lvLive);
		assertTrue(waitFor(() -> list.getChildCount() == 2));
		assertNotNull(row(list, "Garden"));
		assertNotNull(row(list, "Porch"));

		// The row and its preference key both go at once, without waiting.
		row(list, "Garden").findViewById(R.id.item_clear).performClick();
		idle();
		assertEquals(1, list.getChildCount());
		assertNull(row(list, "Garden"));
		assertFalse(favorites.contains(devices.garden.id));
		// shown again, the list is read back from the preferences
		page(main, R.id.rb_1);
		page(main, R.id.rb_3);
		assertTrue(waitFor(() -> list.getChildCount() == 1 && row(list, "Porch") != null));
	}

	@Test
	public void imageListShowsSnapshotAndRecordingOfLiveViewThenDeletes() throws Exception {
		// the phone's storage is mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AcMain main = devices.login();
		playFromList(main, devices.openList(main), "Garden");
		main.findViewById(R.id.btn_snap).performClick();
		CheckBox record = (CheckBox) main.findViewById(R.id.btn_record);
		record.performClick();
		assertTrue(record.isChecked());
		// The stream arrives on other threads, so the recording needs real time to pass; idle()
		// then runs what they posted.
		Thread.sleep(2000);
		idle();
		record.performClick();
		assertTrue(waitFor(() -> {
			try {
				// The wait ends only with one picture, one video and no ".tmp" file left anywhere
				// under the folder.
				return media(Config.UserImageDir, ".jpeg").size() == 1 && media(Config.UserImageDir, ".mp4").size() == 1
						&& media(Config.UserImageDir, ".tmp").isEmpty();
			} catch (IOException e) {
				// An I/O failure during the walk counts as not ready yet, so waitFor tries again.
				return false;
			}
		}));

		page(main, R.id.rb_6);
		main.findViewById(R.id.rl_image).performClick();
		AcImageList images = (AcImageList) AppStart.nextScreen();
		GridView grid = (GridView) images.findViewById(R.id.menu_gridView);
		// the grid shows once each thumbnail has loaded
		assertTrue(waitFor(() -> grid.getChildCount() == 2 && AcImageList.data.get(0).bmp != null
				&& AcImageList.data.get(1).bmp != null));
		Thread.sleep(100);
		idle();
		// The two items come in no fixed order, so the picture's index is found from isVideo.
		int picture = AcImageList.data.get(0).isVideo ? 1 : 0;
		assertFalse(AcImageList.data.get(picture).isVideo);
		assertTrue(AcImageList.data.get(1 - picture).isVideo);
		assertEquals(View.VISIBLE, grid.getChildAt(1 - picture).findViewById(R.id.video_img).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(picture).findViewById(R.id.video_img).getVisibility());

		grid.performItemClick(grid.getChildAt(picture), picture, picture);
		AcImageViewer viewer = (AcImageViewer) AppStart.nextScreen();
		ImageView img = (ImageView) viewer.findViewById(R.id.img);
		assertTrue(waitFor(() -> img.getDrawable() instanceof BitmapDrawable));
		// The viewer counts only the picture, not the recording beside it.
		assertEquals("1/1", text(viewer, R.id.number_photos));
		// the camera's sub stream picture, 176 by 144, scaled to the screen's width
		Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
		// Integer arithmetic: a shown width of 480 gives 480 * 144 / 176 = 392.
		assertEquals(144 * shown.getWidth() / 176, shown.getHeight());
		viewer.findViewById(R.id.back_btn).performClick();
		assertTrue(viewer.isFinishing());

		// Both cells are ticked, so the delete takes the picture and the recording.
		for (int i = 0; i < 2; i++) {
			grid.getChildAt(i).findViewById(R.id.gp_ck).performClick();
		}
		images.findViewById(R.id.menu_btn1).performClick();
		assertTrue(waitFor(() -> ShadowToast.showedToast(images.getString(R.string.delete_success))));
		idle();
		assertEquals(0, grid.getAdapter().getCount());
		// The files are gone from storage, not only from the grid.
		assertTrue(media(Config.UserImageDir, ".jpeg").isEmpty());
		assertTrue(media(Config.UserImageDir, ".mp4").isEmpty());
	}

	/** The PTZ step and screen scale, saved in the native settings, as the live view uses them. */
	@Test
	public void ptzStepAndScreenScaleReachTheLiveView() throws Exception {
		AcMain main = devices.login();
		AcNativeSetting settings = openNativeSettings(main);
		// A fresh install starts with a step of 4.
		assertEquals("4", text(settings, R.id.tv_ptz));
		settings.findViewById(R.id.layout_ptz).performClick();
		android.app.Dialog picker = ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.ptz)).setValue(7);
		picker.findViewById(R.id.btnOK).performClick();
		assertEquals("7", text(settings, R.id.tv_ptz));
		// This toggle is what the FIT_CENTER checks below rely on, and it reads checked when the
		// settings open again.
		settings.findViewById(R.id.tg_scale_screen).performClick();
		settings.findViewById(R.id.back_btn).performClick();
		assertTrue(settings.isFinishing());

		// back on the live view, its list button opens the device list, where the DVR's picture
		// plays all its channels
		page(main, R.id.rb_1);
		main.findViewById(R.id.menu_btn1).performClick();
		idle();
		ListView list = (ListView) main.findViewById(R.id.lvLive);
		assertTrue(waitFor(() -> row(list, "Hall DVR") != null));
		row(list, "Hall DVR").findViewById(R.id.item_img).performClick();
		assertTrue(waitFor(() -> playing(main)));
		PlayLayout play = (PlayLayout) main.findViewById(R.id.play_layout);
		// the picture keeps its shape
		assertEquals(ImageView.ScaleType.FIT_CENTER, play.canvas[0].imgVideo.getScaleType());
		assertEquals(ImageView.ScaleType.FIT_CENTER, play.canvas[1].imgVideo.getScaleType());

		// a double tap shows the tile alone, with the PTZ pad
		tapTile(play, 0);
		tapTile(play, 0);
		View left = main.findViewById(R.id.btn_left);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertTrue(waitFor(() -> LiveViewJobsTest.picture(play.canvas[0]) != null));
		Bitmap before = LiveViewJobsTest.picture(play.canvas[0]);
		// On a grey picture the green channel equals the others, so it stands for brightness.
		int edge = Color.green(before.getPixel(2, before.getHeight() - 4));
		touch(left, MotionEvent.ACTION_DOWN);
		// The press sends MD_LEFT with the saved step as data; the release sends MD_STOP.
		assertEquals(FgPlay.MD_LEFT, devices.dvr.ptzCmd);
		assertEquals(7, devices.dvr.ptzData);
		touch(left, MotionEvent.ACTION_UP);
		assertEquals(FgPlay.MD_STOP, devices.dvr.ptzCmd);
		// turned left, the picture moves right: what was past its right edge, the bright end of the
		// camera's grey ramp, comes in at the left
		assertTrue(waitFor(() -> {
			Bitmap now = LiveViewJobsTest.picture(play.canvas[0]);
			// The margin of 50 demands a clear brightening, not a small change.
			return now != null && Color.green(now.getPixel(2, now.getHeight() - 4)) > edge + 50;
		}));

		// Reopened, the settings show both values as saved.
		settings = openNativeSettings(main);
		assertEquals("7", text(settings, R.id.tv_ptz));
		assertTrue(((ToggleButton) settings.findViewById(R.id.tg_scale_screen)).isChecked());
	}

	/** True when every device client of the account takes pushes as push says. */
	boolean pushes(boolean push) {
		SimHost host = SimHost.get();
		// PlayerClient adds and removes clients while holding the host's lock, so the list is read
		// under the same lock.
		synchronized (host) {
			for (SimHost.Client c : host.clients) {
				// Clients of other users and local-mode ones (user null) are skipped; with none of
				// the account's clients left, this is true.
				if (DeviceJobsTest.USER.equals(c.user) && c.push != push) {
					return false;
				}
			}
		}
		return true;
	}

	/** Do-not-disturb and voice, saved in the native settings, as the push service uses them on an alarm. */
	@Test
	public void doNotDisturbAndVoiceReachTheAlarm() throws Exception {
		// the host can play the alarm sound of the app's resources; Garden is armed in the cloud
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		SimHost.AlarmPush armed = new SimHost.AlarmPush();
		armed.enable = 1;
		devices.account.alarmPush.put(devices.garden.id, armed);
		AcMain main = devices.login();
		NotificationManager nm = (NotificationManager) devices.app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppMain appMain = (AppMain) devices.app;
		AcNativeSetting settings = openNativeSettings(main);
		ToggleButton quiet = (ToggleButton) settings.findViewById(R.id.cbwurao);
		ToggleButton voice = (ToggleButton) settings.findViewById(R.id.cbvoice);
		assertFalse(quiet.isChecked());
		assertFalse(voice.isChecked());

		quiet.performClick();
		// Do-not-disturb turns off pushes on each of the account's sessions.
		assertTrue(waitFor(() -> pushes(false)));
		devices.host.raiseAlarm(devices.garden.id, 1);
		// Nothing should arrive, so there is no event to wait for; the alarm gets a fixed time
		// instead.
		Thread.sleep(2500);
		idle();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertTrue(appMain.getAlarmList().isEmpty());

		// Quiet goes off again and voice on, so the next alarm must give a notification and a
		// sound.
		quiet.performClick();
		voice.performClick();
		assertTrue(waitFor(() -> pushes(true)));
		devices.host.raiseAlarm(devices.garden.id, 1);
		assertTrue(waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1));
		assertEquals("Garden", appMain.getAlarmList().get(0).getName());
		assertEquals(ShadowMediaPlayer.State.STARTED,
				shadowOf(devices.service.get().mediaPlayerAlarm).getState());
		settings.findViewById(R.id.back_btn).performClick();

		settings = openNativeSettings(main);
		assertFalse(((ToggleButton) settings.findViewById(R.id.cbwurao)).isChecked());
		assertTrue(((ToggleButton) settings.findViewById(R.id.cbvoice)).isChecked());
	}

	@Test
	public void statisticsShowLiveViewTrafficAfterRestartAndClear() throws Exception {
		devices.host.camera("SIMCAM002").online = true;
		// login(true) remembers the login, so that devices.start() after restart() reaches the
		// home screen.
		AcMain main = devices.login(true);
		playFromList(main, devices.openList(main), "Garden");
		Thread.sleep(1000);
		idle();
		// leaving the live view keeps its count
		page(main, R.id.rb_6);
		long garden = ((AppMain) devices.app).getDataCount();
		// About one second of stream: at least 1 KB and under 1 MB.
		assertTrue("count " + garden, garden >= 1024 && garden < 1024 * 1024);
		// the live view's delayed stop runs while away; a later visit counts and adds its own bytes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		playFromList(main, devices.openList(main), "Porch");
		PlayLayout play = (PlayLayout) main.findViewById(R.id.play_layout);
		Thread.sleep(1000);
		idle();
		long early = play.getDataCount();
		Thread.sleep(1000);
		idle();
		long porch = play.getDataCount();
		// The count grows while Porch plays, so it is live, not a total taken once.
		assertTrue(early + " then " + porch, porch > early);
		page(main, R.id.rb_6);
		long count = ((AppMain) devices.app).getDataCount();
		// The total holds Garden's kept bytes plus Porch's, so it is at least their sum.
		assertTrue(count + " of " + garden + " and " + porch, count >= garden + porch);
		main.findViewById(R.id.rl_data_count).performClick();
		AcStatistics statistics = (AcStatistics) AppStart.nextScreen();
		// Integer division: 150000 bytes shows as "146K".
		String kb = count / 1024 + "K";
		assertEquals(kb, text(statistics, R.id.tv_data));
		assertEquals(kb, text(statistics, R.id.tv_data_today));
		assertEquals(kb, text(statistics, R.id.tv_data_month));
		assertEquals(kb, text(statistics, R.id.tv_data_history));

		// started again, the totals keep it
		devices.restart();
		main = (AcMain) devices.start();
		page(main, R.id.rb_6);
		main.findViewById(R.id.rl_data_count).performClick();
		statistics = (AcStatistics) AppStart.nextScreen();
		// The count of the current run starts at 0 after the restart; today, month and history
		// keep the bytes of the run before.
		assertEquals("0K", text(statistics, R.id.tv_data));
		assertEquals(kb, text(statistics, R.id.tv_data_today));
		assertEquals(kb, text(statistics, R.id.tv_data_month));
		assertEquals(kb, text(statistics, R.id.tv_data_history));

		statistics.findViewById(R.id.btn_clear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Right after clearing, the fields read "0" with no "K"; reopened, the screen shows "0K".
		assertEquals("0", text(statistics, R.id.tv_data_today));
		assertEquals("0", text(statistics, R.id.tv_data_month));
		assertEquals("0", text(statistics, R.id.tv_data_history));
		assertEquals(0, ((AppMain) devices.app).getDataCount());
		// the cleared totals read back when the screen opens again
		statistics.finish();
		main.findViewById(R.id.rl_data_count).performClick();
		assertEquals("0K", text(AppStart.nextScreen(), R.id.tv_data_history));
	}

	@Test
	public void wifiToolShowsQrCodeOfNetworkAndPassword() throws Exception {
		// the phone is on the network "Home" with its Wi-Fi switched off
		WifiManager wifi = (WifiManager) devices.app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo home = ShadowWifiInfo.newInstance();
		shadowOf(home).setSSID("Home");
		shadowOf(wifi).setConnectionInfo(home);
		// Wi-Fi starts off so the check below shows that the tool turns it on.
		wifi.setWifiEnabled(false);
		AcMain main = devices.login();
		page(main, R.id.rb_6);
		main.findViewById(R.id.rl_wifi_settings).performClick();
		AcWifiTool tool = (AcWifiTool) AppStart.nextScreen();
		EditText ssid = (EditText) tool.findViewById(R.id.txt_wifi_ssid);
		// The network name is filled in after the screen opens, so it is polled.
		assertTrue(waitFor(() -> ssid.length() > 0));
		assertTrue(wifi.isWifiEnabled());
		assertEquals("Home", ssid.getText().toString());

		((EditText) tool.findViewById(R.id.txt_wifi_pass)).setText("home-key");
		tool.findViewById(R.id.wifi_tool_next).performClick();
		AcWifiScanQr qr = (AcWifiScanQr) AppStart.nextScreen();
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.logo)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		// The bitmap is decoded back with ZXing, so the test checks what a scanner would read, not
		// how it was drawn.
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
		// The code holds the network name and password joined by "@".
		assertEquals("Home@home-key", new QRCodeReader().decode(binary).getText());

		qr.findViewById(R.id.wifi_tool_finish).performClick();
		assertTrue(qr.isFinishing());
		// Finishing the QR screen also closes the Wi-Fi tool under it.
		assertTrue(tool.isFinishing());
	}

	/** Whether the home screen's update check (it asks 4 s after the screen shows) is under way. */
	static boolean checkingForUpdate() {
		// The check is found by the class of its thread, so it counts as over once no thread of
		// that class is alive.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof UpdataNewVision);
	}

	@Test
	public void checkUpdateShowsTheVersion() throws Exception {
		AcMain main = devices.login();
		page(main, R.id.rb_6);
		main.findViewById(R.id.rl_update).performClick();
		Activity update = AppStart.nextScreen();
		assertEquals(update.getString(R.string.version_number) + "1.0", text(update, R.id.version));
		assertEquals(update.getString(R.string.abouttitle) + update.getString(R.string.app_name),
				text(update, R.id.tv_title));
		// the update server has nothing newer than 1.0: the home screen's check offers nothing
		assertTrue(waitFor(() -> !checkingForUpdate()));
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerVersionOfferedAtHomeDownloadedAndInstalled() throws Exception {
		devices.login(true);
		// The first run's check ends before newVerNo changes, so it can't be the one that offers
		// 1.1.
		assertTrue(waitFor(() -> !checkingForUpdate()));
		// started again with the login remembered, the splash goes straight to the home screen
		devices.restart();
		// Set before start(), so the new run's check sees 1.1, which is above 1.0.
		devices.host.newVerNo = "1.1";
		AcMain main = (AcMain) devices.start();
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.version_new), shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		// A lambda can only capture effectively final locals, so a one-element array holds the
		// intent it finds.
		assertTrue(waitFor(() -> (install[0] = shadowOf(devices.app).getNextStartedActivity()) != null));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The downloaded file is as long as the size the server announced, so all of it arrived.
		assertEquals(devices.host.newVerSize, new File(install[0].getData().getPath()).length());
	}
}
