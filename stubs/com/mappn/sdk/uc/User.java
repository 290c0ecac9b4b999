/* Stand-in for the Gfan user-centre SDK's user (not served by any package registry). */
package com.mappn.sdk.uc;

public class User {
	private String userName;
	private long uid;

	public User(String userName, long uid) {
		this.userName = userName;
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public long getUid() {
		return uid;
	}
}
