/*
 * Request wrapper that reports a server name, port and scheme chosen by the caller in place of
 * those of the underlying request. The Host header returned by getHeader and getHeaders is
 * computed once in the constructor from those values. getRequestURL rebuilds the URL from the
 * overridden scheme and host while keeping the original path.
 */
package com.ibm.lconn.core.web.request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Replace the HTTP Host header depending on request.
 * 
 */
@SuppressWarnings("deprecation")
public class LCHttpServletRequestWrapper extends HttpServletRequestWrapper
        implements HttpServletRequest {

    /**
     * Kept in its own field so that getRequestURL can read the URL of the wrapped request.
     */
    private HttpServletRequest request = null;

    private String serverName = null;

    private int serverPort = 0;

    private boolean isSecure = false;

    private String hostHeader = null;

    public final static String SCHEME_HTTP = "http";

    public final static String SCHEME_HTTPS = "https";

    /**
     * @param request
     *            the request to wrap
     */
    public LCHttpServletRequestWrapper(HttpServletRequest request,
            String serverName, int serverPort, boolean isSecure) {
        super(request);
        this.request = request;
        this.serverName = serverName;
        this.serverPort = serverPort;
        this.isSecure = isSecure;
        // compute Host header once at creation
        this.hostHeader = getHostHeader();
    }

    @Override
    public String getHeader(String name) {
        // The match ignores case, so "host" and "HOST" also return the computed value.
        if ("Host".equalsIgnoreCase(name)) {
            return this.hostHeader;
        }
        return super.getHeader(name);
    }

    /**
     * Compute the Host header for a request. Format: "host:port"
     */
    private String getHostHeader() {
        // The port is eliminated if it is the default for the scheme
        if ((isSecure && serverPort == 443) || (!isSecure && serverPort == 80)) {
            // For example, secure on port 443 gives only the server name, secure on 8443 gives
            // "name:8443", and plain http on 443 gives "name:443".
            return serverName;
        } else {
            return serverName + ":" + serverPort;
        }
    }

    @Override
    public Enumeration getHeaders(String name) {
        if ("Host".equalsIgnoreCase(name)) {
            // Returns exactly one value, the computed host, whatever Host headers the client sent.
            List<String> hosts = new ArrayList<String>();
            hosts.add(this.hostHeader);
            return Collections.enumeration(hosts);
        } else {
            return super.getHeaders(name);
        }
    }

    @Override
    public StringBuffer getRequestURL() {
        StringBuffer sb = new StringBuffer();
        sb.append(getScheme()).append("://").append(hostHeader);

        StringBuffer requestURL = request.getRequestURL();
        int i = requestURL.indexOf("://");
        if (i != -1) {
            // find the "/"
            i = requestURL.indexOf("/", i + 3);
        }
        if (i != -1) {
            // append the path rest of request URL
            sb.append(requestURL.substring(i));
        }
        return sb;
    }

    @Override
    public String getScheme() {
        if (isSecure) {
            return SCHEME_HTTPS;
        } else {
            return SCHEME_HTTP;
        }
    }

    @Override
    public String getServerName() {
        return serverName;
    }

    @Override
    public int getServerPort() {
        return serverPort;
    }

    @Override
    public boolean isSecure() {
        return isSecure;
    }

}
