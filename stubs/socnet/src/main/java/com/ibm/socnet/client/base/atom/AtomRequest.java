// Stand-in for the desktop host's social-network API: builds a request URL from a server, a path,
// the resource asked for and its query modifiers ("name=", value).
package com.ibm.socnet.client.base.atom;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class AtomRequest {
	private final StringBuilder url;
	private boolean query;

	public AtomRequest(String base, String path) {
		url = new StringBuilder(base == null ? "" : base).append(path);
	}

	public void addRequest(String request) {
		url.append(request);
	}

	public void addModifier(String name, String value) {
		url.append(query ? '&' : '?').append(name).append(URLEncoder.encode(value, StandardCharsets.UTF_8));
		query = true;
	}

	public String getUrl() {
		return url.toString();
	}
}
