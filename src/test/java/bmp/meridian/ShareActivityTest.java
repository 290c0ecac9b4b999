/*
 * Tests the Weibo share screen under Robolectric. Each test clicks the share button on the point
 * view for 合谷 to open ShareActivity, then presses its send button. installWeibo puts a fake client
 * into the shadow package manager, and the send intent can resolve to it. With no client
 * installed, sending shows a failure toast and starts nothing. The tests check the prefilled text,
 * the preview image and the outgoing intent's package, text and picture file.
 */
package bmp.meridian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ShareActivityTest extends AppTest {

	/** Installs a Weibo client that takes this intent filter. */
	static void installWeibo(IntentFilter filter) {
		ComponentName client = new ComponentName("com.sina.weibo", "com.sina.weibo.Client");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(client);
		// Activities started through an implicit intent are matched only when their filter has
		// CATEGORY_DEFAULT, so without this line the fake client would never be found.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(client, filter);
	}

	ShareActivity shareFromPointView() {
		// The shared picture lands under /sdcard/609, so the root folder has to exist first in the
		// test file system.
		new File("/sdcard").mkdirs();
		PointView view = pointView(map(), "合谷");
		view.findViewById(R.id.weiboShare).performClick();
		return next(view, ShareActivity.class);
	}

	@Test
	public void sharesThePointsTextAndPictureToTheWeiboClient() throws Exception {
		installWeibo(new IntentFilter(Intent.ACTION_SEND, "image/png"));
		ShareActivity share = shareFromPointView();
		EditText text = (EditText) share.findViewById(R.id.weibosdk_etEdit);
		assertEquals("【手阳明大肠经：合谷】在手背，第2掌骨桡侧的中点处。\n[作用]头痛，目赤肿痛，齿痛，鼻衄，口眼歪斜，耳聋，发热恶寒，滞产。",
				text.getText().toString());
		assertNotNull(((ImageView) share.findViewById(R.id.weibosdk_ivImage)).getDrawable());
		// The prefilled text is replaced here, so the check on EXTRA_TEXT below proves that send
		// reads the edit field at click time.
		text.setText("合谷穴");
		share.findViewById(R.id.weibosdk_btnSend).performClick();
		Intent sent = shadowOf(share).getNextStartedActivity();
		assertEquals("com.sina.weibo", sent.getPackage());
		assertEquals("合谷穴", sent.getStringExtra(Intent.EXTRA_TEXT));
		File picture = new File("/sdcard/609/weibo_send.png");
		assertEquals(Uri.fromFile(picture), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		// The picture file must exist and hold data, not just be named in the intent.
		assertEquals(picture.length() > 0, true);
	}

	@Test
	public void withNoClientSendSaysItFailed() {
		ShareActivity share = shareFromPointView();
		share.findViewById(R.id.weibosdk_btnSend).performClick();
		assertEquals(share.getString(R.string.weibosdk_send_failed), ShadowToast.getTextOfLatestToast());
		// Besides the toast, no intent may be started at all.
		assertNull(shadowOf(share).getNextStartedActivity());
	}

	@Test
	public void anEmptyTextSendsNothing() throws Exception {
		installWeibo(new IntentFilter(Intent.ACTION_SEND, "image/png"));
		ShareActivity share = shareFromPointView();
		((EditText) share.findViewById(R.id.weibosdk_etEdit)).setText("  ");
		share.findViewById(R.id.weibosdk_btnSend).performClick();
		assertNull(shadowOf(share).getNextStartedActivity());
	}
}
