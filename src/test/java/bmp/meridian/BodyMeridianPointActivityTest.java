/*
 * Checks the welcome screen. It must be the launcher entry, install the database without
 * overwriting an existing one, expire a passed one-year unlock, finish on a CLEAR_TOP launch and
 * route each button to its screen. prefs() and database() name the same preferences file and
 * database path as the app, so other tests reuse them to seed or inspect state.
 */
package bmp.meridian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class BodyMeridianPointActivityTest extends AppTest {

	/**
	 * Uses the same file name and mode as the app's ReadSharedPreferences, so values written here
	 * are what the screens read.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("jlt_user_info", Context.MODE_PRIVATE);
	}

	static File database() {
		return new File(Environment.getExternalStorageDirectory(), "data/test.db");
	}

	@Test
	public void launcherOpensTheWelcomeScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity class comes from the manifest's launch intent, so the test fails if another
		// screen becomes the launcher.
		BodyMeridianPointActivity welcome = (BodyMeridianPointActivity) build(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.enter).getVisibility());
		// GONE shows that the posted database copy has already run by the time build has idled the
		// looper.
		assertEquals(View.GONE, welcome.findViewById(R.id.initPB).getVisibility());
		try (java.io.InputStream raw = welcome.getResources().openRawResource(R.raw.test)) {
			// Byte-for-byte equality with the raw resource proves a full copy onto fresh storage.
			assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(database().toPath()));
		}
		assertEquals("60", prefs().getString("LockTimeLeft", ""));
		StringBuilder shown = new StringBuilder(welcome.getString(R.string.app_name) + " started:");
		for (int id : new int[] { R.id.enter, R.id.configSet, R.id.lockMark, R.id.about }) {
			shown.append(" [").append(((android.widget.Button) welcome.findViewById(id)).getText()).append("]");
		}
		System.out.println(shown);
	}

	@Test
	public void keepsAnExistingDatabase() throws Exception {
		database().getParentFile().mkdirs();
		// Non-database bytes prove that initDatabase only checks existence and never reads or
		// replaces the file.
		Files.write(database().toPath(), "collected".getBytes());
		start();
		assertEquals("collected", new String(Files.readAllBytes(database().toPath())));
	}

	@Test
	public void expiresAPassedYearUnlockAndKeepsAValidOne() {
		// "19000101" sorts before today, so the stamp comparison is positive and the state drops
		// to "3". "99991231" sorts after today, so the state stays "2".
		prefs().edit().putString("LockState", "2").putString("invalidDate", "19000101").commit();
		start();
		assertEquals("3", prefs().getString("LockState", ""));
		prefs().edit().putString("LockState", "2").putString("invalidDate", "99991231").commit();
		start();
		assertEquals("2", prefs().getString("LockState", ""));
	}

	@Test
	public void finishesWhenStartedWithClearTop() {
		Intent exit = new Intent(RuntimeEnvironment.getApplication(), BodyMeridianPointActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(build(BodyMeridianPointActivity.class, exit).isFinishing());
	}

	@Test
	public void buttonsStartTheirScreens() {
		BodyMeridianPointActivity welcome = start();
		welcome.findViewById(R.id.enter).performClick();
		// next consumes the started intent each time, so every click is checked against its own
		// screen.
		next(welcome, Touch.class);
		welcome.findViewById(R.id.configSet).performClick();
		next(welcome, Config.class);
		welcome.findViewById(R.id.lockMark).performClick();
		assertEquals("No", next(welcome, LockState.class).timeEnd);
		welcome.findViewById(R.id.about).performClick();
		// The about button starts no screen, so it is checked through the latest dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
