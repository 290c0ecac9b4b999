/*
 * Stand-in for the Sina Weibo SDK (not served by any package registry): opens a user's profile
 * in the Weibo client installed on the device, and throws when there is none.
 */
package com.weibo.sdk.android.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class ActivityInvokeAPI {

	public static void openUserInfoByUid(Activity activity, String uid) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sinaweibo://userinfo?uid=" + uid));
		if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
			throw new ActivityNotFoundException("没有新浪微博客户端");
		}
		activity.startActivity(intent);
	}
}
