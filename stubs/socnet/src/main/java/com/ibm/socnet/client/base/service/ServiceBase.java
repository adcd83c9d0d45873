// Stand-in for the desktop host's social-network API: a service of the server, named as its account.
package com.ibm.socnet.client.base.service;

public abstract class ServiceBase {
	private final String name;

	protected ServiceBase(String name) {
		this.name = name;
	}

	public abstract String getBaseUrl();

	public abstract String getServiceMonitorUrl();
}
