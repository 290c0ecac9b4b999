/*
 * Checks the point detail screen opened from the map. It covers lookup by name or other name, a
 * chooser for several matches, stepping between a point's locations and along its meridian, the
 * mark toggle, and handing the point back to the map. mark reads the mark column straight from the
 * database, so it sees what the screen wrote. Some tests edit or delete that database after the
 * map is up to reach the empty cases.
 */
package bmp.meridian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PointViewTest extends AppTest {

	/**
	 * Returns the last dialog shown, asserted to be open.
	 */
	static AlertDialog chooser() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * Clicks the entry whose text matches, so tests pick by label rather than by position.
	 */
	static void choose(AlertDialog dialog, String item) {
		android.widget.ListView list = dialog.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i).toString().equals(item)) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	static String mark(String point) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(BodyMeridianPointActivityTest.database().getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		android.database.Cursor c = db.rawQuery("select mark from data where name = ?", new String[] { point });
		// The name must exist in the table, since the first row is read without a check.
		c.moveToFirst();
		String mark = c.getString(0);
		c.close();
		db.close();
		return mark;
	}

	@Test
	public void showsThePointDetails() {
		// Searching the other name 虎口 finds 合谷.
		PointView view = pointView(map(), "虎口");
		assertEquals("合谷", text(view, R.id.pointName));
		assertEquals(" [虎口]", text(view, R.id.aName));
		assertEquals("hé gǔ", text(view, R.id.pointRead));
		assertEquals("手阳明大肠经", text(view, R.id.className));
		assertTrue(text(view, R.id.pointInfo).startsWith("【定位】在手背，第2掌骨桡侧的中点处。\n【作用】头痛"));
	}

	@Test
	public void severalMatchesForAPartOfANameOrOtherNameOpenAChooser() {
		// "元" occurs in two points' names or other names, so a chooser with two entries opens
		// instead of a direct result.
		PointView view = pointView(map(), "元");
		AlertDialog dialog = chooser();
		assertEquals(2, dialog.getListView().getCount());
		choose(dialog, "膻中 [元儿]");
		assertEquals("膻中", text(view, R.id.pointName));
	}

	@Test
	public void aPointWithTwoLocationsStepsWithTheArrows() {
		PointView view = pointView(map(), "合谷");
		View left = view.findViewById(R.id.pointLeft), right = view.findViewById(R.id.pointRight);
		// At the first location the left arrow is hidden. After one step right, pCurrent is 1, the
		// last location, so the right arrow hides and the left one shows.
		assertEquals(View.INVISIBLE, left.getVisibility());
		right.performClick();
		settle(400);
		assertEquals(1, view.pCurrent);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.INVISIBLE, right.getVisibility());
		left.performClick();
		assertEquals(0, view.pCurrent);
		assertEquals(View.INVISIBLE, left.getVisibility());
	}

	@Test
	public void aPointWithNoLocationShowsItsDetailsWithoutArrows() {
		Touch touch = map();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(BodyMeridianPointActivityTest.database().getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// Removing 曲池's location makes the screen handle a point with none.
		db.execSQL("update data set point_xy = null where name = ?", new Object[] { "曲池" });
		db.close();
		PointView view = pointView(touch, "合谷");
		view.findViewById(R.id.className).performClick();
		choose(chooser(), "曲池 [鬼臣]");
		assertEquals("曲池", text(view, R.id.pointName));
		assertEquals(View.INVISIBLE, view.findViewById(R.id.pointRight).getVisibility());
		// Back and zoom are pressed with no location to act on; the test passes only if neither
		// throws.
		view.findViewById(R.id.pointBack).performClick();
		view.findViewById(R.id.zoomIn).performClick();
	}

	@Test
	public void withoutTheDatabaseItSaysNotFoundAndCloses() {
		Touch touch = map();
		// Deleting the file after the map has loaded makes only the point view's lookup fail.
		BodyMeridianPointActivityTest.database().delete();
		PointView view = pointView(touch, "合谷");
		assertEquals("没有找到相关穴位！", ShadowToast.getTextOfLatestToast());
		assertTrue(view.isFinishing());
	}

	@Test
	public void flingStepsThroughTheMeridianAndWraps() {
		Touch touch = map();
		// Sets the map to 任脉 so that flings move within that meridian.
		touch.changeView("任脉");
		PointView view = pointView(touch, "华盖");
		MotionEvent at100 = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
		MotionEvent at200 = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 100, 0);
		// A positive horizontal velocity steps from 华盖 to 膻中; two negative ones from there end at
		// 气海.
		view.onFling(at100, at200, 500, 0);
		assertEquals("膻中", text(view, R.id.pointName));
		view.onFling(at200, at100, -500, 0);
		view.onFling(at200, at100, -500, 0);
		assertEquals("气海", text(view, R.id.pointName));
	}

	@Test
	public void theClassButtonListsTheMeridiansPoints() {
		PointView view = pointView(map(), "华盖");
		view.findViewById(R.id.className).performClick();
		AlertDialog dialog = chooser();
		// The class button lists the four 任脉 points, each with its other name in brackets.
		assertEquals(4, dialog.getListView().getCount());
		choose(dialog, "关元 [丹田]");
		assertEquals("关元", text(view, R.id.pointName));
	}

	@Test
	public void theMarkButtonCollectsAndUncollectsThePoint() {
		PointView view = pointView(map(), "太溪");
		view.findViewById(R.id.pointMark).performClick();
		// The first press stores "1" in the mark column and the second stores "0".
		assertEquals("1", mark("太溪"));
		view.findViewById(R.id.pointMark).performClick();
		assertEquals("0", mark("太溪"));
	}

	@Test
	public void backHandsThePointToTheMapAndItsCollectionBadge() {
		Touch touch = map();
		PointView view = pointView(touch, "太溪");
		view.findViewById(R.id.pointMark).performClick();
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(view.isFinishing());
		returnResult(view, touch);
		settle(300);
		// The map centres on 太溪's position.
		TouchTest.assertCentredOn(touch, 1603, 4700);
		// The badge counts marked points, and its dialog lists just 太溪.
		assertEquals("1", ((TextView) touch.findViewById(R.id.collectNum)).getText().toString());
		touch.findViewById(R.id.collectNum).performClick();
		AlertDialog collected = chooser();
		assertEquals(1, collected.getListView().getCount());
		assertEquals("太溪", collected.getListView().getItemAtPosition(0).toString());
	}
}
