/*
 * Checks the GfanPay unlock screen, reached from the lock screen with the coin option chosen.
 * Without a paying user, login and payment fail and the lock state stays unset. After
 * GfanPay.payAs sets a user, a paid year unlock and then a paid permanent unlock write the same
 * lock keys as the points path.
 */
package bmp.meridian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mappn.sdk.pay.GfanPay;
import com.mappn.sdk.uc.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GfanPayActivityTest extends AppTest {

	GfanPayActivity pay(int unlockButton) {
		BodyMeridianPointActivity welcome = start();
		welcome.findViewById(R.id.lockMark).performClick();
		LockState lock = next(welcome, LockState.class);
		((RadioGroup) lock.findViewById(R.id.unlockSelect)).check(R.id.gfanCoin);
		// The coin option is checked before the button is pressed; with the default option,
		// LockState takes the points path instead.
		lock.findViewById(unlockButton).performClick();
		return next(lock, GfanPayActivity.class);
	}

	@Test
	public void showsTheOrderAndLoginFails() {
		GfanPayActivity pay = pay(R.id.unlockYear);
		assertEquals("使用10个机锋券,解锁一年。", text(pay, R.id.gfanOrderInfo));
		assertTrue(text(pay, R.id.gfanOrderId).startsWith("JLT_BMP_Y010"));
		assertEquals("[未登录]", text(pay, R.id.gfanUserName));
		pay.findViewById(R.id.gfanLogin).performClick();
		assertEquals("[登录失败]", text(pay, R.id.gfanUserName));
		// Login fails here, and the name label and the toast both report it.
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payingUnpaidLeavesTheLockStateAsItWas() {
		GfanPayActivity pay = pay(R.id.unlockForever);
		pay.findViewById(R.id.gfanPayConfirm).performClick();
		assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
		// An unpaid confirm keeps the screen open and writes nothing.
		assertFalse(pay.isFinishing());
		assertEquals("", BodyMeridianPointActivityTest.prefs().getString("LockState", ""));
	}

	@Test
	public void onlyAPaidStandInWritesTheUnlock() {
		// Payments in this test succeed as this user until the finally block clears it, so other
		// tests see the unpaid path.
		GfanPay.payAs(new User("tester", 42));
		try {
			SharedPreferences prefs = BodyMeridianPointActivityTest.prefs();
			GfanPayActivity pay = pay(R.id.unlockYear);
			pay.findViewById(R.id.gfanPayConfirm).performClick();
			assertTrue(pay.isFinishing());
			assertEquals("2", prefs.getString("LockState", ""));
			// A year unlock expires on the same month and day one year on, written as yyyyMMdd.
			assertEquals(LockStateTest.today(1), prefs.getString("invalidDate", ""));
			assertEquals("机锋券", prefs.getString("unlockType", ""));
			pay = pay(R.id.unlockForever);
			pay.findViewById(R.id.gfanPayConfirm).performClick();
			assertEquals("1", prefs.getString("LockState", ""));
			// The permanent unlock stores "9999999999", which sorts after any eight-digit stamp.
			assertEquals("9999999999", prefs.getString("invalidDate", ""));
		} finally {
			GfanPay.payAs(null);
		}
	}
}
