package com.MeldeRix.entity;

import static com.MeldeRix.AppStart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;
import com.Player.sim.SimHost;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The player's failure paths, which the live view's tests don't take: a video tile (VideoCanvas)
 * playing a camera that is offline, and a time playback refused by PlayerCore, as the playback
 * screen drives it, after which the player must still play.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCanvasPlayTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Application app;
	List<PlayerCore> players = new ArrayList<PlayerCore>();

	@Before
	public void setUp() {
		SimHost.reset();
		app = RuntimeEnvironment.getApplication();
		Config.InitUserDir("127.0.0.1", "tester", tmp.getRoot().getPath());
	}

	@After
	public void tearDown() {
		for (PlayerCore player : players) {
			player.Stop();
		}
	}

	/** A tile prepared and started as the live view does. */
	VideoCanvas play(String devId) {
		VideoCanvas canvas = new VideoCanvas(352, 288, app, false);
		canvas.Prepare(0, devId, devId, devId, true);
		players.add(canvas.player);
		canvas.Play();
		return canvas;
	}

	/** The camera's picture in the tile (the placeholder is smaller), null while none shows. */
	static Bitmap picture(VideoCanvas canvas) {
		Drawable d = canvas.imgVideo.getDrawable();
		Bitmap bm = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		return bm != null && bm.getWidth() == canvas.player.GetPlayFrameWidht() ? bm : null;
	}

	@Test
	public void offlineCameraShowsItsFailure() throws Exception {
		SimHost.get().camera("SIMCAM002").online = false;
		VideoCanvas canvas = play("SIMCAM002");
		assertTrue(idleUntil(() -> canvas.getState() == PlayLayout.CONNECTTING_FAIL));
		assertEquals(3, canvas.player.GetPlayerState());
		assertFalse(canvas.isPlayed());
		assertNull(picture(canvas));
	}

	static TDateTime time(Calendar c) {
		TDateTime t = new TDateTime();
		t.iYear = c.get(Calendar.YEAR);
		t.iMonth = c.get(Calendar.MONTH) + 1;
		t.iDay = c.get(Calendar.DAY_OF_MONTH);
		t.iHour = c.get(Calendar.HOUR_OF_DAY);
		t.iMinute = c.get(Calendar.MINUTE);
		t.iSecond = c.get(Calendar.SECOND);
		return t;
	}

	/** Time playback of the camera's recordings from yesterday 00:00 to now, as the playback screen asks. */
	static boolean playTimeFile(PlayerCore player) {
		Calendar end = Calendar.getInstance();
		Calendar begin = (Calendar) end.clone();
		begin.add(Calendar.DAY_OF_MONTH, -1);
		begin.set(Calendar.HOUR_OF_DAY, 0);
		begin.set(Calendar.MINUTE, 0);
		return player.PlayTimeFile(time(begin), time(end), 0);
	}

	@Test
	public void aRefusedTimePlaybackLeavesThePlayerFreeToPlay() throws Exception {
		PlayerCore player = new PlayerCore(app, 1);
		players.add(player);
		player.InitParam("SIMCAM001", 1, new ImageView(app));
		// time playback needs the device source; any other server type is refused
		assertFalse(playTimeFile(player));
		player.ServerType = 0;
		playTimeFile(player);
		assertTrue(idleUntil(() -> player.PlayCoreGetCameraPlayerState() == 2 && player.GetCurrentTime_Int() > 0));
	}
}
