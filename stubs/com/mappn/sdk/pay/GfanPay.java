/*
 * Stand-in for the Gfan pay SDK (not served by any package registry). Billing is not rebuilt:
 * there is never a pending order, and every payment and charge answers unpaid, unless a test's
 * own call to payAs has named the user who pays.
 */
package com.mappn.sdk.pay;

import android.content.Context;

import com.mappn.sdk.pay.model.Order;
import com.mappn.sdk.uc.User;

public class GfanPay {
	private static GfanPay instance;
	private static User payer;

	public static synchronized GfanPay getInstance(Context context) {
		if (instance == null) {
			instance = new GfanPay();
		}
		return instance;
	}

	/** For a test's own call only: payments succeed for this user (null: unpaid again). */
	public static void payAs(User user) {
		payer = user;
	}

	public void init() {
	}

	public void confirmPay(GfanConfirmOrderCallback callback) {
		callback.onNotExist();
	}

	public void pay(Order order, GfanPayCallback callback) {
		if (payer != null) {
			callback.onSuccess(payer, order);
		} else {
			callback.onError(null);
		}
	}

	public void charge(GfanChargeCallback callback) {
		callback.onError(null);
	}

	public void onDestroy() {
	}
}
