// Stand-in for the desktop host's embedded browser: a server whose certificate chain the browser
// does not trust; setDoit(true) goes on to it anyway.
package com.ibm.rcp.browser.service;

import java.util.List;

public class CertificateErrorEvent {
	private final String host;
	private final List<byte[]> chain;
	boolean doit;

	CertificateErrorEvent(String host, List<byte[]> chain) {
		this.host = host;
		this.chain = chain;
	}

	public String getHost() {
		return host;
	}

	/** The server's certificates (DER), its own first. */
	public List<byte[]> getRawCertInDERArray() {
		return chain;
	}

	public void setDoit(boolean doit) {
		this.doit = doit;
	}
}
