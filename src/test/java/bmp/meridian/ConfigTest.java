/*
 * Checks that the settings screen writes its four choices to the shared preferences on OK and not
 * on cancel, and that the map honours them. settings opens Config from the welcome screen, which
 * stays alive so it can be reopened. The saved keys are ScreenKeepOn, MarkOn, FontType and
 * SoundState.
 */
package bmp.meridian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

public class ConfigTest extends AppTest {

	Config settings(BodyMeridianPointActivity welcome) {
		welcome.findViewById(R.id.configSet).performClick();
		return next(welcome, Config.class);
	}

	@Test
	public void okSavesTheFourChoicesAndTheMapUsesThem() {
		BodyMeridianPointActivity welcome = start();
		Config config = settings(welcome);
		// Screen-on, labels on, big font and vibration are stored as "ON", "ON", "2" and "1".
		config.findViewById(R.id.configScreenOn).performClick();
		config.findViewById(R.id.configMarkOn).performClick();
		config.findViewById(R.id.bigFont).performClick();
		config.findViewById(R.id.shockOn).performClick();
		config.findViewById(R.id.configOK).performClick();
		assertTrue(config.isFinishing());
		SharedPreferences prefs = BodyMeridianPointActivityTest.prefs();
		assertEquals("ON", prefs.getString("ScreenKeepOn", ""));
		assertEquals("ON", prefs.getString("MarkOn", ""));
		assertEquals("2", prefs.getString("FontType", ""));
		assertEquals("1", prefs.getString("SoundState", ""));

		welcome.findViewById(R.id.enter).performClick();
		Touch touch = next(welcome, Touch.class);
		settle(300);
		// A held wake lock shows that ScreenKeepOn was applied.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		FrameLayout notes = (FrameLayout) touch.findViewById(R.id.pNoteLayout);
		TextView label = null;
		// The first TextView among the note layout's children is taken as a point label.
		for (int i = 0; i < notes.getChildCount() && label == null; i++) {
			if (notes.getChildAt(i) instanceof TextView) {
				label = (TextView) notes.getChildAt(i);
			}
		}
		// Big font gives labels a text size of 12.
		assertEquals(12f, label.getTextSize(), 0.1f);
		AutoCompleteTextView input = (AutoCompleteTextView) touch.findViewById(R.id.textPoint);
		input.setText("合谷");
		// With vibration chosen, picking an autocomplete entry vibrates with the pattern 100, 20.
		input.getOnItemClickListener().onItemClick(null, null, 0, 0);
		Vibrator vibrator = (Vibrator) touch.getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] { 100, 20 }, shadowOf(vibrator).getPattern());
	}

	@Test
	public void cancelKeepsTheSavedChoices() {
		BodyMeridianPointActivity welcome = start();
		Config config = settings(welcome);
		config.findViewById(R.id.musicOff).performClick();
		// OK stores every choice, not just the changed one, so MarkOn is saved as "OFF" here
		// without being touched.
		config.findViewById(R.id.configOK).performClick();
		config = settings(welcome);
		// Reopening shows the saved music choice checked.
		assertEquals(R.id.musicOff, ((android.widget.RadioGroup) config.findViewById(R.id.configMusicSwitch))
				.getCheckedRadioButtonId());
		config.findViewById(R.id.musicOn).performClick();
		config.findViewById(R.id.configMarkOn).performClick();
		config.findViewById(R.id.configCancel).performClick();
		assertTrue(config.isFinishing());
		// Cancel leaves the earlier values: music still off ("2"), marks still "OFF".
		assertEquals("2", BodyMeridianPointActivityTest.prefs().getString("SoundState", ""));
		assertEquals("OFF", BodyMeridianPointActivityTest.prefs().getString("MarkOn", ""));
	}
}
