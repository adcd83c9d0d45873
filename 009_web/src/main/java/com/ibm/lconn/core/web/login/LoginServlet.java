package com.ibm.lconn.core.web.login;

import com.ibm.lconn.core.url.LCUrlUtil;
import com.ibm.lconn.core.web.auth.LCRestSecurityFilter;
import com.ibm.lconn.core.web.cache.WebCacheUtil;
import com.ibm.lconn.core.web.util.ServiceNameHelper;
import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;
import com.ibm.ventura.internal.config.exception.VenturaConfigHelperException;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows the login page, or first sends an insecure request to the secure login URL when secure
 * communication is required. The redirect target, fragment and error state reach the page as
 * request attributes.
 */
public class LoginServlet extends AbstractAuthServlet {
    
    private static final long serialVersionUID = 1L;

    private static final String PARAM_PRESERVE_FRAGMENT = "preserve.fragment";

    // The service name might come from an initParam in some cases, but in other cases it can
    // be figured out from the servlet path.
    private static final String PARAM_SERVICE_NAME = "service.name";

    protected String initServiceName;
    protected boolean preserveFragment;
    protected boolean secureServiceEnabled;
    protected boolean forceConfidentialCommunication;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        try {
            VenturaConfigurationHelper configHelper = VenturaConfigurationHelper.Factory
                    .getInstance();
            VenturaConfigurationProvider configProvider = VenturaConfigurationProvider.Factory
                    .getInstance();

            this.initServiceName = ServiceNameHelper.getServiceName(config);
            if (initServiceName == null) {
                throw new ServletException("No service name defined on servlet or in WAR");
            }

            this.secureServiceEnabled = configProvider.isSecureServiceEnabled(initServiceName);
            
            String preserveFragmentParam = config.getInitParameter(PARAM_PRESERVE_FRAGMENT);
            // preserve.fragment defaults to true when unset; any value other than true, in any
            // case, turns it off.
            if (preserveFragmentParam == null) {
                preserveFragmentParam = Boolean.TRUE.toString();
            }
            this.preserveFragment = Boolean.parseBoolean(preserveFragmentParam);

            this.forceConfidentialCommunication = configHelper.getForceConfidentialCommunications();
        } catch (VenturaConfigHelperException e) {
            throw new ServletException(e);
        } catch (VenturaConfigException e) {
            throw new ServletException(e);
        }
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // The redirect target comes from the request parameter, the originating request info
        // or the redirect cookie, and is only kept if it lies within the service URL.

