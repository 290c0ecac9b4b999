/*
 * Stand-in for the Gfan user-centre SDK (not served by any package registry). Sign-in is not
 * rebuilt: login and registration always answer an error, and nobody is signed in.
 */
package com.mappn.sdk.uc;

import android.content.Context;

public class GfanUCenter {
	public static final int LOGIN_TYPE_GFAN = 1;

	public static void login(Context context, GfanUCCallback callback) {
		callback.onError(LOGIN_TYPE_GFAN);
	}

	public static void regist(Context context, GfanUCCallback callback) {
		callback.onError(LOGIN_TYPE_GFAN);
	}

	public static void logout(Context context) {
	}
}
