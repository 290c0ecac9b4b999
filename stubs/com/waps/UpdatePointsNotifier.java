/* Stand-in for the WAPS offer-wall SDK (not served by any package registry). */
package com.waps;

public interface UpdatePointsNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
