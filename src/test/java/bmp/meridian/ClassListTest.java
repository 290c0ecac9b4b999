/*
 * Drives the meridian chooser and the point list it opens. chooser opens ClassList from the map's
 * meridian button and turns its gallery. The tests then pass results back by hand with
 * returnResult, in the order the screens finish, and let the map's timers settle before checking
 * it. Place 13 of the gallery is 任脉, whose four points the tests count on the map, in the list and
 * in the result.
 */
package bmp.meridian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ClassListTest extends AppTest {

	/** The meridian chooser from the map, turned to the meridian at this place of the gallery. */
	ClassList chooser(Touch touch, int meridian) {
		touch.findViewById(R.id.select_class).performClick();
		ClassList classList = next(touch, ClassList.class);
		((Gallery) classList.findViewById(R.id.classGallery)).setSelection(meridian + 16 * 50);
		settle(100);
		return classList;
	}

	@Test
	public void selectingShowsTheMeridianAndBackReloadsItOnTheMap() {
		Touch touch = map();
		ClassList classList = chooser(touch, 13);
		// The info text is the meridian's two string resources joined by a newline.
		assertEquals("任脉", text(classList, R.id.className));
		assertEquals(classList.getString(R.string.jlArray_013) + "\n" + classList.getString(R.string.jlUse_013),
				text(classList, R.id.classInfo));
		// Back alone only sets the result. returnResult then delivers it, and the map redraws with
		// the meridian's points.
		classList.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnResult(classList, touch);
		settle(300);
		assertEquals("任脉", text(touch, R.id.select_class));
		// Four points give four dots on the map.
		assertEquals(4, touch.currentPoint.pName.length);
		assertEquals(4, TouchTest.dots(touch));
	}

	@Test
	public void longPressingARowHandsThePointThroughClassListToTheMap() {
		Touch touch = map();
		ClassList classList = chooser(touch, 13);
		Gallery gallery = (Gallery) classList.findViewById(R.id.classGallery);
		// A long press on the selected gallery item opens P_list for that meridian.
		gallery.getOnItemLongClickListener().onItemLongClick(gallery, gallery.getSelectedView(),
				gallery.getSelectedItemPosition(), 0);
		P_list list = next(classList, P_list.class);
		ListView rows = (ListView) list.findViewById(R.id.pointList);
		assertEquals(4, rows.getCount());
		// Row 2 of the four is 关元. The result travels from P_list to ClassList, which finishes and
		// forwards it to the map.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 2);
		assertTrue(list.isFinishing());
		returnResult(list, classList);
		assertTrue(classList.isFinishing());
		returnResult(classList, touch);
		settle(300);
		assertEquals("关元", text(touch, R.id.textPoint));
		// The map scrolls so that 关元's stored position is centred.
		TouchTest.assertCentredOn(touch, 1743, 2400);
	}

	@Test
	public void allMeridiansListEveryPoint() {
		start();
		P_list list = build(P_list.class, new Intent(RuntimeEnvironment.getApplication(), P_list.class)
				.putExtra("class", "全部经络"));
		ListView rows = (ListView) list.findViewById(R.id.pointList);
		// "全部经络" lists every row: 40 in the bundled database.
		assertEquals(40, rows.getCount());
		android.view.View row = rows.getAdapter().getView(13, null, rows);
		// Row 13 is 合谷, showing the other-name bracket and the reading after two spaces.
		assertEquals("合谷 [虎口]", ((TextView) row.findViewById(R.id.p_name)).getText().toString());
		assertEquals("手阳明大肠经  hé gǔ", ((TextView) row.findViewById(R.id.p_class)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.p_info)).getText().toString().startsWith("头痛，目赤肿痛"));
	}

	@Test
	public void aClassWithNoPointsShowsAnEmptyList() {
		start();
		P_list list = build(P_list.class, new Intent(RuntimeEnvironment.getApplication(), P_list.class)
				.putExtra("class", "奇经"));
		// A class with no rows still builds the screen, with an empty list.
		assertEquals(0, ((ListView) list.findViewById(R.id.pointList)).getCount());
	}
}
