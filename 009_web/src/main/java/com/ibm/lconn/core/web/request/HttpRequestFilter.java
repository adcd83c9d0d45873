/*
 * Servlet filter that, for each request, sets a response header telling whether the caller is
 * authenticated, optionally adds the URL-encoded user id and an X-Frame-Options header, and stores
 * the request with ThreadHttpRequest.set before passing it down the chain. init reads the generic
 * properties once, so addRemoteUser, isSC and the frame-options values are fixed after init, and
 * doFilter only reads them. When dynamic hosts are enabled, getWrappedRequest picks a configured
 * host from the Via entries, then optionally from the Host header, and otherwise uses the default
 * host. It then hands the chain an LCHttpServletRequestWrapper that reports that host, port and
 * scheme. Around the chain call, PUT, DELETE and POST requests are logged, and afterwards checked
 * for whether an async event was raised.
 */
package com.ibm.lconn.core.web.request;

import com.ibm.lconn.core.gatekeeper.LCGatekeeper;
import com.ibm.lconn.core.gatekeeper.LCGatekeeperException;
import com.ibm.lconn.core.gatekeeper.LCSupportedFeature;
import com.ibm.lconn.core.url.DynamicHostsConfig;
import com.ibm.lconn.core.url.HttpHostConfig;
import com.ibm.lconn.core.url.ThreadHttpRequest;
import com.ibm.lconn.core.url.ViaEntry;
import com.ibm.lconn.core.web.util.ServiceNameHelper;
import com.ibm.lconn.events.internal.impl.Events;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper.XFrameOptionsSetting;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper.XFrameOptionsSetting.XFrameOptionsTypes;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Filter used on every request.
 * 
 * Adds the authentication header X-LConn-Auth to the response.
 * 
 */
public class HttpRequestFilter implements Filter {

    private final static Log LOGGER = LogFactory.getLog(HttpRequestFilter.class);

    /**
     * Use to enable/disable looking for HTTP Host header for DynamicHosts
     * filtering.
     */
    public static final String OPTION_CHECK_HOST_FIELD = "com.ibm.lconn.core.web.request.HttpRequestFilter.checkHostField";
    /**
     * Read once at class load from a JVM system property, default false, so a change only takes
     * effect after a restart; when true, getWrappedRequest falls back to the Host header if no Via
     * entry matched.
     */
    public static final boolean checkHostField = Boolean
            .parseBoolean(System
                    .getProperty(
                            "com.ibm.lconn.core.web.request.HttpRequestFilter.checkHostField",
                            "false"));

    public static final String AUTHENTICATED_HEADER_NAME = "X-LConn-Auth";
    public static final String REMOTE_USER_HEADER_NAME = "X-LConn-UserId";
    public static final String GENERIC_PROP_DEPLOYMENTMODEL = "DeploymentModel";
    public static final String DEPLOYMENT_SMARTCLOUD = "SmartCloud";
    // Constant used for property of genericProperties file to determine whether
    // RemoteUser should be added to the response header.
    private static final String CONFIG_ADD_REMOTE_USER_TO_RESPONSE = "com.ibm.lconn.core.web.request.HttpRequestFilter.AddRemoteUser";
    /**
     * Kept so that checkAuditEvent can resolve the service name through ServiceNameHelper.
     */
    private FilterConfig filterConfig;
    private boolean addRemoteUser = false;

    private static final String X_FRAME_OPTIONS_HEADER_NAME = "X-Frame-Options";

    //Constant used for property of genericProperties file to determine whether X-Frame-Options header should be added to the response header.
    private static final String X_FRAME_OPTIONS_KEY = "com.ibm.lconn.core.web.request.HttpRequestFilter.XFrameOptions";

    /**
     * Stays null unless the XFrameOptions generic property is present, and while it is null
     * doFilter never sets X-Frame-Options.
     */
    private XFrameOptionsTypes xFrameOptionsValue = null;
    /**
     * Supplies the URI white list read by isUriInWhiteList; when it is null, no URI counts as
     * white-listed.
     */
    private XFrameOptionsSetting xFrameOptionsSetting = null;
    /**
     * Static, so it is shared by every instance of this filter loaded by the same class loader,
     * and the last init call that finds a DeploymentModel decides it.
     */
    private static boolean isSC = false;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
        Properties properties = VenturaConfigurationHelper.Factory.getInstance().getGenericProperties();
        // The flag is changed only when the key exists; an absent key leaves it false.
        if (properties.getProperty(CONFIG_ADD_REMOTE_USER_TO_RESPONSE) != null) {
            addRemoteUser = Boolean.parseBoolean(properties.getProperty(CONFIG_ADD_REMOTE_USER_TO_RESPONSE, String.valueOf(Boolean.FALSE)));
        }

