package com.ibm.lconn.core.web.login;

import com.ibm.lconn.core.url.LCUrlUtil;
import com.ibm.lconn.core.web.auth.LCRestSecurityFilter;
import com.ibm.lconn.core.web.cache.WebCacheUtil;
import com.ibm.lconn.core.web.util.ServiceNameHelper;
import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends the user to the service's login form, passing along where to redirect to afterwards and the URL fragment.
 *
 * Optional servlet init parameter:
 * <ul>
 * <li>"redirect.path" - The servlet path which, when this servlet is reached by a forward from it, makes the
 * "redirect" and "fragment" request parameters be used. Defaults to "/login_redirect".
 * </ul>
 */
public class RedirectToLoginServlet extends AbstractAuthServlet {

    // For Serializable
    private static final long serialVersionUID = 1L;

    // Initialized from the servlet configuration:
    protected String initServiceName;

    /**
     * Set to true in init, so the login URL is built from the secure service URL whatever scheme
     * the current request used.
     */
    protected boolean requireSsl;

    // Initialized from the "redirect.path" init parameter, defaulting to "/login_redirect":
    protected String loginRedirectPath;

    @Override
    public void init(ServletConfig config) throws ServletException {
        // Fails startup with a ServletException when no service name is found, so service() can
        // rely on initServiceName being non-null.
        super.init(config);

        this.initServiceName = ServiceNameHelper.getServiceName(config);
        if (initServiceName == null) {
            throw new ServletException("No service name defined on servlet or in WAR");
        }

        loginRedirectPath = config.getInitParameter("redirect.path");
        if (loginRedirectPath == null) {
            loginRedirectPath = "/login_redirect";
        }

        requireSsl = true;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        try {
            VenturaConfigurationProvider configuration = VenturaConfigurationProvider.Factory.getInstance();

            // Both outcomes (redirect or forward to the capture page) are per-request and must not
            // be replayed from a cache.
            WebCacheUtil.disableCaching(response);

            // Anytime we redirect to log in, we clear the redirect & fragment values:
            LoginCookies.removeRedirectCookie(request, response);
            // Clearing happens before any new values are chosen, so a stale target from an earlier
            // login attempt can never be reused.
            LoginCookies.removeFragmentCookie(request, response);

            String fragment = null;

            final String redirectUri;
            // The container sets this attribute only on a RequestDispatcher forward, holding the
            // servlet path of the original request. A direct request to this servlet takes the
            // else branch.
            if (loginRedirectPath.equals(request.getAttribute("javax.servlet.forward.servlet_path"))) {
                // Forwarded from the login redirect path: the redirect target comes from the request parameters.
                final String value = request.getParameter("redirect");
                // A blank or whitespace-only redirect counts as absent, so no "redirect" parameter
                // is sent to the login form.
                redirectUri = (value != null && value.trim().length() == 0) ? null : value;

                // Since we are being forwarded, the fragment may be a request parameter too:
                fragment = request.getParameter("fragment");
                if (fragment != null && fragment.trim().length() == 0) {
                    fragment = null;
                }

            } else {
                // We are not being forwarded from elsewhere, so going back to the current request:
                boolean hasOrigReq = Boolean.TRUE.equals((Boolean) request
                        .getAttribute(LCRestSecurityFilter.ATTR_SET_ORIGINATING_REQUEST_INFO));

                // The attribute must be exactly Boolean.TRUE. A missing or non-TRUE value falls
                // back to this request's own URI and query.
                if (hasOrigReq) {
                    // Taking over the filter's request:
                    final String uri = (String) request.getAttribute(LCRestSecurityFilter.ATTR_ORIGINATING_REQUEST_URI);
                    final String queryString = (String) request
                            .getAttribute(LCRestSecurityFilter.ATTR_ORIGINATING_REQUEST_QUERY);

                    // The originating request had the filter forward us to the login form.
                    redirectUri = LCUrlUtil.buildRawUri(null, null, null, uri, queryString, null).toString();

                } else {
                    // We assume the requested served map's to this servlet and use the underlying request's URI:
                    redirectUri = LCUrlUtil.buildRawUri(null, null, null, request.getRequestURI(),
                            request.getQueryString(), null).toString();
                }
            }

            // Re-construct the login form URL:
            String loginUri;
            {
                StringBuilder loginRedirect = new StringBuilder(50);

                // LinkedHashMap keeps insertion order, so the query string always lists secure,
                // then redirect, then fragment. Absent values are left out instead of being sent
                // empty.
                final Map<String, Object> queryParams = new LinkedHashMap<String, Object>();
                queryParams.put("secure", request.isSecure());
                if (redirectUri != null) {
                    queryParams.put("redirect", redirectUri);
                }
                if (fragment != null) {
                    queryParams.put("fragment", fragment);
                }

                String serviceName = initServiceName;

                // Determine the correct component to redirect to in the event
                // we're coming off a request that uses more than one MT component:
                String servicePathName = ServiceNameHelper.getServiceName( request );
                if( servicePathName != null ) {
                	serviceName = servicePathName;
                }

                if (!requireSsl && !request.isSecure()) {
                    // If we aren't requiring SSL and the current request is over HTTP:
                    loginRedirect.append(configuration.getServiceURL(serviceName).toExternalForm());
                } else {
                    loginRedirect.append(configuration.getSecureServiceURL(serviceName).toExternalForm());
                }
                loginRedirect.append("/login");
                loginRedirect.append("?");
                loginRedirect.append(LCUrlUtil.writeQueryParameters(null, queryParams).toString());
                loginUri = loginRedirect.toString();
            }

            // If we have no fragment, we need to capture the fragment and have it be posted back to the login form.
            if (fragment != null) {
                // The fragment is already known from the forwarding request, so the browser can go
                // straight to the login form.
                response.sendRedirect(loginUri);

            } else {
                // The attribute is set only while the response is uncommitted. A forward on a
                // committed response throws IllegalStateException anyway.
                if (!response.isCommitted()) {
                    request.setAttribute("redirectUri", loginUri);
                }
                // Browsers never send the URL fragment to the server, so this page has to read it
                // client-side and pass it back together with redirectUri.
                getServletContext().getRequestDispatcher("/nav/internal/captureFragment.jsp").forward(request, response);
            }

        } catch (VenturaConfigException configExc) {
            // Configuration lookup failures surface to the container as a ServletException.
            throw new ServletException(configExc);
        }
    }
}
