/* Stand-in for the Gfan user-centre SDK (not served by any package registry). */
package com.mappn.sdk.uc;

import java.io.Serializable;

public interface GfanUCCallback extends Serializable {
	void onSuccess(User user, int loginType);

	void onError(int loginType);
}
