/* Stand-in for the DianJin offer-wall SDK (not served by any package registry). */
package com.nd.dianjin.listener;

public interface AppActivatedListener {
	void onAppActivatedResponse(int code, Float money);
}
