/*
 * Checks the unlock screen opened from the welcome screen. It must show the stored lock state,
 * refuse a points unlock on an empty balance, spend points on a year unlock and then a permanent
 * one, and hand a coin unlock to GfanPayActivity. today builds the same expiry stamps the app
 * writes.
 */
package bmp.meridian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

public class LockStateTest extends AppTest {

	LockState unlock() {
		BodyMeridianPointActivity welcome = start();
		welcome.findViewById(R.id.lockMark).performClick();
		return next(welcome, LockState.class);
	}

	/**
	 * Returns yyyyMMdd with the year shifted. Time.month counts from 0, so month 0, day 5 gives
	 * "0105".
	 */
	static String today(int yearsOn) {
		Time t = new Time(TimeZone.getDefault().getID());
		t.setToNow();
		return (t.year + yearsOn) + String.format("%02d%02d", t.month + 1, t.monthDay);
	}

	@Test
	public void showsTheSavedLockState() {
		BodyMeridianPointActivityTest.prefs().edit().putString("LockState", "2")
				.putString("invalidDate", today(1)).commit();
		LockState lock = unlock();
		assertEquals("解锁失效时间：" + today(1), ((TextView) lock.findViewById(R.id.lockStatus)).getText().toString());
		// With a year unlock active, only the permanent unlock stays offered.
		assertFalse(lock.findViewById(R.id.unlockYear).isEnabled());
		assertTrue(lock.findViewById(R.id.unlockForever).isEnabled());
	}

	@Test
	public void unlockingByPointsWithAnEmptyBalanceSaysItIsShort() {
		LockState lock = unlock();
		assertEquals("当前积分[0.0]", ((TextView) lock.findViewById(R.id.getScore)).getText().toString());
		lock.findViewById(R.id.unlockYear).performClick();
		assertEquals("积分余额不足，请获取积分或选择其他解锁方式！", ShadowToast.getTextOfLatestToast());
		assertEquals("", BodyMeridianPointActivityTest.prefs().getString("LockState", ""));
		// Nothing is written, and the status shows the locked text.
		assertEquals("【未解锁】", ((TextView) lock.findViewById(R.id.lockStatus)).getText().toString());
	}

	@Test
	public void pointsUnlockAYearThenForever() {
		// 700 points cover both unlocks with 100 left, so the two together cost 600.
		DianJinPlatform.addPoints(700);
		LockState lock = unlock();
		try {
			SharedPreferences prefs = BodyMeridianPointActivityTest.prefs();
			lock.findViewById(R.id.unlockYear).performClick();
			assertEquals("2", prefs.getString("LockState", ""));
			assertEquals(today(1), prefs.getString("invalidDate", ""));
			lock.findViewById(R.id.unlockForever).performClick();
			assertEquals("1", prefs.getString("LockState", ""));
			assertEquals("9999999999", prefs.getString("invalidDate", ""));
			assertEquals("当前积分[100.0]", ((TextView) lock.findViewById(R.id.getScore)).getText().toString());
		} finally {
			// Subtracting the remaining balance leaves no points for later tests.
			DianJinPlatform.addPoints(-lock.userDianjinScore);
		}
	}

	@Test
	public void unlockingByGfanCoinsOpensGfanPay() {
		LockState lock = unlock();
		((RadioGroup) lock.findViewById(R.id.unlockSelect)).check(R.id.gfanCoin);
		lock.findViewById(R.id.unlockForever).performClick();
		GfanPayActivity pay = next(lock, GfanPayActivity.class);
		Intent order = pay.getIntent();
		assertEquals("Forever", order.getStringExtra("Type"));
		// A permanent coin unlock asks GfanPayActivity for 50.
		assertEquals(50, order.getIntExtra("Cost", 0));
	}
}
