package com.MeldeRix;

import static com.MeldeRix.DeviceJobsTest.row;
import static com.MeldeRix.DeviceJobsTest.toast;
import static com.MeldeRix.DeviceJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.entity.Config;
import com.MeldeRix.entity.VideoCanvas;
import com.MeldeRix.fragment.FgPlay;
import com.Player.Core.PlayerCore;
import com.Player.sim.SimCamera;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The live view jobs, from the device list a user reaches after logging in (with the account and
 * devices DeviceJobsTest sets up): a camera's picture, and snapshot, recording, sound, talk-back
 * and main/sub stream from the live view's controls; a DVR's channels in a grid. PTZ is
 * SettingsJobsTest's, with the step it saves. The camera
 * sends H.264 and G.711 A-law; what is shown, saved and heard is read back.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewJobsTest {
	DeviceJobsTest devices = new DeviceJobsTest();
	AcMain main;
	ListView list;
	FgPlay live;

	@Before
	public void setUp() throws Exception {
		// The account, devices and simulated cameras come from DeviceJobsTest; this class only
		// adds storage and the live view.
		devices.setUp();
		// a device with its storage in place
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = devices.login();
		list = devices.openList(main);
		live = main.fgPlay;
	}

	/** Leaves the live view as the app does when it goes to the background: all stops 5 s later. */
	@After
	public void tearDown() {
		// Guarded because setUp can fail before the live view has a layout, and devices still have
		// to be torn down.
		if (live != null && live.playLayout != null) {
			live.playLayout.stopDelayed(true);
			// Six seconds of main-looper time passes the 5 s delayed stop, so playing has ended
			// before devices.tearDown.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		}
		devices.tearDown();
	}

	/** Taps the camera's row in the device list and returns its tile once its picture shows. */
	VideoCanvas play(String name) throws Exception {
		View row = row(list, name);
		list.performItemClick(row, list.getPositionForView(row), 0);
		// The tap plays into the tile at the layout's current index.
		VideoCanvas tile = live.playLayout.canvas[live.playLayout.index];
		assertTrue(waitFor(() -> picture(tile) != null));
		return tile;
	}

	/** Playing, past the thumbnail the tile takes of its first picture through the snapshot path. */
	VideoCanvas playing(String name) throws Exception {
		VideoCanvas tile = play(name);
		// Waits for the first-picture thumbnail to be written and its snapshot flag to clear, so a
		// test's own snapshot or recording doesn't overlap it.
		assertTrue(waitFor(() -> new File(Config.ThumbDir + tile.DevId + ".jpg").exists() && !tile.GetIsSnapPicture()));
		return tile;
	}

	/** The camera's picture in the tile (the placeholder is another size), null while none shows. */
	static Bitmap picture(VideoCanvas tile) {
		Drawable d = tile.imgVideo.getDrawable();
		Bitmap bm = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		// Only a bitmap as wide as the player's frame counts. The placeholder, or a drawable that
		// isn't a BitmapDrawable, gives null.
		return bm != null && bm.getWidth() == tile.player.GetPlayFrameWidht() ? bm : null;
	}

	static int[] pixels(Bitmap bm) {
		int[] p = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(p, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		return p;
	}

	static File[] files(String dir, String ext) {
		File[] found = new File(dir).listFiles((d, name) -> name.endsWith(ext));
		// listFiles returns null when the folder isn't there yet. An empty array lets waits simply
		// read a length of 0.
		return found == null ? new File[0] : found;
	}

	View view(int id) {
		return live.getView().findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	int image(int id) {
		// The id of the drawable resource the button shows, so icon changes can be checked by
		// resource.
		return shadowOf(((ImageButton) view(id)).getDrawable()).getCreatedFromResId();
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void cameraTappedInDeviceListPlaysInLiveView() throws Exception {
		// The offline camera is tapped first, and its only check is the offline message.
		list.performItemClick(row(list, "Porch"), list.getPositionForView(row(list, "Porch")), 0);
		assertEquals(main.getString(R.string.camera_offline), toast());

		VideoCanvas tile = play("Garden");
		assertTrue(waitFor(() -> main.getString(R.string.playing).equals(text(R.id.tvState))));
		assertEquals("Garden", text(R.id.tv_title));
		// the camera's sub stream, a bar sweeping across a ramp
		assertEquals(176, picture(tile).getWidth());
		assertEquals(144, picture(tile).getHeight());
		// A later picture must differ from the first, so a frozen frame fails.
		int[] first = pixels(picture(tile));
		assertTrue(waitFor(() -> picture(tile) != null && !Arrays.equals(first, pixels(picture(tile)))));
	}

	@Test
	public void snapshotSavesAJpeg() throws Exception {
		VideoCanvas tile = playing("Garden");
		String dir = Config.UserImageDir + "Garden/";
		view(R.id.btn_snap).performClick();
		assertEquals(main.getString(R.string.image_save_in) + dir, toast());
		// Exactly one jpeg and the snapshot flag cleared, so the file is complete before it is
		// decoded.
		assertTrue(waitFor(() -> files(dir, ".jpeg").length == 1 && !tile.GetIsSnapPicture()));
		Bitmap saved = BitmapFactory.decodeFile(files(dir, ".jpeg")[0].getPath());
		assertEquals(176, saved.getWidth());
		assertEquals(144, saved.getHeight());
	}

	@Test
	public void recordingStoppedLeavesAnMp4() throws Exception {
		VideoCanvas tile = playing("Garden");
		String dir = Config.UserImageDir + "Garden/";
		CheckBox record = (CheckBox) view(R.id.btn_record);
		record.performClick();
		// Recording has to be writing MP4 data before the one second of recording starts, or the
		// file may hold no frame.
		assertTrue(waitFor(() -> tile.player.isWriteMp4Data));
		Thread.sleep(1000);
		assertTrue(record.isChecked());
		record.performClick();
		assertEquals(main.getString(R.string.video_save_in) + dir, toast());
		// The folder must hold the mp4 and nothing else, so no second file is left beside it.
		assertTrue(waitFor(() -> files(dir, ".mp4").length == 1 && new File(dir).list().length == 1));
		assertFalse(record.isChecked());
		DemuxerTrack track = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(files(dir, ".mp4")[0])).getVideoTrack();
		assertEquals(Codec.H264, track.getMeta().getCodec());
		// Each plane buffer is 176 * 144 = 25344 bytes, enough for the luma of a sub-stream frame.
		Picture first = new H264Decoder().decodeFrame(track.nextFrame().getData(), new byte[3][176 * 144]);
		assertEquals(176, first.getCroppedWidth());
		assertEquals(144, first.getCroppedHeight());
	}

	@Test
	public void soundOnPlaysTheCameraAudio() throws Exception {
		AtomicInteger played = new AtomicInteger(), peak = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			// 16-bit little-endian PCM: the low byte is masked to unsigned and the high byte keeps
			// its sign. For example, 0x40, 0x1F gives 0x1F40 = 8000. A trailing odd byte is
			// skipped.
			for (int i = 0; i + 1 < data.length; i += 2) {
				peak.accumulateAndGet(Math.abs((short) ((data[i] & 0xff) | data[i + 1] << 8)), Math::max);
			}
			// Counts bytes, so the 8000 awaited below is 4000 samples.
			played.addAndGet(data.length);
		});
		playing("Garden");
		// Sound is off until the button is pressed.
		assertEquals(0, played.get());
		view(R.id.playview_cloud_sound).performClick();
		assertTrue(waitFor(() -> played.get() > 8000 && image(R.id.playview_cloud_sound) == R.drawable.playview_cloud_sound_h));
		// the camera's 440 Hz tone of amplitude 8000, decoded from A-law
		assertTrue("peak " + peak, peak.get() > 7500 && peak.get() < 8500);
	}

	@Test
	public void talkHeldSendsTheMicrophoneToTheCamera() throws Exception {
		VideoCanvas tile = playing("Garden");
		SimCamera camera = devices.garden;
		view(R.id.playview_cloud_talk).performClick();
		View talk = view(R.id.talk);
		assertTrue(talk.isShown());
		touch(talk, MotionEvent.ACTION_DOWN, 1, 1);
		// The press is held until the camera has received talk data.
		assertTrue(waitFor(() -> camera.talk.size() >= 3200));
		// in the codec of the camera's own sound
		assertEquals(PlayerCore.NPC_D_MON_CODEC_ID_AUDIO_PCMA, camera.talkCodec);
		// Talk is on only while the press is held, and off once it is released.
		assertTrue(tile.IsPPt());
		touch(talk, MotionEvent.ACTION_UP, 1, 1);
		assertFalse(tile.IsPPt());
	}

	@Test
	public void streamButtonSwitchesToTheMainStream() throws Exception {
		VideoCanvas tile = playing("Garden");
		// Playing starts on the sub stream, shown by the SD icon.
		assertTrue(waitFor(() -> image(R.id.playview_cloud_stream) == R.drawable.playview_sd));
		view(R.id.playview_cloud_stream).performClick();
		// After the switch the camera reports stream 0 and the picture is 352 wide, where the sub
		// stream was 176.
		assertTrue(waitFor(() -> devices.garden.stream == 0 && picture(tile) != null && picture(tile).getWidth() == 352
				&& image(R.id.playview_cloud_stream) == R.drawable.playview_hd));
	}

	@Test
	public void dvrThumbnailPlaysItsChannelsInAGrid() throws Exception {
		// The DVR's thumbnail is tapped, not its row.
		row(list, "Hall DVR").findViewById(R.id.item_img).performClick();
		VideoCanvas[] tiles = live.playLayout.canvas;
		assertTrue(waitFor(() -> picture(tiles[0]) != null && picture(tiles[1]) != null));
		assertEquals("Hall CH1", tiles[0].Name);
		assertEquals("Hall CH2", tiles[1].Name);
		// Both channels sit in the same parent, one grid.
		assertEquals(tiles[0].getView().getParent(), tiles[1].getView().getParent());
		// The third tile stays empty.
		assertNull(picture(tiles[2]));
		// each tile plays its own channel: below the bar that sweeps the top half, the pictures differ
		Bitmap one = picture(tiles[0]), two = picture(tiles[1]);
		long diff = 0;
		// Starts 16 rows below the middle to keep clear of the bar. At 176x144 that is rows 88 to
		// 143: 56 rows, 9856 pixels.
		for (int y = one.getHeight() / 2 + 16; y < one.getHeight(); y++) {
			for (int x = 0; x < one.getWidth(); x++) {
				diff += Math.abs(Color.green(one.getPixel(x, y)) - Color.green(two.getPixel(x, y)));
			}
		}
		// The mean green difference per pixel must be above 16.
		assertTrue("diff " + diff, diff / (one.getWidth() * (one.getHeight() / 2 - 16)) > 16);
	}

	/** The empty grid's last page was shown: the states it polled before the DVR's grid of 4 are dropped. */
	@Test
	public void dvrGridAfterLastPageOfEmptyGrid() throws Exception {
		main.findViewById(R.id.rb_1).performClick();
		DeviceJobsTest.idle();
		// swiped to the last of the empty grid's 4 pages
		live.playLayout.setCurrentItem(3);
		list = devices.openList(main);
		// Gives the empty grid's pages time to poll their states before the DVR is played.
		Thread.sleep(500);
		row(list, "Hall DVR").findViewById(R.id.item_img).performClick();
		// The DVR's grid of 4 replaces the empty grid.
		assertEquals(4, live.playLayout.canvas.length);
		VideoCanvas[] tiles = live.playLayout.canvas;
		assertTrue(waitFor(() -> picture(tiles[0]) != null && picture(tiles[1]) != null));
	}

	@Test
	public void stopButtonStopsThenPlaysAgain() throws Exception {
		VideoCanvas tile = playing("Garden");
		view(R.id.playview_cloud_stop).performClick();
		// Stop clears the picture and shows the stop state. A second press plays again.
		assertTrue(waitFor(() -> picture(tile) == null && main.getString(R.string.stop).equals(text(R.id.tvState))));
		view(R.id.playview_cloud_stop).performClick();
		assertTrue(waitFor(() -> picture(tile) != null && main.getString(R.string.playing).equals(text(R.id.tvState))));
	}

	@Test
	public void layoutChoiceSetsTileCountAndIsSaved() throws Exception {
		playing("Garden");
		// The layout choice is kept as ROW_TOTAL in preferences named after FgPlay's class.
		SharedPreferences saved = main.getSharedPreferences(FgPlay.class.getName(), Context.MODE_PRIVATE);
		view(R.id.rb_prew4).performClick();
		assertEquals(4, live.playLayout.gettotal());
		assertEquals(4, saved.getInt("ROW_TOTAL", 0));
		view(R.id.rb_prew1).performClick();
		assertEquals(1, live.playLayout.gettotal());
		assertEquals(1, saved.getInt("ROW_TOTAL", 0));
	}
}
