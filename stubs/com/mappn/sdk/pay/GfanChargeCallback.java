/* Stand-in for the Gfan pay SDK (not served by any package registry). */
package com.mappn.sdk.pay;

import com.mappn.sdk.uc.User;

public interface GfanChargeCallback {
	void onSuccess(User user);

	void onError(User user);
}
