/*
 * A servlet filter that runs around form login and decides where the browser goes next. It runs
 * the chain with a wrapped response that records any redirect instead of sending it. It then reads
 * the service's secure and plain base URLs from the Ventura configuration. For an authenticated
 * request it redirects to the first candidate that getSafeRedirect accepts under the base path:
 * the redirect parameter, then the trapped redirect, then the base URL itself. It also sets or
 * clears the fragment cookie. Otherwise it redirects to the login path with error=true and the
 * request state as parameters; configuration or URI errors send the browser to the context path.
 */
package com.ibm.lconn.core.web.login;

import com.ibm.lconn.core.url.LCUrlUtil;
import com.ibm.lconn.core.web.util.ServiceNameHelper;
import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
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
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * This filter handles redirecting the user either to the login or the originally requested URL.
 * After the user has been found to be valid, this filter handles redirecting the user to either
 * the login page, or to the required location. We disable the JEE container's redirect handling
 * by using a response wrapper to trap the redirect URL. We need to trap the redirect URL so we
 * can ensure it is pointing to a reasonable URI within the webcontainer.
 */
public class FormAuthorizationSetup implements Filter {

    private static final Logger log = Logger.getLogger(FormAuthorizationSetup.class.getName());

    // when set, the fragment is merged into the redirect URI instead of kept in a cookie
    private static final String PARAM_FRAGMENT_URI = "fragment.uri";

    private FilterConfig filterConfig;
    private String initServiceName;

