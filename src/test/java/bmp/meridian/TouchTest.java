/*
 * Exercises the Touch map screen: its starting centre, point search, tapping a dot, panning, the
 * label menu, zoom limits, the trial countdown, leaving with back, and snapshot sharing. The
 * helpers turn raw database coordinates into view positions through the map ImageView's matrix.
 * They also split the children of the note layout into labels (TextViews) and dots (everything
 * else). Several tests change shared preferences, the database file or the /sdcard folder before
 * opening the map, and the snapshot tests put the folder back afterwards.
 */
package bmp.meridian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;

public class TouchTest extends AppTest {

	/** Where the map shows the raw database coordinate x, y now. */
	static float[] onScreen(Touch touch, float x, float y) {
		// A raw coordinate is scaled by touch.sx/6974 and touch.sy/5221 into image pixels, and the
		// image matrix then maps it onto the view. For example, x = 1743 gives about 0.25 × sx
		// before the matrix is applied.
		float[] p = { x * touch.sx / 6974, y * touch.sy / 5221 };
		((ImageView) touch.findViewById(R.id.img_back)).getImageMatrix().mapPoints(p);
		return p;
	}

	static void assertCentredOn(Touch touch, float x, float y) {
		float[] p = onScreen(touch, x, y);
		// A one-pixel tolerance absorbs the float rounding of the matrix mapping.
		assertEquals(touch.centerX, p[0], 1);
		assertEquals(touch.centerY, p[1], 1);
	}

	static int dots(Touch touch) {
		FrameLayout notes = (FrameLayout) touch.findViewById(R.id.pNoteLayout);
		// Every child that is not a TextView counts as a dot.
		return notes.getChildCount() - labels(touch);
	}

