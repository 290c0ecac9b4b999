/*
 * Stand-in for the DianJin offer-wall SDK (not served by any package registry). The ad service is
 * not rebuilt: its offer wall offers nothing, and the points ledger kept here starts at 0. Only a
 * test's own call to addPoints adds to it.
 */
package com.nd.dianjin;

import android.content.Context;
import android.widget.Toast;

import com.nd.dianjin.listener.AppActivatedListener;
import com.nd.dianjin.webservice.WebServiceListener;

public class DianJinPlatform {
	public static final int SUCCESS = 0;
	public static final int BALANCE_NOT_ENOUGH = 6002;

	public enum Oriention {
		SENSOR
	}

	public enum OfferWallStyle {
		BROWN
	}

	private static float balance = 0.0f;
	private static int actionNumber = 0;

	/** For a test's own call only. */
	public static synchronized void addPoints(float points) {
		balance += points;
	}

	public static void setAppActivatedListener(AppActivatedListener listener) {
		// the offer wall offers nothing, so no app is ever activated
	}

	public static void showOfferWall(Context context, Oriention oriention, OfferWallStyle style) {
		Toast.makeText(context, "暂无可完成的积分任务", Toast.LENGTH_SHORT).show();
	}

	public static void getBalance(Context context, WebServiceListener<Float> listener) {
		listener.onResponse(SUCCESS, balance);
	}

	public static void consume(Context context, float amount, WebServiceListener<Integer> listener) {
		synchronized (DianJinPlatform.class) {
			if (amount > balance) {
				listener.onResponse(BALANCE_NOT_ENOUGH, null);
				return;
			}
			balance -= amount;
			actionNumber++;
		}
		listener.onResponse(SUCCESS, actionNumber);
	}
}
