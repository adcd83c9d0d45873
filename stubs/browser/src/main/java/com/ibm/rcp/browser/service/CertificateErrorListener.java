// Stand-in for the desktop host's embedded browser: decides on a certificate the browser does not trust.
package com.ibm.rcp.browser.service;

public interface CertificateErrorListener {
	void handleCertificateError(CertificateErrorEvent event);
}
