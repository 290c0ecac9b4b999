/*
 * Checks the help screen opened from the map's menu. It must show one list row per helpInfo entry,
 * 22 in all, and its "返回" menu item must finish with class "全部经络" in the result.
 */
package bmp.meridian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class HelpTest extends AppTest {

	@Test
	public void listsOneRowPerFeatureAndItsMenuReturns() {
		Touch touch = map();
		menu(touch, "帮助");
		Help help = next(touch, Help.class);
		ListView rows = (ListView) help.findViewById(R.id.helpView);
		assertEquals(22, rows.getCount());
		android.view.View row = rows.getAdapter().getView(1, null, rows);
		assertEquals(help.helpInfo[1], ((TextView) row.findViewById(R.id.helpMessage)).getText().toString());
		menu(help, "返回");
		assertTrue(help.isFinishing());
		assertEquals("全部经络", shadowOf(help).getResultIntent().getStringExtra("class"));
	}
}
