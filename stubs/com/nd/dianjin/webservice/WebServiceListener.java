/* Stand-in for the DianJin offer-wall SDK (not served by any package registry). */
package com.nd.dianjin.webservice;

public interface WebServiceListener<T> {
	void onResponse(int errCode, T t);
}
