/*
 * At init, parses the service name list into "service" or "service/path" mappings kept in a static
 * sorted set shared by all instances. For anonymous requests, each mapping's service URL is used,
 * secure or plain to match the request, with the optional path appended. If the request URL equals
 * that result, ignoring case, the filter redirects to the same URL with a trailing slash. If
 * nothing matched and forced authorization is on, an anonymous user outside the "person" role who
 * requests the service's root URL is sent to its secure "/login" URL. Authenticated requests
 * always pass straight through.
 */
package com.ibm.lconn.core.web.filters;

import com.ibm.lconn.core.web.auth.LCRestSecurityHelper;
import com.ibm.lconn.core.web.resources.Messages;
import com.ibm.lconn.core.web.util.ServiceNameHelper;
import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * Redirects anonymous requests for the entry point of a service to the service
 * URL with a trailing slash, and optionally forces anonymous users to log in.
 */
public class ServiceRedirectFilter implements Filter {
	private static final String CLASS_NAME    = ServiceRedirectFilter.class.getName();
	private static final Logger log           = Logger.getLogger(CLASS_NAME);
	private static final String TRAILING_SLASH     = "/";
	protected  boolean requireSsl;
	protected  boolean forceAuth;

	/**
	 * Set ordering, and therefore iteration order and duplicate detection, compares the service
	 * name followed by the path.
	 */
	private static class Mapping implements Comparable<Mapping> {
		private String service = null;
		private String path    = null;

		Mapping(String service, String path) {
			this.service = service != null? service.trim() : null;
			this.path    = path != null? path.trim() : null;
		}

		protected String getService() {
			return this.service;
		}

		protected String getPath() {
			return this.path;
		}

		public @Override String toString() {
			return getService() + (getPath() != null? getPath() : "");
		}

		public @Override int compareTo(Mapping that) {
			return this.toString().compareTo(that.toString());
		}
	}

	/**
	 * Static, so mappings from every instance's init accumulate here. The concurrent set allows
	 * iteration during requests while another init adds entries.
	 */
	private static final Set<Mapping> endpoints = new ConcurrentSkipListSet<Mapping>();

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
	throws IOException, ServletException {
		
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		boolean redirected = false;

		/* Current request URL, minus the query string, if present*/
		String url = null;
		
		/* Context root of the checked service matching the request, else of the last checked service */
		String contextRoot = null;

		/* Forced login URL of the service whose context root is held in contextRoot */
		String loginURL = null;
		boolean authenticated = true;
		
		// A null or blank remote user is treated as anonymous.
		authenticated = StringUtils.isNotBlank(((HttpServletRequest) request).getRemoteUser());
		
		/* Only anonymous requests are redirected. */
		if (!authenticated) {
			// getRequestURL excludes the query string, so requests that carry a query still match.
			url = httpRequest.getRequestURL().toString();

			VenturaConfigurationProvider vcp;
			try {
				vcp = VenturaConfigurationProvider.Factory.getInstance();
			} catch (VenturaConfigException e) {
				throw new ServletException(e);
			}
			
			if (endpoints != null) {
				for (Mapping mapping : endpoints) {
					String requestUrl = null;
					try {
						requestUrl = StringUtils.removeEnd( (request.isSecure()
								? vcp.getSecureServiceURL(mapping.getService())
								: vcp.getServiceURL(mapping.getService())).toExternalForm(), TRAILING_SLASH);
						// Once the URL equals a context root, it stops updating, so contextRoot
						// and loginURL stay bound to the matched service. Otherwise they follow
						// the last mapping checked.
						if (!StringUtils.equalsIgnoreCase(url, contextRoot)) {
							contextRoot = requestUrl + TRAILING_SLASH;
							loginURL = vcp.getSecureServiceURL(mapping.getService()).toString() + "/login";
						}
					} catch (VenturaConfigException e) {
						throw new ServletException(e);
					}

					if (mapping.getPath() != null)
						requestUrl += (TRAILING_SLASH + mapping.getPath());
	
					if (StringUtils.equalsIgnoreCase(url, requestUrl)) {
						if (log.isLoggable(Level.FINER))
							log.logp(Level.FINER, CLASS_NAME, "doFilter", "Redirecting to {0}", requestUrl);
						httpResponse.sendRedirect(requestUrl + TRAILING_SLASH);
						redirected = true;
						break;
					}
				}
	
				if (!redirected) {
					boolean isPublicUser = !LCRestSecurityHelper.isUserInRole((HttpServletRequest) request, "person");
	
					// redirect anonymous request requiring authentication
					// to a forced login URL if configured
					if (forceAuth && isPublicUser && StringUtils.equalsIgnoreCase(url, contextRoot)) {
						httpResponse.sendRedirect(loginURL);
						return;
					}
				}
			}
		}

		if (! redirected)
			chain.doFilter(request, response);
	}

	/** Logs the message and throws a ServletException with the message and cause. */
	protected final ServletException initError(final String id, final Exception cause, final String... args)
	throws ServletException {
		// Always throws after logging the localized message, so it never returns normally.
		final String msg = Messages.getBundle().getString(id, args);
		if (log.isLoggable(Level.WARNING))
			log.logp(Level.WARNING, CLASS_NAME, "initError", msg);
		throw new ServletException(msg, cause);
	}

	@Override
	public void init(FilterConfig fConfig) throws ServletException {
		final String name = ServiceNameHelper.getServiceName(fConfig);

		if (name == null)
			throw new ServletException("No service name defined on servlet or in WAR");

		// For example, "files, news/app" yields service "files", and service "news" with path
		// "app". Only the first slash splits, so "a/b/c" gives path "b/c", and Mapping trims the
		// spaces.
		final String[] tokens = name.split(",");
		if (tokens != null) {
			for (final String token : tokens) {
				final String[] parts = token.split("/", 2);
				final String service = parts[0];
				final String path = (parts.length == 2)? parts[1] : null;
				endpoints.add(new Mapping(service, path));
			}
		}
		try {
			this.requireSsl = VenturaConfigurationProvider.Factory.getInstance().getGlobalConfiguration()
				.getBoolean("forceConfidentialCommunications[@enabled]", false);
			this.forceAuth = Boolean.parseBoolean(fConfig.getInitParameter("force.authorization"));
		} catch (VenturaConfigException exc) {
			initError("error.global.config", exc);
		} catch (NullPointerException exc) { // no global config was found
			initError("error.global.config", exc);
		}
	}

	@Override
    public void destroy() { }
}
