/*
 * Supplies one fixed inter-service base URL, taken from the href init parameter. Both
 * getServiceUrlBase variants throw UnsupportedOperationException.
 */
package com.ibm.lconn.core.url;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class InterServiceUrlBuilder extends UrlBuilderStratgey {

	private String href;
	
	@Override
	public void init(HashMap<String, String> params, HashMap<String, String> staticRepWacCtxParams) {
		href = params.get("href");
	}

	@Override
	public String getServiceUrlBase(String serviceName, String protocol, HttpServletRequest req) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getServiceUrlBase(String serviceName, String protocol) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getInterServiceUrlBase(String serviceName) throws UnsupportedOperationException {
		// Returns href exactly as init stored it, whatever serviceName is. Before init, or without
		// an href parameter, StringBuffer.append(null) produces the text "null".
		StringBuffer base = new StringBuffer();
		base.append(href);
		return base.toString();
	}

	@Override
	public String toString() {
		StringBuffer base = new StringBuffer();
		base.append(InterServiceUrlBuilder.class.getName() + " [\n");
		base.append("href = " + href + "\n");
		base.append("]");
		return base.toString();
	}
	
}