    /**
     * Comes from the fragment.uri init parameter; a missing or non-true value gives false, so the
     * fragment goes into a cookie and onto the redirect URI's fragment.
     */
    private boolean fragmentUri;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
        // A non-empty per-request service name in doFilter overrides this default.
        this.initServiceName = ServiceNameHelper.getServiceName(filterConfig);
        if (initServiceName == null) {
            throw new ServletException("No service name defined on servlet or in WAR");
        }
        this.fragmentUri = Boolean.parseBoolean(filterConfig.getInitParameter(PARAM_FRAGMENT_URI));
    }

    @Override
    public void destroy() {

    }

    protected FilterConfig getFilterConfig() {
        return filterConfig;
    }

    /**
     * Returns uri rebuilt on the service's scheme and authority, so any host in uri is dropped.
     * Returns null when uri is null or unparsable, or when its path, merged with the fragment in
     * fragment-URI mode, is not under the service's raw path.
     */
    private URI getSafeRedirect(URI service, String uri, String fragment) {
        URI result = null;
        if (uri != null) {
            try {
                // Normalising removes dot segments first, so /svc/../other is compared as /other
                // and rejected for a base path of /svc.
                URI uriTuple = new URI(uri).normalize();
                String path = uriTuple.getRawPath();
                String query = uriTuple.getRawQuery();
                if (fragmentUri && fragment != null) {
                    URI fragmentTuple = new URI(fragment).normalize();
                    String fragmentPath = fragmentTuple.getRawPath();
                    if (fragmentPath != null && fragmentPath.length() > 0) {
                        // there are two cases (xor) where we just combine the path and
                        // fragment
                        // however in the no separator case we can't be sure which one to
                        // use so we use slash as a separator
                        boolean indexEnd = path.endsWith("/");
                        boolean fragmentBegin = fragmentPath.startsWith("/");
                        // Exactly one slash ends up at the join: /svc/ + a/b and /svc + /a/b both
                        // give /svc/a/b.
                        if (indexEnd ^ fragmentBegin) {
                            path = path + fragmentPath;
                        } else if (indexEnd && fragmentBegin) {
                            // Both sides have a slash, so one is dropped: /svc/ + /a gives /svc/a,
                            // and /svc + a gives /svc/a in the branch below.
                            path = path + fragmentPath.substring(1);
                        } else {
                            path = path + "/" + fragmentPath;
                        }
                    }
                    String fragmentQuery = fragmentTuple.getRawQuery();
                    if (fragmentQuery != null) {
                        // The two queries are joined with & only when both are non-empty: a=1 and
                        // b=2 give a=1&b=2, and an empty uri query with b=2 gives b=2.
                        query = query == null ? fragmentQuery : query
                                + (query.length() > 0 && fragmentQuery.length() > 0 ? "&" : "")
                                + fragmentQuery;
                    }
                    // The merged path is normalised again, so dot segments added by the fragment
                    // are resolved before the prefix check.
                    path = new URI(path).normalize().getRawPath();
                }
                // The path is accepted if either its raw form or its LCUrlUtil URL-encoded form
                // starts with the service's raw path.
                if (service.getRawPath() != null
                        && path != null
                        && (path.startsWith(service.getRawPath()) || LCUrlUtil.toURLEncoded(path)
                                .startsWith(service.getRawPath()))) {
                    // In fragment-URI mode the fragment is already merged into the path and query,
                    // so no URI fragment is attached.
                    result = LCUrlUtil.createRawUri(
                            service.getScheme(), service.getRawAuthority(),
                            path, query,
                            fragmentUri ? null : fragment);
                } else {
                    result = null;
                }
            } catch (URISyntaxException e) {
                result = null;
            }
        }
        return result;
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse rs, FilterChain chain)
            throws IOException, ServletException {

        if (log.isLoggable(Level.FINER)) {
            log.entering(FormAuthorizationSetup.class.getName(), "doFilter", new Object[] { req,
                    rs, chain });
        }

        // grab our request/response for manipulation
        HttpServletRequest hreq = (HttpServletRequest) req;
        HttpServletResponse hresp = (HttpServletResponse) rs;
        // Set before any parameter is read, so parameters are decoded as UTF-8.
        hreq.setCharacterEncoding("UTF-8");

        // retrieve the required data for login and redirect
        String serviceName = initServiceName;
        String tempServiceName = ServiceNameHelper.getServiceName(hreq);
        // An empty per-request service name keeps the one resolved at init.
        if (tempServiceName != null && !tempServiceName.equalsIgnoreCase("")) {
            serviceName = tempServiceName;
        }

        String forceUrl = hreq.getParameter(LoginConstants.PARAM_REDIRECT);
        // A blank redirect or fragment counts as absent.
        if (forceUrl != null && forceUrl.trim().length() == 0) {
            forceUrl = null;
        }
        String fragment = hreq.getParameter(LoginConstants.PARAM_FRAGMENT);
        if (fragment != null && fragment.trim().length() == 0) {
            fragment = null;
        }

        String secureParam = hreq.getParameter(LoginConstants.PARAM_SECURE);
        boolean isOriginallySecure;
        // Only the exact string true means secure; any other value that is present means not
        // secure, and absence falls back to this request's own secure flag.
        if (Boolean.TRUE.toString().equals(secureParam)) {
            isOriginallySecure = true;
        } else if (secureParam != null) {
            isOriginallySecure = false;
        } else {
            isOriginallySecure = hreq.isSecure();
        }

        // create our response redirect trapper
        HttpServletResponseRedirectTrapper trappedDelegate = new HttpServletResponseRedirectTrapper(
                hresp);
        // let the filter chain complete with the trapping
        chain.doFilter(hreq, trappedDelegate);
        // get the location of the redirect
        String redirect = trappedDelegate.getRedirectURL();

        if (log.isLoggable(Level.FINER)) {
            log.log(Level.FINER, "response trapped redirect:" + redirect + " isOriginallySecure:"
                    + isOriginallySecure);
        }

        try {
            VenturaConfigurationProvider provider = VenturaConfigurationProvider.Factory
                    .getInstance();
            // Both bases are resolved up front; a VenturaConfigException or URISyntaxException
            // here leads to the context-path redirect at the end.
            URI secureBase = provider.getSecureServiceURL(serviceName).toURI();
            URI unsecureBase = provider.getServiceURL(serviceName).toURI();

            // A principal means the container accepted the login while the chain ran.
            if (hreq.getUserPrincipal() != null) {
                // The scheme follows the original request's security, not this request's.
                URI possibleRedirectBase = (isOriginallySecure ? secureBase : unsecureBase);
                if (log.isLoggable(Level.FINER)) {
                    log.log(Level.FINER, "logged in, redirecting");
                }

                // redirect to *something* safe
                URI safeRedirect = getSafeRedirect(possibleRedirectBase, forceUrl, fragment);
                // The explicit redirect parameter wins over the redirect the container tried to
                // send; the base URL is the last resort, so a redirect is always sent.
                if (safeRedirect == null) {
                    safeRedirect = getSafeRedirect(possibleRedirectBase, redirect, fragment);
                }
                if (safeRedirect == null) {
                    safeRedirect = possibleRedirectBase;
                }

                // The stored redirect cookie is cleared whichever target was chosen.
                LoginCookies.removeRedirectCookie(hreq, hresp);
                // The fragment cookie is set only when fragments travel apart from the URI and one
                // was supplied; in every other case it is cleared.
                if (fragmentUri || fragment == null) {
                    LoginCookies.removeFragmentCookie(hreq, hresp);
                } else {
                    if (log.isLoggable(Level.FINER)) {
                        log.log(Level.FINER, "url fragment from login " + fragment);
                    }
                    LoginCookies.setFragmentCookie(hreq, hresp, fragment);
                }

                // toASCIIString percent-encodes any non-ASCII characters for the Location header.
                String safeRedirectURLEncoded = safeRedirect.toASCIIString();
                if (log.isLoggable(Level.FINER)) {
                    log.log(Level.FINER, "redirect from request " + safeRedirectURLEncoded);
                }
                hresp.sendRedirect(safeRedirectURLEncoded);
            } else {
                // send to the login page ahead of the requested page's redirect
                URI redirectTarget = hreq.isSecure() ? secureBase : unsecureBase;

                // build the login page URL carrying the original request state
                String redirectURL;
                {
                    // Holds error=true, the original secure flag, and the redirect and fragment
                    // when present; in a HashMap their order in the query is not fixed.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(LoginConstants.PARAM_ERROR, Boolean.TRUE.toString());
                    params.put(LoginConstants.PARAM_SECURE, Boolean.toString(isOriginallySecure));
                    if (forceUrl != null) {
                        params.put(LoginConstants.PARAM_REDIRECT, forceUrl);
                    }
                    if (fragment != null) {
                        params.put(LoginConstants.PARAM_FRAGMENT, fragment);
                    }
                    try {
                        // Uses only the scheme and authority of the base; the path is the context
                        // path plus /login, not the base's path.
                        redirectURL = LCUrlUtil.createRawUri(
                                redirectTarget.getScheme(),
                                redirectTarget.getRawAuthority(),
                                hreq.getContextPath() + LoginConstants.PATH_LOGIN,
                                params,
                                null).toASCIIString();

                    } catch (RuntimeException e) {
                        // the login URL could not be built; fall back to the service root
                        log.log(Level.FINER, "unable to build URI from redirect", e);
                        // This fallback chooses its base by the original secure flag, unlike
                        // redirectTarget, which follows this request.
                        redirectURL = (isOriginallySecure ? secureBase.toString() : unsecureBase
                                .toString());
                    }
                }
                if (log.isLoggable(Level.FINER)) {
                    log.log(Level.FINER, "redirect to login page with error " + redirectURL);
                }
                hresp.sendRedirect(redirectURL);
            }
        } catch (VenturaConfigException e) {
            log.log(Level.FINER, "unable to build URI from redirect", e);
            // Config or URI failure sends the browser to the bare context path, a relative
            // location.
            hresp.sendRedirect(hreq.getContextPath());
        } catch (URISyntaxException e) {
            log.log(Level.FINER, "unable to build URI from redirect", e);
            hresp.sendRedirect(hreq.getContextPath());
        }

        if (log.isLoggable(Level.FINER)) {
            log.exiting(FormAuthorizationSetup.class.getName(), "doFilter");
        }

    }

    /**
     * Wraps the response so sendRedirect only records the target; nothing is sent while the chain
     * runs, and doFilter can check the URL first. A later call overwrites an earlier one, and null
     * means no redirect was attempted.
     */
    static class HttpServletResponseRedirectTrapper extends HttpServletResponseWrapper {
        private String redirectURL;

        public HttpServletResponseRedirectTrapper(HttpServletResponse response) {
            super(response);
        }

        @Override
        public void sendRedirect(String redirectTarget) {
            this.redirectURL = redirectTarget;
        }

        public String getRedirectURL() {
            return this.redirectURL;
        }
    }
}
