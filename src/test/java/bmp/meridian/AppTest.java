package bmp.meridian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/** Starts the app as a user does and follows it from screen to screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	final List<Activity> screens = new ArrayList<Activity>();

	/**
	 * Frames run only as the clock moves: the screens' endless animations would otherwise keep the
	 * main looper busy for ever.
	 */
	@Before
	public void pauseFrames() {
		ShadowChoreographer.setPaused(true);
	}

	/** The screens stay undestroyed, so their timers run on: stop them before the next test. */
	@After
	public void stopTimers() throws Exception {
		for (Activity screen : screens) {
			for (Field field : screen.getClass().getDeclaredFields()) {
				if (field.getType() == Timer.class) {
					field.setAccessible(true);
					Timer timer = (Timer) field.get(screen);
					if (timer != null) {
						timer.cancel();
					}
				}
			}
		}
	}

	/** The launcher's start: the welcome screen, with the point database installed. */
	BodyMeridianPointActivity start() {
		return build(BodyMeridianPointActivity.class, null);
	}

	/** The screen that {@code from} started last, brought up with the intent it was given. */
	<T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return build(type, intent);
	}

	/** Creates, shows and lays out a screen, as the system does for an intent. */
	<T extends Activity> T build(Class<T> type, Intent intent) {
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		screens.add(screen);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return screen;
	}

	/** The map, entered from the welcome screen. */
	Touch map() {
		BodyMeridianPointActivity welcome = start();
		welcome.findViewById(R.id.enter).performClick();
		Touch touch = next(welcome, Touch.class);
		settle(500);
		return touch;
	}

	/** The point view, opened from the map's info button with this text in the input. */
	PointView pointView(Touch touch, String point) {
		((android.widget.TextView) touch.findViewById(R.id.textPoint)).setText(point);
		touch.findViewById(R.id.getInfo).performClick();
		PointView view = next(touch, PointView.class);
		settle(600);
		return view;
	}

	/** Lets the screens' timers run for {@code ms} and handles what they posted. */
	static void settle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** The text a screen shows in this view. */
	static String text(Activity screen, int id) {
		return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
	}

	/** Builds the screen's options menu and picks the item with this title. */
	static void menu(Activity activity, String title) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle())) {
				activity.onMenuItemSelected(0, item);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Passes a screen's result back to the screen that asked for it. */
	static void returnResult(Activity from, Activity to) {
		shadowOf(to).receiveResult(shadowOf(to).peekNextStartedActivityForResult().intent,
				shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}
}