        String deploymentModel = properties.getProperty(GENERIC_PROP_DEPLOYMENTMODEL);
        if (deploymentModel != null) {
            // The comparison ignores case, so "smartcloud" also turns on the gatekeeper check; any
            // other non-null value sets it false.
            isSC = deploymentModel.equalsIgnoreCase("SmartCloud");
        }
        if (properties.getProperty(X_FRAME_OPTIONS_KEY) != null) {
            try {
                // valueOf needs an exact constant name. Any other value throws, and the catch
                // falls back to DENY, so a setting that is present but misspelled still produces a
                // header rather than none.
                xFrameOptionsValue = XFrameOptionsTypes.valueOf(properties.getProperty(X_FRAME_OPTIONS_KEY, XFrameOptionsTypes.DENY.toString()));
            } catch (Exception e) {
                xFrameOptionsValue = XFrameOptionsTypes.DENY;
            }
        }
        // Called even when xFrameOptionsValue is null, so the setting is looked up whether or not
        // the property was present.
        xFrameOptionsSetting = VenturaConfigurationHelper.Factory.getInstance().getXFrameOptionsSetting(xFrameOptionsValue);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain fch) throws IOException, ServletException {
        // Paired with ThreadHttpRequest.remove in the finally block, which runs even when the
        // chain throws.
        ThreadHttpRequest.forceRemove();
        try {
            // A request with no remote user gets "false" and any authenticated user gets "true".
            // It is set before the chain runs, because headers set after the chain has committed
            // the response are ignored.
            String auth = (((HttpServletRequest) req).getRemoteUser() == null) ? "false" : "true";
            ((HttpServletResponse) resp).setHeader(AUTHENTICATED_HEADER_NAME, auth);
            // This is either the original request or a dynamic-hosts wrapper, and it, not req, is
            // stored for the thread and passed down the chain.
            HttpServletRequest httpReq = getWrappedRequest(req, resp);
            ThreadHttpRequest.set(httpReq);
            if (addRemoteUser) {
                String userId = ((HttpServletRequest) req).getRemoteUser();
                if (userId != null) {
                    // Encoded with UTF-8 so that spaces and non-ASCII characters become escapes in
                    // the header value; for example "user one" becomes "user+one".
                    userId = URLEncoder.encode(userId, "UTF-8");
                    ((HttpServletResponse) resp).setHeader(REMOTE_USER_HEADER_NAME, userId);
                }
            }

            if (xFrameOptionsValue != null) {//if xFrameOptionsValue is null, don't set X-Frame-Options header.
                //in SC environment, set it only when the gatekeeper feature is enabled
                if (isSC) {
                    try {
                        if (LCGatekeeper.isEnabled(LCSupportedFeature.CONNECTIONS_ENABLE_X_FRAME_OPTIONS, (HttpServletRequest) req)) {
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("GateKeeper " + LCSupportedFeature.CONNECTIONS_ENABLE_X_FRAME_OPTIONS + " is enabled for request " + req + ".");
                            }
                            setXFrameOptionsInResponseHeader(req, resp);
                        }
                    } catch (LCGatekeeperException e) {
                        LOGGER.error("Can not get GateKeeper setting of " + LCSupportedFeature.CONNECTIONS_ENABLE_X_FRAME_OPTIONS + " for request " + req + " and ex = " + e);
                    }
                } else {
                    setXFrameOptionsInResponseHeader(req, resp);
                }
            }

            // Runs before the chain, so it logs the request as it arrived.
            if (LOGGER.isDebugEnabled() || Events.validateAsyncEvents())
                logAuditEvent(httpReq, resp);

            // Cleared before the chain so that checkAuditEvent, which runs after it, tests a flag
            // that was reset at the start of this request.
            if (Events.validateAsyncEvents())
                Events.clearAsyncEventInvoked();

            fch.doFilter(httpReq, resp);

            if (Events.validateAsyncEvents())
                checkAuditEvent(httpReq, resp);

        } finally {
            ThreadHttpRequest.remove();
        }
    }

    /**
     * Returns the request cast to HttpServletRequest, without wrapping it.
     */
    @Deprecated
    public static HttpServletRequest getWrappedRequest(ServletRequest req) {
        return (HttpServletRequest) req;
    }

    /**
     * Wrap the request to support dynamic hosts. Replace the HTTP Host and other
     * HttpServletRequest return values.
     */
    public static HttpServletRequest getWrappedRequest(ServletRequest req, ServletResponse resp) {
        HttpServletRequest httpReq = (HttpServletRequest) req;
        // Without dynamic hosts the request is returned as it is, and no attribute is set.
        if (!DynamicHostsConfig.getInstance().isDynamicHostsEnabled()) {
            // not using dynamic Hosts, just return the request
            return httpReq;
        }

        List<ViaEntry> viaEntries = ViaEntry.parseViaEntries(httpReq);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Via :" + viaEntries);
        }
        HttpHostConfig hostConfig = null;
        String hostPort = "";

        // Via entries are tried in order, and the first server with a configured entry wins; if
        // none matches, hostPort keeps the lower-cased server of the last entry tried.
        for (ViaEntry viaEntry : viaEntries) {
            hostPort = viaEntry.getServer().toLowerCase();
            hostConfig = getHostConfig(hostPort, req.isSecure());
            if (hostConfig != null) { // found the configured host entry
                break;
            }
        }
        // The Host header is consulted only when checkHostField is on and no Via entry matched.
        if (checkHostField && hostConfig == null && httpReq.getHeader("Host") != null) {
            hostPort = httpReq.getHeader("Host").toLowerCase();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Check host filed " + hostPort + " for configured host");
            }
            hostConfig = getHostConfig(hostPort, req.isSecure());
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Configured host for " + hostPort + " : "
                        + hostConfig);
            }
        }
        if (hostConfig == null) {
            // Falls back to the default host when neither the Via entries nor the Host header
            // matched.
            hostConfig = DynamicHostsConfig.getInstance().getDefaultHost();
        }
        // use default redirect URL if host isn't in host list
        // determine whether current request is http, https, or a mix
        boolean connectSecure = httpReq.isSecure();
        // If the observed host:port equals the configured HTTP or HTTPS host, the scheme follows
        // that match and not the connection; for example, a secure connection whose Via names the
        // configured HTTP host is reported as http. Otherwise hostPort is replaced by the
        // configured host for the connection's scheme, and connectSecure keeps httpReq.isSecure().
        if (hostPort.equals(hostConfig.getHttpHost())) {
            connectSecure = false;
        } else if (hostPort.equals(hostConfig.getHttpsHost())) {
            connectSecure = true;
        } else {
            // just use configured https or http
            hostPort = req.isSecure() ? hostConfig.getHttpsHost()
                    : hostConfig.getHttpHost();
        }
        // Splits at the first colon, so hostPort must contain one here; for example
        // "web.example.com:8443" gives host "web.example.com" and port 8443.
        int i = hostPort.indexOf(':');
        String host = hostPort.substring(0, i);
        int port = Integer.parseInt(hostPort.substring(i + 1));
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("wrapping request : " + hostPort + " secure="
                    + connectSecure);
        }
        final HttpServletRequest wrappedHttpReq = new LCHttpServletRequestWrapper(
                httpReq, host, port, connectSecure);

        // The LCDynamicHostsEnabled marker attribute is set only while the response is still
        // uncommitted.
        if (!resp.isCommitted()) {
            wrappedHttpReq.setAttribute("LCDynamicHostsEnabled", true);
        }
        return wrappedHttpReq;
    }

    /**
     * Looks for an entry in the DynamicHosts configuration matching
     * host:port. If no port is given, the default port for the scheme is
     * used.
     * 
     * @param hostPort
     *            host or host:port to look up
     * @param secure
     *            whether the request is secure
     * @return the configured host, or null
     */
    private static HttpHostConfig getHostConfig(String hostPort, boolean secure) {
        HttpHostConfig host = null;
        // Adds the scheme's default port to a bare host before the lookup; for example
        // "web.example.com" on a secure request is looked up as "web.example.com:443". The
        // caller's hostPort string is not changed.
        if (hostPort.indexOf(':') == -1) {
            hostPort += ":" + (secure ? 443 : 80);
        }
        host = DynamicHostsConfig.getInstance().getHost(hostPort);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Configured host for " + hostPort + " : " + host);
        }
        return host;
    }

    /**
     * Logs PUT, DELETE and POST requests at debug level; other methods such as GET log nothing,
     * and any exception is logged as an error rather than thrown.
     */
    private void logAuditEvent(ServletRequest req, ServletResponse resp) {
        try {
            final HttpServletRequest httpReq = (HttpServletRequest) req;
            final HttpServletResponse httpResp = (HttpServletResponse) resp;
            final String method = httpReq.getMethod();
            if (method != null && ("PUT".equals(method) || "DELETE".equals(method) || "POST".equals(method))) {
                LOGGER.debug("AUDIT: Detecting data change request. requestURL = "
                        + httpReq.getRequestURL() + ", method = " + method);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to check events, ex =  " + e);
        }
    }

    /**
     * After the chain, a PUT, DELETE or POST that raised no async event is logged as an audit
     * failure, except for the services activities, files, wikis and forums. Exceptions are logged
     * and never propagated.
     */
    private void checkAuditEvent(ServletRequest req, ServletResponse resp) {
        try {
            final HttpServletRequest httpReq = (HttpServletRequest) req;
            final HttpServletResponse httpResp = (HttpServletResponse) resp;
            final String method = httpReq.getMethod();
            if (method != null && ("PUT".equals(method) || "DELETE".equals(method) || "POST".equals(method))) {
                final String requestURL = httpReq.getRequestURL().toString();

                LOGGER.debug("AUDIT: validating data change request. requestURL = " + requestURL + ", method = " + method);

                if (Events.isAsyncEventInvoked()) {
                    LOGGER.debug("AUDIT: corresponding event invoked, requestURL = "
                            + requestURL + ", method = " + method);
                } else {
                    String serviceName = ServiceNameHelper.getServiceName(filterConfig);
                    if (!"activities".equals(serviceName) && !"files".equals(serviceName) && !"wikis".equals(serviceName) && !"forums".equals(serviceName)) {
                        LOGGER.error("AUDIT Failure: corresponding event NOT invoked, requestURL = " + requestURL + ", method = " + method);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failed to check events, ex =  " + e);
        }
    }

    /**
     * Returns true only when a white list exists and some pattern matches the whole URI, since
     * matches() is used and not find(); for example "/files/.*" matches "/files/app" but not
     * "/x/files/app".
     */
    private boolean isUriInWhiteList(String uri) {
        if (xFrameOptionsSetting == null || uri == null)
            return false;
        List<Pattern> whiteList = xFrameOptionsSetting.getWhiteList();
        if (whiteList == null || whiteList.size() == 0)
            return false;

        for (Pattern p : whiteList) {
            if (p.matcher(uri).matches()) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Uri" + uri + " matches pattern " + p + ".");
                }
                return true;
            }
        }

        return false;
    }

    /**
     * URIs in the white list get no X-Frame-Options header at all; every other URI gets
     * xFrameOptionsValue, so this must only be called when that value is non-null.
     */
    private void setXFrameOptionsInResponseHeader(ServletRequest req, ServletResponse resp) {

        //check if request's URI matches one of patterns in white list
        //if it matches, don't set X-Frame-Options header in response header
        //if not, set it in response header
        String uri = ((HttpServletRequest) req).getRequestURI();
        if (isUriInWhiteList(uri)) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Uri" + uri + " matches one of pattern in white list, so DO NOT set X-FrameOptions " + xFrameOptionsValue + " in response header.");
            }
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Uri" + uri + " does not match any pattern in white list, so set X-FrameOptions " + xFrameOptionsValue + " in response header.");
            }
            ((HttpServletResponse) resp).setHeader(X_FRAME_OPTIONS_HEADER_NAME, xFrameOptionsValue.toString());
        }
    }
}
