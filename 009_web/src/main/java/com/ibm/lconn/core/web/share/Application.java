package com.ibm.lconn.core.web.share;

import com.ibm.lconn.core.url.LCUrlUtil;
import com.ibm.lconn.core.web.auth.LCRestSecurityHelper;
import com.ibm.lconn.core.web.error.ErrorPage;
import com.ibm.lconn.core.web.util.ServiceNameHelper;
import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base-class of web-applications.
 */
public class Application extends HttpServlet {

	/** default uid */
	private static final long serialVersionUID = 1L;

	/** parameter used for lang */
	private static final String LANGUAGE_PARAMETER = "lang";
	
	/** debug parameter for jsp page */
	private static final String DEBUG_PARAMETER = "debug";
	
	/** logger */
	private static final Logger log = Logger.getLogger(Application.class.getName());

	/** base path for servlet */
	protected String servletPath;

	/** main JSP to render home page */
	protected String mainJsp;

	/** JSP for redirecting requests */
	protected String redirectJsp;

	/** Ventura service name */
	protected String serviceName;

	/** jsp for rendering login link */
	protected String loginFragment;

	@Override
	public void init() throws ServletException {
		// Missing init parameters leave these fields null. A null redirectJsp turns off the whole
		// redirect branch in doGet.
		super.init();
		// capture configuration parameters
		servletPath = getServletConfig().getInitParameter("path");
		mainJsp = getServletConfig().getInitParameter("jsp");
		redirectJsp = (getServletConfig().getInitParameter("jsp.redirect"));
		loginFragment = (getServletConfig().getInitParameter("authentication.chooser"));
		serviceName = ServiceNameHelper.getServiceName(getServletConfig());
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
	 */
	@Override
	protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		// The level check skips building the argument array when FINER logging is off.
		if (log.isLoggable(Level.FINER)) {
			log.entering(Application.class.getName(), "doGet", new Object[] {request.getPathInfo()});
		}

		try {
			if (redirectJsp != null) {
				// capture redirect values
				final String pathInfo = LCUrlUtil.getRawPathInfo(request);
				final String servletBasePath = (String) request.getAttribute("javax.servlet.forward.servlet_path");
				// True only when this request was forwarded from a blank or "/" servlet path,
				// meaning the application root.
				final boolean redirect = ((servletBasePath != null && servletBasePath.trim().length() == 0) || ("/".equals(servletBasePath)));

				// Any path info, or a forward from the root, is turned into a redirect. Otherwise
				// the request goes on to the language check and home rendering.
				if (pathInfo != null || redirect) {
					// some input in the path, redirect path to request parameter
					String query = null;
					// After a forward, getQueryString() describes the forward target, so the
					// original query is read from the forward attribute instead.
					Map<String, Object> parameters = LCUrlUtil.getParameters((redirect ? (String) request.getAttribute("javax.servlet.forward.query_string") : request.getQueryString()));

					// This must run before the query is written, because it removes lang and the
					// moved parameters from the map.
					final String fragment = this.moveParametersOutOfFragment(request, parameters);
					query = LCUrlUtil.writeQueryParameters(new StringBuilder(20), parameters).toString();

					// clean up path info
					final URI source = new URI(pathInfo != null ? pathInfo : "/").normalize();
					final URI dest = getApplicationUri(request.isSecure()).normalize();

					// built new URI
					String newPath = dest.getRawPath() + this.servletPath;
					// Drop one trailing slash, so "/app" + "/" becomes "/app".
					if (newPath.endsWith("/"))
						newPath = newPath.substring(0, newPath.length() - 1);
					final StringBuilder buffer = LCUrlUtil.buildRawUri(null, null, null, newPath, fragment, source.getRawPath());
					if (query != null && query.trim().length() > 0)
						buffer.append('?').append(query);
					final String redirectPath = buffer.toString();

					// forward to redirect page
					if (!response.isCommitted())
						request.setAttribute("redirect", redirectPath);
					// The JSP reads the target from the "redirect" attribute, which is set only
					// while the response is still uncommitted.
					if (log.isLoggable(Level.FINER)) {
						log.logp(Level.FINER, Application.class.getName(), "doGet", "including redirect template {0} with redirect value {1}", new String[] { redirectJsp, redirectPath });
					}
					// Per the Servlet API, forward throws IllegalStateException if the response is
					// already committed.
					this.getServletContext().getRequestDispatcher(redirectJsp).forward(request, response);
					if (log.isLoggable(Level.FINER)) {
						log.exiting(Application.class.getName(), "doGet");
					}
					// Returns so the home page is not rendered as well.
					return;
				} else {
					// check for a language parameter
					final Map<String, Object> parameters = updateRequestParameters(request);
					// A non-null map means lang was just added. The redirected URL carries lang,
					// so the next request gets null here and does not redirect again.
					if (parameters != null) {
						// set the locale
						final URI uri = getApplicationUri(request.isSecure()).normalize();
						// Scheme and authority come from the configured service URL, not from the
						// request host.
						final StringBuilder newUri = LCUrlUtil.buildRawUri(null, uri.getScheme(), uri.getRawAuthority(),
								uri.getRawPath() + servletPath, parameters, null);
						if (log.isLoggable(Level.FINER)) {
							log.logp(Level.FINER, Application.class.getName(), "doGet", "sending HTTP redirect {0}", newUri);
						}
						response.sendRedirect(newUri.toString());
						if (log.isLoggable(Level.FINER)) {
							log.exiting(Application.class.getName(), "doGet", "change locale to match current language");
						}
						return;
					}
				}
			}
		} catch (final URISyntaxException e) {
			// A malformed path info or service URL surfaces as a ServletException.
			throw new ServletException(e);
		}

		// set path for jsp
		if (log.isLoggable(Level.FINER)) {
			log.logp(Level.FINER, Application.class.getName(), "doGet", "route to home", mainJsp);
		}

		// forward to new page
		if (!response.isCommitted()) {
			request.setAttribute("path", this.servletPath);
		}

		// A false result means the subclass has already dealt with the response, so nothing more
		// is written.
		if (!initializeUser(request, response)) {
			if (log.isLoggable(Level.FINER)) {
				log.exiting(Application.class.getName(), "doGet", "User could not be initialized, exiting");
			}
			return;
		}

		// test user role
		if (this.isUserInApplicationRole(request)) {
			this.display(request, response);
			if (log.isLoggable(Level.FINER)) {
				log.exiting(Application.class.getName(), "doGet");
			}
		} else {
			// is authenticated
			if (this.isUserAuthenticated(request)) {
				// An authenticated user without the role gets the error page, and only an
				// anonymous user is sent to login.
				this.userNotInRole(request, response);
				if (log.isLoggable(Level.FINER)) {
					log.exiting(Application.class.getName(), "doGet", "Authenticated but not in the appropriate role");
				}
			} else {
				// redirect to login
				this.redirectToLogin(request, response);
				if (log.isLoggable(Level.FINER)) {
					log.exiting(Application.class.getName(), "doGet", "redirected to login");
				}
			}
		}
	}

