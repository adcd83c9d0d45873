// Stand-in for the desktop host's business-card API: a provider does not offer the method called.
package com.ibm.rcp.bizcard.aggregator;

public class UnsupportedMethodException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
