/* Stand-in for the Gfan statistics SDK (not served by any package registry): collects nothing. */
package com.mappn.sdk.statitistics;

import android.content.Context;

public class GFAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