	static int labels(Touch touch) {
		FrameLayout notes = (FrameLayout) touch.findViewById(R.id.pNoteLayout);
		int n = 0;
		for (int i = 0; i < notes.getChildCount(); i++) {
			if (notes.getChildAt(i) instanceof TextView) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void opensCentredOnHuagaiWithTheDotsOfAllMeridians() {
		Touch touch = map();
		assertCentredOn(touch, 1743, 1200);
		assertEquals(40, touch.currentPoint.pName.length);
		// The 40 loaded names must span exactly 15 distinct class values, which shows the points
		// come from many meridians.
		assertEquals(15, new HashSet<String>(java.util.Arrays.asList(touch.currentPoint.pClass)).size());
		assertTrue(dots(touch) > 10);
		assertEquals(0, labels(touch));
	}

	@Test
	public void choosingAPointNameCentresTheMapOnIt() {
		Touch touch = map();
		AutoCompleteTextView input = (AutoCompleteTextView) touch.findViewById(R.id.textPoint);
		input.setText("内关");
		// The listener is called directly with a null parent and view, so it has to take the
		// chosen point from the typed text.
		input.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertCentredOn(touch, 913, 2320);
	}

	@Test
	public void tappingADotSelectsItsName() {
		Touch touch = map();
		float[] p = onScreen(touch, 1743, 1500);
		View map = touch.findViewById(R.id.img_back);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same spot 50 ms apart form a tap, not a swipe.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
		assertEquals("膻中", ((TextView) touch.findViewById(R.id.textPoint)).getText().toString());
		assertCentredOn(touch, 1743, 1500);
	}

	@Test
	public void aSlowStraightSwipePansTheMap() {
		Touch touch = map();
		float[] before = onScreen(touch, 1743, 1200);
		View map = touch.findViewById(R.id.img_back);
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 300, 0));
		// There are 20 moves of 3 pixels each, and each timestamp grows with x, so the gesture
		// stays slow and horizontal.
		for (int x = 203; x <= 260; x += 3) {
			map.dispatchTouchEvent(MotionEvent.obtain(now, now + x, MotionEvent.ACTION_MOVE, x, 300, 0));
		}
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 260, 300, 0));
		float[] after = onScreen(touch, 1743, 1200);
		// The finger travels from 200 to 260, so the map must shift right by 60 pixels and not
		// move vertically.
		assertEquals(before[0] + 60, after[0], 1);
		assertEquals(before[1], after[1], 1);
	}

	@Test
	public void markMenuShowsAndHidesTheNames() {
		Touch touch = map();
		menu(touch, "标注穴位");
		assertTrue(labels(touch) > 0);
		menu(touch, "取消标注");
		assertEquals(0, labels(touch));
	}

	@Test
	public void zoomControlsStopAtTheirLimits() {
		Touch touch = map();
		ZoomControls zoom = (ZoomControls) touch.findViewById(R.id.zoomCtl);
		View zoomOut = zoom.getChildAt(0), zoomIn = zoom.getChildAt(1);
		// Capping the clicks at 20 means a button that never disables fails the assert instead of
		// looping forever.
		for (int i = 0; i < 20 && zoomOut.isEnabled(); i++) {
			zoomOut.performClick();
		}
		assertFalse(zoomOut.isEnabled());
		// After zooming fully out, checkPosition() must be below 0.5, and after zooming fully in,
		// above 8.
		assertTrue(touch.checkPosition() < 0.5f);
		for (int i = 0; i < 40 && zoomIn.isEnabled(); i++) {
			zoomIn.performClick();
		}
		assertFalse(zoomIn.isEnabled());
		assertTrue(zoomOut.isEnabled());
		assertTrue(touch.checkPosition() > 8f);
	}

	@Test
	public void trialCountdownOpensLockStateWhenItEnds() {
		BodyMeridianPointActivity welcome = start();
		// With only 1 left on the trial counter, the countdown runs out within the 2000 ms settle
		// below.
		BodyMeridianPointActivityTest.prefs().edit().putString("LockTimeLeft", "1").commit();
		welcome.findViewById(R.id.enter).performClick();
		Touch touch = next(welcome, Touch.class);
		settle(2000);
		Intent lock = shadowOf(touch).getNextStartedActivity();
		assertEquals(LockState.class.getName(), lock.getComponent().getClassName());
		assertEquals("Yes", lock.getStringExtra("timeEnd"));
	}

	@Test
	public void trialCountdownDoesNotRunWhenUnlocked() {
		// When LockState is "1", the counter must stay at "60" and the remaining-time label must
		// stay empty.
		BodyMeridianPointActivityTest.prefs().edit().putString("LockState", "1").commit();
		Touch touch = map();
		settle(1200);
		assertEquals("60", BodyMeridianPointActivityTest.prefs().getString("LockTimeLeft", ""));
		assertEquals("", ((TextView) touch.findViewById(R.id.lockLeftTime)).getText().toString());
	}

	@Test
	public void leavingTheMapStopsItsTrialCountdown() {
		BodyMeridianPointActivity welcome = start();
		welcome.findViewById(R.id.enter).performClick();
		ActivityController<Touch> map = Robolectric.buildActivity(Touch.class,
				shadowOf(welcome).getNextStartedActivity()).setup();
		screens.add(map.get());
		map.pause().stop().destroy();
		settle(1200);
		assertEquals("60", BodyMeridianPointActivityTest.prefs().getString("LockTimeLeft", ""));
	}

	@Test
	public void backTwiceLeavesAlsoWithoutTheDatabase() {
		BodyMeridianPointActivity welcome = start();
		// The database file is deleted before entering, to show that leaving with back does not
		// depend on it.
		BodyMeridianPointActivityTest.database().delete();
		welcome.findViewById(R.id.enter).performClick();
		Touch touch = next(welcome, Touch.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only keeps the screen open; the second one finishes it.
		touch.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(touch.isFinishing());
		touch.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(touch.isFinishing());
	}

	@Test
	public void backTwiceLeaves() {
		Touch touch = map();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		touch.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(touch.isFinishing());
		touch.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(touch.isFinishing());
	}

	@Test
	public void snapshotShareSavesThePictureAndOpensShareActivity() {
		new File("/sdcard").mkdirs();
		Touch touch = map();
		menu(touch, "快照分享");
		ShareActivity share = next(touch, ShareActivity.class);
		String name = share.getIntent().getStringExtra("picInfo");
		// The picture name must be MP followed by 14 digits.
		assertTrue(name.matches("MP\\d{14}"));
		File picture = new File("/sdcard/609/" + name + ".png");
		assertTrue(picture.length() > 0);
		assertEquals(picture, share.picFile);
		// After the snapshot, the toolbar must be visible again.
		assertEquals(View.VISIBLE, touch.findViewById(R.id.toolbar).getVisibility());
		assertNotNull(((ImageView) share.findViewById(R.id.weibosdk_ivImage)).getDrawable());
		picture.delete();
	}

	@Test
	public void aSnapshotThatCannotBeSavedSaysSoAndGivesBackTheControls() throws Exception {
		new File("/sdcard").mkdirs();
		File folder = new File("/sdcard/609"), aside = new File("/sdcard/609.aside");
		// The real folder is moved aside and a plain file is put in its path, so the picture
		// cannot be saved. The finally block restores the folder even if the menu call throws.
		folder.renameTo(aside);
		folder.createNewFile();
		Touch touch = map();
		try {
			menu(touch, "快照分享");
		} finally {
			folder.delete();
			aside.renameTo(folder);
		}
		assertEquals("保存图片失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, touch.findViewById(R.id.toolbar).getVisibility());
		assertEquals(View.VISIBLE, touch.findViewById(R.id.touchLayout).getVisibility());
	}
}
