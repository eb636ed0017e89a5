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

import com.Player.Core.PlayerCore;
import com.Player.sim.SimHost;

import java.util.ArrayList;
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
 * The player's failure path, which the live view's tests don't take: a video tile (VideoCanvas)
 * playing a camera that is offline.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCanvasPlayTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Application app;
	List<PlayerCore> players = new ArrayList<PlayerCore>();

	@Before
	public void setUp() {
		// Fresh cameras for each test, so setting online to false here doesn't leak into other
		// tests.
		SimHost.reset();
		app = RuntimeEnvironment.getApplication();
		Config.InitUserDir("127.0.0.1", "tester", tmp.getRoot().getPath());
	}

	@After
	public void tearDown() {
		for (PlayerCore player : players) {
			// @After runs even when an assertion failed, so every player started is stopped.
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
		// An offline camera never plays, so the tile ends in the failure state; idleUntil waits
		// for it.
		assertTrue(idleUntil(() -> canvas.getState() == PlayLayout.CONNECTTING_FAIL));
		assertEquals(3, canvas.player.GetPlayerState());
		assertFalse(canvas.isPlayed());
		assertNull(picture(canvas));
	}
}
