/* Stand-in for the Gfan pay SDK (not served by any package registry). */
package com.mappn.sdk.pay;

import com.mappn.sdk.pay.model.Order;

public interface GfanConfirmOrderCallback {
	void onExist(Order order);

	void onNotExist();
}
