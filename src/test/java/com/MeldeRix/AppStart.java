package com.MeldeRix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.MeldeRix.utils.StreamData;
import com.Player.sim.CloudServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program in its host, Robolectric: starts the cloud server stand-in, points the app's
 * server setting at it, launches the manifest's launcher activity, runs the main looper through the
 * splash until no further screen opens, and prints the screen reached (activity and visible texts).
 * Run it with mvn -q test -Dtest=AppStart (its name matches no surefire pattern, so mvn test leaves
 * it out). The tests follow the screens with its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		freshInstall();
		Activity screen = launch();
		// Each screen may open the next one (the splash opens the login screen, for example); the
		// last screen that opens nothing further is the one printed.
		for (Activity next; (next = nextScreen()) != null;) {
			screen = next;
		}
		System.out.println(describe(screen));
	}

	/**
	 * The host's side of a fresh install set to the cloud server stand-in: starts the stand-in, makes
	 * the app's data folder (as Android does at install) and saves the server setting where the app
	 * keeps it, ConfigXml.xml in that folder, with no user yet.
	 */
	public static void freshInstall() {
		CloudServer.start();
		// The same path the tests clear in setUp, so this run and the tests share one data folder
		// layout.
		File data = new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName());
		data.mkdirs();
		// The config path must be set before writeToXML, which writes to it.
		StreamData.ConfigXmlname = new File(data, StreamData.ConfigXmlname_1).getPath();
		StreamData.WebAddress = "127.0.0.1";
		StreamData.UserName = "";
		StreamData.Password = "";
		StreamData.isRemenber = false;
		// Saved last, after every field above is set, so the file holds the local address and an
		// empty user.
		AcLogin.writeToXML();
	}

	/** Builds the activity the launcher intent names, as the launcher starts it. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		return build(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	static Activity build(Intent intent) throws Exception {
		// getComponent() must name an explicit class: the launcher intent and the intents the app
		// starts do, and an implicit intent would fail here with a NullPointerException.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, postCreate and resume, and makes it
		// visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Runs the main looper, and its clock, until done is true; at most about 10 s of app time (and
	 * 4 s of real time for the background threads). Returns done's last value.
	 */
	public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms of looper clock make the 10 s of app time; 200 sleeps of 20 ms make
		// the 4 s of real time.
		for (int i = 0; i < 200; i++) {
			if (done.getAsBoolean()) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// idleFor only moves the looper's clock, so this real sleep is what gives the
			// background threads time to run.
			Thread.sleep(20);
		}
		return done.getAsBoolean();
	}

	/** Waits as idleUntil does for the app to start an activity and builds it; null when none starts. */
	public static Activity nextScreen() throws Exception {
		final Intent[] started = new Intent[1];
		final Application app = RuntimeEnvironment.getApplication();
		// getNextStartedActivity() removes the intent it returns, so it is kept in the array for
		// build.
		if (!idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null)) {
			return null;
		}
		return build(started[0]);
	}

	/** The texts of the activity's visible views, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	static void collect(View view, List<String> texts) {
		// isShown() is false when this view or any ancestor is hidden, so a hidden subtree is
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder("Screen: ").append(activity.getClass().getName());
		for (String text : texts(activity)) {
			sb.append("\n  ").append(text);
		}
		return sb.toString();
	}
}
