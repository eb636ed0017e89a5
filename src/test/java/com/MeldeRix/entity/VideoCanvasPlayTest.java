package com.MeldeRix.entity;

import static com.MeldeRix.AppStart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;
import com.Player.sim.SimCamera;
import com.Player.sim.SimHost;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The player jobs as a video tile (VideoCanvas) drives PlayerCore against a simulated camera that
 * sends H.264 and G.711 A-law, checked down to what is shown, saved and heard: the moving picture,
 * the snapshot's JPEG, the recording's H.264 track, the decoded sound and the talk-back codec, a
 * camera that is offline; and a refused time playback, as the playback screen drives PlayerCore.
 * Real bitmaps (native graphics) so that what is drawn and saved can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
		// a device with its storage in place
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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

	/**
	 * Playing, past the preview snapshot of the first picture and the thumbnail the tile takes
	 * 500 ms after playing starts, which both use the player's snapshot path.
	 */
	VideoCanvas playing(String devId) throws Exception {
		VideoCanvas canvas = play(devId);
		assertTrue(idleUntil(() -> canvas.getState() == PlayLayout.PLAYING && picture(canvas) != null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(idleUntil(() -> new File(Config.ThumbDir + devId + ".jpg").exists() && !canvas.GetIsSnapPicture()));
		return canvas;
	}

	/** The camera's picture in the tile (the placeholder is smaller), null while none shows. */
	static Bitmap picture(VideoCanvas canvas) {
		Drawable d = canvas.imgVideo.getDrawable();
		Bitmap bm = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		return bm != null && bm.getWidth() == canvas.player.GetPlayFrameWidht() ? bm : null;
	}

	static int[] pixels(Bitmap bm) {
		int[] p = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(p, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		return p;
	}

	static File[] files(String dir, String ext) {
		File[] found = new File(dir).listFiles((d, name) -> name.endsWith(ext));
		return found == null ? new File[0] : found;
	}

	@Test
	public void liveViewShowsTheCameraPictureMoving() throws Exception {
		VideoCanvas canvas = playing("SIMCAM001");
		// the sub stream of the camera, a bar sweeping across a ramp
		Bitmap shown = picture(canvas);
		assertEquals(176, shown.getWidth());
		assertEquals(144, shown.getHeight());
		int[] first = pixels(shown);
		assertTrue(idleUntil(() -> !Arrays.equals(first, pixels(picture(canvas)))));
		assertTrue(canvas.getPlayFrameRate().endsWith("P2P"));
	}

	@Test
	public void snapshotSavesAJpegOfThePicture() throws Exception {
		VideoCanvas canvas = playing("SIMCAM001");
		String dir = Config.UserImageDir + "SIMCAM001/";
		canvas.setSnap();
		assertTrue(idleUntil(() -> files(dir, ".jpeg").length == 1 && !canvas.GetIsSnapPicture()));
		byte[] jpeg = Files.readAllBytes(files(dir, ".jpeg")[0].toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(176, saved.getWidth());
		assertEquals(144, saved.getHeight());
	}

	@Test
	public void recordingWritesAnMp4OfTheH264Stream() throws Exception {
		VideoCanvas canvas = playing("SIMCAM001");
		String dir = Config.UserImageDir + "SIMCAM001/";
		assertTrue(canvas.setVideo());
		assertTrue(canvas.getVideoRecordState());
		assertTrue(idleUntil(() -> canvas.player.isWriteMp4Data));
		Thread.sleep(1500);
		assertTrue(canvas.setVideo());
		File ext = Environment.getExternalStorageDirectory();
		assertTrue(idleUntil(() -> files(dir, ".mp4").length == 1 && files(ext.getPath(), ".mp4").length == 0
				&& files(dir, ".tmp").length == 0));
		assertFalse(canvas.getVideoRecordState());

		MP4Demuxer mp4 = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(files(dir, ".mp4")[0]));
		DemuxerTrack track = mp4.getVideoTracks().get(0);
		assertEquals(Codec.H264, track.getMeta().getCodec());
		assertTrue(track.getMeta().getTotalFrames() >= 5);
		Picture first = new H264Decoder().decodeFrame(track.nextFrame().getData(), new byte[3][176 * 144]);
		assertEquals(176, first.getCroppedWidth());
		assertEquals(144, first.getCroppedHeight());
	}

	@Test
	public void soundIsDecodedFromALawAndTalkBackTakesItsCodec() throws Exception {
		List<byte[]> played = new ArrayList<byte[]>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (played) {
				played.add(data.clone());
			}
		});
		VideoCanvas canvas = playing("SIMCAM001");
		canvas.setIsAudio(true);
		assertTrue(canvas.IsAudio());
		assertTrue(idleUntil(() -> {
			synchronized (played) {
				return played.size() >= 5;
			}
		}));
		// the camera's 440 Hz tone of amplitude 8000, decoded from A-law
		int peak = 0;
		synchronized (played) {
			for (byte[] pcm : played) {
				for (int i = 0; i + 1 < pcm.length; i += 2) {
					peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | pcm[i + 1] << 8)));
				}
			}
		}
		assertTrue("peak " + peak, peak > 7500 && peak < 8500);

		// talk-back goes out in the codec of the camera's own sound, G.711 A-law
		SimCamera camera = SimHost.get().camera("SIMCAM001");
		canvas.setPPT(true);
		assertTrue(idleUntil(() -> camera.talk.size() > 0));
		assertEquals(PlayerCore.NPC_D_MON_CODEC_ID_AUDIO_PCMA, camera.talkCodec);
		canvas.setPPT(false);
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
