// Stand-in for the desktop host's social-network account: the server a part is pointed at.
package com.ibm.socnet.client.base;

public class LcAccount {
	private final String url;

	public LcAccount(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/** The account's user: the host's user name. */
	public String getUser() {
		return System.getProperty("user.name");
	}
}
