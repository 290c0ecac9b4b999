/*
 * Stand-in for the WAPS offer-wall SDK (not served by any package registry). The ad service is not
 * rebuilt: its offer wall offers nothing, and the points ledger kept here starts at 0.
 */
package com.waps;

import android.content.Context;
import android.widget.Toast;

public class AppConnect {
	private static AppConnect instance;
	private int points = 0;

	public static synchronized AppConnect getInstance(String appId, String channel, Context context) {
		return getInstance(context);
	}

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints("积分", points);
	}

	public void spendPoints(int amount, UpdatePointsNotifier notifier) {
		synchronized (this) {
			if (amount > points) {
				notifier.getUpdatePointsFailed("积分余额不足");
				return;
			}
			points -= amount;
		}
		notifier.getUpdatePoints("积分", points);
	}

	public void showOffers(Context context) {
		Toast.makeText(context, "暂无可完成的积分任务", Toast.LENGTH_SHORT).show();
	}
}
