package com.ibm.lconn.core.url;

import com.ibm.lconn.core.util.PatternResolver;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Used to calculate single or configurable service specific host part of the url from patterns
 */
public class PatternUrlBuilder extends UrlBuilderStratgey {
	
    private static final String CLASS = PatternUrlBuilder.class.getName();
	/**
	 * The request attribute is cast to String, so any other type throws ClassCastException.
	 */
	public static final String SEGMENT_ATTRIBUTE = "ibm-saasorganizationurl";

    private static final Logger log = Logger.getLogger(CLASS);

	/**
	 * Patterns are registered in PatternResolver under this service's name, once for plain and
	 * once for secure.
	 */
	@Override
	public void init(final HashMap<String, String> params, final HashMap<String, String> staticRepWacCtxParams) {
		boolean fine = log.isLoggable(Level.FINE);
		//entering
        if (fine) log.entering(CLASS, "init");

        // add the resolvers for this service
        addResolver(params.get("href"), false);
        addResolver(params.get("ssl_href"), true);

        // exiting
        if (fine) log.exiting(CLASS, "init");
	}

	@Override
	public String getServiceUrlBase(final String serviceName, final String protocol, final HttpServletRequest req) throws UnsupportedOperationException {
		boolean fine = log.isLoggable(Level.FINE);
	    // entering method
        if (fine) log.entering(CLASS, "getServiceUrlBase", new String[]{ serviceName, protocol });

        // Only an exact, case-sensitive match on SSL_PROTOCOL selects the secure pattern.
        PatternResolver resolver = PatternResolver.getServicePattern(serviceName, UrlBuilder.SSL_PROTOCOL.equals(protocol));
        String segment = null;
        // Without a request, the resolver is given a null segment.
        if (req != null) {
			segment = (String) req.getAttribute(SEGMENT_ATTRIBUTE);
		}
		if (fine) log.logp(Level.FINE, CLASS, "getServiceUrlBase", "using url segment", segment);
        String url = (resolver == null) ? null : resolver.buildUrlFromSegment(segment);

        // exiting method
        if (fine) log.exiting(CLASS, "getServiceUrlBase", url);

		return url;
	}

	@Override
	public String getServiceUrlBase(final String serviceName, final String protocol) throws UnsupportedOperationException {
		return getServiceUrlBase(serviceName, protocol, ThreadHttpRequest.get());
	}

	/**
	 * inter-service host cannot be configured in this provider type.
	 */
	@Override
	public String getInterServiceUrlBase(final String serviceName) throws UnsupportedOperationException {
		boolean fine = log.isLoggable(Level.FINE);
		if (fine) log.logp(Level.FINE, CLASS, "getInterServiceUrlBase", "not supported");
		throw new UnsupportedOperationException();
	}

	/**
	 * Adds a resolver for a specific service pattern
	 * @param value The string pattern value
	 * @param isSecure whether to use HTTPS
	 */
	private void addResolver(String value, boolean isSecure) {
		boolean fine = log.isLoggable(Level.FINE);
		// entering method
        if (fine) log.entering(CLASS, "addResolver(service, isSecure, pattern)", new Object[]{ getServiceName(), Boolean.valueOf(isSecure), value });

        // A missing param or the placeholder "admin_replace" registers nothing for that protocol.
        if (value != null && !"admin_replace".equals(value)) {
            PatternResolver.setServicePattern(getServiceName(), isSecure, value);
        }
	}
}