	/**
	 * Called to allow subclasses to decorate or even initialize the current
	 * user
	 */
	protected boolean initializeUser(HttpServletRequest request, HttpServletResponse response) {
		// By default every user passes, so doGet goes on.
		return true;
	}

	/**
	 * Allows subclasses to modify the current request parameters
	 */
	protected Map<String, Object> updateRequestParameters(HttpServletRequest request) {
		// Returns the parsed map with lang added when a redirect is needed. Returns null when lang
		// is already present or either locale switch is off.
		final Map<String, Object> parameters = LCUrlUtil.getParameters(request.getQueryString());
			if (this.putLocaleOnUrl() && forceLocaleOnUrl()) {
				if (!parameters.containsKey(LANGUAGE_PARAMETER)) {
					final Locale locale = request.getLocale();
					// getLocale() falls back to the server default when no Accept-Language is
					// sent, e.g. "en_US".
					parameters.put(LANGUAGE_PARAMETER, locale.toString());
					return parameters;
				}
			}
		return null;
	}

	/**
	 * Returns the list of parameter names which should be moved from the query
	 * string to the fragment. Defaults to "debug" only.
	 */
	protected String[] getParametersToMove() {
		// A new array is built on each call, so callers may change it.
		return new String[] { DEBUG_PARAMETER };
	}

	/**
	 * Returns whether the language should shift from query to fragment and back
	 * again when performing redirects. Subclasses wishing to force the language
	 * to stay in the query should override this method.
	 * <p>
	 * Returning false limits this class to only handling the
	 * getParametersToMove method
	 * </p>
	 */
	protected boolean putLocaleOnUrl() {
		return true;
	}

	/**
	 * Returns true if the language must remain on the URL at all times. If this
	 * is true then the language will be added even when no browser language is
	 * supplied.
	 */
	protected boolean forceLocaleOnUrl() {
		return true;
	}

	/**
	 * Moves parameters out of the query string and into the fragment. In the
	 * base case, this moves the "lang" parameter into the fragment, as well as
	 * the debug parameter from getParamatersToMove().
	 */
	protected String moveParametersOutOfFragment(HttpServletRequest request, Map<String, Object> parameters) {
		final Map<String, Object> fragment = new HashMap<String, Object>();

		if (this.putLocaleOnUrl()) {
			// move language to fragment?
			String lang = checkForRedirectLocale(request);
			if (lang == null)
				lang = request.getParameter(LANGUAGE_PARAMETER);
			// lang is always stripped from the query here, even when no value is found for the
			// fragment.
			parameters.remove(LANGUAGE_PARAMETER);
			if (lang != null) {
				fragment.put(LANGUAGE_PARAMETER, lang);
			}
		}

		// move any of the other parameters from getParametersToMove()
		for (String paramName : getParametersToMove()) {
			// Only parameters that are present are moved, with their values kept as they are.
			if (parameters.containsKey(paramName)) {
				fragment.put(paramName, parameters.get(paramName));
				parameters.remove(paramName);
			}
		}

		final StringBuilder buffer = LCUrlUtil.writeQueryParameters(null, fragment);
		// A null buffer passes through as a null fragment.
		return (buffer != null ? buffer.toString() : null);
	}

