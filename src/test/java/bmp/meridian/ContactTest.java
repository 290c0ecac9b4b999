/*
 * Checks the "微博交流" menu item on the map, help, meridian chooser and point view screens. Without a
 * client for the sinaweibo scheme, each screen shows a toast and opens a chooser for an email to
 * the address in R.string.email. With such a client installed, the map opens a sinaweibo view
 * intent instead.
 */
package bmp.meridian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ContactTest extends AppTest {

	@Test
	public void withoutAWeiboClientEachMenuOpensTheEmailChooser() {
		Touch touch = map();
		menu(touch, "帮助");
		Help help = next(touch, Help.class);
		touch.findViewById(R.id.select_class).performClick();
		ClassList classList = next(touch, ClassList.class);
		PointView view = pointView(touch, "合谷");
		// All four screens are still alive, so each one's menu can be driven in turn.
		for (Activity screen : new Activity[] { touch, help, classList, view }) {
			menu(screen, "微博交流");
			assertEquals("没有匹配的新浪微博客户端。", ShadowToast.getTextOfLatestToast());
			Intent chooser = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertArrayEquals(new String[] { screen.getString(R.string.email) },
					email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		}
	}

	@Test
	public void withAWeiboClientTheMenuOpensTheProfileInIt() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("sinaweibo");
		// Registering an ACTION_VIEW filter for the scheme lets the app find a client.
		ShareActivityTest.installWeibo(filter);
		Touch touch = map();
		menu(touch, "微博交流");
		Intent profile = shadowOf(touch).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, profile.getAction());
		assertEquals("sinaweibo", profile.getData().getScheme());
	}
}