        try {
            VenturaConfigurationProvider configProvider = VenturaConfigurationProvider.Factory
                    .getInstance();

            // The login page must not be cached, and the header marks the response as a login
            // response.
            WebCacheUtil.disableCaching(response);
            response.setHeader("X-LConn-Login", Boolean.TRUE.toString());

            // important: note that the presence of secure=true in this case should
            // dominate the question of security. If its not present we should default
            // instead to our own security state.
            String isSecureValue = request.getParameter(LoginConstants.PARAM_SECURE);
            // Any case of true counts, so secure=TRUE is secure. A present value that is not true
            // means not secure.
            final boolean isOriginallySecure = (isSecureValue != null ? Boolean
                    .valueOf(isSecureValue).booleanValue() : request.isSecure());

            String redirect = request.getParameter(LoginConstants.PARAM_REDIRECT);
            
            String serviceName = initServiceName;
            String tempServiceName = ServiceNameHelper.getServiceName(request);
            // Any non-null per-request service name overrides the init one, even an empty one.
            if (tempServiceName != null) {
                serviceName = tempServiceName;
            }
            
            if (redirect == null) {
                // When the security filter recorded the originating request, a relative URI is
                // rebuilt from its stored path and query.
                if (Boolean.TRUE.equals(request.getAttribute(LCRestSecurityFilter.ATTR_SET_ORIGINATING_REQUEST_INFO))) {
                    redirect = LCUrlUtil.buildRawUri(
                            null,
                            null,
                            null,
                            (String) request.getAttribute(LCRestSecurityFilter.ATTR_ORIGINATING_REQUEST_URI),
                            (String) request.getAttribute(LCRestSecurityFilter.ATTR_ORIGINATING_REQUEST_QUERY),
                            null).toString();
                }
            }
            
            // if we have a cookie stored redirect then we might want to consider using it instead
            if (redirect == null) {
                redirect = LoginCookies.getRedirectCookie(request);
            }
            
            // sanitize if present
            if (redirect != null) {
                try {
                    // The target is checked against the base that matches the original security
                    // state.
                    URI service = (isOriginallySecure ? configProvider
                            .getSecureServiceURL(serviceName).toURI() : configProvider
                            .getServiceURL(serviceName).toURI());
                    URI target = new URI(redirect).normalize();
                    // The decoded path must start with the service path. A kept value is reduced
                    // to its raw path and query, dropping scheme and host.
                    if (service.getPath() == null || target.getPath() == null 
                            || !target.getPath().startsWith(service.getPath())) {
                        redirect = null;
                    } else {
                        redirect = LCUrlUtil.buildRawUri(null, null, null, target.getRawPath(), target.getRawQuery(), null).toString();
                    }
                } catch (URISyntaxException e) {
                    redirect = null;
                }
            }
            

            // now fetch the fragment the ordinary way. either its with us on the URL or its from
            // the cookie
            String fragment = request.getParameter(LoginConstants.PARAM_FRAGMENT);
            if (fragment == null) {
                fragment = LoginCookies.getFragmentCookie(request);
            }
            
            // an old redirect cookie may have been hanging out there,
            // make sure we clean it!
            LoginCookies.removeRedirectCookie(request, response);
            // The fragment cookie is cleared too, after its value was read above, so stored state
            // serves one login attempt only.
            LoginCookies.removeFragmentCookie(request, response);

            // calculate the login post URL
            String loginPostURL = request.getContextPath() + LoginConstants.PATH_SECURITY_CHECK;

            // determine easily if we encountered a login error
            boolean loginError = Boolean.valueOf(request.getParameter(LoginConstants.PARAM_ERROR));

             // Attributes are set only while the response can still be forwarded.
             if (!response.isCommitted()) {
                request.setAttribute("isSecure", isOriginallySecure);
                request.setAttribute("redirectParameter", redirect);
                request.setAttribute("fragmentParameter", fragment);
                 request.setAttribute("hasRedirect", redirect != null);
                request.setAttribute("loginPostUri", loginPostURL);
                request.setAttribute("loginError", loginError);
                request.setAttribute("serviceName", serviceName);
            }

            // an insecure request must be sent to the secure login URL when secure
            // communication is required
            boolean needForward = !request.isSecure()
                    && (this.forceConfidentialCommunication || this.secureServiceEnabled);

            // For example, a plain http request with confidentiality forced is sent to the secure
            // login URL instead of the page.
            if (needForward) {
                // if we're not already secure yet we need to dispatch to security explicitly
                // together with a hint of what to do after we're done
                Map<String, Object> params = new LinkedHashMap<String, Object>();
                // This is always false here, since needForward requires a non-secure request.
                params.put(LoginConstants.PARAM_SECURE, request.isSecure()); // crazy, but
                                                                             // accurate
                params.put(PARAM_SERVICE_NAME, serviceName);
                if (loginError) {
                    params.put(LoginConstants.PARAM_ERROR, Boolean.TRUE);
                }
                if (redirect != null) {
                    params.put(LoginConstants.PARAM_REDIRECT, redirect);
                }
                if (fragment != null) {
                    params.put(LoginConstants.PARAM_FRAGMENT, fragment);
                }
                StringBuilder forwardURL = new StringBuilder();
                // The URL is built from the init service name; the request's service name travels
                // as service.name.
                forwardURL.append(configProvider.getSecureServiceURL(this.initServiceName).toString());
                forwardURL.append(LoginConstants.PATH_LOGIN).append('?');
                StringBuilder encodedParams = new StringBuilder();
                LCUrlUtil.writeQueryParameters(encodedParams, params);
                forwardURL.append(encodedParams);

                // When preserving the fragment, the target goes to the capture page as the
                // redirectUri attribute instead of being redirected to directly.
                if (preserveFragment) {
                    if (!response.isCommitted()) {
                        request.setAttribute("redirectUri", forwardURL.toString());
                    }
                    this.getServletContext()
                            .getRequestDispatcher(LoginConstants.PATH_CAPTURE_FRAGMENT)
                            .forward(request, response);
                } else {
                    response.sendRedirect(forwardURL.toString());
                }

            } else {
                // No forward is needed, so the login page renders on this request.
                this.getServletContext().getRequestDispatcher(LoginConstants.PATH_LOGIN_PAGE)
                        .forward(request, response);
            }
        } catch (VenturaConfigException e) {
            throw new ServletException(e);
        }
    }
}