	/**
	 * Returns true when an authenticated user exists
	 */
	protected boolean isUserAuthenticated(HttpServletRequest request) {
		// Per the Servlet API, getRemoteUser() is null for an unauthenticated request.
		return request.getRemoteUser() != null;
	}

	/**
	 * Returns true when the user is in the reader role
	 */
	protected boolean isUserInApplicationRole(HttpServletRequest request) {
		return LCRestSecurityHelper.isUserInRole(request, "reader");
	}

	/**
	 * Called when the user accesses the application but they are not in the
	 * correct role
	 */
	protected void userNotInRole(HttpServletRequest request, HttpServletResponse response) {
		ErrorPage.notReader(request, response);
	}

	/**
	 * Called when the user must authenticate; forwards to the login redirect page
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void redirectToLogin(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			// save redirect data
			final String path = request.getRequestURI();
			String query = null;
			String redirectBaseUrl = null;
	
			if (path != null) {
				final URI uri = new URI(path);
				// The request URI carries no query, so the query is taken from the request as sent.
				query = request.getQueryString();
				// A missing query is passed on as an empty string, never null.
				if (query == null)
					query = "";
				// Rebuilds the URI without query or fragment. toASCIIString percent-encodes any
				// non-ASCII characters.
				redirectBaseUrl = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), uri.getPath(), null, null).toASCIIString();
			}

			// build login URL
			final VenturaConfigurationProvider provider = VenturaConfigurationProvider.Factory.getInstance();

			// loginFragment is appended to the service URL exactly as it is, with no separator
			// added.
			final String loginUri = (request.isSecure() ? provider.getSecureServiceURL(serviceName) : provider.getServiceURL(serviceName)).toString() + loginFragment;
			
			// insert values into JSP
			if (!response.isCommitted()) {
				request.setAttribute("loginUri", loginUri);
				// hasRedirect is false only when the request URI is null, and then the redirect
				// attributes are null too.
				request.setAttribute("hasRedirect", Boolean.valueOf(path != null));
				request.setAttribute("redirectParameter", path);
				request.setAttribute("redirectBase", redirectBaseUrl);
				request.setAttribute("redirectQuery", query);
			}
			
			if (log.isLoggable(Level.FINER)) {
				log.logp(Level.FINER, Application.class.getName(), "doGet", "User must authenticate, save fragment info and redirect to ''{0}''", loginUri);
			}
			
			// forward to jsp
			this.getServletContext().getRequestDispatcher("/nav/templates/loginRedirect.jsp").forward(request, response);
		} catch (URISyntaxException e) {
			// URI and configuration failures render an error page instead of propagating.
			ErrorPage.show(request, response, -1, true, null, null, null, e, null);
		} catch (VenturaConfigException e) {
			ErrorPage.show(request, response, -1, true, null, null, null, e, null);
		}
	}

	/**
	 * Called to generate data and render JSP
	 */
	protected void display(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		this.getServletContext().getRequestDispatcher(mainJsp).forward(request, response);
	}

	/**
	 * This is a way for the web server to encourage the browser to change the
	 * local to the way the browser is set (if no language parameter is
	 * supplied). Returns the request locale to redirect with, or null.
	 */
	protected String checkForRedirectLocale(HttpServletRequest request) {
		if (log.isLoggable(Level.FINER)) {
			log.entering(Application.class.getName(), "checkForRedirectLocale");
		}
		String localeString = null;
		String requestLang = request.getParameter(LANGUAGE_PARAMETER);
		// An empty lang counts as missing.
		if ((requestLang == null || requestLang.equals("")) && this.forceLocaleOnUrl()) {
			Locale reqLocale = request.getLocale();
			// English is used when no request locale is available.
			if (reqLocale == null)
				reqLocale = Locale.ENGLISH;
			localeString = reqLocale.toString();
		}
		if (log.isLoggable(Level.FINER)) {
			log.exiting(Application.class.getName(), "checkForRedirectLocale", requestLang);
		}
		return localeString;
	}

	/**
	 * Returns the root of the service, http or https depending on the
	 * parameter.
	 * 
	 * @param secure
	 *            SSL is used
	 */
	protected URI getApplicationUri(boolean secure) {
		try {
			final VenturaConfigurationProvider provider = VenturaConfigurationProvider.Factory.getInstance();
			// The secure flag picks the HTTPS service URL over the HTTP one.
			final URL url = (secure ? provider.getSecureServiceURL(serviceName) : provider.getServiceURL(serviceName));
			return url.toURI();
		} catch (VenturaConfigException e) {
			// Configuration and URL failures become unchecked, so callers must be prepared for
			// IllegalStateException.
			throw new IllegalStateException(e);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}
}
